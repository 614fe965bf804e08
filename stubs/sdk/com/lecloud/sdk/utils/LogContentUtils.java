// Stand-in for the LeCloud player SDK: writes the data of a play error as text, key=value per line.
package com.lecloud.sdk.utils;

import android.os.Bundle;

public class LogContentUtils {

    public static String buildLogContent(Bundle bundle, Bundle extras) {
        StringBuilder content = new StringBuilder();
        for (Bundle b : new Bundle[]{bundle, extras}) {
            if (b != null) {
                for (String key : b.keySet()) {
                    content.append(key).append('=').append(b.get(key)).append('\n');
                }
            }
        }
        return content.toString();
    }
}
