package com.obrinor.app.component;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * GridLayoutManager that sizes a wrap_content RecyclerView to the rows it holds; its auto-measure
 * (on by default in this support library) does the work.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
