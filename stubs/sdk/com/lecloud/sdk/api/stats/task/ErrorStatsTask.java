// Stand-in for the LeCloud player SDK: the error statistics of a play are not sent anywhere.
package com.lecloud.sdk.api.stats.task;

import android.content.Context;

import java.util.Map;

public class ErrorStatsTask {

    public ErrorStatsTask(Context context) {
    }

    public void setParams(Map<String, String> params) {
    }

    public void executeOnPoolExecutor() {
    }
}
