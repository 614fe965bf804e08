/*
 * Describes one picture of a feed entry by an id, three ImgUrlEntity references and a list of
 * PhotoDescription entries. PicInfo and its nested ImgUrlEntity both implement value equality.
 * equals compares every field with null checks, and hashCode combines the same fields with the
 * multiply-by-31 pattern, so equal objects give equal hashes.
 */
package com.obrinor.app.model.feed;

import com.obrinor.app.model.PhotoDescription;

import java.io.Serializable;
import java.util.List;

public class PicInfo implements Serializable {
    private long picId;
    private ImgUrlEntity bmiddle;
    private ImgUrlEntity large;
    private ImgUrlEntity thumbnail;
    private List<PhotoDescription> descriptions;

    public void setPicId(long picId) {
        this.picId = picId;
    }

    public void setBmiddle(ImgUrlEntity bmiddle) {
        this.bmiddle = bmiddle;
    }

    public void setLarge(ImgUrlEntity large) {
        this.large = large;
    }

    public void setThumbnail(ImgUrlEntity thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getPicId() {
        return picId;
    }

    public ImgUrlEntity getBmiddle() {
        return bmiddle;
    }

    public ImgUrlEntity getLarge() {
        return large;
    }

    public ImgUrlEntity getThumbnail() {
        return thumbnail;
    }

    public List<PhotoDescription> getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(List<PhotoDescription> descriptions) {
        this.descriptions = descriptions;
    }

    /**
     * Compares picId first, then each image reference null-safely, then the descriptions list. Two
     * pictures with the same picId but different URLs are not equal. The descriptions comparison
     * uses List.equals, so element order matters.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PicInfo picInfo = (PicInfo) o;

        if (picId != picInfo.picId) return false;
        if (bmiddle != null ? !bmiddle.equals(picInfo.bmiddle) : picInfo.bmiddle != null)
            return false;
        if (large != null ? !large.equals(picInfo.large) : picInfo.large != null)
            return false;
        if (thumbnail != null ? !thumbnail.equals(picInfo.thumbnail) : picInfo.thumbnail != null)
            return false;
        return !(descriptions != null ? !descriptions.equals(picInfo.descriptions) : picInfo.descriptions != null);

    }

    /**
     * Starts from the folded picId and mixes in each field as 31 * result + hash, using 0 for
     * null. Example: picId 5 with every other field null gives 5 * 31^4 = 4617605.
     */
    @Override
    public int hashCode() {
        int result = (int) (picId ^ (picId >>> 32));
        result = 31 * result + (bmiddle != null ? bmiddle.hashCode() : 0);
        result = 31 * result + (large != null ? large.hashCode() : 0);
        result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
        result = 31 * result + (descriptions != null ? descriptions.hashCode() : 0);
        return result;
    }

    /**
     * One image variant: a URL with width and height, compared by value.
     */
    public static class ImgUrlEntity implements Serializable {
        private int height;
        private String url;
        private int width;

        public void setHeight(int height) {
            this.height = height;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Compares height and width first, then url null-safely.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ImgUrlEntity that = (ImgUrlEntity) o;

            if (height != that.height) return false;
            if (width != that.width) return false;
            return !(url != null ? !url.equals(that.url) : that.url != null);

        }

        /**
         * Example: height 100, url null and width 50 give (100 * 31 + 0) * 31 + 50 = 96150.
         */
        @Override
        public int hashCode() {
            int result = height;
            result = 31 * result + (url != null ? url.hashCode() : 0);
            result = 31 * result + width;
            return result;
        }
    }
}
