/*
 * Builds a titled multi-line remark block by inflating widget_remark, filling the title and
 * content from XML attributes, and then applying edit or view mode through setType.
 * mLeftStarVisible holds the attribute's star setting, so setType can restore it each time edit
 * mode is chosen. View mode disables the EditText, clears its hint and hides the star. getText
 * always reads the EditText, whichever mode is active.
 */
package com.solmeren.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmeren.base.R;

/**
 * 自定义 备注部分controller
 */
public class RemarkLayout extends LinearLayout {

    private TextView mTvStar;
    private TextView mTvTitle;
    private EditText mEtContent;
    private View mBottomDivider;

    /**
     * 是否显示* 号
     */
    private boolean mLeftStarVisible;

    public RemarkLayout(Context context) {
        this(context, null);
    }

    public RemarkLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemarkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_remark, this, true);
        mTvStar = findViewById(R.id.tv_star);
        mTvTitle = findViewById(R.id.tv_title);
        mEtContent = findViewById(R.id.et_content);
        mBottomDivider = findViewById(R.id.bottom_divider);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RemarkLayout);
        if (typedArray != null) {
            String title = typedArray.getString(R.styleable.RemarkLayout_remark_title);
            String content = typedArray.getString(R.styleable.RemarkLayout_remark_content);

            // Defaults to edit mode; the star flag is read before setType is called because
            // setType depends on it.
            int type = typedArray.getInt(R.styleable.RemarkLayout_remark_type, TYPE_EDIT);

            mLeftStarVisible = typedArray.getBoolean(R.styleable.RemarkLayout_remark_left_star_visible, true);

            // 分割线显示状态
            int bottomDividerVisible = typedArray.getInt(R.styleable.RemarkLayout_remark_bottom_divider_visible, VISIBLE);
            mBottomDivider.setVisibility(bottomDividerVisible);


            if (!TextUtils.isEmpty(title)) {
                mTvTitle.setText(title);
            }

            if (!TextUtils.isEmpty(content)) {
                mEtContent.setText(content);
            }
            setType(type);

            typedArray.recycle();
        }
    }

    public final static int TYPE_EDIT = 1;
    public final static int TYPE_VIEW = 2;

    public void setType(int type) {
        // Every value except TYPE_VIEW, including unknown ones, is treated as edit mode.
        if (TYPE_VIEW != type) {
            if (mLeftStarVisible) {
                mTvStar.setVisibility(VISIBLE);
            } else {
                mTvStar.setVisibility(INVISIBLE);
            }
            mEtContent.setEnabled(true);
            mEtContent.setHint("请输入");
        } else {
            mTvStar.setVisibility(INVISIBLE);
            mEtContent.setEnabled(false);
            mEtContent.setHint("");
        }
    }

    /**
     * 设置标题
     *
     * @param title 内容为空值不进行设置
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
    }

    /**
     * 设置内容
     *
     * @param content 内容为null不进行设置
     */
    public void setText(String content) {
        // Unlike setTitle, an empty string is applied and clears the content; only null is
        // ignored.
        if (content != null) {
            mEtContent.setText(content);
        }
    }

    /**
     * 设置输入字符长度
     */
    public void setMaxLength(int maxLength) {
        // Replaces any filters already on the EditText with this single length limit.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        this.mEtContent.setFilters(filters);
    }

    public void setStarVisible(boolean visible) {
        if (visible) {
            mTvStar.setVisibility(View.VISIBLE);
        } else {
            mTvStar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取内容
     */
    public String getText() {
        return mEtContent.getText().toString();
    }
}
