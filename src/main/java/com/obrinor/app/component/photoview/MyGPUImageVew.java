/*
 * Extends the GPUImage library's view with tap reporting, a cropped capture of the rendered frame,
 * and bitmap release. onTouchEvent pairs an ACTION_DOWN with the next ACTION_UP through the down
 * flag, then passes the up position to the listener set by setOnViewTapListener. getSuitablePic
 * captures the current rendering and cuts a crop from it, and release frees the bitmap held by the
 * underlying GPUImage.
 */
package com.obrinor.app.component.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MyGPUImageVew extends GPUImageView {

    /**
     * Set on ACTION_DOWN and cleared by the compareAndSet on ACTION_UP, so each down yields at
     * most one tap callback.
     */
    private AtomicBoolean down = new AtomicBoolean(false);

    private OnViewTapListener onViewTapListener;

    public MyGPUImageVew(Context context) {
        this(context, null);
    }

    public MyGPUImageVew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                down.set(true);
                break;
            case MotionEvent.ACTION_UP:
                if (down.compareAndSet(true, false)) {
                    if (onViewTapListener != null)
                        onViewTapListener.onViewTap(this, event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                System.out.print("");
                break;
        }

        // Returning true for every action keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }

    public OnViewTapListener getOnViewTapListener() {
        return onViewTapListener;
    }

    public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        this.onViewTapListener = onViewTapListener;
    }

    /**
     * 获取控件中合适大小的bitmap
     *
     * @param originalW bitmap的宽
     * @param originalH bitmap的高
     */
    public Bitmap getSuitablePic(int originalW, int originalH) {
        // Cuts an originalW x originalH crop, limited to the capture size, from the captured view,
        // centred on one axis only.
        // Example: capture 1080 wide, originalW 720, so x starts at (1080-720)/2 = 180. Returns
        // null if capture is interrupted or yields nothing, or if either size is not positive.
        Bitmap bitmap = null, wholeBitmap = null;
        try {
            // If capture is interrupted, wholeBitmap stays null and the method returns null.
            wholeBitmap = capture();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (wholeBitmap != null) {
            int wholeW = wholeBitmap.getWidth();
            int wholeH = wholeBitmap.getHeight();
            if (wholeH != 0 && wholeW != 0) {
                if (originalW > 0 && originalH > 0) {
                    int cropW = Math.min(originalW, wholeW);
                    int cropH = Math.min(originalH, wholeH);
                    // Portrait or square requests are centred horizontally and cut from the top,
                    // and landscape ones are centred vertically and cut from the left. Example:
                    // capture 1080x1920, request 1280x720 gives cropW 1080, cropH 720 and y =
                    // (1920-720)/2 = 600.
                    if (originalH >= originalW) {
                        bitmap = Bitmap.createBitmap(wholeBitmap, (wholeW - cropW) / 2, 0, cropW, cropH);
                    } else {
                        bitmap = Bitmap.createBitmap(wholeBitmap, 0, (wholeH - cropH) / 2, cropW, cropH);
                    }
                    // The full capture is recycled once the crop has been cut from it.
                    wholeBitmap.recycle();
                }
            }
        }
        return bitmap;
    }

    /**
     * Recycles the GPUImage's bitmap unless it is already recycled, then deletes its image. Does
     * nothing when getGPUImage returns null.
     */
    public void release() {
        if (getGPUImage() != null) {
            Bitmap bitmap = getGPUImage().getBitmap();
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
            getGPUImage().deleteImage();
        }
    }
}
