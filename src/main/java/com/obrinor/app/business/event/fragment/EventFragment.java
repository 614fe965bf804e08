/*
 * Loads a paged list of Action records and shows them through EventAdapter. The inherited type,
 * set by the host, picks both the endpoint in setUrl and the query parameters in onBindParamMap,
 * and is also handed to the adapter. Optional arguments supply a custom layout, a source type and
 * id, and a sport filter.
 */
package com.obrinor.app.business.event.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.business.base.BaseListFragment;
import com.obrinor.app.business.event.adapter.EventAdapter;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.model.Action;
import com.obrinor.app.utils.Constant;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class EventFragment extends BaseListFragment{

    private int layoutId;
    private Integer sourceType;
    private Long sourceId;
    private String sportTypes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle getters return 0 for missing numeric keys, so sourceType and sourceId become 0
        // rather than null when arguments exist but lack them, and the positive checks later leave
        // them out.
        if(getArguments() != null){
            layoutId = getArguments().getInt("layout_id");
            sourceType = getArguments().getInt("source");
            sourceId = getArguments().getLong("id");

            sportTypes = getArguments().getString("sport");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout id of 0, the default when no argument was given, falls back to the base
        // fragment's view.
        return layoutId > 0?inflater.inflate(layoutId,container,false):super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests page by page number, and dividers are drawn between rows.
        swipeRefreshLayout.setPageType(Constant.PageType.PAGE_NUM);
        recyclerview.addItemDecoration(new DividerItemDecoration(activity));
    }

    @Override
    protected TypeToken setToken() {
        return new TypeToken<List<Action>>(){};
    }

    @Override
    protected String setUrl() {
        // Types 1 and 3 share the list endpoint, 0 uses hot and 4 uses my; any other type leaves
        // the URL null.
        String url = null;
        switch (type){
            case 0:
                Log.d("mmm", "setUrl:"+"v3/activity/hot");
                url = "v3/activity/hot";
                break;
            case 1:
                Log.d("mmm", "setUrl:"+"v3/activity/list");
                url = "v3/activity/list";
                break;
            case 3:
                url = "v3/activity/list";
                break;
            case 4:
                url = "v3/activity/list/my";
                break;
        }

        return url;
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> map) {
        switch (type){
            case 0:
                // The sport filter is sent only when it is non-empty.
                if(!TextUtils.isEmpty(sportTypes)){
                    map.put("sportTypes",sportTypes);
                }
                break;
            case 1:

                map.put("queryType", 1);
                break;
            case 3:

                map.put("queryType", 1);
                break;
            case 4:

                // Source type and id are sent only when positive, so the 0 defaults from missing
                // arguments are left out.
                if (sourceType != null
                        && sourceType > 0){

                    map.put("sourceType",sourceType);
                }

                if (sourceId != null
                        && sourceId > 0){
                    map.put("sourceId",sourceId);
                }

                break;
        }
    }

    @Override
    public RecyclerView.Adapter getAdapter() {

        return new EventAdapter(activity,recyclerview,type);
    }


    /**
     * Overrides the source type read from arguments; onBindParamMap reads it whenever it builds
     * parameters, and it is sent only for type 4.
     */
    public void setSource(int source){
        this.sourceType = source;
    }

}
