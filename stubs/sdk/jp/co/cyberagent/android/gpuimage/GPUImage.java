// Stand-in for GPUImage: holds the picture to show; no filter is rendered, so the picture is given back as it was set.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {

    public enum ScaleType {
        CENTER_INSIDE
    }

    private Bitmap bitmap;

    void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The picture set last, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void deleteImage() {
        bitmap = null;
    }
}
