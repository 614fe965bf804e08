// Stand-in for the LeCloud player SDK: the ids of an on-demand video.
package com.lecloud.sdk.api.md.entity.vod;

public class VideoHolder {
    private String cid;
    private String pid;
    private String videoId;
    private String uu;
    private String vu;

    public String getCid() {
        return cid;
    }

    public String getPid() {
        return pid;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getUU() {
        return uu;
    }

    public String getVU() {
        return vu;
    }
}
