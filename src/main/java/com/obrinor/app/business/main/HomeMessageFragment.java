package com.obrinor.app.business.main;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.MainActivity;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.message.adapter.MessageListAdapter;
import com.obrinor.app.component.scrollLayout.ScrollableHelper;
import com.obrinor.app.component.scrollLayout.ScrollableLayout;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersAdapter;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersDecoration;
import com.obrinor.app.component.view.BadgeView;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.view.IRecyclerView;
import com.obrinor.app.component.view.RichTextView;
import com.obrinor.app.component.whilepicker.util.DateUtils;
import com.obrinor.app.component.widget.CustomLinkMovementMethod;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.component.widget.FullyLinearLayoutManager;
import com.obrinor.app.event.MessageEvent;
import com.obrinor.app.event.MessageNumEvent;
import com.obrinor.app.model.IdBean;
import com.obrinor.app.model.SimpleMessage;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.AppInfo;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeMessageFragment extends BaseFragment implements
        ScrollableHelper.ScrollableContainer {

    // view
    private TextView tvTitle, noticeTv, praisedTv, letterTv;
    private IRecyclerView recyclerView;
    private ProgressBar loadingBar;
    private ScrollableLayout scrollableLayout;
    private DividerItemDecoration decoration;


    // data
    private MainActivity mainActivity;
    private HomeMsgAdapter homeMsgAdapter;
    private int showType;
    private FragmentManager manager = null;
    private boolean hasRequestCursor, hasSystemCursor;
    private String requestCursor = "0";
    private String systemCursor = "0";

    // init
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        manager = getChildFragmentManager();
        // The host must be a MainActivity, or this cast throws; loadMsgNum reads its msgNum field.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message,
                container, false);
        // Pads the toolbar by the status bar height so its contents sit below the status bar when
        // the app draws under it.
        if (AppInfo.needAddStatusBaeHeight()) {
            view.findViewById(R.id.id_toolbar).setPadding(0, DisplayUtil.getStatusHeight(activity), 0, 0);
        }
        initToolBar(view);
        initViews(view);
        return view;
    }

    private void initToolBar(View rootView) {
        tvTitle = (TextView) rootView.findViewById(R.id.main_nav_tv_title);
        tvTitle.setText("消息");
    }

    private void initViews(View view) {
        noticeTv = (TextView) view.findViewById(R.id.msg_notice_tv);
        praisedTv = (TextView) view.findViewById(R.id.msg_praised_tv);
        letterTv = (TextView) view.findViewById(R.id.msg_letter_tv);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading_bar);
        scrollableLayout = (ScrollableLayout) view.findViewById(R.id.scroll_layout);
        recyclerView = (IRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        homeMsgAdapter = new HomeMsgAdapter(activity, recyclerView);
        // The system page size of 10 has to match the pageSize sent in loadSystemData, since
        // addData compares each page against it to decide when there is no more.
        homeMsgAdapter.setPageSize(10);
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(homeMsgAdapter);
        recyclerView.addItemDecoration(headersDecoration);
        // The recycler view becomes the inner scroll target of the ScrollableLayout. The layout
        // stays disabled until the first load has produced something to show.
        scrollableLayout.getHelper().setCurrentScrollableContainer(this);
        scrollableLayout.setEnabled(false);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the first row gets extra spacing: 5dp on top, plus 5dp below when that row
                // is the request block.
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                if (position == 0) {
                    outRect.top = DisplayUtil.dip2px(5);
                    // This asks the adapter's own getViewType, so it follows the same rule that
                    // puts the request block at position 0.
                    if (homeMsgAdapter.getViewType(position) == HomeMsgAdapter.TYPE_REQUEST)
                        outRect.bottom = DisplayUtil.dip2px(5);
                }
            }
        });
        decoration = new DividerItemDecoration(activity);
        recyclerView.addItemDecoration(decoration);
        noticeTv.setOnClickListener(msgClick);
        praisedTv.setOnClickListener(msgClick);
        letterTv.setOnClickListener(msgClick);
    }


    // logic
    public void onNewIntent(int showType) {
        if (this.showType != showType)
            this.showType = showType;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        loadMsgNum();
        loadRequestMsgData(Constant.LoadType.FIRSTLOAD);//请求
    }

    //消息数量
    public void loadMsgNum() {
        // While the counts are not yet known, the badges are left as they are.
        if (mainActivity.msgNum != null) {
            createNumView(noticeTv, mainActivity.msgNum.notice);
            createNumView(praisedTv, mainActivity.msgNum.praise);
            createNumView(letterTv, mainActivity.msgNum.letter);
        }
    }


    private void loadRequestMsgData(final Constant.LoadType loadType) {
        TypeToken<List<SimpleMessage>> typeToken = new TypeToken<List<SimpleMessage>>() {
        };
        // A first load or refresh starts again from cursor "0", so the first page is fetched.
        if (loadType == Constant.LoadType.FIRSTLOAD || loadType == Constant.LoadType.REFRESH) {//刷新
            requestCursor = "0";
        }
        RequestImp requestImp = new RequestImp();
        try {
            // The request page size of 5 is the threshold used in setRequestDatas and
            // addRequestDatas. Change them together.
            requestImp.setRequestBody(new JSONObject().put("cursor", requestCursor).put("pageSize", 5));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetClient.post4List("v3/msg/request/list", requestImp, null, typeToken,
                new DefHttpDataCallBack<List<SimpleMessage>>() {
                    @Override
                    public void onSuccess(List<SimpleMessage> data) {
                        super.onSuccess(data);
                        if (data == null) data = new ArrayList<>();
                        // If the server has not yet sent a cursor, the id of the last item becomes
                        // the next cursor. Once a server cursor has been seen, hasRequestCursor
                        // stays true for the life of the fragment, even across refreshes.
                        if (!hasRequestCursor && !data.isEmpty()) {
                            IdBean idBean = data.get(data.size() - 1);
                            requestCursor = String.valueOf(idBean.getId());
                        }
                        switch (loadType) {
                            case FIRSTLOAD://请求
                            case REFRESH:
                                homeMsgAdapter.setRequestDatas(data);
                                break;
                            case LOADMORE:
                                homeMsgAdapter.addRequestDatas(data);
                                break;
                        }
                    }

                    @Override
                    public void onSuccess(List<SimpleMessage> data, String cursor) {
                        super.onSuccess(data, cursor);
                        if (!TextUtils.isEmpty(cursor)) {
                            hasRequestCursor = true;
                            requestCursor = cursor;
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        if (loadType == Constant.LoadType.LOADMORE) {
                            homeMsgAdapter.requestLoadState = HomeMsgAdapter.STATE_NONE;
                            homeMsgAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // On a first load, the system list is requested only after the request
                        // call ends, whether it succeeded or failed. That way the request block,
                        // and with it the position-0 offset, is settled before the adapter is
                        // attached.
                        switch (loadType) {
                            case FIRSTLOAD:
                                loadSystemData(Constant.LoadType.FIRSTLOAD);//系统信息
                                break;
                        }
                    }
                }, 2);
    }


    AtomicBoolean loadingSystemData = new AtomicBoolean(false);

    public void loadSystemData(final Constant.LoadType loadType) {
        // A call made while a system load is in flight is dropped, not queued. The flag is cleared
        // only in onFinish.
        if (!loadingSystemData.get()) {
            loadingSystemData.set(true);
            TypeToken<List<SimpleMessage>> typeToken = new TypeToken<List<SimpleMessage>>() {
            };
            if (loadType == Constant.LoadType.FIRSTLOAD || loadType == Constant.LoadType.REFRESH) {//刷新
                systemCursor = "0";
            }
            RequestImp requestImp = new RequestImp();
            try {
                requestImp.setRequestBody(new JSONObject().put("cursor", systemCursor).put("pageSize", 10));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetClient.post4List("v3/msg/sysLetter/list", requestImp, null, typeToken,
                    new DefHttpDataCallBack<List<SimpleMessage>>() {
                        @Override
                        public void onSuccess(List<SimpleMessage> data) {
                            super.onSuccess(data);
                            if (data == null) data = new ArrayList<>();
                            if (!hasSystemCursor && !data.isEmpty()) {
                                IdBean idBean = data.get(data.size() - 1);
                                systemCursor = String.valueOf(idBean.getId());
                            }
                            switch (loadType) {
                                case FIRSTLOAD:
                                case REFRESH:
                                    // The adapter is attached lazily. Until then the list is empty
                                    // and the loading bar stays visible.
                                    if (recyclerView.getAdapter() == null)
                                        recyclerView.setAdapter(homeMsgAdapter);
                                    homeMsgAdapter.setData(data);
                                    break;
                                case LOADMORE:
                                    // The count argument is ignored by HomeMsgAdapter.addData; the
                                    // page is appended at the end.
                                    homeMsgAdapter.addData(0, data);
                                    break;
                            }
                            if (loadType == Constant.LoadType.FIRSTLOAD && homeMsgAdapter.hasDatas()) {
                                //加载成功
                                scrollableLayout.setEnabled(true);
                            }
                        }

                        @Override
                        public void onSuccess(List<SimpleMessage> data, String cursor) {
                            super.onSuccess(data, cursor);
                            if (!TextUtils.isEmpty(cursor)) {
                                hasSystemCursor = true;
                                systemCursor = cursor;
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            super.onFailure(code, msg);
                            switch (loadType) {
                                case FIRSTLOAD:
                                case REFRESH:
                                    homeMsgAdapter.setData(null);
                                    break;
                                case LOADMORE:
                                    // A failed load-more puts the footer into the same state as an
                                    // empty page.
                                    homeMsgAdapter.addData(0, null);
                                    break;
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            loadingSystemData.set(false);
                            // The first load always hides the loading bar and attaches the adapter
                            // here, even when the system request failed.
                            if (loadType == Constant.LoadType.FIRSTLOAD) {
                                loadingBar.setVisibility(View.GONE);
                                if (recyclerView.getAdapter() == null)
                                    recyclerView.setAdapter(homeMsgAdapter);
                                if (homeMsgAdapter.hasDatas()) {
                                    scrollableLayout.setEnabled(true);
                                }
                            }
                        }
                    }, 2);
        }
    }


    private void createNumView(View targView, int num) {
        // The badge is cached in the view's tag, so repeated calls reuse one BadgeView rather than
        // creating a new one each time.
        BadgeView badgeView = (BadgeView) targView.getTag();
        if (badgeView == null) {
            badgeView = new BadgeView(activity);
            badgeView.setTargetView(targView);
            badgeView.setBadgeMargin(0, 0, 16, 0);
            badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            targView.setTag(badgeView);
        }
        // A count of zero or less hides the badge.
        if (num > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount(num);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }


    // adapter
    private class HomeMsgAdapter extends BaseRecyclerViewAdapter<List<SimpleMessage>> implements StickyRecyclerHeadersAdapter {

        private List<SimpleMessage> requestDatas;
        /**
         * This must not equal any view type returned by the base getViewType.
         */
        static final int TYPE_REQUEST = 291;
        /**
         * The states are 18, 19 and 20 (1 << 4 = 16, plus 2, 3 or 4). They only need to be
         * distinct.
         */
        static final int STATE_NONE = 1 << 4 | 2;
        static final int STATE_LOADING = 1 << 4 | 3;
        static final int STATE_NO_MORE = 1 << 4 | 4;
        private int requestLoadState = STATE_NONE;

        public HomeMsgAdapter(BaseActivity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View view;
            switch (viewType) {
                case TYPE_REQUEST:
                    view = inflater.inflate(R.layout.item_home_request_msg, parent, false);
                    holder = new RequestMsgHolder(view, activity);
                    break;
                default:
                    view = inflater.inflate(R.layout.item_home_system_msg, parent, false);
                    holder = new SystemMsgHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindHolder(RecyclerView.ViewHolder holder, int postion) {
            switch (getViewType(postion)) {
                case TYPE_REQUEST:
                    RequestMsgHolder requestMsgHolder = (RequestMsgHolder) holder;
                    // A new inner adapter is built on every bind of the request row, holding all
                    // request items.
                    MessageListAdapter adapter = new MessageListAdapter(activity, requestMsgHolder.recyclerView);
                    adapter.setRelationAdapter(HomeMsgAdapter.this);
                    adapter.hideFooterView();
                    adapter.setType(4);
                    requestMsgHolder.recyclerView.setAdapter(adapter);
                    adapter.setData(requestDatas);
                    // The "more" row disappears once the last request page has arrived. Otherwise
                    // it shows either the spinner with "加载中" or the "更多" label.
                    if (requestLoadState == STATE_NO_MORE) {
                        requestMsgHolder.loadView.setVisibility(View.GONE);
                    } else {
                        requestMsgHolder.loadView.setVisibility(View.VISIBLE);
                        requestMsgHolder.loadBar.setVisibility(requestLoadState == STATE_LOADING ? View.VISIBLE : View.GONE);
                        requestMsgHolder.moreTv.setText(requestLoadState == STATE_LOADING ? "加载中" : "更多");
                    }
                    // A listener is installed only in STATE_NONE. Taps during a load or after the
                    // end do nothing, which keeps a second request from starting.
                    requestMsgHolder.loadView.setOnClickListener(requestLoadState == STATE_NONE ? new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestLoadState = STATE_LOADING;
                            loadRequestMsgData(Constant.LoadType.LOADMORE);
                        }
                    } : null);
                    break;
                default:
                    // the request block, when shown, takes position 0
                    int di = requestDatas != null && !requestDatas.isEmpty() ? 1 : 0;
                    // For example, with the request block present, adapter position 4 maps to data
                    // index 3. Without it, position 4 maps to index 4.
                    final SimpleMessage message = data.get(postion - di);
                    // Rows with neither a user nor a page are not bound.
                    if (message.getUser() != null || message.getPage() != null) {
                        SystemMsgHolder itemHolder = (SystemMsgHolder) holder;
                        String name;
                        String headPhoto;
                        // Page chats take the name and photo from the page, all other rows from
                        // the user.
                        if (message.isPageChat()) {
                            name = message.getPage().getName();
                            headPhoto = message.getPage().getHeadPhoto();
                        } else {
                            name = message.getUser().getName();
                            headPhoto = message.getUser().getHeadPhoto();
                        }
                        itemHolder.img.setImageAuto(headPhoto);
                        itemHolder.nameTv.setText(Html.fromHtml(resources
                                .getString(R.string.item_message_list_title, name, StringUtils.getMessageTypeStr(activity, message))));
                        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils.isEmpty(message.getUrl())) {
                                    UIHelper.openLink(activity, message.getUrl());
                                }
                            }
                        });
                        itemHolder.contentTv.setTextClickedListener(new CustomLinkMovementMethod.TextClickedListener() {
                            @Override
                            public void onTextClicked() {
                                if (!TextUtils.isEmpty(message.getUrl())) {
                                    UIHelper.openLink(activity, message.getUrl());
                                }
                            }
                        });
                        itemHolder.contentTv.setRichChatLinkText(message.getContent());
                        itemHolder.dateTv.setText(DateUtils.parseDate(message.getCtime()));
                        itemHolder.img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (message.isPageChat())
                                    UIHelper.goPublicPageHome(activity, message.getPage().getId());
                                else
                                    UIHelper.goUserHome(activity, message.getUser().getId(), null);
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        protected synchronized void startLoadMore() {
            loadSystemData(Constant.LoadType.LOADMORE);
        }

        @Override
        public void refresh() {
            loadRequestMsgData(Constant.LoadType.REFRESH);
        }

        @Override
        public void addData(int count, List<SimpleMessage> addData) {
            if (addData == null) {
                setFooterState(2, true);
            } else {
                int size = addData.size();
                if (size == 0) {
                    setFooterState(2, true);
                } else {
                    data.addAll(addData);
                    // A short page means the end. For example, 7 items against a page size of 10
                    // sets footer state 2; exactly 10 sets state 0.
                    setFooterState(size < pageSize ? 2 : 0, true);
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public int getViewType(int position) {
            // getViewType, getCount, getHeaderId and the offset in onBindHolder all use the same
            // "request list non-empty" test. Keep them in step, or positions shift by one.
            return (requestDatas != null && !requestDatas.isEmpty() && position == 0) ? TYPE_REQUEST : super.getViewType(position);
        }

        public void setRequestDatas(List<SimpleMessage> requestDatas) {
            this.requestDatas = requestDatas;
            // Fewer than 5 items, the request page size, means the last page has been reached.
            if (requestDatas != null && requestDatas.size() >= 5) {
                requestLoadState = STATE_NONE;
            } else {
                requestLoadState = STATE_NO_MORE;
            }
            notifyDataSetChanged();
        }

        public void addRequestDatas(List<SimpleMessage> requestDatas) {
            // setRequestDatas must already have stored a non-null list. The argument must also be
            // non-null, since addAll runs before the null check below.
            this.requestDatas.addAll(requestDatas);
            if (requestDatas != null && requestDatas.size() >= 5) {
                requestLoadState = STATE_NONE;
            } else {
                requestLoadState = STATE_NO_MORE;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // All request items share one row, so they add exactly 1 to the count.
            return (requestDatas != null && !requestDatas.isEmpty()) ? super.getCount() + 1 : super.getCount();
        }

        @Override
        public long getHeaderId(int position) {
            // The sticky decoration shows one header per run of equal ids: 1 for the request row,
            // 2 for every system row.
            return requestDatas != null && !requestDatas.isEmpty() && position == 0 ? 1 : 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            final View view = LayoutInflater.from(activity).inflate(R.layout.friends_address_ada_session, parent, false);
            return new HeaderHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            // The cast is exact, because header ids are only ever 1 or 2.
            int id = (int) getHeaderId(position);
            switch (id) {
                case 1:
                    headerHolder.tv.setText("请求");
                    break;
                case 2:
                    headerHolder.tv.setText("系统消息");
                    break;
            }
        }

        public boolean hasDatas() {
            return (requestDatas != null && !requestDatas.isEmpty()) || (data != null && !data.isEmpty());
        }

        private class RequestMsgHolder extends RecyclerView.ViewHolder {

            IRecyclerView recyclerView;
            TextView moreTv;
            ProgressBar loadBar;
            View loadView;

            public RequestMsgHolder(View itemView, Context context) {
                super(itemView);
                recyclerView = (IRecyclerView) itemView.findViewById(R.id.request_recyclerView);
                moreTv = (TextView) itemView.findViewById(R.id.request_more_tv);
                loadBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
                loadView = itemView.findViewById(R.id.load_layout);
                // The nested list grows to its full height inside the outer row and does not
                // scroll on its own. It shares the fragment's divider decoration.
                recyclerView.setLayoutManager(new FullyLinearLayoutManager(context));
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setHasFixedSize(true);
                recyclerView.addItemDecoration(decoration);
            }
        }

        private class HeaderHolder extends RecyclerView.ViewHolder {

            TextView tv;

            public HeaderHolder(View itemView) {
                super(itemView);
                // The header layout's root must itself be a TextView, or this cast throws.
                tv = (TextView) itemView;
                tv.setBackgroundResource(R.drawable.bg_white_rect);
                tv.setPadding(DisplayUtil.dip2px(16), 0, 0, 0);
                tv.setGravity(Gravity.CENTER_VERTICAL);
            }
        }

        private class SystemMsgHolder extends RecyclerView.ViewHolder {

            FrescoImgView img;
            RichTextView contentTv;
            TextView nameTv, dateTv;

            public SystemMsgHolder(View itemView) {
                super(itemView);
                img = (FrescoImgView) itemView.findViewById(R.id.user_header_img);
                contentTv = (RichTextView) itemView.findViewById(R.id.content_tv);
                nameTv = (TextView) itemView.findViewById(R.id.title_tv);
                dateTv = (TextView) itemView.findViewById(R.id.date_tv);
            }
        }
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }


    // event
    private View.OnClickListener msgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An unmatched view id falls back to the notice type and its event id.
            int type = 3;
            String eventId = "inbox_notification";
            switch (v.getId()) {
                case R.id.msg_notice_tv://活动通知
                    type = 3;
                    eventId = "inbox_notification";
                    break;
                case R.id.msg_praised_tv://赞
                    type = 1;
                    eventId = "inbox_good";
                    break;
                case R.id.msg_letter_tv://站内信
                    type = 2;
                    eventId = "inbox_message";
                    break;
            }
            UIHelper.goMessageAty(activity, type);
            MobclickAgent.onEvent(activity, eventId);
            // The same type goes to both the message screen and the DELETE event, so the badge
            // being cleared matches the list being opened.
            EventBus.getDefault().post(new MessageNumEvent(MessageNumEvent.NumType.DELETE, type));
        }
    };


    // eventbus
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReceiveMessageEvent(MessageEvent event) {
        // Type 4 reloads the request block. Type 2 reloads the system list only for the SYSTEM_MSG
        // action. Every other type is ignored.
        if (event.messageListType == 2 || event.messageListType == 4) {
            if (event.messageListType == 4) {
                loadRequestMsgData(Constant.LoadType.REFRESH);
            } else if (event.messageListType == 2 && TextUtils.equals("SYSTEM_MSG", event.msgAction)) {
                loadSystemData(Constant.LoadType.REFRESH);
            }
        }
    }


}
