/*
 * Sets up the shared list fragment to show recommended friends from "v3/friend/recommend". It uses
 * page-number paging, a divider between rows, Gson parsing into List<CommonFriend> and a
 * CommonFriendAdapter. The request gets no extra parameters. The request-finished listener given
 * to the setter is stored and only handed to the list layout when the view is created.
 */
package com.obrinor.app.business.friends.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrinor.app.business.base.BaseListFragment;
import com.obrinor.app.business.friends.adapter.CommonFriendAdapter;
import com.obrinor.app.business.friends.model.CommonFriend;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.utils.Constant;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * Friend list fragment.
 */
public class CommonFriendFragment extends BaseListFragment {
    private PageRecyclerLayout.OnRequestFinishedListener requestFinishedListener;
    public CommonFriendFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setPageType(Constant.PageType.PAGE_NUM);
        DividerItemDecoration dItem = new DividerItemDecoration(activity);
        recyclerview.addItemDecoration(dItem);
        // The listener is read once here, so setOnRequestFinishedListener must be called before
        // the view is created; a later call never reaches the layout, and if it is never called,
        // null is passed.
        swipeRefreshLayout.setOnRequestSuccessListener(requestFinishedListener);
    }

    @Override
    protected TypeToken setToken() {
        return new TypeToken<List<CommonFriend>>() {};
    }

    @Override
    protected String setUrl() {
        return "v3/friend/recommend";
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> map) {

    }


    @Override
    protected RecyclerView.Adapter setAdapter() {
        return new CommonFriendAdapter(activity,recyclerview);
    }

    public void setOnRequestFinishedListener(PageRecyclerLayout.OnRequestFinishedListener onRequestFinishedListener){
        requestFinishedListener = onRequestFinishedListener;
    }
}
