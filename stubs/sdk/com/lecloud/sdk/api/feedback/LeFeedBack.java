// Stand-in for the LeCloud player SDK: play errors are not reported anywhere.
package com.lecloud.sdk.api.feedback;

import android.content.Context;

import java.util.Map;

public class LeFeedBack {

    public static void postPlayError(Context context, Map<String, String> params) {
    }
}
