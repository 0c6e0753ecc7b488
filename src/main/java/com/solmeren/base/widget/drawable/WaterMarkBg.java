/*
 * Paints a white background tiled with rotated text labels built from stored user preferences. The
 * constructor reads the department, name and job number once, so later changes to those
 * preferences are not picked up by an existing instance. draw walks rows top to bottom and columns
 * left to right, reusing one WaterMarkItem by resetting its label and bounds before each draw.
 */
package com.solmeren.base.widget.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.solmeren.base.constant.PreferencesConstants;
import com.solmeren.base.utils.DisplayUtil;
import com.solmeren.base.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class WaterMarkBg extends Drawable {
    private WaterMarkItem mWaterMarkItem;
    /**
     * Always holds two entries: index 0 is "department-name" and index 1 is the job number;
     * missing preferences default to "", which gives a label of just "-".
     */
    private List<String> mLabels;
    private Context mContext;

    public WaterMarkBg(Context context) {
        mContext = context;
        mWaterMarkItem = new WaterMarkItem(context);
        setmLabels();
    }

    private void setmLabels() {
        String realName = (String) SPUtils.get(mContext, PreferencesConstants.USERNAME, "");
        String loginName = (String) SPUtils.get(mContext, PreferencesConstants.JOBNO, "");
        String departName = (String) SPUtils.get(mContext, PreferencesConstants.DEPARTNAME, "");
        List<String> list = new ArrayList<>();
        list.add(departName + "-" + realName);
        list.add(loginName);
        mLabels = list;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRGB(255, 255, 255);
        Rect bounds = getBounds();
        // bounds.right and bounds.bottom are taken as the width and height, which holds when the
        // bounds start at 0,0.
        int width = bounds.right;
        int height = bounds.bottom;
        int itemHeight = DisplayUtil.dp2px(mContext, 20);
        int itemHeightMax = DisplayUtil.dp2px(mContext, 90);
        int row = 0;
        // Rows begin 20dp down and step 90dp, so a 200dp-high area gets rows at 20dp and 110dp,
        // since 200dp fails the <= test.
        for (int i = itemHeight; i <= height; i += itemHeightMax) {
            // 偶数行与奇数行的起始位置错开
            int rowStart = row % 2 == 0 ? DisplayUtil.dp2px(mContext, 15) : DisplayUtil.dp2px(mContext, 68);
            row++;
            int itemWidthMax = DisplayUtil.dp2px(mContext, 120);
            int itemWidth = DisplayUtil.dp2px(mContext, 80);
            int column = 0;
            // The step after each item uses the already incremented column count: it is 120dp
            // after column 0, 80dp after column 1, and so on, alternating, until j reaches the
            // width.
            for (int j = rowStart; j < width; ) {
                boolean evenColumn = column % 2 == 0;
                // Even columns show the department-name label and odd columns show the job number.
                String label = evenColumn ? mLabels.get(0) : mLabels.get(1);
                mWaterMarkItem.setmLabels(label);
                mWaterMarkItem.setBounds(j, i, evenColumn ? itemWidth + j : itemWidthMax + j, itemHeightMax + i);
                mWaterMarkItem.draw(canvas);
                column++;
                j += column % 2 == 0 ? itemWidth : itemWidthMax;
            }

        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
