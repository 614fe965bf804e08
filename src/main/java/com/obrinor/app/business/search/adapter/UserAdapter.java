/*
 * Binds search rows in which each item is either a public page (classify 2) or a user (any other
 * classify, including null). A row shows the avatar, the name, a subtitle and a badge. Unless
 * hideOperateBtn is set, it also shows a relation button whose text, colours, icon and click
 * handler come from the item's relationType. Tapping the row opens the page or user home. Tapping
 * an add button posts a follow or friend request, and on success the item's relationType is
 * changed locally and the row is rebound through notifyFixItemChanged, so the button shows the new
 * state without a list reload.
 */
package com.obrinor.app.business.search.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.User;
import com.obrinor.app.model.search.ISearchBean;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAdapter extends BaseRecyclerViewAdapter<List<? extends ISearchBean>> {
    /**
     * When true, the holder hides the button area and onBindHolder skips all button setup.
     */
    private boolean hideOperateBtn; // 隐藏操作按钮
    /**
     * Add icon shown left of the text for the stranger and default relation codes. It stays null
     * with the three-argument constructor, which loads neither drawable.
     */
    private Drawable leftDrawable = null;
    /**
     * Icon shown for pages that are already followed (relation 0).
     */
    private Drawable guanzhuDrab = null;

    public UserAdapter(BaseActivity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
        leftDrawable = activity.getResources().getDrawable(R.mipmap.login_recommend_add);
        guanzhuDrab = activity.getResources().getDrawable(R.mipmap.login_recommend_sel);
    }

    public UserAdapter(BaseActivity activity, RecyclerView recyclerView, boolean hideOperateBtn) {
        super(activity, recyclerView);
        this.hideOperateBtn = hideOperateBtn;
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders here come from onCreateHolder, so this cast holds.
        ViewHolder vholder = (ViewHolder) holder;

        // 判断是用户还是公共主页
        final boolean isPage = data.get(position).getClassify() != null && data.get(position).getClassify() == 2;
        // Exactly one of user and page is non-null. For example, classify 2 yields page and a null
        // user, while classify 1 or null yields user.
        final User user = isPage ? null : (User) data.get(position);
        final PublicPage page = isPage ? (PublicPage) data.get(position) : null;
        vholder.drawView.setImageAuto(isPage ? page.getHeadPhoto() : user.getHeadPhoto());
        vholder.tv_name.setText(isPage ? page.getName() : user.getNickname());
        // Pages show a formatted fan count followed by a follow suffix; users show their zone
        // name.
        vholder.tv_jieshao.setText(isPage ? StringUtils.formatNum(page.getFansNum()) + "人关注" : user.getZoneName());

        if (!hideOperateBtn) {
            // Reset on every bind because case 0 swaps the background, and a recycled holder would
            // otherwise keep it.
            vholder.guanzhuLayout.setBackgroundResource(R.drawable.friends_search_recommend_tv);
            // 1 is the viewer's own row (as CellHeaderView reads it): no button there.
            vholder.guanzhuLayout.setVisibility(!isPage && user.getRelationType() == 1 ? View.INVISIBLE : View.VISIBLE);
            // Every branch sets colour, selection, listener, icon and text, so no state from an
            // earlier item bound to this holder leaks through recycling.
            switch (isPage ? page.getRelationType() : user.getRelationType()) {
                case 0: // 已经是好友/已关注
                    vholder.tv_guanzhu.setSelected(false);
                    vholder.guanzhuLayout.setSelected(false);
                    vholder.tv_guanzhu.setOnClickListener(null);
                    // Only pages get guanzhuDrab here; users in this state get no icon.
                    vholder.tv_guanzhu.setCompoundDrawablesWithIntrinsicBounds(isPage ? guanzhuDrab : null, null, null, null);        // 左侧居中
                    vholder.tv_guanzhu.setText(isPage ? "已关注" : "已是好友");
                    if(!isPage){
                        vholder.tv_guanzhu.setTextColor(resources.getColor(R.color.text_green));
                    }else {
                        vholder.tv_guanzhu.setTextColor(resources.getColor(R.color.font_gray_blue));
                    }
                    // Followed pages get the bg_gray_conner_rect background; friend rows get a
                    // transparent one.
                    vholder.guanzhuLayout.setBackgroundResource(isPage ? R.drawable.bg_gray_conner_rect : R.color.colorTransparent);
                    break;
                case -1: // 黑名单
                    vholder.tv_guanzhu.setTextColor(resources.getColor(R.color.font_gray_blue));
                    vholder.guanzhuLayout.setSelected(false);
                    vholder.tv_guanzhu.setSelected(false);
                    vholder.tv_guanzhu.setOnClickListener(null);
                    // setCompoundDrawables with nulls clears any add icon left over from an
                    // earlier bind.
                    vholder.tv_guanzhu.setCompoundDrawables(null, null, null, null);
                    vholder.tv_guanzhu.setText("黑名单");
                    break;
                case -2: // 陌生人
                    vholder.tv_guanzhu.setTextColor(resources.getColor(R.color.colorblue));
                    vholder.guanzhuLayout.setSelected(true);
                    vholder.tv_guanzhu.setSelected(true);
                    // The listener keeps this bind's position and reads the item again when
                    // tapped.
                    vholder.tv_guanzhu.setOnClickListener(new OnSendClk(position));
                    vholder.tv_guanzhu.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);        // 左侧居中
                    vholder.tv_guanzhu.setText(isPage ? "加关注" : "加好友");
                    break;
                case -3: // 待验证
                    vholder.tv_guanzhu.setTextColor(resources.getColor(R.color.font_gray_blue));
                    vholder.guanzhuLayout.setSelected(false);
                    vholder.tv_guanzhu.setSelected(false);
                    vholder.tv_guanzhu.setOnClickListener(null);
                    vholder.tv_guanzhu.setCompoundDrawables(null, null, null, null);
                    vholder.tv_guanzhu.setText("等待验证");
                    break;
                // Any other code renders like a stranger. For a user with relation 1, the layout
                // is invisible but still gets this add listener.
                default: // 好友 关注另当别论

                    vholder.tv_guanzhu.setTextColor(resources.getColor(R.color.colorblue));
                    vholder.guanzhuLayout.setSelected(true);
                    vholder.tv_guanzhu.setSelected(true);
                    vholder.tv_guanzhu.setOnClickListener(new OnSendClk(position));
                    vholder.tv_guanzhu.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);        // 左侧居中
                    vholder.tv_guanzhu.setText(isPage ? "加关注" : "加好友");
                    break;
            }
        }

        // img_sex doubles as a badge: pages show the title icon only when approvedLevel is above
        // 0.
        if (isPage) {
            if (page.getApprovedLevel() > 0) {
                vholder.img_sex.setVisibility(View.VISIBLE);
                vholder.img_sex.setImageResource(R.mipmap.login_recommend_title);
            } else {
                vholder.img_sex.setVisibility(View.INVISIBLE);
            }

        } else {
            // Made visible first because a recycled holder may have hidden it. Sex 1 and 2 pick
            // icons, and any other value hides it again.
            vholder.img_sex.setVisibility(View.VISIBLE);
            if (user.getSex() == 1) {
                vholder.img_sex.setImageResource(R.mipmap.friends_sex_man);
            } else if (user.getSex() == 2) {
                vholder.img_sex.setImageResource(R.mipmap.friends_sex_woman);
            } else {
                // INVISIBLE rather than GONE keeps its space, so the row layout does not shift.
                vholder.img_sex.setVisibility(View.INVISIBLE);
            }
        }

        // Reads the id from data at tap time using the bound position; isPage decides which home
        // screen opens.
        vholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPage) {
                    UIHelper.goPublicPageHome(activity, data.get(position).getId());
                } else {
                    UIHelper.goUserHome(activity, data.get(position).getId(), null);
                }
            }
        });
    }

    /**
     * Stores the bound position and re-reads classify at tap time, instead of reusing the
     * bind-time isPage.
     */
    class OnSendClk implements View.OnClickListener {
        private int postion;

        OnSendClk(int postion) {
            this.postion = postion;
        }

        @Override
        public void onClick(View v) {
            if (data.get(postion).getClassify() != null && data.get(postion).getClassify() == 2) {
                requestApplyGuanzhu(postion, (PublicPage) data.get(postion));
            } else {
                requestApplyFriends(postion, (User) data.get(postion));
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout root's own layout parameters are not applied.
        View view = inflater.inflate(R.layout.friends_search_recommend_item, null);
        return new ViewHolder(view);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_guanzhu;
        FrescoImgView drawView;
        TextView tv_name, tv_jieshao;
        ImageView img_sex;
        View guanzhuLayout; // 关注和好友的按钮，用于更换背景

        public ViewHolder(View itemView) {
            super(itemView);
            tv_guanzhu = (TextView) itemView.findViewById(R.id.frends_recommend_tv_addfriends);
            drawView = (FrescoImgView) itemView.findViewById(R.id.frends_recommend_head);
            tv_name = (TextView) itemView.findViewById(R.id.recommend_tv_username);
            tv_jieshao = (TextView) itemView.findViewById(R.id.recommend_tv_user_jieshao);
            img_sex = (ImageView) itemView.findViewById(R.id.friends_recommend_img_sex);
            guanzhuLayout = itemView.findViewById(R.id.frends_recommend_addfriends_layout);
            // Reads the outer adapter's flag; GONE removes the button area from the row's layout.
            if (hideOperateBtn) {
                guanzhuLayout.setVisibility(View.GONE);
                tv_guanzhu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 申请关注
     */
    private void requestApplyGuanzhu(final int position, final PublicPage page) {
        // Records an analytics event before the request is built.
        MobclickAgent.onEvent(activity, "add_follow");
        RequestImp imp = new RequestImp();
        try {
            // If building the body throws, the exception is only printed and the request is still
            // sent, without setRequestBody having been called.
            imp.setRequestBody(new JSONObject().put("id", page.getId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The String response is not used; success alone drives the local update.
        NetClient.post("v3/common_page/follow", imp, String.class, new HttpDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                activity.showEdnToast("关注成功");
                // Following is immediate: 0 is set locally so the rebound row shows "已关注" without a reload.
                page.setRelationType(0);
                // Rebinds this position so the switch in onBindHolder picks up the new relation.
                notifyFixItemChanged(position);
            }

            @Override
            public void onFailure(int code, String msg) {
                activity.showEdnToast(msg);
            }

            @Override
            public void onStart() {
                // The loading dialog is shown when the request starts and dismissed in onFinish.
                activity.showLoadingDialog("");
            }

            @Override
            public void onFinish() {
                activity.dismissLoadingDialog();
            }
        });
    }

    private void requestApplyFriends(final int position, final User user) {
        // Sends operation code 4 for this user's id through NetClient.
        NetClient.operateRelation(4, user.getId(), new HttpDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                activity.showEdnToast("已申请加为好友");
                // -3 makes the rebound row show the waiting text with no click listener, so the
                // request cannot be sent again from this row.
                user.setRelationType(-3);
                notifyFixItemChanged(position);
            }

            @Override
            public void onFailure(int code, String msg) {
                activity.showEdnToast(msg);
            }

            @Override
            public void onStart() {
                activity.showLoadingDialog("");
            }

            @Override
            public void onFinish() {
                activity.dismissLoadingDialog();
            }
        });
    }
}
