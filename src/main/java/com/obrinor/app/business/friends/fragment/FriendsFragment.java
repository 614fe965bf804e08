/*
 * Shows Sina Weibo friends by firing two requests as a pair: freshUser (reqType 1) and edooonUser
 * (reqType 2). refreshData resets the shared counters and flags, then calls load for both. load
 * uses the layout's loading flag and loadingCount so that the second request of the pair can start
 * while the first is still running. Each response is stored in its own list. Once both halves of a
 * first load or refresh have come back, the edooonUser items are shown first, followed by the
 * freshUser items. Loading more is triggered by an EventBus Intent with the action "load_more". It
 * fetches only freshUser, using a cursor taken from the last id of the previous page.
 */
package com.obrinor.app.business.friends.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.business.base.BaseListFragment;
import com.obrinor.app.business.friends.adapter.FriendsAdapter;
import com.obrinor.app.business.thirdplatform.sinawb.AccessTokenKeeper;
import com.obrinor.app.model.BaseListBean;
import com.obrinor.app.model.IdBean;
import com.obrinor.app.model.friends.SinaFriends;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.Constant;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 新浪微博好友有些是没在大众跑者注册的  一些在大众数据库
 * 暂时 加载，分别加载后成成一个，一个获取新浪好友数据，一个用新浪用户ID列表获取大众跑者用户数据
 * Friend list fragment.
 */
public class FriendsFragment extends BaseListFragment {
    /**
     * beFriendList holds obrinorUser results (reqType 2) and notFriendList holds freshUser results
     * (reqType 1). Once both first-page responses are in, notFriendList is appended to
     * beFriendList and that merged list is shown.
     */
    List<SinaFriends> beFriendList;
    List<SinaFriends> notFriendList;
    /**
     * Failure flags for the freshUser (notInError) and edooonUser (inError) halves of the current
     * round; refreshData clears them, and the error view is shown only when both are set.
     */
    private boolean notInError;
    private boolean inError;
    private int layoutId;
    /**
     * Reset to 0 by refreshData and only counted for FIRSTLOAD or REFRESH; it goes up on a
     * success, or on a failure while the other half has not failed.
     */
    private int refreshCount; //计算是拿到新浪数据又拿到大众跑国数据的总次数
    /**
     * Number of requests in flight that share the layout's loading flag: 1 after the first of a
     * pair starts, 2 after the second; each onFinish takes one off.
     */
    private int loadingCount;
    private final int NOT_FRIEND = 1;
    private final int BE_FRIEND = 2;

    public FriendsFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout_id is optional; when it is missing or 0, onCreateView falls back to the base
        // layout.
        if (getArguments() != null) {
            layoutId = getArguments().getInt("layout_id");
        }
        // Registration is needed for onEvent to receive "load_more" and is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        if(layoutId > 0){
            return inflater.inflate(layoutId,container,false);
        }else{
            return super.onCreateView(inflater,container,savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // CURSOR paging makes load send a "cursor" parameter rather than a page number.
        swipeRefreshLayout.setPageType(Constant.PageType.CURSOR);
        Log.d("mmm","我的的setOnRefreshListener");
        // Replaces the base pull-to-refresh handler, so a swipe fires both paired requests through
        // refreshData instead of a single request.
        swipeRefreshLayout.getSwipeRefreshLayout().setOnRefreshListener(myOnRefreshListener);

        swipeRefreshLayout.setEmptyViewRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(Constant.LoadType.REFRESH);
            }
        });
        swipeRefreshLayout.setErrorViewRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(Constant.LoadType.REFRESH);
            }
        });
    }

    @Override
    public void onLoad() {
        // FIRSTLOAD makes load use the layout's cache type and show the full progress view.
        refreshData(Constant.LoadType.FIRSTLOAD);
    }

    @Override
    protected TypeToken setToken() {
        return new TypeToken<List<SinaFriends>>() {};
    }

    @Override
    protected String setUrl() {
        // No single URL applies here, because load picks the endpoint per request type.
        return null;
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> map) {
        // When no saved Sina token exists, the accessToken key is simply left out of the map.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getActivity());
        if (accessToken != null) {
            map.put("accessToken", accessToken.getToken());
        }
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return new FriendsAdapter(activity,recyclerview);
    }

    SwipeRefreshLayout.OnRefreshListener myOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener(){
        @Override
        public void onRefresh() {
            refreshData(Constant.LoadType.REFRESH);
        }
    };

    /**
     * The reset must come before the two loads so that counts or errors left from an earlier round
     * cannot trigger an early merge or the error view; freshUser is sent first, and edooonUser
     * gets through the guard in load as the second of the pair.
     */
    private void refreshData(Constant.LoadType loadType){
        refreshCount = 0;
        notInError = false;
        inError = false;
        swipeRefreshLayout.setPageNum(1);
        swipeRefreshLayout.setNextCursor("0");
        swipeRefreshLayout.showRefreshingBar();
        load(loadType,1);
        load(loadType,2);
    }


    public void load(final Constant.LoadType type,final int reqType){
        // Trace for refreshData: load(...,1) finds the flag false and sets loadingCount to 1;
        // load(...,2) finds the flag true, but it is edooonUser, not LOADMORE, and loadingCount is
        // 1, so it passes and sets loadingCount to 2. Any other call made while loading is dropped
        // without notice.
        if(!swipeRefreshLayout.getLoading().get() || (reqType == BE_FRIEND && type != Constant.LoadType.LOADMORE && loadingCount == 1)){
            loadingCount = swipeRefreshLayout.getLoading().get() ? loadingCount + 1 : 1;
            swipeRefreshLayout.getLoading().set(true);
            // Only a first load uses the layout's cache type; every other load type passes 2.
            final int cacheT = (type==Constant.LoadType.FIRSTLOAD?swipeRefreshLayout.getCacheType(): 2);
            swipeRefreshLayout.initMap();
            switch (swipeRefreshLayout.getPageType()){
                case CURSOR:
                    // Refresh and first load start from cursor "0"; load more continues from the
                    // cursor saved by the last freshUser page.
                    String cursor = (type==Constant.LoadType.REFRESH||type==Constant.LoadType.FIRSTLOAD)?"0":swipeRefreshLayout.getNextCursor();
                    swipeRefreshLayout.getRequestParams().put("cursor",cursor);
                    break;
                case PAGE_NUM:
                    // Page 1 on refresh or first load; otherwise one past the stored page, which
                    // is saved back before it is sent.
                    int pageNum = (type==Constant.LoadType.REFRESH|| type==Constant.LoadType.FIRSTLOAD)?1:swipeRefreshLayout.getPageNum() + 1;
                    swipeRefreshLayout.setPageNum(pageNum);
                    swipeRefreshLayout.getRequestParams().put("pageNum",swipeRefreshLayout.getPageNum());
                    break;
                default:break;
            }

            RequestImp request = new RequestImp();
            request.setRequestBody(new JSONObject(swipeRefreshLayout.getRequestParams()));

            String url;
            // reqType 1 asks freshUser; any other value asks edooonUser.
            if(reqType == NOT_FRIEND){
                url = "v3/friend/sina/freshUser";
            }else {
                url = "v3/friend/sina/edooonUser";
            }

            NetClient.post4List(url,
                    request,
                    null,
                    swipeRefreshLayout.getTypeToken(),
                    new HttpDataCallback<List<SinaFriends>>(){

                        @Override
                        public void onSuccess(List<SinaFriends> data) {
                            if(data != null){
                                if(swipeRefreshLayout.getPageType() == Constant.PageType.CURSOR){
                                    // With the List<SinaFriends> token set in setToken, the raw
                                    // type is List, so the else branch handles the cursor.
                                    if(BaseListBean.class.isAssignableFrom(swipeRefreshLayout.getTypeToken().getRawType())){
                                        swipeRefreshLayout.setNextCursor(((BaseListBean) data).getCursor());
                                    }else if(List.class.isAssignableFrom(swipeRefreshLayout.getTypeToken().getRawType())){
                                        List<SinaFriends> realData = data;
                                        if(!realData.isEmpty() && reqType == NOT_FRIEND){
                                            IdBean listBean = realData.get(realData.size() - 1);
                                            // For example, a page whose last item has id 8812 sets
                                            // the cursor to "8812". Only freshUser responses write
                                            // this cursor, since load more is only sent for them. An
                                            // empty page leaves it unchanged.
                                            swipeRefreshLayout.setNextCursor(String.valueOf(listBean.getId()));
                                        }
                                    }
                                }

                                // Each half overwrites only its own list; after a load more,
                                // notFriendList holds just the new page.
                                if(reqType == BE_FRIEND){
                                    beFriendList = data;
                                }else if(reqType == NOT_FRIEND){
                                    notFriendList = data;
                                }

                                if(type==Constant.LoadType.FIRSTLOAD || type==Constant.LoadType.REFRESH){
                                    refreshCount ++;
                                    // Merge only when the second response arrives. obrinor users
                                    // come first: 3 obrinor plus 5 fresh shows 8 items.
                                    if(refreshCount == 2){
                                        if(beFriendList == null){
                                            beFriendList = new ArrayList<>();
                                        }
                                        if(notFriendList != null){
                                            beFriendList.addAll(notFriendList);
                                        }
                                    }
                                }

                                switch (type){
                                    case FIRSTLOAD:
                                    case REFRESH:
                                        // Before the merge this shows only the obrinor half, or
                                        // whatever beFriendList already held.
                                        swipeRefreshLayout.getAdapter().setData(beFriendList);
                                        break;
                                    case LOADMORE:
                                        // A null page becomes an empty list before it is passed to
                                        // addData.
                                        notFriendList = notFriendList == null? new ArrayList<SinaFriends>():notFriendList;
                                        swipeRefreshLayout.getAdapter().addData(0,notFriendList);
                                        break;
                                }

                                // The listener always gets beFriendList, so after a load more it
                                // sees the merged first-page list, not the new page.
                                if(swipeRefreshLayout.getOnRequestFinishedListener() != null){
                                    swipeRefreshLayout.getOnRequestFinishedListener().onRequestSuccess(type,beFriendList);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // Trace: edooonUser fails first, so refreshCount becomes 1 and
                            // beFriendList is set to null; freshUser then returns 5 items,
                            // refreshCount reaches 2, and the merge builds a new list of those 5.
                            if(reqType == BE_FRIEND){
                                inError = true;
                            }else if(reqType == NOT_FRIEND){
                                notInError = true;
                            }

                            // The error view needs both halves to have failed since the last
                            // refreshData, and a failed load more also sets notInError.
                            if(inError && notInError){
                                swipeRefreshLayout.showError();
                            }
                            // Once both halves are counted, later failures leave the shown lists
                            // alone; the single-failure path applies only to FIRSTLOAD or REFRESH,
                            // and only while the other half has not failed.
                            if(refreshCount<2){
                                if(reqType == BE_FRIEND && !notInError && (type==Constant.LoadType.FIRSTLOAD||type==Constant.LoadType.REFRESH)){
                                    refreshCount++;
                                    beFriendList = null;
                                    swipeRefreshLayout.getAdapter().setData(notFriendList);
                                }else if(reqType == NOT_FRIEND && !inError && (type==Constant.LoadType.FIRSTLOAD||type==Constant.LoadType.REFRESH)){
                                    refreshCount++;
                                    notFriendList = null;
                                    swipeRefreshLayout.getAdapter().setData(beFriendList);
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            // The full progress view appears only on a first load; the smaller
                            // progress indicator is shown for every request.
                            if(type==Constant.LoadType.FIRSTLOAD){
                                swipeRefreshLayout.showProgressView();
                            }
                            swipeRefreshLayout.showProgress();
                        }

                        @Override
                        public void onFinish() {
                            // Both paired requests share this one flag, so it is cleared only
                            // when the last request in flight finishes.
                            if(--loadingCount <= 0){
                                swipeRefreshLayout.getLoading().set(false);
                            }


                            // This and onRequestFinished run once per request, so twice for each
                            // refresh pair.
                            swipeRefreshLayout.stopRefreshing();

                            if(swipeRefreshLayout.getOnRequestFinishedListener() != null){
                                swipeRefreshLayout.getOnRequestFinishedListener().onRequestFinished(type,null);
                            }
                        }
                    },
                    cacheT);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }


    /**
     * This method receives the post from the EventBus.
     * @param intent Indicate the message of the posting.
     */
    @Subscribe
    public void onEvent(Intent intent){
        // Only freshUser is paged, so edooonUser results never grow beyond the first response; if
        // a request is already running, the guard in load drops this call.
        if(intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("load_more")){
            load(Constant.LoadType.LOADMORE,1);
        }
    }

    private void initView() {

    }

}
