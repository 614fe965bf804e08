// Stand-in for the LeCloud player SDK: the ids of a live stream, with a stream id per video type.
package com.lecloud.sdk.api.md.entity.live;

import java.util.HashMap;
import java.util.Map;

public class LiveInfo {
    private String liveId;
    private final Map<String, String> streamIds = new HashMap<>();

    public String getLiveId() {
        return liveId;
    }

    public String getStreamIdByVtype(String vtype) {
        return streamIds.get(vtype);
    }
}
