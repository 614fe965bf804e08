/*
 * Owns the single android.hardware.Camera used by the camera screen. It opens the camera onto a
 * SurfaceTexture, sets sizes, focus and flash, runs the preview, switches between back and front
 * cameras and turns a JPEG capture into a saved file. One instance from getInstance keeps the open
 * camera, the texture, the owning activity and the capture callback between calls. doOpenCamera
 * must run first to store the texture and activity; doStartPreview then binds the texture and
 * calls initCamera, which sets isPreviewing. doTakePicture clears that flag, the JPEG callback
 * saves the image on a background task and restarts the preview, and doStopCamera releases the
 * camera.
 */
package com.obrinor.app.component.media.camera;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.FileUtils;
import com.obrinor.app.utils.Logger;

import java.io.File;
import java.util.List;

public class CameraHelper {

    private String TAG="camera";
    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls receive the same
     * object.
     */
    private static CameraHelper mCameraHelper;

    private Camera mCamera;
    private Camera.Parameters mParams;
    private BaseActivity activity;
    private CameraPreview.TakePictureCallback takePictureCallback;
    private SurfaceTexture texture;
    private int mScreenWidth,mScreenHeight;
    /**
     * Set to portrait in doOpenCamera, which selects the 90-degree rotation and the square crop in
     * getProperBitmap.
     */
    private int mOrientation;
    /**
     * mRotationFlag holds the display rotation; mRotationDegree is the angle the saved JPEG is
     * turned by, and it is negated for the front camera.
     */
    private int mRotationDegree,mRotationFlag;
    private final int ROTATION_0=0,ROTATION_90=90,ROTATION_180=180,ROTATION_270=270;//旋转标记
    /**
     * True only while a preview runs; doTakePicture checks it so that only one capture is in
     * progress at a time.
     */
    private boolean isPreviewing=false;

    /**
     * Last flash mode stored by setCameraFlashState; initCamera resets it to auto for the front
     * camera.
     */
    private String flashState = Camera.Parameters.FLASH_MODE_AUTO;

    /**
     * Facing of the open camera; doOpenCamera resets it to back because Camera.open() opens the
     * first back-facing camera.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

    private CameraHelper() {
    }

    public static synchronized CameraHelper getInstance() {
        if (mCameraHelper == null) {
            mCameraHelper = new CameraHelper();
        }
        return mCameraHelper;
    }

    public void doOpenCamera(BaseActivity activity,SurfaceTexture surfaceTexture,CamOpenOverCallback callback,CameraPreview.TakePictureCallback takePictureCallback) {
        Logger.i(TAG, "Camera open....");
        try {
            mCamera = Camera.open();
            mCamera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int i, Camera camera) {
                    camera.release();
                }
            });
        } catch (Exception e) {
            // On failure the open callback is not called, and doStopCamera releases any camera
            // still held from an earlier open.
            UIHelper.showEdnToast("相机打开失败，请检查相机权限是否已经允许，然后重新进入此页面");
            doStopCamera();
            return;
        }

        mScreenWidth = DisplayUtil.getScreenWidth();
        mScreenHeight = DisplayUtil.getScreenHeight();
        mOrientation = Configuration.ORIENTATION_PORTRAIT;

        this.texture = surfaceTexture;
        this.activity = activity;
        this.takePictureCallback = takePictureCallback;
        cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

        //获取Activity现在的方向（纵向）
        mRotationFlag=this.activity.getWindowManager().getDefaultDisplay().getRotation();
        //设置相机当前的方向（纵向或向右横向或向左横向）
        if(mOrientation==Configuration.ORIENTATION_LANDSCAPE)//横向相机
        {
            if(mRotationFlag==Surface.ROTATION_90)
            {
                mRotationDegree=ROTATION_0;
            }
            else if(mRotationFlag==Surface.ROTATION_270)
            {
                mRotationDegree=ROTATION_180;
            }
        }
        else//纵向相机
        {
            // mOrientation is set to portrait just above, so this branch applies and saved
            // pictures are turned 90 degrees, matching setDisplayOrientation(90) in initCamera.
            mRotationDegree=ROTATION_90;
        }
        Logger.i(TAG, "Camera open over....");
        // Reached only after a successful open.
        callback.cameraHasOpened();
    }

    public void doStartPreview() {
        Logger.i(TAG, "doStartPreview...");
        if (isPreviewing) {
            mCamera.stopPreview();
        }else{
            // From the stopped state the texture is bound first, because initCamera starts the
            // preview on it.
            if (mCamera != null) {
                try {
                    mCamera.setPreviewTexture(texture);
                    //当相机打开并显示时才能获取预览参数
                    initCamera();
                } catch (Exception e) {
                    e.printStackTrace();
                    UIHelper.showEdnToast("相机打开失败，请检查相机权限是否已经允许，然后重新进入此页面");
                }
            }
        }
    }

    /**
     * Does nothing when no camera is open, so it can be called repeatedly. mCamera is cleared even
     * if release throws, so the next open starts from no camera.
     */
    public void doStopCamera() {
        if (mCamera != null) {
            isPreviewing=false;
            try {
                mCamera.setPreviewCallback(null);
                mCamera.setPreviewTexture(null);
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera = null;
        }
    }

    public void doTakePicture(){
        // Taps are ignored unless a preview is running. The flag is cleared here until the
        // saved picture has been handed over.
        if(isPreviewing && mCamera != null){
            isPreviewing = false;
            // No raw callback is passed; the shutter callback only logs, and mJpegPictureCallback
            // saves the image.
            mCamera.takePicture(mShutterCallback, null, mJpegPictureCallback);
        }
    }

    /**
     * Finds the first camera whose facing is opposite to the current one, releases the current
     * camera, opens the new one and restarts the preview. For example, on the back camera it
     * searches for CAMERA_FACING_FRONT; if there is no such camera the loop ends with no change
     * and the current facing is returned. If opening fails, no camera stays open, cameraFacing is
     * unchanged and the back constant is returned.
     */
    public int switchCamera(){
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int toCameraFacing = cameraFacing== Camera.CameraInfo.CAMERA_FACING_BACK?Camera.CameraInfo.CAMERA_FACING_FRONT: Camera.CameraInfo.CAMERA_FACING_BACK; //切换相机facing
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == toCameraFacing) {
                doStopCamera(); //打开新相机前释放当前相机
                try {
                    mCamera = Camera.open(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    UIHelper.showEdnToast("照相设备正被占用，或没有照相设备");
                    doStopCamera();
                    return Camera.CameraInfo.CAMERA_FACING_BACK;
                }
                cameraFacing = toCameraFacing;
                doStartPreview();
                break;
            }
        }
        return cameraFacing;
    }

    /**
     * Ignored when no camera is open, and flashState is then not updated either; otherwise the
     * mode is written straight into the live parameters.
     */
    public void setCameraFlashState(String flashType){
        if (mCamera != null) {
            flashState = flashType;
            Camera.Parameters cameraParameters = mCamera.getParameters();
            cameraParameters.setFlashMode(flashType);
            mCamera.setParameters(cameraParameters);
        }
    }

    /**
     * Applies JPEG output, picture and preview sizes chosen by CamParaUtil, continuous focus where
     * supported and, for the front camera, auto flash. All parameters are set before startPreview,
     * and isPreviewing becomes true only after the preview starts.
     */
    private void initCamera() {
        if(mCamera!=null){
            mParams = mCamera.getParameters();
            mParams.setPictureFormat(ImageFormat.JPEG);//设置照片的输出格式：jpg
            //相机适配，获得合适的PreviewSize和PictureSize
            //设置PreviewSize和PictureSize
            Size pictureSize= CamParaUtil.getInstance().getPropSize(mParams.getSupportedPictureSizes(), mScreenWidth, mScreenHeight, mOrientation);
            mParams.setPictureSize(pictureSize.width,pictureSize.height);
            Size previewSize=CamParaUtil.getInstance().getPropSize(mParams.getSupportedPreviewSizes(), mScreenWidth, mScreenHeight, mOrientation);
            mParams.setPreviewSize(previewSize.width,previewSize.height);

            //设置对焦模式
            List<String> focusModes = mParams.getSupportedFocusModes();
            if (Build.VERSION.SDK_INT >= 14){
                // A focus mode is set only when its string is in the supported list; the API level
                // chooses between the picture and the video continuous modes.
                if(focusModes.contains("continuous-picture")) {
                    mParams.setFocusMode("continuous-picture");
                }
            }else {
                if(focusModes.contains("continuous-video")) {
                    mParams.setFocusMode("continuous-video");
                }
            }
            // The front camera is set to auto flash where supported, and flashState follows.
            if(isFrontFacing()){
                flashState = Camera.Parameters.FLASH_MODE_AUTO;
                List<String> flashModes = mParams.getSupportedFlashModes();
                if(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    mParams.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
            }
            // Turns the on-screen preview 90 degrees for the portrait layout; the saved JPEG is
            // rotated separately in getProperBitmap.
            mCamera.setDisplayOrientation(90);
            mCamera.setParameters(mParams);
            mCamera.startPreview();
            isPreviewing=true;

            //重新读取参数
            mParams = mCamera.getParameters();
            Logger.i(TAG,"最终设置:PreviewSize--With = "+mParams.getPreviewSize().width
                    +"Height = "+mParams.getPreviewSize().height);
            Logger.i(TAG,"最终设置:PictureSize--With = "+mParams.getPictureSize().width
                    +"Height = "+mParams.getPictureSize().height);
        }
    }

    /**
     * 是否是前置摄像头
     */
    public boolean isFrontFacing(){
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }



	/*为了实现拍照的快门声音及拍照保存照片需要下面三个回调变量*/
    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback()
            //快门按下的回调，在这里我们可以设置类似播放“咔嚓”声之类的操作。默认的就是咔嚓。
    {
        public void onShutter() {
            Logger.i(TAG,"myShutterCallback:onShutter...");
        }
    };
    Camera.PictureCallback mRawCallback = new Camera.PictureCallback()
    // 拍摄的未压缩原数据的回调,可以为null
    {
        public void onPictureTaken(byte[] data, Camera camera) {
            Logger.i(TAG,"myRawCallback:onPictureTaken...");
        }
    };
    Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback()
    //对jpeg图像数据的回调,最重要的一个回调
    {
        public void onPictureTaken(final byte[] data, Camera camera) {
            Logger.i(TAG,"myJpegCallback:onPictureTaken...");
            // With no JPEG data nothing is saved and the completion callback does not fire.
            if (data == null){
                Logger.e(TAG, "");
                return;
            }

            new AsyncTask<byte[], String, String>(){

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Runs on the UI thread before decoding: the preview is stopped and a loading
                    // dialog is shown while the file is written.
                    mCamera.stopPreview();
                    isPreviewing = false;
                    activity.showLoadingDialog("");
                }

                @Override
                protected String doInBackground(byte[]... data) {
                    // Runs off the UI thread. The decoded bitmap is rotated by mRotationDegree, or
                    // by its negative with a horizontal mirror for the front camera, so 90 becomes
                    // -90 plus a flip. Returns null when decoding fails.
                    Bitmap b=null;
                    if(data[0]!=null){
                        b = BitmapFactory.decodeByteArray(data[0], 0, data[0].length);
                    }
                    String path = null;
                    if(b!=null){
                        //手动旋转图片
                        float rotateDegree = mRotationDegree;
                        boolean mirror = false;
                        //前置、镜像
                        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            rotateDegree = 0 - mRotationDegree;
                            mirror = true;
                        }
                        Bitmap rotateBitmap = getProperBitmap(b, rotateDegree, mirror);
                        String filePath = FileUtils.getDiskPicDir().getAbsolutePath();
                        long dataTake = System.currentTimeMillis();
                        // The file name comes from the capture time in milliseconds, placed in the
                        // picture directory from FileUtils.
                        path = filePath + File.separator + "tmp_"+dataTake +".jpg";
                        FileUtils.saveBitmap(rotateBitmap, path);
                        b.recycle();
                    }
                    return path;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    activity.dismissLoadingDialog();
                    // The callback receives only a non-empty path. The preview restarts in either
                    // case, and setting isPreviewing back to true lets doTakePicture accept the
                    // next tap.
                    if (!TextUtils.isEmpty(s) && takePictureCallback != null){
                        takePictureCallback.onTakePictureComplete(s);
                    }
                    mCamera.startPreview();
                    isPreviewing = true;
                }
            }.execute(data);

        }
    };

    /**
     * 获得适合的Bitmap,纵向时，对bitmap宽处理，横向时，对bitmap高处理
     *
     */
    private Bitmap getProperBitmap(Bitmap bitmap, float rotate, boolean mirrorHorizontal) {
        // Scales the capture to screen height by screen width before rotating; on a 1080x1920
        // screen this gives 1920x1080.
        bitmap = Bitmap.createScaledBitmap(bitmap, mScreenHeight, mScreenWidth, false);

        Matrix matrix    = new Matrix();
        Bitmap returnBmp = null;

        // The rotation comes before the mirror, so the flip runs along the horizontal axis of the
        // already rotated image.
        matrix.postRotate(rotate);
        if(mirrorHorizontal){
            matrix.postScale(-1, 1);
        }

        //调整图片大小的输入参数
        int startX    = 0;
        int startY    = 0;
        int newWidth  = bitmap.getWidth();
        int newHeight = bitmap.getHeight();

        // With the 90-degree turn, the 1920x1080 bitmap becomes 1080x1920.
        Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, startX, startY, newWidth, newHeight,matrix, false);

        //纵向时，对bitmap宽处理，横向时，对bitmap高处理
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)//横向
        {
            //裁剪图片，作为中间用图(这里裁剪掉左侧占1/4的部分)
            startX=tmpBitmap.getWidth() / 4;
            startY=0;
            newWidth=tmpBitmap.getWidth() * 3 / 4;
            newHeight=tmpBitmap.getHeight();
            Bitmap tmp = Bitmap.createBitmap(tmpBitmap, startX, startY, newWidth, newHeight, null, false);
            tmpBitmap.recycle();
            //缩放

            int tmpWidth=mScreenWidth;
            int tmpHeight=tmpWidth*3/4;
            //最终想得到的图片
            returnBmp = Bitmap.createScaledBitmap(tmp, tmpWidth, tmpHeight, false);
            tmp.recycle();
        } else//纵向
        {
            //获得图片的宽高中较小的一个
            int tmpNum = Math.min(tmpBitmap.getWidth(), tmpBitmap.getHeight());

            //裁剪图片，作为中间用图(这里从左上角裁剪成正方形)
            startX=0;
            startY=0;
            newWidth=tmpNum;
            newHeight=tmpNum;
            Bitmap tmp = Bitmap.createBitmap(tmpBitmap, startX, startY, newWidth, newHeight, null, false);
            tmpBitmap.recycle();

            //缩放
            int tmpWidth=mScreenWidth;
            int tmpHeight=tmpWidth;
            //最终想得到的图片
            returnBmp = Bitmap.createScaledBitmap(tmp, tmpWidth, tmpHeight, false);
            // createScaledBitmap can return its input when the size already matches, as in the
            // 1080 example, so the crop is recycled only when it is a separate bitmap.
            if (tmp != returnBmp) {
                tmp.recycle();
            }
        }

        // The scaled input is recycled here; the caller recycles the originally decoded bitmap
        // separately.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return returnBmp;
    }



    //相机打开
    public interface CamOpenOverCallback {
        /**
         * Fired at the end of doOpenCamera, only after a successful open.
         */
        public void cameraHasOpened();
    }
}
