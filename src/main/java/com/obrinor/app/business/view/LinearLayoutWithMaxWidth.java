package com.obrinor.app.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout no wider than mMaxWidth (when above 0). Each measure that meets the cap tells
 * the OnUseMaxWidthListener, so a sibling can take the width left over.
 */
public class LinearLayoutWithMaxWidth extends LinearLayout {

    private int mMaxWidth;
    private OnUseMaxWidthListener onUseMaxWidthListener;

    public LinearLayoutWithMaxWidth(Context context) {
        super(context);
    }

    public LinearLayoutWithMaxWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect at the next measure.
     */
    public void setmMaxWidth(int maxWidth) {
        this.mMaxWidth = maxWidth;
    }

    public void setOnUseMaxWidthListener(OnUseMaxWidthListener onUseMaxWidthListener) {
        this.onUseMaxWidthListener = onUseMaxWidthListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mMaxWidth > 0 && getMeasuredWidth() > mMaxWidth) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
            if (onUseMaxWidthListener != null) {
                onUseMaxWidthListener.onUseMaxWidth(mMaxWidth);
            }
        }
    }

    public interface OnUseMaxWidthListener {
        void onUseMaxWidth(int maxWidth);
    }
}
