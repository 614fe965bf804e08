/*
 * RecyclerView adapter that lists comments for a feed post or an activity (source 4). Each row
 * shows the avatar, the name with a badge for approved page comments, the time, the praise count,
 * and content shown as forward text, a reply or a plain comment. Tapping a row or its text opens a
 * bottom popup whose options depend on ownership. OperateItemClick then replies through a comment
 * popup, scrolling the row above the keyboard with smoothToComment, or copies, reports or deletes
 * the comment. Delete and reply choose the activity or feed endpoint by source and broadcast a
 * CommentEvent on EventBus. Praise flips local state only after the server succeeds.
 */
package com.obrinor.app.business.feed;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.scrollLayout.ScrollableLayout;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.view.KeyboardLayout;
import com.obrinor.app.component.view.RichTextView;
import com.obrinor.app.component.whilepicker.popup.BottomOperatePopup;
import com.obrinor.app.component.widget.CommentPopup;
import com.obrinor.app.component.widget.CustomLinkMovementMethod;
import com.obrinor.app.event.CommentEvent;
import com.obrinor.app.model.Comment;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.AnimationUtils;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.FeedOperateUtils;
import com.obrinor.app.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseRecyclerViewAdapter<List<Comment>> {

    /**
     * When true, every row offers delete, whoever wrote the comment.
     */
    private boolean isMine = false ; //是否自己发出的动态
    /**
     * When true, the praise count is hidden, row clicks are not wired, and rows with empty content
     * show the forward placeholder.
     */
    private boolean isForward; //是否转发
    private BottomOperatePopup actionPop;
    /**
     * Rebuilt on every row tap from the options chosen in ItemClick.
     */
    Integer[] stringids = null;
    private ScrollableLayout scrollableLayout;
    /**
     * Sent only with feed replies in CommentPopListener; null unless setReplySourcePageId is
     * called.
     */
    private Long replySourcePageId = null; //回复使用哪个公共主页（企业、俱乐部）的id
    /**
     * 4 switches praise display, delete and reply to activity behaviour; the shorter constructors
     * pass -1.
     */
    private int source ; //来源类型，4：活动

    /**
     * Full constructor; the others delegate here. It also loads the badge drawable used for
     * approved page comments.
     */
    public CommentAdapter(BaseActivity activity, RecyclerView recyclerview,boolean isForward, boolean isMine,int source) {
        super(activity, recyclerview);
        this.isForward=isForward;
        this.isMine = isMine;
        this.source = source;
        pageDrawable = resources.getDrawable(R.mipmap.login_recommend_title);
    }

    public CommentAdapter(BaseActivity activity, RecyclerView recyclerview) {
        this(activity, recyclerview, false,false);
    }

    public CommentAdapter(BaseActivity activity, RecyclerView recyclerview,boolean isMine) {
        this(activity, recyclerview, false,isMine);
    }

    public CommentAdapter(BaseActivity activity, RecyclerView recyclerview, boolean isForward,boolean isMine) {
        this(activity, recyclerview, isForward, isMine,-1);
    }

    /**
     * Returns this for chaining. When set, smoothToComment scrolls this layout instead of the
     * RecyclerView.
     */
    public CommentAdapter setScrollableLayout(ScrollableLayout scrollableLayout) {
        this.scrollableLayout = scrollableLayout;
        return this;
    }
    private Drawable pageDrawable;
    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        final Comment comment = data.get(position);
        final ItemHolder itemHolder = (ItemHolder) holder;

        if (comment.getUser() != null) {
            itemHolder.headerImg.setImage(FrescoImgView.ImageType.NET, comment.getUser().getHeadPhoto());
            itemHolder.nameTv.setText(comment.getUser().getName());
        }

        // Holders are recycled, so the else branch must clear a badge left over from an earlier
        // row. The badge uses the drawable's intrinsic size.
        if(comment.isPageComment()&&comment.getUser().getApprovedLevel()>0){
            itemHolder.nameTv.setCompoundDrawablesWithIntrinsicBounds(null,null, pageDrawable,null);
        }else{
            itemHolder.nameTv.setCompoundDrawables(null,null,null,null);
        }

        itemHolder.cTimeTv.setText(comment.getShowTime());
        // Activity comments hide the praise count completely. Forwarded rows use INVISIBLE, which
        // keeps its space in the layout.
        if(source==4){
            itemHolder.praisedNumTv.setVisibility(View.GONE);
        }else{
            itemHolder.praisedNumTv.setVisibility(isForward ? View.INVISIBLE : View.VISIBLE);
        }

        // The selected state drives the praised look of the count view.
        itemHolder.praisedNumTv.setSelected(comment.isPraised()); //是否已点赞
        itemHolder.praisedNumTv.setText("" + comment.getPraiseNum());
        itemHolder.praisedNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils.playHeartbeatAnimation(v, false);
                praise(comment, v);
            }
        });

        // Content is chosen in this order: forward placeholder for a forward with empty text, then
        // the reply format with the parent author's name, then the plain content.
        if(isForward&&TextUtils.isEmpty(comment.getContent())){//转发时
            itemHolder.contentTv.setRichText(resources.getString(R.string.forward_feed));
        }else if(comment.getParentComment()!=null&&comment.getParentComment().getUser()!=null){ //回复
            itemHolder.contentTv.setRichText(resources.getString(R.string.reply_comment,comment.getParentComment().getUser().getName(),comment.getContent()));
        }else{ //评论
            itemHolder.contentTv.setRichText(comment.getContent());
        }

        //如果是转发的话，则点击无效
        if (!isForward) {
            itemHolder.itemView.setOnClickListener(new ItemClick(comment, itemHolder));
            itemHolder.contentTv.setTextClickedListener(new CustomLinkMovementMethod.TextClickedListener() {
                @Override
                public void onTextClicked() {
                    // Taps on the rich text that are not consumed as link clicks open the same
                    // popup as a tap on the row.
                    new ItemClick(comment, itemHolder).onClick(itemHolder.contentTv);
                }
            });

            itemHolder.headerImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment.getUser() != null) {
                        // Page comments open the public page home; other comments open the user's
                        // home.
                        if (comment.isPageComment()) {//俱乐部或企业回复
                            UIHelper.goPublicPageHome(activity, comment.getUser().getId());
                        } else {
                            UIHelper.goUserHome(activity, comment.getUser().getId(), null);
                        }
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so explicit MATCH_PARENT/WRAP_CONTENT params are set;
        // otherwise the row would not span the list width.
        View view = inflater.inflate(R.layout.item_comment, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return new ItemHolder(view);
    }


    private class ItemHolder extends RecyclerView.ViewHolder {

        FrescoImgView headerImg;
        TextView nameTv;
        TextView cTimeTv;
        TextView praisedNumTv;
        RichTextView contentTv;

        public ItemHolder(View itemView) {
            super(itemView);
            headerImg = (FrescoImgView) itemView.findViewById(R.id.user_header_img);
            nameTv = (TextView) itemView.findViewById(R.id.user_name_tv);
            cTimeTv = (TextView) itemView.findViewById(R.id.user_ctime_tv);
            praisedNumTv = (TextView) itemView.findViewById(R.id.user_praise_tv);
            contentTv = (RichTextView) itemView.findViewById(R.id.comment_content_tv);
            if (isForward) {
                praisedNumTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void praise(final Comment comment, final View view) {
        // Type 2 marks a comment praise. The same request is sent to praise and to unpraise;
        // onSuccess flips the local state.
        RequestImp imp = RequestCreator.praise(comment.getId(), 2); //评论点赞传2
        NetClient.post("v3/feed/praise", imp, String.class, new DefHttpDataCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // Disabled while the request runs, so repeated taps cannot send overlapping
                // toggles.
                view.setEnabled(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                view.setEnabled(true);
            }

            @Override
            public void onSuccess(String msg) {
                // Flips from the current local state. For example, praised with 5 becomes
                // unpraised with 4, and unpraised with 5 becomes praised with 6.
                super.onSuccess(msg);
                int num = comment.getPraiseNum();
                if (comment.isPraised()) {
                    comment.setPraised(false);
                    comment.setPraiseNum(num - 1);
                } else {
                    comment.setPraised(true);
                    comment.setPraiseNum(num + 1);
                }
                notifyFixItemChanged(data.indexOf(comment));
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                super.onFailure(errCode, errMsg);
                activity.showEdnToast(errMsg);
            }

        });
    }

    /**
     * 删除活动评论接口
     * @param callback
     */
    public void deleteActionComment(long activityId, long commentId, HttpDataCallback<String> callback){
        // Builds a JSON body with activityId and commentId and posts it to the activity delete
        // endpoint. The caller's callback receives the result.
        RequestImp imp = new RequestImp();
        JSONObject body = new JSONObject();
        try {
            body.put("activityId", activityId);
            body.put("commentId", commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        imp.setRequestBody(body);
        NetClient.post("v3/activity/comment/del", imp, String.class, callback);
    }

    private class ItemClick implements View.OnClickListener {

        Comment comment;
        ItemHolder itemHolder;

        public ItemClick(Comment comment, ItemHolder itemHolder) {
            this.comment = comment;
            this.itemHolder = itemHolder;
        }

        @Override
        public void onClick(View v) {
            // Rows without a user show no popup.
            if(comment.getUser() == null) return;

            List<Integer> integers = new ArrayList<>();

            // Delete is offered when the adapter is marked mine, when the login user wrote the
            // comment, or when the comment's getpId equals the login user's id. In every other
            // case complaint is offered instead. Reply and copy come first in both lists.
            if (isMine||comment.getUser().getId()==loginUser.getId()||comment.getUser().getpId()==loginUser.getId()) {//如果是自己评论的，或者自己的动态有人评论，则可删除或复制评论
                integers.add(R.string.default_replay);
                integers.add(R.string.copy);
                integers.add(R.string.default_delete);
            } else {//如果是被别人动态评论的，则可举报或者复制或回复
                integers.add(R.string.default_replay);
                integers.add(R.string.copy);
                integers.add(R.string.default_complaint);
            }

            stringids = integers.toArray(new Integer[integers.size()]);

            // Created lazily on the first tap and reused for later rows.
            if (actionPop == null) {
                actionPop = new BottomOperatePopup(activity);
            }
            actionPop.show(stringids, new OperateItemClick(comment, itemHolder), R.string.default_delete);
        }
    }

    /**
     * Scroll distance dh is the row's bottom on screen minus (screen height - keyboard height -
     * 49dp). Example: screen 1920, keyboard 800 and 49dp = 147px give a limit of 973, so a row
     * whose bottom sits at 1500 scrolls by 527. If the keyboard height is already known, the
     * scroll happens now and null is returned. Otherwise the returned listener scrolls when the
     * keyboard is shown. The location is captured at call time.
     */
    private KeyboardLayout.onKeyboardSizeChangedListener smoothToComment(final View v) {
        KeyboardLayout.onKeyboardSizeChangedListener listener = null;
        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        if (DisplayUtil.getKeyboardHeight() > 0) {
            int dh = location[1] + v.getHeight() - (DisplayUtil.getScreenHeight() - (DisplayUtil.getKeyboardHeight() + DisplayUtil.dip2px(49)));
            if (scrollableLayout != null) {
                scrollableLayout.fixScrollBy(dh);
            } else {
                recyclerView.smoothScrollBy(0, dh);
            }
        } else {
            listener = new KeyboardLayout.onKeyboardSizeChangedListener() {
                @Override
                public void onChanged(boolean show, int h) {
                    if (show && h > 0) {
                        int dh = location[1] + v.getHeight() - (DisplayUtil.getScreenHeight() - (DisplayUtil.getKeyboardHeight() + DisplayUtil.dip2px(49)));
                        if (scrollableLayout != null) {
                            scrollableLayout.fixScrollBy(dh);
                        } else {
                            recyclerView.smoothScrollBy(0, dh);
                        }
                    }
                }
            };
        }

        return listener;
    }

    private class OperateItemClick implements BottomOperatePopup.ItemClickListener {

        Comment comment;
        ItemHolder itemHolder;

        public OperateItemClick(Comment comment, ItemHolder itemHolder) {
            this.comment = comment;
            this.itemHolder = itemHolder;
        }

        @Override
        public void onItemClick(int stringId) {
            switch (stringId) {
                // Opens the reply popup tagged "comment_" plus the comment id, passing the
                // keyboard listener from smoothToComment (null if the scroll already happened).
                case R.string.default_replay:
                    UIHelper.showCommentPopup(activity.getSupportFragmentManager(),
                            new CommentPopListener(comment), "comment_" + comment.getId(), smoothToComment(itemHolder.itemView));
                    break;
                case R.string.copy:
                    // Copies only non-empty content; otherwise nothing happens and no toast is
                    // shown.
                    if(!TextUtils.isEmpty(comment.getContent())){
                        StringUtils.copyText(activity, comment.getContent());
                        activity.showEdnToast("已复制到到剪切板");
                    }
                    break;
                case R.string.default_complaint:
                    // Reports the comment with type 6.
                    UIHelper.complaint(activity, comment.getId(),6);
                    break;
                case R.string.default_delete:
                    HttpDataCallback<String> callback = new HttpDataCallback<String>() {
                        @Override
                        public void onStart() {
                            activity.showLoadingDialog("");
                        }

                        @Override
                        public void onFinish() {
                            activity.dismissLoadingDialog();
                        }

                        @Override
                        public void onSuccess(String msg) {
                            activity.showEdnToast("删除成功");
                            // The comment is removed from data before notifying. A holder that is
                            // no longer bound returns a negative position, so the whole list is
                            // refreshed instead.
                            data.remove(comment);
                            int position = itemHolder.getAdapterPosition();
                            if (position < 0)
                                notifyDataSetChanged();
                            else
                                notifyItemRemoved(position);

                            // The event carries the activity or feed id, depending on source, plus
                            // the deleted comment's id and an extra true flag.
                            CommentEvent commentEvent = null ;
                            if(source==4){ //4：活动
                                commentEvent = new CommentEvent(true, comment.getActivityId(), comment.getId(),true,source);
                            }else{
                                commentEvent = new CommentEvent(true, comment.getFeedId(), comment.getId(),true,source);
                            }
                            EventBus.getDefault().post(commentEvent);
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            activity.showEdnToast(errMsg);
                        }
                    };

                    // Activity comments use deleteActionComment; others go through
                    // FeedOperateUtils with the feed id.
                    if(source==4){ //源自活动评论
                        deleteActionComment(comment.getActivityId(), comment.getId(),callback);
                    }else { //源自动态评论
                        FeedOperateUtils.deleteComment(comment.getFeedId(), comment.getId(), callback);
                    }
                    break;
            }
        }
    }

    private class CommentPopListener implements CommentPopup.CommentPopupListener {

        Comment comment;

        public CommentPopListener(Comment comment) {
            this.comment = comment;
        }

        /**
         * Sends a reply whose parent is this comment. The target id is the comment's activity id
         * or feed id, depending on source. Only feed replies carry replySourcePageId. On success
         * the adapter's list is not changed; only a CommentEvent is posted.
         */
        @Override
        public void onSubmit(String content) {
            String url = "";
            RequestImp imp = null ;
            final long id;
            final long parentId ;

            if(source==4) {
                url = "v3/activity/comment/save";
                id = comment.getActivityId();
                parentId = comment.getId();
                imp = RequestCreator.actionComment(id, parentId, content);
            }else{
                url = "v3/feed/comment/save";
                id = comment.getFeedId();
                parentId = comment.getId();
                imp =  RequestCreator.comment(id, parentId, content,replySourcePageId);
            }

            NetClient.post(url,imp, String.class, new HttpDataCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    EventBus.getDefault().post(new CommentEvent(true, id, parentId,source));
                    activity.showNormToast("评论成功");
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    activity.showEdnToast(errMsg);
                }

                @Override
                public void onStart() {
                    activity.showLoadingDialog("评论中...");
                }

                @Override
                public void onFinish() {
                    activity.dismissLoadingDialog();
                }
            });
        }

        @Override
        public void onPopDismiss(String content) {

        }
    }

    /**
     * Returns this for chaining; the value is read on each later reply submit.
     */
    public CommentAdapter setReplySourcePageId(Long replySourcePageId) {
        this.replySourcePageId = replySourcePageId;
        return this;
    }

}
