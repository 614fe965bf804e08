/*
 * Builds the "mine" tab for the logged-in user: a header bound from the cached login user,
 * counters from a statistics request, and a list of the user's public pages with unread badges.
 * onLoad binds the header first and then starts the profile, page-list and counter requests, and
 * each response writes straight into the views found in initViews. The same three requests run
 * again through refreshNum when the fragment becomes visible or the host calls onRestart. Page
 * rows are rebuilt or updated in place depending on how many children the container already holds,
 * and an EventBus event can swap a row's header image by matching its displayed name.
 */
package com.obrinor.app.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.login.SelectSportstActivity;
import com.obrinor.app.business.setting.SettingActivity;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.view.BadgeView;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.User;
import com.obrinor.app.model.UserNumInfo;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.AppInfo;
import com.obrinor.app.utils.DisplayUtil;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NavMineFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvTitle;
    private FrescoImgView headDrawee;
    private TextView tvName;
    private TextView tvJieShao;
    private TextView tvNews;
    private TextView tvFollow;
    private TextView tvFriends;
    private TextView tvSports;
    private LinearLayout myPageContiner;
    private TextView tvPhotos;
    private TextView tvVideos;
    private TextView tvPosts;
    private TextView tvCollects;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with the default bus lets onReceiveEvent receive PublicPage objects posted
        // on it.
        EventBus.getDefault().register(this);
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_mine, container, false);
        // When AppInfo reports that the layout needs it, the toolbar gets top padding equal to the
        // status bar height.
        if (AppInfo.needAddStatusBaeHeight()) {
            view.findViewById(R.id.id_toolbar).setPadding(0, DisplayUtil.getStatusHeight(activity), 0, 0);
        }
        initToolBar(view);
        initViews(view);
        return view;
    }

    private void initToolBar(View rootView) {
        tvTitle = (TextView) rootView.findViewById(R.id.main_nav_tv_title);
        tvTitle.setText("我的");
    }

    private void initViews(View rootView) {
        headDrawee = (FrescoImgView) rootView.findViewById(R.id.head_draweeview);
        tvName = (TextView) rootView.findViewById(R.id.mine_tv_name);
        tvJieShao = (TextView) rootView.findViewById(R.id.mine_tv_jieshao);
        tvNews = (TextView) rootView.findViewById(R.id.tv_news);
        tvFollow = (TextView) rootView.findViewById(R.id.tv_follow);
        tvFriends = (TextView) rootView.findViewById(R.id.tv_friends);
        tvSports = (TextView) rootView.findViewById(R.id.tv_sports);
        myPageContiner = (LinearLayout) rootView.findViewById(R.id.mine_homepage_container);
        tvPhotos = (TextView) rootView.findViewById(R.id.tv_photos);
        tvVideos = (TextView) rootView.findViewById(R.id.tv_videos);
        tvPosts = (TextView) rootView.findViewById(R.id.tv_posts);
        tvCollects = (TextView) rootView.findViewById(R.id.tv_collects);

        // onClick dispatches by view id, so these parent layouts reach a branch only if their ids
        // are news_layout, follow_layout, friends_layout and sports_layout.
        rootView.findViewById(R.id.user_layout).setOnClickListener(this);
        ((ViewGroup) tvNews.getParent()).setOnClickListener(this);
        ((ViewGroup) tvFollow.getParent()).setOnClickListener(this);
        ((ViewGroup) tvFriends.getParent()).setOnClickListener(this);
        ((ViewGroup) tvSports.getParent()).setOnClickListener(this);

        rootView.findViewById(R.id.pic_layout).setOnClickListener(this);
        rootView.findViewById(R.id.videos_layout).setOnClickListener(this);
        rootView.findViewById(R.id.post_layout).setOnClickListener(this);
        rootView.findViewById(R.id.collects_layout).setOnClickListener(this);
        // Settings has its own listener, onclk, and never goes through the id switch in onClick.
        rootView.findViewById(R.id.setting_layout).setOnClickListener(onclk);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // initUserView runs first because it fills loginUser when it is null, and loadSelfInfo
        // reads loginUser.getId() immediately.
        initUserView();
        loadSelfInfo();
        loadMinePage();
        loadOperateNum();
    }

    private void loadOperateNum() {
        // Each count is concatenated with "" so setText gets a String; passing the raw int would
        // pick the setText overload that treats the number as a string resource id.
        NetClient.post("v3/user/statistics/info", null,
                UserNumInfo.class, new DefHttpDataCallBack<UserNumInfo>() {
                    @Override
                    public void onSuccess(UserNumInfo data) {
                        super.onSuccess(data);
                        tvNews.setText(data.feeds_num + "");
                        tvFollow.setText(data.follows_num + "");
                        tvFriends.setText(data.friends_num + "");
                        tvSports.setText(data.sports_num + "");
                        tvPhotos.setText(data.photos_num + "");
                        tvVideos.setText(data.videos_num + "");
                        tvPosts.setText(data.articles_num + "");
                        tvCollects.setText(data.collections_num + "");
                    }
                });
    }

    private void loadMinePage() {
        RequestImp requestImp = new RequestImp();
        TypeToken<List<PublicPage>> typeToken = new TypeToken<List<PublicPage>>() {
        };
        NetClient.post4List("v3/common_page/selfList", requestImp,
                null, typeToken, new DefHttpDataCallBack<List<PublicPage>>() {
                    @Override
                    public void onSuccess(List<PublicPage> data) {
                        // A non-empty list shows the container and renders it; null or empty hides
                        // it. The visibility checks only skip setting a value the view already
                        // has.
                        if (data != null && !data.isEmpty()) {
                            if (myPageContiner.getVisibility() != View.VISIBLE) {
                                myPageContiner.setVisibility(View.VISIBLE);
                            }

                            displayHomePage(data);
                        } else {
                            if (myPageContiner.getVisibility() != View.GONE) {
                                myPageContiner.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 1);
    }

    /**
     * With n pages and a divider between each pair, the container holds 2n-1 children, so
     * (childCount + 1) / 2 recovers n. For 3 pages it holds 5 children and (5 + 1) / 2 = 3, so
     * rows are updated in place. An empty container gives (0 + 1) / 2 = 0, which never equals the
     * non-empty size this is called with, so the first call always builds.
     */
    private void displayHomePage(List<PublicPage> data) {
        // Each page item is followed by a divider, except the last one
        if ((myPageContiner.getChildCount() + 1) / 2 != data.size()) {
            myPageContiner.setBackgroundResource(R.drawable.bg_white_rect);
            myPageContiner.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(activity);
            int len = data.size();
            for (int i = 0; i < len; i++) {
                final PublicPage page = data.get(i);

                View view = inflater.inflate(R.layout.item_main_home_mine_page, null);
                FrescoImgView img = (FrescoImgView) view.findViewById(R.id.header_img);
                img.setImageAuto(page.getHeadPhoto());
                TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
                nameTv.setText(page.getName());
                // Row i gets id START_ID + i so the update branch can find it with findViewById;
                // dividers get no id.
                view.setId(START_ID + i);
                myPageContiner.addView(view, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i < len - 1) {
                    View verLineView = new View(activity);
                    verLineView.setBackgroundResource(R.color.linenorm);
                    LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            DisplayUtil.dip2px(0.5f));
                    myPageContiner.addView(verLineView, vlp);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.goPublicPageHome(activity, page.getId());
                    }
                });

                // The badge is attached to the name text and stored as the row's tag, so the
                // update branch can reach it through getTag instead of creating a second badge.
                BadgeView badgeView = new BadgeView(activity);
                badgeView.setTargetView(nameTv);
                badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                badgeView.setBadgeMargin(0, 0, 16, 0);
                if (page.getAllMsgNum() > 0) {
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setBadgeCount(page.getAllMsgNum());
                } else {
                    badgeView.setVisibility(View.GONE);
                }
                view.setTag(badgeView);
            }
        } else {
            // This branch assumes the rows already match data.size() one to one and rebinds each
            // in place.
            for (int i = 0; i < data.size(); i++) {
                View view = myPageContiner.findViewById(START_ID + i);
                final PublicPage page = data.get(i);
                FrescoImgView img = (FrescoImgView) view.findViewById(R.id.header_img);
                img.setImageAuto(page.getHeadPhoto());
                ((TextView) view.findViewById(R.id.name_tv)).setText(page.getName());
                // The listener is replaced because the old one captured the previous PublicPage,
                // whose id may differ for the same row position.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.goPublicPageHome(activity, page.getId());
                    }
                });
                // A row without a tagged badge still gets its image, name and click rebound; only
                // the badge update is skipped.
                BadgeView badgeView = (BadgeView) view.getTag();
                if (badgeView != null) {
                    if (page.getAllMsgNum() > 0) {
                        badgeView.setVisibility(View.VISIBLE);
                        badgeView.setBadgeCount(page.getAllMsgNum());
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Base for page-row view ids: row 0 is 274, row 2 is 276.
     */
    private static final int START_ID = 274;
    /**
     * Opens SettingActivity through getActivity() rather than the activity field used elsewhere.
     */
    View.OnClickListener onclk = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public void onClick(View v) {
        // Every branch except collects_layout reads loginUser, which initUserView sets before any
        // of these views can be tapped.
        switch (v.getId()) {
            case R.id.user_layout:
                UIHelper.goUserHome(activity, loginUser.getId(), null);
                break;
            case R.id.news_layout:
                MobclickAgent.onEvent(activity, "my_feed_click");
                Bundle bundle = new Bundle();
                bundle.putLong("uname", loginUser.getId());
                // The user's id is passed under the key "uname", the same key the picture, video
                // and article branches use.
                UIHelper.goFeedAty(activity, 2, "我的动态", bundle);
                break;
            case R.id.follow_layout:
                MobclickAgent.onEvent(activity, "my_gz_click");
                UIHelper.goPublicPageAty(activity, 2, null);
                break;
            case R.id.friends_layout:
                MobclickAgent.onEvent(activity, "my_friends_click");
                UIHelper.goEdFriendsAty(activity, null);
                break;
            case R.id.sports_layout:
                MobclickAgent.onEvent(activity, "my_sports_click");
                UIHelper.goSportsAty(activity, SelectSportstActivity.TYPE_MINE, loginUser.getLoveSport());
                break;
            case R.id.pic_layout:
                Bundle picBundle = new Bundle();
                picBundle.putString("category", "picture");
                picBundle.putLong("uname", loginUser.getId());
                UIHelper.goFeedAty(activity, 2,
                        getResources().getString(R.string.mine_photos), picBundle);
                break;
            case R.id.videos_layout:
                Bundle videoBundle = new Bundle();
                videoBundle.putString("category", "video");
                videoBundle.putLong("uname", loginUser.getId());
                UIHelper.goFeedAty(activity, 2,
                        getResources().getString(R.string.mine_video), videoBundle);
                break;
            case R.id.post_layout:
                Bundle postBundle = new Bundle();
                postBundle.putString("category", "article");
                postBundle.putLong("uname", loginUser.getId());
                UIHelper.goFeedAty(activity, 2,
                        getResources().getString(R.string.mine_article), postBundle);
                break;
            case R.id.collects_layout:
                Bundle collectBundle = new Bundle();
                // Unlike the other feed branches, this one passes type 9 and an empty bundle, with
                // no "category" or "uname".
                UIHelper.goFeedAty(activity, 9,
                        getResources().getString(R.string.mine_collection), collectBundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes counts, page list and profile when the fragment becomes visible to the user,
        // but only while the inherited created flag is false.
        if (isVisibleToUser && !created) {
            refreshNum();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !created) {
            refreshNum();
        }
    }

    /**
     * Called from outside the fragment; it refreshes only while the fragment is visible.
     */
    public void onRestart() {
        if (isVisible()) {
            refreshNum();
        }
    }

    /**
     * Repeats the three requests from onLoad without initUserView, so loginUser must already be
     * set when this runs.
     */
    private void refreshNum() {
        loadOperateNum();
        loadMinePage();
        loadSelfInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is rebound from loginUser on every resume, which picks up any change made
        // since the fragment was last shown.
        initUserView();
    }

    private void initUserView() {
        // loginUser is taken from the application only the first time; later calls reuse the field
        // that loadSelfInfo updates.
        if (loginUser == null) {
            loginUser = IApplication.getInstance().getLoginUser();
        }

        // tvJieShao is null until initViews has run, so this guard lets the method be called
        // before the view exists and skips the binding then.
        if (tvJieShao != null) {
            tvJieShao.setText(loginUser.getBriefIntroduction());
            tvName.setText(loginUser.getNickname());
            headDrawee.setImageAuto(loginUser.headPhoto);
        }
    }

    private void loadSelfInfo() {
        RequestImp requestImp = new RequestImp();
        try {
            JSONObject body = new JSONObject();
            // JSONObject.put throws a checked JSONException; if it does, the stack trace is
            // printed and the request is sent without setRequestBody having been called.
            body.put("uname", loginUser.getId());
            requestImp.setRequestBody(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetClient.post("v3/user/basicInfo", requestImp,
                User.class, new DefHttpDataCallBack<User>() {
                    @Override
                    public void onSuccess(User data) {
                        // updateFromUser runs only after the null and positive-id checks pass;
                        // when it returns true, the merged user is pushed to the application,
                        // stored in the DB under "db_login_user", and the header is rebound.
                        if (data != null && data.getId() > 0
                                && loginUser.updateFromUser(data)) {
                            IApplication.getInstance().updateLoginUser(loginUser);
                            LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB)
                                    .put("db_login_user", loginUser);
                            initUserView();
                        }
                    }
                });
    }

    @Subscribe
    public void onReceiveEvent(PublicPage resultPage) {
        if (resultPage != null && myPageContiner != null) {
            for (int i = 0; i < myPageContiner.getChildCount(); i++) {
                View child = myPageContiner.getChildAt(i);
                TextView nameTv = (TextView) child.findViewById(R.id.name_tv);
                if (nameTv != null) {
                    String name = (String) nameTv.getText();
                    if (!TextUtils.isEmpty(name) && name.equals(resultPage.getName())) {
                        FrescoImgView img = (FrescoImgView) child.findViewById(R.id.header_img);
                        img.setImageAuto(resultPage.getHeadPhoto());
                    }
                }
            }
        }
    }
}
