/*
 * Exercises ItemLayout and RemarkLayout the way layouts use them: built from XML attribute sets,
 * added to an activity and measured, then read back through getters and child views. The tests
 * cover the attribute mapping, the defaults when attributes are absent, the decimal and length
 * limits on text, the error row with its callback, and the radio type.
 */
package com.solmeren.base.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmeren.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Finds a child by id, already typed as a TextView.
     */
    private static TextView tv(View v, int id) {
        return v.findViewById(id);
    }

    /** An activity layout with both widgets and their attributes, as a new user writes it. */
    @Test
    public void attributesInAnActivityLayout() {
        ItemLayout select = new ItemLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.item_type, "2")
                .addAttribute(R.attr.item_left_text, "城市")
                .addAttribute(R.attr.item_right_hint, "pick")
                .addAttribute(R.attr.item_left_star_visible, "true")
                .addAttribute(R.attr.item_left_text_color, "#FF00FF00")
                .addAttribute(R.attr.item_right_text_color, "#FF0000FF")
                .addAttribute(R.attr.item_bottom_text, "底部")
                .addAttribute(R.attr.item_bottom_divider, "visible")
                .addAttribute(R.attr.item_iv_right_visible, "visible")
                .addAttribute(R.attr.item_left_padding, "7px")
                .build());
        // No item_type is given here, so the default input type applies. Input type 2 is expected
        // to give a decimal number keyboard, and max length 6 limits typed text.
        ItemLayout input = new ItemLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.item_et_right_hint, "金额")
                .addAttribute(R.attr.item_right_input_type, "2")
                .addAttribute(R.attr.item_max_length, "6")
                .build());
        RemarkLayout viewRemark = new RemarkLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.remark_title, "备注")
                .addAttribute(R.attr.remark_content, "内容")
                .addAttribute(R.attr.remark_type, "2")
                .addAttribute(R.attr.remark_bottom_divider_visible, "gone")
                .build());
        RemarkLayout editRemark = new RemarkLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.remark_left_star_visible, "false")
                .build());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(select);
        root.addView(input);
        root.addView(viewRemark);
        root.addView(editRemark);
        activity.setContentView(root);
        // The width is exactly 480 px and the height is unspecified; heights above zero show that
        // the inflated rows really took part in layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        root.layout(0, 0, 480, root.getMeasuredHeight());
        assertTrue(select.getHeight() > 0 && viewRemark.getHeight() > 0);

        assertEquals(ItemLayout.TYPE_SELECT, select.getmType());
        assertEquals("城市", select.getLeftText());
        // The select type is expected to show its own hint, not the item_right_hint value given
        // above.
        assertEquals("请选择", select.getTvRight().getHint().toString());
        assertEquals(View.VISIBLE, select.getTvStar().getVisibility());
        assertEquals(View.VISIBLE, select.getIvArrow().getVisibility());
        assertEquals(View.GONE, select.getEtRight().getVisibility());
        // #FF00FF00 and #FF0000FF are opaque green and blue in ARGB, hence Color.GREEN and
        // Color.BLUE.
        assertEquals(Color.GREEN, select.getTvLeft().getCurrentTextColor());
        assertEquals(Color.BLUE, select.getTvRight().getCurrentTextColor());
        assertEquals(7, select.getTvLeft().getPaddingLeft());
        assertEquals("底部", tv(select, R.id.tv_bottom).getText().toString());
        assertEquals(View.VISIBLE, tv(select, R.id.tv_bottom).getVisibility());
        assertEquals(View.VISIBLE, select.findViewById(R.id.bottom_divider).getVisibility());
        assertEquals(View.VISIBLE, select.findViewById(R.id.iv_right).getVisibility());

        EditText et = input.getEtRight();
        assertEquals(ItemLayout.TYPE_INPUT, input.getmType());
        // Without the star attribute the star is INVISIBLE, keeping its space, rather than GONE.
        assertEquals(View.INVISIBLE, input.getTvStar().getVisibility());
        assertEquals("金额", et.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, et.getInputType());
        // getText keeps two decimals, so 1.2345 reads back as 1.23; the length limit cuts
        // 123456789 to six characters.
        et.setText("1.2345");
        assertEquals("1.23", input.getText());
        et.setText("123456789");
        assertEquals("123456", input.getText());
        assertEquals(View.GONE, input.findViewById(R.id.bottom_divider).getVisibility());

        assertEquals("备注", tv(viewRemark, R.id.tv_title).getText().toString());
        assertEquals("内容", viewRemark.getText());
        // Remark type 2 is read-only, so the content field is disabled, and the divider attribute
        // set to gone hides the bottom line.
        assertFalse(viewRemark.findViewById(R.id.et_content).isEnabled());
        assertEquals(View.INVISIBLE, viewRemark.findViewById(R.id.tv_star).getVisibility());
        assertEquals(View.GONE, viewRemark.findViewById(R.id.bottom_divider).getVisibility());
        EditText content = editRemark.findViewById(R.id.et_content);
        assertTrue(content.isEnabled());
        assertEquals("请输入", content.getHint().toString());
        assertEquals(View.INVISIBLE, editRemark.findViewById(R.id.tv_star).getVisibility());
        assertEquals(View.VISIBLE, editRemark.findViewById(R.id.bottom_divider).getVisibility());
        // After setMaxLength(2), longer text is cut to two characters, and setting null leaves the
        // previous text in place.
        editRemark.setMaxLength(2);
        editRemark.setText("abc");
        assertEquals("ab", editRemark.getText());
        editRemark.setText(null);
        assertEquals("ab", editRemark.getText());
    }

    @Test
    public void builtInCodeFormatsDecimalsAndReadsTheVisibleView() {
        // With no attribute set, the item is an input row with the gray left text color from
        // resources.
        ItemLayout item = new ItemLayout(activity);
        assertEquals(ItemLayout.TYPE_INPUT, item.getmType());
        assertEquals(activity.getColor(R.color.text_color_gray), item.getTvLeft().getCurrentTextColor());
        item.setText("3.14159");
        assertEquals("3.14", item.getText());
        // Whole numbers are not padded in the input type: 3 stays 3.
        item.setText("3");
        assertEquals("3", item.getText());
        // In view type, getText reads the visible text view, which is empty until set. There -0.5
        // comes back padded as -0.50, and null clears it.
        item.setTypeView(ItemLayout.TYPE_VIEW);
        assertEquals("", item.getText());
        item.setText("-0.5");
        assertEquals("-0.50", item.getText());
        item.setText((String) null);
        assertEquals("", item.getText());
    }

    @Test
    public void errorRowAndExplainCallback() {
        ItemLayout item = new ItemLayout(activity);
        View divider = item.findViewById(R.id.bottom_divider);
        View errorRow = item.findViewById(R.id.error_layout);
        // Clicking before any callback is set must not throw, and the click is not counted.
        errorRow.performClick();
        int[] clicks = {0};
        item.setExplainClick(() -> clicks[0]++);
        item.showError("必填");
        // showError shows the divider as well as the error row, and hideError hides both again.
        assertEquals(View.VISIBLE, divider.getVisibility());
        assertEquals(View.VISIBLE, errorRow.getVisibility());
        assertEquals("必填", tv(item, R.id.tv_error).getText().toString());
        errorRow.performClick();
        // Exactly one count, because only the click after setExplainClick reaches the callback.
        assertEquals(1, clicks[0]);
        item.hideError();
        assertEquals(View.GONE, divider.getVisibility());
        assertEquals(View.GONE, errorRow.getVisibility());
    }

    @Test
    public void radioType() {
        // item_type 7 shows the radio group instead of the edit field, and the answer starts at 0.
        ItemLayout item = new ItemLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.item_type, "7").build());
        assertEquals(View.VISIBLE, item.findViewById(R.id.radio_group).getVisibility());
        assertEquals(View.GONE, item.getEtRight().getVisibility());
        assertEquals(0, item.getYesOrNo());
        item.setCheckedRadioButton(1);
        assertEquals(1, item.getYesOrNo());
        item.setCheckedRadioButton(0);
        assertEquals(0, item.getYesOrNo());
        // Setting 0 leaves radio_first unchecked.
        assertFalse(((android.widget.RadioButton) item.findViewById(R.id.radio_first)).isChecked());
    }
}
