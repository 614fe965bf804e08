/*
 * Shows each Topic as a plain TextView with its getWholeName text. The views are built in code,
 * with 14dp blue text and 5dp padding on each side. The list is held by reference: getDatas
 * returns it, and setTopics or clear replace it.
 */
package com.obrinor.app.business.publish;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.model.Topic;
import com.obrinor.app.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics chosen for a post, one "#name#" chip each, for the publish screen's FlowLayout.
 */
public class PublishTopicsAdapter extends BaseAdapter {

    private Context context;
    private List<Topic> topics;

    public PublishTopicsAdapter(Context context, List<Topic> topics) {
        this.context = context;
        // The caller's list is kept, not copied, so changes made through it or through getDatas
        // appear after notifyDataSetChanged.
        this.topics = topics;
    }

    public List<Topic> getDatas() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        // This does not call notifyDataSetChanged. The caller must call it for the new list to
        // appear.
        this.topics = topics;
    }

    /**
     * Leaves an empty list in place, so getDatas() still returns a list.
     */
    public void clear() {
        // Like setTopics, this does not notify. A list handed in earlier is dropped, not emptied.
        topics = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Topic getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when topics are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getView only ever makes TextViews, so a recycled convertView can be cast safely.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv.setTextColor(context.getResources().getColor(R.color.colorblue));
            // Converts 5dp to pixels for the current screen density, and uses that value for all
            // four sides.
            int pad = DisplayUtil.dip2px(5);
            tv.setPadding(pad, pad, pad, pad);
        }
        tv.setText(getItem(position).getWholeName());
        return tv;
    }
}
