/*
 * Shows the find-friends screen, with rows that invite people through a QQ or WeChat share, open
 * the address-book screen, open search, or lead to Sina Weibo friends, above a list of recommended
 * friends hosted as a child fragment. The Weibo path starts in checkWB: a stored, valid access
 * token goes straight to the Weibo friends screen, otherwise authorization runs and
 * authorizeCallback either binds the Weibo account on the server or navigates if that account is
 * already bound. boundCallBack finishes a bind by recording the Sina entry on the logged-in user,
 * saving it locally and navigating. Search-result clicks and FriendEventModel posts arrive over
 * EventBus, which this fragment registers for in onCreate.
 */
package com.obrinor.app.business.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.friends.fragment.CommonFriendFragment;
import com.obrinor.app.business.friends.model.FriendEventModel;
import com.obrinor.app.business.thirdplatform.ShareUtil;
import com.obrinor.app.business.thirdplatform.ThirdPlatform;
import com.obrinor.app.business.thirdplatform.sinawb.AccessTokenKeeper;
import com.obrinor.app.business.thirdplatform.sinawb.SinaUserReader;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.scrollLayout.ScrollableLayout;
import com.obrinor.app.component.view.PageRecyclerLayout;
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

public class SearchFriendsFragment extends BaseFragment implements IWeiboHandler.Response {
    private static final String TAG = SearchFriendsFragment.class.getSimpleName();
    /**
     * Read from the "op" argument, or -1 when that key is missing; it stays 0 when there is no
     * arguments bundle. A value of 1 makes initViews start the Weibo check at once.
     */
    private int                 op;
    /**
     * One listener serves all five clickable views and tells them apart by reference, so the view
     * fields must be set in initViews before any click can arrive.
     */
    private View.OnClickListener onclk         = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == rela_wb) checkWB();
            if (v == rela_qq) {
                MobclickAgent.onEvent(activity, "find_friend_click", "QQ");
                // Sets the application-wide inviteType before sharing, 2 here and 1 in the WeChat
                // branch, so whatever reads it later sees which invite was sent last.
                IApplication.getInstance().inviteType = 2;
                ShareUtil.ShareInfo share = new ShareUtil.ShareInfo();
                // The invite text names the user's nickname and links to a URL ending in the
                // user's id; the WeChat branch builds the same content and only the target
                // platform differs.
                share.desc = "我正在用【益动】APP，搜索\"" + loginUser.nickname + "\" 加我为好友，加入属于我们的运动社区。";
                share.title = "益动 - 爱运动的人都在这里";
                share.url = "http://share.example/user/" + loginUser.getId();
                share.img = "";
                UIHelper.goThirdShare(activity, share, ShareUtil.SharePlatfor.QQ);
            }
            if (v == rela_txl) {
                MobclickAgent.onEvent(activity, "find_friend_click", "通讯录");
                Intent intent = new Intent(activity,AddressFriendsActivity.class);
                startActivity(intent);
            }
            if (v == rela_wx) {
                IApplication.getInstance().inviteType = 1;
                MobclickAgent.onEvent(activity, "find_friend_click", "微信");
                ShareUtil.ShareInfo share = new ShareUtil.ShareInfo();
                share.desc = "我正在用【益动】APP，搜索\"" + loginUser.nickname + "\" 加我为好友，加入属于我们的运动社区。";
                share.title = "益动 - 爱运动的人都在这里";
                share.url = "http://share.example/user/" + loginUser.getId();
                share.img = "";
                UIHelper.goThirdShare(activity, share, ShareUtil.SharePlatfor.WFriend);
            }
            if (v == searchTv) {
                // Search is opened in mode 1 with this class's TAG, which comes back as fromTag on
                // SearchResultItemEvent and lets onReceiveSearchResultItemClickEvent accept only
                // its own results.
                UIHelper.goSearch(activity, 1, TAG);
            }
        }
    };
    private RelativeLayout rela_wb, rela_qq, rela_wx, rela_txl;
    private TextView       searchTv;
    /**
     * Only the SINA platform type is handled; any other type just runs the base behaviour.
     */
    private ThirdPlatform.AuthorizeCallback authorizeCallback = new ThirdPlatform.AuthorizeCallback() {
        @Override
        public void onComplete(ThirdPlatform.PlatformType type, @Nullable Object obj) {
            super.onComplete(type, obj);
            switch (type) {
                case SINA:
                    if (obj instanceof SinaUser) {
                        SinaUser user = (SinaUser) obj;
                        // Binds when the user has no bound list, an empty one, or no entry of the
                        // Sina type. If a Sina entry already exists, it navigates only when the
                        // new uid matches a bound outerId, so authorizing a different Weibo
                        // account does nothing.
                        if (loginUser.bound == null || loginUser.bound.size() == 0 || !isBoundSina()) {
                            boundSina(user);
                        } else {
                            if(isSameBoundSina(user.uid)){
                                UIHelper.goSinaFriends(activity);
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onCancel(ThirdPlatform.PlatformType type, String errorMessage) {
            super.onCancel(type, errorMessage);
            activity.showEdnToast(errorMessage);
        }
    };
    private ScrollableLayout     scrollableLayout;
    private CommonFriendFragment fragment;
    /**
     * Callback for the bind request that boundSina posts; success and failure each change the
     * stored Weibo state.
     */
    HttpDataCallback boundCallBack = new HttpDataCallback() {
        @Override
        public void onSuccess(Object object) {
            // The bound list is created and attached to the user when missing, so addBound always
            // gets a non-null list.
            LoginUser user = IApplication.getInstance().getLoginUser();
            List<Bound> boundList = user.getBound();
            if (boundList == null) {
                boundList = new ArrayList<Bound>();
                user.bound = boundList;
            }
            // The entry built from the stored Sina user replaces any entry of the same userType.
            // The in-memory user and the saved "db_login_user" record are both updated before
            // navigating, so they stay in step.
            addBound(boundList, getSinaInfo());
            IApplication.getInstance().updateLoginUser(user);
            LocalDataFactory.getManager(LocalDataFactory.LocalDataType.DB).put("db_login_user",
                    user);
            UIHelper.goSinaFriends(activity);
        }

        @Override
        public void onFailure(int errorCode, String message) {
            // Clearing the saved token and Sina user after a failed bind keeps checkWB from taking
            // the stored-session shortcut next time.
            deleteSinaData();
            activity.showNormToast(message);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            op = getArguments().getInt("op", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.friends_search, container, false);
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(final View view) {
        rela_wb = (RelativeLayout) view.findViewById(R.id.search_friends_wb);
        rela_qq = (RelativeLayout) view.findViewById(R.id.search_friends_qq);
        rela_wx = (RelativeLayout) view.findViewById(R.id.search_friends_wx);
        rela_txl = (RelativeLayout) view.findViewById(R.id.search_friends_txl);
        searchTv = (TextView) view.findViewById(R.id.friends_edt_search);
        scrollableLayout = (ScrollableLayout) view.findViewById(R.id.scroll_layout);

        rela_wb.setOnClickListener(onclk);
        rela_qq.setOnClickListener(onclk);
        rela_wx.setOnClickListener(onclk);
        rela_txl.setOnClickListener(onclk);
        searchTv.setOnClickListener(onclk);

        // Refresh is turned off, the child is added into fl_content and then set as the scroll
        // helper's current container, which links its scrolling with the outer ScrollableLayout.
        fragment = new CommonFriendFragment();
        fragment.setOnRequestFinishedListener(new PageRecyclerLayout.OnRequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Constant.LoadType loadType, Object listObj) {
                // 首次加载没有推荐数据时隐藏推荐区域
                if (loadType == Constant.LoadType.FIRSTLOAD && (listObj == null || !(listObj instanceof List) || ((List) listObj).size() == 0)) {
                    scrollableLayout.setEnabled(false);
                    view.findViewById(R.id.fl_content).setVisibility(View.GONE);
                    view.findViewById(R.id.recommend_notice_tv).setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestSuccess(Constant.LoadType loadType, Object listObj) {

            }
        });
        fragment.canRefresh(false);
        getChildFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
        scrollableLayout.getHelper().setCurrentScrollableContainer(fragment);
        // This runs after the listeners and the child fragment are set up, so the Weibo flow
        // started for op 1 starts from a finished screen.
        if (op == 1) {
            checkWB();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReceiveSearchResultItemClickEvent(SearchResultItemEvent event) {
        // Events tagged for another screen, such as SearchPagesFragment with its own TAG, are
        // ignored. A User opens that user's home, a PublicPage opens that page's home, and any
        // other object type is dropped.
        if (TextUtils.equals(TAG, event.fromTag) && event.object != null) {
            if (event.object instanceof User) {
                User user = (User) event.object;
                UIHelper.goUserHome(activity, user.getId(), null);
            } else if (event.object instanceof PublicPage) {
                PublicPage page = (PublicPage) event.object;
                UIHelper.goPublicPageHome(activity, page.getId());
            }
        }
    }

    // 微博分享结果回调
    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            // Only error codes 0, 1 and 2 show a toast; any other code, or a null response, shows
            // nothing.
            switch (baseResp.errCode) {
                case 0:
                    Toast.makeText(activity, "success", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(activity, "cancel", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(activity, "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    protected void onNewIntent(Intent intent) {
        // Hands the intent to the Weibo share API with this fragment as handler, and that API
        // reports the result through onResponse.
        ShareUtil.getInstanse(activity).getiWeiboShareAPI().handleWeiboResponse(intent, this);
    }

    /**
     * Reads the saved token on each call; only a non-null token whose session is still valid skips
     * the authorization flow.
     */
    private void checkWB() {
        Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(activity);
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            UIHelper.goSinaFriends(activity);
        } else {
            new ThirdPlatform.Builder(activity)
                    .authorizeCallback(authorizeCallback)
                    .platformType(ThirdPlatform.PlatformType.SINA)
                    .autherSource(4)
                    .build()
                    .authorize();
        }
    }

    /**
     * True when any bound entry has userType 2, which is the type getSinaInfo writes for Sina; a
     * null user or list counts as not bound.
     */
    private boolean isBoundSina() {
        LoginUser user = IApplication.getInstance().getLoginUser();
        if (user == null || user.bound == null) {
            return false;
        }
        for (int i = 0, j = user.bound.size(); i < j; i++) {
            Bound bd = user.bound.get(i);
            if (bd.userType == 2) {
                return true;
            }
        }
        return false;
    }

    private void boundSina(SinaUser mSinaUser) {
        if (mSinaUser != null) {
            RequestImp request = RequestCreator.boundSina(mSinaUser);
            NetClient.post("v3/user/bound", request, boundCallBack);
        }
    }

    /**
     * Removes only the first entry with the same userType and then appends, so the list keeps one
     * entry per type. For example, [type 1, type 2] with a new type 2 becomes [type 1, new type
     * 2]. The break right after the removal keeps the shifted indexes from being read against the
     * stale size j.
     */
    private void addBound(List<Bound> boundList, Bound bound) {
        for (int i = 0, j = boundList.size(); i < j; i++) {
            Bound bd = boundList.get(i);
            if (bd.userType == bound.userType) {
                boundList.remove(i);
                break;
            }
        }
        boundList.add(bound);
    }

    /**
     * With no stored Sina user this returns a Bound with default field values rather than null.
     */
    private Bound getSinaInfo() {
        SinaUser sinaWbInfo = SinaUserReader.getSinaUser();
        Bound bound = new Bound();
        if (sinaWbInfo != null) {
            bound.userType = 2;
            bound.outerId = sinaWbInfo.uid;
            bound.outerName = sinaWbInfo.nikeName;
            bound.accessToken = sinaWbInfo.access_token;
            bound.refreshToken = sinaWbInfo.refresh_token;
            bound.expireTime = Long.valueOf(sinaWbInfo.expires_in);
        }
        return bound;
    }

    /**
     * Compares outerId with every bound entry, whatever its userType; entries with an empty
     * outerId are skipped, and a null user or list gives false.
     */
    private boolean isSameBoundSina( String outerId){
        LoginUser user = IApplication.getInstance().getLoginUser();
        if(user == null || user.bound == null){
            return false;
        }
        for (int i = 0, j = user.bound.size(); i < j; i++) {
            Bound bound = user.bound.get(i);
            if(!TextUtils.isEmpty(bound.outerId) && bound.outerId.equals(outerId)){
                return true;
            }
        }
        return false;
    }

    private void deleteSinaData(){
        AccessTokenKeeper.clear(activity);
        SinaUserReader.deleteSinaUser();
    }

    @Subscribe
    public void onEvent(FriendEventModel eventModel){
        // op 3 goes straight into Weibo authorization without the saved-token check that checkWB
        // does first.
        if (eventModel.op == 3){
            new ThirdPlatform.Builder(activity)
                    .authorizeCallback(authorizeCallback)
                    .platformType(ThirdPlatform.PlatformType.SINA)
                    .autherSource(4)
                    .build()
                    .authorize();
        }
    }

}
