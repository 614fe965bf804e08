/*
 * Supplies what BaseListFragment needs to list public pages: the endpoint chosen by type, the
 * response token, the adapter and extra request parameters. The hosting code sets type and, if it
 * wants, sport types and a request-finished listener. The "unmae" argument adds a user id to the
 * request and decides whether the list counts as the logged-in user's own.
 */
package com.obrinor.app.business.homepage;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.obrinor.app.business.base.BaseListFragment;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.utils.Constant;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 *   主页列表Fragment
 */
public class PublicPageFragment extends BaseListFragment {

    private PageRecyclerLayout.OnRequestFinishedListener requestFinishedListener;
    private String sportTypes;
    /**
     * Id read from the "unmae" argument; it is 0 when absent, and only sent when positive.
     */
    private long uname;
    private boolean isMine = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            uname = getArguments().getLong("unmae");
            // isMine stays true when there are no arguments. With arguments it is false unless the
            // id equals the logged-in user's, so a missing "unmae" (read as 0) also makes it
            // false.
            if(uname != loginUser.getId()){
                isMine = false;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setPageType(Constant.PageType.PAGE_NUM);
        DividerItemDecoration decoration = new DividerItemDecoration(activity);
        recyclerview.addItemDecoration(decoration);
        // The listener must be set before the view is created to be passed on here; a listener set
        // later is not applied by this method.
        swipeRefreshLayout.setOnRequestSuccessListener(requestFinishedListener);
    }

    @Override
    protected TypeToken setToken() {
        return new TypeToken<List<PublicPage>>() {
        };
    }

    @Override
    protected String setUrl() {
        String url = "";
        // Types 1 and 4 and any unknown type all load the recommended list.
        switch (type) {
            case 1:
                url = "v3/common_page/recommend";
                break;
            case 2:
                url = "v3/common_page/followList";
                break;
            case 3:
                url = "v3/common_page/selfList";
                break;
            case 4:
                url = "v3/common_page/recommend";
                break;
            default:
                url = "v3/common_page/recommend";
                break;
        }
        return url;
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> map) {
        if(!TextUtils.isEmpty(sportTypes)){
            map.put("sportTypes",sportTypes);
        }
        if(uname > 0){
            map.put("uname",uname);
        }
    }

    @Override
    protected RecyclerView.Adapter setAdapter() {
        return new PublicPageAdapter(activity,recyclerview).setType(type).setIsMine(isMine);
    }

    public PublicPageFragment setSportTypes(String sportTypes) {
        this.sportTypes = sportTypes;
        return this;
    }

    public void setOnRequestFinishedListener(PageRecyclerLayout.OnRequestFinishedListener listener){
        this.requestFinishedListener = listener;
    }
}
