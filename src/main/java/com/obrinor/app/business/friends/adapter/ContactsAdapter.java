/*
 * Shows a list of AddressFriends as rows with sticky section headers, grouped by friendType: 1 for
 * people already on the app and 0 for everyone else. Each row has one action button. For type 1 it
 * posts a friend request to the server, and for type 0 it opens the system SMS composer with an
 * invite text. The click listeners write isSendRequest on the shared data item and restyle the
 * bound holder at once. Later binds of that item then show the pending state.
 */
package com.obrinor.app.business.friends.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.SectionViewHolder;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersAdapter;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersDecoration;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.model.friends.AddressFriends;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.facebook.drawee.view.DraweeView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsAdapter extends BaseRecyclerViewAdapter<List<AddressFriends>> implements StickyRecyclerHeadersAdapter {

    /**
     * Matched against AddressFriends.friendType; getHeaderId also returns these values as header
     * ids, so one section exists per type.
     */
    private final int IN = 1;
    private final int NOT_IN = 0;
    /**
     * Loaded once in the constructor and reused as the start icon of every unsent add-friend
     * button.
     */
    private Drawable leftDrawable;

    public ContactsAdapter(BaseActivity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
        // The decoration calls back into getHeaderId and the header holder methods of this adapter
        // to draw the section headers.
        StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(this);
        recyclerView.addItemDecoration(decoration);
        leftDrawable = activity.getResources().getDrawable(R.mipmap.login_recommend_add);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        final AddressFriends addressFriend = data.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_name.setText(addressFriend.nickname);
        viewHolder.tv_jieshao.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(addressFriend.headPhoto))
            viewHolder.drawView.setImageURI(Uri.parse(addressFriend.headPhoto));
        // Each branch sets the background, selected state, listener, icon and text again, because
        // a recycled holder still carries the previous row's button state.
        if (addressFriend.friendType == IN) {
            viewHolder.guanzhuLayout.setBackgroundResource(R.drawable.friends_search_recommend_tv);
            if (addressFriend.isSendRequest) {
                viewHolder.guanzhuLayout.setSelected(false);
                viewHolder.tv_guanzhu.setSelected(false);
                viewHolder.tv_guanzhu.setOnClickListener(null);
                // setCompoundDrawables with nulls removes the add icon that an unsent row may have
                // left on this recycled view.
                viewHolder.tv_guanzhu.setCompoundDrawables(null, null, null, null);
                viewHolder.tv_guanzhu.setText("等待验证");
            } else {
                viewHolder.guanzhuLayout.setSelected(true);
                viewHolder.tv_guanzhu.setSelected(true);
                viewHolder.tv_guanzhu.setOnClickListener(new OnSendClk(position, viewHolder));
                viewHolder.tv_guanzhu.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
                viewHolder.tv_guanzhu.setText("加好友");
            }
            // The colour follows the selected flag set just above: blue while the request is still
            // unsent, grey once it is pending.
            if (viewHolder.tv_guanzhu.isSelected()) {
                viewHolder.tv_guanzhu.setTextColor(activity.getResources().getColor(R.color.colorblue));
            } else {
                viewHolder.tv_guanzhu.setTextColor(activity.getResources().getColor(R.color.font_gray_blue));
            }
            // Only members of the app get a row click, which opens that user's home page by id.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.goUserHome(activity ,addressFriend.getId(),null);
                }
            });
        } else if (addressFriend.friendType == NOT_IN) {
            // Not on the app: the row itself opens nothing, whatever row this holder showed before.
            viewHolder.itemView.setOnClickListener(null);
            // Non-members use the green background, and their button colour below is text_green
            // instead of blue.
            viewHolder.guanzhuLayout.setBackgroundResource(R.drawable.bg_friends_search_recommend_green);
            if (addressFriend.isSendRequest) {
                viewHolder.tv_guanzhu.setCompoundDrawables(null, null, null, null);
                viewHolder.guanzhuLayout.setSelected(false);
                viewHolder.tv_guanzhu.setSelected(false);
                viewHolder.tv_guanzhu.setOnClickListener(null);
                viewHolder.tv_guanzhu.setText("等待接收");
            } else {
                viewHolder.guanzhuLayout.setSelected(true);
                viewHolder.tv_guanzhu.setSelected(true);
                viewHolder.tv_guanzhu.setCompoundDrawables(null, null, null, null);
                viewHolder.tv_guanzhu.setOnClickListener(new OnInviteClk(position, viewHolder));
                viewHolder.tv_guanzhu.setText("邀请");
            }
            viewHolder.tv_guanzhu.setCompoundDrawables(null, null, null, null);
            if (viewHolder.tv_guanzhu.isSelected()) {
                viewHolder.tv_guanzhu.setTextColor(activity.getResources().getColor(R.color.text_green));
            } else {
                viewHolder.tv_guanzhu.setTextColor(activity.getResources().getColor(R.color.font_gray_blue));
            }
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        Log.d("mmm", "onCreateHolder");
        View view = LayoutInflater.from(activity).inflate(R.layout.friends_search_recommend_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Caches the views of friends_search_recommend_item. guanzhuLayout is the button's container,
     * and its selected state is kept in step with tv_guanzhu.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_guanzhu;
        public DraweeView drawView;
        public TextView tv_name;
        public TextView tv_jieshao;
        public RelativeLayout rlWhole;
        View guanzhuLayout;

        public ViewHolder(View view) {
            super(view);
            this.tv_guanzhu = (TextView) view.findViewById(R.id.frends_recommend_tv_addfriends);
            this.drawView = (DraweeView) view.findViewById(R.id.frends_recommend_head);
            this.tv_name = (TextView) view.findViewById(R.id.recommend_tv_username);
            this.tv_jieshao = (TextView) view.findViewById(R.id.recommend_tv_user_jieshao);
            this.rlWhole = (RelativeLayout) view.findViewById(R.id.rl_whole);
            this.guanzhuLayout = itemView.findViewById(R.id.frends_recommend_addfriends_layout);
        }
    }

    /**
     * Maps an adapter position to a data index. One is subtracted when a header view is present,
     * and positions at or past getCount() are clamped to getCount() - 1. For example, with a
     * header view and getCount() of 5, adapter position 3 reads data index 2, and position 6
     * becomes 5 and is clamped to 4.
     */
    @Override
    public long getHeaderId(int position) {
        if (headerView != null) {
            position--;
        }
        if(footerView!=null&&position>=getCount()) {
            position = getCount() - 1;
        }
        // The header id is the friendType itself, so every row of the same type falls under the
        // same section id.
        return data.get(position).friendType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new SectionViewHolder(activity);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder headerHolder = (SectionViewHolder) holder;
        // Only types 1 and 0 have a label; any other friendType leaves the header text as it was.
        switch (data.get(position).friendType) {
            case IN:
                headerHolder.tv_name.setText("已加入益动");
                break;
            case NOT_IN:
                headerHolder.tv_name.setText("未加入益动");
                break;

        }
    }

    /**
     * 邀约/申请好友
     */
    private void requestApplyFriends(long id) {
        // The body carries funame as the given id and op 4. A JSONException is only printed, and
        // the post is still made. The callbacks do nothing, so the pending state the caller
        // already set stays whether the request succeeds or fails.
        RequestImp requestImp = new RequestImp();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("funame", id);
            jsonObject.put("op", 4);//4: 申请
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(jsonObject);
        NetClient.post("v3/friend/request/op", requestImp, new HttpDataCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(int code, String msg) {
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
     * Holds the data index and holder from bind time, so a click acts on the item that was bound
     * when the listener was set.
     */
    class OnSendClk implements View.OnClickListener {
        private int postion;
        ViewHolder viewHolder;

        OnSendClk(int postion, ViewHolder viewHolder) {
            this.postion = postion;
            this.viewHolder = viewHolder;
        }

        public void onClick(View v) {
            // The button is switched to its pending look before the request is sent, with no wait
            // for the server.
            viewHolder.guanzhuLayout.setSelected(false);
            viewHolder.tv_guanzhu.setSelected(false);
            viewHolder.tv_guanzhu.setText("等待验证");
            viewHolder.tv_guanzhu.setCompoundDrawables(null, null, null, null);
            viewHolder.tv_guanzhu.setTextColor(activity.getResources().getColor(R.color.font_gray_blue));
            AddressFriends addressFriends = data.get(postion);
            // Marking the shared data item makes later binds take the pending branch, which
            // removes this listener.
            addressFriends.isSendRequest = true;
            // selected was just cleared above, so this always resolves to the grey colour.
            if (viewHolder.tv_guanzhu.isSelected()) {
                viewHolder.tv_guanzhu.setTextColor(activity.getResources().getColor(R.color.colorblue));
            } else {
                viewHolder.tv_guanzhu.setTextColor(activity.getResources().getColor(R.color.font_gray_blue));
            }
            // The request is keyed by getUname() and not by getId().
            requestApplyFriends(addressFriends.getUname());
        }
    }

    /**
     * Invites a non-member by SMS. There is no server call: the item is marked pending locally,
     * and the composer opens only when a mobile number is present.
     */
    class OnInviteClk implements View.OnClickListener {
        private int postion;
        ViewHolder viewHolder;

        OnInviteClk(int postion, ViewHolder viewHolder) {
            this.postion = postion;
            this.viewHolder = viewHolder;
        }

        public void onClick(View v) {
            viewHolder.guanzhuLayout.setSelected(false);
            viewHolder.tv_guanzhu.setSelected(false);
            viewHolder.tv_guanzhu.setText("等待接收");
            viewHolder.tv_guanzhu.setCompoundDrawables(null, null, null, null);
            AddressFriends addressFriends = data.get(postion);
            addressFriends.isSendRequest = true;
            if (!TextUtils.isEmpty(addressFriends.mobile)) {
                String name = IApplication.getInstance().getLoginUser().getNickname();
                // The logged-in user's nickname fills the R.string.sms format; a null nickname
                // becomes an empty string so the format still succeeds.
                String content = String.format(activity.getResources().getString(R.string.sms), name == null ? "" : name);
                doSendSMSTo(addressFriends.mobile, content);
            }
        }
    }

    /**
     * Opens the SMS app's compose screen addressed to the number, with the body prefilled through
     * the sms_body extra; the user still sends it. Numbers that fail isGlobalPhoneNumber open
     * nothing, but the caller has already marked the item pending.
     */
    public void doSendSMSTo(String phoneNumber, String message) {

        if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
            intent.putExtra("sms_body", message);
            activity.startActivity(intent);
        }
    }

    /**
     * Registers an anonymous receiver on the activity for the DELIVERED_SMS_ACTION action; its
     * onReceive is empty.
     */
    private void handleSMSCallBack() {
        //注册短信送达广播
        String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        }, new IntentFilter(DELIVERED_SMS_ACTION));
    }
}
