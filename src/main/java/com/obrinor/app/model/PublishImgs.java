/*
 * Pairs an image's remote url and local path with its PhotoDescription list, which stays null
 * until setDescriptions is called.
 */
package com.obrinor.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * 上传图片，和描述的集合对象
 *
 * */
public class PublishImgs implements Serializable{
    public String url;
    public String localUrl;

    private List<PhotoDescription> descriptions;

    public List<PhotoDescription> getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(List<PhotoDescription> descriptions) {
        this.descriptions = descriptions;
    }
}
