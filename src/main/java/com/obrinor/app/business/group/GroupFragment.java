/*
 * Lists groups, paged by page number. The type chooses the endpoint, the title and the adapter
 * mode. The arguments can give a layout id and a user id. onCreate registers the fragment with
 * EventBus, and BaseFragment.onDestroy unregisters it. Each GroupEvent reloads the list through
 * onReceiveGroupEvent.
 */
package com.obrinor.app.business.group;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.business.base.BaseListFragment;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.event.GroupEvent;
import com.obrinor.app.model.feed.GroupInfo;
import com.obrinor.app.utils.Constant;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.List;

/**
 * Group list. Type 3 lists the groups a user created or joined (the "id" argument, or the login
 * user when absent), type 4 the recommended groups.
 */
public class GroupFragment extends BaseListFragment {

    private int layoutId;
    private long userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration happens before the argument check, so every instance gets GroupEvents
        // until onDestroy.
        registerEventBus();
        if (getArguments() != null) {
            layoutId = getArguments().getInt("layout_id");
            // getLong returns 0 for a missing "id", which onBindParamMap treats as the login user.
            userId = getArguments().getLong("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A positive layout id replaces the default layout. A missing id, which is 0, keeps the
        // default.
        return layoutId > 0 ? inflater.inflate(layoutId, container, false) : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerview.addItemDecoration(new DividerItemDecoration(activity));
    }

    @Override
    protected Constant.PageType setPageType() {
        return Constant.PageType.PAGE_NUM;
    }

    @Override
    public String getPageTitle() {
        // Every type other than 4 gets the "我的" title.
        return type == 4 ? "发现" : "我的";
    }

    @Override
    protected TypeToken setToken() {
        return new TypeToken<List<GroupInfo>>() {
        };
    }

    @Override
    protected String setUrl() {
        return type == 4 ? "v3/group/list/recommend" : "v3/group/list/my";
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> map) {
        // bType 3 asks for both created (1) and joined (2) groups; GroupAdapter sections them.
        if (type != 4) {
            // For example, userId 0 sends loginUser.getId(), and userId 42 sends 42. loginUser was
            // set in onAttach.
            map.put("userId", userId > 0 ? userId : loginUser.getId());
            map.put("bType", 3);
        }
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // type is passed on so the adapter can tell which of the two lists it is showing.
        return new GroupAdapter(activity, recyclerview, type);
    }

    /**
     * Creating, joining, updating or quitting a group changes the lists.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReceiveGroupEvent(GroupEvent event) {
        // This runs on the main thread, so refresh can touch the views directly.
        refresh();
    }
}
