/*
 * Builds a white-on-red rounded label in code and places it at the top right of a target view,
 * sharing a FrameLayout with it. The setters edit the FrameLayout.LayoutParams that the
 * constructor gives the badge, so gravity, margins and size apply wherever it is attached.
 * setBadgeCount shows a number, and showPoint turns the badge into a bare dot.
 */
package com.obrinor.app.component.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrinor.app.utils.DisplayUtil;

/**
 * Red count or dot laid over another view. setTargetView puts the badge in the target's
 * FrameLayout parent, or wraps the target in a new FrameLayout that takes its place.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        // Padding is horizontal only. With a 16dp minimum width and height and an 8dp corner
        // radius, a one-digit count is round and longer counts stretch into a pill.
        int padding = DisplayUtil.dip2px(4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(DisplayUtil.dip2px(16));
        setMinHeight(DisplayUtil.dip2px(16));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(DisplayUtil.dip2px(8));
        setBackgroundDrawable(bg);
        // Params are set here so the setters below can cast them even before the badge is
        // attached; addView keeps params a view already has.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setTargetView(View target) {
        // Detaches from an earlier target first, since a view can have only one parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // A FrameLayout already stacks its children, so the badge is simply added over the target.
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        // Otherwise a new FrameLayout takes the target's index and params, so the parent places it
        // where the target was. The target then fills the container, and the badge is added last
        // so it draws on top.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * Margins in dp.
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(DisplayUtil.dip2px(left), DisplayUtil.dip2px(top), DisplayUtil.dip2px(right),
                DisplayUtil.dip2px(bottom));
        setLayoutParams(params);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    /**
     * A plain dot of the given diameter in pixels, without text.
     */
    public void showPoint(int size) {
        // Width and height are fixed in pixels. The minimum sizes and padding are zeroed so the
        // 16dp minimum and the 4dp padding cannot enlarge the dot past size. Clearing the text
        // leaves only the red background with its 8dp corners.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.width = size;
        params.height = size;
        setLayoutParams(params);
        setMinWidth(0);
        setMinHeight(0);
        setPadding(0, 0, 0, 0);
        setText("");
        setVisibility(VISIBLE);
    }
}
