package com.obrinor.app.model;

import java.io.Serializable;

/**
 * A banner picture and the link (http or app scheme) it opens.
 */
public class TopBanner implements Serializable {
    private String imgUrl;
    private String url;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }
}
