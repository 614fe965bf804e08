/*
 * Renders a one-to-one chat in a RecyclerView, placing each message on the right or left by who
 * sent it and whether the chat involves a public page. Lists passed to setData and addData are
 * sorted oldest-first; add appends a single new message and scrolls to it. Failed messages resend
 * when tapped, through the owning ChatActivity. Long-pressing a message offers copy or delete, and
 * deletion is either local only or done through the server. Send results come back as
 * MessageEvents, which update the matching item's id and send state in place.
 */
package com.obrinor.app.business.message.adapter;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.message.ChatActivity;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.view.RichTextView;
import com.obrinor.app.component.whilepicker.util.DateUtils;
import com.obrinor.app.component.widget.CustomLinkMovementMethod;
import com.obrinor.app.event.MessageEvent;
import com.obrinor.app.model.SimpleMessage;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends BaseRecyclerViewAdapter<List<SimpleMessage>> {


    /**
     * The constructor casts the activity, so this adapter must be created by a ChatActivity; any
     * other activity throws ClassCastException.
     */
    private ChatActivity chatActivity;

    /**
     * True when the chat is viewed from a page's side. It flips which side page messages appear on
     * and picks the list-refresh code posted after a delete.
     */
    private boolean isFromPage;
    /**
     * True when the user is writing to a page; checked before isFromPage in getViewType.
     */
    private boolean isSendToPage;

    public ChatAdapter(BaseActivity activity, RecyclerView recyclerView, Constant.LoadMoreDirection direction
            , boolean isSendToPage, boolean isFromPage) {
        super(activity, recyclerView, direction);
        chatActivity = (ChatActivity) activity;
        this.isSendToPage = isSendToPage;
        this.isFromPage = isFromPage;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBindHolder(final RecyclerView.ViewHolder holder, final int position) {

        final SimpleMessage message = data.get(position);

        final ChatHolder chatHolder = ((ChatHolder) holder);
        if (message.isPageChat()) {
            chatHolder.img.setImageAuto(message.getPage().getHeadPhoto());
        } else {
            chatHolder.img.setImageAuto(message.getUser().getHeadPhoto());
        }
        chatHolder.contentTv.setRichChatLinkText(message.getContent());

        // 时间间隔超过100秒才显示时间
        if (position == 0) {
            chatHolder.timeTv.setText(DateUtils.parseDate(message.getCtime()));
            chatHolder.timeTv.setVisibility(View.VISIBLE);
        } else {
            if (position - 1 >= 0) {
                SimpleMessage pretMsg = data.get(position - 1);
                if (message.getCtime() - pretMsg.getCtime() > 100000L) {
                    chatHolder.timeTv.setText(DateUtils.parseDate(message.getCtime()));
                    chatHolder.timeTv.setVisibility(View.VISIBLE);
                } else {
                    chatHolder.timeTv.setVisibility(View.GONE);
                }
            } else {
                if (System.currentTimeMillis() - message.getCtime() > 100000L) {
                    chatHolder.timeTv.setText(DateUtils.parseDate(message.getCtime()));
                    chatHolder.timeTv.setVisibility(View.VISIBLE);
                } else {
                    chatHolder.timeTv.setVisibility(View.GONE);
                }
            }
        }

        // 点击头像进首页
        chatHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.isPageChat()) {
                    UIHelper.goPublicPageHome(activity, message.getPage().getId());
                } else {
                    UIHelper.goUserHome(activity, message.getUser().getId(), "");
                }
            }
        });

        // 18: 发送失败, 17: 发送中
        if (message.getSendState() != 0) {
            chatHolder.stateLayout.setVisibility(View.VISIBLE);
            if (message.getSendState() == 18) {
                chatHolder.sendingBar.setVisibility(View.GONE);
                chatHolder.stateImg.setVisibility(View.VISIBLE);
            } else if (message.getSendState() == 17) {
                chatHolder.sendingBar.setVisibility(View.VISIBLE);
                chatHolder.stateImg.setVisibility(View.GONE);
            }
        } else {
            chatHolder.stateLayout.setVisibility(View.GONE);
        }
        chatHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only failed messages resend. The state flips to sending first so the spinner
                // shows at once. A clone is sent, and its result returns as a MessageEvent, which
                // onReceiveMessageEvent matches to this entry with indexOf.
                if (message.getSendState() == 18) {
                    message.setSendState(17);
                    notifyFixItemChanged(data.indexOf(message));
                    chatActivity.send(message.clone());
                }
            }
        });
        chatHolder.contentTv.setTextLongClickedListener(new CustomLinkMovementMethod.TextLongClickedListener() {
            @Override
            public void onTextLongClicked() {
                // Copy puts the text on the clipboard; delete asks for confirmation before calling
                // deleteMsg.
                UIHelper.showListDialog(activity, OPERATE_ITEMS, new UIHelper.OnListDialogItemClick() {
                    @Override
                    public void onListDialogItemClick(DialogInterface dialogInterface, String item) {
                        dialogInterface.dismiss();
                        switch (item) {
                            case "复制":
                                StringUtils.copyText(activity, message.getContent());
                                activity.showEdnToast("已复制");
                                break;
                            case "删除":
                                UIHelper.showCenterDialogWithCancleCallback(activity, "删除该条消息？"
                                        , null, null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteMsg(chatHolder, message);
                                    }
                                }, null, true);
                                break;
                        }

                    }
                });
            }
        });
    }

    private static final String[] OPERATE_ITEMS = new String[]{"复制", "删除"};

    /**
     * Messages with an id of 0 or less are removed from the list only, with no request. Others are
     * deleted on the server first and removed from the list only on success, so a failed request
     * leaves the item in place and shows the server's message.
     */
    private void deleteMsg(final ChatHolder chatHolder, final SimpleMessage message) {

        //本地删除
        if (message != null && message.getId() <= 0) {

            data.remove(message);
            int position = chatHolder.getAdapterPosition();
            // getAdapterPosition returns a negative value when the holder has no current position,
            // so the whole list is redrawn instead.
            if (position < 0) {
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(position);
            }
            return;
        }
        RequestImp imp = new RequestImp();
        // The right-side layout (view type 1) sends delType "0", and the left side sends "1".
        int viewType = chatHolder.getItemViewType();
        try {
            imp.setRequestBody(new JSONObject()
                    .put("classify", 1)
                    .put("ids", "" + message.getId())
                    .put("delType", viewType == 1 ? "0" : "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetClient.post("v3/msg/delete", imp, String.class, new HttpDataCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                data.remove(message);
                int position = chatHolder.getAdapterPosition();
                if (position < 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRemoved(position);
                }
                //通知私信列表刷新
                EventBus.getDefault().post(new MessageEvent(isFromPage ? 3 : 1, 2));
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


    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View contentView = null;
        // getViewType only returns 1 (right-hand layout) or 2 (left-hand layout).
        switch (viewType) {
            case 1:
                contentView = LayoutInflater.from(activity).inflate(R.layout.item_chat_right, null);
                contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            case 2:
                contentView = LayoutInflater.from(activity).inflate(R.layout.item_chat_left, null);
                contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
        }
        return new ChatHolder(contentView);
    }

    @Override
    public int getViewType(final int position) {
        // With no page involved, a message goes on the right when its sender, or the creator of
        // its page, is the signed-in user. When writing to a page, page messages go on the left.
        // When viewing as a page, page messages go on the right.
        if (isSendToPage) {
            //向公共号发私信
            if (data.get(position).isPageChat()) {
                //公共主页
                return 2;
            } else {
                return 1;
            }
        } else if (isFromPage) {
            if (data.get(position).isPageChat()) {
                //公共主页
                return 1;
            } else {
                return 2;
            }
        } else {
            if (data.get(position).isPageChat()) {
                return data.get(position).getPage().getCreatorId() == loginUser.getId() ? 1 : 2;
            } else {
                return data.get(position).getUser().getId() == loginUser.getId() ? 1 : 2;
            }
        }

    }

    /**
     * 一次只添加一条
     */
    public void add(SimpleMessage message) {
        // Creates the list when no data has been loaded yet. The new item is inserted and scrolled
        // to at the last index.
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(message);
        notifyItemInserted(getItemCount() - 1);
        recyclerView.scrollToPosition(getItemCount() - 1);
    }

    @Override
    public void setData(int count, List<SimpleMessage> data) {
        // Sorts by ctime, oldest first. Taking signum of the long difference gives -1, 0 or 1, so
        // the int cast cannot overflow; for example, 5000 versus 2000 gives 1 and places lhs after
        // rhs. The view then scrolls to the newest message.
        Collections.sort(data, new Comparator<SimpleMessage>() {
            @Override
            public int compare(SimpleMessage lhs, SimpleMessage rhs) {
                return (int) Math.signum(lhs.getCtime() - rhs.getCtime());
            }
        });
        super.setData(count, data);
        recyclerView.scrollToPosition(getItemCount() - 1);
    }

    @Override
    protected synchronized void startLoadMore() {
        if (canLoadingMore()) {
            setFooterState(1, true);
            chatActivity.load(Constant.LoadType.LOADMORE);
        }
    }

    @Override
    public void addData(int count, List<SimpleMessage> data) {

        // Each fetched batch is sorted oldest-first before the base adapter merges it.
        Collections.sort(data, new Comparator<SimpleMessage>() {
            @Override
            public int compare(SimpleMessage lhs, SimpleMessage rhs) {
                return (int) Math.signum(lhs.getCtime() - rhs.getCtime());
            }
        });
        super.addData(count, data);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReceiveMessageEvent(MessageEvent event) {
        if (event.message != null) {
            // indexOf relies on SimpleMessage equality, so the event's message must compare equal
            // to the list entry. The id is copied only when the server returned a positive one,
            // and the send state is always copied.
            int position = data.indexOf(event.message);
            if (position >= 0) {
                SimpleMessage simpleMessage = data.get(position);
                //设置id
                if (event.message.getId() > 0) {
                    simpleMessage.setId(event.message.getId());
                }
                simpleMessage.setSendState(event.message.getSendState());
                notifyFixItemChanged(position);
            }
        }
    }

    private class ChatHolder extends RecyclerView.ViewHolder {

        TextView timeTv;
        RichTextView contentTv;
        FrescoImgView img;
        ProgressBar sendingBar;
        ImageView stateImg;
        View stateLayout;

        public ChatHolder(View itemView) {
            super(itemView);
            timeTv = (TextView) itemView.findViewById(R.id.time_tv);
            contentTv = (RichTextView) itemView.findViewById(R.id.content_tv);
            this.img = (FrescoImgView) itemView.findViewById(R.id.user_header_img);
            sendingBar = (ProgressBar) itemView.findViewById(R.id.send_progressbar);
            stateImg = (ImageView) itemView.findViewById(R.id.send_state_img);
            stateLayout = itemView.findViewById(R.id.send_state_layout);
        }
    }
}
