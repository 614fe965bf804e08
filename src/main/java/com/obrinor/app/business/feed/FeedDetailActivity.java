/*
 * Shows one feed post in full, with tabs below it that list its forwards, comments and praises,
 * plus share, comment and praise actions. If the intent carries a feed item it is drawn at once,
 * and a fresh copy is always fetched from "v3/feed/detail". displayContent sets up the cell on the
 * first pass, updates the counts on every pass, and builds the three list fragments once. Praise,
 * comment, share, collect and delete actions call the network, then post EventBus events. The
 * activity's own subscribers pick up some of those events to adjust the counts and refresh the
 * matching tab list.
 */
package com.obrinor.app.business.feed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.EDBrowser;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.base.BaseListFragment;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.share.ShareDialog;
import com.obrinor.app.component.scrollLayout.ScrollableLayout;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.component.view.PhotoNoteView;
import com.obrinor.app.component.whilepicker.popup.BottomOperatePopup;
import com.obrinor.app.component.widget.CommentPopup;
import com.obrinor.app.component.widget.FeedCell;
import com.obrinor.app.component.widget.IFragmentPagerAdapter;
import com.obrinor.app.component.widget.ITabLayout;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.component.widget.IViewPager;
import com.obrinor.app.component.widget.IWebView;
import com.obrinor.app.component.widget.MultiplePhotoWidget;
import com.obrinor.app.event.CommentEvent;
import com.obrinor.app.event.FeedEvent;
import com.obrinor.app.event.PraisedEvent;
import com.obrinor.app.event.ShareEvent;
import com.obrinor.app.event.ThirdShareEvent;
import com.obrinor.app.model.AtInfo;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.AnimationUtils;
import com.obrinor.app.utils.AssembleFactory;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.FeedOperateUtils;
import com.obrinor.app.utils.StringUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedDetailActivity extends BaseToolBarActivity implements View.OnClickListener, BottomOperatePopup.ItemClickListener {
    private ITabLayout categoryTabLayout;
    private TextView commentTv;
    private TextView praisedTv;
    private FeedCell feedCell;
    /**
     * Id used for every request; read from the "id" extra (0 when absent) and overwritten with the
     * item's id when a usable item was passed in.
     */
    private long feedId;
    private FeedItem feedItem;
    private ScrollableLayout scrollableLayout;
    private IViewPager vpContainer;
    /**
     * Menu entries for the toolbar popup, built on the first tap and reused; index 0 is always the
     * collect/uncollect entry and is rewritten before each show.
     */
    Integer[] stringids = null;
    /**
     * Forward, comment and praised list fragments in that order, so pager index 0, 1 and 2 map to
     * them; null until displayContent first runs.
     */
    List<BaseFragment> fragments;
    FeedOperateListFragment forwardFag, commentListFragment, praisedFag;
    /**
     * Which tab to open, from the "type" extra: -1 (the default) selects index 1, 0 to 2 select
     * that index, any other value leaves the pager alone.
     */
    private int showType;
    /**
     * Null when the intent has no "page_id" extra, so absence can be told apart from an id of 0.
     */
    private Long sourcePageId;
    private TextView shareNumTv;
    private TextView commentNumTv;
    private TextView praisedNumTv;
    private ImageView praisedImg;
    /**
     * Guards the one-time cell setup in displayContent; receiveFeedEvent resets it on UPDATE so
     * the next displayContent repeats that setup.
     */
    private boolean hasDisplay;
    private CellHeaderView headerView;
    /**
     * Computed before displayContent runs, because the list fragments capture it once when they
     * are created.
     */
    private boolean isMine;
    private BottomOperatePopup actionPop;
    /**
     * Created on the first share tap and kept for later taps.
     */
    ShareDialog shareDialog;
    private ProgressBar articleLoadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_feed_detail);
        EventBus.getDefault().register(this);

    }

    /**
     * Only reads extras into fields; nothing is drawn here, so onLoad decides whether a passed-in
     * item can be shown before the network reply.
     */
    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        feedId = intent.getLongExtra("id", 0);
        showType = intent.getIntExtra("type", -1);
        feedItem = (FeedItem) intent.getSerializableExtra("feed_item");
        sourcePageId = intent.hasExtra("page_id") ? intent.getLongExtra("page_id", 0) : null;

    }

    /**
     * Looks up the views that later callbacks use without null checks, so it must run before
     * initListeners and onLoad.
     */
    @Override
    public void onInitViews() {
        super.onInitViews();
        scrollableLayout =  (ScrollableLayout) findViewById(R.id.scroll_layout);
        feedCell =  (FeedCell) findViewById(R.id.content_feed_cell);
        feedCell.setPicNoLimit(true);
        feedCell.showPhotoNotes(true);
        feedCell.hideBottomOperate();
        feedCell.setBackgroundResource(R.drawable.dark_press_bg);
        headerView = feedCell.getHeaderView();
        feedCell.getContentTv().setTextIsSelectable(true);
        categoryTabLayout =  (ITabLayout) findViewById(R.id.category_tablayout);
        vpContainer =  (IViewPager) findViewById(R.id.vp_container);

        commentTv =  (TextView) findViewById(R.id.operate_comment_tv);
        praisedTv =  (TextView) findViewById(R.id.operate_praise_tv);
        praisedImg =  (ImageView) findViewById(R.id.operate_praise_img);

        // Each tab label is the first child of a freshly inflated widget_tablayout_tv; these three
        // TextViews become the custom tab views in displayContent.
        shareNumTv =  (TextView) ((ViewGroup)LayoutInflater.from(this).inflate(R.layout.widget_tablayout_tv, null)).getChildAt(0);
        commentNumTv =  (TextView) ((ViewGroup)LayoutInflater.from(this).inflate(R.layout.widget_tablayout_tv, null)).getChildAt(0);
        praisedNumTv =  (TextView) ((ViewGroup)LayoutInflater.from(this).inflate(R.layout.widget_tablayout_tv, null)).getChildAt(0);
        articleLoadingBar =  (ProgressBar) findViewById(R.id.article_loading_bar);
    }

    /**
     * The toolbar gets a fixed title, and its right view opens the action popup.
     */
    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.setMiddleText("益动");
        iToolbar.getRightView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps before any feed item is known do nothing.
                if (feedItem != null) {
                    // The entry list is fixed on the first tap: the owner gets edit (only for
                    // types 1 and 2) and delete, everyone else gets complaint.
                    if (actionPop == null) {
                        actionPop = new BottomOperatePopup(activity);
                        List<Integer> items = new ArrayList<Integer>();
                        items.add(R.string.default_collection);
                        items.add(R.string.copy_link);
                        if (showDeleteItem()) {
                            if (feedItem.getType() == 1 || feedItem.getType() == 2) {
                                items.add(R.string.default_edit);
                            }
                            items.add(R.string.default_delete);
                        } else {
                            items.add(R.string.default_complaint);
                        }
                        stringids = items.toArray(new Integer[items.size()]);
                    }
                    // Collect state can change between taps, so only this entry is refreshed. For
                    // example, after a successful collect, isCollected is true and the entry
                    // becomes cancel_collect.
                    stringids[0] = feedItem.isCollected() ? R.string.cancel_collect : R.string.default_collection;
                    // The popup reports the chosen string id back to onItemClick through this
                    // activity; the delete id is passed as a further argument.
                    actionPop.show(stringids, FeedDetailActivity.this, R.string.default_delete);
                }

            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
        findViewById(R.id.operate_share_layout).setOnClickListener(this);
        findViewById(R.id.operate_comment_layout).setOnClickListener(this);
        findViewById(R.id.operate_praise_layout).setOnClickListener(this);
        // Keeps the scrollable layout tied to the list on the selected page; the null check covers
        // page events that come before the fragments exist.
        vpContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (fragments != null) {
                    BaseListFragment fragment = (BaseListFragment) fragments.get(position);
                    scrollableLayout.getHelper().setCurrentScrollableContainer(fragment);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        feedCell.setHeaderOperateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header action only fires for relation type -2, the value the header shows as
                // actionable.
                if (feedItem != null && feedItem.getCreatorInfo() != null && feedItem.getCreatorInfo().getRelationType() == -2) {
                    // For source 3 the creator id is sent to "v3/common_page/follow"; on success
                    // the relation becomes 0. Other sources go through operateRelation(4, …),
                    // which sets it to -3. Either way the header is redrawn from the new value.
                    if (feedItem.getSource() == 3) {
                        MobclickAgent.onEvent(activity, "add_follow");
                        RequestImp requestImp = new RequestImp();
                        try {
                            requestImp.setRequestBody(new JSONObject().put("id", feedItem.getCreatorInfo().getId()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        NetClient.post("v3/common_page/follow", requestImp, String.class, new HttpDataCallback<String>() {

                            @Override
                            public void onSuccess(String data) {
                                activity.showEdnToast("关注成功");
                                feedItem.getCreatorInfo().setRelationType(0);
                                headerView.setFriendType(feedItem.getCreatorInfo().getRelationType());
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                activity.showEdnToast(msg);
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
                    } else {
                        NetClient.operateRelation(4, feedItem.getCreatorInfo().getId(), new HttpDataCallback<String>() {

                            @Override
                            public void onSuccess(String data) {
                                showEdnToast("已发送好友请求");
                                feedItem.getCreatorInfo().setRelationType(-3);
                                headerView.setFriendType(feedItem.getCreatorInfo().getRelationType());
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                showEdnToast(msg);
                            }

                            @Override
                            public void onStart() {
                                showLoadingDialog("");
                            }

                            @Override
                            public void onFinish() {
                                dismissLoadingDialog();
                            }
                        });
                    }

                }
            }
        });
        // Creator taps follow the same source 3 split: a public page home for source 3, otherwise
        // a user home.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedItem != null && feedItem.getCreatorInfo() != null) {
                    if (feedItem.getSource() == 3) {
                        UIHelper.goPublicPageHome(activity, feedItem.getCreatorInfo().getId());
                    } else {
                        UIHelper.goUserHome(activity, feedItem.getCreatorInfo().getId(), null);
                    }
                }
            }
        });
        // Taps on the cell's body open the screen that fits the feed type; the empty
        // onOperateClick matches the hidden bottom bar.
        feedCell.setOperateClickListener(new FeedCell.FeedCellClickListener() {
            @Override
            public void onOperateClick(View v, FeedItem item) {
            }

            @Override
            public void onContentClick(View v, FeedItem item) {
                // A tap on the cell itself, or on a view tagged "content", does not fall through
                // to the type switch below.
                if (v instanceof FeedCell || TextUtils.equals((CharSequence) v.getTag(), "content")) {
                    // clicking the text of a forwarded feed opens the original feed
                    if (!(v instanceof FeedCell) && item.getType() == 4 && item.getRetweetFeed() != null) {
                        UIHelper.goFeedDetailAty(activity, item.getRetweetFeed().getId(), null, sourcePageId, -1);
                    }
                    return;
                }
                // Types 1, 13 and 14 always open the gallery at index 0. Type 3 opens it only if
                // there are pictures. Type 4 opens the forwarded feed in a new detail screen.
                // Types 7, 8 and 9 open a link, a user and a page, 6, 11 and 15 an event, and 5
                // and 10 a group. Other types do nothing.
                switch (item.getType()) {
                    case 1:
                    case 13:
                    case 14:
                        UIHelper.showPhotoGalleryInFeed(activity, v, null, item, 0);
                        break;
                    case 3:
                        if (item.getPicInfo() == null || item.getPicInfo().isEmpty()) {
                            return;
                        }
                        UIHelper.showPhotoGalleryInFeed(activity, v, null, item, 0);
                        break;
                    case 4:
                        UIHelper.goFeedDetailAty(activity, item.getRetweetFeed().getId(), null, sourcePageId, -1);
                        break;
                    case 9:
                        UIHelper.goPublicPageHome(activity, item.getPageinfo().getId());
                        break;
                    case 8:
                        UIHelper.goUserHome(activity, item.getUserinfo().getId(), null);
                        break;
                    case 7:
                        UIHelper.openLink(activity, item.getGpsInfo().getGpsUrl(), false);
                        break;
                    case 2:
                        // An outside video opens its html url. An auditing video is played as
                        // local, taking its url from localVideoPaths (keyed by the id as a string)
                        // when the url is empty. Any other video plays as stored, and its local
                        // path entry is then dropped.
                        if (item.getVideoInfo().isOut()) {
                            UIHelper.openLink(activity, item.getVideoInfo().getHtmlUrl(), false);
                        } else if (item.getVideoInfo().isAuditing()) {
                            if (TextUtils.isEmpty(item.getVideoInfo().getUrl())) {
                                item.getVideoInfo().setUrl(AssembleFactory.localVideoPaths.get("" + item.getId()));
                            }
                            UIHelper.playFeedVideo(activity, item, true);
                        } else {
                            UIHelper.playFeedVideo(activity, item, item.getVideoInfo().isLocal());
                            AssembleFactory.localVideoPaths.remove("" + item.getId());
                        }
                        break;
                    case 6:
                    case 11:
                    case 15:
                        UIHelper.goEventDetail(activity, item.getPartyInfo().getId());
                        break;
                    case 5:
                    case 10:
                        UIHelper.goGroupHome(activity, item.getGroupInfo().getId());
                        break;
                }
            }
        });

        // A tapped photo note is looked up by name: no data or infoType 1 opens a user home by
        // that name with id 0, infoType 3 opens the public page, other infoTypes do nothing, and a
        // failed request falls back to the user home by name.
        feedCell.setOnNoteClickListener(new PhotoNoteView.OnNoteClickListener() {
            @Override
            public void onNoteClick(View v, final String note) {
                final RequestImp requestImp = new RequestImp();
                try {
                    requestImp.setRequestBody(new JSONObject().put("name", note));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NetClient.post("v3/user/atInfo", requestImp, AtInfo.class, new DefHttpDataCallBack<AtInfo>() {
                    @Override
                    public void onSuccess(AtInfo data) {
                        super.onSuccess(data);
                        if (data == null) {
                            UIHelper.goUserHome(activity, 0, note);
                        } else if (data.infoType == 1)
                            UIHelper.goUserHome(activity, 0, note);
                        else if (data.infoType == 3) {
                            UIHelper.goPublicPageHome(activity, data.getId());
                        }
                    }


                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        UIHelper.goUserHome(activity, 0, note);
                    }
                });
            }
        });
    }

    /**
     * With no passed-in item, only the network load runs. With one, it is shown right away if
     * usable, then refreshed from the network.
     */
    @Override
    protected void onLoad() {
        super.onLoad();
        if (feedItem == null) {
            loadFeedDetail();
        } else {
            // A passed-in item is drawn only with a positive id, not deleted and with creator
            // info; otherwise the screen waits for loadFeedDetail.
            if (feedItem != null && feedItem.getId() > 0 && !feedItem.isDelete() && feedItem.getCreatorInfo() != null) {
                feedId = feedItem.getId();
                // showDeleteItem reads the feedItem field, so the field must hold the item being
                // shown before this call.
                isMine = showDeleteItem();
                if (isMine || feedItem.getCreatorInfo().getRelationType() == 0) {
                    headerView.hideOperateView();
                } else {
                    // The header type is changed only when it differs, then the relation state is
                    // drawn; the owner, or a relation type of 0, hides the action view instead.
                    int type = feedItem.getSource() == 3 ? CellHeaderView.IN_MAIN_PAGE : CellHeaderView.IN_USER;
                    if (headerView.getType() != type) {
                        headerView.setType(type);
                    }
                    headerView.setFriendType(feedItem.getCreatorInfo().getRelationType());
                }
                displayContent(feedItem);
            }
            loadFeedDetail();
        }

    }

    /**
     * Posts the feed id to "v3/feed/detail" and replaces feedItem only with a reply that passes
     * the same checks as onLoad; any other reply shows a single-button dialog that finishes the
     * activity.
     */
    private void loadFeedDetail() {
        RequestImp requestImp = new RequestImp();
        try {
            requestImp.setRequestBody(new JSONObject().put("id", feedId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetClient.post("v3/feed/detail", requestImp, FeedItem.class, new HttpDataCallback<FeedItem>() {
            @Override
            public void onSuccess(FeedItem data) {
                if (data != null && data.getId() > 0 && !data.isDelete() && data.getCreatorInfo() != null) {
                    feedItem = data;
                    // Article content (type 3) is turned from HTML into plain text, but only for
                    // server data; a passed-in item keeps its content as given.
                    if (data.getType() == 3 && !TextUtils.isEmpty(feedItem.getContent())) {
                        feedItem.setContent(Html.fromHtml(feedItem.getContent()).toString());
                    }
                    // feedItem was assigned just above, which showDeleteItem depends on; isMine
                    // must also be set before displayContent creates the fragments.
                    isMine = showDeleteItem();
                    if (isMine || data.getCreatorInfo().getRelationType() == 0) {
                        headerView.hideOperateView();
                    } else {
                        int type = data.getSource() == 3 ? CellHeaderView.IN_MAIN_PAGE : CellHeaderView.IN_USER;
                        if (headerView.getType() != type) {
                            headerView.setType(type);
                        }
                        headerView.setFriendType(data.getCreatorInfo().getRelationType());
                    }
                    displayContent(data);
                } else {
                    UIHelper.showSingleButoonDialog(activity, "该动态不存在", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast(msg);
            }

            // The loading dialog only shows when nothing is on screen yet; a background refresh
            // over a passed-in item stays silent.
            @Override
            public void onStart() {
                if (feedItem == null) {
                    showLoadingDialog("");
                }
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        }, 2);
    }

    /**
     * Safe to call repeatedly: the cell setup and the fragments are made only once, while the
     * count labels and the praised icon follow every data passed in.
     */
    private void displayContent(FeedItem data) {
        if (!hasDisplay) {
            hasDisplay = true;
            // Articles (type 3) get a WebView client, and the tabs and pager are shown only once
            // the page finishes; other types show them at once.
            if (data.getType() == 3) {
                headerView.setBackgroundResource(R.drawable.bg_white_rect);
                feedCell.getContentTv().setPadding(DisplayUtil.dip2px(16), DisplayUtil.dip2px(10), DisplayUtil.dip2px(11), DisplayUtil.dip2px(10));
                feedCell.setArticleWebviewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // A link to another site opens in EDBrowser, not in this page with AppObj.
                        return url.startsWith("http") && !EDBrowser.isOwnHost(url) && UIHelper.openLink(activity, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        articleLoadingBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Network images are unblocked only after the page finishes. The header
                        // collapse waits for the article height, so it runs here with a delay
                        // rather than at tab setup.
                        view.getSettings().setBlockNetworkImage(false);
                        articleLoadingBar.setVisibility(View.GONE);
                        vpContainer.setVisibility(View.VISIBLE);
                        categoryTabLayout.setVisibility(View.VISIBLE);
                        super.onPageFinished(view, url);
                        handleSmooth(false);
                    }

                    // An IWebView handles its own interception through ensureMemorySafely; any
                    // other view uses the default.
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        return view instanceof IWebView ? ((IWebView) view).ensureMemorySafely(url)
                                : super.shouldInterceptRequest(view, url);
                    }
                });
            } else {
                vpContainer.setVisibility(View.VISIBLE);
                categoryTabLayout.setVisibility(View.VISIBLE);
            }
            // Photos open the gallery at the tapped index, reading the feedItem field so a later
            // refresh of the field is what opens.
            feedCell.setPhotoItemClickListener(new MultiplePhotoWidget.OnPhotoItemClickListener() {
                @Override
                public void onPhotoItemClick(View view, int index) {
                    UIHelper.showPhotoGalleryInFeed(activity, view, feedCell.getMultiplePhotoWidget(), feedItem, index);
                }
            });
            feedCell.setFeedItem(data);
        }
        // Counts are rewritten on each pass, so the network refresh corrects numbers from a
        // passed-in item.
        shareNumTv.setText(getString(R.string.share_num_parameter, data.getForwardNum()));
        commentNumTv.setText(getString(R.string.comment_num_parameter, data.getCommentNum()));
        praisedNumTv.setText(getString(R.string.praised_num_parameter, data.getPraiseNum()));
        // The icon is only switched to the selected form here; an unpraised feed keeps whatever
        // the icon already shows.
        if (data.isPraised()) {
            praisedImg.setImageResource(R.mipmap.com_thumbsel);
        }
        // Tabs are added in forward, comment, praised order to match the fragment list; all three
        // fragments share one Bundle holding the feed id.
        if (this.fragments == null) {
            categoryTabLayout.addTab(categoryTabLayout.newTab().setCustomView(shareNumTv));
            categoryTabLayout.addTab(categoryTabLayout.newTab().setCustomView(commentNumTv));
            categoryTabLayout.addTab(categoryTabLayout.newTab().setCustomView(praisedNumTv));
            Bundle data1 = new Bundle();
            data1.putLong("id", data.getId());
            fragments = new ArrayList<>();
            forwardFag = new FeedOperateListFragment().listType(FeedOperateListFragment.TYPE_FORWARD).setIsMine(isMine);
            forwardFag.setArguments(data1);
            fragments.add(forwardFag);
            // Only the comment list gets source 5, the scroll layout and the reply page id; source
            // 5 is what receiveCommentEvent filters on.
            commentListFragment = new FeedOperateListFragment().listType(FeedOperateListFragment.TYPE_COMMENT).setIsMine(isMine).source(5).setScrollableLayout(scrollableLayout).setReplySourcePageId(sourcePageId);
            commentListFragment.setArguments(data1);
            fragments.add(commentListFragment);
            praisedFag = new FeedOperateListFragment().listType(FeedOperateListFragment.TYPE_PRAISED).setIsMine(isMine);
            praisedFag.setArguments(data1);
            fragments.add(praisedFag);
            IFragmentPagerAdapter adapter = new IFragmentPagerAdapter(getSupportFragmentManager(), fragments);
            vpContainer.setAdapter(adapter);
            categoryTabLayout.setupWithViewPager(vpContainer, false);
            // Fragment 0 is made the scroll container first; handleSmooth's setCurrentItem then
            // fires onPageSelected, which moves it to the selected page.
            BaseListFragment fragment = (BaseListFragment) fragments.get(0);
            scrollableLayout.getHelper().setCurrentScrollableContainer(fragment);
            // Articles skip this, because their header height is only final after onPageFinished,
            // which calls handleSmooth(false).
            if (data.getType() != 3) {
                handleSmooth(true);
            }
        }
    }

    /**
     * Selects the tab from showType and, for 0 to 2, scrolls the layout by the header height so
     * the list fills the screen. left true waits for a non-zero header height before scrolling;
     * false waits a fixed 100 ms.
     */
    private void handleSmooth(boolean left) {
        switch (showType) {
            // -1 only switches to the comment tab (index 1) and does not collapse the header.
            case -1:
                vpContainer.setCurrentItem(1);
                break;
            case 0:
            case 1:
            case 2:
                vpContainer.setCurrentItem(showType);
                if (left) {
                    // wait until the header has been laid out before scrolling past it
                    scrollableLayout.getHeaderLayout().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            if (scrollableLayout.getHeaderHeight() > 0) {
                                scrollableLayout.smoothTo(scrollableLayout.getHeaderHeight());
                                // The listener removes itself only after a scroll with a non-zero
                                // height, so layouts where the height is still 0 keep waiting.
                                scrollableLayout.getHeaderLayout().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                } else {
                    scrollableLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollableLayout.smoothTo(scrollableLayout.getHeaderHeight());
                        }
                    }, 100);
                }
                break;
        }
    }


    /**
     * All three bottom actions are ignored until a feed item is known.
     */
    @Override
    public void onClick(View v) {
        if (feedItem != null) {
            switch (v.getId()) {
                case R.id.operate_share_layout:
                    // The dialog is built on the first tap and reused, so its share info reflects
                    // the feed as it was at that moment. The feed to forward is set on every tap:
                    // ShareDialog.feedItem is shared by every dialog.
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(activity);
                        // Share types above 3 become -1. The image is the first picture's middle
                        // size, else the video cover, else the creator's photo.
                        int type = feedItem.getType();
                        String imageFsp;
                        if (type > 3) {
                            type = -1;
                        }
                        if (feedItem.getPicInfo() != null && feedItem.getPicInfo().size() > 0) {
                            imageFsp = feedItem.getPicInfo().get(0).getBmiddle().getUrl();
                        } else if (feedItem.getVideoInfo() != null && feedItem.getVideoInfo().getHeadPicUrl() != null) {
                            imageFsp = feedItem.getVideoInfo().getHeadPicUrl().getUrl();
                        } else {
                            imageFsp = feedItem.getCreatorInfo().getHeadPhoto();
                        }
                        shareDialog.setFullShareInfo(feedItem.getTitle(), feedItem.getContent(), feedItem.getWebUrl(), imageFsp, type);
                    }
                    shareDialog.setFeedItem(feedItem);
                    shareDialog.show();
                    break;
                case R.id.operate_comment_layout:
                    MobclickAgent.onEvent(activity, "feed_comment_click");
                    // The popup key "feed_" plus the id ties it to this feed; a submit goes to
                    // commentPopupListener.
                    UIHelper.showCommentPopup(getSupportFragmentManager(), commentPopupListener, "feed_" + feedId);
                    break;
                // Praise is optimistic: the flag, count and icon flip first, then praised sends
                // the request, and a failure flips them back.
                case R.id.operate_praise_layout:
                    updatePraisedState();
                    AnimationUtils.playHeartbeatAnimation(praisedImg, false);
                    praised(v);
                    break;
            }
        }
    }

    /**
     * The tapped view stays disabled while the request runs, so a second tap cannot flip the state
     * while the first is unresolved.
     */
    private void praised(final View view) {
        FeedOperateUtils.praised(feedId, new HttpDataCallback<String>() {

            @Override
            public void onStart() {
                view.setEnabled(false);
            }

            @Override
            public void onFinish() {
                view.setEnabled(true);
            }

            @Override
            public void onSuccess(String data1) {
                // The count label is only updated on success, using the count already changed by
                // updatePraisedState; for example 5 becomes 6 on a first praise.
                praisedNumTv.setText(getString(R.string.praised_num_parameter, feedItem.getPraiseNum()));
                praisedFag.refresh();
                EventBus.getDefault().post(new PraisedEvent(feedItem.isPraised(), 1, feedId));
            }

            @Override
            public void onFailure(int code, String msg) {
                showNormToast("请稍后操作");
                // Calling the toggle again undoes the optimistic change, so 6 praised goes back to
                // 5 not praised.
                updatePraisedState();
            }
        });
    }


    /**
     * Flips the praised flag and moves the count by one in the matching direction, then swaps the
     * icon to match; it must be called exactly once per tap plus once per failed request.
     */
    private void updatePraisedState() {
        int num = feedItem.getPraiseNum();
        if (feedItem.isPraised()) {
            feedItem.setPraised(false);
            feedItem.setPraiseNum(num - 1);
            praisedImg.setImageResource(R.mipmap.com_thumb);
        } else {
            feedItem.setPraised(true);
            feedItem.setPraiseNum(num + 1);
            praisedImg.setImageResource(R.mipmap.com_thumbsel);
        }
    }

    /**
     * Sends a comment with reply id 0; the source page id is attached only when the viewer owns
     * the feed.
     */
    private CommentPopup.CommentPopupListener commentPopupListener = new CommentPopup.CommentPopupListener() {

        @Override
        public void onSubmit(String content) {
            NetClient.post("v3/feed/comment/save", RequestCreator.comment(feedId, 0, content, isMine ? sourcePageId : null),
                    String.class, new HttpDataCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            // This event carries source 5 and this feed id, so receiveCommentEvent
                            // bumps the count and refreshes the comment list.
                            EventBus.getDefault().post(new CommentEvent(true, feedId, 0, 5));
                            showNormToast("评论成功");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            showEdnToast(msg);
                        }

                        @Override
                        public void onStart() {
                            showLoadingDialog("评论中...");
                        }

                        @Override
                        public void onFinish() {
                            dismissLoadingDialog();
                        }
                    });
        }

        @Override
        public void onPopDismiss(String content) {

        }
    };


    /**
     * Handles the popup entries by string id. Collect uses flag 0 and uncollect uses flag 1. Each
     * success updates the local flag and posts an UPDATE FeedEvent, which receiveFeedEvent also
     * handles here.
     */
    @Override
    public void onItemClick(int stringId) {
        switch (stringId) {
            case R.string.cancel_collect:
                FeedOperateUtils.collection(feedItem.getId(), 1, new HttpDataCallback<String>() {

                    @Override
                    public void onSuccess(String data) {
                        activity.showEdnToast("取消收藏成功");
                        feedItem.setCollected(false);
                        EventBus.getDefault().post(new FeedEvent(feedItem, FeedEvent.FeedOperateType.UPDATE));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        activity.showEdnToast(msg);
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
            // Copies only when a web url exists; otherwise nothing happens and no toast is shown.
            case R.string.copy_link:
                if (feedItem != null && !TextUtils.isEmpty(feedItem.getWebUrl())) {
                    StringUtils.copyText(this, feedItem.getWebUrl());
                    showNormToast("复制完成");
                }
                break;
            case R.string.default_collection:
                FeedOperateUtils.collection(feedItem.getId(), 0, new HttpDataCallback<String>() {

                    @Override
                    public void onSuccess(String data) {
                        activity.showEdnToast("收藏成功");
                        feedItem.setCollected(true);
                        EventBus.getDefault().post(new FeedEvent(feedItem, FeedEvent.FeedOperateType.UPDATE));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        activity.showEdnToast(msg);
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
            case R.string.default_complaint:
                MobclickAgent.onEvent(activity, "feed_complain_click");
                UIHelper.complaint(activity, feedItem.getId());
                break;
            // Delete asks first. On success a DELETE FeedEvent is posted and the activity
            // finishes; the cancel handler does nothing.
            case R.string.default_delete:
                UIHelper.showCenterDialogWithCancleCallback(activity, "确定删除这条动态吗？", null, null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FeedOperateUtils.delete(feedItem.getId(), new HttpDataCallback<String>() {

                            @Override
                            public void onSuccess(String msg) {
                                activity.showEdnToast("删除成功");
                                // receiveFeedEvent here ignores DELETE, so the event is only for
                                // other subscribers.
                                EventBus.getDefault().post(new FeedEvent(feedItem, FeedEvent.FeedOperateType.DELETE));
                                finish();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                activity.showEdnToast(msg);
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
            // Edit is only offered for types 1 and 2, as fixed when the menu was built.
            case R.string.default_edit:
                UIHelper.editFeed(activity, feedItem);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receiveCommentEvent(CommentEvent event) {
        // Only events with source 5 and this feed's id change the count. Deletions only lower the
        // number, while additions also refresh the comment list.
        if (event.isSuccess() && event.source == 5) {
            if (event.getFeedId() == feedId) {
                if (event.isDelete) {
                    feedItem.setCommentNum(feedItem.getCommentNum() - 1);
                    commentNumTv.setText(getString(R.string.comment_num_parameter, feedItem.getCommentNum()));
                } else {
                    feedItem.setCommentNum(feedItem.getCommentNum() + 1);
                    commentNumTv.setText(getString(R.string.comment_num_parameter, feedItem.getCommentNum()));
                    commentListFragment.refresh();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receiveThirdShareEvent(final ThirdShareEvent event) {
        // After an outside share succeeds, the item held in ShareDialog.feedItem is forwarded to
        // "v3/feed/forward". The static field is cleared first, so any later receiver, such as
        // another instance of this activity, finds it null and skips.
        if (ShareDialog.feedItem != null && event.success) {
            final FeedItem feedItem = ShareDialog.feedItem.clone();
            ShareDialog.feedItem = null;
            RequestImp requestImp = RequestCreator.forwardFeed("", -1, feedItem, null, null);
            NetClient.post("v3/feed/forward", requestImp, String.class, new DefHttpDataCallBack<String>() {
                @Override
                public void onSuccess(String data) {
                    // The ShareEvent carries source 5 and the forwarded id, so receiveShareEvent
                    // refreshes the forward list when that id is this feed.
                    EventBus.getDefault().post(new ShareEvent(event.platformType, true, feedItem.getId(), 5));
                }
            });
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receiveShareEvent(ShareEvent event) {
        if (event.sourceType == 5 && event.id == feedId && event.success) {
            forwardFag.refresh();
        }
    }

    /**
     * The feed cell follows the activity lifecycle so its media can pause, resume and be released.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (feedCell != null) {
            feedCell.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (feedCell != null) {
            feedCell.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (feedCell != null)
            feedCell.onDestroy();
        super.onDestroy();
    }

    /**
     * True when the logged-in user created the feed, or when the creator's pId equals the user's
     * id; false with no login or no creator info. It reads the feedItem field, so that field must
     * not be null.
     */
    private boolean showDeleteItem() {
        return feedItem.getCreatorInfo() != null && loginUser != null && (feedItem.getCreatorInfo().getId() == loginUser.getId()
                || (feedItem.getCreatorInfo().getpId() != null && feedItem.getCreatorInfo().getpId() == loginUser.getId()));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receiveFeedEvent(FeedEvent event) {
        // Events for another feed, or before any feed is known, are ignored.
        if (event.item == null || feedItem == null || event.item.getId() != feedItem.getId()) {
            return;
        }
        switch (event.type) {
            case UPDATE:
                // The event's item replaces the field and the cell is redrawn from it. hasDisplay
                // is cleared, so the next displayContent call (after a network load) runs the cell
                // setup again.
                hasDisplay = false;
                feedItem = event.item;
                if (feedCell != null) {
                    feedCell.updateFeedItem(event.item);
                }
                break;
            default:
                break;
        }
    }
}
