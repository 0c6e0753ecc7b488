/*
 * Checks the toast helper under Robolectric. Each helper call shows a toast whose custom view
 * carries the message in the tv_toast_msg text view, and the shadow records its duration, gravity,
 * offset and how many toasts were shown. Only the latest toast can be read, so each assertion must
 * follow the call it checks.
 */
package com.solmeren.base.widget.toast;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.solmeren.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the message back from the latest toast's own view through its id, not from the toast's
     * text.
     */
    private static String shownText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }

    @Test
    public void showPutsTheMessageOnTheToastView() {
        ToastUtil.show(app, "已保存");
        assertEquals("已保存", shownText());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void placementsDurationsAndEmptyMessages() {
        // An empty message is dropped by show but still shown by longShow, so the count goes from
        // zero to one.
        ToastUtil.show(app, "");
        assertEquals(0, ShadowToast.shownToastCount());
        ToastUtil.longShow(app, "");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        ToastUtil.showLoading(app, "加载中");
        assertEquals("加载中", shownText());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());

        ToastUtil.init(app).showAsTop("top");
        assertEquals("top", shownText());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ShadowToast.getLatestToast().getGravity());
        // The top placement adds a vertical offset of 70 px. The bottom and center placements are
        // checked only for their gravity and text.
        assertEquals(70, ShadowToast.getLatestToast().getYOffset());

        ToastUtil.init(app).showAsBottom("bottom");
        assertEquals("bottom", shownText());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ShadowToast.getLatestToast().getGravity());

        ToastUtil.init(app).showAsCenter("center");
        assertEquals("center", shownText());
        // Five toasts in all: longShow, showLoading and the three placement calls, with the empty
        // show never counted.
        assertEquals(5, ShadowToast.shownToastCount());
    }
}
