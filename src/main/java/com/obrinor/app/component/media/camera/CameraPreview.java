package com.obrinor.app.component.media.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.obrinor.app.business.base.BaseActivity;

/**
 * Shows the camera preview of CameraHelper. The camera is opened, and its preview started, when
 * the surface becomes available and again each time the window is shown after being hidden (the
 * activity releases the camera in onStop); it is released when the surface goes away. Must sit
 * in a BaseActivity.
 */
public class CameraPreview extends TextureView implements TextureView.SurfaceTextureListener {

    private TakePictureCallback takePictureCallback;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Must be set before the camera opens: CameraHelper keeps the one given when it opens.
     */
    public void setTakePictureCallback(TakePictureCallback takePictureCallback) {
        this.takePictureCallback = takePictureCallback;
    }

    private void openCamera(SurfaceTexture surface) {
        CameraHelper.getInstance().doOpenCamera((BaseActivity) getContext(), surface, new CameraHelper.CamOpenOverCallback() {
            @Override
            public void cameraHasOpened() {
                CameraHelper.getInstance().doStartPreview();
            }
        }, takePictureCallback);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && isAvailable()) {
            openCamera(getSurfaceTexture());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        CameraHelper.getInstance().doStopCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface TakePictureCallback {
        void onTakePictureComplete(String picturePath);
    }
}
