// Stand-in for the Umeng analytics SDK: events and page visits are accepted and dropped, nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static class UMAnalyticsConfig {
        final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.channel = channel;
        }
    }

    /** Keeps the channel, which AnalyticsConfig.getChannel gives back. */
    public static void startWithConfigure(UMAnalyticsConfig config) {
        AnalyticsConfig.channel = config.channel;
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
