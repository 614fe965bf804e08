// Stand-in for the LeCloud player SDK: where PlayStats reads the play times (ms) and rates of the player.
package com.lecloud.sdk.api.stats.playback;

public interface PlayTimeSource {
    long getDuration();

    long getCurrentPosition();

    int getMr();

    int getGslbr();

    int getJoint();
}
