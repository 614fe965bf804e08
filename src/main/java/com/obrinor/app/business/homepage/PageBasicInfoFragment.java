/*
 * Shows profile details in one RecyclerView built in code, in one of two modes chosen from the
 * arguments: a public page when a "public_page" argument is present, otherwise a user. onLoad
 * sends separate requests whose callbacks each fill one section of PageBasicInfoAdapter: photos,
 * videos, activities and recent fans for a page, or at most eight groups for a user. Taps on
 * sticky section headers open the matching list screen, chosen by header id. The fragment also
 * takes PublicPage objects posted on the default EventBus, and exposes its list as the scrollable
 * view for ScrollableHelper.
 */
package com.obrinor.app.business.homepage;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.component.scrollLayout.ScrollableHelper;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersDecoration;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersTouchListener;
import com.obrinor.app.component.view.IRecyclerView;
import com.obrinor.app.model.Action;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.SimpleFeedList;
import com.obrinor.app.model.User;
import com.obrinor.app.model.feed.GroupInfo;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.DisplayUtil;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PageBasicInfoFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {
    private IRecyclerView recyclerView;
    private PageBasicInfoAdapter adapter;
    private User user;
    private PublicPage publicPage;

    /**
     * True exactly when a "public_page" argument was supplied; it stays false when there are no
     * arguments. It picks the request set in onLoad, the adapter layout, and whether events are
     * applied.
     */
    private boolean isPage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers so that onReceiveEvent receives posted PublicPage objects.
        EventBus.getDefault().register(this);
        if(getArguments() != null){
            user = (User)getArguments().get("user");
            publicPage = (PublicPage)getArguments().get("public_page");
            isPage = publicPage != null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is created in code rather than inflated, and the same view is returned by
        // getScrollableView.
        recyclerView = new IRecyclerView(activity);
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter is built for each created view with the mode flag; user and page are
        // passed to it below, before it is attached.
        adapter = new PageBasicInfoAdapter(activity,isPage);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        final int space_5 = DisplayUtil.dip2px(5);
        final int space_10 = DisplayUtil.dip2px(10);
        final int space_1 = DisplayUtil.dip2px(0.5f);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Offsets depend on the row's view type: type 17 gets 10dp above and below, type
                // 19 gets 0.5dp above and below, and every other type gets only 10dp below.
                int pos = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();
                int type = adapter.getItemViewType(pos);
                switch (type){
                    case 17:
                        outRect.set(0, space_10, 0, space_10);
                        break;
                    case 19:
                        outRect.set(0, space_1, 0, space_1);
                        break;
                    default:
                        outRect.set(0, 0, 0, space_10);
                        break;
                }
            }
        });
        // The same adapter also supplies the sticky headers, and the touch listener uses this
        // decoration to work out which header was tapped.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);
        StickyRecyclerHeadersTouchListener touchListener =
                new StickyRecyclerHeadersTouchListener(recyclerView, headersDecor);
        touchListener.setOnHeaderClickListener(onHeaderClickListener);
        recyclerView.addOnItemTouchListener(touchListener);
        // Values read in onCreate are handed over before setAdapter, so the first layout already
        // has them.
        adapter.setUser(user);
        adapter.setPublicPage(publicPage);
        recyclerView.setAdapter(adapter);
    }

    private StickyRecyclerHeadersTouchListener.OnHeaderClickListener onHeaderClickListener = new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
        @Override
        public void onHeaderClick(View header, int position, long headerId) {
            // The header id is cast to int: 19 opens the user's groups, 20 and 21 open the page's
            // photo and video feeds, 22 its events and 23 its fans. Any other id is ignored.
            int tyep = (int)headerId;
            switch (tyep){
                case 19:
                    Bundle bundle = new Bundle();
                    // Case 19 reads user while cases 20 to 23 read publicPage, so each case relies
                    // on the object of its own mode being set.
                    bundle.putLong("id",user.getId());
                    UIHelper.goGroupAty(activity,3,user.getNickname() + "的圈子",bundle);
                    break;
                case 20:
                    // Each page tab tap records an analytics event labelled with the tab name
                    // before navigating.
                    MobclickAgent.onEvent(activity,"public_page_tab_click","照片");
                    Bundle picParams = new Bundle();
                    picParams.putLong("commonPageId", publicPage.getId());
                    picParams.putString("category", "picture");
                    UIHelper.goFeedAty(activity, 8,publicPage.getName() + "的照片", picParams);
                    break;
                case 21:
                    MobclickAgent.onEvent(activity,"public_page_tab_click","视频");
                    Bundle videoParams = new Bundle();
                    videoParams.putLong("commonPageId", publicPage.getId());
                    videoParams.putString("category","video");
                    UIHelper.goFeedAty(activity, 8,publicPage.getName() + "的视频", videoParams);
                    break;
                case 22:
                    MobclickAgent.onEvent(activity,"public_page_tab_click","活动");
                    Bundle params = new Bundle();
                    params.putInt("source",3);
                    params.putLong("id",publicPage.getId());
                    params.putInt("type",4);
                    UIHelper.goEventAty(activity,params);
                    break;
                case 23:
                    MobclickAgent.onEvent(activity,"public_page_tab_click","粉丝");
                    UIHelper.goPageFansAty(activity,publicPage.getId());
                    break;
            }
        }
    };

    @Override
    public void onLoad() {
        super.onLoad();
        if(isPage){
            // 是公共主页的加载公共主页的数据
            Map<String,Object> params = new HashMap<>();
            RequestImp request = new RequestImp();
            // The photo and video queries share this map and request object: cursor 0 and 10 items
            // each, with only the category changing between the two posts.
            params.put("cursor", 0);
            params.put("pageSize", 10);
            params.put("commonPageId", publicPage.getId());
            params.put("category", "picture");
            request.setRequestBody(new JSONObject(params));
            NetClient.post("v3/page/feed", request, SimpleFeedList.class, new DefHttpDataCallBack<SimpleFeedList>() {
                @Override
                public void onSuccess(SimpleFeedList data) {
                    super.onSuccess(data);
                    if(data != null){
                        // The photo section is filled from every photo in the response; a null
                        // response leaves the section as it was.
                        adapter.setPicInfos(data.getAllPhotos());
                    }
                }
            });

            // The category is switched and the body rebuilt as a new JSONObject on the same
            // request object for the video query.
            params.put("category", "video");
            request.setRequestBody(new JSONObject(params));
            NetClient.post("v3/page/feed", request, SimpleFeedList.class, new DefHttpDataCallBack<SimpleFeedList>() {
                @Override
                public void onSuccess(SimpleFeedList data) {
                    super.onSuccess(data);
                    if(data != null){
                        // Videos take the feed list itself, not the extracted photos.
                        adapter.setVideoInfos(data.getFeeds());
                    }
                }
            });
            // 请求公共主页的活动数据
            TypeToken<List<Action>> token = new TypeToken<List<Action>>() {
            };
            RequestImp httpRequest = new RequestImp();
            Map<String, Object> map = new HashMap<String, Object>();

            //拼请求参数
            map.put("pageNum",1);
            // Asks for the first page of up to 20 activities for this page's id, with query type 1
            // and source type 3.
            map.put("pageSize",20);
            map.put("queryType",1);
            map.put("sourceType",3);
            map.put("sourceId",publicPage.getId());
            JSONObject requestBody = new JSONObject(map);
            httpRequest.setRequestBody(requestBody);
            NetClient.post4List("v3/activity/list/my", httpRequest, null, token, new DefHttpDataCallBack<List<Action>>() {
                @Override
                public void onSuccess(List<Action> data) {
                    super.onSuccess(data);
                    // The parsed list goes to the adapter as received.
                    adapter.setActionInfos(data);
                }
            }, 1);

            // 最近的粉丝信息
            TypeToken<List<User>> fanToken = new TypeToken<List<User>>() {
            };
            RequestImp fanRequest = new RequestImp();
            Map<String, Object> fanParams = new HashMap<String, Object>();

            //拼请求参数
            fanParams.put("pageNum",1);
            // Fetches only the first 8 fans, from the same endpoint that FansListActivity pages
            // through.
            fanParams.put("pageSize",8);
            fanParams.put("id",publicPage.getId());
            JSONObject body = new JSONObject(fanParams);
            fanRequest.setRequestBody(body);
            NetClient.post4List("v3/common_page/fans", fanRequest, null, fanToken, new DefHttpDataCallBack<List<User>>() {
                @Override
                public void onSuccess(List<User> data) {
                    super.onSuccess(data);
                    adapter.setFollowUsers(data);
                }
            }, 1);

        }else{
            TypeToken<List<GroupInfo>> token = new TypeToken<List<GroupInfo>>() {
            };
            RequestImp httpRequest = new RequestImp();
            Map<String, Object> map = new HashMap<String, Object>();

            //拼请求参数
            map.put("userId",user.getId());
            // User mode fetches the user's groups with bType 3; the result is trimmed on the
            // client below.
            map.put("bType",3);
            JSONObject requestBody = new JSONObject(map);
            httpRequest.setRequestBody(requestBody);
            NetClient.post4List("v3/group/list/my", httpRequest, null, token, new DefHttpDataCallBack<List<GroupInfo>>() {
                @Override
                public void onSuccess(List<GroupInfo> data) {
                    super.onSuccess(data);
                    // Longer lists are cut to a view of their first eight, so 12 groups show 8.
                    // Shorter lists and null are passed through unchanged.
                    if(data != null && data.size() > 8) {
                        adapter.setGroupInfos(data.subList(0,8));
                    }else{
                        adapter.setGroupInfos(data);
                    }
                }
            }, 1);
        }
    }

    /**
     * Acts only once the view exists, meaning the adapter is non-null. It swaps in the new page
     * and repeats every onLoad request. isPage is not updated, so the mode chosen in onCreate
     * stays in force.
     */
    public void notifyPageData(PublicPage pulbicPage){
        if(adapter != null){
            this.publicPage = pulbicPage;
            adapter.setPublicPage(pulbicPage);
            onLoad();
        }
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public View getScrollableView() {
        // The RecyclerView is the child that ScrollableHelper treats as scrolling.
        return recyclerView;
    }

    @Subscribe
    public void onReceiveEvent(PublicPage resultPage){
        // Ignored in user mode or before the view exists. Otherwise the page is replaced and the
        // whole list redrawn, without reloading any section.
        if(resultPage != null && isPage && adapter != null){
            adapter.setPublicPage(resultPage);
            adapter.notifyDataSetChanged();
        }
    }


    public void setUser(User user) {
        this.user = user;
        // This has no adapter null check, so it needs onViewCreated to have run. The user's
        // sections are not reloaded.
        this.adapter.setUser(user);
    }
}
