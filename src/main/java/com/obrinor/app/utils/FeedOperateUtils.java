/*
 * Sends feed actions to the server as POST requests through NetClient: delete, the collection
 * operation, praise and comment removal. Each response is parsed as a String and passed to the
 * caller's callback. delete and praised also log an analytics event against the activity on top of
 * ActivityStacks.
 */
package com.obrinor.app.utils;

import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedOperateUtils {

    public static void delete(long feedId, HttpDataCallback<String> callback) {
        // The event is tied to whatever activity is currently at the top of the app's activity
        // stack, not necessarily the caller's screen.
        MobclickAgent.onEvent(ActivityStacks.getInstance().peek(), "feed_delete_click");
        RequestImp requestImp = RequestCreator.justId(feedId);
        NetClient.post("v3/feed/delete/", requestImp, String.class, callback);
    }

    public static void collection(long feedId, int opType, HttpDataCallback<String> callback) {
        RequestImp requestImp = new RequestImp();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", feedId);
            // opType is sent unchanged, so the caller chooses the operation code.
            jsonObject.put("opType", opType);
        } catch (JSONException e) {
            // A JSONException only prints the stack trace, and the request is still posted with
            // whatever fields were set before the failure.
            e.printStackTrace();
        }
        requestImp.setRequestBody(jsonObject);
        NetClient.post("v3/feed/collection", requestImp, String.class, callback);
    }

    public static void praised(long feedId, HttpDataCallback<String> callback) {
        MobclickAgent.onEvent(ActivityStacks.getInstance().peek(), "feed_good_click");
        RequestImp requestImp = RequestCreator.praise(feedId, 1);
        NetClient.post("v3/feed/praise", requestImp, String.class, callback);
    }

    public static void deleteComment(long feedId, long commentId, HttpDataCallback<String> callback) {
        RequestImp requestImp = new RequestImp();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("feedId", feedId);
            jsonObject.put("commentId", commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(jsonObject);
        NetClient.post("v3/feed/comment/del", requestImp, String.class, callback);
    }
}
