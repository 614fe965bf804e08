// Stand-in for the LeCloud player SDK: there is no cloud service to set up, so these calls change nothing.
package com.lecloud.sdk.config;

import android.content.Context;

public class LeCloudPlayerConfig {

    public static void setHostType(int hostType) {
    }

    public static void init(Context context) {
    }

    public static void destory() {
    }
}
