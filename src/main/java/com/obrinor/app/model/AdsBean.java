/*
 * Ad banner model holding display time, click link and link type, image url and file size, with an
 * id inherited from IdBean.
 */
package com.obrinor.app.model;

/**
 * 广告条
 */

public class AdsBean extends IdBean {
    public int time; // 时间
    public String link; // 点击事件, 链接
    public String picUrl; // 图片地址
    public int linkType; // 点击事件, 链接类型

    public long fileSize; // 文件大小

    /**
     * Lists only this class's fields, not the inherited id or uname.
     */
    @Override
    public String toString() {
        return "AdsBean{" +
                "time=" + time +
                ", link='" + link + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", linkType=" + linkType +
                ", fileSize=" + fileSize +
                '}';
    }
}
