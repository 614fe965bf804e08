package com.obrinor.app.component.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for a list nested in another scrolling list. Its auto-measure (on by
 * default in this support library) does the work: with a wrap_content height and no height limit
 * from the parent, it lays out every row, so the list takes its full height.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
