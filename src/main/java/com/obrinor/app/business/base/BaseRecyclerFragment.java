/*
 * Base for paged list fragments: subclasses provide the Gson type token, request URL, request
 * parameters and adapter, and onViewCreated hands them to the PageRecyclerLayout with id
 * page_content. Settings made before the view exists, such as expandParams, canRefresh, emptyText
 * and bottomSpace, wait in fields and are applied there, and onLoad asks the layout to fetch its
 * first data. The layout owns the request map and paging; this class saves its own settings to the
 * bundle and restores them after the search base class has restored its own.
 */
package com.obrinor.app.business.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.obrinor.app.R;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.IRecyclerView;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.utils.Constant;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseRecyclerFragment extends BaseSearchFragment {

    private static final String KEY_PAGE_TITLE = "setPageTitle";

    /**
     * 页面标题
     */
    protected String pageTitle = "";

    /**
     * 样式类型
     */
    protected int type = -1;

    /**内容*/
    protected PageRecyclerLayout swipeRefreshLayout;
    /**列表**/
    protected IRecyclerView recyclerview;
    /**边距**/
    protected int marginTop;
    protected int marginBottom;
    protected Integer bottomSpace;

    protected boolean canRefresh = true;
    private String emptyText;

    /**
     * Holds parameters given before the layout exists; onViewCreated copies them into the request
     * map.
     */
    protected HashMap<String, Object> expandParams;

    public BaseRecyclerFragment setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
        return this;
    }

    public BaseRecyclerFragment setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the child fragment manager in the inherited field so nested fragments belong to
        // this fragment.
        fragManager = getChildFragmentManager();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = (PageRecyclerLayout)view.findViewById(R.id.page_content);
        // Read only here, so canRefresh(boolean) takes effect only if it is called before the view
        // is created.
        swipeRefreshLayout.canRefresh(canRefresh);
        recyclerview = swipeRefreshLayout.getRecyclerView();
        // Expand parameters are merged after onBindParamMap fills the map, so they win on a shared
        // key: if onBindParamMap puts "status"=1 and expandParams holds "status"=2, the request
        // uses 2.
        initInterfaceParam();
        if(expandParams != null){
            for (Iterator<Map.Entry<String, Object>> it = expandParams.entrySet().iterator(); it.hasNext();){
                Map.Entry<String, Object> item = it.next();
                getMap().put(item.getKey(), item.getValue());
            }
        }
    }

    /**
     * Token, URL and parameters reach the layout before its adapter does; bottomSpace is passed
     * only to BaseRecyclerViewAdapter instances, and an empty emptyText leaves the layout's own
     * text unchanged.
     */
    protected void initInterfaceParam(){
        swipeRefreshLayout.setPageType(setPageType());
        swipeRefreshLayout.setToken(setToken());
        swipeRefreshLayout.setUrl(setUrl());
        onBindParamMap(swipeRefreshLayout.getMap());
        RecyclerView.Adapter adapter = setAdapter();
        if(adapter != null && adapter instanceof BaseRecyclerViewAdapter){
            ((BaseRecyclerViewAdapter)adapter).setBottomSpace(bottomSpace);
        }
        if(!TextUtils.isEmpty(emptyText)){
            swipeRefreshLayout.setEmptyText(emptyText);
        }
        swipeRefreshLayout.setAdapter(adapter);
    }

    protected Constant.PageType setPageType(){
        // Cursor paging unless a subclass overrides this.
        return Constant.PageType.CURSOR;
    }

    protected abstract TypeToken setToken();
    protected abstract String setUrl();
    protected abstract void onBindParamMap(HashMap<String, Object> params);
    protected abstract RecyclerView.Adapter setAdapter();

    protected Integer getTopSpace() {
        return null;
    }

    protected Integer getBottomSpace() {
        return null;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Runs after the base hook and starts the layout's first data load.
        swipeRefreshLayout.initData();
    }

    public HashMap<String, Object> getMap() {
        return swipeRefreshLayout.getMap();
    }

    /**
     * Before the layout exists it returns the fragment's own map, created on first use, so callers
     * can fill it early; after that it returns the layout's map.
     */
    public HashMap<String, Object> getExpandParams() {
        HashMap<String, Object> expandParams;

        if(swipeRefreshLayout == null){
            if(this.expandParams == null){
                this.expandParams = new HashMap<>();
            }
            expandParams = this.expandParams;
        }else{
            expandParams = swipeRefreshLayout.getExpandParams();
        }
        return expandParams;
    }

    public void refresh() {
        refresh(false);
    }

    public void refresh(boolean showRefreshBar) {
        // Can show the refreshing indicator before reloading.
        if(showRefreshBar){
            swipeRefreshLayout.showRefreshingBar();
        }
        swipeRefreshLayout.refreshData();
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    /**
     * A null map is ignored; otherwise the map goes straight to the layout if one exists, or else
     * waits in the field for onViewCreated.
     */
    public BaseRecyclerFragment setExpandParams(HashMap<String, Object> params){
        if(params != null){
            if(swipeRefreshLayout != null){
                swipeRefreshLayout.setExpandParams(params);
            }else{
                this.expandParams = params;
            }
        }
        return this;
    }

    public int getType() {
        return type;
    }

    public BaseRecyclerFragment registerEventBus() {
        EventBus.getDefault().register(this);
        return this;
    }

    public BaseRecyclerFragment unRegisterEventBus(){
        EventBus.getDefault().unregister(this);
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
        // The adapter's EventBus subscription is released along with the fragment's.
        if(swipeRefreshLayout != null && swipeRefreshLayout.getAdapter() != null){
            swipeRefreshLayout.getAdapter().unRegisterEventBus();
        }
    }
    public PageRecyclerLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public IRecyclerView getRecyclerview() {
        return recyclerview;
    }

    @Override
    public BaseRecyclerFragment keyword(String keyword){
        this.keyword = keyword;
        return this;
    }

    public BaseRecyclerFragment canRefresh(boolean is){
        canRefresh = is;
        return this;
    }

    public void setBottomSpace(Integer bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    public void setEmptyText(int emptyTextId) {
        // Ids of 0 or less keep the current text, and the value reaches the layout at once only if
        // the layout exists; the String overload just stores the text for initInterfaceParam.
        if(emptyTextId > 0){
            this.emptyText = getResources().getString(emptyTextId);
        }
        if(swipeRefreshLayout != null){
            swipeRefreshLayout.setEmptyText(emptyText);
        }
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putString("baserecy_pageTitle", pageTitle);
        outState.putInt("baserecy_type", type);
        outState.putString("baserecy_emptyText", emptyText);
        outState.putBoolean("baserecy_canRefresh", canRefresh);
        outState.putString("baserecy_keyword", keyword);
        // A null bottomSpace is saved as 0, so after a restore the adapter receives 0 rather than
        // null.
        outState.putInt("baserecy_bottomSpace", bottomSpace == null ? 0 : bottomSpace);
        outState.putSerializable("baserecy_expandParams", expandParams);

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        pageTitle = savedInstanceState.getString("baserecy_pageTitle");
        // A missing key gives type 0, not -1, while a missing canRefresh gives true.
        type = savedInstanceState.getInt("baserecy_type");
        emptyText = savedInstanceState.getString("baserecy_emptyText");
        canRefresh = savedInstanceState.getBoolean("baserecy_canRefresh", true);
        // Overwrites the keyword restored by the search base class with this class's own saved
        // copy of the same field.
        keyword = savedInstanceState.getString("baserecy_keyword");
        bottomSpace = savedInstanceState.getInt("baserecy_bottomSpace", 0);
        // expandParams values must be Serializable for the bundle to be written.
        expandParams = (HashMap<String, Object>)savedInstanceState.getSerializable("baserecy_expandParams");
    }
}
