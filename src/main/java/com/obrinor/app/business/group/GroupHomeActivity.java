/*
 * Shows one group's page. onLoad posts the group id to v3/group/detail, and a reply with a
 * positive id goes to displayBasicInfo. That method stores the reply in groupInfo, fills the
 * header, sets the bottom buttons from memberType and permission, and builds a feed tab and a
 * content tab. The join, apply and quit actions post to their own endpoints, update groupInfo and
 * the buttons in place, and broadcast a GroupEvent on EventBus. The activity also listens for
 * GroupEvent and FeedEvent, so edits, quits and posts made on other screens show up here.
 */
package com.obrinor.app.business.group;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.feed.FeedFragment;
import com.obrinor.app.business.share.ShareDialog;
import com.obrinor.app.component.scrollLayout.ScrollableHelper;
import com.obrinor.app.component.scrollLayout.ScrollableLayout;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.component.whilepicker.popup.BottomOperatePopup;
import com.obrinor.app.component.widget.IFragmentPagerAdapter;
import com.obrinor.app.component.widget.ITabLayout;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.component.widget.IViewPager;
import com.obrinor.app.event.FeedEvent;
import com.obrinor.app.event.GroupEvent;
import com.obrinor.app.model.feed.GroupInfo;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.ImageTools;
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

public class GroupHomeActivity extends BaseToolBarActivity implements View.OnClickListener, BottomOperatePopup.ItemClickListener {
    /**
     * Read from the "id" intent extra and 0 when that extra is absent; used for the detail, join
     * and apply requests and the publish bundle, while quitGroup uses groupInfo's own id instead.
     */
    private long groupId;
    /**
     * Null until the detail request returns a group with a positive id. After that, UPDATE events
     * replace it, and join, apply and feed events change its fields in place.
     */
    private GroupInfo groupInfo;
    private ScrollableLayout scrollableLayout;
    private IViewPager viewPager;
    private ITabLayout tabLayout;
    private CellHeaderView groupHeader;
    private TextView infoTv;
    private Button operateBtn;
    private FloatingActionButton publishBtn;
    /**
     * Index 0 is the FeedFragment and index 1 the GroupContentFragment; the page listener and
     * receiveFeedEvent both rely on that order.
     */
    private List<BaseFragment> fragments;
    /**
     * Created on the first menu tap and reused for later taps.
     */
    private BottomOperatePopup actionPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_group_detail);
        // Registers receiveGroupEvent and receiveFeedEvent with the default bus; both are
        // delivered on the main thread, so they can touch views directly.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        groupId = intent.getLongExtra("id", 0);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scroll_layout);
        viewPager = (IViewPager) findViewById(R.id.vp_container);
        tabLayout = (ITabLayout) findViewById(R.id.tab_layout);
        groupHeader = (CellHeaderView) findViewById(R.id.group_header);
        infoTv = (TextView) findViewById(R.id.group_info_tv);
        operateBtn = (Button) findViewById(R.id.operate_btn);
        publishBtn = (FloatingActionButton) findViewById(R.id.publish_btn);

        groupHeader.setDefaultHeaderImg(R.mipmap.com_quan);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        // The menu is rebuilt on every tap because its items depend on the current memberType.
        // Share and copy link are always shown, complaint only when memberType is not 1, and quit
        // only for 2 or 3. For example, memberType 3 gives share, copy link, complaint and quit.
        // Taps before groupInfo loads do nothing.
        iToolbar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(activity, "group_page_more_click");
                if (groupInfo != null) {
                    if (actionPop == null) {
                        actionPop = new BottomOperatePopup(activity);
                    }
                    List<Integer> items = new ArrayList<>();
                    items.add(R.string.default_share);
                    items.add(R.string.copy_link);
                    if (groupInfo.getMemberType() != 1) {
                        items.add(R.string.default_complaint);
                    }
                    if (groupInfo.getMemberType() == 3 ||
                            groupInfo.getMemberType() == 2) {
                        items.add(R.string.quit_group);
                    }
                    stringIds = items.toArray(new Integer[items.size()]);
                    actionPop.show(stringIds, GroupHomeActivity.this, Integer.valueOf(R.string.quit_group));
                }
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
        findViewById(R.id.group_header_layout).setOnClickListener(this);
        operateBtn.setOnClickListener(this);
        publishBtn.setOnClickListener(this);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // The request body is the JSON object {"groupId": groupId}. A missing intent extra leaves
        // groupId at 0, and 0 is still sent.
        Map<String, Object> map = new HashMap<>();
        map.put("groupId", groupId);
        RequestImp imp = new RequestImp();
        imp.setRequestBody(new JSONObject(map));
        NetClient.post("v3/group/detail", imp, GroupInfo.class, new HttpDataCallback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo data) {
                // A null reply or an id of 0 or less counts as a missing group: the dialog's
                // button finishes the activity instead of drawing anything.
                if (data != null && data.getId() > 0) {
                    displayBasicInfo(data);
                } else {
                    UIHelper.showSingleButoonDialog(activity, "该圈子不存在", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    }, false);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                showEdnToast(error);
            }

            @Override
            public void onStart() {
                // Each request in this class shows the loading dialog in onStart and removes it in
                // onFinish.
                showLoadingDialog("");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Called only from the detail success path. memberType 0 shows the join button, labelled by
     * permission (0 for join, 1 for apply). memberType -1 shows the button disabled with the
     * verifying text. memberType -3 leaves both buttons as the layout has them. Any other value
     * hides the join button and shows the publish button.
     */
    private void displayBasicInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
        iToolbar.setMiddleText(groupInfo.getName());

        groupHeader.setHeaderImg(groupInfo.getLogo());
        groupHeader.setTitle(groupInfo.getName());
        groupHeader.setSubTitle("成员：" + groupInfo.getMemberNum());

        // The sport type name is drawn into a text drawable coloured with text_green and white,
        // then placed left of the subtitle with 5dp padding; the tag is skipped when the type or
        // its name is missing.
        if (groupInfo.getSportType() != null && !TextUtils.isEmpty(groupInfo.getSportType().typeName)) {
            Drawable drawable = ImageTools.createTextDrawable(getResources(),
                    groupInfo.getSportType().typeName, getResources().getColor(R.color.text_green), getResources().getColor(R.color.white));
            int pad_5 = DisplayUtil.dip2px(5);
            ((TextView)groupHeader.getSubTitleView()).setCompoundDrawablePadding(pad_5);
            ((TextView)groupHeader.getSubTitleView()).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        infoTv.setText(groupInfo.getInfo());
        if (groupInfo.getMemberType() != 0) {
            if (groupInfo.getMemberType() == -1) {
                operateBtn.setVisibility(View.VISIBLE);
                operateBtn.setText(R.string.verifying);
                operateBtn.setBackgroundResource(R.drawable.bg_deep_gray_conner_rect);
                operateBtn.setEnabled(false);
            } else if (groupInfo.getMemberType() != -3) {
                operateBtn.setVisibility(View.GONE);
                publishBtn.setVisibility(View.VISIBLE);
            }
        } else {
            operateBtn.setVisibility(View.VISIBLE);
            // A permission other than 0 or 1 shows the button with whatever text the layout gives
            // it.
            switch (groupInfo.getPermission()) {
                case 0:
                    operateBtn.setText(R.string.join_group);
                    break;
                case 1:
                    operateBtn.setText(R.string.apply_join_group);
                    break;
            }
        }

        // If this runs again, clearing the list instead of appending keeps index 0 the feed tab
        // and index 1 the content tab.
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        FeedFragment feedFragment = new FeedFragment();
        // The feed tab is set up for this group: pull-to-refresh off, type 4, the group id in its
        // extra bundle, and 50dp of bottom space converted to pixels.
        feedFragment.canRefresh(false);
        feedFragment.setType(4);
        feedFragment.setScrollableLayout(scrollableLayout);
        Bundle bundle = new Bundle();
        bundle.putLong("groupId", groupInfo.getId());
        feedFragment.setExtraBundle(bundle);
        feedFragment.setBottomSpace(DisplayUtil.dip2px(50));
        fragments.add(feedFragment);

        GroupContentFragment groupContentFragment = new GroupContentFragment();
        Bundle bundle1 = new Bundle();
        // The content tab gets the whole GroupInfo as a serializable argument; receiveFeedEvent
        // later pushes updated counts to it through notifyData.
        bundle1.putSerializable("group_info", groupInfo);
        groupContentFragment.setArguments(bundle1);
        fragments.add(groupContentFragment);

        viewPager.setAdapter(new IFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        tabLayout.setupWithViewPager(viewPager, false);

        BaseFragment fag = fragments.get(0);
        // The scroll layout must follow the list of the visible tab. Each tab fragment is cast to
        // ScrollableHelper.ScrollableContainer here and on every page change, so a tab that does
        // not implement it throws ClassCastException.
        scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fag);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                BaseFragment fag = fragments.get(position);
                scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fag);

                // Position 1 is the content tab; only selecting that tab is logged.
                if (position == 1) {
                    MobclickAgent.onEvent(activity, "group_page_content_click");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Source 2 with the group id marks the new post as belonging to this group, which is
            // the same pair receiveFeedEvent checks when deciding whether a feed event concerns
            // this page.
            case R.id.publish_btn:
                Bundle publishBundle = new Bundle();
                publishBundle.putInt("source", 2);
                publishBundle.putLong("id", groupId);
                publishBundle.putSerializable("group_info", groupInfo);
                UIHelper.showPublishPop(activity, publishBtn, publishBundle);
                break;
            case R.id.operate_btn:
                // Permission 0 joins at once. Permission 1 opens the text editor with request code
                // 25, and onActivityResult passes the entered text to applyJoin as the reason.
                if (groupInfo.getPermission() == 0) {
                    RequestImp imp = RequestCreator.joinGroup(groupId, null);
                    NetClient.post("v3/group/join", imp, String.class, new HttpDataCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            showEdnToast("加入成功");
                            // Setting memberType to 3 makes the menu offer quit and swaps the join
                            // button for publish. The JOIN event carries no group, so this class's
                            // own receiveGroupEvent ignores it.
                            groupInfo.setMemberType(3);
                            operateBtn.setVisibility(View.GONE);
                            publishBtn.setVisibility(View.VISIBLE);
                            EventBus.getDefault().post(new GroupEvent(GroupEvent.GroupOperateType.JOIN, null));
                        }

                        @Override
                        public void onFailure(int code, String error) {
                            showEdnToast(error);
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
                } else if (groupInfo.getPermission() == 1) {
                    UIHelper.goContentEdtAtyWithCode(activity, null, 25);
                }
                break;
            case R.id.group_header_layout:
                if (groupInfo != null) {
                    // Opens the basic info screen in TYPE_INFO mode with the loaded group; nothing
                    // happens before the group loads.
                    UIHelper.goGroupBasicInfoAty(activity, GroupBasicInfoAty.TYPE_INFO, groupInfo);
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 25:
                // The apply request is sent only for request code 25 with RESULT_OK and non-null
                // data. The "content" extra may still be null and is passed on as the reason.
                if (data != null) {
                    String reason = data.getStringExtra("content");
                    if (resultCode == RESULT_OK) {
                        applyJoin(reason);
                    }
                }
                break;
        }
    }

    /**
     * Sends the same joinGroup body as a direct join, plus the reason, but to v3/group/apply. On
     * success memberType becomes -1 and the button turns disabled with the verifying text, which
     * matches what displayBasicInfo shows for -1 on a later load.
     */
    private void applyJoin(String reason) {
        RequestImp imp = RequestCreator.joinGroup(groupId, reason);
        NetClient.post("v3/group/apply", imp, String.class, new HttpDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                groupInfo.setMemberType(-1);
                operateBtn.setText(R.string.verifying);
                operateBtn.setEnabled(false);
                operateBtn.setBackgroundResource(R.drawable.bg_deep_gray_conner_rect);
                EventBus.getDefault().post(new GroupEvent(GroupEvent.GroupOperateType.JOIN, null));
            }

            @Override
            public void onFailure(int code, String error) {
                showEdnToast(error);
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

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receiveGroupEvent(GroupEvent event) {
        // Ignores events with no group, events for other groups, and events that arrive before
        // groupInfo is loaded.
        if (event.groupInfo == null || groupInfo == null || groupInfo.getId() != event.groupInfo.getId()) {
            return;
        }
        // QUIT closes this page. UPDATE swaps in the new groupInfo and redraws the title, header
        // and intro, but not the buttons, the sport tag or the tabs.
        switch (event.operateType) {
            case QUIT:
                finish();
                break;
            case UPDATE:
                groupInfo = event.groupInfo;
                iToolbar.setMiddleText(groupInfo.getName());

                groupHeader.setHeaderImg(groupInfo.getLogo());
                groupHeader.setTitle(groupInfo.getName());
                groupHeader.setSubTitle("成员：" + groupInfo.getMemberNum());

                infoTv.setText(groupInfo.getInfo());
                break;
        }
    }

    Integer[] stringIds = null;

    @Override
    public void onItemClick(int stringId) {
        switch (stringId) {
            case R.string.default_share:
                MobclickAgent.onEvent(activity, "group_page_share_click");
                if (groupInfo != null) {
                    ShareDialog shareDialog = new ShareDialog(this);
                    shareDialog.setFullShareInfo(groupInfo.getName(), null, groupInfo.getWebUrl(), groupInfo.getLogo(), 4);
                    shareDialog.setObrinorShareParam(groupInfo.getId(), 10);
                    shareDialog.show();
                }
                break;
            case R.string.default_complaint:
                if (groupInfo != null) {
                    UIHelper.complaint(activity, groupInfo.getId(), 2);
                }
                break;
            case R.string.copy_link:
                // Copying is skipped when the group has no web URL.
                if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getWebUrl())) {
                    StringUtils.copyText(this, groupInfo.getWebUrl());
                    showNormToast("复制完成");
                }
                break;
            case R.string.quit_group:
                // Quit asks for confirmation first; only the confirm listener calls quitGroup.
                if (groupInfo != null) {
                    UIHelper.showCenterDialogWithCancleCallback(activity, "确定退出该圈子吗？", null, null, new View
                            .OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            quitGroup();
                        }
                    }, null, true);
                }
                break;
        }
    }

    /**
     * Builds the body {"groupId": id} from groupInfo rather than from the groupId field. On
     * success it finishes and then posts QUIT carrying groupInfo. Through receiveGroupEvent, any
     * open GroupHomeActivity showing the same group id also finishes.
     */
    private void quitGroup() {

        RequestImp imp = new RequestImp();
        JSONObject body = new JSONObject();
        try {
            body.put("groupId", groupInfo.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imp.setRequestBody(body);
        NetClient.post("v3/group/quit", imp, String.class, new HttpDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                showEdnToast("成功退出圈子");
                finish();
                EventBus.getDefault().post(new GroupEvent(GroupEvent.GroupOperateType.QUIT, groupInfo));
            }

            @Override
            public void onFailure(int code, String error) {
                showEdnToast(error);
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

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receiveFeedEvent(FeedEvent event) {
        // Keeps the content tab's counts in step with this group's feeds (source 2 with the
        // group's id) created or deleted elsewhere. Type 1 adds or removes one per picture, so a
        // 3-picture post changes pictureNum by 3. Types 2 and 3 change the video or article count
        // by 1.
        if (event.item == null || groupInfo == null || event.item.getSource() != 2
                || event.item.getSourceInfo() == null || event.item.getSourceInfo().getId() != groupInfo.getId()) {
            return;
        }
        switch (event.type) {
            case CREATE:
                switch (event.item.getType()) {
                    case 1:
                        groupInfo.setPictureNum(groupInfo.getPictureNum() + event.item.getPicInfo().size());
                        break;
                    case 2:
                        groupInfo.setVideoNum(groupInfo.getVideoNum() + 1);
                        break;
                    case 3:
                        groupInfo.setArticleNum(groupInfo.getArticleNum() + 1);
                        break;
                    default:
                        break;
                }

                // The cast depends on index 1 holding the GroupContentFragment from
                // displayBasicInfo. notifyData hands it the changed counts, and onLoad reloads it.
                if (fragments != null && fragments.size() > 1 && fragments.get(1) != null) {
                    GroupContentFragment contentFragment = (GroupContentFragment) fragments.get(1);
                    contentFragment.notifyData(groupInfo, false);
                    contentFragment.onLoad();
                }
                break;
            case DELETE:
                switch (event.item.getType()) {
                    case 1:
                        groupInfo.setPictureNum(groupInfo.getPictureNum() - event.item.getPicInfo().size());
                        break;
                    case 2:
                        groupInfo.setVideoNum(groupInfo.getVideoNum() - 1);
                        break;
                    case 3:
                        groupInfo.setArticleNum(groupInfo.getArticleNum() - 1);
                        break;
                    default:
                        // An unknown post type returns here without refreshing the content tab,
                        // whereas an unknown type under CREATE still refreshes it.
                        return;
                }

                if (fragments != null && fragments.size() > 1 && fragments.get(1) != null) {
                    GroupContentFragment contentFragment = (GroupContentFragment) fragments.get(1);
                    contentFragment.notifyData(groupInfo, false);
                    contentFragment.onLoad();
                }
                break;
        }
    }
}
