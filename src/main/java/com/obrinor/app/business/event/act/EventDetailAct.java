/*
 * Shows one event's detail screen. It loads the event by id from the server, renders it, and lets
 * the user sign up, pay, quit, share and comment. onIntent reads the event and comment ids, and
 * onLoad sends the detail request and loads the event's web page. A successful reply is stored in
 * respdata and passed to setData, which derives applayStatus, fills the header views and attaches
 * the comment list fragment. Joining, quitting and several EventBus events call requestData again,
 * so the whole header is re-rendered from fresh server data. The EventBus subscription opened in
 * onCreate is closed in onDestroy.
 */
package com.obrinor.app.business.event.act;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.event.SelectItemDialog;
import com.obrinor.app.business.event.model.EventRefreshModel;
import com.obrinor.app.business.event.view.SignUpView;
import com.obrinor.app.business.feed.FeedOperateListFragment;
import com.obrinor.app.business.share.ShareDialog;
import com.obrinor.app.component.scrollLayout.ScrollableLayout;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.component.view.PicHorizontalLayout;
import com.obrinor.app.component.whilepicker.popup.BottomOperatePopup;
import com.obrinor.app.component.whilepicker.util.DateUtils;
import com.obrinor.app.component.widget.CommentPopup;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.component.widget.IWebView;
import com.obrinor.app.event.CommentEvent;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.PayModel;
import com.obrinor.app.model.User;
import com.obrinor.app.model.event.ActivityMtcModel;
import com.obrinor.app.model.event.EventDetailModel;
import com.obrinor.app.model.event.Member;
import com.obrinor.app.model.event.ShowTextEvent;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.EdUtils;
import com.obrinor.app.utils.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailAct extends BaseToolBarActivity implements BottomOperatePopup.ItemClickListener {
    /**
     * Event id from the "event_id" extra, or -1 when absent; it is used for the detail request,
     * the web page, join, quit and comment calls, and to filter bus events.
     */
    long id;
    /**
     * Comment id from the "comment_id" extra; any value other than -1 makes the first
     * comment-fragment setup scroll past the header so the comments are in view.
     */
    long commentId;
    ScrollableLayout scrollableLayout;
    FrameLayout flFeedList;
    TextView tvTitle;
    TextView tvName;
    FrescoImgView ivAvatar;
    TextView tvTime;
    ImageView ivSpread;
    TextView tvMemberNum;
    TextView tvSpread;
    TextView tvWhere;
    PicHorizontalLayout llAvatarList;
    LinearLayout llFee;
    LinearLayout llSpread;
    boolean isSpread;
    TextView tvMoney;
    RelativeLayout rlPhone;
    RelativeLayout rlAddress;
    TextView tvPhone;
    RelativeLayout rlMoney;
    View vLocationMore;
    LinearLayout llCommentTitle;
    /**
     * Last successful detail reply. It stays null until the first load succeeds, so click handlers
     * check it first; setData and initAppayState also change its memberStatus and applayStatus in
     * place.
     */
    EventDetailModel respdata;
    IWebView iWebView;
    RelativeLayout rlWriteComment;
    FeedOperateListFragment commentListFragment;
    TextView btnSignUp;
    TextView tvStatus;
    /**
     * 共有多少行
     */
    int realLines;
    final int MAX_LINES = 4;
    TextView tvSignUp;
    LinearLayout llSignUp;
    BottomOperatePopup actionPop;
    /**
     * Menu item string ids for the bottom popup; they are rebuilt on every open because the quit
     * item depends on the current respdata.
     */
    Integer[] stringIds;
    FloatingActionButton publishBtn;
    View iconFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_event_detail);
        // Registers for the @Subscribe handlers below; onDestroy unregisters the activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        // A missing extra gives -1, which then goes into the detail request and the web page URL
        // as is.
        id = intent.getLongExtra("event_id", -1);
        commentId = intent.getLongExtra("comment_id", -1);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        scrollableLayout = findViewById(R.id.scroll_layout);
        flFeedList = findViewById(R.id.fl_feed_list);
        tvTitle = findViewById(R.id.tv_title);
        tvName = findViewById(R.id.tv_name);
        ivAvatar = findViewById(R.id.iv_avatar);
        ivAvatar.getHierarchy().setPlaceholderImage(R.mipmap.friends_defaultavatar);
        tvStatus = findViewById(R.id.tv_status);
        tvTime = findViewById(R.id.tv_time);
        tvSignUp = findViewById(R.id.tv_sign_up);
        tvPhone = findViewById(R.id.tv_phone);
        tvWhere = findViewById(R.id.tv_where);
        btnSignUp = findViewById(R.id.btn_sign_up);

        btnSignUp.setOnClickListener(onClickListener);

        tvSpread = findViewById(R.id.tv_spread);
        llAvatarList = findViewById(R.id.ll_avatar_list);
        llSignUp = findViewById(R.id.ll_sign_up);
        llFee = findViewById(R.id.ll_fee);
        rlMoney = findViewById(R.id.rl_money);
        // The fee text view is looked up inside rlMoney, so the money row and its label are shown
        // or hidden together.
        tvMoney = rlMoney.findViewById(R.id.tv_event_money);
        ivSpread = findViewById(R.id.iv_spread);
        rlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
        rlPhone.setOnClickListener(onClickListener);
        rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
        rlAddress.setOnClickListener(onClickListener);
        scrollableLayout = findViewById(R.id.scroll_layout);
        publishBtn = (FloatingActionButton) findViewById(R.id.publish_btn);
        llSpread = findViewById(R.id.ll_spread);
        llSpread.setOnClickListener(onClickListener);
        vLocationMore = findViewById(R.id.icon_location_more);
        rlWriteComment = (RelativeLayout) findViewById(R.id.rl_write_comment);
        rlWriteComment.setOnClickListener(onClickListener);
        iWebView = findViewById(R.id.iwebview);
        llCommentTitle = (LinearLayout) findViewById(R.id.ll_comment_title);
        tvMemberNum = (TextView) findViewById(R.id.tv_member_num);
        iconFee = findViewById(R.id.icon_fee);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.setMiddleText("益动");
        iToolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right toolbar button opens a bottom popup; its handler is this activity's
        // onItemClick, which switches on the string ids passed here.
        iToolbar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created lazily once and reused on later taps.
                if (actionPop == null) {
                    actionPop = new BottomOperatePopup(activity);
                }
                // The quit item is offered only when the member status is 1, 10 or 2, the event
                // status is 3 or 5, and the event is not charged online. For example, memberStatus
                // 1 with status 3 and onlineCharge 0 gives four items; the same user with
                // onlineCharge 1 gives three.
                if (respdata != null && (respdata.memberStatus == 1 || respdata.memberStatus == 10 || respdata.memberStatus == 2) && (respdata.status == 3 || respdata.status == 5) && respdata.onlineCharge != 1) {
                    stringIds = new Integer[]{R.string.default_share, R.string.default_complaint, R.string.copy_link, R.string.quit_event};
                } else {
                    stringIds = new Integer[]{R.string.default_share, R.string.default_complaint, R.string.copy_link};
                }
                actionPop.show(stringIds, EventDetailAct.this, R.string.default_delete);
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
        findViewById(R.id.rl_avatar_list).setOnClickListener(onClickListener);
        publishBtn.setOnClickListener(onClickListener);
    }

    /**
     * Runs the detail request and loads the event's web page, built from the base H5 URL plus
     * "event/" and the id.
     */
    @Override
    protected void onLoad() {
        super.onLoad();
        requestData();
        iWebView.enableObrinorJS();
        iWebView.loadUrl(NetClient.BASE_H5_URL + "event/" + id);
    }

    /**
     * Posts the event id to the detail endpoint. It is called on first load and after every join,
     * quit or refresh event, so each call re-runs setData on a successful reply.
     */
    private void requestData() {
        RequestImp requestData = new RequestImp();
        try {
            // A JSONException here is only printed, and the request is still sent.
            requestData.setRequestBody(new JSONObject().put("id", id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetClient.post("v3/activity/detail", requestData, EventDetailModel.class, new HttpDataCallback<EventDetailModel>() {
            @Override
            public void onSuccess(EventDetailModel data) {
                // A reply is accepted only when it is non-null and has a positive id. Anything
                // else shows a single-button dialog whose button closes the screen.
                if (data != null && data.getId() > 0) {
                    respdata = data;
                    setData(data);
                    dismissLoadingDialog();
                } else {
                    UIHelper.showSingleButoonDialog(activity, "该活动不存在", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, false);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast(msg);
                // Any failure closes the screen, including failures of the refreshes triggered
                // after join and quit.
                finish();
            }

            @Override
            public void onStart() {
                // The loading dialog opened here is closed in onFinish, and also in the success
                // branch.
                showLoadingDialog("");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Renders a reply that has already been stored in respdata. initAppayState must run first,
     * because the sign-up button branches below read the applayStatus it sets.
     */
    private void setData(EventDetailModel data) {
        initAppayState();
        tvTitle.setText(data.title);
        User user = data.user;
        if (user != null) {
            tvName.setText(user.getName());
            ivAvatar.setImageAuto(user.getHeadPhoto());
        }
        String maxNum;
        // A maxNum of 0 means no limit. For example, memberNum 3 with maxNum 0 shows "3/不限", and
        // with maxNum 20 shows "3/20".
        if (data.maxNum == 0) {
            maxNum = "不限";
        } else {
            maxNum = String.valueOf(data.maxNum);
        }
        // A negative member count is clamped to 0 on the model itself, so the text never shows a
        // negative count.
        if (data.memberNum < 0) {
            data.memberNum = 0;
        }

        tvMemberNum.setText(data.memberNum + "/" + maxNum);
        tvTime.setText(getString(R.string.str_to_str, DateUtils.formatTimeToMD(data.startTime), DateUtils.formatTimeToMD(data.endTime)));
        tvPhone.setText(data.contact);
        tvSignUp.setText(DateUtils.formatTimeToMD(data.deadLine));
        // Zone name and address are joined with a space. The same pair is reused as the share text
        // in onItemClick.
        tvWhere.setText(data.zoneName + " " + data.address);

        // Collects one head photo per member that has a user; members without a user are skipped,
        // and an empty result hides the avatar strip.
        ArrayList<String> imgs = new ArrayList<>();
        if (data.members != null) {
            for (int i = 0; i < data.members.size(); i++) {
                Member member = data.members.get(i);
                if (member.user != null) {
                    imgs.add(member.user.getHeadPhoto());
                }
            }
        }
        if (imgs.size() == 0) {
            llAvatarList.setVisibility(View.GONE);
        } else {
            llAvatarList.setVisibility(View.VISIBLE);
            llAvatarList.setImgs(imgs);
        }

        // Chooses the sign-up button from memberStatus. 10 hides it, 1 shows a pay button only
        // while payment is pending (applayStatus 2), 2 shows a disabled waiting state, and 0 with
        // status 3 or 5 enables signing up. Any other combination shows it disabled in gray.
        if (data.memberStatus == 10) {
            btnSignUp.setVisibility(View.GONE);
        } else if (data.memberStatus == 1) {
            //已报名
            if (data.applayStatus == 2) {
                btnSignUp.setText("马上支付");
                btnSignUp.setVisibility(View.VISIBLE);
            } else {
                btnSignUp.setText("报名成功");
                btnSignUp.setEnabled(false);
                btnSignUp.setBackgroundResource(R.drawable.bg_gray_solid_conner_rect);
                btnSignUp.setVisibility(View.GONE);
            }

        } else if (data.memberStatus == 2) {
            //等待审核
            btnSignUp.setVisibility(View.VISIBLE);
            btnSignUp.setText("等待审核");
            btnSignUp.setEnabled(false);
            btnSignUp.setBackgroundResource(R.drawable.bg_gray_solid_conner_rect);
        } else if (data.memberStatus == 0 && (data.status == 3 || data.status == 5)) {
            //未报名
            btnSignUp.setEnabled(true);
            btnSignUp.setBackgroundResource(R.drawable.bg_blue_conner_rect);
            btnSignUp.setText("我要报名");
            btnSignUp.setVisibility(View.VISIBLE);
        } else {
            btnSignUp.setVisibility(View.VISIBLE);
            btnSignUp.setEnabled(false);
            btnSignUp.setBackgroundResource(R.drawable.bg_gray_solid_conner_rect);

        }


        // The fee list is always hidden here. The fee icon only signals that fee items exist, and
        // they are shown in a dialog from the money row.
        llFee.setVisibility(View.GONE);
        if (respdata.activityMtcs != null
                && respdata.activityMtcs.size() > 0) {
            iconFee.setVisibility(View.VISIBLE);
        } else {
            iconFee.setVisibility(View.GONE);
        }
        //多收费项目
        if (data.onlineCharge == 1) {
            // getMaxAndMin returns {min, max}. For example, fees 0, 20 and 5 give {0, 20}, which
            // prints as a free-to-20.00 range; fees 15 and 15 give a single "15.00元".
            float[] money = getMaxAndMin(data.activityMtcs);
            if (money == null) {
                rlMoney.setVisibility(View.GONE);
            } else {
                // Identical min and max at or below zero show as free. A negative min with a
                // positive max matches none of the ranges and hides the row.
                if (money[0] == money[1] && money[0] <= 0) {
                    tvMoney.setText("免费");
                } else if (money[0] == money[1] && money[0] > 0) {
                    tvMoney.setText(String.format("%.2f", money[0]) + "元");
                } else if (money[0] == 0 && money[1] > 0) {
                    tvMoney.setText("免费" + " ~ " + String.format("%.2f", money[1]) + "元");
                } else if (money[0] > 0 && money[1] > 0) {
                    tvMoney.setText(String.format("%.2f", money[0]) + "元" + " ~ " + String.format("%.2f", money[1]) + "元");
                } else {
                    // Also reached when the minimum is negative, or when both values are 0 but
                    // unequal checks fail for another case.
                    rlMoney.setVisibility(View.GONE);
                }
                // The money row opens the fee-item dialog only on this online-charge path; the
                // flat-fee paths below set no click listener on it.
                rlMoney.setOnClickListener(onClickListener);
            }
        } else if (data.fee > 0) {
            // Flat fee with two decimals, for example 12.5 prints as "12.50元"; a fee of 0 or less
            // falls through to the free text.
            rlMoney.setVisibility(View.VISIBLE);
            tvMoney.setText(String.format("%.2f", data.fee) + "元");
        } else {
            rlMoney.setVisibility(View.VISIBLE);
            tvMoney.setText(R.string.cost_free);
        }

        tvStatus.setText(getStatusStr(data.status));
        // Status 2 is the ended state in getStatusStr; it hides the sign-up button whatever the
        // member branch above chose.
        if (data.status == 2) {
            llFee.setVisibility(View.GONE);
            btnSignUp.setVisibility(View.GONE);
        }
        // Coordinates of exactly 0,0 count as no location and hide the location-more icon.
        if (data.latitude == 0 && data.longitude == 0) {
            vLocationMore.setVisibility(View.GONE);
        } else {
            vLocationMore.setVisibility(View.VISIBLE);
        }
        initSpreadView();
        // Runs on every successful load; addCommentFragment reuses an existing fragment with the
        // "comment" tag instead of adding a second one.
        addCommentFragment();
    }

    /**
     * Maps the event status code to its label: 6, 3, 1, 2 and 5 each have text, and any other code
     * gives an empty string.
     */
    private String getStatusStr(int status) {
        return status == 6 ? "报名截止" : status == 3 ? "正在报名" : status == 1 ? "正在进行" : status == 2 ? "已结束" : status == 5 ? "人数已满" : "";
    }

    private void initSpreadView() {
    }

    /**
     * Attaches the comment list under the header. Only the first creation configures the fragment,
     * its finish listener and the optional scroll to the comment section; a reused fragment keeps
     * its earlier setup.
     */
    private void addCommentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag lookup also returns the fragment the FragmentManager restores after a
        // configuration change, so a restored instance is adopted rather than replaced.
        if (fragmentManager.findFragmentByTag("comment") != null && fragmentManager.findFragmentByTag("comment") instanceof FeedOperateListFragment) {
            commentListFragment = (FeedOperateListFragment) fragmentManager.findFragmentByTag("comment");
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("id", id);
            // Action-comment list with source 4 for this event id. It starts as not-mine and is
            // linked to the scrollable layout so the header and list scroll as one.
            commentListFragment = new FeedOperateListFragment().listType(FeedOperateListFragment.TYPE_ACTION_COMMENT).setIsMine(false).source(4).setScrollableLayout(scrollableLayout);
            commentListFragment.setArguments(bundle);
            // Marks the list as the creator's own when the event creator's id equals the logged-in
            // user's id; with either missing, it stays not-mine.
            if (respdata.user != null && loginUser != null) {
                commentListFragment.setIsMine(respdata.user.getId() == loginUser.getId());
            }
            commentListFragment.setRequestFinishedListener(new PageRecyclerLayout.OnRequestFinishedListener() {
                @Override
                public void onRequestFinished(Constant.LoadType loadType, Object obj) {
                    // Only first loads and refreshes change the layout; paging loads leave the
                    // title and offset alone.
                    if (loadType == Constant.LoadType.REFRESH || loadType == Constant.LoadType.FIRSTLOAD) {
                        // A non-null result that is not a List, or a non-empty List, counts as
                        // having comments; null or an empty List counts as none.
                        if (obj != null && (!(obj instanceof List) || (((List) obj).size()) != 0)) {
                            setCommentTitleVisible(View.VISIBLE);
                            scrollableLayout.setScrollYOffset(0);
                        } else {
                            setCommentTitleVisible(View.GONE);
                            // With no comments, the scroll offset becomes half the screen height
                            // minus 50dp. For example, a 1920px screen at density 3 gives 960 -
                            // 150 = 810px.
                            scrollableLayout.setScrollYOffset((DisplayUtil.getScreenHeight() / 2) - DisplayUtil.dip2px(50));
                        }
                    }
                }

                @Override
                public void onRequestSuccess(Constant.LoadType loadType, Object obj) {

                }
            });
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_feed_list, commentListFragment, "comment");
            transaction.commit();
            // Tells the scroll helper which child handles the inner scrolling, so the header can
            // collapse into the list.
            scrollableLayout.getHelper().setCurrentScrollableContainer(commentListFragment);

            if (commentId != -1) {
                // The header height is 0 until layout has run, so the scroll waits for a global
                // layout with a positive height. The listener then removes itself, so the scroll
                // to the comments happens once.
                scrollableLayout.getHeaderLayout().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (scrollableLayout.getHeaderHeight() > 0) {
                            scrollableLayout.smoothTo(scrollableLayout.getHeaderHeight());
                            scrollableLayout.getHeaderLayout().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles the bottom popup items. The parameter id is a string resource id and shadows the
     * event-id field, which is why the field is written as this.id below.
     */
    @Override
    public void onItemClick(int id) {
        switch (id) {
            case R.string.default_share:
                if (respdata != null) {
                    ShareDialog shareDialog = new ShareDialog(this);
                    if (respdata != null) {
                        // Share info uses the title, detail text, the creator's photo and name
                        // (empty strings when there is no creator), type 7, the event id, and zone
                        // plus address.
                        shareDialog.setShareInfo(respdata.title, respdata.detail, "http://sportsapp.example/app/download ", respdata.user == null ? "" : respdata.user.getHeadPhoto(), 7, String.valueOf(this.id), respdata.user == null ? "" : respdata.user.getName(), respdata.zoneName + " " + respdata.address);
                    }
                    // The extra share parameters take the reply's own id with code 11; both are
                    // passed through unchanged.
                    shareDialog.setObrinorShareParam(respdata.getId(), 11);
                    shareDialog.show();
                }
                break;
            case R.string.default_complaint:
                if (respdata != null) {
                    // Complaint is raised against the event id with type code 4, and only after
                    // the detail has loaded.
                    UIHelper.complaint(activity, this.id, 4);
                }
                break;
            case R.string.copy_link:
                // Copies the server-provided web URL only when it is present, and confirms with a
                // toast.
                if (respdata != null && !TextUtils.isEmpty(respdata.webUrl)) {
                    StringUtils.copyText(this, respdata.webUrl);
                    showNormToast("复制完成");
                }
                break;
            case R.string.quit_event:
                // Unlike the other items, quit does not check respdata; it only needs the event
                // id.
                quitEvent();
                break;
        }
    }

    /**
     * Shared click handler for the phone row, money row, comment row, avatar strip, sign-up button
     * and publish button, switched on view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_phone:
                    // The call dialog appears only when CALL_PHONE is already granted; otherwise a
                    // toast asks the user to enable it.
                    if (EdUtils.checkPermission(activity, Manifest.permission.CALL_PHONE)) {
                        UIHelper.showCenterDialogWithCancleCallback(EventDetailAct.this, "拨打电话" + tvPhone.getText() + " ?", "确定",
                                true, "取消", true, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Dials the number currently shown in tvPhone, which
                                        // setData filled from the contact field.
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tvPhone.getText()));
                                        startActivity(intent);
                                    }
                                }, null, true);
                    } else {
                        showEdnToast("请开启拨打电话的权限");
                    }
                    break;
                case R.id.rl_money:
                    SelectItemDialog selectItemDialog = new SelectItemDialog(EventDetailAct.this, R.style.ChooseFeeDialog);
                    // Shows the fee items for viewing only: the next button is hidden and the
                    // dialog is centred and not full width.
                    selectItemDialog.setActivityMtcs(respdata.activityMtcs);
                    selectItemDialog.setWidthFill(false);
                    selectItemDialog.setNextBtnVisible(false);
                    selectItemDialog.setResAni(R.style.SelectDialogScaleAni);
                    selectItemDialog.setGravity(Gravity.CENTER);
                    selectItemDialog.setResBg(R.drawable.bg_white_conner_rect);
                    selectItemDialog.setTitle("收费项目");
                    selectItemDialog.init().show();
                    break;
                case R.id.rl_write_comment:
                    // The popup is keyed "event_" plus the event id; a submitted comment comes
                    // back through commentPopupListener.onSubmit.
                    UIHelper.showCommentPopup(getSupportFragmentManager(), commentPopupListener, "event_" + id);
                    break;
                case R.id.rl_avatar_list:
                    if (respdata == null) {
                        break;
                    }
                    // moreInfo is true when the event has at least one clause.
                    boolean moreInfo = false;
                    if (respdata.clause != null && respdata.clause.size() > 0) {
                        moreInfo = true;
                    }
                    LoginUser loginUser = IApplication.getInstance().getLoginUser();
                    // Mode 1 is used when memberStatus is 10, or when the event creator and the
                    // logged-in user are both present with equal ids; every other viewer gets mode
                    // 3.
                    if (respdata.memberStatus != 10 && (respdata.user == null || loginUser == null || respdata.user.getId() != loginUser.getId())) {
                        UIHelper.goMemberAty(activity, 18, id, 3, respdata.user, moreInfo);
                    } else {
                        UIHelper.goMemberAty(activity, 18, id, 1, respdata.user, moreInfo);
                    }
                    break;
                case R.id.btn_sign_up:
                    if (respdata != null) {
                        // Sign-up branches on the applayStatus derived in initAppayState: 4 with
                        // fee items opens item selection, 2 goes to payment, and 0 signs up for a
                        // free event. Other values do nothing on click.
                        if (respdata.status == 2) {
                            showNormToast("活动已结束");
                        } else {
                            //收费方式多样
                            if (respdata.applayStatus == 4 && respdata.activityMtcs != null && respdata.activityMtcs.size() > 0) {
                                // Full-width dialog with checkboxes and a next button. The choice
                                // is checked on next, and the dialog closes only after a valid
                                // choice.
                                final SelectItemDialog selectItemDialogBottom = new SelectItemDialog(EventDetailAct.this, R.style.ChooseFeeDialog);
                                selectItemDialogBottom.setActivityMtcs(respdata.activityMtcs);
                                selectItemDialogBottom.setWidthFill(true);
                                selectItemDialogBottom.setNextBtnVisible(true);
                                selectItemDialogBottom.setCheckBoxVisible(true);
                                selectItemDialogBottom.setOnNextClixkListener(new SelectItemDialog.OnNextClixkListener() {
                                    @Override
                                    public void onClick(List<ActivityMtcModel> activityMtcModels) {
                                        // Exactly one item must be picked: zero or more than one
                                        // shows a toast and keeps the dialog open.
                                        if (activityMtcModels.size() == 0) {
                                            showNormToast("请选择一个项目");
                                        } else if (activityMtcModels.size() > 1) {
                                            showNormToast("只能选择一个项目");
                                        } else {
                                            ActivityMtcModel activityMtcModel = activityMtcModels.get(0);
                                            // Events with clauses first collect sign-up info on
                                            // another screen, passing the chosen item id and fee.
                                            // Without clauses, joinEvent is called right away with
                                            // that fee and item id.
                                            if (respdata.clause != null && respdata.clause.size() > 0) {
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("clause_data", respdata.clause);
                                                bundle.putLong("group_id", activityMtcModel.getId());
                                                bundle.putBoolean("is_free", false);
                                                bundle.putFloat("pay_money", activityMtcModel.fee);
                                                bundle.putLong("creator_id", respdata.user == null ? -1 : respdata.user.getId());
                                                UIHelper.goCommitInfo(EventDetailAct.this, EventDetailAct.this.id, bundle);
                                            } else {
                                                // An empty list is passed; joinEvent checks only
                                                // that it is non-null.
                                                joinEvent(String.valueOf(id), new ArrayList<Long>(1), activityMtcModel.fee, activityMtcModel.getId());
                                            }
                                            // The dialog closes only on this valid single-choice
                                            // path.
                                            selectItemDialogBottom.dismiss();
                                        }
                                    }
                                });
                                selectItemDialogBottom.init().show();
                            } else if (respdata.applayStatus == 2) {
                                // Pays for the item the user already joined (respdata.gid) at that
                                // item's fee from getFeeByGid.
                                Bundle bundle = new Bundle();
                                bundle.putLong("id", id);
                                bundle.putLong("group_id", respdata.gid);
                                bundle.putFloat("pay_money", respdata.getFeeByGid(respdata.gid));
                                UIHelper.goPayAct(EventDetailAct.this, bundle);
                            } else if (respdata.applayStatus == 0) {
                                // A free event with clauses goes to the info screen with group_id
                                // -1, is_free true and the audit status. Without clauses it joins
                                // directly with fee 0 and item id 0.
                                if (respdata.clause != null && respdata.clause.size() > 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("clause_data", respdata.clause);
                                    bundle.putLong("group_id", -1);
                                    bundle.putBoolean("is_free", true);
                                    bundle.putFloat("pay_money", respdata.fee);
                                    bundle.putInt("audit", respdata.auditStatus);
                                    bundle.putLong("creator_id", respdata.user == null ? -1 : respdata.user.getId());
                                    UIHelper.goCommitInfo(EventDetailAct.this, EventDetailAct.this.id, bundle);
                                } else {
                                    joinEvent(String.valueOf(id), new ArrayList<Long>(1), 0, 0);
                                }
                            }
                        }
                    }
                    break;
                case R.id.publish_btn:
                    // The publish popup gets source 4, the event id and the whole detail model,
                    // which may still be null if the detail has not loaded.
                    Bundle bundle = new Bundle();
                    bundle.putInt("source", 4);
                    bundle.putLong("id", id);
                    bundle.putSerializable("event_data", respdata);
                    UIHelper.showPublishPop(activity, publishBtn, bundle);
                    break;
            }
        }
    };

    /**
     * Sends a new comment and, on success, posts a CommentEvent that receiveCommentEvent picks up
     * to refresh the list.
     */
    private CommentPopup.CommentPopupListener commentPopupListener = new CommentPopup.CommentPopupListener() {
        @Override
        public void onSubmit(String content) {
            // The comment is saved against the event id with 0 as the second argument.
            NetClient.post("v3/activity/comment/save", RequestCreator.actionComment(id, 0, content), String.class, new HttpDataCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    // The values (success, event id, 0, source 4) match exactly what
                    // receiveCommentEvent filters on, so changing either side breaks the list
                    // refresh.
                    EventBus.getDefault().post(new CommentEvent(true, id, 0, 4));
                    showNormToast("评论成功");
                }

                @Override
                public void onFailure(int code, String msg) {
                    showEdnToast(msg);
                }

                @Override
                public void onStart() {
                    showLoadingDialog("评论中...");
                }

                @Override
                public void onFinish() {
                    dismissLoadingDialog();
                }
            });
        }

        @Override
        public void onPopDismiss(String content) {

        }
    };

    /**
     * Joins the event. The String id parameter shadows the field and is what is sent. The branches
     * after success read respdata, so the detail must already be loaded.
     */
    private void joinEvent(String id, List<Long> info, final float fee, final long gid) {
        RequestImp requestImp = new RequestImp();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            // Only whether info is null is checked: a non-null list adds an empty clauses array,
            // and its contents are not read.
            if (info != null) {
                jsonObject.put("clauses", new JSONArray());
            }
            // The item id is sent only when it is positive and the event is in the choose-an-item
            // state 4; the free path passes 0, so no gid is sent.
            if (gid > 0 && respdata.applayStatus == 4) {
                jsonObject.put("gid", gid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(jsonObject);
        // The reply is parsed as PayModel, but the success handler uses only the captured fee and
        // item id, not the reply.
        NetClient.post("v3/activity/join", requestImp, PayModel.class, new HttpDataCallback<PayModel>() {
            @Override
            public void onSuccess(PayModel data) {
                // In state 4 (online-charged, not yet joined), a fee of 0 or less is done and
                // reloads. A positive fee opens payment for the chosen item, for example item 12
                // with fee 30.0.
                if (respdata != null && respdata.applayStatus == 4) {
                    if (fee <= 0) {
                        requestData();
                        showNormToast("报名成功");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", Long.valueOf(id));
                        bundle.putLong("group_id", gid);
                        bundle.putFloat("pay_money", fee);
                        UIHelper.goPayAct(EventDetailAct.this, bundle);
                    }
                } else {
                    //需要审核的活动
                    if (respdata.auditStatus == 1) {
                        // On events that need approval, the creator is accepted at once. Anyone
                        // else sees the waiting-for-approval dialog, and the detail reloads only
                        // when that dialog is dismissed.
                        if (respdata.user != null && isCreator(respdata.user.getId())) {
                            showNormToast("报名成功");
                            requestData();
                        } else {
                            Dialog nimDialog = UIHelper.showCenterDialogWithCancleCallback(EventDetailAct.this, getResources().getString(R.string.wait_check), "确定",
                                    false, "确定", true, null, null, true);
                            nimDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    requestData();
                                }
                            });
                        }
                    } else {
                        // Events without approval confirm the sign-up and reload, so setData
                        // redraws the button for the new member status.
                        showNormToast("报名成功");
                        requestData();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast(msg);
                // A failed join also reloads, so the button reflects the server's current state.
                requestData();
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

    /**
     * Leaves the event by id. On success the detail reloads; on failure only the error toast is
     * shown.
     */
    private void quitEvent() {
        RequestImp requestImp = new RequestImp();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(jsonObject);
        NetClient.post("v3/activity/quit", requestImp, PayModel.class, new HttpDataCallback<PayModel>() {
            @Override
            public void onSuccess(PayModel data) {
                showNormToast("取消报名成功");
                requestData();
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

    @Override
    protected void onDestroy() {
        if (iWebView != null) {
            // The web view is torn down before super.onDestroy runs.
            iWebView.onDestory();
        }
        super.onDestroy();
        // Matches the registration in onCreate. Until this point, bus events can still trigger
        // requestData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (iWebView != null) {
            iWebView.onPause();
        }
    }

    /**
     * Any Intent posted on the bus with the action "refresh_event_detail" reloads this screen,
     * whatever event it concerns.
     */
    @Subscribe
    public void onEvent(Intent event) {
        if (event != null && event.getAction()!=null &&  event.getAction().equals("refresh_event_detail")) {
            requestData();
        }
    }

    /**
     * Updates the sign-up state without a reload. gid -1 means the event as a whole: 0 enables
     * sign-up, and 1 marks the user as joined and detaches the click handler. Any other gid
     * updates the matching SignUpView in llFee.
     */
    private void updateApplayBtn(int gid, int applayStatus) {
        if (gid == -1) {
            if (applayStatus == 0) {
                btnSignUp.setText("马上报名");
                btnSignUp.setEnabled(true);
                btnSignUp.setBackgroundResource(R.drawable.bg_blue_conner_rect);
            } else if (applayStatus == 1) {
                btnSignUp.setText("报名成功");
                btnSignUp.setOnClickListener(null);
                btnSignUp.setEnabled(false);
                btnSignUp.setBackgroundResource(R.drawable.bg_gray_solid_conner_rect);
                btnSignUp.setVisibility(View.GONE);
                respdata.memberStatus = 1;
            }
        } else {
            // Only SignUpView children whose item id equals gid are changed; for each match,
            // respdata.applayStatus takes the new value as well.
            for (int i = 0, j = llFee.getChildCount(); i < j; i++) {
                View v = llFee.getChildAt(i);
                if (v instanceof SignUpView) {
                    SignUpView sv = (SignUpView) v;
                    ActivityMtcModel data = sv.getData();
                    if (data != null && data.getId() == gid) {
                        respdata.applayStatus = applayStatus;
                        sv.setApplayState(applayStatus, respdata.gid);
                    }
                }
            }
        }
    }

    /**
     * Derives applayStatus from charge mode and membership. Online-charged: not joined → 4, joined
     * and unpaid → 2, joined and paid → 3. Otherwise: not joined → 0, joined → 1, memberStatus 2 →
     * 4. Other combinations keep the value from the server.
     */
    private void initAppayState() {
        if (respdata.onlineCharge == 1) {
            if (respdata.memberStatus == 0) {
                respdata.applayStatus = 4;
            } else if (respdata.memberStatus == 1 && respdata.payStatus == 0) {
                respdata.applayStatus = 2;
            } else if (respdata.memberStatus == 1 && respdata.payStatus == 1) {
                respdata.applayStatus = 3;
            }
        } else {
            if (respdata.memberStatus == 0) {
                respdata.applayStatus = 0;
            } else if (respdata.memberStatus == 1) {
                respdata.applayStatus = 1;
            } else if (respdata.memberStatus == 2) {
                respdata.applayStatus = 4;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (iWebView != null) {
            iWebView.onResume();
        }
    }

    /**
     * Runs on the main thread because refresh updates the list's views.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receiveCommentEvent(CommentEvent commentEvent) {
        // Only successful, non-delete comments with source 4 on this event refresh the list, once
        // the detail reply has made it.
        if (commentEvent.isSuccess() == true && commentEvent.isDelete == false && commentEvent.source == 4
                && commentEvent.getFeedId() == id && commentListFragment != null) {
            // Reached only after addCommentFragment has set commentListFragment, so comments
            // posted before the first successful load are not reloaded here.
            commentListFragment.refresh();
        }
    }

    /**
     * A maxNum of 0 means unlimited, so it never counts as full. For example, (10, 10) gives true
     * and (5, 0) gives false.
     */
    private boolean isRearchMax(int currentNum, int maxNum) {
        return maxNum > 0 && currentNum >= maxNum;
    }

    public void setCommentTitleVisible(int visible) {
        llCommentTitle.setVisibility(visible);
    }

    /**
     * True when the user has not joined (memberStatus not 1), or when gid is the item they joined.
     */
    private boolean shouldApply(EventDetailModel respdata, long gid) {
        return respdata.memberStatus != 1 || respdata.gid == gid;
    }

    /**
     * 刷新详情
     */
    @Subscribe
    public void onReceiveEventRefresh(EventRefreshModel eventRefreshModel) {
        // Reloads only when the event carries the refresh flag and names this event id.
        if (eventRefreshModel != null && eventRefreshModel.refresh && eventRefreshModel.id == id) {
            requestData();
        }
    }

    /**
     *显示需等待审核的dialog
     */
    @Subscribe
    public void onReceiveEvent(ShowTextEvent showTextEvent) {
        // Shows the waiting-for-approval dialog only for a ShowTextEvent with isShow set and this
        // event's id.
        if(showTextEvent!=null && showTextEvent.isShow && showTextEvent.id == id){
            UIHelper.showCenterDialogWithCancleCallback(EventDetailAct.this, getResources().getString(R.string.wait_check), "确定",
                    false, "确定", true, null, null, true);
        }

    }

    /**
     * Asks the user to confirm signing up to an event that must be paid online and cannot be left
     * after signing up. Both button listeners have empty bodies.
     */
    private void goPayDialog() {
        UIHelper.showCenterDialogWithCancleCallback(this, "本活动需要在线支付活动费用，报名后无法退出活动，确认报名？", "确定",
                true, "取消", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }, true);
    }

    /**
     * 获取最大值和最小值
     */
    private float[] getMaxAndMin(ArrayList<ActivityMtcModel> activityMtcModels) {
        // Null or an empty list returns null, which setData treats as "hide the money row".
        float[] maxAndMin = null;
        if (activityMtcModels == null || activityMtcModels.size() == 0) {
            return maxAndMin;
        }
        float max = 0;
        float min = 0;
        for (int i = 0; i < activityMtcModels.size(); i++) {
            ActivityMtcModel activityMtcModel = activityMtcModels.get(i);
            // The first item seeds both bounds, so all-negative fees still give real bounds
            // instead of 0. For example, -5 and -2 give {-5, -2}.
            if (i == 0) {
                max = min = activityMtcModel.fee;
            } else {
                if (activityMtcModel.fee > max) {
                    max = activityMtcModel.fee;
                }
                if (activityMtcModel.fee < min) {
                    min = activityMtcModel.fee;
                }
            }
        }
        // Index 0 holds the minimum and index 1 the maximum; setData relies on that order.
        maxAndMin = new float[]{min, max};
        return maxAndMin;
    }

    /**
     * True only when a user is logged in and their id equals creatorId; with no login it is false.
     */
    private boolean isCreator(long creatorId) {
        boolean isCreator = false;
        LoginUser loginUser = IApplication.getInstance().getLoginUser();
        if (loginUser != null && loginUser.getId() == creatorId) {
            isCreator = true;
        }
        return isCreator;
    }

}
