package com.obrinor.app.component.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * GridLayoutManager for a grid inside a scrolling screen. Its auto-measure (on by default in
 * this support library) does the work: with a wrap_content height and no height limit from the
 * parent, it lays out every row, so the grid takes its full height.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
