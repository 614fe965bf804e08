/*
 * Shows one group's content in a sticky-header list and loads it with four separate requests.
 * onCreate reads the group from the arguments, onViewCreated builds the adapter through
 * notifyData, and onLoad then posts the photo, video, article and activity queries, each passing
 * its result to the adapter's matching setter. notifyData can be called again with new group info;
 * it replaces the adapter and rebinds the header decoration and touch listener to it.
 * defItemDecoration and the header click listener both read the current adapter and groupInfo
 * fields.
 */
package com.obrinor.app.business.group;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.component.scrollLayout.ScrollableHelper;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersDecoration;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersTouchListener;
import com.obrinor.app.component.view.IRecyclerView;
import com.obrinor.app.model.Action;
import com.obrinor.app.model.SimpleFeedList;
import com.obrinor.app.model.feed.GroupInfo;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.DisplayUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupContentFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {
    private GroupContentAdapter adapter;
    private IRecyclerView recyclerView;
    private TextView emptyView;
    private GroupInfo groupInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // groupInfo stays null when there are no arguments; notifyData then shows the empty
            // view, but onLoad and the header clicks read its id.
            groupInfo = (GroupInfo) getArguments().getSerializable("group_info");
        }
        // Pixel gaps used by defItemDecoration: 5dp between sections and 0.5dp between rows of one
        // section.
        space_5 = DisplayUtil.dip2px(5);
        space_1 = DisplayUtil.dip2px(0.5f);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fag_group_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (IRecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        // The layout manager is set once here; notifyData only swaps adapters, decorations and
        // listeners.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        // Passing true adds defItemDecoration, and each call made with true adds it once more.
        notifyData(groupInfo, true);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        /*加载所有、分资源*/
        Map<String, Object> params = new HashMap<>();
        params.put("cursor", 0);
        params.put("pageSize", 10);
        /*图片数据*/
        params.put("category", "picture");
        params.put("groupId", groupInfo.getId());
        RequestImp imp = new RequestImp();
        imp.setRequestBody(new JSONObject(params));
        // adapter must already exist, which holds once notifyData has run from onViewCreated;
        // responses may arrive in any order because each setter redraws the whole list and
        // sections keep fixed positions.
        NetClient.post("v3/group/feed", imp, SimpleFeedList.class, new DefHttpDataCallBack<SimpleFeedList>() {
            @Override
            public void onSuccess(SimpleFeedList list) {
                super.onSuccess(list);
                // Photos come from getAllPhotos, while the video and article responses use
                // getFeeds.
                if (list != null)
                    adapter.setPicInfos(list.getAllPhotos());
            }
        });
        /*视频数据*/
        params.put("category", "video");
        imp.setRequestBody(new JSONObject(params));
        NetClient.post("v3/group/feed", imp, SimpleFeedList.class, new DefHttpDataCallBack<SimpleFeedList>(){
            @Override
            public void onSuccess(SimpleFeedList list) {
                super.onSuccess(list);
                if (list != null)
                    adapter.setVideoInfos(list.getFeeds());
            }
        });

        /*帖子数据*/
        params.put("category", "article");
        imp.setRequestBody(new JSONObject(params));
        NetClient.post("v3/group/feed", imp, SimpleFeedList.class, new DefHttpDataCallBack<SimpleFeedList>(){
            @Override
            public void onSuccess(SimpleFeedList list) {
                super.onSuccess(list);
                if (list != null)
                    adapter.setArticeInfos(list.getFeeds());
            }
        });
        /*活动*/
        TypeToken<List<Action>> actionTypeTk = new TypeToken<List<Action>>(){};
        RequestImp actionImp = new RequestImp();
        Map<String, Object> body = new HashMap<>();
        // Only the first page of two activities is requested, keyed by this group's id.
        body.put("queryType", 1);/*查询类型*/
        body.put("pageNum", 1);/*页码*/
        body.put("pageSize", 2);/*每页行数*/
        body.put("sourceType",2);/*来源类型*/
        body.put("sourceId", groupInfo.getId());/*圈子 id */
        actionImp.setRequestBody(new JSONObject(body));
        // The Gson TypeToken carries the Action element type for parsing the list; a null result
        // is passed on unchecked, which the adapter counts as no activities.
        NetClient.post4List("v3/activity/list/my", actionImp,  null, actionTypeTk, new DefHttpDataCallBack<List<Action>>(){
            @Override
            public void onSuccess(List<Action> data) {
                super.onSuccess(data);
                adapter.setActionInfos(data);
            }
        }, 1);
    }

    /**
     * Does nothing before onViewCreated, while recyclerView is still null, and then leaves
     * groupInfo unchanged as well.
     */
    public void notifyData(GroupInfo groupInfo, boolean initiative){
        if (recyclerView != null) {
            this.groupInfo = groupInfo;
            // A new adapter starts with no lists, so rows loaded earlier stay empty until onLoad's
            // setters run again.
            adapter = new GroupContentAdapter(activity);
            adapter.setGroupInfo(groupInfo);
            // A group with no content at all shows the empty text in place of the list.
            if (groupInfo == null || groupInfo.getContentAllNums() <= 0) {
                recyclerView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (initiative)
                recyclerView.addItemDecoration(defItemDecoration);
            // The old header decoration and touch listener are bound to the previous adapter, so
            // they are removed before new ones are built for this one; otherwise both sets would
            // draw and handle headers.
            if (headersDecoration != null)
                recyclerView.removeItemDecoration(headersDecoration);
            headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
            recyclerView.addItemDecoration(headersDecoration);
            if (headersTouchListener != null)
                recyclerView.removeOnItemTouchListener(headersTouchListener);
            headersTouchListener = new StickyRecyclerHeadersTouchListener(recyclerView, headersDecoration);
            headersTouchListener.setOnHeaderClickListener(onHeaderClickListener);
            recyclerView.addOnItemTouchListener(headersTouchListener);
            recyclerView.setAdapter(adapter);
        }
    }

    int space_5, space_1;
    StickyRecyclerHeadersDecoration headersDecoration;
    StickyRecyclerHeadersTouchListener headersTouchListener;
    /**
     * Header ids are the adapter's view types, so the id tells which section was tapped; photo,
     * video and article headers open a feed list filtered by category and group id, and the
     * activity header opens the event list for this group.
     */
    private StickyRecyclerHeadersTouchListener.OnHeaderClickListener onHeaderClickListener = new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
        @Override
        public void onHeaderClick(View header, int position, long headerId) {
            Bundle data;
            switch ((int)headerId) {
                case GroupContentAdapter.TYPE_PIC:
                    data = new Bundle();
                    data.putString("category", "picture");
                    data.putLong("groupId", groupInfo.getId());
                    UIHelper.goFeedAty(activity, 4, getResources().getString(R.string.default_pic),data);
                    break;
                case GroupContentAdapter.TYPE_VIDEO:
                    data = new Bundle();
                    data.putString("category", "video");
                    data.putLong("groupId", groupInfo.getId());
                    UIHelper.goFeedAty(activity, 4, getResources().getString(R.string.default_video),data);
                    break;
                case GroupContentAdapter.TYPE_ARTICE:
                    data = new Bundle();
                    data.putString("category", "article");
                    data.putLong("groupId", groupInfo.getId());
                    UIHelper.goFeedAty(activity, 4, getResources().getString(R.string.default_card),data);
                    break;
                case GroupContentAdapter.TYPE_ACTION:
                    data = new Bundle();
                    data.putInt("source", 2);
                    data.putLong("id", groupInfo.getId());
                    data.putInt("type", 4);
                    UIHelper.goEventAty(activity, data);
                    break;
            }
        }
    };

    RecyclerView.ItemDecoration defItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Offsets follow view types: the first row gets none, a row that starts a new section
            // gets a 5dp top gap, and a row that continues a section gets a 0.5dp bottom gap; with
            // types pic, article, article, row 1 gets the gap and row 2 the line.
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            if(position > 0) {
                int pt = adapter.getItemViewType(position), pl = adapter.getItemViewType(position - 1);
                if (pt != pl){
                    outRect.set(0, space_5, 0, 0);
                } else {
                    outRect.set(0, 0, 0, space_1);
                }
            }
        }
    };

    @Override
    public String getPageTitle() {
        return "圈子的内容也";
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }
}
