/*
 * Shows a fixed list of contacts that is handed in whole. onCreate reads the list from the
 * arguments, and onViewCreated adds row dividers to the list and hides its footer. onLoad then
 * hands the list to the adapter; BaseFragment calls it from onActivityCreated, so the view already
 * exists.
 */
package com.obrinor.app.business.friends.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrinor.app.business.base.BaseListFragment;
import com.obrinor.app.business.friends.adapter.ContactsAdapter;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.model.friends.AddressFriends;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * Phone contacts matched by AddressFriendsActivity. The whole list comes in the "data" argument,
 * so nothing is requested and there is no paging.
 */
public class ContactsFragment extends BaseListFragment {

    private List<AddressFriends> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set, or this throws. The cast is unchecked, and a missing "data"
        // key leaves data null.
        data = (List<AddressFriends>) getArguments().getSerializable("data");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerview.addItemDecoration(new DividerItemDecoration(activity));
        // The footer is hidden because every row is already present and no further page can be
        // loaded.
        swipeRefreshLayout.getAdapter().hideFooterView();
    }

    @Override
    protected TypeToken setToken() {
        return new TypeToken<List<AddressFriends>>() {
        };
    }

    @Override
    protected String setUrl() {
        return null;
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> params) {
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return new ContactsAdapter(activity, recyclerview);
    }

    @Override
    public void onLoad() {
        // The list from onCreate goes straight into the adapter that getAdapter supplied, with no
        // parsing through setToken.
        swipeRefreshLayout.getAdapter().setData(data);
    }
}
