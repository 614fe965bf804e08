// Stand-in for the Umeng feedback SDK: the feedback conversation, saved on the device as each reply is added; sync sends nothing anywhere.
package com.umeng.fb.model;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Conversation {
    private final SharedPreferences prefs;
    private final List<Reply> replies;

    private Conversation(SharedPreferences prefs, List<Reply> replies) {
        this.prefs = prefs;
        this.replies = replies;
    }

    public static Conversation load(SharedPreferences prefs) {
        List<Reply> replies = new Gson().fromJson(prefs.getString("conversation", "[]"),
                new TypeToken<List<Reply>>() {}.getType());
        return new Conversation(prefs, replies);
    }

    /** The live list: replies added later show up in it. */
    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        addUserReply(content, UUID.randomUUID().toString(), "text_reply", -1);
    }

    public void addUserReply(String content, String replyId, String contentType, float audioDuration) {
        Reply reply = new Reply();
        reply.type = "user_reply";
        reply.content_type = contentType;
        reply.content = content;
        reply.reply_id = replyId;
        reply.created_at = System.currentTimeMillis();
        replies.add(reply);
        prefs.edit().putString("conversation", new Gson().toJson(replies)).commit();
    }

    /** Hands the user's replies back as sent, and no developer replies, since no one answers. */
    public void sync(SyncListener listener) {
        listener.onSendUserReply(new ArrayList<>(replies));
        listener.onReceiveDevReply(new ArrayList<Reply>());
    }
}
