/*
 * Lists friends or the fans of a page for selection. The endpoint and request parameters come from
 * the type the base class read, and done posts the chosen rows on the event bus. The action button
 * that calls done is shown only for invites.
 */
package com.obrinor.app.business.publish.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.publish.ChooseContactAdapter;
import com.obrinor.app.event.ChooseContactOrTopicEvent;
import com.obrinor.app.model.User;
import com.obrinor.app.utils.ActivityStacks;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class ChooseContactFragment extends BaseAddInfoFragment {
    TextView operateTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected TypeToken setToken() {
        return new TypeToken<List<User>>() {
        };
    }

    @Override
    protected String setUrl() {
        String url = "";
        // TYPE_FANS loads the fans of the page given by pageId. Every other type falls back to the
        // friend list, including the topic codes.
        switch (type) {
            case TYPE_CONTACT:
                url = "v3/friend/list";
                break;
            case TYPE_FANS:
                url = "v3/common_page/fans";
                break;
            default:
                url = "v3/friend/list";
                break;
        }
        return url;
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> map) {
        // Only the fans request needs the page id; the friend list sends no extra parameter.
        if (type == TYPE_FANS) map.put("id", pageId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fag_choose_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isInvite) {
            operateTv = (TextView) view.findViewById(R.id.operate_tv);
            operateTv.setVisibility(View.VISIBLE);
            operateTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    done();
                }
            });
        }
    }

    ChooseContactAdapter adapter;

    /**
     * Each call builds a new adapter and stores it in the field, so done reads the selection from
     * whichever adapter was built last.
     */
    @Override
    public ChooseContactAdapter getAdapter() {
        adapter = new ChooseContactAdapter(activity, recyclerview);
        adapter.setChooseMode(chooseMode);
        adapter.setType(type);
        adapter.setParentFragment(this);
        return adapter;
    }

    @Override
    public void done() {
        // The host is removed from the activity stack and finished before the event goes out. Type
        // and chooseFromTag travel with the selection so subscribers can tell which picker and
        // which caller it belongs to.
        ActivityStacks.getInstance().remove(activity);
        activity.finish();
        EventBus.getDefault().post(new ChooseContactOrTopicEvent(type, adapter.getSelectDatas(), chooseFromTag));
    }
}
