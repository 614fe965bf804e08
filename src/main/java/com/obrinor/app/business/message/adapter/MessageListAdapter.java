/*
 * Binds a list of SimpleMessage records into rows of one inflated layout. Which parts of each row
 * show depends on the adapter-wide type set by setType and on each message's own type code. Row
 * taps go to navigation through UIHelper. When type is 2, a long press opens a delete dialog that
 * posts to v3/msg/remove; when type is 4, the accept and ignore buttons post to
 * v3/msg/request/process. Each success removes the message from the shared data list and notifies
 * the view. Registering with EventBus in the constructor lets onReceiveMessageEvent move, insert
 * or drop rows when a matching MessageEvent arrives, so setType and setSrcType should be set
 * before holders are created and events are posted.
 */
package com.obrinor.app.business.message.adapter;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.view.RichTextView;
import com.obrinor.app.component.whilepicker.util.DateUtils;
import com.obrinor.app.component.widget.CustomLinkMovementMethod;
import com.obrinor.app.event.MessageEvent;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.SimpleMessage;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageListAdapter extends BaseRecyclerViewAdapter<List<SimpleMessage>> {

    /**
     * Layout mode for every row, 3 by default. It is read on each bind and also once per holder in
     * ItemHolder's constructor, so changing it after holders exist leaves their arrow, subtitle
     * size and operate area as they were first set.
     */
    private int type = 3;

    /**
     * Compared with MessageEvent.sourceType in onReceiveMessageEvent; events carrying any other
     * value are ignored. Defaults to 1.
     */
    private int srcType = 1;

    /**
     * When set, its id goes with delete requests (paired with 2 instead of 1), to feed detail
     * screens and to chat screens; when null, those receive null and the delete request uses 1.
     */
    private PublicPage publicPage;

    private Drawable pageDb;

    /**
     * The base constructor runs first with the activity and list. Registration follows at once, so
     * onReceiveMessageEvent gets posts for as long as the adapter stays registered.
     */
    public MessageListAdapter(BaseActivity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
        EventBus.getDefault().register(this);
    }

    /**
     * setType, setSrcType and setPublicPage each return this, so they can be chained right after
     * construction.
     */
    public MessageListAdapter setType(int type) {
        this.type = type;
        return this;
    }

    public MessageListAdapter setSrcType(int srcType) {
        this.srcType = srcType;
        return this;
    }

    public MessageListAdapter setPublicPage(PublicPage publicPage) {
        this.publicPage = publicPage;
        return this;
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, final int position) {
        final SimpleMessage message = data.get(position);
        // Binding is skipped entirely when the message has neither user nor page, and a recycled
        // row then keeps what an earlier bind set. Otherwise the shared parts (avatar, title,
        // background, time) are filled first, then the parts for the current mode, then the
        // listeners that every mode uses.
        if (message.getUser() !=null || message.getPage() != null) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            //根据类型存在不同的操作
            Drawable rightImg = null;

            // Page chats take the avatar and name from getPage, and all other messages take them
            // from getUser. The same choice recurs in every title template and in the click
            // handlers below.
            itemHolder.headerImg.setImageAuto(message.isPageChat() ? message.getPage().getHeadPhoto() : message.getUser
                    ().getHeadPhoto());
            // The string resource is filled with the sender name and a label from
            // StringUtils.getMessageTypeStr, then parsed as HTML so markup in the resource
            // renders. Several message types below overwrite this title.
            itemHolder.titleTv.setText(Html.fromHtml(resources.getString(R.string.item_message_list_title, message
                    .isPageChat() ? message.getPage().getName() : message.getUser().getName(), StringUtils
                    .getMessageTypeStr(activity, message))));
            // The background is set in both branches because holders are recycled; setting it only
            // for unread rows would leave a reused row highlighted after it is read.
            if (message.isUnread()) {
                itemHolder.itemView.setBackgroundResource(R.drawable.press_unread_white);
            } else {
                itemHolder.itemView.setBackgroundResource(R.drawable.dark_press_bg);
            }
            // The subtitle shows the creation time in modes 1, 3 and 4. Mode 2 replaces it with
            // the message text further down.
            itemHolder.subTitleTv.setText(DateUtils.parseDate(message.getCtime()));

            // Each branch sets visibility both ways for the views it controls, because a recycled
            // holder may carry state from another message. Any type other than 1 to 4 gets only
            // the shared parts bound above.
            switch (type) {
                case 1:
                case 3:
                    // Empty or null content hides the content line, so no blank gap appears in the
                    // row.
                    if (TextUtils.isEmpty(message.getContent())) {
                        itemHolder.contentTv.setVisibility(View.GONE);
                    } else {
                        itemHolder.contentTv.setVisibility(View.VISIBLE);
                        itemHolder.contentTv.setRichText(message.getContent());
                    }

                    // Without an image the media block hides and, in mode 1 only, the right arrow
                    // appears in its place. With an image the arrow hides, so in mode 1 the two
                    // never show together.
                    if (TextUtils.isEmpty(message.getImgUrl())) {
                        itemHolder.mediaLayout.setVisibility(View.GONE);
                        if (type == 1) {
                            itemHolder.arrowRightImg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (type == 1) {
                            itemHolder.arrowRightImg.setVisibility(View.GONE);
                        }
                        itemHolder.mediaLayout.setVisibility(View.VISIBLE);
                        itemHolder.picImg.setImageAuto(message.getImgUrl());
                    }

                    // The article line follows the object title here, but several message types
                    // below hide it again regardless.
                    if (TextUtils.isEmpty(message.getObjectTitle())) {
                        itemHolder.articleTv.setVisibility(View.GONE);
                    } else {
                        itemHolder.articleTv.setVisibility(View.VISIBLE);
                        itemHolder.articleTv.setText(message.getObjectTitle());
                    }

                    // The message's own type now decides the video tag and, for the template
                    // types, replaces the title and hides the article line. For example, type 30
                    // fills the template with the sender name, a fixed phrase, the object title
                    // and a closing phrase, and the result replaces the title set above.
                    switch (message.getType()) {
                        case 2:
                            // Type 2 shows the video tag only when the feed type is 2. The tag is
                            // set in both cases, so a recycled row is reset.
                            if (message.getFeedType() == 2) {
                                itemHolder.videoTagImg.setVisibility(View.VISIBLE);
                            } else {
                                itemHolder.videoTagImg.setVisibility(View.GONE);
                            }
                            break;
                        // These types set neither the video tag nor the article line, so the tag
                        // keeps whatever visibility the recycled holder last had.
                        case 11:
                        case 16:
                        case 21:
                        case 29:
                        case 33:
                            break;
                        // These types always show the video tag, while the article line keeps the
                        // visibility from the object-title check above.
                        case 12:
                        case 15:
                        case 22:
                        case 34:
                            itemHolder.videoTagImg.setVisibility(View.VISIBLE);
                            break;
                        case 30:
                            //设置为圈子管理员
                            itemHolder.articleTv.setVisibility(View.GONE);
                            itemHolder.videoTagImg.setVisibility(View.GONE);
                            String string;
                            // The special template takes four values: the sender name, a fixed
                            // lead phrase, the object title and a trailing phrase. The trailing
                            // phrase is empty for types 37, 41 and 44. The result is parsed as
                            // HTML like the default title.
                            string = resources.getString(R.string.item_message_list_notice_special_title,
                                    message.isPageChat() ? message.getPage().getName() : message.getUser().getName(),
                                    "设置你为圈子", message.getObjectTitle(), "的管理员");
                            itemHolder.titleTv.setText(Html.fromHtml(string));
                            break;
                        case 36:
                            //取消圈子管理员资格
                            itemHolder.articleTv.setVisibility(View.GONE);
                            itemHolder.videoTagImg.setVisibility(View.GONE);
                            string = resources.getString(R.string.item_message_list_notice_special_title,
                                    message.isPageChat() ? message.getPage().getName() : message.getUser().getName(),
                                    "取消你在圈子", message.getObjectTitle(), "的管理员资格");
                            itemHolder.titleTv.setText(Html.fromHtml(string));
                            break;
                        case 37:
                            //移出圈子
                            itemHolder.articleTv.setVisibility(View.GONE);
                            itemHolder.videoTagImg.setVisibility(View.GONE);
                            string = resources.getString(R.string.item_message_list_notice_special_title,
                                    message.isPageChat() ? message.getPage().getName() : message.getUser().getName(),
                                    "将你移出圈子", message.getObjectTitle(), "");
                            itemHolder.titleTv.setText(Html.fromHtml(string));
                            break;
                        case 41:
                            //活动评论
                            itemHolder.articleTv.setVisibility(View.GONE);
                            itemHolder.videoTagImg.setVisibility(View.GONE);
                            string = resources.getString(R.string.item_message_list_notice_special_title,
                                    message.isPageChat() ? message.getPage().getName() : message.getUser().getName(),
                                    " 评论你的活动 ", message.getObjectTitle(), "");
                            itemHolder.titleTv.setText(Html.fromHtml(string));
                            break;
                        case 43:
                            //活动评论中提到你
                            itemHolder.articleTv.setVisibility(View.GONE);
                            itemHolder.videoTagImg.setVisibility(View.GONE);
                            string = resources.getString(R.string.item_message_list_notice_special_title,
                                    message.isPageChat() ? message.getPage().getName() : message.getUser().getName(),
                                    "在活动 ", message.getObjectTitle(), " 评论中提到你");
                            itemHolder.titleTv.setText(Html.fromHtml(string));
                            break;
                        case 44:
                            //活动报名审核
                            itemHolder.articleTv.setVisibility(View.GONE);
                            itemHolder.videoTagImg.setVisibility(View.GONE);
                            // accpet is false when getAccept is null, so a missing value shows the
                            // refusal phrase rather than failing on unboxing. Only the value 1
                            // selects the acceptance phrase.
                            boolean accpet = message.getAccept() != null && message.getAccept() == 1;
                            string = resources.getString(R.string.item_message_list_notice_special_title,
                                    message.isPageChat() ? message.getPage().getName() : message.getUser().getName(),
                                    (accpet ? "通过" : "拒绝") + "你的活动报名申请 ", message
                                    .getObjectTitle(), "");
                            itemHolder.titleTv.setText(Html.fromHtml(string));
                            // Type 44 also hides the content line. The other template types keep
                            // the content visibility set from getContent above.
                            itemHolder.contentTv.setVisibility(View.GONE);
                            break;
                        // Every other message type hides both the article line and the video tag,
                        // so an object title set above is not shown for them.
                        default:
                            itemHolder.articleTv.setVisibility(View.GONE);
                            itemHolder.videoTagImg.setVisibility(View.GONE);
                    }
                    break;
                // Mode 2 adds a title icon for message type 7 and binds a long-press delete.
                // rightImg stays null in every other case, so setCompoundDrawables always clears
                // an icon left on a recycled row.
                case 2:
                    if (message.getType() == 7) {
                        if (message.isPageChat()) {
                            // Page chats get the icon only when the page's approved level is above
                            // zero. User chats get one of two icons when sex is non-zero, with 1
                            // selecting the first.
                            if (message.getPage().getApprovedLevel() > 0) {
                                rightImg = resources.getDrawable(R.mipmap.login_recommend_title);
                            }
                        } else {
                            if (message.getUser() != null) {
                                if (message.getUser().getSex() != 0) {
                                    rightImg = resources.getDrawable((message.getUser().getSex() == 1 ?
                                            R.mipmap.friends_sex_man : R.mipmap.friends_sex_woman));
                                }
                            }
                        }

                        if (rightImg != null) {
                            // setCompoundDrawables uses the bounds already set on the drawable, so
                            // they must be set first. The 2-pixel offset moves the icon down while
                            // keeping its intrinsic size; for example, a 20x20 icon gets bounds
                            // (0, 2, 20, 22).
                            rightImg.setBounds(0, 2, rightImg.getIntrinsicWidth(), rightImg.getIntrinsicHeight() + 2);
                        }
                    }
                    itemHolder.titleTv.setCompoundDrawables(null, null, rightImg, null);
                    // setFaceText replaces the date set earlier, so in this mode the subtitle line
                    // holds the message text.
                    itemHolder.subTitleTv.setFaceText(message.getContent());
                    // The listener is rebuilt on every bind so that it captures this row's current
                    // message and holder rather than those of an earlier bind.
                    itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View view) {
                            // The dialog lists LETTER_OPERATE, and the switch below matches its
                            // one entry by text; any other string does nothing.
                            UIHelper.showListDialog(activity, LETTER_OPERATE,
                                    new UIHelper.OnListDialogItemClick() {

                                        @Override
                                        public void onListDialogItemClick(final DialogInterface
                                                                                  dialogInterface, String content) {
                                            switch (content) {
                                                case "删除":
                                                    String title;
                                                    if (message.isPageChat()) {
                                                        title = "删除与" + message.getPage().getName()+"的全部对话？";
                                                    } else {
                                                        title =  "删除与" + message.getUser().getName()+"的全部对话？";
                                                    }

                                                    // The title names the other party of the chat. The
                                                    // remove request is sent only from the confirm
                                                    // listener passed here.
                                                    UIHelper.showCenterDialogWithCancleCallback(activity, title, null
                                                            , null, new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View view) {
                                                            // removeMsg gets 1, then the partner's id (page or
                                                            // user), then either 2 with the public page id when
                                                            // publicPage is set, or 1 with null.
                                                            RequestImp request = RequestCreator.removeMsg(1,
                                                                    message.isPageChat()?message.getPage().getId():message
                                                                            .getUser().getId
                                                                            (),
                                                                    publicPage != null ? 2 : 1, publicPage == null ?
                                                                            null : publicPage.getId());
                                                            NetClient.post("v3/msg/remove", request,
                                                                    String.class, new
                                                                            HttpDataCallback<String>() {

                                                                                @Override
                                                                                public void onSuccess(String data) {
                                                                                    // The position is read when the response arrives
                                                                                    // rather than captured at bind, because rows may
                                                                                    // have moved during the request. A value of -1
                                                                                    // (NO_POSITION) means the holder is no longer bound,
                                                                                    // so a full refresh is used instead of an item
                                                                                    // removal.
                                                                                    int p = itemHolder
                                                                                    .getAdapterPosition();
                                                                                    // Removing by object finds the message wherever it
                                                                                    // now sits in the list. If it is already gone,
                                                                                    // nothing is removed, but the notify below still
                                                                                    // runs.
                                                                                    MessageListAdapter.this.data
                                                                                    .remove
                                                                                    (message);
                                                                                    if (p < 0) {
                                                                                        notifyDataSetChanged();
                                                                                    } else {
                                                                                        notifyItemRemoved(p);
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onFailure(int code,
                                                                                                      String msg) {
                                                                                    // On failure the row stays and the server's message
                                                                                    // is shown as a toast.
                                                                                    activity.showEdnToast(msg);
                                                                                }

                                                                                @Override
                                                                                public void onStart() {
                                                                                    // onStart and onFinish bracket the request with the
                                                                                    // activity's loading dialog, shown for both
                                                                                    // outcomes.
                                                                                    activity.showLoadingDialog("");
                                                                                }

                                                                                @Override
                                                                                public void onFinish() {
                                                                                    activity.dismissLoadingDialog();
                                                                                }
                                                                            });
                                                        }
                                                    }, null, true);
                                                    break;
                                            }
                                        }
                                    });
                            return true;
                        }
                    });
                    break;
                // Mode 4 shows the operate buttons, which ItemHolder makes visible for this mode.
                // The title is replaced only when the object title is non-empty, using a
                // three-value template with the user name, the type label and the object title.
                case 4:
                    if (!TextUtils.isEmpty(message.getObjectTitle())) {
                        itemHolder.titleTv.setText(Html.fromHtml(resources.getString(R.string
                                .item_message_list_request_title, message.getUser().getName(),
                                StringUtils.getMessageTypeStr(activity, message),
                                message.getObjectTitle())));
                    }

                    // New OperateClick instances are created on each bind, so the buttons act on
                    // the message now shown in this row; true marks the accept button.
                    itemHolder.agreeTv.setOnClickListener(new OperateClick(message, itemHolder, true));
                    itemHolder.ignoreTv.setOnClickListener(new OperateClick(message, itemHolder, false));
                    // A null reason, or one that is empty after trimming, hides the article line.
                    // A reason made only of spaces therefore counts as empty.
                    if (message.getApplyReason() == null || TextUtils.isEmpty(message.getApplyReason()
                            .trim())) {
                        itemHolder.articleTv.setVisibility(View.GONE);
                    } else {
                        itemHolder.articleTv.setVisibility(View.VISIBLE);
                        itemHolder.articleTv.setText(message.getApplyReason());
                    }

                    // Types 26 and 27 relabel the accept button as a view action. This matches
                    // OperateClick, which opens the event detail for them instead of sending a
                    // request.
                    if (message.getType() == 26 || message.getType() == 27) {
                        itemHolder.agreeTv.setText("查看");
                    } else {
                        itemHolder.agreeTv.setText("接受");
                    }
                    break;
            }

            // ItemClick looks up the message's current position when tapped and uses it to redraw
            // the row after marking it read.
            itemHolder.itemView.setOnClickListener(new ItemClick(message, position));
            // Tapping the avatar opens the public page home for page chats and the user home
            // otherwise, in every mode.
            itemHolder.headerImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (message.isPageChat()) {
                        UIHelper.goPublicPageHome(activity, message.getPage().getId());
                    } else {
                        UIHelper.goUserHome(activity, message.getUser().getId(), null);
                    }
                }
            });

            // Taps on plain text inside either rich text view are forwarded to the row by
            // performClick, so the row's ItemClick runs instead of the text swallowing the tap.
            itemHolder.contentTv.setTextClickedListener(new CustomLinkMovementMethod.TextClickedListener() {

                @Override
                public void onTextClicked() {
                    itemHolder.itemView.performClick();
                }
            });

            itemHolder.subTitleTv.setTextClickedListener(new CustomLinkMovementMethod.TextClickedListener() {

                @Override
                public void onTextClicked() {
                    itemHolder.itemView.performClick();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout params from the XML, so MATCH_PARENT width
        // (-1) and WRAP_CONTENT height (-2) are set explicitly.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_list_message, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        return new ItemHolder(view);
    }

    // This method will be called when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReceiveMessageEvent(MessageEvent event) {
        // Events with a negative roomId, or from a source type other than srcType, are dropped
        // before anything else.
        if (event.roomId < 0 || srcType != event.sourceType) {
            return;
        }
        //私信才执行
        if (type == 2) {
            // chatId stays -1 when the event carries no message, and the lookup then effectively
            // matches on roomId alone.
            int postion = -1;
            long chatId = -1;
            if (event.message != null) {
                if (event.message.isPageChat()) {
                    chatId = event.message.getPage().getId();
                } else {
                    chatId = event.message.getUser().getId();
                }
            }
            // The first row whose id equals roomId or whose partner id equals chatId is taken, and
            // -1 means no row matched.
            postion = getPositionById(event.roomId, chatId);
            // A delete event removes only the first matching row and does nothing when no row
            // matches.
            if (event.delete) {
                //删除与该人所有私信
                if (postion >= 0) {
                    data.remove(postion);
                    notifyDataSetChanged();
                }
            } else {
                // An unknown conversation is inserted at the top as the event's own message. A
                // known one keeps its existing object, takes the new content and moves to index 0;
                // for example, a match at index 3 is removed there and reinserted at 0, which
                // shifts rows 0 to 2 down by one.
                if (postion < 0) {
                    data.add(0, event.message);
                    notifyDataSetChanged();
                } else {
                    SimpleMessage message = data.get(postion);
                    message.setContent(event.message.getContent());
                    data.remove(postion);
                    data.add(0, message);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Scans rows from the start up to getCount and returns the first index whose message id equals
     * roomId, or whose partner id equals chatId, with isPageChat choosing page or user. It returns
     * -1 when none match. For example, with roomId 50 and chatId 9, a row with id 12 and user id 9
     * matches.
     */
    private int getPositionById(long roomId, long chatId) {
        for (int i = 0; i < getCount(); i++) {
            SimpleMessage simpleMessage = data.get(i);
            if (simpleMessage.getId() == roomId || (simpleMessage.isPageChat()?simpleMessage.getPage().getId() ==
                    chatId : simpleMessage.getUser().getId() == chatId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Handles the accept or ignore button for one message and holder, both fixed when the row is
     * bound.
     */
    private class OperateClick implements View.OnClickListener {

        SimpleMessage message;

        ItemHolder itemHolder;

        boolean agree;

        public OperateClick(SimpleMessage message, ItemHolder itemHolder, boolean agree) {
            this.message = message;
            this.itemHolder = itemHolder;
            this.agree = agree;
        }

        @Override
        public void onClick(View view) {
            // A request is sent for ignore on any type, and for accept on any type except 26 and
            // 27. Accepting 26 or 27 only opens the event detail. accept is sent as 1 for agree
            // and 2 for ignore.
            if (!agree || (message.getType() != 26 && message.getType() != 27)) {
                RequestImp request = new RequestImp();
                Map<String, Object> map = new HashMap<>();
                map.put("id", message.getId());
                map.put("accept", agree ? 1 : 2);
                // The body is a JSON object holding only the message id and the accept code.
                request.setRequestBody(new JSONObject(map));
                NetClient.post("v3/msg/request/process", request, String.class, new HttpDataCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        activity.showEdnToast("处理成功");
                        // The message is removed before the position is read. A position of 0 or
                        // less falls back to a full refresh instead of an item removal.
                        MessageListAdapter.this.data.remove(message);
                        int p = itemHolder.getAdapterPosition();
                        if (p > 0) {
                            notifyItemRemoved(p);
                        } else {
                            notifyDataSetChanged();
                        }
                        // relationAdapter, when set, is also notified, and its refresh is called
                        // once this list has become empty.
                        if (relationAdapter != null) {
                            relationAdapter.notifyDataSetChanged();
                            if (MessageListAdapter.this.data.isEmpty()) {
                                relationAdapter.refresh();
                            }
                        }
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
            } else {
                UIHelper.goEventDetail(activity, message.getObjectId());
            }
        }
    }

    /**
     * Routes a row tap by message type to a feed, group, user, chat or event screen, then marks
     * the message read. The last argument to goFeedDetailAty differs per type group: 1, 2, -1 or
     * 0. Types not listed open nothing.
     */
    private class ItemClick implements View.OnClickListener {

        SimpleMessage message;

        /**
         * Stored at bind time but not used by onClick, which looks the message up with indexOf
         * instead.
         */
        int position;

        public ItemClick(SimpleMessage message, int position) {
            this.message = message;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            switch (message.getType()) {
                case 2:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                    UIHelper.goFeedDetailAty(activity, message.getObjectId(), null, publicPage == null ? null : publicPage.getId(), 1);
                    break;
                case 3:
                case 4:
                case 24:
                case 25:
                case 30:
                case 36:
                case 37:
                    UIHelper.goGroupHome(activity, message.getObjectId());
                    break;
                case 5:
                case 6:
                    UIHelper.goUserHome(activity, message.getUser().getId(), null);
                    break;
                case 7:
                case 8:
                    if (message.isPageChat()) {
                        UIHelper.chatToPublicPage(activity, message.getPage(), message.getId(), message.getType(), publicPage);
                    } else {
                        UIHelper.chatToUser(activity, message.getUser(), message.getId(), message.getType(), publicPage);
                    }
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    UIHelper.goFeedDetailAty(activity, message.getObjectId(), null, publicPage == null ? null : publicPage.getId(), 2);
                    break;
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 28:
                    UIHelper.goFeedDetailAty(activity, message.getObjectId(), null, publicPage == null ? null : publicPage.getId(), -1);
                    break;
                case 26:
                case 27:
                case 43:
                case 44:
                    //打开活动详情
                    UIHelper.goEventDetail(activity, message.getObjectId());
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    UIHelper.goFeedDetailAty(activity, message.getObjectId(), null, publicPage == null ? null : publicPage.getId(), 0);
                    break;
                case 41:
                case 42:
                    UIHelper.goEventDetail(activity, message.getObjectId(), message.getId());
                    break;
            }

            // The read flag is cleared for every type, including those that open nothing, so the
            // unread background goes away on the next bind.
            message.setUnread(false);

            int p = data.indexOf(message);
            // The row is redrawn here only when relationAdapter is null and the message is still
            // in the list.
            if (relationAdapter == null && p >= 0) {
                notifyFixItemChanged(p);
            }
        }
    }

    /**
     * Looks up every row view once per holder. It also applies the mode-specific setup that
     * depends on type at creation time.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {

        /* 用户头像 */
        FrescoImgView headerImg;

        /* 消息标题 */
        TextView titleTv;

        /* 消息副标题 */
        RichTextView subTitleTv;

        /* 操作区域 */
        LinearLayout operateLayout;

        /* 忽略 */
        TextView ignoreTv;

        /* 接受或者查看 */
        TextView agreeTv;

        /* 内容 */
        RichTextView contentTv;

        /* 文章标题 */
        TextView articleTv;

        /* 媒体区域 */
        FrameLayout mediaLayout;

        /* 图片 */
        FrescoImgView picImg;

        /* 视频标志 */
        ImageView videoTagImg;

        ImageView arrowRightImg;

        public ItemHolder(View itemView) {
            super(itemView);

            headerImg = (FrescoImgView) itemView.findViewById(R.id.user_header_img);
            titleTv = (TextView) itemView.findViewById(R.id.title_tv);
            subTitleTv = (RichTextView) itemView.findViewById(R.id.subTitle_tv);
            operateLayout = (LinearLayout) itemView.findViewById(R.id.operate_tv_layout);
            ignoreTv = (TextView) itemView.findViewById(R.id.ignore_tv);
            agreeTv = (TextView) itemView.findViewById(R.id.agree_tv);
            contentTv = (RichTextView) itemView.findViewById(R.id.content_tv);
            articleTv = (TextView) itemView.findViewById(R.id.article_title_tv);
            mediaLayout = (FrameLayout) itemView.findViewById(R.id.media_layout);
            picImg = (FrescoImgView) itemView.findViewById(R.id.img);
            videoTagImg = (ImageView) itemView.findViewById(R.id.video_tag_img);

            // 13sp is the subtitle size in every mode except 2, which raises it to 14sp below.
            subTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            arrowRightImg = (ImageView) itemView.findViewById(R.id.arrow_right);

            // Mode-specific views are set once here. The operate layout is never hidden again in
            // mode 4, and in mode 1 the arrow is toggled afterwards only by the image check during
            // binding.
            switch (type) {
                case 1:
                    arrowRightImg.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    subTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    break;
                case 4:
                    operateLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * The options for the long-press dialog in mode 2. The handler matches the entry by its text,
     * so changing it here requires the same change in the switch in onBindHolder.
     */
    public static final String[] LETTER_OPERATE = new String[]{
            "删除",
    };
}
