/*
 * Holds the Weibo settings as constants: app key, redirect URL, permission scope, user-info
 * endpoint and cache path, and builds transaction ids.
 */
package com.obrinor.app.business.thirdplatform.sinawb;

public class SinaUtils {

    public static final String APP_ID = "YOUR_WEIBO_APP_KEY";
    public static final String REDIRECT_URL = "http://share-app.example";

    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    /**
     * Not final, so changing it at runtime changes every later transaction id.
     */
    public static String WEIBO = "sina_weibo";
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String SINA_USRINFO_URL = "https://api.weibo.com/2/users/show.json";
    public static final String SINA_CACHE = "thirdlogin/sinauser";


    /**
     * Appends the WEIBO tag to the current time in milliseconds; for example, a time of 1234 gives
     * "1234sina_weibo".
     */
    public static String getWeiboTransaction() {
        return (String.valueOf(System.currentTimeMillis()) + WEIBO);
    }
}
