/*
 * Renders the feedback conversation's replies as chat rows: developer replies use the left layout
 * with a fixed avatar, and all others use the right layout with the logged-in user's photo. Each
 * row shows text or an image according to content_type, and a timestamp only where a gap of more
 * than 100 seconds follows. The list reference passed to the constructor is stored, so the
 * activity changes it and then calls notifyDataSetChanged. Tapping an image opens one shared
 * dialog that decodes the full file.
 */
package com.obrinor.app.business.setting;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.whilepicker.util.DateUtils;
import com.umeng.fb.model.Reply;
import com.umeng.fb.util.c;

import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter {
    /**
     * Reply.type "dev_reply" maps to VIEW_TYPE_DEV; every other value, null included, maps to
     * VIEW_TYPE_USER.
     */
    private static final int VIEW_TYPE_DEV = 1;
    private static final int VIEW_TYPE_USER = 2;
    private BaseActivity activity;
    private List<Reply> replyList;

    /**
     * Created on the first image tap and reused by later taps.
     */
    private Dialog dialog;
    private class ChatHolder extends RecyclerView.ViewHolder {
        TextView timeTv;
        TextView contentTv;
        FrescoImgView headerImg;
        FrescoImgView img;

        public ChatHolder(View itemView) {
            super(itemView);
            timeTv = (TextView) itemView.findViewById(R.id.time_tv);
            contentTv = (TextView) itemView.findViewById(R.id.content_tv);
            headerImg = (FrescoImgView) itemView.findViewById(R.id.user_header_img);
            img = (FrescoImgView) itemView.findViewById(R.id.img);
        }
    }

    public FeedbackAdapter(BaseActivity activity, List<Reply> replyList) {
        this.activity = activity;
        this.replyList = replyList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case VIEW_TYPE_DEV:
                // Inflated without a parent, which drops the layout root's own layout params, so
                // the explicit MATCH_PARENT width keeps the row full width.
                view = LayoutInflater.from(activity).inflate(R.layout.item_chat_left, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            case VIEW_TYPE_USER:
                view = LayoutInflater.from(activity).inflate(R.layout.item_chat_right, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
        }
        return new ChatHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Reply reply = replyList.get(position);
        final ChatHolder chatHolder = (ChatHolder) holder;
        if (TextUtils.equals("dev_reply", reply.type)) {
            chatHolder.headerImg.setImage(FrescoImgView.ImageType.RES, R.drawable.umeng_fb_avatar_dev + "");
        } else {
            chatHolder.headerImg.setImageAuto(IApplication.getInstance().getLoginUser().getHeadPhoto());
        }
        // A null content_type throws in a string switch. "audio_reply" hides both views, and unknown
        // types leave the recycled views as they were.
        switch (reply.content_type) {
            case "text_reply":
                chatHolder.img.setVisibility(View.GONE);
                chatHolder.contentTv.setVisibility(View.VISIBLE);
                chatHolder.contentTv.setText(reply.content);
                break;
            case "image_reply":
                chatHolder.img.setVisibility(View.VISIBLE);
                chatHolder.contentTv.setVisibility(View.GONE);
                // reply is final, so the click listener opens this row's image; rebinding a
                // recycled row replaces the listener.
                chatHolder.img.setImageAuto(c.b(activity, reply.reply_id));
                chatHolder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImg(reply.reply_id);
                    }
                });
                break;
            case "audio_reply":
                chatHolder.img.setVisibility(View.GONE);
                chatHolder.contentTv.setVisibility(View.GONE);
                break;
        }
        // Shows the time when the next reply is more than 100,000 ms later, or, for the last
        // reply, when it is over 100 s old. E.g. replies at 0 s and 60 s hide the first time,
        // while 0 s and 150 s show it. Every branch sets visibility, so recycled rows keep no
        // stale timestamp.
        if (position + 1 < replyList.size()) {
            Reply nextReply = replyList.get(position + 1);
            if (nextReply.created_at - reply.created_at > 100 * 1000) {
                chatHolder.timeTv.setText(DateUtils.parseDate(reply.created_at));
                chatHolder.timeTv.setVisibility(View.VISIBLE);
            } else {
                chatHolder.timeTv.setVisibility(View.GONE);
            }
        } else {
            if (System.currentTimeMillis() - reply.created_at > 100 * 1000) {
                chatHolder.timeTv.setText(DateUtils.parseDate(reply.created_at));
                chatHolder.timeTv.setVisibility(View.VISIBLE);
            } else {
                chatHolder.timeTv.setVisibility(View.GONE);

            }
        }
    }


    @Override
    public int getItemCount() {
        return replyList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return "dev_reply".equals(replyList.get(position).type) ? VIEW_TYPE_DEV : VIEW_TYPE_USER;
    }

    /**
     * Decodes the file at full size into the shared dialog's image view; if decodeFile returns
     * null the view is cleared. Each call replaces the bitmap and the listener, and tapping the
     * image dismisses the dialog.
     */
    private void showImg(String replyId){
       if(dialog==null){
           dialog = new Dialog(activity,R.style.umeng_fb_speech_dialog_style);
           dialog.setContentView(R.layout.umeng_fb_image_dialog);
           Window window = dialog.getWindow();
           window.setWindowAnimations(R.style.umeng_fb_image_dialog_anim);
       }
        ImageView img = (ImageView) dialog.findViewById(R.id.umeng_fb_image_detail_imageview);
        Bitmap bitmap = BitmapFactory.decodeFile(c.b(activity,replyId));
        img.setImageBitmap(bitmap);
        dialog.show();
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
