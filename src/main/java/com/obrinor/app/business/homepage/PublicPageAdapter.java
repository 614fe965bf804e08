/*
 * Binds a list of PublicPage items to CellHeaderView rows; type and isMine, set by chained
 * setters, decide each row's layout and its follow button. Tapping a row either hands the page
 * back through an ItemClickEvent and closes the screen, or opens that page's home. The follow
 * button either sends a follow or unfollow request at once and updates the row on success, or,
 * when singleSubmit is false, only toggles the relation locally. Followed pages can then be
 * collected with getFriendPages.
 */
package com.obrinor.app.business.homepage;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.event.ItemClickEvent;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共主页列表Adapter
 */
public class PublicPageAdapter extends BaseRecyclerViewAdapter<List<PublicPage>> {
    /**
     * Row padding is 16dp left and right and 10dp top and bottom, applied in onCreateHolder.
     */
    private int space_l = DisplayUtil.dip2px(16);
    private int space_t = DisplayUtil.dip2px(10);
    /**
     * When true, the follow button calls the server; when false, it only marks the choice in
     * memory.
     */
    private boolean singleSubmit = true;
    private boolean isMine;
    private int type; //1:推荐;2:关注;3:我的

    /**
     * When set, every page in newly set data is marked with relation 0 (followed, as
     * getFriendPages counts it) before display.
     */
    private boolean isInterest;

    public PublicPageAdapter(BaseActivity activity, RecyclerView recyclerView,boolean singleSubmit) {
        super(activity, recyclerView);
        this.singleSubmit = singleSubmit;
    }

    public PublicPageAdapter(BaseActivity activity, RecyclerView recyclerView) {
        this(activity, recyclerView,true);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        final PublicPage page = data.get(position);
        CellHeaderView headerView = (CellHeaderView) holder.itemView;
        headerView.setHeaderImg(page.getHeadPhoto());
        headerView.setTitle(page.getName());
        headerView.setSubTitle(StringUtils.formatNum(page.getFansNum()) + "人关注");
        headerView.setTitleTagImg(page.getApprovedLevel() > 0 ? R.mipmap.login_recommend_title : 0);
        // Types 3 and 4, and type 2 when isMine, get no follow button handling. Type 4 shows the
        // brief introduction instead, or "not filled in" when it is empty, and moves the fan count
        // to the extra title. All other cases show the relation and wire up the button.
        if(type == 2 && isMine || type == 3 || type == 4){
            if(type == 4){
                headerView.setSubTitle(TextUtils.isEmpty(page.getBriefIntroduction()) ? "未填写" : page.getBriefIntroduction());
                headerView.setExtraTitle(StringUtils.formatNum(page.getFansNum()) + "人关注");
            }

        }else{
            headerView.setFriendType(page.getRelationType());
            TextView operateTv = (TextView) headerView.getOperateView();
            operateTv.setOnClickListener(new OperateClick(page, position));
        }

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ONLY_SELECT_ITEM is a static flag. It is cleared before posting, so only one tap
                // is delivered, and then this screen closes.
                if(ItemClickEvent.ONLY_SELECT_ITEM){
                    ItemClickEvent.ONLY_SELECT_ITEM = false;
                    EventBus.getDefault().post(new ItemClickEvent(position, page));
                    activity.finish();
                }else{
                    UIHelper.goPublicPageHome(activity, page.getId());
                }

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        CellHeaderView headerView;
        headerView = new CellHeaderView(activity);
        headerView.setDefaultHeaderImg(R.mipmap.friends_defaultavatar);
        // The row style is fixed when the row is created from type and isMine, so both must be set
        // before the first row is built.
        if (isMine && type == 2) {
            headerView.setType(CellHeaderView.IN_ATTENTION_MAIN_PAGE);
        } else if(type == 3){
            headerView.hideOperateView();
        }else if(type == 4){
            headerView.setType(CellHeaderView.IN_SEARCH_FRIEND_PAGE);
        }else {
            headerView.setType(CellHeaderView.IN_MAIN_PAGE);
        }
        headerView.setBackgroundResource(R.drawable.dark_press_bg);
        headerView.setPadding(space_l, space_t, space_l, space_t);
        return new RecyclerView.ViewHolder(headerView) {
            public String toString() {
                return super.toString();
            }
        };
    }

    public void setIsInterest(boolean isInterest) {
        this.isInterest = isInterest;
    }

    public PublicPageAdapter setType(int type) {
        this.type = type;
        return this;
    }

    public PublicPageAdapter setIsMine(boolean isMine) {
        this.isMine = isMine;
        return this;
    }

    /**
     *   获取关注过的公共主页
     */
    public List<PublicPage> getFriendPages() {
        List<PublicPage> result = null;
        for (PublicPage page : data) {
            // A relation type of 0 counts as followed here. The method returns null, not an empty
            // list, when nothing matches.
            if (page.getRelationType() == 0) {
                if (result == null) {
                    result = new ArrayList<>();
                }
                result.add(page);
            }
        }
        return result;
    }

    @Override
    public void setData(int count, List<PublicPage> newData) {
        if (isInterest) {
            // This changes the incoming page objects themselves, not copies of them.
            for (PublicPage page : newData) {
                page.setRelationType(0);
            }
        }
        super.setData(count, newData);
    }

    private class OperateClick implements View.OnClickListener {
        PublicPage publicPage;
        int position;

        public OperateClick(PublicPage page, int position) {
            this.publicPage = page;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (singleSubmit) {
                // A relation of -2 means not followed, so the tap sends a follow request; any
                // other value sends an unfollow request.
                apply(view, publicPage, position, publicPage.getRelationType() == -2);
            } else {
                // In local mode the relation flips between -2 and 0 and the row is redrawn; any
                // value other than -2 becomes -2.
                if (publicPage.getRelationType() == -2) {
                    publicPage.setRelationType(0);
                } else {
                    publicPage.setRelationType(-2);
                }
                PublicPageAdapter.this.notifyFixItemChanged(position);
            }
        }
    }

    /**
     * @param apply true:l关注;false:取消关注
     */
    private void apply(final View view, final PublicPage page, final int position, final boolean apply) {
        if(apply){
            MobclickAgent.onEvent(activity,"add_follow");
        }
        RequestImp httpRequest = new RequestImp();
        try {
            JSONObject body = new JSONObject();
            body.put("id", page.getId());
            httpRequest.setRequestBody(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpDataCallback<String> callback = new HttpDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                activity.showEdnToast("操作成功");
                // On success the local object mirrors the server: the relation becomes 0 or -2 and
                // the fan count moves by one, so 99 becomes 100 after a follow.
                page.setRelationType(apply ? 0 : -2);
                page.setFansNum(page.getFansNum() + (apply ? 1 : -1));
                PublicPageAdapter.this.notifyFixItemChanged(position);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the row is left unchanged and the server's message is shown.
                activity.showEdnToast(msg);
            }

            @Override
            public void onStart() {
                activity.showLoadingDialog("");
                // The button stays disabled from start to finish, so a second tap cannot send a
                // duplicate request.
                view.setEnabled(false);
            }

            @Override
            public void onFinish() {
                activity.dismissLoadingDialog();
                view.setEnabled(true);
            }
        };

        if (apply) {
            NetClient.post("v3/common_page/follow", httpRequest, String.class, callback);
        } else {
            NetClient.post("v3/common_page/unfollow", httpRequest, String.class, callback);
        }
    }
}
