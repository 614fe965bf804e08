// Stand-in for the Umeng feedback SDK: the conversation and the user info stay on the device (SharedPreferences); no developer replies come.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    private final SharedPreferences prefs;

    public FeedbackAgent(Context context) {
        prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    public Conversation getDefaultConversation() {
        return Conversation.load(prefs);
    }

    /** Nothing to fetch or send: the conversation is saved on the device as it grows. */
    public void sync() {
    }

    /** Null until setUserInfo has been called. */
    public UserInfo getUserInfo() {
        return new Gson().fromJson(prefs.getString("user_info", null), UserInfo.class);
    }

    public void setUserInfo(UserInfo info) {
        prefs.edit().putString("user_info", new Gson().toJson(info)).commit();
    }

    /** There is no server to send the info to: setUserInfo has already kept it. */
    public boolean updateUserInfo() {
        return true;
    }
}
