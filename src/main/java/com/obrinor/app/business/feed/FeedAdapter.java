/*
 * Backs a RecyclerView feed list, mapping adapter positions onto a SimpleFeedList that holds top
 * feeds first and plain feeds after them. In list types 1 and -1, position 2 can become one extra
 * recommendation row (suggested users or a public page), and every later row shifts by
 * recommendCount. In list type 9, deleted feeds get a row for removing them from the collection.
 * The adapter subscribes to EventBus comment, feed, praise and share events and updates matching
 * items in place, converting feed indexes back to adapter positions the same way onBindHolder
 * reads them. Inner listener classes handle cell taps, the header menu, comment submission and the
 * nested suggested-users list.
 */
package com.obrinor.app.business.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.friends.model.CommonFriend;
import com.obrinor.app.business.share.ShareDialog;
import com.obrinor.app.component.scrollLayout.ScrollableLayout;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.view.KeyboardLayout;
import com.obrinor.app.component.whilepicker.popup.BottomOperatePopup;
import com.obrinor.app.component.widget.CommentPopup;
import com.obrinor.app.component.widget.FeedCell;
import com.obrinor.app.component.widget.MultiplePhotoWidget;
import com.obrinor.app.event.CommentEvent;
import com.obrinor.app.event.FeedEvent;
import com.obrinor.app.event.PraisedEvent;
import com.obrinor.app.event.ShareEvent;
import com.obrinor.app.event.ThirdShareEvent;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.SimpleFeedList;
import com.obrinor.app.model.User;
import com.obrinor.app.model.feed.CreatorInfo;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.model.feed.PartyInfo;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.AssembleFactory;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.EdUtils;
import com.obrinor.app.utils.FeedOperateUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields data, activity, resources, inflater, loginUser and recyclerView are used here without
 * being declared, so they are inherited from BaseRecyclerViewAdapter; data is the SimpleFeedList
 * last handed to setData.
 */
public class FeedAdapter extends BaseRecyclerViewAdapter<SimpleFeedList> {
    /**
     * Passed to feed detail screens, and sent with a new comment only when isMine is true.
     */
    protected Long sourcePageId;
    private String category;
    protected boolean isMine;
    /**
     * Created on the first header-menu tap and reused for every later menu.
     */
    BottomOperatePopup popup;
    /**
     * Holds the string ids of the menu most recently shown; rebuilt on each header-menu tap.
     */
    Integer[] stringids = null;
    private ScrollableLayout scrollableLayout;
    private boolean canTopicClick = true;
    private boolean isSearch;
    /**
     * List kind. Value 9 turns deleted feeds into collection-delete rows, 1 and -1 allow the
     * recommendation row at position 2, and every FeedCell receives it through setFeedListInType.
     */
    private int type;
    private int yellowColor;
    private int whiteColor;
    /**
     * 0 or 1. Set to 1 by getViewType when position 2 becomes a recommendation row, and reset to 0
     * only in setData; every index-to-position conversion adds it for positions from 2 on.
     */
    private int recommendCount;
    /**
     * View-type codes returned by getViewType and matched in onCreateHolder and onBindHolder; all
     * other rows use the base adapter's view type.
     */
    private static final int TYPE_DELET_IN_COLLECT=274;
    private static final int TYPE_RECOMMEND_USERS=275;
    private static final int TYPE_RECOMMEND_PAGE=276;
    private Drawable recommendDra;

    public FeedAdapter(BaseActivity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
        // Registers this adapter on the default bus so that the @Subscribe methods below receive
        // comment, feed, praise and share events.
        EventBus.getDefault().register(this);
        yellowColor = resources.getColor(R.color.text_yellow);
        whiteColor = resources.getColor(R.color.white);
        recommendDra = resources.getDrawable(R.mipmap.login_recommend_title);
        // Created here so that setData can clear it and every FeedCell shares one map of expand
        // states.
        expandStates = new SparseBooleanArray();
    }

    /**
     * "article" switches every row to the compact article layout unless isSearch is set; returns
     * this so setters can be chained.
     */
    public FeedAdapter category(String category) {
        this.category = category;
        return this;
    }

    /**
     * When set, comment-scroll adjustments go through this layout instead of the RecyclerView
     * itself.
     */
    public void setScrollableLayout(ScrollableLayout scrollableLayout) {
        this.scrollableLayout = scrollableLayout;
    }

    public void setSourcePageId(Long sourcePageId) {
        this.sourcePageId = sourcePageId;
    }

    /**
     * When true, a comment sent from the popup carries sourcePageId as its page id.
     */
    public FeedAdapter setMine(boolean isMine) {
        this.isMine = isMine;
        return this;
    }

    /**
     * Resolves the FeedItem for a position, then binds one of five row kinds: collection-delete
     * row, suggested users, suggested page, article, or a full FeedCell. The setTopFeed flag is
     * rewritten on every bind, so a FeedItem's top flag reflects the list it was last read from.
     * Positions that resolve to no item are left unbound.
     */
    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        FeedItem item = null;
        // When the data reports more entries than the adapter shows, the position indexes the
        // plain feed list directly and top feeds are ignored.
        if (data.getListCount() > getCount()) {
            item = data.getFeeds().get(position);
            item.setTopFeed(false);
        } else {
            int topSize = data.getTopFeeds() == null ? 0 : data.getTopFeeds().size();
            int size = data.getFeeds() == null ? 0 : data.getFeeds().size();
            // Example: topSize 2, recommendCount 1, position 4 gives shift 1; 4 - 1 = 3 is not
            // below 2, so the feed branch reads feeds index 4 - 2 - 1 = 1.
            int shift = recommendCount > 0 && position > 2 ? recommendCount : 0;
            if (position >= 0 && position - shift < topSize) {
                // recommendCount is only set to 1 inside getViewType, when position 2 becomes a
                // recommend row, and setData resets it to 0. Rows after position 2 shift back by
                // one, also when choosing between top feeds and feeds. Example: with topSize 1 and
                // recommendCount 1, position 3 reads feeds index 3 - 1 - 1 = 1.
                if(recommendCount>0&&position>2){
                    item = data.getTopFeeds().get(position-recommendCount);
                }else{
                    item = data.getTopFeeds().get(position);
                }
                item.setTopFeed(true);
            } else if (position - shift >= topSize && position < size + topSize + recommendCount) {
                if(recommendCount>0&&position>2){
                    item=data.getFeeds().get(position-topSize-recommendCount);
                }else{
                    item = data.getFeeds().get(position - topSize);
                }
                item.setTopFeed(false);
            }
        }
        // A recommendation row at position 2 is bound only when some top feed or feed sits at
        // index 2, because it shares this check with ordinary rows.
        if (item != null) {
            int viewType=getViewType(position);
            // Collection-delete row: tapping sends a cancel-collect request (op code 1) for the
            // feed, and on success drops it from the plain feed list.
            if(viewType==TYPE_DELET_IN_COLLECT){
                DeleteFeedHolder deleteHolder=(DeleteFeedHolder)holder;
                final FeedItem oper=item;
                deleteHolder.operateTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedOperateUtils.collection(oper.getId(), 1, new HttpDataCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                activity.showEdnToast("取消收藏成功");
                                oper.setCollected(false);
                                FeedAdapter.this.data.getFeeds().remove(oper);
                                // Reads the holder's current position at response time, since rows
                                // may have moved after binding; a negative value means the holder
                                // is detached, so the whole list is refreshed instead.
                                int position=holder.getAdapterPosition();
                                if(position<0){
                                    notifyDataSetChanged();
                                }else{
                                    notifyItemRemoved(position);
                                }
                            }

                            @Override
                            public void onFailure(int err_code, String message) {
                                activity.showEdnToast(message);
                            }

                            @Override
                            public void onStart() {
                                activity.showLoadingDialog("");
                            }

                            @Override
                            public void onFinish() {
                                activity.dismissLoadingDialog();
                            }
                        });
                    }
                });
            }else if(viewType==TYPE_RECOMMEND_USERS){
                RecommendUsersHolder usersHolder=(RecommendUsersHolder)holder;
                // Builds a fresh nested adapter on each bind, over the list object returned by
                // data.getRecommendUsers(), so removals and additions made inside it change that
                // same list.
                usersHolder.usersLayout.setAdapter(new RecommendUsersAdapter(activity,usersHolder.usersLayout,inflater,data.getRecommendUsers()));
            }else if(viewType==TYPE_RECOMMEND_PAGE){
                RecommendPageHolder pageHolder=(RecommendPageHolder)holder;
                // The page comes from the data object, not from the item found above; the item
                // only decides whether this row is bound at all.
                final PublicPage page=data.getRecommendPage();
                pageHolder.pageCell.setHeaderImg(page.getHeadPhoto());
                pageHolder.pageCell.setTitle(page.getName());
                pageHolder.pageCell.setSubTitle(resources.getString(R.string.fllow_num_str_parameter,page.getFansNumStr()));
                pageHolder.pageCell.setFriendType(page.getRelationType());
                pageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.goPublicPageHome(activity, page.getId());
                    }
                });
                pageHolder.noticeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.goPublicPageAty(activity, 1, null);
                    }
                });
                // The follow button reacts only when the relation type is -2. After a successful
                // follow, applyPublicPage sets the type to 0, and the rebind clears the listener.
                pageHolder.pageCell.setOperateClickListener(page.getRelationType()==-2 ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyPublicPage(v, page,holder.getAdapterPosition());
                    }
                } : null);
            }else if (!isSearch && TextUtils.equals(category, "article")) {
                ArticleHolder articleHolder = (ArticleHolder) holder;
                articleHolder.titleTv.setText(item.getTitle());
                articleHolder.timeTv.setText(item.getShowCtime());
                articleHolder.operateTv.setText(resources.getString(R.string.atricle_operate_tv, item.getReadNum(), item.getCommentNum()));
                final FeedItem feedItem=item;
                articleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.goFeedDetailAty(activity,null,feedItem,sourcePageId,-1);
                    }
                });
            } else {
                // Any row not caught above is a FeedCell created by onCreateHolder, and the cell
                // view itself is the holder's itemView.
                final FeedCell cell = (FeedCell) holder.itemView;
                cell.setFeedListInType(type);
                final FeedItem item1 = item;
                cell.setHeaderOperateClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item1.isDelete()||item1.getCreatorInfo() == null) {//已删除或无发布者信息时不弹出菜单
                            return;
                        }
                        if (popup == null)
                            popup = new BottomOperatePopup(activity);
                        List<Integer> list = new ArrayList<Integer>();
                        // Builds the menu. The first entry toggles collect and uncollect; the
                        // owner (creator id or creator's pId equal to the logged-in user id) gets
                        // edit for types 1 and 2 plus delete, and everyone else gets complaint.
                        // Example: the user's own uncollected type 1 feed gives collect, edit,
                        // delete.
                        list.add(item1.isCollected()?R.string.cancel_collect :R.string.default_collection);
                        if (item1.getCreatorInfo().getId() == loginUser.getId()||(item1.getCreatorInfo().getpId()!=null&&item1.getCreatorInfo().getpId()==loginUser.getId())) {
                            if (item1.getType() == 1 || item1.getType() == 2) {
                                list.add(R.string.default_edit);
                            }
                            list.add(R.string.default_delete);
                        } else {
                            list.add(R.string.default_complaint);
                        }
                        stringids = list.toArray(new Integer[list.size()]);
                        // The holder rather than the position is handed on, so menu actions can
                        // read the row's current position after a network round trip.
                        popup.show(stringids, new BottomOperateItemClick(item1, holder), R.string.default_delete);
                    }
                });
                // The position is captured at bind time and used only to refresh the row after a
                // failed praise.
                cell.setOperateClickListener(new CellClick(position, item));
                cell.getHeaderView().getHeaderImg().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item1.getCreatorInfo() != null) {
                            // For source 3 the creator id is opened as a public page; for any
                            // other source it is opened as a user home.
                            if (item1.getSource() == 3) {
                                UIHelper.goPublicPageHome(activity, item1.getCreatorInfo().getId());
                            } else {
                                UIHelper.goUserHome(activity, item1.getCreatorInfo().getId(), null);
                            }
                        }
                    }
                });
                // Expand state is keyed by adapter position; setData clears the map because
                // positions then refer to a new list.
                cell.setExpandStateExtra(expandStates, position);
                cell.setPhotoItemClickListener(new MultiplePhotoWidget.OnPhotoItemClickListener() {
                    @Override
                    public void onPhotoItemClick(View view, int position) {
                        UIHelper.showPhotoGalleryInFeed(activity, view, cell.getMultiplePhotoWidget(), item1, position);
                    }
                });
                cell.setFeedItem(item);
            }
        }
    }

    /**
     * Chooses a layout from the same flags and view types that onBindHolder checks. The article
     * check comes first and ignores viewType, so in article mode every row is an ArticleHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        if (!isSearch && TextUtils.equals(category, "article")) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_article, null);
            return new ArticleHolder(view);
        } else if (type == 9&&viewType==TYPE_DELET_IN_COLLECT) {
             View view = inflater.inflate(R.layout.item_collected_delete_feed, parent, false);
            return new DeleteFeedHolder(view);
        }else if(viewType==TYPE_RECOMMEND_USERS){
            View view=inflater.inflate(R.layout.item_may_know_users_in_feed, parent, false);
             return new RecommendUsersHolder(view,activity);
        }else if(viewType==TYPE_RECOMMEND_PAGE){
            View view=inflater.inflate(R.layout.item_recommend_page_in_feed, parent, false);
            return new RecommendPageHolder(view);
        } else {
            // FeedCell is built in code rather than inflated, and topic clickability is fixed at
            // creation, so canTopicClick must be set before cells are made.
            FeedCell feedCell = new FeedCell(activity);
            feedCell.setTopicCanClick(canTopicClick);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            feedCell.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the cell.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(feedCell) {
                @Override
                public String toString() {
                    return super.toString();
                }
            };
            return holder;
        }
    }
    /**
     * Decides the row kind and, as a side effect, fixes recommendCount at 1 once position 2 turns
     * into a recommendation row. Suggested users take priority over a suggested page, and neither
     * applies outside types 1 and -1.
     */
    @Override
    public int getViewType(int position) {
        if(type==9){
            // In type 9 the position indexes the plain feed list with no top-feed offset.
            FeedItem item=data.getFeeds().get(position);
            if(item.isDelete()){
                return TYPE_DELET_IN_COLLECT;
            }
        }else if(type==1||type==-1){
            if(position==2){
                if(data.getRecommendUsers()!=null&&!data.getRecommendUsers().isEmpty()){
                    recommendCount=1;
                    return TYPE_RECOMMEND_USERS;
                }else if(data.getRecommendPage()!=null){
                    recommendCount=1;
                    return TYPE_RECOMMEND_PAGE;
                }
            }
        }
        return super.getViewType(position);
    }

    /**
     * Only read in onCreateHolder, so cells that already exist keep the earlier value.
     */
    public void canTopicClick(boolean canClick) {
        canTopicClick = canClick;
    }

    /**
     * Search mode disables the article layout even when category is "article"; returns this for
     * chaining.
     */
    public FeedAdapter isSearch(boolean isSearch) {
        this.isSearch = isSearch;
        return this;
    }

    /**
     * Read on every bind and create, and by getViewType; returns this for chaining.
     */
    public FeedAdapter setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * Handles successful comment events with source 5, which CommentPopListener and the forward in
     * receiveThirdShareEvent post. The feed is looked up by id, first among top feeds and then
     * among plain feeds, and only that row is refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receiveCommentEvent(CommentEvent event) {
        if (event.isSuccess() && event.source == 5) {
            int pos = -1;
            FeedItem item = null;
            boolean isTop = false;
            if (data.getTopFeeds() != null) {
                for (int i = 0; i < data.getTopFeeds().size(); i++) {
                    if (data.getTopFeeds().get(i).getId() == event.getFeedId()) {
                        pos = i;
                        item = data.getTopFeeds().get(i);
                        isTop = true;
                    }
                }
            }
            // Plain feeds are searched only when no top feed matched.
            if (pos < 0) {
                for (int i = 0; i < data.getFeeds().size(); i++) {
                    if (data.getFeeds().get(i).getId() == event.getFeedId()) {
                        pos = i;
                        item = data.getFeeds().get(i);
                        isTop = false;
                    }
                }
            }
            if (pos >= 0 && item != null) {
                // The comment count moves by one for each event (each submitted comment posts one),
                // and the delete flag counts down instead.
                if (!item.hasCommentNum) {
                    item.setCommentNum(event.isDelete ? item.getCommentNum() - 1 : item.getCommentNum() + 1);
                }
                // Converts a plain-feed index to an adapter position by adding the number of top
                // feeds, then adding recommendCount for positions from 2. Example: 1 top feed,
                // feed index 1 gives 2, and a recommendation row makes it 3, which onBindHolder
                // reads back as feeds index 3 - 1 - 1 = 1.
                if (!isTop && data.getTopFeeds() != null) {
                    pos = pos + data.getTopFeeds().size();
                }
                if (recommendCount > 0 && pos >= 2) {
                    pos = pos + recommendCount;
                }
                notifyFixItemChanged(pos);
            }

        }
    }


    /**
     * Applies feed changes posted elsewhere to the plain feed list only; top feeds are not touched
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receiveFeedEvent(FeedEvent event) {
        int pos = -1;
        switch (event.type) {
            case DELETE:
                // indexOf and remove match by equals on the FeedItem object carried by the event.
                if (data.getFeeds().indexOf(event.item) >= 0) {
                    data.getFeeds().remove(event.item);
                    notifyDataSetChanged();
                }
                break;
            case CREATE:
                // New feeds go to the head of the plain feed list, after any top feeds.
                data.getFeeds().add(0, event.item);
                notifyItemInserted(0);
                notifyDataSetChanged();
                break;
            case UPDATE:
                // Replaces the stored item with the event's object, so later binds read the new
                // instance.
                pos = data.getFeeds().indexOf(event.item);
                if (pos >= 0) {
                    data.getFeeds().set(pos, event.item);
                    notifyFixItemChanged(feedsToAdapterPos(pos));
                }
                break;
            case COLLECTED:
                // Looks the feed up by id and stops at the first match; an id found only among top
                // feeds is ignored.
                FeedItem item = null;
                for (int i = 0; i < data.getFeeds().size(); i++) {
                    if (data.getFeeds().get(i).getId() == event.feedId) {
                        pos = i;
                        item = data.getFeeds().get(i);
                        break;
                    }
                }
                if (item != null) {
                    item.setCollected(true);
                    notifyFixItemChanged(feedsToAdapterPos(pos));
                }
                break;
            case UN_COLLECTED:
                 // item was declared in the COLLECTED case; one switch shares a single scope
                 // across cases, so here it is only reassigned.
                 item = null;
                for (int i = 0; i < data.getFeeds().size(); i++) {
                    if (data.getFeeds().get(i).getId() == event.feedId) {
                        pos = i;
                        item = data.getFeeds().get(i);
                        break;
                    }
                }
                if (item != null) {
                    item.setCollected(false);
                    notifyFixItemChanged(feedsToAdapterPos(pos));
                }
                break;
        }

    }

    /**
     * Maps a plain-feed index to an adapter position, matching the reads in onBindHolder. Example:
     * 2 top feeds and a recommendation row turn index 3 into 5 and then 6; with no top feeds,
     * index 0 stays 0 because it is below 2.
     */
    private int feedsToAdapterPos(int pos) {
        if (data.getTopFeeds() != null) {
            pos = pos + data.getTopFeeds().size();
        }
        if (recommendCount > 0 && pos >= 2) {
            pos = pos + recommendCount;
        }
        return pos;
    }

    /**
     * Handles praise events of type 1, including the ones CellClick posts after a successful
     * praise request. It sets the praised flag from the event, changes the count by one unless the
     * item is marked, and refreshes the row at its mapped position.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receivePraisedEvent(PraisedEvent event) {
        if (event.type == 1) {
            int pos = -1;
            FeedItem item = null;
            boolean isTop = false;
            // Top feeds are searched first and each loop stops at its first id match.
            if (data.getTopFeeds() != null) {
                for (int i = 0; i < data.getTopFeeds().size(); i++) {
                    if (data.getTopFeeds().get(i).getId() == event.id) {
                        pos = i;
                        item = data.getTopFeeds().get(i);
                        isTop = true;
                        break;
                    }
                }
            }
            if (pos < 0) {
                for (int i = 0; i < data.getFeeds().size(); i++) {
                    if (data.getFeeds().get(i).getId() == event.id) {
                        pos = i;
                        item = data.getFeeds().get(i);
                        isTop = false;
                        break;
                    }
                }
            }
            if (pos >= 0 && item != null) {
                item.setPraised(event.praised);
                // The count changes unless this list's own tap already changed it; hasPraisedNum
                // then skips only this one event.
                if (!item.hasPraisedNum) {
                    item.setPraiseNum(item.getPraiseNum() + (event.praised ? 1 : -1));
                }
                item.hasPraisedNum = false;
                // Same index-to-position mapping as feedsToAdapterPos, except that top-feed
                // positions skip the top-feed offset.
                if (!isTop && data.getTopFeeds() != null) {
                    pos = pos + data.getTopFeeds().size();
                }
                if (recommendCount > 0 && pos >= 2) {
                    pos = pos + recommendCount;
                }
                notifyFixItemChanged(pos);
            }
        }
    }

    /**
     * After a successful third-party share of a feed opened from ShareDialog, sends a forward
     * request for it. On success it posts a ShareEvent with source 5.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receiveThirdShareEvent(ThirdShareEvent event) {
        if (ShareDialog.feedItem != null && event.success) {
            // Clearing the static reference right after cloning makes only the first success event
            // for that share send a forward.
            final FeedItem feedItem = ShareDialog.feedItem.clone();
            ShareDialog.feedItem = null;
            // Empty text and -1 are passed as the forward's content and second argument.
            RequestImp request = RequestCreator.forwardFeed("", -1, feedItem, null, null);
            NetClient.post("v3/feed/forward", request, String.class, new DefHttpDataCallBack<String>() {
                @Override
                public void onSuccess(String data) {
                    EventBus.getDefault().post(new ShareEvent(event.platformType,true , feedItem.getId(), 5));
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receiveShareEvent(ShareEvent event) {
    }

    /**
     * Scrolls so that the tapped view sits just above the keyboard plus a 49dp strip. If the
     * keyboard height is not yet known (0 or less), it returns a listener that scrolls once the
     * keyboard shows; otherwise it scrolls at once and returns null.
     */
    private KeyboardLayout.onKeyboardSizeChangedListener smoothToComment(View dropDown) {
        // The location is read once, at call time, so the listener later scrolls relative to where
        // the view was when tapped.
        final int[] location = new int[2];
        dropDown.getLocationOnScreen(location);
        KeyboardLayout.onKeyboardSizeChangedListener listener = null;
        if (DisplayUtil.getKeyboardHeight() <= 0) {
            listener = new KeyboardLayout.onKeyboardSizeChangedListener() {
                @Override
                public void onChanged(boolean isVisible, int keyboardSize) {
                    if (isVisible && keyboardSize > 0) {
                        // Distance from the view's top to the line above the keyboard and strip.
                        // Example: screen 1920px, keyboard 800px, strip 147px gives a line at 973;
                        // a view at y 1500 scrolls by 527. The keyboard height is re-read when the
                        // listener fires.
                        int dh = location[1] - (DisplayUtil.getScreenHeight() - (DisplayUtil.getKeyboardHeight() + DisplayUtil.dip2px(49)));
                        // Inside a ScrollableLayout the outer layout has to move, so the
                        // RecyclerView is scrolled only when none is set.
                        if (scrollableLayout != null) {
                            scrollableLayout.fixScrollBy(dh);
                        } else {
                            recyclerView.smoothScrollBy(0, dh);
                        }
                    }
                }
            };
        } else {
            int dh = location[1] - (DisplayUtil.getScreenHeight() - (DisplayUtil.getKeyboardHeight() + DisplayUtil.dip2px(49)));
            if (scrollableLayout != null) {
                scrollableLayout.fixScrollBy(dh);
            } else {
                recyclerView.smoothScrollBy(0, dh);
            }
        }
        return listener;
    }


    /**
     * Per-position expand flags shared by all FeedCells; see setExpandStateExtra in onBindHolder.
     */
    protected SparseBooleanArray expandStates;

    @Override
    public void setData(int action, SimpleFeedList t) {
        // Reset before the base class stores the new data, so getViewType decides the
        // recommendation row afresh and index mapping starts without a shift.
        recommendCount=0;
        super.setData(action, t);
        // Expand flags are keyed by position, so flags from the previous list are cleared.
        if (expandStates != null) {
            expandStates.clear();
        }
    }

    /**
     * Handles the share, comment and praise buttons and content taps of one FeedCell. Each handler
     * uses the item passed by the cell, which shadows the field of the same name.
     */
    private class CellClick implements FeedCell.FeedCellClickListener {
        /**
         * Adapter position at bind time; only the praise-failure refresh reads it.
         */
        private int position;
        private FeedItem item;

        public CellClick(int position, FeedItem item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onOperateClick(View v, FeedItem item) {
            if (item != null && !item.isDelete() && !EdUtils.isFastDoubleClick()) {//是否被删除，是否快速点击
                switch (v.getId()) {
                    case R.id.operate_share_layout:
                        ShareDialog dialog = new ShareDialog(activity);
                        dialog.setFeedItem(item);
                        // Share types above 3 are passed to the dialog as -1.
                        int type = item.getType();
                        if (type > 3) {
                            type = -1;
                        }
                        // Share image order: first picture's middle size, then the video cover,
                        // then the creator's avatar. Example: a feed with no pictures and a video
                        // cover shares the cover.
                        String url = "";
                        if (item.getPicInfo() != null && item.getPicInfo().size() > 0) {
                            url = item.getPicInfo().get(0).getBmiddle().getUrl();
                        } else if (item.getVideoInfo() != null && item.getVideoInfo().getHeadPicUrl() != null) {
                            url = item.getVideoInfo().getHeadPicUrl().getUrl();
                        } else if (item.getCreatorInfo() != null) {
                            url = item.getCreatorInfo().getHeadPhoto();
                        }
                        // Party feeds (type 6) with both party and creator info share the party
                        // title, the creator's avatar, kind 7, party id, creator name and address;
                        // otherwise the generic share is used.
                        if(item.getType()==6){
                            PartyInfo party=item.getPartyInfo();
                            CreatorInfo info=item.getCreatorInfo();
                            if(party!=null&&info!=null){
                                url=info.getHeadPhoto();
                                dialog.setShareInfo(party.getTitle(),item.getContent(), item.getWebUrl(),url, 7,String.valueOf(party.getId()),info.getName(),party.getAddress());
                            }else{
                                dialog.setFullShareInfo(item.getTitle(),item.getContent(), item.getWebUrl(), url, type);
                            }
                        }else{
                            dialog.setFullShareInfo(item.getTitle(), item.getContent(), item.getWebUrl(), url, type);
                        }
                        dialog.show();
                        break;
                    case R.id.operate_comment_layout:
                        MobclickAgent.onEvent(activity, "feed_comment_click");
                        // With no comments yet, an inline comment popup opens under the key
                        // "feed_" plus the feed id, with smoothToComment keeping the tapped button
                        // visible; otherwise the detail screen opens with 1 as the last argument
                        // instead of -1.
                        if (item.getCommentNum() <= 0) {
                            UIHelper.showCommentPopup(activity.getSupportFragmentManager(), new CommentPopListener(item), "feed_" + item.getId(), smoothToComment(v));
                        } else {
                            UIHelper.goFeedDetailAty(activity, null, item, sourcePageId, 1);
                        }
                        break;
                    case R.id.operate_praise_layout:
                        // The button stays disabled from request start to finish, which blocks a
                        // second praise request while one is pending.
                        FeedOperateUtils.praised(item.getId(), new HttpDataCallback<String>() {
                            @Override
                            public void onStart() {
                                v.setEnabled(false);
                            }

                            @Override
                            public void onFinish() {
                                v.setEnabled(true);
                            }

                            // Marking hasPraisedNum makes receivePraisedEvent leave this item's
                            // count as it is and clear the mark; the event still carries the
                            // item's current praised state to other subscribers.
                            @Override
                            public void onSuccess(String data) {
                                FeedItem tmp = item;
                                tmp.hasPraisedNum = true;
                                EventBus.getDefault().post(new PraisedEvent(tmp.isPraised(), 1, tmp.getId()));
                            }

                            // Reverts the item by flipping the praised flag and moving the count
                            // back. Example: praised with 10 becomes unpraised with 9, and the row
                            // at the bind-time position is redrawn.
                            @Override
                            public void onFailure(int err_code, String message) {
                                activity.showNormToast("请稍后操作");
                                FeedItem tmp = item;
                                int oldPraiseNum = tmp.getPraiseNum();
                                boolean isPraise = tmp.isPraised();
                                tmp.setPraised(!isPraise);
                                tmp.setPraiseNum(isPraise ? oldPraiseNum - 1 : oldPraiseNum + 1);
                                notifyFixItemChanged(position);
                            }
                        });
                        break;
                }
            }
        }

        /**
         * A tap on the whole cell or on a view tagged "content" opens the detail screen; other
         * taps dispatch on the feed type to its media, group, event, link, user or public page.
         */
        @Override
        public void onContentClick(View v, FeedItem item) {
            if (item != null && !item.isDelete()) {
                if (v instanceof FeedCell || TextUtils.equals((CharSequence) v.getTag(), "content")) {//如果点击内容或者文字
                    if (v instanceof FeedCell) {
                        UIHelper.goFeedDetailAty(activity, null, item, sourcePageId, -1);
                    } else {
                        // For text taps on a forward (type 4) the forwarded feed opens by id
                        // instead of the forward itself.
                        if (item.getType() == 4 && item.getRetweetFeed() != null) {
                            UIHelper.goFeedDetailAty(activity, item.getRetweetFeed().getId(), null, sourcePageId, -1);
                        } else {
                            UIHelper.goFeedDetailAty(activity, null, item, sourcePageId, -1);
                        }
                    }
                } else {
                    switch (item.getType()) {
                        case 1:
                        case 13:
                        case 14:
                            UIHelper.showPhotoGalleryInFeed(activity, v, null, item, 0);
                            break;
                        case 2:
                            // Videos hosted elsewhere open their HTML page instead of the player.
                            if (item.getVideoInfo().isOut()) {
                                UIHelper.openLink(activity, item.getVideoInfo().getHtmlUrl(), false);
                            } else {
                                // A video under audit with no URL falls back to the local path
                                // stored under the feed id, and plays as local.
                                if(item.getVideoInfo().isAuditing()){
                                    if (TextUtils.isEmpty(item.getVideoInfo().getUrl())) {
                                        item.getVideoInfo().setUrl(AssembleFactory.localVideoPaths.get(""+item.getId()));
                                    }
                                    UIHelper.playFeedVideo(activity, item, true);
                                }else{
                                    // Once the video is out of audit, its stored local path is
                                    // removed after playback starts.
                                    UIHelper.playFeedVideo(activity, item, item.getVideoInfo().isLocal());
                                    AssembleFactory.localVideoPaths.remove(""+item.getId());
                                }
                            }
                            break;
                        case 3:
                            if (item.getPicInfo() != null && !item.getPicInfo().isEmpty()) {
                                UIHelper.showPhotoGalleryInFeed(activity, v, null, item, 0);
                            }
                            break;
                        case 4:
                            if (item.getRetweetFeed() != null) {
                                UIHelper.goFeedDetailAty(activity, Long.valueOf(item.getRetweetFeed().getId()), null, sourcePageId, -1);
                            }
                            break;
                        case 5:
                        case 10:
                            UIHelper.goGroupHome(activity, item.getGroupInfo().getId());
                            break;
                        case 6:
                        case 11:
                        case 15:
                            UIHelper.goEventDetail(activity, item.getPartyInfo().getId());
                            break;
                        case 7:
                            UIHelper.openLink(activity, item.getGpsInfo().getGpsUrl(), false);
                            break;
                        case 8:
                            UIHelper.goUserHome(activity, item.getUserinfo().getId(), null);
                            break;
                        case 9:
                            UIHelper.goPublicPageHome(activity, item.getPageinfo().getId());
                            break;
                    }
                }
            }
        }
    }

    /**
     * Runs the header-menu action chosen in the popup; the holder gives the row's position at
     * response time.
     */
    private class BottomOperateItemClick implements BottomOperatePopup.ItemClickListener {
        private FeedItem item;
        RecyclerView.ViewHolder holder;

        public BottomOperateItemClick(FeedItem item, RecyclerView.ViewHolder holder) {
            this.item = item;
            this.holder = holder;
        }

        /**
         * stringId is the string resource shown for the menu entry, so each case matches an id
         * added in onBindHolder.
         */
        @Override
        public void onItemClick(int stringId) {
            switch (stringId) {
                case R.string.cancel_collect:
                    // Op code 1 cancels the collection; the default_collection case sends 0.
                    FeedOperateUtils.collection(item.getId(), 1, new HttpDataCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            activity.showEdnToast("取消收藏成功");
                            item.setCollected(false);
                            if (type == 9) {//收藏中,才删除
                                // The item is removed from the top feeds if it is there, otherwise
                                // from the plain feeds.
                                if(FeedAdapter.this.data.getTopFeeds()!=null&&FeedAdapter.this.data.getTopFeeds().indexOf(item)>=0){
                                    FeedAdapter.this.data.getTopFeeds().remove(item);
                                }else if(FeedAdapter.this.data.getFeeds()!=null){
                                    FeedAdapter.this.data.getFeeds().remove(item);
                                }
                                // A negative position means the holder is detached, so the whole
                                // list is refreshed instead of one removal.
                                int pos=holder.getAdapterPosition();
                                if(pos<0){
                                    notifyDataSetChanged();
                                }else{
                                    notifyItemRemoved(pos);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int err_code, String message) {
                            activity.showEdnToast(message);
                        }

                        @Override
                        public void onStart() {
                            activity.showLoadingDialog("");
                        }

                        @Override
                        public void onFinish() {
                            activity.dismissLoadingDialog();
                        }
                    });
                    break;
                case R.string.default_collection:
                    // Only the collected flag changes on success; the row is not redrawn here.
                    FeedOperateUtils.collection(item.getId(), 0, new HttpDataCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            activity.showEdnToast("收藏成功");
                            item.setCollected(true);
                        }

                        @Override
                        public void onFailure(int err_code, String message) {
                            activity.showEdnToast(message);
                        }

                        @Override
                        public void onStart() {
                            activity.showLoadingDialog("");
                        }

                        @Override
                        public void onFinish() {
                            activity.dismissLoadingDialog();
                        }
                    });
                    break;
                case R.string.default_delete:
                    // Asks for confirmation first; the delete request is sent only from the
                    // confirm listener.
                    UIHelper.showCenterDialogWithCancleCallback(activity, "确定删除这条动态吗？", null, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FeedOperateUtils.delete(item.getId(), new HttpDataCallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    activity.showEdnToast("删除成功");
                                    // The item is removed from both lists, since it may sit in
                                    // either, and the whole list is then refreshed.
                                    if (FeedAdapter.this.data.getTopFeeds() != null) {
                                        FeedAdapter.this.data.getTopFeeds().remove(item);
                                    }
                                    FeedAdapter.this.data.getFeeds().remove(item);
                                    int pos=holder.getAdapterPosition();
                                    if(pos<0){
                                        notifyDataSetChanged();
                                    }else{
                                        notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onFailure(int err_code, String message) {
                                    activity.showEdnToast(message);
                                }

                                @Override
                                public void onStart() {
                                    activity.showLoadingDialog("");
                                }

                                @Override
                                public void onFinish() {
                                    activity.dismissLoadingDialog();
                                }
                            });
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, true);
                    break;
                case R.string.default_complaint:
                    MobclickAgent.onEvent(activity, "feed_complain_click");
                    UIHelper.complaint(activity, item.getId());
                    break;
                case R.string.default_edit:
                    UIHelper.editFeed(activity, item);
                    break;
            }
        }
    }

    /**
     * Sends a comment written in the inline popup for one feed and posts a CommentEvent on
     * success.
     */
    private class CommentPopListener implements CommentPopup.CommentPopupListener {
        FeedItem feedItem;

        public CommentPopListener(FeedItem item) {
            feedItem = item;
        }

        @Override
        public void onSubmit(String content) {
            // Clearing the flag lets receiveCommentEvent change the count when the success event
            // arrives.
            feedItem.hasCommentNum = false;
            // The page id is sent only when isMine is set; 0 is passed as the second argument of
            // the comment request.
            NetClient.post("v3/feed/comment/save", RequestCreator.comment(feedItem.getId(), 0l, content, isMine ? sourcePageId : null), String.class, new HttpDataCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    // Source 5 is the value receiveCommentEvent filters on, so this adapter counts
                    // the new comment and refreshes the row.
                    EventBus.getDefault().post(new CommentEvent(true,feedItem.getId(), 0L, 5));
                    activity.showNormToast("评论成功");
                }

                @Override
                public void onFailure(int err_code, String message) {
                    feedItem.hasCommentNum = false;
                    activity.showEdnToast(message);
                }

                @Override
                public void onStart() {
                    activity.showLoadingDialog("评论中...");
                }

                @Override
                public void onFinish() {
                    activity.dismissLoadingDialog();
                }
            });
        }

        @Override
        public void onPopDismiss(String remainContent) {

        }
    }

    /**
     * Views of the article layout, looked up once per holder.
     */
    private class ArticleHolder extends RecyclerView.ViewHolder{
        TextView titleTv;
        TextView timeTv;
        TextView operateTv;
        public ArticleHolder(View itemView) {
            super(itemView);
            titleTv=(TextView)itemView.findViewById(R.id.title_tv);
            timeTv=(TextView)itemView.findViewById(R.id.time_tv);
            operateTv=(TextView)itemView.findViewById(R.id.operate_notice_tv);
        }
    }

    /**
     * Follows a suggested public page, sending a body with its id. The button stays disabled
     * during the request. On success the page's relation becomes 0 and its fan count goes up by
     * one before the row is redrawn.
     */
    private void applyPublicPage(View v, final PublicPage page,final int pos) {
        MobclickAgent.onEvent(activity, "add_follow");
        RequestImp request = new RequestImp();
        try {
            request.setRequestBody(new JSONObject().put("id", page.getId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // pos is the adapter position read at tap time; it is redrawn as is after the response.
        NetClient.post("v3/common_page/follow", request, String.class, new HttpDataCallback<String>() {
            @Override
            public void onStart() {
                activity.showLoadingDialog("");
                v.setEnabled(false);
            }

            @Override
            public void onSuccess(String data) {
                activity.showEdnToast("操作成功");
                page.setRelationType(0);
                page.setFansNum(page.getFansNum() + 1);
                notifyItemChanged(pos);
            }

            @Override
            public void onFailure(int err_code, String message) {
                activity.showEdnToast(message);
            }

            @Override
            public void onFinish() {
                activity.dismissLoadingDialog();
                v.setEnabled(true);
            }
        });
    }
    /**
     * Holds the remove button of a deleted-feed row in collection lists.
     */
    private class DeleteFeedHolder extends RecyclerView.ViewHolder{
        TextView operateTv;
        public DeleteFeedHolder(View itemView) {
            super(itemView);
            operateTv=(TextView)itemView.findViewById(R.id.tv_delete);
        }
    }
    /**
     * Sets up the horizontal suggested-users list once per holder; onBindHolder only swaps its
     * adapter.
     */
    private static class RecommendUsersHolder extends RecyclerView.ViewHolder{
        RecyclerView usersLayout;
        int pad_10=DisplayUtil.dip2px(10);
        int pad_16=DisplayUtil.dip2px(16);
        public RecommendUsersHolder(View itemView,Context context) {
            super(itemView);
            usersLayout=(RecyclerView)itemView.findViewById(R.id.users_recyclerview);
            usersLayout.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // Every item gets a 16dp left gap and the last one also gets a 16dp right gap.
            // Example: with 3 users, items 0 and 1 have left 16dp, and item 2 has left and right
            // 16dp.
            usersLayout.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position=((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();
                    int count=parent.getAdapter().getItemCount();
                    if(position==count-1){
                        outRect.right =pad_16;
                        outRect.left =pad_16;
                    }else{
                        outRect.left =pad_16;
                    }
                }
            });
        }
    }
    /**
     * Row holding a suggested public page; the header cell is put into IN_MAIN_PAGE mode once, at
     * creation.
     */
    private static class RecommendPageHolder extends RecyclerView.ViewHolder{
        TextView noticeTv;
        CellHeaderView pageCell;
        public RecommendPageHolder(View itemView) {
            super(itemView);
            noticeTv=(TextView)itemView.findViewById(R.id.notice_tv);
            pageCell=(CellHeaderView)itemView.findViewById(R.id.page_cell);
            pageCell.setType(CellHeaderView.IN_MAIN_PAGE);
        }
    }

    /**
     * Adapter for suggested users inside the recommendation row. It is static, so it reaches the
     * screen only through the context, which onBindHolder passes as the BaseActivity and which is
     * cast back for dialogs and toasts.
     */
    private static class RecommendUsersAdapter extends RecyclerView.Adapter{
        List<CommonFriend> users;
        LayoutInflater inflater;
        Context context;
        RecyclerView recyclerView;
        public RecommendUsersAdapter(Context context, RecyclerView recyclerView,LayoutInflater inflater, List<CommonFriend> users){
            this.users=users;
            this.inflater=inflater;
            this.context=context;
            this.recyclerView=recyclerView;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=inflater.inflate(R.layout.item_user_in_may_know_feed,null);
            return new UserHolder(view);
        }

        /**
         * Fills avatar, name and shared-friend count, then styles the action button by relation
         * type: -3 waiting for verification, 0 already a friend, any other value add friend.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final UserHolder userHolder=(UserHolder)holder;
            final CommonFriend user=users.get(position);
            userHolder.headerImg.setImage(FrescoImgView.ImageType.NET,user.getHeadPhoto());
            userHolder.nameTv.setText(user.getName());
            userHolder.infoTv.setText(String.format("%d个共同好友",user.sameFriendsNum));
            switch (user.getRelationType()){
                case -3:
                    userHolder.operateLayout.setBackgroundResource(R.drawable.bg_gray_conner_rect);
                    userHolder.operateTv.setTextColor(Color.parseColor("#90aab4"));
                    userHolder.operateTv.setText(R.string.wait_verify);
                    userHolder.operateTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    break;
                case 0:
                    userHolder.operateLayout.setBackgroundResource(R.color.colorTransparent);
                    userHolder.operateTv.setTextColor(Color.parseColor("#90aab4"));
                    userHolder.operateTv.setText(R.string.has_friend);
                    userHolder.operateTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    break;
                default:
                    userHolder.operateLayout.setBackgroundResource(R.drawable.friends_search_recommend_tv);
                    userHolder.operateLayout.setSelected(true);
                    userHolder.operateTv.setTextColor(Color.parseColor("#00bbff"));
                    userHolder.operateTv.setText(R.string.add_friend);
                    userHolder.operateTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.login_recommend_add, 0, 0, 0);
                    break;
            }
            userHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.goUserHome(context,user.getId(),null);
                }
            });
            userHolder.closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeRecommendUser(holder.getAdapterPosition(),user);
                }
            });
            userHolder.operateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only relation type -2 sends a friend request; after success the type becomes
                    // -3, so further taps do nothing.
                    if(user.getRelationType()==-2){
                        requestApplyFriends(holder.getAdapterPosition(),user);
                    }
                }
            });
        }
        /**
         * A null user list counts as empty.
         */
        @Override
        public int getItemCount() {
            return users==null?0:users.size();
        }

        /**
         * Sends relation operation 4 for the user and, on success, marks them as waiting for
         * verification.
         */
        private void requestApplyFriends(final int position, final User user) {
            NetClient.operateRelation(4, user.getId(), new HttpDataCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    UIHelper.showEdnToast("已申请加为好友");
                    // Redraws the row at the position read at tap time with the waiting style.
                    user.setRelationType(-3);
                    notifyItemChanged(position);
                    // Scrolls the list 60dp horizontally once the request succeeds.
                    recyclerView.smoothScrollBy(DisplayUtil.dip2px(60),0);
                }

                @Override
                public void onFailure(int err_code, String message) {
                    ((BaseActivity)context).showEdnToast(message);
                }

                @Override
                public void onStart() {
                    ((BaseActivity)context).showLoadingDialog("");
                }

                @Override
                public void onFinish() {
                    ((BaseActivity)context).dismissLoadingDialog();
                }
            });
        }

        /**
         * Dismisses one suggestion and appends any replacements the server returns.
         */
        private void removeRecommendUser(final int pos, final CommonFriend user) {
            // Joins every current id with a leading comma, and substring(1) then drops the first
            // one. Example: ids 7 and 9 give ",7,9" and then "7,9".
            StringBuffer sbUsers = new StringBuffer();
            for (CommonFriend u : users) {
                sbUsers.append(",").append(u.getId());
            }
            RequestImp requestImp = new RequestImp();
            try {
                // Sends the dismissed user's id as uname, op 0, and the ids of all users currently
                // shown.
                requestImp.setRequestBody(new JSONObject().put("uname", user.getId()).put("op", 0).put("lastUnames", sbUsers.substring(1)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TypeToken<List<CommonFriend>> typeToken = new TypeToken<List<CommonFriend>>() {
            };
            NetClient.post4List("v3/friend/recommend/delete", requestImp, null, typeToken, new HttpDataCallback<List<CommonFriend>>() {
                @Override
                public void onSuccess(List<CommonFriend> result) {
                    // The user is removed only after the server answers, using the position
                    // captured at tap time.
                    users.remove(user);
                    notifyItemRemoved(pos);
                    if (result != null && !result.isEmpty()) {
                        users.addAll(result);
                        // New users go to the end. Example: 3 users, one removed, 2 returned gives
                        // 4, with insertion reported from index 2 for 2 items.
                        notifyItemRangeInserted(users.size() - result.size(), result.size());
                    }
                }
                @Override
                public void onFailure(int err_code, String message) {
                    ((BaseActivity)context).showEdnToast(message);
                }
                @Override
                public void onStart() {
                    ((BaseActivity)context).showLoadingDialog("");
                }
                @Override
                public void onFinish() {
                    ((BaseActivity)context).dismissLoadingDialog();
                }
            }, 1);
        }
    }

    /**
     * Views of one suggested-user item, looked up once per holder.
     */
    private static class UserHolder extends RecyclerView.ViewHolder{
        FrescoImgView headerImg;
        ImageView closeImg;
        TextView nameTv,infoTv,operateTv;
        View operateLayout;
        public UserHolder(View itemView) {
            super(itemView);
            headerImg=(FrescoImgView)itemView.findViewById(R.id.user_header_img);
            closeImg=(ImageView)itemView.findViewById(R.id.close_img);
            nameTv=(TextView)itemView.findViewById(R.id.user_name_tv);
            infoTv=(TextView)itemView.findViewById(R.id.user_info_tv);
            operateTv=(TextView)itemView.findViewById(R.id.operate_tv);
            operateLayout=itemView.findViewById(R.id.operate_layout);
        }
    }
}
