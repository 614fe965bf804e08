/*
 * Lists a user's friends from "v3/friend/list" as User items. It uses the paging and request
 * handling of BaseListFragment through the setToken, setUrl, onBindParamMap and getAdapter hooks.
 * The "id" and "is_mine" arguments decide whose list is requested and what ObrinorFriendAdapter is
 * given.
 */
package com.obrinor.app.business.friends;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrinor.app.business.base.BaseListFragment;
import com.obrinor.app.business.friends.adapter.ObrinorFriendAdapter;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.model.User;
import com.obrinor.app.utils.Constant;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class ObrinorFriendsFragment extends BaseListFragment {

    Long userId;
    boolean isMine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments()!=null){
            // Bundle.getLong returns 0 for an absent key, so userId is non-null after this line.
            // It stays null only when the fragment has no arguments at all.
            userId = getArguments().getLong("id");
            // Defaults to false, so a fragment started without this argument passes false to the
            // adapter.
            isMine = getArguments().getBoolean("is_mine",false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setPageType(Constant.PageType.PAGE_NUM);
        DividerItemDecoration decoration = new DividerItemDecoration(activity);
        recyclerview.addItemDecoration(decoration);
    }

    @Override
    protected TypeToken setToken() {
        // The token tells the base class to parse each response page as a List of User.
        return new TypeToken<List<User>>() {
        };
    }

    @Override
    protected String setUrl() {
        return "v3/friend/list";
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> param) {
        // A missing or non-positive id sends no "uname". This is the same case in which
        // ObrinorFriendsAty sets is_mine to true.
        if(userId!=null && userId > 0){
            param.put("uname",userId);
        }
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return new ObrinorFriendAdapter(activity, recyclerview).setIsMine(isMine);
    }
}
