/*
 * Shows one of four lists attached to a feed or activity: users who forwarded it, users who
 * praised it, its comments, or an activity's comments. The chosen `listType` decides everything
 * the base list fragment asks for: the Gson type token for parsing, the request path, the id
 * parameter key and the adapter that renders rows. The builder-style setters must be called before
 * the fragment's view is created, because `onViewCreated`, `getAdapter` and the request hooks read
 * those fields then. The feed id comes from the "id" argument in `onCreate`.
 */
package com.obrinor.app.business.feed;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseListFragment;
import com.obrinor.app.component.scrollLayout.ScrollableLayout;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.model.Comment;
import com.obrinor.app.model.User;
import com.obrinor.app.utils.Constant;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class FeedOperateListFragment extends BaseListFragment{
    public static final int TYPE_FORWARD=17;
    public static final int TYPE_COMMENT=18;
    public static final int TYPE_PRAISED=19;
    public static final int TYPE_ACTION_COMMENT=20;

    /**
     * Passed unchanged to `CommentAdapter`; it has no effect on the forward and praise lists.
     */
    private int source;//comment-source
    private long feedId;
    private boolean isMine;
    /**
     * Defaults to the forward list when `listType(int)` is never called.
     */
    private int listType=TYPE_FORWARD;
    private ScrollableLayout scrollableLayout;
    /**
     * Only reaches the comment adapter when `isMine` is true; otherwise the adapter receives null.
     */
    private Long replySourcePageId = null;
    private PageRecyclerLayout.OnRequestFinishedListener requestFinishedListener;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            // Without arguments `feedId` stays 0 and is still sent as the request parameter.
            feedId = getArguments().getLong("id");
        }
    }

    public FeedOperateListFragment setIsMine(boolean isMine) {
        this.isMine = isMine;
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Activity comments page by page number; the other lists keep the layout's default page
        // type.
        if (listType== TYPE_ACTION_COMMENT) {
            swipeRefreshLayout.setPageType(Constant.PageType.PAGE_NUM);
        }
        // Pull-to-refresh is turned off, so loading happens only through `onLoad` and paging.
        swipeRefreshLayout.canRefresh(false);
        recyclerview.addItemDecoration(new DividerItemDecoration(activity));
        // Whatever listener was set through `setRequestFinishedListener` before view creation is
        // handed on here; setting it later has no effect on this layout.
        swipeRefreshLayout.setOnRequestSuccessListener(requestFinishedListener);
    }

    @Override
    public void onLoad(){
        // The refreshing bar is shown before the base load starts, so the user sees progress even
        // though pull-to-refresh is disabled.
        swipeRefreshLayout.showRefreshingBar();
        super.onLoad();
    }

    public FeedOperateListFragment listType(int listType){
        this.listType=listType;
        return this;
    }

    public FeedOperateListFragment source(int source){
        this.source=source;
        return this;
    }

    public FeedOperateListFragment setScrollableLayout(ScrollableLayout scrollableLayout) {
        this.scrollableLayout = scrollableLayout;
        return this;
    }

    public FeedOperateListFragment setReplySourcePageId(Long replySourcePageId) {
        this.replySourcePageId = replySourcePageId;
        return this;
    }

    @Override
    protected TypeToken setToken() {
        // The token must match the adapter chosen in `getAdapter`: forward and praise both parse
        // into `List<User>` for `PraisedAdapter`, and both comment types parse into
        // `List<Comment>` for `CommentAdapter`.
        switch (listType){
            case TYPE_FORWARD:
            case TYPE_PRAISED:
                return new TypeToken<List<User>>(){};
            case TYPE_COMMENT:
            case TYPE_ACTION_COMMENT:
                return new TypeToken<List<Comment>>(){};
            default:
                return null;
        }

    }

    @Override
    protected String setUrl() {
        // Each list type maps to its own endpoint; an unknown type yields null.
        switch (listType){
            case TYPE_FORWARD:
                return "v3/feed/forward/list";
            case TYPE_PRAISED:
                return "v3/feed/praise/list";
            case TYPE_COMMENT:
                return "v3/feed/comment/list";
            case TYPE_ACTION_COMMENT:
                return "v3/activity/comment/list";
            default:
                return null;
        }
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> map) {
        // The activity comment endpoint takes the id under "id", while the three feed endpoints
        // take it under "feedId".
        if (listType == TYPE_ACTION_COMMENT) {
            map.put("id", feedId);
        } else {
            map.put("feedId", feedId);
        }
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        RecyclerView.Adapter adapter = null;
        switch (listType){
            case TYPE_FORWARD:
            case TYPE_PRAISED:
                // The empty-state text is set while the adapter is built, so it always matches the
                // current list type.
                swipeRefreshLayout.setEmptyText(listType == TYPE_FORWARD ? R.string.empty_content_share : R.string.empty_content_praise);
                // The boolean tells `PraisedAdapter` whether this is the forward list (true) or
                // the praise list (false).
                adapter = new PraisedAdapter(activity,recyclerview,listType==TYPE_FORWARD?true:false,isMine);
                break;
            case TYPE_COMMENT:
            case TYPE_ACTION_COMMENT:
                swipeRefreshLayout.setEmptyText(R.string.empty_content_comment);
                // The reply source page id is only forwarded for the user's own feed.
                adapter = new CommentAdapter(activity,recyclerview,false, isMine, source)
                .setScrollableLayout(scrollableLayout)
                                .setReplySourcePageId(isMine ? replySourcePageId : null);
                break;
            default:
                // Unknown list types fall back to the base fragment's adapter.
                adapter = super.getAdapter();
        }

        return adapter;
    }

    public FeedOperateListFragment setRequestFinishedListener(PageRecyclerLayout.OnRequestFinishedListener requestSuccessListener) {
        this.requestFinishedListener = requestSuccessListener;
        return this;
    }
}
