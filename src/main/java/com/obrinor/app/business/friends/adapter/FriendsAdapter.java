/*
 * Shows a RecyclerView list of friends from a RespFriends, obrinorUsers first and freshUsers
 * after, with a sticky header where each group starts. getDataByPos turns a flat position into an
 * item and stamps it IN or NOT_IN, and that stamp is both the header id and what decides how a
 * row's button looks and acts. First-group rows post a friend or follow request on click, and
 * second-group rows open a share screen to invite. Either click sets isSendRequest so later binds
 * keep the waiting state.
 */
package com.obrinor.app.business.friends.adapter;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.thirdplatform.ShareUtil;
import com.obrinor.app.component.SectionViewHolder;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersAdapter;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersDecoration;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.model.friends.RespFriends;
import com.obrinor.app.model.friends.SinaFriends;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.facebook.drawee.view.DraweeView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsAdapter extends BaseRecyclerViewAdapter<RespFriends> implements StickyRecyclerHeadersAdapter {
    /**
     * 加了益动
     */
    private final int IN = 1;
    /**
     * 未加入益动
     */
    private final int NOT_IN = 0;

    /**
     * Loaded once and reused as the add-button icon on every first-group bind.
     */
    private Drawable leftDrawable = null;

    /**
     * The decoration calls back into getHeaderId and the header holder methods while drawing;
     * without it no section headers appear.
     */
    public FriendsAdapter(BaseActivity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(this);
        recyclerView.addItemDecoration(headersDecor);
        leftDrawable = activity.getResources().getDrawable(R.mipmap.login_recommend_add);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, final int position) {
        // Same mapping as getDataByPos: with 3 obrinorUsers and 2 freshUsers, positions 0-2 read
        // obrinorUsers and 3-4 read freshUsers.get(0) and get(1); any other position leaves sf
        // null and nothing is bound.
        SinaFriends sf = null;
        if (position >= 0 && position < data.obrinorUsers.size()) {
            sf = data.obrinorUsers.get(position);
            sf.inObrinor = IN;
        } else if (position - data.obrinorUsers.size() >= 0 && position - data.obrinorUsers.size() < data.freshUsers
                .size()) {
            sf = data.freshUsers.get(position - data.obrinorUsers.size());
            sf.inObrinor = NOT_IN;
        }
        // Each branch resets selection, listener, icon and text because a recycled holder keeps
        // the previous row's state; a null listener stops a waiting row from firing an old click.
        if (sf != null) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.drawView.setImageURI(Uri.parse(sf.headPhoto));
            // Pages show page name and follower count, with a null fansNum shown as 0; people show
            // nickname and zone name.
            viewHolder.tv_name.setText(sf.isPage() ? sf.pageName : sf.nickname);
            viewHolder.tv_jieshao.setText(sf.isPage() ? (sf.fansNum == null ? 0 : sf.fansNum) + "人关注" : sf.zoneName);
            // A pending request gets the waiting label with no listener or icon; otherwise the
            // button is selected, gets the add icon and an OnSendClk for this position, and reads
            // follow for pages or add-friend for people.
            if (sf.inObrinor == IN) {
                viewHolder.guanzhuLayout.setBackgroundResource(R.drawable.friends_search_recommend_tv);
                if (sf.isSendRequest) {
                    viewHolder.guanzhuLayout.setSelected(false);
                    viewHolder.tv_guanzhu.setSelected(false);
                    viewHolder.tv_guanzhu.setOnClickListener(null);
                    viewHolder.tv_guanzhu.setCompoundDrawables(null, null, null, null);
                    viewHolder.tv_guanzhu.setText("等待验证");
                } else {
                    viewHolder.guanzhuLayout.setSelected(true);
                    viewHolder.tv_guanzhu.setSelected(true);
                    viewHolder.tv_guanzhu.setOnClickListener(new OnSendClk(position, viewHolder));
                    viewHolder.tv_guanzhu.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
                    viewHolder.tv_guanzhu.setText(sf.isPage() ? "加关注" : "加好友");
                }

                // Text color follows the selection just set: blue when clickable, gray-blue when
                // waiting.
                if (viewHolder.tv_guanzhu.isSelected()) {
                    viewHolder.tv_guanzhu.setTextColor(activity.getResources().getColor(R.color.colorblue));
                } else {
                    viewHolder.tv_guanzhu.setTextColor(activity.getResources().getColor(R.color.font_gray_blue));
                }
            } else {
                // Second-group rows get a green background and an invite button handled by
                // OnInviteClk, with green text while clickable.
                viewHolder.guanzhuLayout.setBackgroundResource(R.drawable.bg_friends_search_recommend_green);
                if (sf.isSendRequest) {
                    viewHolder.guanzhuLayout.setSelected(false);
                    viewHolder.tv_guanzhu.setSelected(false);
                    viewHolder.tv_guanzhu.setOnClickListener(null);
                    viewHolder.tv_guanzhu.setText("等待接受");
                    viewHolder.tv_guanzhu.setCompoundDrawables(null, null, null, null);
                } else {
                    viewHolder.guanzhuLayout.setSelected(true);
                    viewHolder.tv_guanzhu.setSelected(true);
                    viewHolder.tv_guanzhu.setOnClickListener(new OnInviteClk(position, viewHolder));
                    viewHolder.tv_guanzhu.setText("邀请");
                    viewHolder.tv_guanzhu.setCompoundDrawables(null, null, null, null);
                }
                viewHolder.tv_guanzhu.setCompoundDrawables(null, null, null, null);
                if (viewHolder.tv_guanzhu.isSelected()) {
                    viewHolder.tv_guanzhu.setTextColor(activity.getResources().getColor(R.color.text_green));
                } else {
                    viewHolder.tv_guanzhu.setTextColor(activity.getResources().getColor(R.color.font_gray_blue));
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        Log.d("mmm", "onCreateHolder");
        // Inflated against the parent without attaching, so the row takes its layout params from
        // the RecyclerView.
        View view = LayoutInflater.from(activity).inflate(R.layout.friends_search_recommend_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * A header view shifts the position down by one, and with a footer view a position past the
     * data is clamped to getCount() - 1 so the footer joins the last section. Returns 1 for the
     * first group, 0 for the second and -1 when no item is found; a new sticky header starts where
     * the id changes.
     */
    @Override
    public long getHeaderId(int position) {
        if (headerView != null) {
            position -= 1;
        }
        if (footerView != null && position >= getCount()) {
            position = getCount() - 1;
        }
        SinaFriends model = getDataByPos(position);
        return model == null ? -1 : model.inObrinor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        SectionViewHolder holder = new SectionViewHolder(activity);
        return holder;
    }

    /**
     * Labels the header from the IN or NOT_IN stamp that getDataByPos writes; with no item found
     * the label is left as it was.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder headerHolder = (SectionViewHolder) holder;
        SinaFriends sf = getDataByPos(position);
        if (sf != null) {
            switch (sf.inObrinor) {
                case NOT_IN:
                    headerHolder.tv_name.setText("未加入益动");
                    break;
                case IN:
                    headerHolder.tv_name.setText("已加入益动");
                    break;
            }
        }
    }

    class OnInviteClk implements View.OnClickListener {
        private int postion;
        ViewHolder viewHolder;

        OnInviteClk(int postion, ViewHolder viewHolder) {
            this.postion = postion;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            viewHolder.guanzhuLayout.setSelected(false);
            viewHolder.tv_guanzhu.setSelected(false);
            viewHolder.tv_guanzhu.setOnClickListener(null);
            viewHolder.tv_guanzhu.setText("等待接收");
            viewHolder.tv_guanzhu.setCompoundDrawables(null, null, null, null);
            SinaFriends model = getDataByPos(postion);
            if (model != null) {
                // Sets the invite type on the application singleton before the share screen opens.
                IApplication.getInstance().inviteType = 3;
                model.isSendRequest = true;
                ShareUtil.ShareInfo info = new ShareUtil.ShareInfo();
                // The text names the invited friend and the signed-in user, and the link carries
                // the signed-in user's id; no image is attached before handing off to the WEIBO
                // share.
                info.desc = "@" + model.nickname + " 推荐你使用 @益动，在益动可以和朋友一起发现和分享运动的快乐，搜索“" + loginUser
                        .getNickname
                                () + "”加我为好友，加入属于我们的运动社区。";
                info.title = "好友邀请";
                info.url = "http://share.example/user/" + loginUser.getId();
                info.img = "";
                UIHelper.goThirdShare(activity, info, ShareUtil.SharePlatfor.WEIBO);
            }
        }
    }

    /**
     * Positions from 0 up to obrinorUsers.size() - 1 read obrinorUsers, the next freshUsers.size()
     * positions read freshUsers, and anything else, negative included, returns null. The item is
     * stamped IN or NOT_IN on every call, and both header methods depend on that stamp.
     */
    private SinaFriends getDataByPos(int position) {
        SinaFriends model = null;
        if (position >= 0 && position < data.obrinorUsers.size()) {
            model = data.obrinorUsers.get(position);
            model.inObrinor = IN;
        } else if (position - data.obrinorUsers.size() >= 0 && position - data.obrinorUsers.size() < data.freshUsers
                .size()) {
            model = data.freshUsers.get(position - data.obrinorUsers.size());
            model.inObrinor = NOT_IN;
        }
        return model;
    }

    class OnSendClk implements View.OnClickListener {
        private int postion;
        ViewHolder viewHolder;

        OnSendClk(int postion, ViewHolder viewHolder) {
            this.postion = postion;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            viewHolder.guanzhuLayout.setSelected(false);
            viewHolder.tv_guanzhu.setSelected(false);
            viewHolder.tv_guanzhu.setCompoundDrawables(null, null, null, null);
            viewHolder.tv_guanzhu.setText("等待验证");
            // The selection was just cleared, so this always picks gray-blue.
            if (viewHolder.tv_guanzhu.isSelected()) {
                viewHolder.tv_guanzhu.setTextColor(activity.getResources().getColor(R.color.colorblue));
            } else {
                viewHolder.tv_guanzhu.setTextColor(activity.getResources().getColor(R.color.font_gray_blue));
            }
            SinaFriends model = getDataByPos(postion);
            // isSendRequest is set before the request goes out, so the row stays waiting whatever
            // the server answers; pages get a follow request, people a friend request.
            if (model != null) {
                model.isSendRequest = true;
                if (model.isPage()) {
                    requestApplyGuanzhu(model.getId());
                } else {
                    requestApplyFriends(model.getId());
                }
            }
        }
    }

    /**
     * Posts {"funame": id, "op": 4} to v3/friend/request/op; the callbacks do nothing, so the
     * result never changes the row.
     */
    private void requestApplyFriends(long id) {
        RequestImp imp = new RequestImp();
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("funame", id);
            requestBody.put("op", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imp.setRequestBody(requestBody);
        NetClient.post("v3/friend/request/op", imp, new HttpDataCallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Logs an add_follow analytics event, then posts {"id": id} to v3/common_page/follow; only
     * failure is acted on, by toasting the server's message, and the waiting state is not undone.
     */
    private void requestApplyGuanzhu(long id) {
        MobclickAgent.onEvent(activity, "add_follow");
        RequestImp imp = new RequestImp();
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("id", id);
            imp.setRequestBody(requestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetClient.post("v3/common_page/follow", imp, String.class, new HttpDataCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                activity.showEdnToast(errorMsg);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Looks up the row's views once when the holder is created, so binds don't search the view
     * tree.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_guanzhu;
        public DraweeView drawView;
        public TextView tv_name;
        public TextView tv_jieshao;
        View guanzhuLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_guanzhu = (TextView) itemView.findViewById(R.id.frends_recommend_tv_addfriends);
            drawView = (DraweeView) itemView.findViewById(R.id.frends_recommend_head);
            tv_name = (TextView) itemView.findViewById(R.id.recommend_tv_username);
            tv_jieshao = (TextView) itemView.findViewById(R.id.recommend_tv_user_jieshao);
            guanzhuLayout = itemView.findViewById(R.id.frends_recommend_addfriends_layout);
        }
    }
}
