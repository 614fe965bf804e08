package com.obrinor.app.business.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.R;
import com.obrinor.app.component.scrollLayout.ScrollableHelper;

/**
 * BaseRecyclerFragment with a default layout (a PageRecyclerLayout with the id page_content) and
 * the list as the scrollable view of a ScrollableLayout. Subclasses give their adapter either by
 * overriding getAdapter or setAdapter.
 */
public abstract class BaseListFragment extends BaseRecyclerFragment implements ScrollableHelper.ScrollableContainer {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_base_list, container, false);
    }

    @Override
    protected RecyclerView.Adapter setAdapter() {
        return getAdapter();
    }

    /**
     * Null leaves the list without an adapter.
     */
    public RecyclerView.Adapter getAdapter() {
        return null;
    }

    @Override
    public View getScrollableView() {
        return recyclerview;
    }
}
