/*
 * Fetches search suggestions for typed text and lists them. Each updateAdvise call with non-empty
 * text posts the text to the search endpoint. The first successful result creates an AdviseAdapter
 * and attaches it to rcAdvise, and later results go to that same adapter through setData. The
 * callback uses rcAdvise, so onViewCreated must have run before a result comes back. fromTag
 * reaches the adapter only when the adapter is created, so setFromTag has to come before the first
 * result.
 */
package com.obrinor.app.business.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.search.adapter.AdviseAdapter;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.model.search.SearchResult;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;

public class AdviseFragment extends BaseFragment{
    private RecyclerView rcAdvise;
    private AdviseAdapter adviseAdapter = null;

    private int searchType;
    protected String fromTag;

    @Override
    public String getPageTitle() {
        return "搜索建议fragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's layout size attributes are not resolved
        // against container.
        View view = inflater.inflate(R.layout.search_search_advise, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rcAdvise = (RecyclerView) view.findViewById(R.id.recyclerview);
        rcAdvise.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        rcAdvise.addItemDecoration(new DividerItemDecoration(activity));
    }

    public void updateAdvise(final String text) {
        // Null or empty text sends no request and leaves the suggestions already shown in place.
        if(!TextUtils.isEmpty(text)){
            RequestImp imp = RequestCreator.getSearchAdvise(text);
            // SearchCustomResultParser turns the response into a single SearchResult.
            NetClient.post4List("v3/search", imp, SearchResult.class
                    ,null, new DefHttpDataCallBack<SearchResult>(){
                        @Override
                        public void onSuccess(SearchResult data) {
                            super.onSuccess(data);
                            if(adviseAdapter == null){
                                // The query text goes to the adapter along with the data, both
                                // here and in setData.
                                adviseAdapter = new AdviseAdapter(activity, data, text);
                                adviseAdapter.setFromTag(fromTag);
                                rcAdvise.setAdapter(adviseAdapter);
                            }else{
                                adviseAdapter.setData(data, text);
                            }
                        }
                    }, 1, new SearchCustomResultParser());
        }
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }

}
