// Stand-in for the LeCloud player SDK: the progress statistics of a play are not sent anywhere.
package com.lecloud.sdk.api.stats.task;

import android.content.Context;

import java.util.Map;

public class ProgressStatsTask {

    public ProgressStatsTask(Context context) {
    }

    public void setParams(Map<String, String> params) {
    }

    public void executeOnPoolExecutor() {
    }
}
