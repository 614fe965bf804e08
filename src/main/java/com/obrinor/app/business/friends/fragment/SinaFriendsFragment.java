/*
 * Lists the user's Weibo friends, twenty per request, from "v3/friend/sina". The stored Weibo
 * token is sent with each request. The layout comes from the "layout_id" argument if one is given,
 * or else from BaseListFragment. onViewCreated sets cursor paging and attaches LoadListener. On
 * one response code, LoadListener tells the rest of the app through EventBus and closes the host
 * screen.
 */
package com.obrinor.app.business.friends.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.business.base.BaseListFragment;
import com.obrinor.app.business.friends.adapter.FriendsAdapter;
import com.obrinor.app.business.friends.model.FriendEventModel;
import com.obrinor.app.business.thirdplatform.sinawb.AccessTokenKeeper;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.model.friends.RespFriends;
import com.obrinor.app.utils.Constant;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Sina Weibo friend list, paged by cursor.
 */
public class SinaFriendsFragment extends BaseListFragment {

    private int layoutId;

    /**
     * Android recreates fragments through a public no-argument constructor, so settings come in
     * through the arguments and not through the constructor.
     */
    public SinaFriendsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, layoutId stays 0 and onCreateView uses the default layout.
        if (getArguments() != null) {
            layoutId = getArguments().getInt("layout_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getInt returns 0 for a missing key, so only a positive resource id replaces the default
        // list layout.
        if(layoutId > 0){
            return inflater.inflate(layoutId, container, false);
        }else{
            return super.onCreateView(inflater,container,savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paged by cursor, with 20 items per request.
        swipeRefreshLayout.setPageType(Constant.PageType.CURSOR);
        DividerItemDecoration dItem = new DividerItemDecoration(activity);
        recyclerview.addItemDecoration(dItem);
        // Every finished request, successful or not, is routed to LoadListener.
        swipeRefreshLayout.setOnRequestSuccessListener(new LoadListener());
    }

    @Override
    protected TypeToken setToken() {
        // Parsed as a RespFriends wrapper, not a bare list.
        return new TypeToken<RespFriends>() {};
    }

    @Override
    protected String setUrl() {
        return "v3/friend/sina";
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> map) {
        map.put("pageSize", 20);
        // readAccessToken never returns null, so before any Weibo sign-in this sends an empty
        // token and does not throw.
        map.put("accessToken", AccessTokenKeeper.readAccessToken(getContext()).getToken());
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        FriendsAdapter friendsAdapter = new FriendsAdapter(activity,recyclerview);
        friendsAdapter.setEnableCursorJudge(true);
        return friendsAdapter;
    }
    /**
     * Acts on the response code that the layout passes to onRequestFinished.
     */
    private class LoadListener implements PageRecyclerLayout.OnRequestFinishedListener {

        @Override
        public void onRequestFinished(Constant.LoadType type, Object data) {
            // Starts at 0, so any data that is not an Integer can never match 1039.
            int respCode = 0;
            // Only Integer data is treated as a response code. Anything else is ignored.
            if(data instanceof Integer){
                respCode = (Integer) data;

                // On code 1039, a FriendEventModel with op 3 is posted before the hosting activity
                // is finished.
                if(respCode == 1039){
                    FriendEventModel eventModel = new FriendEventModel();
                    eventModel.op = 3;
                    EventBus.getDefault().post(eventModel);
                    // The event is posted before finish, so subscribers get it while this screen
                    // is still closing.
                    getActivity().finish();
                }
            }
        }

        /**
         * No action on success.
         */
        @Override
        public void onRequestSuccess(Constant.LoadType type, Object data) {

        }
    }


}
