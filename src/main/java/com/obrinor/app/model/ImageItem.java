package com.obrinor.app.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.lang.ref.SoftReference;

/**
 * A local picture or video of the media picker. Parcelable only (not Serializable), and equal by
 * path, so a selection that went through an Intent still matches the items of a new scan.
 */
public class ImageItem implements Parcelable {
    public String path;
    public boolean selected;
    /**
     * 视频缩略图, 不随Parcel传递
     */
    public SoftReference<Bitmap> thumbnail;
    /**
     * 视频时长(毫秒)
     */
    public long duration;
    /**
     * 文件大小(字节)
     */
    public long time;

    public ImageItem() {
    }

    public ImageItem(String path) {
        this.path = path;
    }

    protected ImageItem(Parcel in) {
        path = in.readString();
        selected = in.readByte() != 0;
        duration = in.readLong();
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeLong(duration);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel source) {
            return new ImageItem(source);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return TextUtils.equals(path, ((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
