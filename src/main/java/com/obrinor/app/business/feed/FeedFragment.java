/*
 * Shows a paged list of feed items whose endpoint, request parameters and adapter depend on the
 * inherited type and on the category, and shows an in-list progress row while the user's new post
 * is uploaded. The base list class drives the request: setToken and setUrl pick the response type
 * and endpoint, onBindParamMap fills the query, and setAdapter builds the adapter. For the "all"
 * category of types 1, -1, 4 and 8, setAdapter also builds a hidden header LinearLayout. That
 * header is shared by two paths: refresh results can add a guide tip to it, and a PublishEvent
 * received over EventBus inserts a publish row at its top. The photo, video and article routines
 * chain upload and save calls and end in updatePublishState, which either posts a FeedEvent and
 * removes the row or offers retry and cancel.
 */
package com.obrinor.app.business.feed;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseListFragment;
import com.obrinor.app.business.feed.view.FeedTipView;
import com.obrinor.app.component.scrollLayout.ScrollableLayout;
import com.obrinor.app.component.view.EdnProgressBar;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.event.FeedEvent;
import com.obrinor.app.event.PublishEvent;
import com.obrinor.app.model.GuideInfoBean;
import com.obrinor.app.model.PublishBean;
import com.obrinor.app.model.PublishImgs;
import com.obrinor.app.model.SimpleFeedList;
import com.obrinor.app.model.UploadResult;
import com.obrinor.app.model.VideoInitInfo;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.UIProgressListener;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.AssembleFactory;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;

import org.json.JSONObject;

public class FeedFragment extends BaseListFragment {

    /**
     * Category sent with every request. It defaults to "all", can be replaced by the arguments in
     * onCreate and by a "category" entry of extraBundle in onBindParamMap, and decides the adapter
     * and the page size.
     */
    private String category ="all";

    /**
     * Sent as the "uname" parameter only when positive; a missing argument reads as 0 and is
     * therefore left out.
     */
    private Long uname;

    /**
     * Passed unchanged to whichever adapter setAdapter builds.
     */
    private Long sourcePageId;

    /**
     * Forwarded to the plain FeedAdapter only.
     */
    private boolean isMine;

    /**
     * Handed only to the plain FeedAdapter; the topic and media adapters don't receive it.
     */
    private ScrollableLayout scrollableLayout;

    /**
     * Search mode turns off the picture/video page size and the media adapter. It is set through
     * the chained isSearch call, by setUrl for type 10, or from saved state.
     */
    protected boolean isSearch;

    /**
     * Extra request parameters copied into every request by onBindParamMap. It is set from
     * outside, so it is saved and restored with the state.
     */
    private Bundle extraBundle;

    /**
     * Header of the plain FeedAdapter, created only in setAdapter's "all" branch and null
     * otherwise. updatePublishState removes publish rows from it.
     */
    private LinearLayout headerLayout;

    /**
     * Id of the logged-in user, read once in onCreate; it stays 0 when nobody is logged in.
     */
    private long userId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so publish events reach onRecivePublishEvent.
        EventBus.getDefault().register(this);
        // Arguments are optional; without them category keeps "all" and uname and sourcePageId
        // remain null.
        if (getArguments()!= null){
            category = getArguments().getString("category","all");
            uname = getArguments().getLong("unmae");
            sourcePageId = getArguments().getLong("page_id");
            isMine = getArguments().getBoolean("is_mine");
        }
        // loginUser is inherited; when it is null, userId keeps 0.
        loginUser = IApplication.getInstance().getLoginUser();
        if (loginUser!= null){
            userId = loginUser.id;
        }
    }

    /**
     * Returns the fragment itself so the flag can be set in a chained call while the fragment is
     * being created.
     */
    public FeedFragment isSearch(boolean search){
        isSearch = search;
        return this;
    }

    public void setScrollableLayout(ScrollableLayout scrollableLayout) {
        this.scrollableLayout = scrollableLayout;
    }

    public void setExtraBundle(Bundle bundle){
        extraBundle = bundle;
    }


    /**
     * isSearch and extraBundle come from setters rather than arguments, so without saving them a
     * recreated fragment would lose search mode and its extra parameters.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putBoolean("feed_isSearch", isSearch);
        outState.putBundle("feed_extraBundle", extraBundle);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        isSearch = savedInstanceState.getBoolean("feed_isSearch");
        extraBundle = savedInstanceState.getBundle("feed_extraBundle");
    }

    @Override
    public String getPageTitle(){
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only type 1 and negative types get the guide-tip listener. Types 4 and 8 may have a
        // header too, but they never show tips.
        if (type==1||type<0){
            swipeRefreshLayout.setOnRequestSuccessListener(onRequestFinishedListener);
        }
    }

    private PageRecyclerLayout.OnRequestFinishedListener onRequestFinishedListener = new PageRecyclerLayout.OnRequestFinishedListener() {
        @Override
        public void onRequestSuccess(Constant.LoadType loadType, Object response) {

        }

        @Override
        public void onRequestFinished(Constant.LoadType loadType, Object response) {
            // Guide tips are handled only on a first load or a refresh, not when another page is
            // appended. Only the first guide is shown; for example, a response with three guides
            // shows just guide 0.
            if (loadType == Constant.LoadType.REFRESH||loadType==Constant.LoadType.FIRSTLOAD) {
                if (response != null&&response instanceof SimpleFeedList) {

                    SimpleFeedList simpleFeedList = (SimpleFeedList) response;
                    if (simpleFeedList.getGuideInfos()!=null&&simpleFeedList.getGuideInfos().size()>0){
                        GuideInfoBean guideBean = simpleFeedList.getGuideInfos().get(0);
                        addGuideView(guideBean);
                    }

                }
            }

        }
    };


    @Override
    protected TypeToken setToken() {
        // The base list class parses each page into SimpleFeedList, which is also the type
        // onRequestFinished checks for.
        return new TypeToken<SimpleFeedList>(){};

    }

    @Override
    protected String setUrl() {
        // Maps the inherited type to an endpoint; type -1 and any other unlisted type fall back to
        // the same endpoint as type 1.
        String url ="";
        switch (type){
            case 1:
                url = "v3.5/self/feed";
                break;
            case 5:
                url = "v3/feed/hot";
                break;
            case 6:
                url = "v3/topic/feeds";
                break;
            case 9:
                url = "v3/feed/collection/list";
                break;
            case 2:
                url = "v3/user/profile";
                break;
            case 3:
                url = "v3/party/feed";
                break;
            case 4://圈子的
                url = "v3/group/feed";
                break;
            case 7:
                url = "v3/feed/latest";
                break;
            case 8:
                url = "v3/page/feed";
                break;
            case 10:
                url = "v3/feed/hotByCalc";
                // Type 10 also switches search mode on as a side effect. This changes
                // onBindParamMap and setAdapter only when they run after this call.
                isSearch = true;
                break;
            default:
                url = "v3.5/self/feed";
                break;
        }
        return url;
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> pairs) {

        // Put first so that a "category" entry in extraBundle overwrites it in the same map.
        pairs.put("category",category);

        if (uname!= null&&uname>0){
            pairs.put("uname",uname);
        }

        // Every extra entry is added as is, replacing any earlier key of the same name. A
        // "category" entry also updates the field, so the page size below and the adapter choice
        // follow it.
        if (extraBundle!= null){//传递的参数
            for (String key : extraBundle.keySet()){
                Object ob = extraBundle.get(key);
                pairs.put(key,ob);
                if (TextUtils.equals(key,"category")){
                    category = (String) ob;
                }
            }
        }

        // Picture and video lists outside search ask for 32 items per page, the same size
        // setAdapter gives the media adapter.
        if ((TextUtils.equals(category,"picture")||TextUtils.equals(category,"video"))
           &&!isSearch){
            pairs.put("pageSize",32);
        }
    }

    @Override
    protected RecyclerView.Adapter setAdapter() {

        // 10 dp in pixels, used both as the divider size and as the gap of the header branch's own
        // decoration.
        final int space = DisplayUtil.dip2px(10f);
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(activity);
        itemDecoration.setItemSize(space);
        itemDecoration.setLineColor(getResources().getColor(R.color.page_color));
        itemDecoration.setUnDrawStartLineCount(1);
        itemDecoration.setUnDrawEndLineCount(2);


        FeedAdapter adapter;
        // Topic lists (type 6) are checked before the category, so a topic list with the picture
        // category still gets the topic adapter.
        if (type == 6){//话题
            TopicFeedAdapter topicAdapter = new TopicFeedAdapter(activity,recyclerview);
            adapter = topicAdapter;
            recyclerview.addItemDecoration(itemDecoration);
             topicAdapter.canTopicClick(false);
             topicAdapter.setEnableCursorJudge(true);
             topicAdapter.setSourcePageId(sourcePageId);
        }else if ((TextUtils.equals(category,"picture")
                ||TextUtils.equals(category,"video"))&&!isSearch){//精彩片段

            MediaFeedAdapter mediaAdapter = new MediaFeedAdapter(activity,recyclerview).category(category);
            adapter = mediaAdapter;
            mediaAdapter.setPageSize(32);
            mediaAdapter.setEnableCursorJudge(true);
            mediaAdapter.setSourcePageId(sourcePageId);
        }else {
            adapter = new FeedAdapter(activity,recyclerview).category(category).isSearch(isSearch).setType(type);
            // Types 1, 4, 8 and -1 add a decoration only for the "all" category; with any other
            // category they break out with no decoration at all. Every other type gets the shared
            // divider.
            switch (type){
                case 1://动态
                case 4:
                case 8:
                case -1://我的动态
                    if (TextUtils.equals(category,"all")){
                        swipeRefreshLayout.setNetCacheType(3);
                        headerLayout = new LinearLayout(activity);
                        headerLayout.setOrientation(LinearLayout.VERTICAL);
                        headerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

                        adapter.setHeaderView(headerLayout);

                        // Hidden until a guide tip or a publish row is added to it.
                        headerLayout.setVisibility(View.GONE);

                        // Copied to a final local so the anonymous decoration can read the
                        // adapter's header.
                        final FeedAdapter adapter0 = adapter;
                        recyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
                            @Override
                            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                // Adds the 10 dp top gap after the first feed row. With a header
                                // at position 0, position 1 gets no gap and positions 2 onward get
                                // it; without a header, position 0 gets none and positions 1
                                // onward get it.
                                int currentPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                                if (currentPosition>(adapter0.getHeaderView()!=null?1:0)){
                                    outRect.top = space;
                                }
                            }
                        });
                    }
                    break;

                default:
                    recyclerview.addItemDecoration(itemDecoration);
                    break;
            }


            // These setters apply only to the plain adapter; the topic and media adapters get only
            // the source page id and the cursor flag.
            adapter.setScrollableLayout(scrollableLayout);
            adapter.setEnableCursorJudge(true);
            adapter.setSourcePageId(sourcePageId);
            adapter.setMine(isMine);

        }

        return adapter;
    }


    /**
     * Most recent upload call, kept so the cancel button can stop it. Photo uploads overwrite it
     * for each image, while the video file upload and the save calls are not stored here. It is
     * cleared after success or cancel.
     */
    private Call uploadClient;


    /**
     * Runs on the main thread, where the view changes below must happen and where publishArticle
     * creates its Handler.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onRecivePublishEvent(PublishEvent publishEvent){

        // Only the "all" category with types 1/-1, 4 and 8 reacts, and only to its own source (1,
        // or 4 from an event, which has no list of its own; 2 and 3). These are the cases where
        // setAdapter built the header layout that is cast below.
        if (TextUtils.equals(category,"all")){

            switch (type){
                case 1:
                case -1:
                   if(publishEvent.getData().getSource()!=1&&publishEvent.getData().getSource()!=4)
                   { return; }
                    break;
                case 4:
                    if(publishEvent.getData().getSource()!=2)
                    { return; }
                    break;
                case 8:
                    if(publishEvent.getData().getSource()!=3)
                    { return; }
                    break;
                default:
                    return;

            }
            // Keeps the list content, with its header row, visible so the publish row shows even
            // over an empty or error state. updatePublishState turns this off again.
            if (swipeRefreshLayout.isEmpty()||swipeRefreshLayout.isError()){
                swipeRefreshLayout.contentViewAlwaysShow(true);
                swipeRefreshLayout.getAdapter().alwaysShowHeaderView(true);
            }
            // Scrolls to the top so the new publish row at position 0 is in sight.
            recyclerview.smoothScrollToPosition(0);
            // In the accepted cases this is the same LinearLayout that setAdapter stored in the
            // headerLayout field, which updatePublishState later uses.
            LinearLayout headerLayout = (LinearLayout) swipeRefreshLayout.getAdapter().getHeaderView();
            headerLayout.setVisibility(View.VISIBLE);
            // Each publish inserts its own row at index 0, above any guide tip and earlier rows;
            // updatePublishState later removes exactly this row.
            final View publishView = LayoutInflater.from(activity).inflate(R.layout.item_header_publish,null);
            publishView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtil.dip2px(50)));
            headerLayout.addView(publishView,0);
             // The event type picks the routine here, while retry in updatePublishState picks it
             // by the bean's type.
             switch(publishEvent.getType()){
                 case 1:
                     publishPhoto(publishEvent.getData(),publishView);
                     break;
                 case 2:
                     UIHelper.publishVideoNum=1;
                     publishVideo(publishEvent.getData(),publishView);
                     break;
                 case 3:
                     publishArticle(publishEvent.getData(),publishView);
                     break;

             }
        }
    }

    /**
     * Runs three chained steps: the init call returns ids and an upload URL, then the cover image
     * is uploaded, then the video file, and only after that is the feed saved. A failure at any
     * step ends in updatePublishState(false).
     */
    private void publishVideo(final PublishBean publishBean,final View publishView){

        final EdnProgressBar bar = (EdnProgressBar) publishView.findViewById(R.id.publish_progress_bar);
        // Encoded file name, sent in the init call and again as the video_file field of the
        // upload.
        final String videoName = Uri.encode(StringUtils.getFileNameInPath(publishBean.getFileUrl(),null));
        HashMap<String,Object> initParams = new HashMap<>();
        initParams.put("videoName",videoName);
        initParams.put("fileSize",publishBean.getSize());
        RequestImp initRequestImp = new RequestImp();
        JSONObject obj = new JSONObject(initParams);
        initRequestImp.setRequestBody(obj);
        NetClient.post("v3/video/upload/init",initRequestImp,VideoInitInfo.class,new DefHttpDataCallBack<VideoInitInfo>(){

            @Override
            public void onSuccess(final VideoInitInfo data) {
                super.onSuccess(data);

                // Ids from the init call are stored on the bean before RequestCreator.publish
                // builds the save request from it.
                publishBean.setVideoId(data.videoId);
                publishBean.setVideoUnique(data.videoUnique);
                String thumburl = "v3/upload/single";
                HashMap<String,String> pair = new HashMap<>();
                pair.put("useType","9");
                uploadClient = NetClient.uploadSingleFile(thumburl, publishBean.getUploadFilePath(), pair, new UIProgressListener() {
                    @Override
                    public void onUIProgress(long currentBytes, long contentLength, boolean done) {

                        // Cover progress is shown as its raw fraction only while it is below 0.3;
                        // for example, 20% of the cover shows 0.2. From 30% on, the bar waits for
                        // the video stage, which starts at 0.3.
                        float pro = currentBytes*1.0f/contentLength;
                        if (pro<0.3){
                            bar.setProgress(pro);
                        }
                    }
                }, new DefHttpDataCallBack<UploadResult>(){
                    @Override
                    public void onSuccess(UploadResult d) {
                        super.onSuccess(d);
                        // The server path of the cover goes onto the bean for the save request.
                        publishBean.setCoverUrl(d.getPath());
                    HashMap<String,String> pair = new HashMap<>();
                    pair.put("video_file",videoName);
                    // Uploads to the URL returned by the init call rather than to a fixed
                    // endpoint.
                    NetClient.uploadSingleFile(data.uploadUrl, publishBean.getFileUrl(), pair, new UIProgressListener() {
                        @Override
                        public void onUIProgress(long currentBytes, long contentLength, boolean done) {

                            // The video upload is mapped onto 0.3 to 1.0, so half the file shows
                            // 0.65. Values of 0.95 and above are held back until the save call sets
                            // 1.0.
                            float pro = currentBytes*1.0f/contentLength*0.7f+0.3f;
                            if (pro<0.95){
                                bar.setProgress(pro);
                            }
                        }
                    }, new DefHttpDataCallBack<UploadResult>(){
                        @Override
                        public void onSuccess(UploadResult uploadResult) {
                            super.onSuccess(uploadResult);
                            RequestImp requestImp = RequestCreator.publish(publishBean);
                            NetClient.post("v3/feed/save/video", requestImp, String.class, new DefHttpDataCallBack<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    super.onSuccess(data);
                                    // The returned string is the new feed id. The local file path
                                    // is recorded under it, and the id is parsed as a long for the
                                    // bean.
                                    AssembleFactory.localVideoPaths.put(data,publishBean.getFileUrl());
                                    publishBean.setFeedId(Long.parseLong(data));
                                    bar.setProgress(1.0f);
                                    updatePublishState(true,publishBean,publishView,null);

                                }

                                @Override
                                public void onFailure(int errorCode, String des) {
                                    super.onFailure(errorCode, des);
                                    updatePublishState(false,publishBean,publishView,des);
                                }
                            });
                        }
                    },true);

                    }
                    @Override
                    public void onFailure(int errorCode, String des) {
                        super.onFailure(errorCode, des);
                        updatePublishState(false,publishBean,publishView,des);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String des) {
                super.onFailure(errorCode, des);
                updatePublishState(false,publishBean,publishView,des);

            }
        });
    }


    /**
     * Saves the article first, then fakes progress on a worker thread. The Handler relays each
     * step to the thread that called this method, which is the main thread for both the event and
     * the retry click.
     */
    private void publishArticle(final PublishBean publishBean,final View publishView){
        //模拟进度，一边发同时动态加载进度条
        final EdnProgressBar bar = (EdnProgressBar) publishView.findViewById(R.id.publish_progress_bar);
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // what 0 finishes with success, 1 carries a failure message in obj, and 2 carries
                // a progress fraction in obj.
                switch(msg.what){
                    case 0:
                        bar.setProgress(1.0f);
                        updatePublishState(true,publishBean,publishView,null);

                        break;
                    case 1:
                        String mm= (String) msg.obj;
                        updatePublishState(false,publishBean,publishView,mm);
                        break;
                    case 2:
                        float pro = (float) msg.obj;
                        bar.setProgress(pro);
                        break;
                }
            }
        };


        RequestImp requestImp = RequestCreator.publish(publishBean);
        NetClient.post("v3/feed/save/article", requestImp, String.class, new DefHttpDataCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                publishBean.setFeedId(Long.parseLong(data));
                //模拟进度条
                new Thread(new Runnable() {

                    // Step counter owned by this worker thread.
                    AtomicInteger i = new AtomicInteger(0);
                    @Override
                    public void run() {

                        Message msg;

                        while(true){
                            msg = new Message();
                            // getAndAdd returns the old value, so steps 1 to 40 are sent. Step 1
                            // shows 1/40 = 0.025 and step 40 shows 1.0, about 2 seconds in total
                            // at 50 ms per step.
                            if(i.getAndAdd(1)<40){
                                msg.what =2;
                                msg.obj=i.get()*1.0f/40;
                                handler.sendMessage(msg);
                            }else{
                                break;
                            }
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();

                            }
                        }
                        // The message made in the breaking pass was never sent, so it is reused
                        // for the final success message.
                        msg.what =0;
                        handler.sendMessage(msg);
                    }
                }).start();


            }

            @Override
            public void onFailure(int errorCode, String des) {
                super.onFailure(errorCode, des);
                updatePublishState(false,publishBean,publishView,des);
            }
        });
    }

    /**
     * Per-image progress keyed by local path. Each value is already divided by the number of
     * images, so their sum is the overall fraction. The map is recreated on each publishPhoto
     * call, including a retry.
     */
    HashMap<String,Float> imgsProgressMap;

    /**
     * Uploads every image in parallel with the same parameter map, stores each returned server
     * path on its image, and saves the feed once all uploads have succeeded.
     */
    private void publishPhoto(final PublishBean publishBean,final View publishView){

        imgsProgressMap = new HashMap<>();

        final EdnProgressBar bar = (EdnProgressBar) publishView.findViewById(R.id.publish_progress_bar);
        HashMap<String,String> pair = new HashMap<>();

            String url = "v3/upload/single";
            pair.put("useType","4");
            final AtomicInteger count = new AtomicInteger();
            // With no images the loop doesn't run, so neither the save call nor updatePublishState
            // happens.
            final int len = publishBean.getImages().size();

            for (final PublishImgs img:publishBean.getImages()){

                uploadClient = NetClient.uploadSingleFile(url, img.localUrl, pair, new UIProgressListener() {
                    @Override
                    public void onUIProgress(long currentBytes, long contentLength, boolean done) {
                        // For example, with 4 images, one at half its bytes adds 0.5/4 = 0.125,
                        // and two finished images plus one half done sum to 0.625. Images with the
                        // same local path share one entry.
                        float pro =((float) currentBytes)/((float)contentLength)/len;
                        imgsProgressMap.put(img.localUrl,pro);
                        float totalPro = getTotalPro(imgsProgressMap);
                        // The bar stops below 0.95 until the save call sets 1.0.
                        if (totalPro<0.95){//先写死，到0.95，在进步
                            bar.setProgress(totalPro);
                        }


                    }

                },new DefHttpDataCallBack<UploadResult>(){

                    @Override
                    public void onSuccess(UploadResult d) {
                        super.onSuccess(d);
                        img.url = d.getPath();
                        // Each success adds one, so only the success that brings the count to len
                        // starts the save call, whatever order the images finish in.
                        if (count.addAndGet(1)>= len){
                            RequestImp requestImp = RequestCreator.publish(publishBean);
                            NetClient.post("v3/feed/save/picture", requestImp, String.class, new DefHttpDataCallBack<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    super.onSuccess(data);
                                    publishBean.setFeedId(Long.parseLong(data));
                                    bar.setProgress(1.0f);
                                    updatePublishState(true,publishBean,publishView,null);

                                }

                                @Override
                                public void onFailure(int errorCode, String des) {
                                    super.onFailure(errorCode, des);
                                    updatePublishState(false,publishBean,publishView,des);
                                }
                            });
                        }
                    }

                    // Each failing image reports its own failure, so several failures each update
                    // the same row.
                    @Override
                    public void onFailure(int errorCode, String des) {
                        super.onFailure(errorCode, des);
                        updatePublishState(false,publishBean,publishView,des);
                    }
                });
            }
    }

    /**
     * Sums all stored fractions; an empty map gives 0.
     */
    private float getTotalPro(HashMap<String,Float> imgsProgressMap){

        float total = 0f;
        Iterator iterator = imgsProgressMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry entry = (Map.Entry) iterator.next();
            total+=((Float)entry.getValue());
        }

        return total;
    }


    /**
     * Shared end of all three routines. It turns off the forced content display set in
     * onRecivePublishEvent, then either confirms and removes the row or switches it to a retry
     * state.
     */
    private void updatePublishState(boolean isSuccess,final PublishBean publishBean,final View publishView,String faileMsg){
        swipeRefreshLayout.contentViewAlwaysShow(false);
        final ImageView publishStateIv = (ImageView) publishView.findViewById(R.id.publish_state_img);
        final TextView publishStateTv = (TextView) publishView.findViewById(R.id.publish_state_tv);
        if (isSuccess){
            publishStateIv.setImageResource(R.mipmap.com_done);
            publishStateTv.setText(R.string.publish_success);
            // Other listeners learn of the new feed through a CREATE event built from the bean,
            // which by now carries the feed id.
            EventBus.getDefault().post(new FeedEvent(AssembleFactory.assembleFeed(publishBean), FeedEvent.FeedOperateType.CREATE));

            // The row stays for one second with the success mark. It is then removed, and the
            // header is no longer forced to show.
            headerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UIHelper.clearPublish();
                    headerLayout.removeView(publishView);
                    swipeRefreshLayout.getAdapter().alwaysShowHeaderView(false);
                    uploadClient = null;
                }
            },1000);
        }else{
            // Records a failed publish with the analytics library.
            MobclickAgent.onEvent(activity,"add_fail");

            if (!TextUtils.isEmpty(faileMsg)){
                activity.showEdnToast(faileMsg);
            }
            final EdnProgressBar bar = (EdnProgressBar) publishView.findViewById(R.id.publish_progress_bar);

            final ImageView retryIv = (ImageView) publishView.findViewById(R.id.publish_refresh_img);
            final ImageView cancelIv = (ImageView) publishView.findViewById(R.id.publish_cancel_img);

            bar.setProgressColor(getResources().getColor(R.color.progress_yellow));
            publishStateIv.setImageResource(R.mipmap.com_warn);
            publishStateTv.setTextColor(getResources().getColor(R.color.text_yellow));
            publishStateTv.setText(R.string.publish_failure_retry);
            retryIv.setVisibility(View.VISIBLE);
            cancelIv.setVisibility(View.VISIBLE);

            // Retry restarts the whole routine by the bean's type. For example, a video repeats
            // the init call and the cover upload, and photos upload every image again.
            retryIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bar.reset();
                    publishStateIv.setImageResource(R.mipmap.com_loading);
                    publishStateTv.setText(R.string.publishing);
                    publishStateTv.setTextColor(getResources().getColor(R.color.text_green));
                    retryIv.setVisibility(View.INVISIBLE);
                    cancelIv.setVisibility(View.INVISIBLE);

                    switch(publishBean.getType()){
                        case 1:
                            publishPhoto(publishBean,publishView);
                            break;
                        case 2:
                            publishVideo(publishBean,publishView);
                            break;
                        case 3:
                            publishArticle(publishBean,publishView);
                            break;
                    }

                }
            });
            cancelIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the stored upload if one is still referenced, then drops the row as a
                    // success does, but without the delay.
                    if (uploadClient!=null){
                        uploadClient.cancel();
                        uploadClient = null;
                    }
                    UIHelper.clearPublish();
                    headerLayout.removeView(publishView);
                    swipeRefreshLayout.getAdapter().alwaysShowHeaderView(false);
                }
            });
        }
    }

    //加提示。
    private void addGuideView(GuideInfoBean guideInfoBean){

        // Lists without a header, which means every case except setAdapter's "all" branch, show no
        // tip.
        LinearLayout headerLayout = (LinearLayout) swipeRefreshLayout.getAdapter().getHeaderView();
        if (headerLayout == null){
            return;
        }
        headerLayout.setVisibility(View.VISIBLE);
        FeedTipView tipView = null;
        // Reuses an existing tip so that repeated refreshes update one tip instead of stacking
        // them. A new tip goes to the end, below any publish rows at index 0.
        for (int i = 0;i<headerLayout.getChildCount();i++){
            View view = headerLayout.getChildAt(i);
            if (view instanceof FeedTipView){
                tipView = (FeedTipView) view;
                break;
            }
        }

       if (tipView!= null){
           tipView.setData(guideInfoBean.guideType,guideInfoBean.title,guideInfoBean.content);
       }else{
           tipView = new FeedTipView(activity,guideInfoBean.guideType,guideInfoBean.title,guideInfoBean.content);
           headerLayout.addView(tipView);
       }
    }

    public void doNothing(){}



}
