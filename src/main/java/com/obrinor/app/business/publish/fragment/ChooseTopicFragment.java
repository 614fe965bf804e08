/*
 * Shows a topic picker list with the caller's already-selected topics first and the locally stored
 * topic history after them. The hot-topic endpoint and the List<Topic> token are supplied to the
 * base class. getAdapter builds the ChooseTopicAdapter with the choose mode and selected data, and
 * onViewCreated then fills it, so the adapter must exist before onViewCreated reaches its addAll
 * calls. done() closes the activity and broadcasts the adapter's selection on the EventBus. The
 * two public helpers let other code refresh the list or add a selection.
 */
package com.obrinor.app.business.publish.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrinor.app.business.publish.ChooseTopicAdapter;
import com.obrinor.app.business.search.HistoryUtils;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.event.ChooseContactOrTopicEvent;
import com.obrinor.app.model.Topic;
import com.obrinor.app.utils.Constant;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * 选择话题
 */

public class ChooseTopicFragment extends BaseAddInfoFragment
{
    /**
     * View type values stamped onto Topic.viewType, one for history rows and one for
     * already-selected rows.
     */
    public static final int TYPE_HISTORY = 17; // 历史记录类型
    public static final int TYPE_SELECTED = 18; // 已选择类型
    private ChooseTopicAdapter adapter;

    @Override
    protected TypeToken setToken()
    {
        return new TypeToken<List<Topic>>() { };
    }

    @Override
    protected String setUrl()
    {
        return "v3/topic/hotTopics";
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> params)
    {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh is switched off for this list.
        swipeRefreshLayout.canRefresh(false);
        List<Topic> topicsHistory = HistoryUtils.getTopicHistory();
        //历史记录
        if (topicsHistory != null)
        {
            for (Topic topic : topicsHistory)
            {
                topic.viewType = TYPE_HISTORY;
            }
        }

        //已经选中的话题
        if (selectedDatas != null)
        {
            // selectedDatas is untyped, so each element is cast to Topic, and a non-Topic element
            // would throw ClassCastException here.
            for (Object object : selectedDatas)
            {
                ((Topic)object).viewType = TYPE_SELECTED;
            }
        }

        // Selected topics go at the top and history follows them: with 2 selected and 5 history
        // topics, positions 0–1 hold the selection and positions 2–6 hold the history.
        int offset = 0;
        if (selectedDatas != null && !selectedDatas.isEmpty())
        {
            adapter.addAll(offset, selectedDatas);
            offset += selectedDatas.size();
        }
        adapter.addAll(offset, topicsHistory);

        swipeRefreshLayout.setOnRequestSuccessListener(new PageRecyclerLayout.OnRequestFinishedListener()
        {
            @Override
            public void onRequestSuccess(Constant.LoadType type, Object result)
            {

            }

            @Override
            public void onRequestFinished(Constant.LoadType type, Object result)
            {

            }
        });
    }

    @Override
    public void onLoad()
    {

    }

    @Override
    public RecyclerView.Adapter getAdapter()
    {
        adapter = new ChooseTopicAdapter(activity, recyclerview);
        adapter.setParentFragment(this);
        adapter.setChooseMode(chooseMode);
        adapter.setSelectDatas(selectedDatas);
        adapter.hideFooterView();
        return adapter;
    }

    @Override
    public void done()
    {
        activity.finish();
        // The event is posted after finish() is requested; finish() does not tear the activity
        // down synchronously, so the adapter's selection is still readable here.
        EventBus.getDefault().post(new ChooseContactOrTopicEvent(type
                , adapter.getSelectDatas()
                , chooseFromTag));
    }

    /**
     * Both helpers do nothing while getAdapter has not yet run and adapter is still null.
     */
    public void notifyDataSetChanged()
    {
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    public void insertSelectedData(Topic topic)
    {
        if (adapter != null)
        {
            adapter.addSelectData(topic);
        }
    }
}
