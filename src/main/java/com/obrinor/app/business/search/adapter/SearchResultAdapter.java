/*
 * Wraps one of several row adapters behind a single RecyclerView adapter that is fed a
 * SearchResult. The constructor picks the inner adapter from searchType, and it creates, binds and
 * counts the rows. setData pulls the list that matches searchType out of the result and gives it
 * to the inner adapter, then keeps the whole result for itself. For most types a row tap replaces
 * the inner click handling and posts a SearchResultItemEvent, carrying the tapped item and
 * fromTag, on the default EventBus.
 */
package com.obrinor.app.business.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.feed.FeedAdapter;
import com.obrinor.app.business.group.GroupAdapter;
import com.obrinor.app.business.homepage.PublicPageAdapter;
import com.obrinor.app.business.publish.ChooseTopicAdapter;
import com.obrinor.app.business.search.HistoryUtils;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.event.SearchResultItemEvent;
import com.obrinor.app.model.SimpleFeedList;
import com.obrinor.app.model.search.SearchResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * function: 搜索结果整合到不同类型的adapter中
 */
public class SearchResultAdapter extends BaseRecyclerViewAdapter<SearchResult> {
    /**
     * Chosen once in initRealAdapter; every list operation of this wrapper is forwarded to it.
     */
    private BaseRecyclerViewAdapter realAdapter; // 加上一层adapter判定对不同数据的处理策略
    /**
     * Selects both the inner adapter and which SearchResult list is used: 1 and 10 read users, 2
     * pages, 3 friends, 4 groups, 7 feeds and 8 topics.
     */
    private int searchType;
    /**
     * Attached unchanged to every posted SearchResultItemEvent; it is set through fromTag().
     */
    private String fromTag;
    /**
     * Only read when searchType is 8, where it is handed to ChooseTopicAdapter.
     */
    private String keyword;

    public SearchResultAdapter(BaseActivity activity, RecyclerView recyclerView, int searchType) {
        this(activity, recyclerView, searchType, null);
    }

    public SearchResultAdapter(BaseActivity activity, RecyclerView recyclerView, int searchType, String keyword) {
        super(activity, recyclerView);
        this.searchType = searchType;
        this.keyword = keyword;
        // Must run after searchType and keyword are assigned, since both are read while the inner
        // adapter is picked.
        initRealAdapter();
    }

    private void initRealAdapter() {
        switch (searchType) {
            case 1:
                realAdapter = new UserAdapter(activity, recyclerView);
                break;
            case 2:
                realAdapter = new PublicPageAdapter(activity, recyclerView);
                break;
            case 4:
                realAdapter = new GroupAdapter(activity, recyclerView, 0);
                break;
            case 7:
                realAdapter = new FeedAdapter(activity, recyclerView).isSearch(true);
                break;
            case 8:
                realAdapter = new ChooseTopicAdapter(activity, recyclerView, true, keyword);
                break;
            case 3:
                realAdapter = new UserAdapter(activity, recyclerView);
                break;
            case 10:   // @好友搜索
                realAdapter = new SearchLocalAtContactAdapter(activity, recyclerView);
                break;
        }
        // Hands this wrapper to the inner adapter so the inner adapter can refer back to it.
        realAdapter.setRelationAdapter(this);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, final int position) {
        realAdapter.onBindHolder(holder, position);

        // Types 0 and 7 keep whatever row click behaviour the inner adapter bound.
        if (searchType == 0 || searchType == 7) {
            return;
        }

        // A view holds only one click listener, so this replaces any row listener the inner
        // onBindHolder just set. For example, a type 1 row posts an event instead of opening the
        // user's home.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null when no case matches, and the event is still posted.
                Object item = null;
                switch (searchType) {
                    case 1:
                        item = data.getUsers().get(position);
                        break;
                    case 2:
                        item = data.getPages().get(position);
                        break;
                    case 4:
                        item = data.getGroups().get(position);
                        break;
                    case 7:
                        //do nothing
                        break;
                    case 8:
                        item = data.getTopics().get(position);
                        break;
                    case 3:
                        item = data.getFriends().get(position);
                        break;
                    case 10:
                        item = data.getUsers().get(position);
                        // The tapped contact is stored as a one-item history list, keyed by the
                        // logged-in user's uname.
                        if (item != null) {
                            List<Object> selectDatas = new ArrayList<Object>();
                            selectDatas.add(item); // 保存最后选中的好友
                            HistoryUtils.saveContact(selectDatas, loginUser.getUname());
                        }
                        break;
                }
                // Subscribers receive the activity, the tapped item (which may be null) and the
                // source tag.
                EventBus.getDefault().post(new SearchResultItemEvent(activity, item, fromTag));
            }
        });
    }

    @Override
    public int getCount() {
        // Returns 0 while no inner adapter is set.
        if (realAdapter == null) {
            return 0;
        }
        return realAdapter.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return realAdapter.onCreateHolder(parent, viewType);
    }

    @Override
    public void setData(int pageNo, SearchResult data) {
        // Each branch passes page 0 to the inner adapter, whatever pageNo was given.
        switch (searchType) {
            case 1:
                realAdapter.setData(0, data.getUsers());
                break;
            case 2:
                realAdapter.setData(0, (java.util.List) data.getPages());
                break;
            case 4:
                realAdapter.setData(0, (java.util.List) data.getGroups());
                break;
            case 7:
                // The feed adapter is given a SimpleFeedList, so the result's feeds are wrapped in
                // a new one.
                SimpleFeedList simpleFeedList = new SimpleFeedList();
                simpleFeedList.setFeeds(data.getFeeds());
                realAdapter.setData(0, simpleFeedList);
                break;
            case 8:
                realAdapter.setData(0, (java.util.List) data.getTopics());
                break;
            case 3:
                realAdapter.setData(0, (java.util.List) data.getFriends());
                break;
            case 10:
                realAdapter.setData(0, data.getUsers());
                break;
        }

        // Keeps the whole SearchResult as data. The click handler indexes into it by position,
        // using the list that matches searchType.
        super.setData(pageNo, data);
    }

    public SearchResultAdapter fromTag(String fromTag) {
        this.fromTag = fromTag;
        return this;
    }

}
