package com.obrinor.app.component.scrollLayout;

import android.view.View;

/**
 * Holds the inner scrolling view of a ScrollableLayout: the list of the page now shown. The
 * layout asks it whether that view is at its top and hands it the scroll the header cannot take.
 */
public class ScrollableHelper {

    private ScrollableContainer currentScrollableContainer;

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        this.currentScrollableContainer = scrollableContainer;
    }

    private View getScrollableView() {
        return currentScrollableContainer == null ? null : currentScrollableContainer.getScrollableView();
    }

    /**
     * True when there is no inner view or it cannot scroll further up.
     */
    public boolean isTop() {
        View view = getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }

    /**
     * Scrolls the inner view's content by dy px (positive moves it up). The inner views are
     * RecyclerViews, whose scrollBy scrolls their rows.
     */
    public void scrollBy(int dy) {
        View view = getScrollableView();
        if (view != null) {
            view.scrollBy(0, dy);
        }
    }

    /**
     * A page that scrolls inside a ScrollableLayout.
     */
    public interface ScrollableContainer {
        /**
         * The view that scrolls; null before it is created.
         */
        View getScrollableView();
    }
}
