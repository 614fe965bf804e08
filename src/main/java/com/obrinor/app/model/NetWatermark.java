package com.obrinor.app.model;

/**
 * Describes one watermark image offered over the network. It extends BaseRichPhoto with normal and
 * thumbnail URLs, local file paths for both, a type, a sort position, an update time and download
 * bookkeeping. Equality and hashing add the two URLs to whatever the base class compares.
 */
public class NetWatermark extends BaseRichPhoto {

    /**
     * 网络图
     */
    private String urlNormal;
    /**
     * 网络缩略图
     */
    private String urlThumb;
    /**
     * 图片标记
     */
    private int type;
    /**
     * 下载状态
     */
    public int downState;
    /**
     * 用来标识下载的图片是缩略图还是大图
     */
    private int downloadType;
    /**
     * 水印排序号
     */
    private int position;
    /**
     * 更新时间
     */

    private long updateTime;
    private int alreadyAdded = 0;
    /**
     * 本地图的绝对地址
     */
    private String localNormalPath;
    /**
     * 本地缩略图的绝对地址
     */
    private String localThumbPath;
    /**
     * Download state codes. They are static and not final, so they are shared by all instances and
     * can be reassigned.
     */
    public static int STATE_NONE = 0;
    public static int STATE_LOADING = 18;
    public static int STATE_SUCCESS = 19;
    public static int STATE_FAILE = 20;

    /**
     * Pins the serialized form's version, so instances stored or passed earlier still deserialize
     * after compatible class changes.
     */
    private static final long serialVersionUID = 58476734556390731L;

    /**
     * Reads and writes the inherited name field and adds no behaviour of its own.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getUrlNormal() {
        return urlNormal;
    }

    public void setUrlNormal(String urlNormal) {
        this.urlNormal = urlNormal;
    }

    public String getUrlThumb() {
        return urlThumb;
    }

    public void setUrlThumb(String urlThumb) {
        this.urlThumb = urlThumb;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getAlreadyAdded() {
        return alreadyAdded;
    }

    public void setAlreadyAdded(int alreadyAdded) {
        this.alreadyAdded = alreadyAdded;
    }

    public String getLocalNormalPath() {
        return localNormalPath;
    }

    public void setLocalNormalPath(String localNormalPath) {
        this.localNormalPath = localNormalPath;
    }

    public String getLocalThumbPath() {
        return localThumbPath;
    }

    public void setLocalThumbPath(String localThumbPath) {
        this.localThumbPath = localThumbPath;
    }

    /**
     * The base class must judge the two objects equal first. After that only urlNormal and
     * urlThumb are compared, with two nulls counting as equal; local paths, type, position and
     * download fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NetWatermark that = (NetWatermark) o;

        if (urlNormal != null ? !urlNormal.equals(that.urlNormal) : that.urlNormal != null)
            return false;
        return urlThumb != null ? urlThumb.equals(that.urlThumb) : that.urlThumb == null;

    }

    /**
     * Starts from the base hash and mixes in the two URLs that equals compares, with null counting
     * as 0, so equal watermarks hash alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (urlNormal != null ? urlNormal.hashCode() : 0);
        result = 31 * result + (urlThumb != null ? urlThumb.hashCode() : 0);
        return result;
    }
}
