// Stand-in for GPUImage's view: shows the picture unfiltered in an ImageView; capture() gives back a copy of it.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

public class GPUImageView extends FrameLayout {
    private final GPUImage gpuImage = new GPUImage();
    private final ImageView imageView;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        imageView.setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    public void setImage(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        gpuImage.setImage(bitmap);
        imageView.setImageBitmap(bitmap);
    }

    /** There is no renderer: the picture stays unfiltered. */
    public void setFilter(GPUImageFilter filter) {
    }

    public void requestRender() {
        imageView.invalidate();
    }

    /** A new, mutable copy of the picture; null when there is none. */
    public Bitmap capture() throws InterruptedException {
        Bitmap bitmap = gpuImage.getBitmap();
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
