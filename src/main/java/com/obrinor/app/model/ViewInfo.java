/*
 * Carries a thumbnail's on-screen rectangle and its index among its siblings between screens as a
 * Parcelable. The Parcel constructor and writeToParcel must keep the same field order, and CREATOR
 * is what Android uses to rebuild the object on the receiving side.
 */
package com.obrinor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a tapped thumbnail sits on screen (and its index among its siblings), handed to the
 * gallery for its zoom-in animation.
 */
public class ViewInfo implements Parcelable {
    private int left;
    private int top;
    private int width;
    private int height;
    private int positionInParent;

    public ViewInfo() {
    }

    /**
     * Reads the five ints in exactly the order writeToParcel writes them; swapping any two would
     * mix up left, top, width and height.
     */
    protected ViewInfo(Parcel in) {
        left = in.readInt();
        top = in.readInt();
        width = in.readInt();
        height = in.readInt();
        positionInParent = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(positionInParent);
    }

    @Override
    public int describeContents() {
        // 0, as the object holds only ints and no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to unparcel the object; without it, reading a
     * ViewInfo from an Intent fails.
     */
    public static final Creator<ViewInfo> CREATOR = new Creator<ViewInfo>() {
        @Override
        public ViewInfo createFromParcel(Parcel source) {
            return new ViewInfo(source);
        }

        @Override
        public ViewInfo[] newArray(int size) {
            return new ViewInfo[size];
        }
    };

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPositionInParent() {
        return positionInParent;
    }

    public void setPositionInParent(int positionInParent) {
        this.positionInParent = positionInParent;
    }
}
