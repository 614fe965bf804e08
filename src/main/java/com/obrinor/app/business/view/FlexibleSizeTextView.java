/*
 * Shrinks this TextView's text size until the text fits within the measured width minus horizontal
 * padding. The fitting runs on each draw while the flag set through setFitSize is on. The largest
 * size is taken once from the paint and reused as the starting point, so the text can grow back
 * when it gets shorter.
 */
package com.obrinor.app.business.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 文字大小自适应TextView
 */
public class FlexibleSizeTextView extends TextView {
    boolean isFitSize;
    /**
     * Zero means not yet captured; the first fit stores the paint's current size so later fits
     * restart from it instead of from an already shrunk size.
     */
    float maxTextSize;

    public FlexibleSizeTextView(Context context) {
        super(context);
    }

    public FlexibleSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexibleSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void fitTextSize() {
        String text = (String) getText();
        if(TextUtils.isEmpty(text)) {
            return;
        }
        Paint paint = getPaint();
        if(maxTextSize == 0) {
            maxTextSize = paint.getTextSize();
        }
        float textSize = maxTextSize;
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(text);
        int frameWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Steps down one pixel per pass, re-measuring each time; e.g. starting at 40px, text 20%
        // too wide ends near 33px.
        while(textWidth > frameWidth) {
            textSize --;
            paint.setTextSize(textSize);
            textWidth = paint.measureText(text);
        }
        // Colour 0 is fully transparent, so the background is cleared on each fit.
        setBackgroundColor(0);
        // Pixel units match the paint size measured above, so no sp scaling is applied a second
        // time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(isFitSize) {
            fitTextSize();
        }
        super.onDraw(canvas);
    }

    public void setFitSize(boolean isFitSize) {
        this.isFitSize = isFitSize;
    }
}
