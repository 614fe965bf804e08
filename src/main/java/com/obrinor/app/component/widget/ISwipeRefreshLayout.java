package com.obrinor.app.component.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * SwipeRefreshLayout that asks a given view, rather than its direct child, whether the content can
 * still scroll up. The web view keeps its scroll inside, so the child itself never reports one.
 */
public class ISwipeRefreshLayout extends SwipeRefreshLayout {

    private View viewGroup;

    public ISwipeRefreshLayout(Context context) {
        super(context);
    }

    public ISwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewGroup(View viewGroup) {
        this.viewGroup = viewGroup;
    }

    /**
     * A pull starts a refresh only when this returns false, i.e. the content is at its top.
     */
    @Override
    public boolean canChildScrollUp() {
        return viewGroup != null ? viewGroup.canScrollVertically(-1) : super.canChildScrollUp();
    }
}
