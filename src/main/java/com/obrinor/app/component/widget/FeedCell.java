/*
 * Renders one feed post as a FrameLayout with a creator header, a content area that depends on the
 * post type, expandable text, a topic line, an optional recommend label and a share/comment/praise
 * bar. setFeedItem empties contentLayout, switches on feedItem.getType() to inflate and fill a
 * type-specific layout, then calls fillBasicData for the text, header subtitle and counts.
 * Configuration setters such as setPicNoLimit, showPhotoNotes, setExpandStateExtra,
 * setFeedListInType and the listener setters are read during binding, so they take effect only if
 * called before setFeedItem. A retweet (type 4) nests a second FeedCell marked as a child, which
 * replaces the header with a plain name and hides the bottom bar. Taps reach FeedCellClickListener
 * through contentClick and the three operate layouts, while praise is also toggled locally on the
 * bound FeedItem.
 */
package com.obrinor.app.component.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.span.ColorClickedSpan;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.component.view.ExpandableTextContainer;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.view.PhotoEditView;
import com.obrinor.app.component.view.PhotoNoteView;
import com.obrinor.app.component.view.RichTextView;
import com.obrinor.app.component.whilepicker.util.DateUtils;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.SourceInfo;
import com.obrinor.app.model.SportsItemBean;
import com.obrinor.app.model.User;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.model.feed.GpsInfo;
import com.obrinor.app.model.feed.GroupInfo;
import com.obrinor.app.model.feed.PartyInfo;
import com.obrinor.app.model.feed.PicInfo;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.utils.AnimationUtils;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.ImageTools;
import com.obrinor.app.utils.StringUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 复杂的feed
 */
public class FeedCell extends FrameLayout {
    /**
     * Wraps the RichTextView for the post text; defaultInit, fillBasicData, setTopicCanClick and
     * getContentTv all cast getContentTv() to RichTextView.
     */
    private ExpandableTextContainer contentTv;
    /**
     * Topic line; its padding is reset per type in setFeedItem and its text is built in
     * fillBasicData from the item's topic list.
     */
    private RichTextView topicsTv;
    private CellHeaderView headerView;
    /**
     * userNameTv is shown only in child cells in place of headerView; the other three hold the
     * share, comment and praise counts or their default labels.
     */
    private TextView userNameTv, commentTv, forwardTv, praisedTv, recommendTv;
    /**
     * Switched between com_thumb and com_thumbsel by the praise handler and by fillBasicData to
     * mirror feedItem.isPraised().
     */
    private ImageView praisedImg;

    /**
     * Emptied at the start of every setFeedItem call and refilled with the layout for the post
     * type, so no content from a previous item survives a rebind.
     */
    private FrameLayout contentLayout;
    private ViewGroup operateLayout;
    private RichTextView titleTv;
    /**
     * Inflated only on the first bind that needs a recommend label; later binds toggle the
     * inflated view through the stub.
     */
    private ViewStub recommendStub;

    /**
     * Item currently bound; the click handlers read it at tap time, and setFeedItem treats a
     * non-null value as "already bound" when picNoLimit is set.
     */
    private FeedItem feedItem;

    /**
     * Read only in the single-picture branch of types 1 and 13, where it selects the PhotoEditView
     * with notes over the plain image.
     */
    private boolean showPhotoNotes;
    private PhotoNoteView.OnNoteClickListener onNoteClickListener;
    private WebViewClient articleWebviewClient;
    /**
     * Created only for type 3 posts in a non-child cell with picNoLimit set; onPause, onResume and
     * onDestroy forward to it when it exists.
     */
    private IWebView articleWebView;

    /**
     * Horizontal and vertical padding in pixels, read from dimension resources in defaultInit and
     * applied to the topic line and the GPS card.
     */
    private int padingLeft, padingTop;
    /**
     * True only for the nested cell built by the retweet branch; it hides the bottom bar, swaps
     * the header for a name line and drops the cell-level click listener.
     */
    private boolean isChild = false;

    /**
     * Detail mode: pictures are sized from the large image width instead of being clamped, content
     * text is not collapsed, articles load in a web view, and setFeedItem refuses to rebind.
     */
    private boolean picNoLimit;
    private FeedCellClickListener operateClickListener;
    /**
     * Compared with 4 and 8 in fillBasicData to decide whether posts from source 2 or 3 get the
     * plain time-and-type subtitle.
     */
    private int feedListInType;

    /**
     * Attached to the header's operate view on each top-level bind; child cells never use it.
     */
    private View.OnClickListener headerOperateClickListener;


    /**
     * 是否隐藏底部的按钮
     */
    private boolean hideBottomOperate = false;
    /**
     * 位列表中的位置
     */
    private Integer positonInList;
    /**
     * 是否某项是否被展开的集合
     */
    private SparseBooleanArray expandStateArray;
    private ColorClickedSpan.OnSpanStringClickListener onSpanStringClickListener;
    private LayoutInflater inflater;
    private Context context;
    private Resources res;
    /**
     * Keyed by feed id; holds the pic_layout view built for a multi-picture post so rebinding the
     * same id re-adds that view instead of inflating and loading the photos again.
     */
    private HashMap<Long, View> multiplePhotoArray;
    private MultiplePhotoWidget.OnPhotoItemClickListener photoItemClickListener;
    /**
     * Set only when a multi-picture layout is freshly inflated, so after a cache hit it still
     * refers to the widget of the last inflated post.
     */
    private MultiplePhotoWidget multiplePhotoWidget;

    public FeedCell(Context context) {
        // The one- and two-argument constructors chain into the three-argument one, so every
        // instance goes through defaultInit.
        this(context, null);
    }

    public FeedCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Stores the context, inflater and resources before defaultInit, which needs the inflater to
     * build the child views.
     */
    public FeedCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        inflater = LayoutInflater.from(context);
        res = getResources();

        defaultInit();
    }

    /**
     * Builds the fixed part of the cell once: padding values, the photo cache, the root layout,
     * view lookups and the three bottom-bar listeners; setFeedItem relies on every view found
     * here.
     */
    private void defaultInit() {
        padingLeft = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        padingTop = getResources().getDimensionPixelOffset(R.dimen.horizontalSpace_10);

        multiplePhotoArray = new HashMap<Long, View>();

        // Pressed-state background for the whole cell; setClipChildren(false) lets child views
        // draw beyond the cell's bounds.
        setBackgroundResource(R.drawable.press_bg_white_rect);
        setClipChildren(false);

        // attachToRoot is true, so the layout's children become children of this FrameLayout and
        // the findViewById calls below can reach them.
        inflater.inflate(R.layout.widget_feed_cell_root, this, true);

        headerView = (CellHeaderView) findViewById(R.id.feed_cell_header);
        headerView.setDefaultHeaderImg(R.mipmap.friends_defaultavatar);
        contentLayout = (FrameLayout) findViewById(R.id.feed_content);
        operateLayout = (ViewGroup) findViewById(R.id.feed_cell_bottom_layout);

        contentTv = (ExpandableTextContainer) findViewById(R.id.expand_text_view);
        topicsTv = (RichTextView) findViewById(R.id.feed_topic_tv);
        userNameTv = (TextView) findViewById(R.id.user_name_tv);
        commentTv = (TextView) findViewById(R.id.operate_comment_tv);
        forwardTv = (TextView) findViewById(R.id.operate_share_tv);
        praisedTv = (TextView) findViewById(R.id.operate_praise_tv);
        praisedImg = (ImageView) findViewById(R.id.operate_praise_img);
        titleTv = (RichTextView) findViewById(R.id.feed_title_tv);
        recommendStub = (ViewStub) findViewById(R.id.recommend_feed_state_stub);

        // Turns on the RichTextView's own touch handling in list mode; setPicNoLimit(true) turns
        // it off again.
        if (contentTv != null && contentTv.getContentTv() instanceof RichTextView) {
            ((RichTextView) contentTv.getContentTv()).enableTouchListener(true);
        }
        // Share and comment only forward to the listener; the tapped layout is passed as v so the
        // listener can tell the buttons apart by id.
        findViewById(R.id.operate_share_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateClickListener != null) {
                    operateClickListener.onOperateClick(v, feedItem);
                }
            }
        });
        findViewById(R.id.operate_comment_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateClickListener != null) {
                    operateClickListener.onOperateClick(v, feedItem);
                }
            }
        });
        // Praise forwards to the listener first, then flips the local state at once so the icon,
        // color and count change without waiting for any response.
        findViewById(R.id.operate_praise_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateClickListener != null) {
                    operateClickListener.onOperateClick(v, feedItem);
                }

                //点赞相关的事件本地处理
                int praisedNum = feedItem.getPraiseNum();
                // Example: praised with 3 likes becomes unpraised with 2 and shows "2"; praised
                // with 1 drops to 0 and shows the item_praise_only label; unpraised with 0 becomes
                // praised with 1.
                if (feedItem.isPraised()) {
                    praisedImg.setImageResource(R.mipmap.com_thumb);
                    praisedTv.setTextColor(getResources().getColor(R.color.text_gray));
                    --praisedNum;
                    feedItem.setPraiseNum(praisedNum);
                    feedItem.setPraised(false);
                    // The "<= 0" test also covers a stored count that was already zero or negative
                    // before the decrement.
                    if (praisedNum <= 0) {
                        praisedTv.setText(R.string.item_praise_only);
                    } else {
                        praisedTv.setText("" + praisedNum);
                    }
                } else {
                    praisedImg.setImageResource(R.mipmap.com_thumbsel);
                    praisedTv.setTextColor(getResources().getColor(R.color.text_yellow));
                    ++praisedNum;
                    feedItem.setPraiseNum(praisedNum);
                    feedItem.setPraised(true);
                    // The new count is written as a raw number here, while fillBasicData passes
                    // counts through StringUtils.formatFeedNum on the next bind.
                    praisedTv.setText("" + praisedNum);
                }

                // The heartbeat animation plays on both praise and unpraise.
                AnimationUtils.playHeartbeatAnimation(praisedImg, false);
            }
        });
    }

    /**
     * 文字过长展开的状态
     *
     * @param positonInList 在列表中的位置
     */
    public void setExpandStateExtra(SparseBooleanArray expandStateArray, Integer positonInList) {
        // Both values are stored and handed to contentTv.setText in fillBasicData, so the expanded
        // or collapsed state of a list row is kept per position; they are used only when both are
        // non-null.
        this.expandStateArray = expandStateArray;
        this.positonInList = positonInList;
    }

    /**
     * 重新填充数据
     */
    public void updateFeedItem(FeedItem feedItem) {
        // Clearing the field first gets past the picNoLimit guard in setFeedItem, so a detail-mode
        // cell can be refilled with fresh data.
        this.feedItem = null;
        setFeedItem(feedItem);
    }

    /**
     * 设置FeedItem
     */
    public void setFeedItem(final FeedItem feedItem) {
        // In picNoLimit mode only the first item is bound; later calls return before any view
        // changes until updateFeedItem clears the field.
        if (this.feedItem != null && picNoLimit) {
            return;
        }
        this.feedItem = feedItem;
        // The title is hidden on every bind and made visible again only by the list-mode article
        // branch.
        titleTv.setVisibility(GONE);

        // Removing all views detaches any cached multi-photo view too, which is why that view can
        // be added again on a later bind.
        contentLayout.removeAllViews();

        // Top-level posts with topics get bottom padding only; the GPS and external-video branches
        // below overwrite it with top padding as well.
        if (!isChild && feedItem.getTopics() != null && !feedItem.getTopics().isEmpty()) {
            topicsTv.setPadding(padingLeft, 0, padingLeft, padingTop);
        }
        // Types not listed below leave contentLayout empty, but the header, text and counts are
        // still filled by fillBasicData.
        switch (feedItem.getType()) {
            case 1:
            case 13: {
                // Types 1 and 13 show pictures; with a null or empty picture list the content area
                // stays empty.
                if (feedItem.getPicInfo() == null || feedItem.getPicInfo().isEmpty()) {
                    break;
                }
                // Two or more pictures go to MultiplePhotoWidget; the single-picture path below
                // runs only for exactly one picture.
                if (feedItem.getPicInfo().size() > 1) {
                    //多张照片,使用相同的显示方式
                    View view = multiplePhotoArray.get(feedItem.getId());
                    // A cache hit skips inflation entirely, so the photo click listener and the
                    // multiplePhotoWidget field are not refreshed for that post.
                    if (view == null) {
                        inflater.inflate(R.layout.stub_feed_pic, contentLayout);

                        // stub_feed_pic carries the single image, a spacer and the multi-photo
                        // widget, so the single-image views are hidden here.
                        contentLayout.findViewById(R.id.feed_pic_img).setVisibility(GONE);
                        contentLayout.findViewById(R.id.space_view).setVisibility(GONE);

                        multiplePhotoWidget = (MultiplePhotoWidget) contentLayout.findViewById(R.id.multiple_photos);
                        multiplePhotoWidget.setVisibility(VISIBLE);

                        // The pic_layout view is cached under the post id before the photos are
                        // loaded, so the next bind of this id takes the else branch below.
                        multiplePhotoArray.put(feedItem.getId(), contentLayout.findViewById(R.id.pic_layout));


                        // One bmiddle URL per PicInfo, in list order, is what the widget receives.
                        ArrayList<String> urls = new ArrayList<String>();
                        for (PicInfo picInfo : feedItem.getPicInfo()) {
                            urls.add(picInfo.getBmiddle().getUrl());
                        }

                        multiplePhotoWidget.setPhotos(urls);
                        multiplePhotoWidget.setPhotoItemClickListener(photoItemClickListener);
                        break;

                    } else {
                        contentLayout.addView(view);
                        break;
                    }

                }

                // 只有一张图片
                inflater.inflate(R.layout.stub_feed_pic, contentLayout);

                // Width over height of the bmiddle image, e.g. 600×1500 gives 0.4, which list mode
                // later raises to 0.5.
                final float aspect = 1.0f *
                        feedItem.getPicInfo().get(0).getBmiddle().getWidth() /
                        feedItem.getPicInfo().get(0).getBmiddle().getHeight();
                // Note mode hides the plain image and sets everything up in the note stub's
                // inflate callback, which fires when the stub is made visible below.
                if (showPhotoNotes) {
                    contentLayout.findViewById(R.id.feed_pic_img).setVisibility(GONE);
                    ViewStub noteStub = (ViewStub) contentLayout.findViewById(R.id.note_stub);
                    noteStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                        @Override
                        public void onInflate(ViewStub stub, View inflated) {
                            // aspect is final because the callback captures it, so a local copy
                            // holds any clamped value.
                            float realAspect = aspect;
                            final PhotoEditView photoEditView = (PhotoEditView) inflated;
                            photoEditView.setOnNoteClickListener(new PhotoNoteView.OnNoteClickListener() {
                                @Override
                                public void onNoteClick(View v, String note) {
                                    if (onNoteClickListener != null) {
                                        onNoteClickListener.onNoteClick(v, note);
                                    }
                                }
                            });
                            FrescoImgView pic = (FrescoImgView) photoEditView.getPhotoView();
                            // Detail mode caps the width at screen width minus 2×16 dp: with a
                            // 1080 px screen and 48 px per 16 dp, maxW is 984, so a large image
                            // 800 px wide stays 800 and one 1200 px wide becomes 984; height
                            // follows the aspect ratio.
                            if (picNoLimit) {
                                contentLayout.findViewById(R.id.space_view).setVisibility(GONE);
                                int maxW = DisplayUtil.getScreenWidth() - DisplayUtil.dip2px(16) * 2;
                                if (feedItem.getPicInfo().get(0).getLarge().getWidth() < maxW) {
                                    pic.setLayoutParams(
                                            new FrameLayout.LayoutParams(feedItem.getPicInfo().get(0).getLarge().getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT));
                                } else {
                                    pic.setLayoutParams(
                                            new FrameLayout.LayoutParams(maxW, FrameLayout.LayoutParams.WRAP_CONTENT));
                                }
                            } else if (aspect < 0.5) {
                                // In list mode, tall images are limited to a height of at most
                                // twice the width; in detail mode the true ratio is kept.
                                realAspect = 0.5f;
                            }
                            pic.setAspectRatio(realAspect);
                            pic.setImageAuto(feedItem.getPicInfo().get(0).getBmiddle().getUrl());
                            pic.setOnClickListener(contentClick);
                            // 根据标签信息增加照片注释
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The tags are added 200 ms later through this cell's message
                                    // queue, so they are applied after the inflate callback has
                                    // already returned.
                                    photoEditView.addTags(feedItem.getPicInfo().get(0).getDescriptions(), true);
                                }
                            }, 200);
                        }
                    });
                    // Making the stub visible inflates it and runs the callback above; the break
                    // keeps the plain-image code below from running.
                    noteStub.setVisibility(VISIBLE);
                    break;
                }
                // Plain single image, sized the same way as in note mode except that the explicit
                // width is set only when the large width fits the screen width.
                float realAspect = aspect;
                FrescoImgView pic = (FrescoImgView) contentLayout.findViewById(R.id.feed_pic_img);
                if (picNoLimit) {
                    contentLayout.findViewById(R.id.space_view).setVisibility(GONE);
                    // Images wider than the screen keep the width from the inflated layout, and
                    // only the spacer is hidden.
                    if (feedItem.getPicInfo().get(0).getLarge().getWidth() <= DisplayUtil.getScreenWidth()) {
                        pic.setLayoutParams(
                                new LinearLayout.LayoutParams(feedItem.getPicInfo().get(0).getLarge().getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                } else if (aspect < 0.5) {
                    realAspect = 0.5f;
                }
                pic.setAspectRatio(realAspect);
                pic.setImageAuto(feedItem.getPicInfo().get(0).getBmiddle().getUrl());
                pic.setOnClickListener(contentClick);
                break;
            }
            // Type 7 shows a sport record as a square-cornered CellHeaderView card; it needs both
            // the GPS info and its sport type, otherwise nothing is shown.
            case 7: {
                GpsInfo gpsInfo = feedItem.getGpsInfo();
                if (gpsInfo != null) {
                    SportsItemBean bean = feedItem.getGpsInfo().getSportType();
                    if (bean == null) {
                        break;
                    }

                    CellHeaderView gpsView = new CellHeaderView(context, new RoundingParams().setRoundAsCircle(false));
                    gpsView.hideOperateView();
                    gpsView.setBackgroundResource(R.drawable.selector_feed_content_gray);
                    gpsView.setPadding(padingLeft, padingTop, padingLeft, padingTop);

                    // The two -1 values are MATCH_PARENT for width and height.
                    contentLayout.addView(gpsView, -1, -1);

                    gpsView.setHeaderImg(bean.imgUrl);
                    // The title combines sport name, distance and elapsed time, with "00:00:00"
                    // used when the time string is empty.
                    gpsView.setTitle(context.getResources().getString(R.string.sport_distance_in_feed,
                            bean.typeName, feedItem.getGpsInfo().getDistances(),
                            TextUtils.isEmpty(feedItem.getGpsInfo().getShowTimed()) ? "00:00:00" : feedItem.getGpsInfo().getShowTimed()));

                    String speedStr;
                    // A sport type id other than 0 shows average speed in km/h; id 0 shows the
                    // pace value instead.
                    if (bean.getId() != 0)
                        speedStr = context.getResources().getString(R.string.default_avgSpeed) + "："
                                + feedItem.getGpsInfo().getAvgSpeed() + "km/h";
                    else
                        speedStr = context.getResources().getString(R.string.default_paceSpeed) + "："
                                + feedItem.getGpsInfo().getPaceSpeed();

                    // The subtitle string resource is parsed as HTML and receives the speed text
                    // and calories.
                    gpsView.setSubTitle(Html.fromHtml(
                            context.getResources().getString(R.string.sport_describe_in_feed,
                                    speedStr, feedItem.getGpsInfo().getCalories())));

                    gpsView.setOnClickListener(contentClick);
                    // Top and bottom padding put the topic line apart from the card above it.
                    topicsTv.setPadding(padingLeft, padingTop, padingLeft, padingTop);
                }
                break;
            }
            // Type 2 video: isOut picks the external-video card; otherwise a cover image sized by
            // its ratio is shown.
            case 2: {
                if (feedItem.getVideoInfo() != null) {
                    PicInfo.ImgUrlEntity coverImg = feedItem.getVideoInfo().getHeadPicUrl();

                    // 外链视频
                    if (feedItem.getVideoInfo().isOut()) {
                        // A missing cover image becomes an empty URL for the cover view.
                        String s = coverImg == null ? "" : coverImg.getUrl();
                        inflater.inflate(R.layout.item_feed_out_video, contentLayout);
                        View view1 = contentLayout.findViewById(R.id.out_video_layout);
                        ((FrescoImgView) contentLayout.findViewById(R.id.cover_img)).setImageAuto(s);

                        TextView nameTv = (TextView) contentLayout.findViewById(R.id.video_name_tv);
                        TextView desTv = (TextView) contentLayout.findViewById(R.id.video_des_tv);

                        // Description and title are set only when non-empty, so otherwise the
                        // layout's own text stays.
                        if (!TextUtils.isEmpty(feedItem.getVideoInfo().getDescription())) {
                            desTv.setText(feedItem.getVideoInfo().getDescription());
                        }
                        if (!TextUtils.isEmpty(feedItem.getVideoInfo().getTitle())) {
                            nameTv.setText(feedItem.getVideoInfo().getTitle());
                        }

                        view1.setOnClickListener(contentClick);
                        topicsTv.setPadding(padingLeft, padingTop, padingLeft, padingTop);
                    } else {
                        // 本地视频
                        inflater.inflate(R.layout.stub_feed_video, contentLayout);

                        FrescoImgView videoPic = (FrescoImgView) contentLayout.findViewById(R.id.feed_video_cover_img);
                        if (coverImg != null) {
                            // Example: a 1280×720 cover gives 1.78 and is shown at that ratio with
                            // the spacer hidden; 720×1280 gives 0.56 and in list mode is shown
                            // square with the spacer visible; detail mode always keeps the true
                            // ratio.
                            float vAspect = coverImg.getWidth() * 1.0f / coverImg.getHeight();
                            if (picNoLimit) {
                                contentLayout.findViewById(R.id.space_view).setVisibility(GONE);
                                videoPic.setAspectRatio(vAspect);
                            } else if (vAspect > 1) {
                                videoPic.setAspectRatio(vAspect);
                                contentLayout.findViewById(R.id.space_view).setVisibility(GONE);
                            } else {
                                contentLayout.findViewById(R.id.space_view).setVisibility(VISIBLE);
                                videoPic.setAspectRatio(1.0f);
                            }
                            videoPic.setImageAuto(coverImg.getUrl());
                        } else {
                            // Without a cover the view is square and no image is requested; the
                            // spacer keeps whatever visibility the layout gives it.
                            videoPic.setAspectRatio(1.0f);
                        }
                        videoPic.setOnClickListener(contentClick);

                    }
                }
                break;
            }

            // Type 3 article: a top-level detail cell loads the article page from
            // NetClient.BASE_H5_URL plus "article/" and the id, so setArticleWebviewClient must be
            // called before binding.
            case 3: {
                if (picNoLimit && !isChild) {
                    // 使用webView加载文章
                    inflater.inflate(R.layout.widget_webview, contentLayout);
                    articleWebView = (IWebView) contentLayout.findViewById(R.id.webview);
                    articleWebView.enableObrinorJS();
                    articleWebView.setWebViewClient(articleWebviewClient);
                    articleWebView.loadUrl(NetClient.BASE_H5_URL + "article/" + feedItem.getId());
                    break;
                }
                // 使用原来的显示方式
                titleTv.setVisibility(View.VISIBLE);
                // List mode (and any child cell) shows the title and, if present, the first
                // picture instead of the page.
                titleTv.setText(feedItem.getTitle());
                if (feedItem.getPicInfo() != null && !feedItem.getPicInfo().isEmpty()) {
                    // The same 0.5 lower clamp as pictures, applied here whether or not picNoLimit
                    // is set.
                    float arAspect = 1.0f *
                            feedItem.getPicInfo().get(0).getBmiddle().getWidth() /
                            feedItem.getPicInfo().get(0).getBmiddle().getHeight();
                    inflater.inflate(R.layout.stub_feed_pic, contentLayout);

                    FrescoImgView articlePic = (FrescoImgView) contentLayout.findViewById(R.id.feed_pic_img);
                    if (arAspect < 0.5) {
                        arAspect = 0.5f;
                    }
                    articlePic.setAspectRatio(arAspect);
                    articlePic.setImageAuto(feedItem.getPicInfo().get(0).getBmiddle().getUrl());
                    articlePic.setOnClickListener(contentClick);
                }
                break;
            }
            // Type 4 is a retweet: a deleted original shows a fixed placeholder, otherwise the
            // original is drawn by a nested cell.
            case 4: {
                if (feedItem.getRetweetFeed() != null) {
                    //本地删除的转发
                    if (feedItem.getRetweetFeed().isDelete()) {
                        inflater.inflate(R.layout.item_delete_feed, contentLayout);
                    } else {
                        // The child gets picNoLimit, the child flag and the listeners before its
                        // setFeedItem because they are read during binding; note mode, expand
                        // state and the header operate listener are not passed down.
                        FeedCell childFeedCell = new FeedCell(context);
                        childFeedCell.setBackgroundResource(R.drawable.selector_feed_content_gray);
                        childFeedCell.setPicNoLimit(picNoLimit);
                        childFeedCell.setIsChild(true);
                        childFeedCell.setPhotoItemClickListener(photoItemClickListener);
                        childFeedCell.setOperateClickListener(operateClickListener);
                        childFeedCell.setFeedItem(feedItem.getRetweetFeed());

                        // Set after the child's setFeedItem, whose setOnClickListener call makes a
                        // View clickable in Android, so the nested cell itself stops consuming
                        // taps; its own contentLayout still reports content clicks.
                        childFeedCell.setClickable(false);

                        contentLayout.addView(childFeedCell, -1, -1);
                    }
                }
                break;
            }
            // Types 5 and 10 share the group card layout.
            case 5:

            case 10: {
                GroupInfo groupInfo = feedItem.getGroupInfo();
                if (groupInfo != null) {
                    inflater.inflate(R.layout.item_feed_group, contentLayout);

                    FrescoImgView bgImg = (FrescoImgView) contentLayout.findViewById(R.id.bg_img);
                    FrescoImgView headerImg = (FrescoImgView) contentLayout.findViewById(R.id.header_img);
                    TextView nameTv = (TextView) contentLayout.findViewById(R.id.name_tv);
                    TextView desTv = (TextView) contentLayout.findViewById(R.id.info_tv);

                    headerImg.setImageAuto(groupInfo.getImgUrl());
                    // The group placeholder icon is set on the header image after the load
                    // request.
                    headerImg.getHierarchy().setPlaceholderImage(R.mipmap.com_quan);
                    nameTv.setText(groupInfo.getName());

                    // A sport type adds a green text badge to the right of the name; without one
                    // any right-hand drawable is cleared.
                    if (groupInfo.getSportType() == null) {
                        nameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    } else {
                        Drawable drawable = ImageTools.createTextDrawable(getResources(),
                                groupInfo.getSportType().typeName, getResources().getColor(R.color.text_green), 0);
                        nameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    }
                    // An empty group description is shown as "未填写".
                    desTv.setText(getResources().getString(R.string.describe_info,
                            TextUtils.isEmpty(groupInfo.getInfo()) ? "未填写" : groupInfo.getInfo()));
                    bgImg.setOnClickListener(contentClick);
                }
                break;
            }
            // Types 6, 11 and 15 share the event card layout.
            case 6:

            case 11:

            case 15: {
                //活动
                final PartyInfo partyInfo = feedItem.getPartyInfo();
                if (partyInfo != null) {
                    inflater.inflate(R.layout.cell_feed_action, contentLayout);

                    TextView titleTv = (TextView) contentLayout.findViewById(R.id.feed_cell_action_title_tv);
                    TextView timeTv = (TextView) contentLayout.findViewById(R.id.feed_cell_action_time_tv);
                    TextView numTv = (TextView) contentLayout.findViewById(R.id.feed_cell_action_num_tv);
                    TextView addressTv = (TextView) contentLayout.findViewById(R.id.feed_cell_action_address_tv);

                    titleTv.setText(feedItem.getPartyInfo().getTitle());

                    // Start and end times are both formatted by DateUtils.parseDate before going
                    // into the string resource.
                    timeTv.setText(res.getString(R.string.action_time_in_feed,
                            DateUtils.parseDate(partyInfo.getStartTime()), DateUtils.parseDate(partyInfo.getEndTime())));

                    // A limit of 0 or less shows "不限"; e.g. 30 shows "30人".
                    numTv.setText(res.getString(R.string.action_people_num_in_feed,
                            partyInfo.getMaxNum() <= 0 ? "不限" : partyInfo.getMaxNum() + "人"));

                    addressTv.setText(res.getString(R.string.action_people_address_in_feed, partyInfo.getAddress()));

                    // The click goes on the inflated card, the first child of the content area.
                    contentLayout.getChildAt(0).setOnClickListener(contentClick);
                }
                break;
            }
            // Type 8 is a user card built on the same layout as groups, with the info line forced
            // visible.
            case 8: {
                User userInfo = feedItem.getUserinfo();
                if (userInfo != null) {
                    inflater.inflate(R.layout.item_feed_group, contentLayout);

                    FrescoImgView userBgImg = (FrescoImgView) contentLayout.findViewById(R.id.bg_img);
                    FrescoImgView userHeaderImg = (FrescoImgView) contentLayout.findViewById(R.id.header_img);
                    TextView userNameTv = (TextView) contentLayout.findViewById(R.id.name_tv);
                    TextView userInfoTv = (TextView) contentLayout.findViewById(R.id.info_tv);

                    userInfoTv.setVisibility(VISIBLE);

                    userBgImg.getHierarchy().setPlaceholderImage(R.mipmap.m_person_bg);
                    userBgImg.setImageAuto(userInfo.getBackgroundUrl());
                    userHeaderImg.setImageAuto(userInfo.getHeadPhoto());
                    userNameTv.setText(userInfo.getName());

                    userInfoTv.setText(getResources().getString(R.string.personal_relation_num,
                            userInfo.getFriendNum(), userInfo.getFollowNum()));

                    Drawable sexDra = null;
                    // Sex 0 shows no icon, 1 shows the male icon and any other value the female
                    // icon.
                    if (userInfo.getSex() != 0) {
                        sexDra = res.getDrawable(userInfo.getSex() == 1 ? R.mipmap.friends_sex_man : R.mipmap.friends_sex_woman);
                    }

                    userNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, sexDra, null);

                    userBgImg.setOnClickListener(contentClick);
                }
                break;
            }
            // Type 9 is a public page card on the same layout, with the fan count formatted by
            // StringUtils.formatNum and a badge when the approved level is above 0.
            case 9: {
                PublicPage page = feedItem.getPageinfo();
                if (page != null) {
                    inflater.inflate(R.layout.item_feed_group, contentLayout);

                    final FrescoImgView pageBgImg = (FrescoImgView) contentLayout.findViewById(R.id.bg_img);
                    FrescoImgView pageHeaderImg = (FrescoImgView) contentLayout.findViewById(R.id.header_img);
                    TextView pageNameTv = (TextView) contentLayout.findViewById(R.id.name_tv);
                    TextView pageInfoTv = (TextView) contentLayout.findViewById(R.id.info_tv);

                    pageInfoTv.setVisibility(VISIBLE);


                    pageBgImg.setImageAuto(page.getBackgroundUrl());
                    pageBgImg.getHierarchy().setPlaceholderImage(R.mipmap.m_public_bg);
                    pageHeaderImg.setImageAuto(page.getHeadPhoto());
                    pageNameTv.setText(page.getName());

                    pageInfoTv.setText(res.getString(R.string.public_page_relation_str_num,
                            StringUtils.formatNum(page.getFansNum()), page.getCategoryName()));

                    pageNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            page.getApprovedLevel() > 0 ? res.getDrawable(R.mipmap.login_recommend_title) : null, null);

                    pageBgImg.setOnClickListener(contentClick);
                }
                break;
            }

            // Type 14 shows only the first picture, in the background layout.
            case 14: {
                if (feedItem.getPicInfo() != null && !feedItem.getPicInfo().isEmpty()) {
                    inflater.inflate(R.layout.item_feed_background, contentLayout);

                    FrescoImgView backgroundImg = (FrescoImgView) contentLayout.findViewById(R.id.bg_img);
                    backgroundImg.setImageAuto(feedItem.getPicInfo().get(0).getBmiddle().getUrl());
                    backgroundImg.setOnClickListener(contentClick);
                }
                break;
            }

        }
        // The tag travels with v into onContentClick whenever the container itself is tapped.
        contentLayout.setTag("content");
        contentLayout.setOnClickListener(contentClick);
        // fillBasicData runs after the switch on every bind, including types that added no
        // content.
        fillBasicData();
        // A top-level cell is clickable as a whole; a child drops its own listener so its taps
        // come through its contentLayout instead.
        if (!isChild) {
            setOnClickListener(contentClick);
        } else {
            setOnClickListener(null);
        }
    }

    /**
     * 内容被点击
     */
    private View.OnClickListener contentClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every content view shares this listener, and feedItem is read at tap time, so a
            // rebound cell reports the item it now shows.
            if (operateClickListener != null) {
                operateClickListener.onContentClick(v, feedItem);
            }
        }
    };

    /**
     * Private, so only the retweet branch of a parent cell can mark a cell as a child.
     */
    private void setIsChild(boolean isChild) {
        this.isChild = isChild;
    }

    /**
     * 填充基本数据
     */
    private void fillBasicData() {
        // topic & content
        if (TextUtils.isEmpty(feedItem.getContent())) {
            // Empty content hides the text block entirely, whatever the mode.
            contentTv.setVisibility(GONE);
        } else if (!picNoLimit) {
            // List mode: the title is limited to 2 lines and the content is expandable, with the
            // saved per-position state used when setExpandStateExtra supplied both values.
            titleTv.setMaxLines(2);
            contentTv.setVisibility(View.VISIBLE);
            if (!contentTv.isExpandable()) {
                contentTv.setExpandable(true, Integer.MAX_VALUE);
            }
            if (expandStateArray != null && positonInList != null) {
                contentTv.setText(feedItem.getContent(), expandStateArray, positonInList);
            } else {
                contentTv.setText(feedItem.getContent());
            }
        } else if (!isChild && feedItem.getType() == 3) {
            // A top-level detail article hides the text because the web view shows the article.
            contentTv.setVisibility(GONE);

        } else {
            // Detail mode or a detail-mode child: expansion is turned off so the full text shows.
            if (contentTv.isExpandable()) {
                contentTv.setExpandable(false, Integer.MAX_VALUE);
            }
            contentTv.setVisibility(View.VISIBLE);
            if (expandStateArray != null && positonInList != null) {
                contentTv.setText(feedItem.getContent(), expandStateArray, positonInList);
            } else {
                contentTv.setText(feedItem.getContent());
            }
        }
        // Topics are hidden for detail articles, shown for top-level posts that have topics, and
        // hidden otherwise, including every child cell.
        if (picNoLimit && feedItem.getType() == 3) {
            topicsTv.setVisibility(GONE);
        } else if (!isChild && feedItem.getTopics() != null && feedItem.getTopics().size() > 0) {
            topicsTv.setVisibility(View.VISIBLE);
            //话题转型成话题字符串
            topicsTv.setRichText(StringUtils.listTopics2String(feedItem.getTopics(), " "));
        } else {
            topicsTv.setVisibility(GONE);
        }

        // After hideBottomOperate() the bar is left alone here, so it stays hidden on every later
        // bind.
        if (!hideBottomOperate) {
            if (!isChild) {
                operateLayout.setVisibility(View.VISIBLE);
                //转发
                if (feedItem.getForwardNum() > 0) {
                    // Each count above 0 is shown through StringUtils.formatFeedNum; 0 or less
                    // shows the default label for that button.
                    forwardTv.setText(StringUtils.formatFeedNum(feedItem.getForwardNum()));
                } else {
                    forwardTv.setText(R.string.default_share);
                }
                //评论
                if (feedItem.getCommentNum() > 0) {
                    commentTv.setText(StringUtils.formatFeedNum(feedItem.getCommentNum()));
                } else {
                    commentTv.setText(R.string.item_comment);
                }
                //点赞
                if (feedItem.getPraiseNum() > 0) {
                    praisedTv.setText(StringUtils.formatFeedNum(feedItem.getPraiseNum()));
                } else {
                    praisedTv.setText(R.string.item_praise_only);
                }
                // The praise icon and color are reset from the item here, undoing any local toggle
                // left from a previous item in a reused cell.
                if (feedItem.isPraised()) {
                    praisedImg.setImageResource(R.mipmap.com_thumbsel);
                    praisedTv.setTextColor(getResources().getColor(R.color.text_yellow));
                } else {
                    praisedImg.setImageResource(R.mipmap.com_thumb);
                    praisedTv.setTextColor(getResources().getColor(R.color.text_gray));
                }
            } else {
                operateLayout.setVisibility(GONE);
            }
        }

        // Cleared on each bind because only some branches below set a subtitle listener, and a
        // reused cell would otherwise keep the last one.
        headerView.getSubTitleView().setOnClickListener(null);
        if (!isChild) {
            // With no creator the method returns here, skipping the subtitle, recommend label,
            // text tap listeners and the final expandable reset.
            if (feedItem.getCreatorInfo() == null) {
                return;
            }
            headerView.setVisibility(View.VISIBLE);
            userNameTv.setVisibility(GONE);

            headerView.setHeaderImg(feedItem.getCreatorInfo().getHeadPhoto());

            headerView.setTitle(feedItem.getCreatorInfo().getName());
            // An approved level above 0 shows the badge; 0 passes 0 to clear any previous badge.
            if (feedItem.getCreatorInfo().getApprovedLevel() > 0) {
                headerView.setTitleTagImg(R.mipmap.login_recommend_title);
            } else {
                headerView.setTitleTagImg(0);
            }

            // A sport post with a brand shows "time 来自 brand" as plain text without a link, or an
            // HTML subtitle that opens the link when tapped.
            if (feedItem.getType() == 7 && feedItem.getGpsInfo() != null
                    && !TextUtils.isEmpty(feedItem.getGpsInfo().getBrand())) {

                final GpsInfo gpsInfo = feedItem.getGpsInfo();
                if (TextUtils.isEmpty(gpsInfo.getBrandLink())) {
                    headerView.setSubTitle(feedItem.getShowCtime() + " 来自 " + gpsInfo.getBrand());
                    headerView.getSubTitleView().setOnClickListener(null);
                } else {
                    headerView.setSubTitle(Html.fromHtml(res.getString(R.string.item_feed_sub_title,
                            feedItem.getShowCtime(), StringUtils.formatFeedType(feedItem, feedItem.getRetweetFeed() == null ? -1 : feedItem.getRetweetFeed().getType()), gpsInfo.getBrand())));

                    headerView.getSubTitleView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(gpsInfo.getBrandLink())) {
                                // The context is cast to Activity here, so the cell must be
                                // created with an Activity context for this tap.
                                UIHelper.openLink(((Activity) context), gpsInfo.getBrandLink(), false);
                            }
                        }
                    });
                }
            } else if (feedItem.getSource() == 1) {
                // 说说帖
                headerView.setSubTitle(feedItem.getShowCtime() + " "
                        + StringUtils.formatFeedType(feedItem, feedItem.getRetweetFeed() == null ? -1 : feedItem.getRetweetFeed().getType()));
            } else {
                // Posts from source 2 in list type 4, or source 3 in list type 8, get the plain
                // time-and-type subtitle; otherwise a named source gets a tappable subtitle, and
                // anything else falls back to the plain form.
                final SourceInfo sourceInfo = feedItem.getSourceInfo();
                if ((feedListInType == 4 && feedItem.getSource() == 2)
                        || feedListInType == 8 && feedItem.getSource() == 3) {
                    // 特定列表中
                    headerView.setSubTitle(feedItem.getShowCtime() + " "
                            + StringUtils.formatFeedType(feedItem, feedItem.getRetweetFeed() == null ? -1 : feedItem.getRetweetFeed().getType()));

                } else if (sourceInfo != null && (!TextUtils.isEmpty(sourceInfo.title) || !TextUtils.isEmpty(sourceInfo.name))) {
                    String sName;
                    // Source 4 uses the source title and opens the event detail; every other
                    // source uses the name and opens the group home, which requires a BaseActivity
                    // context.
                    if (feedItem.getSource() == 4) {
                        sName = sourceInfo.title;
                    } else {
                        sName = sourceInfo.name;
                    }
                    // An empty string fills the type slot of the subtitle template for sourced
                    // posts.
                    headerView.setSubTitle(Html.fromHtml(res.getString(R.string.item_feed_sub_title,
                            feedItem.getShowCtime(), "", sName)));
                    headerView.getSubTitleView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (feedItem.getSource() == 4) {
                                UIHelper.goEventDetail(context, sourceInfo.getId());
                            } else {
                                UIHelper.goGroupHome((BaseActivity) context, sourceInfo.getId());
                            }
                        }
                    });
                } else {
                    headerView.setSubTitle(feedItem.getShowCtime() + " "
                            + StringUtils.formatFeedType(feedItem, feedItem.getRetweetFeed() == null ? -1 : feedItem.getRetweetFeed().getType()));
                }
            }

            // Set on every top-level bind, so passing null earlier clears the header operate
            // action.
            headerView.getOperateView().setOnClickListener(headerOperateClickListener);
        } else {
            // A child with no creator returns before its header and name views are changed.
            if (feedItem.getCreatorInfo() == null) {
                return;
            }
            headerView.setVisibility(GONE);
            userNameTv.setVisibility(View.VISIBLE);
            userNameTv.setText(feedItem.getCreatorInfo().getName());
        }

        // The recommend label appears only in list mode, on top-level posts where
        // canShowRecommendType() holds.
        if (!picNoLimit && !isChild && feedItem.canShowRecommendType()) {
            recommendStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View inflated) {
                    recommendTv = (TextView) inflated;
                }
            });
            recommendStub.setVisibility(VISIBLE);
            // On the first call the stub inflates and the callback sets recommendTv before this
            // check; on later calls the stub toggles the already inflated view.
            if (recommendTv != null) {
                recommendTv.setText(StringUtils.getFeedRecommendStr(feedItem.getRecommendType()));
            }
        } else {
            recommendStub.setVisibility(GONE);
        }

        // A video still under audit replaces whatever subtitle was set above with the audit
        // message.
        if (!isChild && feedItem.getType() == 2 && feedItem.getVideoInfo() != null
                && feedItem.getVideoInfo().isAuditing()) {
            headerView.setSubTitle(Html.fromHtml(res.getString(R.string.item_video_feed_sub_title,
                    feedItem.getShowCtime())));
        }

        // A tap on plain text is turned into a click: a child clicks its contentLayout so
        // contentClick reports it, a top-level cell clicks itself.
        titleTv.setTextClickedListener(new CustomLinkMovementMethod.TextClickedListener() {
            @Override
            public void onTextClicked() {
                if (isChild) {
                    contentLayout.performClick();
                } else {
                    performClick();
                }
            }
        });

        ((RichTextView) contentTv.getContentTv()).setTextClickedListener(new CustomLinkMovementMethod.TextClickedListener() {
            @Override
            public void onTextClicked() {
                if (isChild) {
                    contentLayout.performClick();
                } else {
                    performClick();
                }
            }
        });

        // Runs after the text was set, so child cells and articles always end with expansion off
        // even when list mode turned it on above.
        if (isChild || feedItem.getType() == 3) {
            if (contentTv.isExpandable()) {
                contentTv.setExpandable(false, 5);
            }
        }
    }

    /**
     * Read at tap time by the cell, but copied into a nested retweet cell only during binding, so
     * it must be set before setFeedItem for retweets.
     */
    public void setOperateClickListener(FeedCellClickListener operateClickListener) {
        this.operateClickListener = operateClickListener;
    }

    /**
     * 设置是点击话题事件是否可用
     *
     * @param topicCanClick 点击话题事件是否可用
     */
    public void setTopicCanClick(boolean topicCanClick) {
        ((RichTextView) contentTv.getContentTv()).setTopicCanClick(topicCanClick);
        // Applies to both the content text and the topic line.
        topicsTv.setTopicCanClick(topicCanClick);
    }

    /**
     * Used only while the header subtitle is built, so it must be set before binding.
     */
    public void setFeedListInType(int feedListInType) {
        this.feedListInType = feedListInType;
    }

    public void setHeaderOperateClickListener(View.OnClickListener headerOperateClickListener) {
        this.headerOperateClickListener = headerOperateClickListener;
    }

    /**
     * 隐藏底部的按钮
     */
    public void hideBottomOperate() {
        // The flag is never reset, so every later bind skips the bottom bar; the bar is hidden at
        // once if it exists.
        hideBottomOperate = true;
        if (operateLayout != null) {
            operateLayout.setVisibility(GONE);
        }
    }

    public void setOnSpanStringClickListener(ColorClickedSpan.OnSpanStringClickListener onSpanStringClickListener) {
    }

    public CellHeaderView getHeaderView() {
        return headerView;
    }

    /**
     * Also turns the content view's touch handling off in detail mode and back on otherwise; it
     * must precede setFeedItem and is passed on to retweet children.
     */
    public void setPicNoLimit(boolean picNoLimit) {
        this.picNoLimit = picNoLimit;
        if (contentTv != null && contentTv.getContentTv() instanceof RichTextView) {
            ((RichTextView) contentTv.getContentTv()).enableTouchListener(!picNoLimit);
        }
    }

    /**
     * 是否显示照片注释，效果设置成一张图片
     */
    public void showPhotoNotes(boolean showPhotoNotes) {
        // Takes effect on the next single-picture bind of types 1 or 13.
        this.showPhotoNotes = showPhotoNotes;
    }

    /**
     * 设置照片注释点击事件
     */
    public void setOnNoteClickListener(PhotoNoteView.OnNoteClickListener onNoteClickListener) {
        // Read when a note is tapped, so it may be set after binding.
        this.onNoteClickListener = onNoteClickListener;
    }

    public RichTextView getContentTv() {
        return (RichTextView) contentTv.getContentTv();
    }

    /**
     * Applied once, when the article web view is created during binding.
     */
    public void setArticleWebviewClient(WebViewClient articleWebviewClient) {
        this.articleWebviewClient = articleWebviewClient;
    }

    /**
     * Forwards destruction to the article web view if one was created and then calls
     * AnimationUtils.release().
     */
    public void onDestroy() {
        if (articleWebView != null) {
            articleWebView.onDestory();
        }
        AnimationUtils.release();
    }

    /**
     * Pause and resume are forwarded only when an article web view exists.
     */
    public void onPause() {
        if (articleWebView != null) {
            articleWebView.onPause();
        }
    }

    public void onResume() {
        if (articleWebView != null) {
            articleWebView.onResume();
        }
    }

    /**
     * Used when a multi-photo layout is inflated and passed to retweet children; a cached photo
     * view keeps the listener it was built with.
     */
    public void setPhotoItemClickListener(MultiplePhotoWidget.OnPhotoItemClickListener photoItemClickListener) {
        this.photoItemClickListener = photoItemClickListener;
    }

    /**
     * Null until a multi-picture post has been inflated in this cell.
     */
    public MultiplePhotoWidget getMultiplePhotoWidget() {
        return multiplePhotoWidget;
    }

    /**
     * 帖子列表上的操作点击事件
     */
    public static interface FeedCellClickListener {
        /**
         * v is the share, comment or praise layout that was tapped.
         */
        public void onOperateClick(View v, FeedItem feedItem);

        /**
         * v is the view that was tapped, such as the container tagged "content", a card or an
         * image, or the cell itself.
         */
        public void onContentClick(View v, FeedItem feedItem);
    }
}
