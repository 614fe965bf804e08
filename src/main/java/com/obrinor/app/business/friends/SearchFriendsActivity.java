/*
 * Old friend-finding screen that offers several routes to new friends: Weibo friends, invites
 * shared to QQ or WeChat, the address book, user search, and a list of suggested friends shown in
 * a CommonFriendFragment. The Weibo route runs checkWB, then authorizeCallback, then boundSina,
 * then boundCallBack, and ends at the Sina friends screen once the account is authorized and
 * bound. The login user's bound list is read and updated along the way. Replies from Weibo sharing
 * arrive through onNewIntent and are shown as toasts by onResponse.
 */
package com.obrinor.app.business.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.friends.fragment.CommonFriendFragment;
import com.obrinor.app.business.friends.model.FriendEventModel;
import com.obrinor.app.business.thirdplatform.ShareUtil;
import com.obrinor.app.business.thirdplatform.ThirdPlatform;
import com.obrinor.app.business.thirdplatform.sinawb.AccessTokenKeeper;
import com.obrinor.app.business.thirdplatform.sinawb.SinaUserReader;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.scrollLayout.ScrollableLayout;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.event.SearchResultItemEvent;
import com.obrinor.app.model.Bound;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.SinaUser;
import com.obrinor.app.model.User;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.Constant;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版查找好友
 */
@Deprecated
public class SearchFriendsActivity extends BaseToolBarActivity implements IWeiboHandler.Response {
    private CommonFriendFragment fragment;
    private static final String TAG = SearchFriendsActivity.class.getSimpleName();
    private TextView searchTv;
    /**
     * Read from the "op" intent extra in onIntent, with -1 when the extra is absent; initViews
     * checks it for 1 to start the Weibo flow at once.
     */
    private int op;
    private RelativeLayout rela_wb;
    private RelativeLayout rela_qq;
    private RelativeLayout rela_wx;
    private RelativeLayout rela_txl;
    private ScrollableLayout scrollableLayout;

    /**
     * One listener for all five entry views, told apart by reference against the fields set in
     * initViews. The QQ and WeChat branches set the application's inviteType to 2 and 1
     * respectively, then share an invite that carries the login user's nickname and id.
     */
    private View.OnClickListener onclk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == rela_wb) {
                checkWB();
            }
            if (v == rela_qq) {
                MobclickAgent.onEvent(activity, "find_friend_click", "QQ");
                IApplication.getInstance().inviteType = 2;
                ShareUtil.ShareInfo shareInfo = new ShareUtil.ShareInfo();
                shareInfo.desc = "我正在用【示例】APP，搜索\"" + loginUser.nickname + "\" 加我为好友，加入属于我们的运动社区。";
                shareInfo.title = "示例 - 爱运动的人都在这里";
                shareInfo.url = "http://app.example/user/" + loginUser.getId();
                shareInfo.img = "";
                UIHelper.goThirdShare(SearchFriendsActivity.this, shareInfo, ShareUtil.SharePlatfor.QQ);

            }
            if (v == rela_txl) {
                MobclickAgent.onEvent(activity, "find_friend_click", "通讯录");
                Intent intent = new Intent(SearchFriendsActivity.this, AddressFriendsActivity.class);
                startActivity(intent);
            }
            if (v == rela_wx) {
                IApplication.getInstance().inviteType = 1;
                MobclickAgent.onEvent(activity, "find_friend_click", "微信");
                ShareUtil.ShareInfo shareInfo = new ShareUtil.ShareInfo();
                shareInfo.desc = "我正在用【示例】APP，搜索\"" + loginUser.nickname + "\" 加我为好友，加入属于我们的运动社区。";
                shareInfo.title = "示例 - 爱运动的人都在这里";
                shareInfo.url = "http://app.example/user/" + loginUser.getId();
                shareInfo.img = "";
                UIHelper.goThirdShare(SearchFriendsActivity.this, shareInfo, ShareUtil.SharePlatfor.WFriend);
            }
            // The search is started with TAG so that onReceiveSearchResultItemClickEvent can
            // recognise results coming back from it.
            if (v == searchTv) {
                UIHelper.goSearch(activity, 1, TAG);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_search);
        // Registers for both @Subscribe handlers below.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onInitToolBar(IToolbar toolbar) {
        super.onInitToolBar(toolbar);
        toolbar.getLeftView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setMiddleText("查找好友");
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        initViews();
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        // Only op == 1 has an effect, in initViews.
        op = intent.getIntExtra("op", -1);
    }

    /**
     * Receives the result of the Weibo authorization started by checkWB or by onEvent.
     */
    private ThirdPlatform.AuthorizeCallback authorizeCallback = new ThirdPlatform.AuthorizeCallback() {

        @Override
        public void onComplete(ThirdPlatform.PlatformType platform, @Nullable Object o) {
            super.onComplete(platform, o);
            switch (platform) {
                case SINA:
                    if (o instanceof SinaUser) {
                        SinaUser sinaUser = (SinaUser) o;
                        // The account is bound when the login user has no bound list, an empty
                        // one, or no entry of userType 2, which is the type getSinaInfo writes.
                        // Otherwise Sina friends open only if the authorized uid matches a stored
                        // outerId; a different Weibo account leads nowhere.
                        if (loginUser.bound == null || loginUser.bound.size() == 0 || !isBoundSina()) {
                            boundSina(sinaUser);
                        } else {
                            if (isSameBoundSina(sinaUser.uid)) {
                                UIHelper.goSinaFriends(SearchFriendsActivity.this);
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onCancel(ThirdPlatform.PlatformType type, String msg) {
            super.onCancel(type, msg);
            showEdnToast(msg);
        }
    };

    private void initViews() {
        rela_wb = (RelativeLayout) findViewById(R.id.search_friends_wb);
        rela_qq = (RelativeLayout) findViewById(R.id.search_friends_qq);
        rela_wx = (RelativeLayout) findViewById(R.id.search_friends_wx);
        rela_txl = (RelativeLayout) findViewById(R.id.search_friends_txl);
        searchTv = (TextView) findViewById(R.id.friends_edt_search);

        scrollableLayout = (ScrollableLayout) findViewById(R.id.scroll_layout);

        rela_wb.setOnClickListener(onclk);
        rela_qq.setOnClickListener(onclk);
        rela_wx.setOnClickListener(onclk);
        rela_txl.setOnClickListener(onclk);
        searchTv.setOnClickListener(onclk);

        // Reuses a fragment the fragment manager already holds, for example after the activity is
        // recreated, so a second copy is not added to fl_content.
        this.fragment = (CommonFriendFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (this.fragment == null) {
            this.fragment = new CommonFriendFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, this.fragment).commit();
        }
        this.fragment.setOnRequestFinishedListener(new PageRecyclerLayout.OnRequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Constant.LoadType type, Object data) {
                // Acts only on the first load. A non-empty List keeps the suggestion area. An
                // empty list, a null or a value of another type disables scrolling and hides both
                // the list container and the recommend notice.
                if (type == Constant.LoadType.FIRSTLOAD) {
                    // 只有非空列表时保留推荐区域
                    if (data instanceof List && ((List) data).size() != 0) {
                        return;
                    }
                    scrollableLayout.setEnabled(false);
                    findViewById(R.id.fl_content).setVisibility(View.GONE);
                    findViewById(R.id.recommend_notice_tv).setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestSuccess(Constant.LoadType type, Object data) {
            }
        });

        // Refresh is turned off, and the fragment is handed to the scroll helper as the inner
        // scrolling container.
        this.fragment.canRefresh(false);
        scrollableLayout.getHelper().setCurrentScrollableContainer(fragment);

        // Runs after the views and listeners exist, so an op of 1 from the intent goes straight
        // into the Weibo check.
        if (op == 1) {
            checkWB();
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReceiveSearchResultItemClickEvent(SearchResultItemEvent event) {
        // Compares fromTag with the TAG passed to goSearch in the click handler, so results from
        // searches started elsewhere are ignored.
        if (!TextUtils.equals(TAG, event.fromTag))
            return;

        // A User opens that user's home page and a PublicPage opens the page's home. A null object
        // or any other type does nothing.
        if (event.object != null) {
            if (event.object instanceof User) {
                User user = (User) event.object;
                UIHelper.goUserHome(activity, user.getId(), null);
            } else if (event.object instanceof PublicPage) {
                PublicPage pPage = (PublicPage) event.object;
                UIHelper.goPublicPageHome(activity, pPage.getId());
            }
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            // Only error codes 0, 1 and 2 show a toast; any other code, or a null response, is
            // dropped without a message.
            switch (baseResp.errCode) {
                case 0:
                    Toast.makeText(this, "success", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(this, "cancel", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(this, "Error Message: " + baseResp.errMsg,
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo share API parses the share result carried by the new intent and calls back
        // onResponse on this activity.
        ShareUtil.getInstanse(this).getiWeiboShareAPI().handleWeiboResponse(intent, this);
    }

    private void checkWB() {

        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
        // A stored token that is still valid skips authorization. A missing or expired token
        // starts SINA authorization, and its result goes to authorizeCallback.
        if (accessToken != null && accessToken.isSessionValid()) {
            //已经授权过，直接跳转
            UIHelper.goSinaFriends(this);
        } else {
            //进行授权
            new ThirdPlatform.Builder(activity)
                    .authorizeCallback(authorizeCallback)
                    .platformType(ThirdPlatform.PlatformType.SINA)
                    .autherSource(4)
                    .build().authorize();
        }

    }

    private boolean isBoundSina() {
        LoginUser loginUser = IApplication.getInstance().getLoginUser();
        if (loginUser != null && loginUser.bound != null) {
            // Returns on the first entry of userType 2, and false when there is no login user or
            // no bound list.
            for (int i = 0; i < loginUser.bound.size(); i++) {
                Bound bound = loginUser.bound.get(i);
                if (bound.userType == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null sinaUser sends no request, so the flow stops silently. Otherwise the account is
     * posted to the bind endpoint and the reply is handled by boundCallBack.
     */
    private void boundSina(SinaUser sinaUser) {
        if (sinaUser != null) {
            RequestImp request = RequestCreator.boundSina(sinaUser);
            NetClient.post("v3/user/bound", request, boundCallBack);
        }
    }

    HttpDataCallback boundCallBack = new HttpDataCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Object data) {
            // Binding succeeded on the server, so the local login user is brought in line: a list
            // is created when getBound returns null, the Sina entry is added or replaced, the user
            // is pushed to the application, and it is saved to the DB store under "db_login_user"
            // before Sina friends open.
            LoginUser loginUser = IApplication.getInstance().getLoginUser();
            List<Bound> boundList = loginUser.getBound();
            if (boundList == null) {
                boundList = new ArrayList<Bound>();
                loginUser.bound = boundList;
            }
            addBound(boundList, getSinaInfo());
            IApplication.getInstance().updateLoginUser(loginUser);
            LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).put("db_login_user", loginUser);
            UIHelper.goSinaFriends(SearchFriendsActivity.this);
        }

        @Override
        public void onFailure(int code, String message) {
            // 绑定数据失败，删除授权数据
            deleteSinaData();
            showNormToast(message);
        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * Replaces by userType. Only the first matching entry is removed because of the break, and the
     * new one is appended at the end. For example, [type 1, type 2 old] becomes [type 1, type 2
     * new].
     */
    private void addBound(List<Bound> list, Bound bound) {
        for (int i = 0; i < list.size(); i++) {
            Bound existing = list.get(i);
            if (existing.userType == bound.userType) {
                list.remove(i);
                break;
            }
        }
        list.add(bound);
    }

    /**
     * Builds the bound entry from the Sina user saved by SinaUserReader. If none is saved, the
     * Bound keeps its default field values and is still returned to addBound.
     */
    private Bound getSinaInfo() {
        Bound bound = new Bound();
        SinaUser sinaUser = SinaUserReader.getSinaUser();
        if (sinaUser != null) {
            bound.userType = 2;
            bound.outerId = sinaUser.uid;
            bound.outerName = sinaUser.nikeName;
            bound.accessToken = sinaUser.access_token;
            bound.refreshToken = sinaUser.refresh_token;
            bound.expireTime = Long.valueOf(sinaUser.expires_in);
        }
        return bound;
    }

    private boolean isSameBoundSina(String uid) {
        LoginUser loginUser = IApplication.getInstance().getLoginUser();
        if (loginUser != null && loginUser.bound != null) {
            for (int i = 0; i < loginUser.bound.size(); i++) {
                Bound bound = loginUser.bound.get(i);
                // Matches on outerId against entries of any userType, skipping empty ids; a null
                // uid never matches.
                if (!TextUtils.isEmpty(bound.outerId) && bound.outerId.equals(uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void deleteSinaData() {
        AccessTokenKeeper.clear(this);
        SinaUserReader.deleteSinaUser();
    }

    @Subscribe
    public void onEvent(FriendEventModel event) {
        // Op 3 starts Weibo authorization directly, without first checking the stored token as
        // checkWB does; other ops are ignored.
        switch (event.op) {
            case 3:

                new ThirdPlatform.Builder(activity)
                        .authorizeCallback(authorizeCallback)
                        .platformType(ThirdPlatform.PlatformType.SINA)
                        .autherSource(4)
                        .build().authorize();
                break;
        }
    }
}
