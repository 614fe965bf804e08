/*
 * Shows a profile screen for either a public page or a user, chosen by the is_page intent extra.
 * Intent extras supply the identity, and onLoad posts one basic-info request. Its callback stores
 * the returned model in publicPage or user, fills the header, and builds the tab fragments behind
 * the ViewPager. The click handlers and popup actions check for that model before acting. Follow,
 * unfollow, friend and background requests edit the cached model and redraw the header on success
 * rather than reloading. EventBus events update the page message badge, the header photo and the
 * media counts, or trigger a reload after a profile edit.
 */
package com.obrinor.app.business.homepage;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.feed.FeedFragment;
import com.obrinor.app.business.setting.modle.UpdateResult;
import com.obrinor.app.business.share.ShareDialog;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.scrollLayout.ScrollableHelper;
import com.obrinor.app.component.scrollLayout.ScrollableLayout;
import com.obrinor.app.component.view.BadgeView;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.whilepicker.popup.BottomOperatePopup;
import com.obrinor.app.component.widget.IFragmentPagerAdapter;
import com.obrinor.app.component.widget.ITabLayout;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.component.widget.IViewPager;
import com.obrinor.app.event.FeedEvent;
import com.obrinor.app.event.MessageNumEvent;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.MessageNum;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.UploadResult;
import com.obrinor.app.model.User;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.AppInfo;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives both profile variants from one layout; the isPage flag chooses the request, the header
 * text, the fragment set and the popup items.
 */
public class PersonPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both userId and pageId are read from the same "id" extra; isPage decides which of them
     * loadBasicInfo sends.
     */
    private long userId;
    private long pageId;
    private String nickName;
    private boolean isPage;
    /**
     * First guessed from the intent, then recomputed from the loaded model, so any check made
     * before loading finishes uses the guess.
     */
    private boolean isMine;
    /**
     * Set by onReceiveUpdateResult so that the next user load updates the existing info fragment
     * instead of rebuilding the pager.
     */
    private boolean refresh;
    private IToolbar iToolbar;
    private ShareDialog shareDialog;
    /**
     * Holds the loaded model for the page variant; it stays null on user profiles, so page-only
     * handlers do nothing there.
     */
    private PublicPage publicPage;
    private User user;
    private Space msgNumSpace, feedNumSpace;
    private Drawable addDrawable;
    private FrescoImgView bgImg, userHeaderImg;
    private TextView userNameTv, userRelationNumTv, addFriendBtn, titleTv;
    private View addFriendView;
    private ScrollableLayout scrollableLayout;
    private IViewPager viewPager;
    private ITabLayout tabLayout;
    /**
     * Tab order is basic info at index 0, feed at index 1, then pictures or the page message
     * fragment at index 2; several handlers cast by these indices.
     */
    private List<BaseFragment> fragmentList;
    private FloatingActionButton publish_btn;
    private BottomOperatePopup popup;
    /**
     * Toolbar background whose alpha the scroll listener switches between 0 and 255.
     */
    private ColorDrawable bgDrawable;
    /**
     * Last known unread count for an owned page; refreshMsgNum draws the badge from it.
     */
    private MessageNum publicPageMsgNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_persion);
        // Registration lets the @Subscribe methods below receive message-count, page,
        // update-result and feed events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onIntent(Intent intent) {
        super.onIntent(intent);
        isPage = intent.getBooleanExtra("is_page", false);
        pageId = intent.getLongExtra("id", 0);
        userId = intent.getLongExtra("id", 0);
        nickName = intent.getStringExtra("nickname");
        // Treats the profile as the viewer's own when the id matches or the nickname matches, so
        // an intent that carries only a nickname still counts as own.
        isMine = userId == loginUser.getId() || TextUtils.equals(nickName, loginUser.getNickname());
    }

    @Override
    public void onInitViews() {
        publish_btn = (FloatingActionButton) findViewById(R.id.publish_btn);
        addDrawable = getResources().getDrawable(R.mipmap.com_add);
        // The count row and its two Space anchors exist only for pages; msgNumSpace stays null on
        // user profiles, and only page paths reach refreshMsgNum.
        if (isPage) {
            findViewById(R.id.num_layout).setVisibility(View.VISIBLE);
            feedNumSpace = (Space) findViewById(R.id.feed_num_space);
            msgNumSpace = (Space) findViewById(R.id.msg_num_space);
        }
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scroll_layout);
        if (AppInfo.needAddStatusBaeHeight()) {
            scrollableLayout.addSpace(DisplayUtil.getStatusHeight(activity));
        }
        viewPager = (IViewPager) findViewById(R.id.frag_vp_container);
        tabLayout = (ITabLayout) findViewById(R.id.tab_container);
        iToolbar = (IToolbar) findViewById(R.id.i_toolbar);
        titleTv = iToolbar.getMiddleTv();
        bgDrawable = new ColorDrawable(getResources().getColor(R.color.colorblue));
        // The toolbar background and title start fully transparent so the header image shows
        // through until the user scrolls.
        bgDrawable.setAlpha(0);
        iToolbar.setToolbarBgDrawable(bgDrawable);
        titleTv.setAlpha(0);
        bgImg = (FrescoImgView) findViewById(R.id.user_bg_img);
        userHeaderImg = (FrescoImgView) findViewById(R.id.user_header_img);
        userNameTv = (TextView) findViewById(R.id.user_name_tv);
        userRelationNumTv = (TextView) findViewById(R.id.user_info_tv);
        addFriendBtn = (TextView) findViewById(R.id.add_friend_btn);
        addFriendView = findViewById(R.id.add_friend_layout);
        if (isPage) {
            // Pages get their own placeholder background, shown until the loaded background URL
            // replaces it.
            bgImg.getHierarchy().setPlaceholderImage(R.mipmap.m_public_bg);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // Converts the scroll offset to a fraction of the maximum. At 0.99 or above the
                // toolbar turns opaque, and at 0.1 or below it turns clear. Between those limits
                // nothing changes, so the last state holds; for example, 50 of 100 gives 0.5 and
                // leaves the toolbar as it was. If maxY is 0 the float result is NaN or Infinity:
                // NaN fails both tests, and Infinity counts as scrolled to the end.
                float per = currentY * 1.0f / maxY;
                if (per >= 0.99f) {
                    bgDrawable.setAlpha(255);
                    titleTv.setAlpha(1.0f);
                } else if (per <= 0.1f) {
                    bgDrawable.setAlpha(0);
                    titleTv.setAlpha(0);
                }
            }
        });
        iToolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iToolbar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until basic info has loaded there is nothing to share or act on, so the menu
                // does not open.
                if (publicPage == null && user == null) {
                    return;
                }
                if (isPage) {
                    if (publicPage != null) {
                        if (popup == null) {
                            popup = new BottomOperatePopup(activity);
                        }
                        // Page menu: share and copy link always appear, chat and complaint only
                        // for non-owners, and unfollow only when relationType is 0.
                        List<Integer> items = new ArrayList<Integer>();
                        items.add(R.string.default_share);
                        if (!isMine)
                            items.add(R.string.default_chat);
                        if (!isMine)
                            items.add(R.string.default_complaint);
                        items.add(R.string.copy_link);
                        if (publicPage.getRelationType() == 0)
                            items.add(R.string.cancel_attention);
                        // The array goes into the stringids field and also to the popup;
                        // BottomOperateItemClick maps the chosen string id to an action.
                        stringids = items.toArray(new Integer[items.size()]);
                        popup.show(stringids,new BottomOperateItemClick(), R.string.cancel_attention);
                    }
                } else {
                    if (user != null) {
                        if (popup == null) {
                            popup = new BottomOperatePopup(activity);
                        }
                        // User menu: the owner gets share, copy link and edit info, while others
                        // get share, chat, complaint and copy link, plus remove friend when
                        // relationType is 0.
                        List<Integer> items = new ArrayList<Integer>();
                        if (isMine) {
                            items.add(R.string.default_share);
                            items.add(R.string.copy_link);
                            items.add(R.string.edit_mine_info);
                        } else {
                            items.add(R.string.default_share);
                            items.add(R.string.default_chat);
                            items.add(R.string.default_complaint);
                            items.add(R.string.copy_link);
                            if (user.getRelationType() == 0) {
                                items.add(R.string.remove_friend);
                            }
                        }
                        stringids = items.toArray(new Integer[items.size()]);
                        popup.show(stringids, new BottomOperateItemClick(),R.string.remove_friend);
                    }
                }
            }
        });
        findViewById(R.id.bg_layout).setOnClickListener(this);
        addFriendView.setOnClickListener(this);
        userHeaderImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (publicPage == null && user == null)
                    return;
                // Starts from the plain head photo URL and upgrades it to the large image URL when
                // the model carries image details.
                String path;
                if (isPage)
                    path = publicPage.getHeadPhoto();
                else
                    path = user.getHeadPhoto();
                if (isPage) {
                    if (publicPage.getHeadPhotoImage() != null)
                        path = publicPage.getHeadPhotoImage().getLarge().getUrl();
                } else {
                    if (user.getHeadPhotoImage() != null)
                        path = user.getHeadPhotoImage().getLarge().getUrl();
                }
                UIHelper.showBigPhoto(activity, v, path, R.mipmap.friends_defaultavatar);
            }
        });
        publish_btn.setOnClickListener(this);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        loadBasicInfo();
    }

    /**
     * Sends the page request with id and/or name, or the user request with uname and/or nickname.
     * A field is omitted when the id is not positive or the name is empty, so a nickname-only
     * intent still resolves. A null reply or a non-positive id shows a single-button dialog whose
     * button closes the screen.
     */
    private void loadBasicInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        RequestImp imp = new RequestImp();
        if (isPage) {
            //公共主页
            if (pageId > 0) {
                map.put("id", pageId);
            }
            if (!TextUtils.isEmpty(nickName)) {
                map.put("name", nickName);
            }
            imp.setRequestBody(new JSONObject(map));
            NetClient.post("v3/common_page/info", imp, PublicPage.class, new HttpDataCallback<PublicPage>() {
                @Override
                public void onSuccess(PublicPage data) {
                    if (data == null || data.getId() <= 0) {
                        UIHelper.showSingleButoonDialog(activity, "该主页不存在", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }, false);
                        return;
                    }
                    displayBasicPageInfo(data);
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
        } else {
            if (userId > 0) {
                map.put("uname", userId);
            }
            if (!TextUtils.isEmpty(nickName)) {
                map.put("nickname", nickName);
            }
            imp.setRequestBody(new JSONObject(map));
            NetClient.post("v3/user/basicInfo", imp, User.class, new HttpDataCallback<User>() {
                @Override
                public void onSuccess(User data) {
                    if (data == null || data.getId() <= 0) {
                        UIHelper.showSingleButoonDialog(activity, "该用户不存在", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }, false);
                        return;
                    }
                    displayBasicUserInfo(data);
                    // After a profile edit, only the existing first fragment gets the new user;
                    // rebuilding would attach a second page-change listener to the same pager. The
                    // page branch does not read this flag.
                    if (refresh) {
                        refresh = false;
                        BaseFragment baseFragment = fragmentList.get(0);
                        if (baseFragment instanceof PageBasicInfoFragment) {
                            PageBasicInfoFragment pageBasicInfoFragment = (PageBasicInfoFragment) baseFragment;
                            pageBasicInfoFragment.setUser(data);
                        }
                    } else {
                        addUserInfoFragment(data);
                    }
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

    /**
     * Stores the page and recomputes isMine from the creator id. It fills the header, shows the
     * publish button and loads the unread count only for the owner, then creates a new
     * three-fragment list and opens on the feed tab. Each call replaces the adapter and adds
     * another page-change listener.
     */
    private void displayBasicPageInfo(PublicPage data) {
        this.publicPage = data;
        isMine = data.getCreator().getId() == loginUser.getId();
        updateMineTab();
        bgImg.setImageAuto(data.getBackgroundUrl());
        userHeaderImg.setImageAuto(data.getHeadPhoto());
        userNameTv.setText(data.getName());
        iToolbar.setMiddleText(data.getName());
        if (data.getApprovedLevel() > 0) {
            Drawable drawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = getResources().getDrawable(R.mipmap.login_recommend_title, getTheme());
            } else {
                drawable = getResources().getDrawable(R.mipmap.login_recommend_title);
            }
            // Places the verified icon 10 px to the right of the name text and 2 px lower, keeping
            // its own size.
            drawable.setBounds(10, 2, drawable.getIntrinsicWidth() + 10, drawable.getIntrinsicHeight() + 2);
            userNameTv.setCompoundDrawables(null, null, drawable, null);
        } else {
            userNameTv.setCompoundDrawables(null, null, null, null);
        }
        // A server-formatted fans string wins; otherwise the raw count goes through
        // StringUtils.formatNum.
        if (!TextUtils.isEmpty(data.getFansNumStr())) {
            userRelationNumTv.setText(getString(R.string.fllow_num_str_parameter, data.getFansNumStr()));
        } else {
            userRelationNumTv.setText(getString(R.string.fllow_num_str_parameter, StringUtils.formatNum(data.getFansNum())));
        }
        updateRelationBtn(true, data.getRelationType());
        if (isMine) {
            loadPageMsgNum();
            publish_btn.setVisibility(View.VISIBLE);
        } else {
            publish_btn.setVisibility(View.GONE);
        }
        Bundle bundle;
        fragmentList = new ArrayList<BaseFragment>();
        PageBasicInfoFragment basicInfoFragment = new PageBasicInfoFragment();
        bundle = new Bundle();
        bundle.putSerializable("public_page", data);
        basicInfoFragment.setArguments(bundle);
        fragmentList.add(basicInfoFragment);
        FeedFragment feedFragment = new FeedFragment();
        feedFragment.canRefresh(false);
        // Feed type 8 is used for page feeds, and type 2 for user feeds in addUserInfoFragment.
        feedFragment.setType(8);
        feedFragment.setScrollableLayout(scrollableLayout);
        Bundle feedBundle = new Bundle();
        feedBundle.putLong("page_id", data.getId());
        feedBundle.putBoolean("is_mine", isMine);
        feedFragment.setArguments(feedBundle);
        //动态bundle数据
        Bundle extraBundle = new Bundle();
        extraBundle.putLong("commonPageId", data.getId());
        feedFragment.setExtraBundle(extraBundle);
        if (isMine) {
            // Only the owner's feed gets 50 dp of bottom space, matching the case where the
            // publish button is visible.
            feedFragment.setBottomSpace(DisplayUtil.dip2px(50));
        }
        fragmentList.add(feedFragment);
        // The third tab is the message fragment for the owner and a picture-only feed for
        // visitors; onRestart depends on index 2 being the message fragment when isMine.
        if (isMine) {
            PublicPageMessageFag messageFag = new PublicPageMessageFag();
            Bundle messageBundle=new Bundle();
            messageBundle.putSerializable("public_page",data);
            messageFag.setArguments(messageBundle);
            fragmentList.add(messageFag);
        } else {
            FeedFragment picFeedFragment = new FeedFragment();
            picFeedFragment.canRefresh(false);
            picFeedFragment.setType(8);
            Bundle picBundle = new Bundle();
            picBundle.putLong("commonPageId", data.getId());
            picBundle.putString("category", "picture");
            picFeedFragment.setExtraBundle(picBundle);
            fragmentList.add(picFeedFragment);
        }
        viewPager.setAdapter(new IFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        tabLayout.setupWithViewPager(viewPager, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                final BaseFragment fag = fragmentList.get(position);
                // Every fragment in the list must implement ScrollableContainer, or this cast
                // throws when its tab is selected.
                scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fag);
                // Analytics skip the owner's message tab at index 2; every other tab reports its
                // title.
                if (!isMine || position != 2) {
                    String eventValue = tabLayout.getTabAt(position).getText().toString();
                    MobclickAgent.onEvent(activity, "public_page_tab_click", eventValue);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Points the scroll layout at fragment 0 first. The listener is registered before the
        // switch to index 1, so that switch runs through onPageSelected as well.
        final BaseFragment fag = fragmentList.get(0);
        scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fag);
        viewPager.setCurrentItem(1);
    }

    private void loadPageMsgNum() {
        if (publicPage != null) {
            RequestImp imp = new RequestImp();
            try {
                // userType 2 together with the page id asks for the page's unread count rather
                // than the viewer's.
                imp.setRequestBody(new JSONObject().put("userType", 2).put("id", publicPage.getId()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetClient.post("v3/msg/unReadCount", imp, MessageNum.class, new DefHttpDataCallBack<MessageNum>() {
                @Override
                public void onSuccess(MessageNum data) {
                    super.onSuccess(data);
                    publicPageMsgNum = data;
                    refreshMsgNum();
                }
            });
        }
    }

    /**
     * Creates the BadgeView once and caches it in the Space's tag, so later calls only change its
     * count or visibility. A count of 0 or less hides the badge, and a null stored count changes
     * nothing.
     */
    private void refreshMsgNum() {
        if (publicPageMsgNum != null) {
            BadgeView badgeView = (BadgeView) msgNumSpace.getTag();
            if (badgeView == null) {
                badgeView = new BadgeView(activity);
                badgeView.setTargetView(msgNumSpace);
                badgeView.setBadgeGravity(Gravity.CENTER);
                badgeView.setBadgeMargin(18, 0, 0, 10);
                msgNumSpace.setTag(badgeView);
            }
            if (publicPageMsgNum.getAllMsgNum() > 0) {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setBadgeCount(publicPageMsgNum.getAllMsgNum());
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For an owned page, replaces the tab at index 2 with the message tab; this relies on the tab
     * layout already holding a tab at that index.
     */
    private void updateMineTab() {
        if (isMine && isPage) {
            tabLayout.removeTabAt(2);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.main_tab_message));
        }
    }

    /**
     * Stores the user and recomputes isMine by id only, so a nickname-based guess from the intent
     * is dropped here. It then fills the header and the relation button without touching the
     * fragments.
     */
    private void displayBasicUserInfo(User data) {
        user = data;
        isMine = data.getId()==loginUser.getId();
        updateMineTab();
        bgImg.setImageAuto(data.getBackgroundUrl());
        userHeaderImg.setImageAuto(data.getHeadPhoto());
        userNameTv.setText(data.getNickname());
        iToolbar.setMiddleText(data.getNickname());
        //性别图标
        Drawable drawable = null;
        // Sex 0 shows no icon, 1 shows the male icon, and any other value shows the female icon; a
        // null drawable clears an earlier icon.
        if (data.getSex() != 0) {
            if (data.getSex() == 1) {//男
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = getResources().getDrawable(R.mipmap.friends_sex_man, getTheme());
                } else {
                    drawable = getResources().getDrawable(R.mipmap.friends_sex_man);
                }
            } else {//女
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = getResources().getDrawable(R.mipmap.friends_sex_woman, getTheme());
                } else {
                    drawable = getResources().getDrawable(R.mipmap.friends_sex_woman);
                }
            }
            drawable.setBounds(10, 2, drawable.getIntrinsicWidth() + 10, drawable.getIntrinsicHeight() + 2);
        }
        userNameTv.setCompoundDrawables(null, null, drawable, null);
        // If either the friends string or the follows string is empty, both numbers are formatted
        // locally, so the line never mixes the two sources.
        if (TextUtils.isEmpty(data.getFollowsNumStr()) || TextUtils.isEmpty(data.getFriendsNumStr())) {
            userRelationNumTv.setText(getString(R.string.personal_relation_str_num, StringUtils.formatNum(data.getFriendNum()), StringUtils.formatNum(data.getFollowNum())));
        } else {
            userRelationNumTv.setText(getString(R.string.personal_relation_str_num, data.getFriendsNumStr(), data.getFollowsNumStr()));
        }
        updateRelationBtn(false, data.getRelationType());
    }

    /**
     * Builds the user's three tabs: basic info, the user feed, and the same feed limited to
     * pictures. Both feeds are keyed by "unmae", and only the first feed is linked to the scroll
     * layout.
     */
    private void addUserInfoFragment(User data) {
        fragmentList = new ArrayList<BaseFragment>();
        PageBasicInfoFragment basicInfoFragment = new PageBasicInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", data);
        basicInfoFragment.setArguments(bundle);
        fragmentList.add(basicInfoFragment);
        FeedFragment feedFragment = new FeedFragment();
        feedFragment.canRefresh(false);
        feedFragment.setType(2);
        feedFragment.setScrollableLayout(scrollableLayout);
        Bundle feedBundle = new Bundle();
        feedBundle.putLong("unmae", data.getId());
        feedFragment.setArguments(feedBundle);
        feedFragment.setEmptyText(getResources().getString(R.string.empty_feed));
        fragmentList.add(feedFragment);

        FeedFragment picFragment = new FeedFragment();
        picFragment.canRefresh(false);
        picFragment.setType(2);
        Bundle picBundle = new Bundle();
        picBundle.putLong("unmae", data.getId());
        picBundle.putString("category", "picture");
        picFragment.setArguments(picBundle);
        picFragment.setEmptyText(getResources().getString(R.string.empty_pic));
        fragmentList.add(picFragment);
        viewPager.setAdapter(new IFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        tabLayout.setupWithViewPager(viewPager, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                final BaseFragment fag = fragmentList.get(position);
                scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fag);
                String eventValue = tabLayout.getTabAt(position).getText().toString();
                MobclickAgent.onEvent(activity, "personal_page_tab_click", eventValue);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        final BaseFragment fag = fragmentList.get(0);
        scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fag);
        // Opens on the feed tab, as the page variant does.
        viewPager.setCurrentItem(1);
    }

    /**
     * The parameter isPage shadows the field, so callers pick the variant. The viewer's own user
     * profile hides the button but keeps its space. relationType 0 hides it, -2 makes it an active
     * add button with the plus icon, and any other value shows it disabled and grey. The label
     * text is set in every case except the own-user return.
     */
    private void updateRelationBtn(boolean isPage, int relationType) {
        if (isMine && !isPage) {
            addFriendView.setVisibility(View.INVISIBLE);
            return;
        }
        addFriendView.setVisibility(View.VISIBLE);
        switch (relationType) {
            case 0://已关注
                addFriendView.setVisibility(View.INVISIBLE);
                break;
            case -2://未关注
                addFriendView.setEnabled(true);
                addFriendView.setBackgroundResource(R.drawable.selecter_btn_regist);
                addFriendBtn.setTextColor(getResources().getColor(R.color.white));
                addFriendBtn.setCompoundDrawablesWithIntrinsicBounds(addDrawable, null, null, null);
                break;
            default://已添加，互相关注，已申请
                addFriendView.setEnabled(false);
                addFriendView.setBackgroundResource(R.drawable.bg_gray_conner_rect);
                addFriendBtn.setTextColor(getResources().getColor(R.color.font_gray_blue));
                addFriendBtn.setCompoundDrawables(null, null, null, null);
                break;
        }
        addFriendBtn.setText(StringUtils.formatRelationType(isPage, relationType));
    }

    @Override
    public void onClick(View v) {
        // Every action here needs the loaded model for the current variant; publish_btn is shown
        // only for owned pages, so publicPage is set when it is clicked.
        if(isPage?publicPage==null:user==null)
            return;
        switch (v.getId()){
            case R.id.publish_btn:
                Bundle bundle=new Bundle();
                // source 3 and the page id are sent with the page model to the publish popup.
                bundle.putInt("source",3);
                bundle.putLong("id",publicPage.getId());
                bundle.putSerializable("public_page",publicPage);
                UIHelper.showPublishPop(activity,publish_btn,bundle);
                break;
            case R.id.bg_layout:
                // Only the owner can pick a new background; onActivityResult handles request code
                // 20 with a photo_url extra.
                if(isMine)
                UIHelper.choosePhoto(activity,true,950,445);
                break;
            case R.id.add_friend_layout:
                // On a page, follow succeeds by setting relationType 0, which hides the button,
                // and by raising the fans count by 1. The count is re-rendered from the number
                // with formatNum, so a server-formatted string is replaced.
                if(isPage){
                    MobclickAgent.onEvent(activity,"add_follow");
                    RequestImp imp=new RequestImp();
                    try {
                        imp.setRequestBody(new JSONObject().put("id",publicPage.getId()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    NetClient.post("v3/common_page/follow", imp, String.class, new HttpDataCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            activity.showEdnToast("关注成功");
                            publicPage.setRelationType(0);
                            publicPage.setFansNum(publicPage.getFansNum()+1);
                            userRelationNumTv.setText(getString(R.string.fllow_num_str_parameter, StringUtils.formatNum(publicPage.getFansNum())));
                            updateRelationBtn(true, publicPage.getRelationType());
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
                }else{
                    // Operation 4 is the friend request for a user profile.
                    NetClient.operateRelation(4, user.getId(), new HttpDataCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            // After the request succeeds, the button moves to the disabled state;
                            // the friend count stays until the request is accepted.
                            user.setRelationType(-3);
                            userRelationNumTv.setText(getString(R.string.personal_relation_num,user.getFriendNum(),user.getFollowNum()));
                            // -3 falls into the default case of updateRelationBtn, which shows the
                            // disabled grey button.
                            updateRelationBtn(false,-3);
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
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and any other request codes are ignored.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case 20://主页背景图
                    String path=data.getStringExtra("photo_url");
                    // The local photo is shown at once, before the upload starts.
                    bgImg.setImageAuto(path);
                    uploadBgImg("v3/upload/single",path);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uploads the new background, then saves its server path on the page or user. useType is "11"
     * for a page and "10" for a user. The loading dialog opens at upload start and closes in the
     * second request's onFinish, or when the upload itself fails, so it covers both steps.
     */
    private void uploadBgImg(String url,String filePath){
        String s=isPage?"11":"10";
        Map<String,String> map=new HashMap<String,String>();
        map.put("useType",s);
        NetClient.uploadSingleFile(url, filePath, map, null, new HttpDataCallback<UploadResult>() {
            @Override
            public void onSuccess(UploadResult data) {
                // A null upload result means there is no second request, so the dialog is closed
                // here.
                if (data != null) {
                    String path=data.getPath();
                    if(isPage){
                        RequestImp imp=new RequestImp();
                        try {
                            // The page update uses the id of the loaded publicPage, since the
                            // intent may carry only a name.
                            imp.setRequestBody(new JSONObject().put("id",publicPage.getId()).put("backgroundUrl",path));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        NetClient.post("v3/common_page/updateinfo", imp, PublicPage.class, new HttpDataCallback<PublicPage>() {
                            @Override
                            public void onSuccess(PublicPage data) {
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                showEdnToast(msg);
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFinish() {
                                dismissLoadingDialog();
                            }
                        });
                    }else{
                        // Only the last argument is set, so the profile update carries just the
                        // new background path.
                        RequestImp imp=RequestCreator.guidePerfectInfo(null,null,null,null,0,0,null,null,path);
                        NetClient.post("v3/user/userUpdate", imp, LoginUser.class, new HttpDataCallback<LoginUser>() {
                            @Override
                            public void onSuccess(LoginUser data) {
                                if(data!=null){
                                    // The new background URL goes into the shared login user, the
                                    // application's copy, and the local "db_login_user" record, so
                                    // later screens read the same value.
                                    loginUser.setBackgroundUrl(data.getBackgroundUrl());
                                    IApplication.getInstance().updateLoginUser(loginUser);
                                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).update("db_login_user",loginUser);
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {

                                showEdnToast(msg);
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFinish() {
                                dismissLoadingDialog();
                            }

                        });
                    }
                } else {
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast(msg);
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                showLoadingDialog("正在设置背景图");
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Called from the page menu. On success relationType becomes -2, which shows the active follow
     * button again, and the fans count drops by 1 and is re-rendered from the number.
     */
    private void unFollow() {
        RequestImp imp=new RequestImp();
        try {
            imp.setRequestBody(new JSONObject().put("id",publicPage.getId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetClient.post("v3/common_page/unfollow", imp, String.class, new HttpDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                activity.showEdnToast("操作成功");
                publicPage.setRelationType(-2);
                publicPage.setFansNum(publicPage.getFansNum() - 1);
                userRelationNumTv.setText(getString(R.string.fllow_num_str_parameter, StringUtils.formatNum(publicPage.getFansNum())));
                updateRelationBtn(true, publicPage.getRelationType());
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

    /**
     * When the owner comes back to a page, index 2 is the message fragment, so the cast holds; its
     * own onRestart is called to refresh it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(isPage&&publicPage!=null&&fragmentList!=null&&isMine){
            PublicPageMessageFag messageFag=(PublicPageMessageFag)fragmentList.get(2);
            messageFag.onRestart();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReceiveMsgNumEvent(MessageNumEvent event) {
        // Only page events on an own page matter. Only REFRESH replaces the stored count, but every
        // such event redraws the badge from the last known count.
        if (event.isPublicPage && isPage && isMine) {
            // Events other than REFRESH leave the stored count as it is; the redraw below still
            // runs.
            switch (event.numType) {
                case REFRESH:
                    publicPageMsgNum = event.messageNum;
                    break;
                default:
                    break;
            }
            refreshMsgNum();
        }
    }

    @Subscribe
    public void onReceiveEvent(PublicPage resultPage) {
        if (resultPage != null) {
            userHeaderImg.setImageAuto(resultPage.getHeadPhoto());
        }
    }

    @Subscribe
    public void onReceiveUpdateResult(UpdateResult updateResult) {
        // A successful update reloads the basic info with refresh set, so on a user profile the
        // existing info fragment receives the new data.
        if (updateResult != null && updateResult.success) {
            refresh = true;
            loadBasicInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receiveFeedEvent(FeedEvent event) {
        // Only acts once a page model is loaded, so user profiles ignore feed events.
        if (event.item != null && publicPage != null) {
            switch (event.type) {
                case CREATE:
                    // A created photo post adds its picture count and a video post adds 1; for
                    // example, 10 photos plus a 3-picture post gives 13. Any other post type
                    // returns without notifying the info fragment.
                    switch (event.item.getType()) {
                        case 1:
                            publicPage.photosNum = publicPage.photosNum + event.item.getPicInfo().size();
                            break;
                        case 2:
                            publicPage.videosNum = publicPage.videosNum + 1;
                            break;
                        default:
                            return;
                    }
                    // The first fragment is cast to PageBasicInfoFragment and given the updated
                    // page so it can show the new counts.
                    if (fragmentList != null && fragmentList.size() > 1) {
                        if (fragmentList.get(0) != null) {
                            PageBasicInfoFragment pageFragment = (PageBasicInfoFragment) fragmentList.get(0);
                            pageFragment.notifyPageData(publicPage);
                        }
                    }
                    break;
                case DELETE:
                    switch (event.item.getType()) {
                        case 1:
                            // Deletes reverse the create arithmetic: the picture list size is
                            // subtracted for photos, and 1 for videos.
                            publicPage.photosNum = publicPage.photosNum - event.item.getPicInfo().size();
                            break;
                        case 2:
                            publicPage.videosNum = publicPage.videosNum - 1;
                            break;
                        default:
                            return;
                    }
                    if (fragmentList != null && fragmentList.size() > 1) {
                        if (fragmentList.get(0) != null) {
                            PageBasicInfoFragment pageFragment = (PageBasicInfoFragment) fragmentList.get(0);
                            pageFragment.notifyPageData(publicPage);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the action for the string id chosen in the bottom popup; the id set depends on the menu
     * built in initListeners.
     */
    private class BottomOperateItemClick implements BottomOperatePopup.ItemClickListener {
        @Override
        public void onItemClick(int stringId) {
            if (isPage ? publicPage == null : user == null) {
                return;
            }
            switch (stringId) {
                case R.string.default_share:
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(activity);
                    }
                    if (isPage) {
                        // Page and user shares pass their own name, web URL, head photo and
                        // background image, along with different type codes: 9 for pages and 8 for
                        // users.
                        shareDialog.setFullShareInfo(publicPage.getName(), null, publicPage.webUrl, publicPage.getHeadPhoto(), 9);
                        shareDialog.setSinaImgUrl(publicPage.getBackgroundUrl());
                        shareDialog.setObrinorShareParam(publicPage.getId(), 9);
                    } else {
                        shareDialog.setFullShareInfo(user.getNickname(), null, user.webUrl, user.getHeadPhoto(), 8);
                        shareDialog.setSinaImgUrl(user.getBackgroundUrl());
                        shareDialog.setObrinorShareParam(user.getId(), 8);
                    }
                    shareDialog.show();
                    break;
                case R.string.copy_link:
                    if (isPage ? publicPage == null : user == null) {
                        return;
                    }
                    String s = isPage ? publicPage.webUrl : user.webUrl;
                    StringUtils.copyText(activity, s);
                    showEdnToast("已复制到剪切板");
                    break;
                case R.string.default_chat:
                    if (isPage) {
                        UIHelper.chatToPublicPage(activity, publicPage);
                    } else {
                        UIHelper.chatToUser(activity, user);
                    }
                    break;
                case R.string.default_complaint:
                    if (isPage) {
                        // Complaints send the model id with type 3 for a page and 1 for a user.
                        UIHelper.complaint(activity, publicPage.getId(), 3);
                    } else {
                        UIHelper.complaint(activity, user.getId(), 1);
                    }
                    break;
                case R.string.remove_friend:
                    // Remove friend asks for confirmation first; only confirming sends operation
                    // 3.
                    UIHelper.showCenterDialogWithCancleCallback(activity, "确定删除好友？", null, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NetClient.operateRelation(3, user.getId(), new HttpDataCallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    showEdnToast("已删除好友");
                                    // On success the relation becomes -2, which brings back the
                                    // active add button, and the friend count drops by 1.
                                    user.setRelationType(-2);
                                    user.setFriendNum(user.getFriendNum() - 1);
                                    userRelationNumTv.setText(getString(R.string.personal_relation_num, user.getFriendNum(), user.getFollowNum()));
                                    updateRelationBtn(false, user.getRelationType());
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
                    }, null, true);
                    break;
                case R.string.cancel_attention:
                    unFollow();
                    break;
                case R.string.edit_mine_info:
                    // Opens the info editor for a result with request code 10; a successful edit
                    // comes back through onReceiveUpdateResult.
                    UIHelper.goPersonInfoAct(PersonPageActivity.this, 10);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the item ids of the last popup menu built; it is replaced each time the menu opens.
     */
    Integer[] stringids = null;
}
