/*
 * Holds one post's fields from editing through upload. The type is fixed by the constructor, the
 * images list exists from the start, and the rest is filled through setters. Serializing an
 * instance also needs every object in sportsList, topics and images to be serializable. The boxed
 * setters for sportType, size and time take primitives, so once set, those values can no longer go
 * back to null.
 */
package com.obrinor.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A post being published (or kept as a draft): type 1 photo, 2 video, 3 article. Optional values
 * are boxed and left out of the request while null.
 */
public class PublishBean implements Serializable {
    /**
     * No setter: a bean's type never changes after construction.
     */
    private int type;
    /**
     * Primitive, so it reads 0 until setFeedId is called.
     */
    private long feedId;
    private String title;
    private String content;
    private int permission;
    private int source;//1:个人, 2:圈子, 3:公共主页, 4:活动
    /**
     * Null means no source id is set; setSourceId accepts null, unlike the sportType setter.
     */
    private Long sourceId;
    /**
     * setSportType(int) autoboxes, so getSportType returns null only before the first call.
     */
    private Integer sportType;
    private List<SportsItemBean> sportsList;
    private List<Topic> topics;
    /**
     * Never null; getImages returns this same list, so images are added by calling add on it.
     */
    private List<PublishImgs> images = new ArrayList<>();
    /**
     * 视频本地路径
     */
    private String fileUrl;
    /**
     * 视频封面本地路径
     */
    private String uploadFilePath;
    private String coverUrl;
    /**
     * Kilobytes, unlike ImageItem.time, which holds the file size in bytes.
     */
    private Integer size;//KB
    private Integer time;//秒
    /**
     * Boxed like sourceId, and its setter accepts null, so it can be cleared.
     */
    private Long videoId;
    private String videoUnique;

    public PublishBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public Integer getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public List<SportsItemBean> getSportsList() {
        return sportsList;
    }

    public void setSportsList(List<SportsItemBean> sportsList) {
        this.sportsList = sportsList;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    public List<PublishImgs> getImages() {
        return images;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public void setUploadFilePath(String uploadFilePath) {
        this.uploadFilePath = uploadFilePath;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public Long getVideoId() {
        return videoId;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }

    public String getVideoUnique() {
        return videoUnique;
    }

    public void setVideoUnique(String videoUnique) {
        this.videoUnique = videoUnique;
    }
}
