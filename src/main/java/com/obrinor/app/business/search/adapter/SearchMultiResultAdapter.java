/*
 * Shows a combined search result in one list: page rows first, then a single row summarising all
 * users, then feed rows. Page and feed rows are created and bound by a PublicPageAdapter and a
 * FeedAdapter. Those are created on first need in setData or onCreateHolder, receive their slice
 * of data in setData, and are linked back through setRelationAdapter. getCount refreshes the
 * section counts that getViewType, binding and the item decoration rely on to place each position.
 */
package com.obrinor.app.business.search.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.feed.FeedAdapter;
import com.obrinor.app.business.homepage.PublicPageAdapter;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.PicHorizontalLayout;
import com.obrinor.app.model.SimpleFeedList;
import com.obrinor.app.model.User;
import com.obrinor.app.model.search.SearchResult;
import com.obrinor.app.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchMultiResultAdapter extends BaseRecyclerViewAdapter<SearchResult> {

    /**
     * Child adapters are created by whichever of setData or onCreateHolder needs them first,
     * sharing this adapter's activity and recyclerView.
     */
    FeedAdapter feedAdapter;
    PublicPageAdapter pageAdapter;


    /**
     * View type ids shared with the child adapters' onCreateHolder calls.
     */
    private static final int TYPE_USER = 18;
    private static final int TYPR_PAGE = 17;
    private static final int TYPE_FEED = 19;
    /**
     * Section sizes set by getCount; userCount is only 0 or 1 because all users fold into one row.
     */
    int pagesCount;
    int userCount;
    int feedsCount;

    public SearchMultiResultAdapter(final BaseActivity activity, final RecyclerView recyclerView) {
        super(activity, recyclerView);
        final int space_5 = DisplayUtil.dip2px(5);
        final int space_1 = DisplayUtil.dip2px(0.5f);
        // The decoration asks getViewType for each view's layout position: 5dp above feed rows and
        // 0.5dp above all others.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();
                if (getViewType(position) == TYPE_FEED) {
                    outRect.set(0, space_5, 0, 0);
                } else {
                    outRect.set(0, space_1, 0, 0);
                }
            }
        });
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getViewType(position)) {
            case TYPE_USER:
                // Head photos are collected in list order, so a tapped picture index is also the
                // index into users.
                final UserHolder userHolder = (UserHolder) holder;
                final List<User> users = data.getUsers();
                List<String> imgs = new ArrayList<>();
                for (User user : users) {
                    imgs.add(user.getHeadPhoto());
                }
                userHolder.usersLayout.setImgs(imgs);
                userHolder.usersLayout.setOnPictureClickListener(new PicHorizontalLayout.OnPictureClickListener() {
                    @Override
                    public void onPictureClick(View v, int position) {
                        UIHelper.goUserHome(activity, users.get(position).getId(), null);
                    }
                });
                // The shown count comes from getUserCount rather than the size of the users list.
                userHolder.tv.setText(resources.getString(R.string.search_user_count, data.getUserCount()));
                break;
            case TYPR_PAGE:
                // Page rows come first, so the position is already the page index.
                pageAdapter.onBindHolder(holder, position);
                break;
            case TYPE_FEED:
                // Earlier rows are subtracted to get the feed index: with 3 pages and the user
                // row, position 4 becomes feed 0.
                feedAdapter.onBindHolder(holder, position - userCount - pagesCount);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_USER:
                holder = new UserHolder(LayoutInflater.from(activity)
                        .inflate(R.layout.item_horizontal_users, parent, false));
                break;
            case TYPR_PAGE:
                if (pageAdapter == null) {
                    pageAdapter = new PublicPageAdapter(activity, recyclerView);
                }
                holder = pageAdapter.onCreateHolder(parent, viewType);
                break;
            case TYPE_FEED:
                if (feedAdapter == null) {
                    feedAdapter = new FeedAdapter(activity, recyclerView);
                }
                holder = feedAdapter.onCreateHolder(parent, viewType);
                break;
        }
        return holder;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (data != null) {
            pagesCount = data.getPages() == null ? 0 : data.getPages().size();
            // Any non-empty user list adds exactly one row.
            userCount = data.getUsers() == null || data.getUsers().isEmpty() ? 0 : 1;
            feedsCount = data.getFeeds() == null ? 0 : data.getFeeds().size();
            count = pagesCount + userCount + feedsCount;
        }
        return count;
    }

    @Override
    public int getViewType(int position) {
        // Pages fill [0, pagesCount), the user row follows, and every later position is a feed;
        // only a negative position reaches the base class.
        int start = 0;
        if (position >= start && position < pagesCount) {
            return TYPR_PAGE;
        } else if (position >= (start += pagesCount) && position < start + userCount) {
            return TYPE_USER;
        } else if (position >= (start + userCount)) {
            return TYPE_FEED;
        } else {
            return super.getViewType(position);
        }
    }

    @Override
    public void setData(int page, SearchResult data) {
        // data must be non-null; a null pages or feeds list is not pushed, so that child keeps its
        // previous data.
        if (data.getPages() != null) {
            if (pageAdapter == null) {
                pageAdapter = new PublicPageAdapter(activity, recyclerView);
            }
            pageAdapter.setData(page, data.getPages());
            pageAdapter.setRelationAdapter(this);
        }
        if (data.getFeeds() != null) {
            if (feedAdapter == null) {
                feedAdapter = new FeedAdapter(activity, recyclerView);
            }
            // The feeds are wrapped in a SimpleFeedList, which is the form FeedAdapter.setData
            // takes.
            SimpleFeedList simpleFeedList = new SimpleFeedList();
            simpleFeedList.setFeeds(data.getFeeds());
            feedAdapter.setData(page, simpleFeedList);
            feedAdapter.setRelationAdapter(this);
        }
        // The base class stores the combined result after the child adapters have been updated.
        super.setData(page, data);
    }

    private class UserHolder extends RecyclerView.ViewHolder {

        PicHorizontalLayout usersLayout;
        TextView tv;

        public UserHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.user_count_tv);
            usersLayout = (PicHorizontalLayout) itemView.findViewById(R.id.user_pic_layout);
            // Full width with wrapped height.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        }
    }
}
