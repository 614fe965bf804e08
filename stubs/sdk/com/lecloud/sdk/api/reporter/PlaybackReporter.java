// Stand-in for the LeCloud player SDK: play reports are not sent anywhere.
package com.lecloud.sdk.api.reporter;

import android.content.Context;

public class PlaybackReporter {

    public PlaybackReporter(Context context) {
    }

    public void setContentId(String contentId) {
    }

    public void reportPlayStart(long videoLength, long videoPlayed) {
    }

    public void reportPlayEnd(long videoLength, long videoPlayed) {
    }
}
