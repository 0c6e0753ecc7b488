/*
 * Builds a form row by inflating widget_item into this RelativeLayout, reading its XML attributes
 * once in init, and then choosing which right-hand view is shown through initView. The right-hand
 * view depends on one of seven type constants. The chosen type is kept in mType and drives touch
 * interception; the visibility initView sets decides which view getText reads from. Attributes are
 * applied before initView, so type-specific settings such as the star, the hint and the right text
 * override them. Error display, a yes/no radio pair and an explain callback on the error area all
 * work on the same inflated views.
 */
package com.solmeren.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmeren.base.R;
import com.solmeren.base.utils.Util;

import java.util.Locale;

/**
 * 自定义ItemLayout
 * 类型: 输入(EditText),选择(TextView)，查看(TextView)，时间，是否(RadioGroup)
 */
public class ItemLayout extends RelativeLayout {
    /**
     * Each view field is looked up once in init from the inflated layout and is never reassigned,
     * so the getters below hand out these same instances.
     */
    private TextView mTvLeft;
    private TextView mTvRight;
    private TextView mTvStar;
    private EditText mEtRight;
    private ImageView mIvArrow;
    private TextView mTvBottom;
    private LinearLayout mErrorLayout;
    private TextView mTvError;
    private TextView mTvErrorExplain;
    private ImageView mIvLeft;
    private ImageView mIvRight;
    private View mBottomDivider;
    private RadioGroup mRadioGroup;
    private RadioButton mFirstButton;
    private RadioButton mSecondButton;

    /**
     * 是否可以点击
     */
    private boolean isClickable = false;
    /**
     * 类型
     */
    private int mType;
    /**
     * 1.输入类型 EditView
     */
    public final static int TYPE_INPUT = 1;
    /**
     * 2. 选择类型 TextView+Arrow
     */
    public final static int TYPE_SELECT = 2;
    /**
     * 3.查看类型 TextView 无箭头
     */
    public final static int TYPE_VIEW = 3;
    /**
     * 4.选择时间类型 TextView+Date
     */
    public final static int TYPE_TIME = 4;
    /**
     * 5.查看类型带"*" TextView 无箭头
     */
    public final static int TYPE_VIEW_WITH_STAR = 5;
    /**
     * 6.选择类型不带"*"，TextView+Arrow
     */
    public final static int TYPE_SELECT_WITHOUT_STAR = 6;
    /**
     * 7.选择是否类型
     */
    public final static int TYPE_SELECT_RADIO_GROUP = 7;
    /**
     * Hint read from item_right_hint; initView does not use it, so TYPE_SELECT and the view types
     * replace it on mTvRight.
     */
    private String tvRightHint;

    public ItemLayout(Context context) {
        this(context, null);
    }

    public ItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor funnels here, so inflation and attribute reading happen exactly once per
     * instance.
     */
    public ItemLayout(Context context, AttributeSet attrs, int defaultAttr) {
        super(context, attrs, defaultAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attaching to this means all findViewById calls below search the inflated widget_item
        // tree.
        LayoutInflater.from(context).inflate(R.layout.widget_item, this, true);
        mTvStar = findViewById(R.id.tv_star);
        mTvLeft = findViewById(R.id.tv_left);
        mEtRight = findViewById(R.id.et_right);
        // On the keyboard's Done action the soft keyboard is hidden and true consumes the action;
        // any other action returns false so the default editor handling still runs.
        mEtRight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        mTvRight = findViewById(R.id.tv_right);
        mIvArrow = findViewById(R.id.iv_arrow);
        mTvBottom = findViewById(R.id.tv_bottom);
        mBottomDivider = findViewById(R.id.bottom_divider);
        mErrorLayout = findViewById(R.id.error_layout);
        mTvError = findViewById(R.id.tv_error);
        mTvErrorExplain = findViewById(R.id.tv_error_explain);
        mIvLeft = findViewById(R.id.iv_left);
        mIvRight = findViewById(R.id.iv_right);

        mRadioGroup = findViewById(R.id.radio_group);
        // The radio pair starts hidden and only TYPE_SELECT_RADIO_GROUP in initView shows it
        // again.
        mRadioGroup.setVisibility(GONE);
        mFirstButton = findViewById(R.id.radio_first);
        mSecondButton = findViewById(R.id.radio_second);

        // explainCallback is null until setExplainClick is called, so taps on the error area
        // before that do nothing.
        mErrorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (explainCallback != null) {
                    explainCallback.click();
                }
            }
        });

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemLayout);

        // Visibility attributes are read as raw ints and passed straight to setVisibility, so they
        // must hold VISIBLE, INVISIBLE or GONE values; the default GONE hides the divider and both
        // side icons.
        if (typedArray != null) {
            // 分割线显示状态
            int bottomDividerVisible = typedArray.getInt(R.styleable.ItemLayout_item_bottom_divider, GONE);
            mBottomDivider.setVisibility(bottomDividerVisible);

            int ivLeftVisible = typedArray.getInt(R.styleable.ItemLayout_item_iv_left_visible, GONE);
            mIvLeft.setVisibility(ivLeftVisible);

            int ivRightVisible = typedArray.getInt(R.styleable.ItemLayout_item_iv_right_visible, GONE);
            mIvRight.setVisibility(ivRightVisible);
            int ivRightSrc = typedArray.getResourceId(R.styleable.ItemLayout_item_iv_right_src, R.mipmap.ic_auth);
            mIvRight.setImageResource(ivRightSrc);

            boolean leftStarVisible = typedArray.getBoolean(R.styleable.ItemLayout_item_left_star_visible, false);
            // A hidden star uses INVISIBLE rather than GONE, so it keeps occupying its space in
            // the row.
            if (leftStarVisible) {
                mTvStar.setVisibility(VISIBLE);
            } else {
                mTvStar.setVisibility(INVISIBLE);
            }

            String bottomText = typedArray.getString(R.styleable.ItemLayout_item_bottom_text);
            // The bottom text view is only made visible when text is supplied; otherwise it keeps
            // whatever visibility the layout gives it.
            if (!TextUtils.isEmpty(bottomText)) {
                mTvBottom.setVisibility(VISIBLE);
                mTvBottom.setText(bottomText);
            }

            String strLeft = typedArray.getString(R.styleable.ItemLayout_item_left_text);
            if (!TextUtils.isEmpty(strLeft)) {
                mTvLeft.setText(strLeft);
            }

            // I.左边文本颜色
            int leftTextColor = typedArray.getColor(R.styleable.ItemLayout_item_left_text_color, context.getResources().getColor(R.color.text_color_gray));
            mTvLeft.setTextColor(leftTextColor);

            String rightText = typedArray.getString(R.styleable.ItemLayout_item_right_text);
            if (!TextUtils.isEmpty(rightText)) {
                mTvRight.setText(rightText);
            }

            // II.右边提示文字
            tvRightHint = typedArray.getString(R.styleable.ItemLayout_item_right_hint);
            if (!TextUtils.isEmpty(tvRightHint)) {
                mTvRight.setHint(tvRightHint);
            }

            String etRightHint = typedArray.getString(R.styleable.ItemLayout_item_et_right_hint);
            if (!TextUtils.isEmpty(etRightHint)) {
                mEtRight.setHint(etRightHint);
            }

            // 左边内边距
            int leftPadding = typedArray.getDimensionPixelSize(R.styleable.ItemLayout_item_left_padding, 0);
            if (leftPadding != 0) {
                mTvLeft.setPadding(leftPadding, 0, 0, 0);
            }

            // III.左边文本字号
            int leftTextSize = typedArray.getInteger(R.styleable.ItemLayout_item_left_text_size, 0);
            if (leftTextSize != 0) {
                mTvLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, leftTextSize);
            }

            // IV.右边文本字号
            int rightTextSize = typedArray.getInteger(R.styleable.ItemLayout_item_right_text_size, 0);
            if (rightTextSize != 0) {
                mTvRight.setTextSize(rightTextSize);
            }

            // V.右边文本颜色
            int rightTextColor = typedArray.getColor(R.styleable.ItemLayout_item_right_text_color, context.getResources().getColor(R.color.text_color_deep_gray));
            mTvRight.setTextColor(rightTextColor);

            // VI.Input 输入类型
            int inputType = typedArray.getInteger(R.styleable.ItemLayout_item_right_input_type, 0);//InputType.TYPE_NULL
            // Only 1 (whole numbers) and 2 (decimals) change the input type; 0 or any other value
            // leaves the layout's input type.
            switch (inputType) {
                case 1://数字
                    setInputTypeNumber();
                    break;
                case 2://数字、小数
                    setInputTypeDecimal();
                    break;
            }

            // VII.文本长度限制
            int maxLength = typedArray.getInt(R.styleable.ItemLayout_item_max_length, -1);
            // Any value of 0 or less, including the default -1, leaves the edit text without a
            // length limit; a positive value replaces any existing filters.
            if (maxLength > 0) {
                mEtRight.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }

            int typeView = typedArray.getInt(R.styleable.ItemLayout_item_type, TYPE_INPUT);

            // initView runs last so its per-type changes win over the attributes above, e.g.
            // TYPE_VIEW clears any item_right_text and hides the star even if
            // item_left_star_visible is true.
            initView(typeView);
            typedArray.recycle();
        }
    }

    /**
     * Sets mType and shows only the right-hand views that fit that type. Each branch touches only
     * some views, so switching type later does not undo settings from an earlier type, such as the
     * calendar icon or the visible radio group. An unknown type stores mType but changes nothing.
     */
    public void initView(int type) {
        mType = type;
        if (TYPE_INPUT == type) {
            mEtRight.setVisibility(VISIBLE);
            mTvRight.setVisibility(GONE);
            mIvArrow.setVisibility(GONE);
        } else if (TYPE_SELECT == type) {
            mEtRight.setVisibility(GONE);
            mTvRight.setVisibility(VISIBLE);
            mIvArrow.setVisibility(VISIBLE);
            // The select type always replaces any hint set from item_right_hint with its own
            // prompt.
            mTvRight.setHint("请选择");
        } else if (TYPE_VIEW == type) {
            mTvStar.setVisibility(INVISIBLE);
            mEtRight.setVisibility(GONE);
            mTvRight.setVisibility(VISIBLE);
            mIvArrow.setVisibility(GONE);
            mTvRight.setText("");
            mTvRight.setHint("");
            // View types make the shown text selectable so it can be copied even though it cannot
            // be edited.
            mTvRight.setTextIsSelectable(true);
        } else if (TYPE_TIME == type) {
            mEtRight.setVisibility(GONE);
            mTvRight.setVisibility(VISIBLE);
            mIvArrow.setVisibility(VISIBLE);
            mIvArrow.setImageResource(R.mipmap.ic_calendar);
        } else if (TYPE_VIEW_WITH_STAR == type) {
            mTvStar.setVisibility(VISIBLE);
            mEtRight.setVisibility(GONE);
            mTvRight.setVisibility(VISIBLE);
            mIvArrow.setVisibility(GONE);
            mTvRight.setText("");
            mTvRight.setHint("");
            mTvRight.setTextIsSelectable(true);
        } else if (TYPE_SELECT_WITHOUT_STAR == type) {
            mEtRight.setVisibility(GONE);
            mTvRight.setVisibility(VISIBLE);
            mIvArrow.setVisibility(VISIBLE);
            mTvStar.setVisibility(INVISIBLE);
        } else if (TYPE_SELECT_RADIO_GROUP == type) {
            mEtRight.setVisibility(GONE);
            mTvRight.setVisibility(GONE);
            mIvArrow.setVisibility(GONE);
            mRadioGroup.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置内容
     *
     * @param content 小数会保留两位
     */
    public void setText(String content) {
        // Null and empty both clear the two right views. Otherwise, if Util.isDecimal accepts the
        // content, it is reformatted to two places, e.g. "3.456" becomes "3.46". Locale.US keeps a
        // dot as the decimal separator. The same string goes to both the TextView and the
        // EditText, so getText matches whichever one is visible.
        if (content != null && !"".equals(content)) {
            if (Util.isDecimal(content)) {
                double v = Double.parseDouble(content);
                content = String.format(Locale.US, "%.2f", v);
            }
            mTvRight.setText(content);
            mEtRight.setText(content);
        } else {
            mTvRight.setText("");
            mEtRight.setText("");
        }
    }

    public void setLeftText(String leftText) {
        if (!TextUtils.isEmpty(leftText)) {
            mTvLeft.setText(leftText);
        }
    }

    public void setLeftText(SpannableString spannableString) {
        if (spannableString != null) {
            mTvLeft.setText(spannableString);
        }
    }

    public void setLeftText(SpannableStringBuilder spannableStringBuilder) {
        if (spannableStringBuilder != null) {
            mTvLeft.setText(spannableStringBuilder);
        }
    }

    public String getLeftText() {
        return mTvLeft.getText().toString();
    }

    /**
     * GONE is turned into INVISIBLE so the star's space is never removed; VISIBLE and INVISIBLE
     * pass through unchanged.
     */
    public void setLeftStarVisible(int leftStarVisible) {
        if (GONE == leftStarVisible) {
            mTvStar.setVisibility(INVISIBLE);
        } else {
            mTvStar.setVisibility(leftStarVisible);
        }
    }

    /**
     * 显示 ImageView(arrow)
     */
    public void setRightArrowVisible(int arrowVisible) {
        mIvArrow.setVisibility(arrowVisible);
    }

    /**
     * 显示 TextView
     */
    public void setRightTextVisible(int visible) {
        mTvRight.setVisibility(visible);
    }

    /**
     * 显示EditText
     */
    public void setRightETVisible(int visible) {
        mEtRight.setVisibility(visible);
    }

    /**
     * 获取内容
     */
    public String getText() {
        // Reads the TextView when it is visible and the EditText otherwise, so the result depends
        // on the visibility set by initView or the set...Visible methods; for the radio type both
        // are gone and the EditText text is returned.
        String str = "";
        if (mTvRight.getVisibility() == VISIBLE) {
            str = mTvRight.getText().toString();
        } else {
            str = mEtRight.getEditableText().toString();
        }
        return str;
    }

    /**
     * 置空
     */
    public void setTextEmpty() {
        // Clears only the TextView; the EditText keeps its content.
        mTvRight.setText("");
    }

    /**
     * 设置 Right Text 长度(mTextView)
     */
    public void setTextEms(int ems) {
        if (ems <= 0)
            return;
        mTvRight.setMaxEms(ems);
    }

    /**
     * 设置 Right Text Ellipsize (mTextView)
     */
    public void setTextEllipsize(TextUtils.TruncateAt where) {
        mTvRight.setEllipsize(where);
    }

    /**
     * 设置 Right Text 最大行数 (mTextView)
     */
    public void setMaxLines(int lines) {
        if (lines <= 0)
            return;
        mTvRight.setMaxLines(lines);
    }

    /**
     * 设置 TextChangedListener
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        // The watcher is attached only if the EditText is visible at call time, so call this after
        // the type is set to TYPE_INPUT or the listener is silently dropped.
        if (mEtRight.getVisibility() == VISIBLE) {
            mEtRight.addTextChangedListener(textWatcher);
        }
    }

    /**
     * 设置 类型 (getmType() 使用)
     */
    public void setTypeView(int type) {
        initView(type);
    }

    /**
     * 获取对应的type
     */
    public int getmType() {
        return mType;
    }

    /**
     * 设置为不可编辑
     */
    public void setNotEdit() {
        // Removing the key listener and focusability stops keyboard input while keeping the
        // current text; the star and hint are cleared to match a read-only row.
        mTvStar.setVisibility(INVISIBLE);
        mEtRight.setFocusable(false);
        mEtRight.setFocusableInTouchMode(false);
        mEtRight.setKeyListener(null);
        mEtRight.setHint("");
    }

    /**
     * 数字
     */
    public void setInputTypeNumber() {
        mEtRight.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * 数字、小数
     */
    public void setInputTypeDecimal() {
        // Each call adds another watcher to the EditText on top of any already attached.
        mEtRight.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        mEtRight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                int dotIndex = content.indexOf(".");
                // A missing dot (-1), or a dot as the first character (0), leaves the text
                // unchanged.
                if (dotIndex <= 0) {
                    return;
                }
                //小数点后最多保留两位
                if (content.length() - dotIndex - 1 > 2) {
                    s.delete(dotIndex + 3, dotIndex + 4);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //选择类型或设置为可点击时拦截
        if (TYPE_SELECT == mType || isClickable) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public ImageView getIvArrow() {
        return mIvArrow;
    }

    public EditText getEtRight() {
        return mEtRight;
    }

    public TextView getTvRight() {
        return mTvRight;
    }

    public TextView getTvLeft() {
        return mTvLeft;
    }

    public TextView getTvStar() {
        return mTvStar;
    }

    public void setRightHint(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            mTvRight.setHint(hint);
        }
    }

    public void setItemClickable(boolean itemClickable) {
        isClickable = itemClickable;
    }

    public void setTextIsSelectable(boolean selectable) {
        mTvRight.setTextIsSelectable(selectable);
    }

    public void setTvBottomVisible(int visible) {
        mTvBottom.setVisibility(visible);
    }

    public void setOnEditFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        mEtRight.setOnFocusChangeListener(onFocusChangeListener);
    }

    public void setTvRightTextColor(int color) {
        mTvRight.setTextColor(color);
    }

    public void setEtRightTextColor(int color) {
        mEtRight.setTextColor(color);
    }

    public void setIvRightVisible(int visibility) {
        mIvRight.setVisibility(visibility);
    }

    /**
     * Shows the icon as well as setting it, so it need not be paired with setIvRightVisible.
     */
    public void setIvRightIcon(int resId, OnClickListener clickListener) {
        mIvRight.setImageResource(resId);
        mIvRight.setVisibility(View.VISIBLE);
        mIvRight.setOnClickListener(clickListener);
    }

    public void setBottomDividerVisible(int visibility) {
        mBottomDivider.setVisibility(visibility);
    }

    public void setText(SpannableString spannableString) {
        mTvRight.setText(spannableString);
    }

    /**
     * 显示错误信息
     *
     * @param content 错误信息
     */
    public void showError(String content) {
        // The divider is forced visible and turned red even if item_bottom_divider hid it.
        mBottomDivider.setVisibility(View.VISIBLE);
        mBottomDivider.setBackgroundResource(R.color.red);
        mErrorLayout.setVisibility(View.VISIBLE);
        mTvError.setText(content);
    }

    /**
     * 隐藏错误信息
     */
    public void hideError() {
        // Restores the normal divider color but always hides the divider, whatever
        // item_bottom_divider originally set.
        mBottomDivider.setBackgroundColor(getResources().getColor(R.color.white_e6e6));
        mBottomDivider.setVisibility(View.GONE);
        mErrorLayout.setVisibility(GONE);
    }

    /**
     * Returns 1 only when the first button is checked; the second button or no selection (id -1)
     * both give 0.
     */
    public int getYesOrNo() {
        int id = mRadioGroup.getCheckedRadioButtonId();
        return id == R.id.radio_first ? 1 : 0;
    }

    public void setExplainClick(ItemLayoutExplainCallback callback) {
        explainCallback = callback;
    }

    /**
     * 1 checks the first button and any other value checks the second, mirroring getYesOrNo's 1/0
     * mapping; the isChecked guard skips the calls when the state already matches.
     */
    public void setCheckedRadioButton(int check) {
        if (check == 1) {
            if (!mFirstButton.isChecked()) {
                mSecondButton.setChecked(false);
                mFirstButton.setChecked(true);
            }
        } else {
            if (!mSecondButton.isChecked()) {
                mFirstButton.setChecked(false);
                mSecondButton.setChecked(true);
            }
        }
    }

    private ItemLayoutExplainCallback explainCallback;

    /**
     * Single-method listener fired when the error area is tapped, registered through
     * setExplainClick.
     */
    public interface ItemLayoutExplainCallback {
        void click();
    }
}
