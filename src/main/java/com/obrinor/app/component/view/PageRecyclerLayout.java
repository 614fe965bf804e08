/*
 * Shows a paged list from a network endpoint inside a multi-state layout: a pull-to-refresh
 * container wraps a recycler view, and the empty and error views are also treated as
 * pull-to-refresh containers. Callers set the URL, type token, adapter and optional parameters,
 * then call initData or refreshData. Each call to load builds the request body from requestParams
 * and expandParams, adds a cursor or page number, and posts it through NetClient. The callback
 * tracks the next cursor, puts results into the adapter and tells the finish listener. An
 * AtomicBoolean lets only one request run at a time; it is cleared in onFinish.
 */
package com.obrinor.app.component.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.model.BaseListBean;
import com.obrinor.app.model.IdBean;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.DisplayUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The type parameter T is the whole result type that the adapter holds and the network callback
 * returns, not a single row.
 */
public class PageRecyclerLayout<T> extends MultiStateLayout {

    protected IRecyclerView recyclerview;
    protected BaseRecyclerViewAdapter<T> adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Chooses how the next page is asked for: a "cursor" string for CURSOR, or a rising "pageNum"
     * for PAGE_NUM.
     */
    protected Constant.PageType pageType = Constant.PageType.CURSOR;
    protected String url;
    protected HashMap<String, Object> requestParams, expandParams;
    private NetClient.CustomResultCallback customResultCallback;
    private TypeToken typeToken;
    /**
     * Set in load before posting and cleared only in onFinish, so a load call made while a request
     * is running is dropped.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Reset in onStart and set when the server sends a cursor with the result, so that cursor wins
     * over one derived from the data.
     */
    private boolean hasCursor;
    private int pageNum = 1;
    private String nextCursor;
    private boolean canRefresh = true;
    private OnRequestFinishedListener onRequestFinishedListener;
    /**
     * Cache mode passed to NetClient for the first load only; later loads always pass 2.
     */
    private int cacheType = 2;
    private CustomLoadPolicyListener customLoadPolicyListener;

    public PageRecyclerLayout(Context context) {
        this(context, null);
    }

    public PageRecyclerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageRecyclerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The recycler view is wrapped in its own SwipeRefreshLayout and set as the content view. The
     * other methods cast contentView to SwipeRefreshLayout, so this layering must stay.
     */
    protected void init(Context context, AttributeSet attrs) {
        setEmptyLayoutResource(R.layout.widget_refresh_empty_view);
        setErrorLayoutResource(R.layout.widget_refresh_error_view);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        IRecyclerView recyclerview = new IRecyclerView(context);
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.setVerticalScrollBarEnabled(true);
        // Links the recycler view back to this layout.
        recyclerview.setMultiStateLayout(this);
        swipeRefreshLayout.addView(recyclerview, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(Constant.LoadType.REFRESH);
            }
        });
        this.recyclerview = recyclerview;
        setContentView(swipeRefreshLayout);
    }

    /**
     * When no layout is set, returns a new one that is not attached to the view tree, so changes
     * made to it have no visible effect.
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        if (swipeRefreshLayout == null) {
            return new SwipeRefreshLayout(getContext());
        }
        return swipeRefreshLayout;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public void setCustomResultCallback(NetClient.CustomResultCallback customResultCallback) {
        this.customResultCallback = customResultCallback;
    }

    public void setCustomLoadPolicy(CustomLoadPolicyListener customLoadPolicy) {
        this.customLoadPolicyListener = customLoadPolicy;
    }

    @Override
    protected void initEmptyView(ViewGroup emptyView) {
        super.initEmptyView(emptyView);
        emptyView.setEnabled(canRefresh);
        ((SwipeRefreshLayout) emptyView).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (emptyViewRefreshListener != null) {
                    emptyViewRefreshListener.onRefresh();
                } else {
                    load(Constant.LoadType.REFRESH);
                }
            }
        });
        // The spinner starts at topSpace and rests 30dp lower, so it shows below any top padding.
        // With topSpace 0 the default offset is kept.
        if(topSpace != 0){
            ((SwipeRefreshLayout) emptyView).setProgressViewOffset(false,topSpace,topSpace+ DisplayUtil.dip2px(30));
        }
    }

    @Override
    protected void initErrorView(ViewGroup errorView) {
        super.initErrorView(errorView);
        errorView.setEnabled(canRefresh);
        ((SwipeRefreshLayout) errorView).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (emptyViewRefreshListener != null) {
                    emptyViewRefreshListener.onRefresh();
                } else {
                    load(Constant.LoadType.REFRESH);
                }
            }
        });
        if(topSpace != 0) {
            ((SwipeRefreshLayout) errorView).setProgressViewOffset(false, topSpace, topSpace + DisplayUtil.dip2px(30));
        }
    }

    /**
     * Reports one header row whenever there is top space, so adapter positions line up with it.
     */
    public int getHeaderCount(){
        return topSpace > 0 ? 1 : 0;
    }

    public IRecyclerView getRecyclerView() {
        return recyclerview;
    }

    @Override
    public void setSpace(int topSpace, int bottomSpace) {
        super.setSpace(topSpace, bottomSpace);
        ((SwipeRefreshLayout) contentView).setProgressViewOffset(false,topSpace,topSpace+ DisplayUtil.dip2px(30));
        if (emptyView != null) {
            ((SwipeRefreshLayout) emptyView).setProgressViewOffset(false,topSpace,topSpace+ DisplayUtil.dip2px(30));
        }
        if (errorView != null) {
            ((SwipeRefreshLayout) errorView).setProgressViewOffset(false,topSpace,topSpace+ DisplayUtil.dip2px(30));
        }
        recyclerview.setTopSpace(topSpace);
    }

    /**
     * Despite its name, the listener set here is told on both success and failure.
     */
    public void setOnRequestSuccessListener(OnRequestFinishedListener onRequestFinishedListener) {
        this.onRequestFinishedListener = onRequestFinishedListener;
    }

    public void setPageType(Constant.PageType pageType) {
        this.pageType = pageType;
    }

    public void setToken(TypeToken typeToken) {
        this.typeToken = typeToken;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, Object> getRequestParams() {
        initMap();
        return requestParams;
    }

    public void setRequestParams(HashMap<String, Object> requestParams) {
        this.requestParams = requestParams;
    }

    public void setExpandParams(HashMap<String, Object> expandParams) {
        this.expandParams = expandParams;
    }

    public HashMap<String, Object> getExpandParams() {
        if (expandParams == null) {
            expandParams = new HashMap<>();
        }
        return expandParams;
    }

    /**
     * Throws when no adapter is set. Otherwise returns the whole result object the adapter holds.
     */
    public T getData() {
        if (adapter == null) {
            throw new RuntimeException("adapter is null, must invoke setAdapter method before.");
        }
        return adapter.getDatas();
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    /**
     * Any adapter that is not a BaseRecyclerViewAdapter fails this cast with a ClassCastException.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = (BaseRecyclerViewAdapter) adapter;
        recyclerview.setAdapter(adapter);
    }

    /**
     * Resets both paging counters and loads with the FIRSTLOAD type, which shows the progress view
     * and uses the configured cache mode.
     */
    public void initData() {
        pageNum = 1;
        nextCursor = "0";
        load(Constant.LoadType.FIRSTLOAD);
    }

    /**
     * Same reset as initData, but loads as REFRESH, so no progress view is shown and cache mode 2
     * is used.
     */
    public void refreshData() {
        pageNum = 1;
        nextCursor = "0";
        load(Constant.LoadType.REFRESH);
    }

    /**
     * A custom load policy takes over fully: the loading flag, the parameters and the network call
     * are all skipped. Without a policy, an empty URL makes this do nothing.
     */
    public void load(final Constant.LoadType type) {
        if (TextUtils.isEmpty(url) && customLoadPolicyListener == null) {
            return;
        }
        if(customLoadPolicyListener != null){
            customLoadPolicyListener.onLoad(adapter);
            return;
        }
        if (!loading.get()) {
            loading.set(true);
            //只有首次加载使用设置的缓存类型，其余固定为 2。
            int cacheT = type == Constant.LoadType.FIRSTLOAD ? cacheType : 2;
            initMap();
            switch (pageType) {
                case CURSOR:
                    // Refresh and first load always restart at cursor "0". Loading more sends the
                    // cursor saved from the last success.
                    String s = (type == Constant.LoadType.REFRESH || type == Constant.LoadType.FIRSTLOAD) ? "0" : nextCursor;
                    requestParams.put("cursor", s);
                    break;
                case PAGE_NUM:
                    // PAGE_NUM counts up here, before the request. For example, after page 1, a
                    // LOADMORE sends pageNum 2 and keeps it at 2.
                    pageNum = (type == Constant.LoadType.REFRESH || type == Constant.LoadType.FIRSTLOAD) ? 1 : pageNum + 1;
                    requestParams.put("pageNum", pageNum);
                    break;
            }
            RequestImp requestImp = new RequestImp();
            // requestParams keeps its keys between calls, so "cursor" or "pageNum" stays in the
            // map after each request.
            requestImp.setRequestBody(new JSONObject(requestParams));
            NetClient.post4List(url, requestImp, null, typeToken, new HttpDataCallback<T>() {
                @Override
                public void onSuccess(T data) {
                    // A null result changes nothing: the adapter is not updated and the listener
                    // is not told.
                    if (data == null) {
                        return;
                    }
                    // A cursor is worked out from the data only when the server sent none and
                    // cursor paging is used. A list bean gives its own cursor; a plain list uses
                    // the id of its last item. For example, a list whose last id is 57 gives the
                    // cursor "57".
                    if (!hasCursor && pageType == Constant.PageType.CURSOR) {
                        if (BaseListBean.class.isAssignableFrom(typeToken.getRawType())) {
                            nextCursor = ((BaseListBean) data).getCursor();
                        } else if (List.class.isAssignableFrom(typeToken.getRawType())) {
                            List realData = (List) data;
                            Log.d("mmm","返回的数据size："+realData.size());
                            // An empty plain list leaves nextCursor unchanged.
                            if (!realData.isEmpty()) {
                                IdBean idBean = (IdBean)realData.get(realData.size() - 1);
                                nextCursor = String.valueOf(idBean.getId());
                            }
                        }
                    }
                    // First load and refresh replace the adapter data; LOADMORE calls addData with
                    // 0 as its first argument.
                    switch (type) {
                        case FIRSTLOAD:
                        case REFRESH:
                            adapter.setData(data);
                            break;
                        case LOADMORE:
                            adapter.addData(0, data);
                            break;
                    }
                    if (onRequestFinishedListener != null) {
                        onRequestFinishedListener.onRequestFinished(type, data);
                        onRequestFinishedListener.onRequestSuccess(type, data);
                    }
                }

                @Override
                public void onSuccess(T data, String cursor) {
                    super.onSuccess(data, cursor);
                    if (!TextUtils.isEmpty(cursor)) {
                        hasCursor = true;
                        nextCursor = cursor;
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Code -2 shows only a toast when the adapter already has data, so the list
                    // stays on screen. With no data, and for every other code, the error view is
                    // shown.
                    switch (code) {
                        case -2:
                            if (adapter != null && adapter.getDatas() != null) {
                                UIHelper.showEdnToast(msg);
                            } else {
                                showError();
                            }
                            break;
                        default:
                            showError();
                    }
                    if (onRequestFinishedListener != null) {
                        // On failure the error code is passed as the data argument, and
                        // onRequestSuccess is not called.
                        onRequestFinishedListener.onRequestFinished(type, code);
                    }
                }

                @Override
                public void onStart() {
                    // The server-cursor flag is cleared for each new request, so a cursor from an
                    // earlier response cannot block deriving one from the data.
                    hasCursor = false;
                    // The full progress view appears only on first load; refresh and load-more use
                    // only showProgress.
                    if (type == Constant.LoadType.FIRSTLOAD) {
                        showProgressView();
                    }
                    showProgress();
                }

                @Override
                public void onFinish() {
                    // Clears the flag so the next load can run, then stops every refresh spinner.
                    loading.set(false);
                    stopRefreshing();
                }
            }, cacheT, customResultCallback);
        }
    }

    /**
     * Creates the map on first use with a page size of 20. Each call copies every expandParams
     * entry in again, so those values replace any request parameter with the same key.
     */
    public void initMap() {
        if (requestParams == null) {
            requestParams = new HashMap<String, Object>();
            requestParams.put("pageSize", 20);
        }
        if (expandParams != null) {
            Iterator<Map.Entry<String, Object>> iterator = expandParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                requestParams.put(next.getKey(), next.getValue());
            }
        }
    }

    public BaseRecyclerViewAdapter<T> getAdapter() {
        return adapter;
    }

    /**
     * Stops the spinner on every container that exists, whether it is visible or not.
     */
    public void stopRefreshing() {
        ((SwipeRefreshLayout) contentView).setRefreshing(false);
        if (errorView != null) {
            ((SwipeRefreshLayout) errorView).setRefreshing(false);
        }
        if (emptyView != null) {
            ((SwipeRefreshLayout) emptyView).setRefreshing(false);
        }
    }

    /**
     * Starts the spinner only on the containers that are visible at the moment.
     */
    public void showRefreshingBar() {
        if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
            ((SwipeRefreshLayout) contentView).setRefreshing(true);
        }
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            ((SwipeRefreshLayout) errorView).setRefreshing(true);
        }
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            ((SwipeRefreshLayout) emptyView).setRefreshing(true);
        }
    }

    public HashMap<String, Object> getMap() {
        initMap();
        return requestParams;
    }

    /**
     * The flag is stored so that empty and error views built later start with the same enabled
     * state.
     */
    public void canRefresh(boolean is) {
        canRefresh = is;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(is);
        }
        if (emptyView != null) {
            ((SwipeRefreshLayout) emptyView).setEnabled(is);
        }
        if (errorView != null) {
            ((SwipeRefreshLayout) errorView).setEnabled(is);
        }
    }

    public void setNetCacheType(int cacheType) {
        this.cacheType = cacheType;
    }

    public AtomicBoolean getLoading() {
        return loading;
    }

    public int getCacheType() {
        return cacheType;
    }

    public Constant.PageType getPageType() {
        return pageType;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public TypeToken getTypeToken() {
        return typeToken;
    }

    public OnRequestFinishedListener getOnRequestFinishedListener() {
        return onRequestFinishedListener;
    }

    /**
     * onRequestFinished gets the result on success and the integer error code on failure.
     */
    public interface OnRequestFinishedListener<T> {
        void onRequestFinished(Constant.LoadType type, T data);

        void onRequestSuccess(Constant.LoadType type, T data);
    }

    /**
     * When set, it replaces the built-in network loading; it gets the adapter so it can fill it
     * itself.
     */
    public interface CustomLoadPolicyListener {
        void onLoad(BaseRecyclerViewAdapter adapter);
    }
}
