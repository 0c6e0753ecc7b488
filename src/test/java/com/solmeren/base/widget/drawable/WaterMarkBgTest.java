/*
 * Checks that the watermark drawable lays its labels out on a fixed grid and takes their text from
 * the user stored in the shared preferences file. Each draw goes into a 300×200 bitmap through a
 * canvas that records each drawText call as text@x,y instead of painting, so positions can be
 * compared as plain strings.
 */
package com.solmeren.base.widget.drawable;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.solmeren.base.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WaterMarkBgTest {
    private static List<String> draw(WaterMarkBg bg) {
        List<String> drawn = new ArrayList<>();
        // Coordinates are cut to int, so the expected strings hold whole numbers only.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text + "@" + (int) x + "," + (int) y);
            }
        };
        // Bounds match the 300×200 bitmap, and every expected x position falls inside that width.
        bg.setBounds(0, 0, 300, 200);
        bg.draw(canvas);
        return drawn;
    }

    @Test
    public void drawsLabelsFromTheStoredUser() {
        Application app = RuntimeEnvironment.getApplication();
        // With no stored user the first recorded label is only the separator, at the first
        // even-row start (15) on the middle row (110).
        assertEquals("-@15,110", draw(new WaterMarkBg(app)).get(0));

        app.getSharedPreferences(SPUtils.FILE_NAME, 0).edit().putString("userName", "张三")
                .putString("jobNo", "A001").putString("departname", "华东区运营管理部").apply();
        List<String> drawn = draw(new WaterMarkBg(app));
        // mdpi: rows at 20, 110, 200; even rows start at 15 (15, 135, 215), odd rows at 68 (68, 188, 268)
        assertEquals(List.of(
                "华东区运营管理部@15,110", "-张三@15,160", "A001@135,110", "华东区运营管理部@215,110", "-张三@215,160",
                "华东区运营管理部@68,200", "-张三@68,250", "A001@188,200", "华东区运营管理部@268,200", "-张三@268,250",
                "华东区运营管理部@15,290", "-张三@15,340", "A001@135,290", "华东区运营管理部@215,290", "-张三@215,340"), drawn);
    }
}
