package com.obrinor.app.component.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.obrinor.app.utils.DisplayUtil;

/**
 * A sticker (watermark) over the photo of PhotoEditView. It is as large as its bitmap, scaled by
 * scale and shrunk to fit the photo, and starts centred on the photo. While the listener allows
 * it, it can be dragged within the photo; a frame shows around it during and after a drag until
 * setNoFrame. The photo is maxWidth x maxHeight, centred in the parent.
 */
public class RichPasterView extends View {

    public interface OperateRichPasterListener {
        boolean canOperate();
    }

    private Bitmap bitmap;
    private OperateRichPasterListener listener;
    private int maxWidth, maxHeight;
    private int pasterWidth, pasterHeight;
    private boolean showFrame;
    private boolean positioned;
    private float lastX, lastY;
    private Paint framePaint = new Paint();
    private Rect dst = new Rect();

    public RichPasterView(Context context, Bitmap bmp, OperateRichPasterListener listener,
                          int maxWidth, int maxHeight, float scale) {
        super(context);
        this.bitmap = bmp;
        this.listener = listener;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        float fit = Math.min(1f, Math.min(maxWidth / (bmp.getWidth() * scale), maxHeight / (bmp.getHeight() * scale)));
        pasterWidth = (int) (bmp.getWidth() * scale * fit);
        pasterHeight = (int) (bmp.getHeight() * scale * fit);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(DisplayUtil.dip2px(1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(pasterWidth, pasterHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!positioned) {
            positioned = true;
            setTranslationX(getPhotoLeft() + (maxWidth - pasterWidth) / 2);
            setTranslationY(getPhotoTop() + (maxHeight - pasterHeight) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        dst.set(0, 0, pasterWidth, pasterHeight);
        canvas.drawBitmap(bitmap, null, dst, null);
        if (showFrame) {
            canvas.drawRect(dst, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!listener.canOperate()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                showFrame = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = getTranslationX() + event.getRawX() - lastX;
                float y = getTranslationY() + event.getRawY() - lastY;
                // Kept inside the photo.
                setTranslationX(Math.max(getPhotoLeft(), Math.min(x, getPhotoLeft() + maxWidth - pasterWidth)));
                setTranslationY(Math.max(getPhotoTop(), Math.min(y, getPhotoTop() + maxHeight - pasterHeight)));
                break;
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    private int getPhotoLeft() {
        return (((View) getParent()).getWidth() - maxWidth) / 2;
    }

    private int getPhotoTop() {
        return (((View) getParent()).getHeight() - maxHeight) / 2;
    }

    /**
     * Left of the paster relative to the photo.
     */
    public float getRelativeX() {
        return getTranslationX() - getPhotoLeft();
    }

    /**
     * Top of the paster relative to the photo.
     */
    public float getRelativeY() {
        return getTranslationY() - getPhotoTop();
    }

    public void setNoFrame() {
        showFrame = false;
        invalidate();
    }

    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
