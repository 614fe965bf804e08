// Stand-in for the LeCloud player skin: a play time as text.
package com.lecloud.skin.ui.utils;

import java.util.Locale;

public class TimerUtils {

    /** "mm:ss", or "h:mm:ss" from an hour on; seconds in. */
    public static String stringForTime(long seconds) {
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
