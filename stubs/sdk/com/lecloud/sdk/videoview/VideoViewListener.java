// Stand-in for the LeCloud player SDK: told of each player event (code and its data).
package com.lecloud.sdk.videoview;

import android.os.Bundle;

public interface VideoViewListener {
    void onStateResult(int event, Bundle bundle);
}
