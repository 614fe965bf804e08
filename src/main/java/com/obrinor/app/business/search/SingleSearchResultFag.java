/*
 * Shows search results as a paged list loaded from "v3/search", with paging by page number. The
 * search type, passed as the "classify" parameter, decides the item decoration, the adapter, the
 * extra request parameters and whether results are parsed by SearchCustomResultParser or filtered
 * locally by SearchAtContactCustomLoadPolicy. setType, setSubType and keyword chain before the
 * fragment is attached. onSearch later writes a new keyword into the request map and reloads the
 * list.
 */
package com.obrinor.app.business.search;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseListFragment;
import com.obrinor.app.business.search.adapter.SearchMultiResultAdapter;
import com.obrinor.app.business.search.adapter.SearchResultAdapter;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.model.search.SearchResult;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.DisplayUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Description: 搜索结果通用列表
 */
public class SingleSearchResultFag extends BaseListFragment {

    /**
     * 第二层级type，搜索对像type
     */
    private int subType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Type 7 gets 5dp of space under each item, type 0 gets no decoration, and every other
        // type gets a divider line.
        if (type == 7) {
            final int space = DisplayUtil.dip2px(5f);
            recyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.bottom = space;
                }
            });
        } else  if(type!=0) {
            recyclerview.addItemDecoration(new DividerItemDecoration(activity));
        }
        setEmptyText(R.string.empty_search_result);
        // Types 0 and 1 are parsed with SearchCustomResultParser into a single SearchResult.
        if (type == 1 || type == 0) {
            swipeRefreshLayout.setCustomResultCallback(new SearchCustomResultParser());
        }
        // In local mode, type 10 filters sourceData in memory. The policy reads the "keyword"
        // entry that onSearch writes into the layout's map.
        if (type == 10 && localSearch) {
            swipeRefreshLayout.setCustomLoadPolicy(new SearchAtContactCustomLoadPolicy(swipeRefreshLayout, sourceData));
        }
    }

    /**
     * Chainable. onViewCreated, onBindParamMap and getAdapter all read type, so it must be set
     * before the view is created.
     */
    @Override
    public SingleSearchResultFag setType(int searchType) {
        this.type = searchType;
        return this;
    }

    /**
     * Sent as "type" only for types 5, 6 and 7, and only when greater than 0.
     */
    public SingleSearchResultFag setSubType(int subType) {
        this.subType = subType;
        return this;
    }

    /**
     * Responses are deserialized as one SearchResult rather than as a list of items.
     */
    @Override
    protected TypeToken setToken() {
        return new TypeToken<SearchResult>() {
        };
    }

    @Override
    protected Constant.PageType setPageType() {
        return Constant.PageType.PAGE_NUM;
    }

    @Override
    protected String setUrl() {
        return "v3/search";
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> map) {
        // The search type is sent as "classify" together with the initial keyword.
        map.put("classify", type);
        map.put("keyword", keyword);
        switch (type) {
            case 5:
            case 6:
            // The default subType of -1 means no "type" parameter is sent.
            case 7://只有设置了二级type时才传递
                if (subType > 0)
                    map.put("type", subType);
                break;
            // Sends fixed values whenever the fragment has any arguments: longitude 0, latitude 0,
            // sex 2 and distance 0. The argument contents are not read.
            case 9:
                if (getArguments() != null) {
                    map.put("longitude", 0);
                    map.put("latitude", 0);
                    map.put("sex", 2);
                    map.put("distance", 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 uses the multi-section SearchMultiResultAdapter. Other types use SearchResultAdapter,
     * which also receives the type, keyword and fromTag.
     */
    @Override
    public RecyclerView.Adapter getAdapter() {
        //综合搜索与其他搜索的界面展示不同
        return type == 0
                ? new SearchMultiResultAdapter(activity, recyclerview)
                : new SearchResultAdapter(activity, recyclerview, type, keyword).fromTag(fromTag);
    }

    /**
     * Sets the keyword used for the first request and the adapter. Later keywords go through
     * onSearch instead.
     */
    @Override
    public SingleSearchResultFag keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    /**
     * Overwrites "keyword" in the request map, then calls refreshData to reload the list. In local
     * mode the contact filter also reads this entry.
     */
    @Override
    public void onSearch(String newKeyword) {
        super.onSearch(newKeyword);
        getMap().put("keyword", newKeyword);
        swipeRefreshLayout.refreshData();
    }

    @Override
    public String getPageTitle() {
        return "搜索结果页";
    }
}
