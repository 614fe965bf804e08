package com.obrinor.app.component.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.utils.StringUtils;

/**
 * Zoomable photo of the gallery and preview pages. The image is fitted to the view; pinch scales
 * it between 1x and 3x, a double tap toggles 1x/2x, and a drag pans it while it is larger than the
 * view. A pan that meets the left or right edge lets the parent pager take the drag.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MAX_SCALE = 3f;

    /**
     * Applied to the whole drawing, on top of the fit.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnPhotoTapListener onPhotoTapListener;
    private int defaultResId;
    private int imageWidth, imageHeight;
    private boolean loadFaile;

    private final BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            setImageSize(imageInfo);
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            setImageSize(imageInfo);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            loadFaile = true;
        }
    };

    public PhotoDraweeView(Context context) {
        super(context);
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = Math.max(1 / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixBounds();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float left = getDisplayRect().left;
                matrix.postTranslate(-distanceX, -distanceY);
                fixBounds();
                if (!scaleDetector.isInProgress() && Math.abs(getDisplayRect().left - left) < 1) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float factor = getScale() > 1 ? 1 / getScale() : 2;
                matrix.postScale(factor, factor, e.getX(), e.getY());
                fixBounds();
                return true;
            }

            /**
             * x and y are the tap's place in the photo, as fractions of its shown width and height.
             */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onPhotoTapListener != null) {
                    RectF rect = getDisplayRect();
                    onPhotoTapListener.onPhotoTap(PhotoDraweeView.this, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setImage(String thumbUrl, String largeUrl) {
        load(Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(thumbUrl))
                .setImageRequest(ImageRequest.fromUri(largeUrl)));
    }

    public void setImage(FrescoImgView.ImageType type, String path) {
        load(Fresco.newDraweeControllerBuilder().setUri(StringUtils.formatFrescoImg(type) + path));
    }

    private void load(PipelineDraweeControllerBuilder builder) {
        loadFaile = false;
        imageWidth = imageHeight = 0;
        matrix.reset();
        setController(builder.setControllerListener(controllerListener).setOldController(getController()).build());
    }

    private void setImageSize(ImageInfo imageInfo) {
        imageWidth = imageInfo.getWidth();
        imageHeight = imageInfo.getHeight();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener onPhotoTapListener) {
        this.onPhotoTapListener = onPhotoTapListener;
    }

    /**
     * The image shown while loading and when loading fails.
     */
    public void setDefaultResId(int defaultResId) {
        this.defaultResId = defaultResId;
        getHierarchy().setPlaceholderImage(defaultResId);
        getHierarchy().setFailureImage(defaultResId);
    }

    public int getDefaultResId() {
        return defaultResId;
    }

    public boolean isLoadFaile() {
        return loadFaile;
    }

    /**
     * The loaded image's width (the thumbnail's until the large one arrives); before any image
     * has loaded, the view's own width, so a caller's aspect ratio stays defined.
     */
    public int getImageWidth() {
        return imageWidth > 0 ? imageWidth : getWidth();
    }

    public int getImageHeight() {
        return imageHeight > 0 ? imageHeight : getHeight();
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Where the photo is drawn in the view: fitted to the view, then moved by the matrix.
     */
    private RectF getDisplayRect() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        if (imageWidth > 0 && imageHeight > 0) {
            float fit = Math.min((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
            float w = imageWidth * fit, h = imageHeight * fit;
            rect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        }
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * Along each side the photo is centred while smaller than the view, and otherwise leaves no
     * gap at the view's edges.
     */
    private void fixBounds() {
        RectF rect = getDisplayRect();
        matrix.postTranslate(fixOffset(rect.left, rect.right, getWidth()), fixOffset(rect.top, rect.bottom, getHeight()));
        invalidate();
    }

    private static float fixOffset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // A zoomed photo or a pinch keeps the touch from the pager; onScroll hands it back at
            // an edge.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1 || event.getPointerCount() > 1);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
