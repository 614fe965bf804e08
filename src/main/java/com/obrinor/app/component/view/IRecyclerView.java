/*
 * Extends RecyclerView in two ways when its adapter is a BaseRecyclerViewAdapter. First, it starts
 * that adapter's load-more when a scroll reaches the end named by the adapter's load direction.
 * Second, it passes a stored top-space value to the adapter. A data observer moves with each
 * adapter passed to setAdapter and sends every change to checkIfEmpty. That method switches the
 * attached MultiStateLayout between its empty and content states. setMultiStateLayout has to be
 * called for the empty/content switching to happen, because checkIfEmpty does nothing while no
 * layout is attached.
 */
package com.obrinor.app.component.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.obrinor.app.utils.Constant;

public class IRecyclerView extends RecyclerView {

    /**
     * Kept so that an adapter set later still receives the value in setAdapter.
     */
    private int topSpace;
    private BaseRecyclerViewAdapter adapter;
    private MultiStateLayout multiStateLayout;
    private boolean pauseOnDragging = true, pauseOnSettling = true;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        addOnScrollListener(new OnScrollListener(){

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(adapter != null){
                    // Requires a LinearLayoutManager or a subclass of it, because any other
                    // manager type makes this cast throw; a null manager passes the cast and is
                    // checked below.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                    if(adapter.getLoadDirection() == Constant.LoadMoreDirection.DOWN) {
                        // For DOWN, loading starts only on a downward scroll with the last item
                        // visible, e.g. 20 items and last visible position 19 >= 19.
                        if (dy > 0 && adapter.canLoadingMore() && layoutManager != null
                                && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() -1) {
                            adapter.startLoadMore();
                        }
                    }else if(adapter.getLoadDirection() == Constant.LoadMoreDirection.UP){
                        // For UP, loading starts only on an upward scroll once the first visible
                        // position is 0 or 1.
                        if (dy < 0 && adapter.canLoadingMore() && layoutManager != null
                                && layoutManager.findFirstVisibleItemPosition() <= 1) {
                            adapter.startLoadMore();
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void setOnScrollListener(boolean pauseOnDragging, boolean pauseOnSettling){
        this.pauseOnDragging = pauseOnDragging;
        this.pauseOnSettling = pauseOnSettling;
    }

    /**
     * Applies the value at once if the current adapter is a BaseRecyclerViewAdapter; otherwise the
     * value is only stored for the next setAdapter call.
     */
    public void setTopSpace(int topSpace){
        this.topSpace = topSpace;
        Adapter adapter = getAdapter();
        if(adapter != null && adapter instanceof BaseRecyclerViewAdapter){
            ((BaseRecyclerViewAdapter)adapter).setTopSpace(topSpace);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Moves the observer from the old adapter to the new one, so only the current adapter's
        // changes reach checkIfEmpty.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        if(adapter != null && adapter instanceof BaseRecyclerViewAdapter){
            ((BaseRecyclerViewAdapter)adapter).setTopSpace(topSpace);
        }
        // Any other adapter type, or null, clears the field, which turns off both load-more and
        // empty checks.
        if(adapter instanceof BaseRecyclerViewAdapter){
            this.adapter = (BaseRecyclerViewAdapter) adapter;
        } else {
            this.adapter = null;
        }
    }

    /**
     * Every kind of change, including range moves and range updates, triggers the same emptiness
     * check.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() { checkIfEmpty(); }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) { checkIfEmpty(); }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) { checkIfEmpty(); }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) { checkIfEmpty(); }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) { checkIfEmpty(); }
    };

    /**
     * Uses the adapter's getCount, not getItemCount, to decide whether to show the empty state.
     */
    public void checkIfEmpty(){
        if(multiStateLayout != null && adapter != null){
            if(adapter.getCount() == 0){
                multiStateLayout.showEmpty();
            } else {
                multiStateLayout.showContent();
            }
        }
    }

    /**
     * Returns null when no layout is attached or the attached layout is not a PageRecyclerLayout.
     */
    public PageRecyclerLayout getRefreshLayout(){
        if(multiStateLayout != null && multiStateLayout instanceof PageRecyclerLayout){
            return (PageRecyclerLayout) multiStateLayout;
        }
        return null;
    }

    void setMultiStateLayout(MultiStateLayout refreshLayout) {
        this.multiStateLayout = refreshLayout;
    }

}
