/*
 * Caps a ScrollView's height by measuring it normally and, if the result exceeds a positive
 * maxHeight, measuring again at exactly maxHeight so the rest of the content scrolls.
 */
package com.obrinor.app.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView no taller than maxHeight (when above 0); longer content scrolls.
 */
public class ScrollViewWithMaxHeight extends ScrollView {

    /**
     * Zero or below means no cap; it starts at 0.
     */
    private int maxHeight;

    public ScrollViewWithMaxHeight(Context context) {
        super(context);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (maxHeight > 0 && getMeasuredHeight() > maxHeight) {
            // E.g. with maxHeight 300 and content wanting 500, this second pass fixes the height
            // at 300.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        }
    }
}
