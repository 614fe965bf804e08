package com.obrinor.app.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * What SinaShareActivity shares to Weibo (its Serializable extra).
 */
public class SinaShareEntity implements Serializable {
    public String title;
    public String description;
    public String url;
    /**
     * A Bitmap is not Serializable, so the thumbnail does not travel with the extra.
     */
    public transient Bitmap thumBitmap;
}
