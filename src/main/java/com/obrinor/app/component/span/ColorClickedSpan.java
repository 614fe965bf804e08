package com.obrinor.app.component.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span drawn in one color without an underline. A tap calls the OnClickListener, if
 * one is set; without one the span only colors its text.
 */
public class ColorClickedSpan extends ClickableSpan {

    private int color;
    private View.OnClickListener onClickListener;

    public ColorClickedSpan(int color) {
        this.color = color;
    }

    public ColorClickedSpan(int color, Context context) {
        this(color);
    }

    public ColorClickedSpan setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    @Override
    public void onClick(View widget) {
        if (onClickListener != null) {
            onClickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    /**
     * Receives the tapped text: an @name, a #topic# or a link.
     */
    public interface OnSpanStringClickListener {
        void onSpanClick(String content);
    }
}
