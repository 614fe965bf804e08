/*
 * Lays out feed items under sticky section headers. Each feed falls into one of two sections by
 * whether its priority is null. The constructor registers a `StickyRecyclerHeadersDecoration`
 * backed by this adapter, which then calls `getHeaderId` to group rows and the header-holder
 * methods to draw each section's label. `getCount` counts only the feeds, so header and footer
 * positions are handled by shifting and clamping in `getHeaderId`.
 */
package com.obrinor.app.business.feed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersAdapter;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersDecoration;
import com.obrinor.app.model.SimpleFeedList;
import com.obrinor.app.model.feed.FeedItem;

public class TopicFeedAdapter extends FeedAdapter implements StickyRecyclerHeadersAdapter {
    public TopicFeedAdapter(BaseActivity baseActivity, RecyclerView recyclerView) {
        super(baseActivity, recyclerView);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(this);
        recyclerView.addItemDecoration(headersDecor);
    }

    @Override
    public int getCount() {
        // Returns 0 while no data has been set, and otherwise the number of feeds.
        return data == null ? 0 :data.getFeeds().size();
    }

    @Override
    public long getHeaderId(int position) {
        // When a header view is present, positions shift down by one and the header view itself gets
        // no section (-1). Positions past the last feed (the footer) map to the last feed, so the
        // footer stays in its section.
        int p = headerView != null ? position - 1 : position;
        if (p < 0) {
            return -1;
        }
        p = footerView != null && p >= getCount() ? getCount() - 1 : p;
        FeedItem feedItem = data.getFeeds().get(p);
        // For example, with a header view present, position 3 reads feed 2. That feed is in
        // section 1 if its priority is null, and in section 2 otherwise.
        return feedItem.getPriority() == null ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_address_ada_session, parent, false);
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        // The label comes from the same section id the decoration groups by: id 1 gets the first
        // string and any other id the second.
        textView.setText(getHeaderId(position) == 1 ? "最新" : "精选");
    }
}
