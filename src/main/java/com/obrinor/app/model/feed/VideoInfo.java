/*
 * Holds a feed's video, filled from the server or through the setters when building a locally
 * published one. The isOut and isLocal flags choose how it is played (from htmlUrl or from the
 * local path in url), and isAuditing reports a video still under review or transcoding.
 */
package com.obrinor.app.model.feed;

import java.io.Serializable;

/**
 * The video of a feed. isOut: an outside video opened at htmlUrl; isLocal: a video just published
 * from this phone, played from url (its local path).
 */
public class VideoInfo implements Serializable {
    /**
     * A boxed Long, so it stays null until the server assigns an id.
     */
    private Long videoId;
    private String videoUnique;
    private String url;
    /**
     * Cover picture of the video, reusing the image URL entity of PicInfo.
     */
    private PicInfo.ImgUrlEntity headPicUrl;
    private int size;//KB
    private int timeDuration;//秒
    /**
     * 审核状态: 1审核中(转码中)
     */
    private int auditStatus;
    private boolean isOut;
    private String htmlUrl;
    private boolean isLocal;
    private String title;
    private String description;

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }

    public String getVideoUnique() {
        return videoUnique;
    }

    public void setVideoUnique(String videoUnique) {
        this.videoUnique = videoUnique;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public PicInfo.ImgUrlEntity getHeadPicUrl() {
        return headPicUrl;
    }

    public void setHeadPicUrl(PicInfo.ImgUrlEntity headPicUrl) {
        this.headPicUrl = headPicUrl;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getTimeDuration() {
        return timeDuration;
    }

    /**
     * Takes an Integer and unboxes it into the int field, so a null argument throws
     * NullPointerException.
     */
    public void setTimeDuration(Integer timeDuration) {
        this.timeDuration = timeDuration;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    /**
     * True only for status 1; every other value, including the default 0, counts as not under
     * review.
     */
    public boolean isAuditing() {
        return auditStatus == 1;
    }

    public boolean isOut() {
        return isOut;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public boolean isLocal() {
        return isLocal;
    }

    /**
     * Marks a video published from this phone, whose url is then a local file path.
     */
    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
