/*
 * Draws one watermark label at its bounds' bottom-left corner, rotated by mDegress degrees (-30 by
 * default) around that corner. Labels longer than mLineLength characters are split into two lines.
 * setmLabels must be called before draw, because draw reads the label's length and a null label
 * throws.
 */
package com.solmeren.base.widget.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.solmeren.base.utils.DisplayUtil;

public class WaterMarkItem extends Drawable {

    private Context mContext;
    private String mLabel;
    private int mDegress = -30;
    private Paint mPaint;
    private int mFontSize = 14;
    private int mAlpha = 80;
    private int mLineLength = 8;

    public WaterMarkItem(Context context) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#FFEBEBEB"));
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.LEFT);
        // The paint reads the text size only here in the constructor.
        mPaint.setTextSize(DisplayUtil.sp2px(mContext, mFontSize));
    }

    public void setmLabels(String label) {
        mLabel = label;
    }

    public void setmDegress(int degress) {
        mDegress = degress;
    }

    public void setmFontSize(int fontSize) {
        mFontSize = fontSize;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        // save and restore around the rotation keep it from leaking into drawing done by the
        // caller's canvas.
        canvas.rotate(mDegress, bounds.left, bounds.bottom);
        // With mLineLength 8, "ABCDEFGHIJ" draws "ABCDEFGH" at the baseline and "IJ" 50 pixels
        // lower, in the rotated frame. A label of exactly 8 characters stays on one line.
        if (mLabel.length() > mLineLength) {
            canvas.drawText(mLabel.substring(0, mLineLength), bounds.left, bounds.bottom, mPaint);
            canvas.drawText(mLabel.substring(mLineLength), bounds.left, bounds.bottom + 50, mPaint);
        } else {
            canvas.drawText(mLabel, bounds.left, bounds.bottom, mPaint);
        }
        canvas.restore();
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
