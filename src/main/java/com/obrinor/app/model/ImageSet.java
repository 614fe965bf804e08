/*
 * Parcelable folder of images with a name, path, image count, cover image and image list. Two sets
 * are equal when their path and name match ignoring case, and hashCode lowercases each character
 * so that it agrees with that rule. Fields go into and come out of a Parcel in one fixed order, so
 * the constructor and writeToParcel must change together.
 */
package com.obrinor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Represents a set of images in a certain folder.
 */
public class ImageSet implements Parcelable {
    public String name; // the folder name
    public String path; // the folder path
    public int count = 0; // amount of images
    public ImageItem cover; // the cover image

    public ArrayList<ImageItem> imageItems;

    public ImageSet() {
    }

    /**
     * Reads in the same order writeToParcel writes: name, path, count, cover, then the list.
     * Changing one side without the other misreads every later field.
     */
    protected ImageSet(Parcel in) {
        name = in.readString();
        path = in.readString();
        count = in.readInt();
        cover = in.readParcelable(ImageItem.class.getClassLoader());
        imageItems = in.createTypedArrayList(ImageItem.CREATOR);
    }

    /**
     * A non-ImageSet argument makes the cast throw; the exception is printed and the check falls
     * back to Object identity. A null argument casts without error and returns false.
     */
    @Override
    public boolean equals(Object o) {
        try {
            ImageSet other = (ImageSet) o;
            if (other == null) {
                return false;
            }
            // Two null paths or names count as equal, but a null against a non-null does not.
            return sameIgnoreCase(this.path, other.path)
                    && sameIgnoreCase(this.name, other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return 31 * caseInsensitiveHash(path) + caseInsensitiveHash(name);
    }

    private static boolean sameIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Folding each char through upper then lower case keeps the hash equal for strings that
     * equalsIgnoreCase accepts, e.g. "DCIM" and "dcim" both hash like "dcim".
     */
    private static int caseInsensitiveHash(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(count);
        dest.writeParcelable(cover, flags);
        dest.writeTypedList(imageItems);
    }

    public static final Creator<ImageSet> CREATOR = new Creator<ImageSet>() {
        @Override
        public ImageSet createFromParcel(Parcel source) {
            return new ImageSet(source);
        }

        @Override
        public ImageSet[] newArray(int size) {
            return new ImageSet[size];
        }
    };
}
