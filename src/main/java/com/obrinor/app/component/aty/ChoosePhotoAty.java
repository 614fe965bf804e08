/*
 * Lets the user take a photo or pick an image, optionally crops it, and returns the final file
 * path as the photo_url extra. A menu dialog shown on creation starts the camera (request 17) or a
 * content picker (18). When cropping is wanted, either result goes to a crop activity (19), and
 * its output file is returned. The dismissFromUser flag separates the user closing the dialog,
 * which finishes the activity, from dismissals the code makes itself. File targets and crop
 * settings are saved and restored across recreation so results can still be handled.
 */
package com.obrinor.app.component.aty;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;

import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.view.MenuDialog;
import com.obrinor.app.utils.FileUtils;

import java.io.File;

/**
 * 调用系统相机拍照
 *
 * intent.putExtra("width",200);
 * intent.putExtra("height",200);
 * intent.putExtra("need_crop",true);//默认true
 *
 * onActivityResult data取得剪切后的图片路径
 */
public class ChoosePhotoAty extends BaseActivity {

    private Dialog dialog;
    private boolean needCrop;
    /**
     * Default crop aspect and size, replaced by the width and height extras in onIntent.
     */
    private int defW=600,defH=600;

    /**
     * openCamera turns true once onPause or onStop runs, proving the camera took over;
     * dismissFromUser starts true so a plain dialog close finishes the activity.
     */
    private boolean openCamera,dismissFromUser=true;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        MenuDialog.Builder builder=new MenuDialog.Builder(this);
        dialog=builder.addItem("拍摄", new MenuDialog.IMenuItemClk() {
            @Override
            public void onMenuItemclk() {
                // Cleared so any later dismissal of the dialog does not finish the activity
                // through the dismiss listener.
                dismissFromUser = false;
                openCamera=false;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A timestamped name gives each capture its own file in the cache directory.
                String name= "raw_" +System.currentTimeMillis()+".jpg";
                takePhotoFile = new File(FileUtils.getCachDirPath(), name);
                Uri uri = Uri.fromFile(takePhotoFile);
                intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
                // The camera writes the full image to this file, so the result handler reads
                // takePhotoFile rather than the returned data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 17);
                // If neither onPause nor onStop has run 300 ms after launch, the camera never
                // appeared and the activity finishes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!openCamera) {
                            finish();
                        }
                    }
                }, 300);
            }
        }).addItem("从相册选择", new MenuDialog.IMenuItemClk() {
            @Override
            public void onMenuItemclk() {
                dismissFromUser=false;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, 18);
            }
        }).create();
        // Finishes only when the user closed the dialog; code-driven dismissals clear the flag
        // first.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(dismissFromUser){
                    finish();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onPause() {
        // Marks that the camera or another activity covered this one, which cancels the 300 ms
        // finish check.
        openCamera=true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        openCamera=true;
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File targets and crop settings are kept so a recreated activity can still find the
        // captured and cropped files.
        outState.putSerializable("takePhotoFile",takePhotoFile);
        outState.putSerializable("cropPhotoFile",cropPhotoFile);
        outState.putBoolean("needCrop",needCrop);
        outState.putInt("defW",defW);
        outState.putInt("defH",defH);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(null!=savedInstanceState) {
            takePhotoFile = (File) savedInstanceState.getSerializable("takePhotoFile");
            cropPhotoFile = (File) savedInstanceState.getSerializable("cropPhotoFile");
            needCrop =savedInstanceState.getBoolean("needCrop");
            defW=savedInstanceState.getInt("defW");
            defH=savedInstanceState.getInt("defH");
        }
    }

    @Override
    protected void onIntent(Intent intent) {
        super.onIntent(intent);
        // Cropping defaults to on; the width and height extras fall back to the current defaults.
        needCrop=intent.getBooleanExtra("need_crop",true);
        defW=intent.getIntExtra("width",defW);
        defH=intent.getIntExtra("height",defH);
    }

    @Override
    protected void onInitViews() {
    }

    private File takePhotoFile,cropPhotoFile;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result dismisses and finishes without calling setResult, so the caller sees a
        // cancelled result.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                //拍摄
                case 17:
                    if(needCrop)
                    cropPhoto(Uri.fromFile(takePhotoFile));
                    else{
                        dismissFromUser=false;
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("photo_url",takePhotoFile.getAbsolutePath());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;

                //从相册选择
                case 18:
                    // The picker returns a content Uri, which FileUtils.getPath turns into a file
                    // path.
                    Uri uri = data.getData();
                    if(needCrop)
                    cropPhoto(uri);
                    else{
                        dismissFromUser=false;
                        dialog.dismiss();
                        String realPathFromUri = FileUtils.getPath(ChoosePhotoAty.this, uri);
                        Intent intent = new Intent();
                        intent.putExtra("photo_url",realPathFromUri);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                //剪切
                case 19:
                    // The crop activity wrote to cropPhotoFile, created in cropPhoto just before
                    // the crop request.
                    dismissFromUser=false;
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("photo_url",cropPhotoFile.getAbsolutePath());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }

        }else{
            dismissFromUser=false;
            dialog.dismiss();
            finish();
        }
    }

    private void cropPhoto(Uri uri) {
        // A fresh timestamped file receives the crop output.
        cropPhotoFile = new File(FileUtils.getCachDirPath(), System.currentTimeMillis() + "cropimg.jpg");
        String realPathFromUri = FileUtils.getPath(this, uri);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only reads the image dimensions into outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds=true;
        //只取尺寸,不解码图片
        BitmapFactory.decodeFile(realPathFromUri, options);
        // For images under 600px on both sides, the crop size shrinks to the image while keeping
        // the requested ratio. For example, with 200x400 requested and a 300x500 image, scalw is
        // 2, so the crop becomes 300x600. The new values stay in defW and defH for later crops.
        if(Math.max(options.outWidth,options.outHeight)<600){
            //宽<高
            if(options.outWidth<options.outHeight){
                float scalw = (float)defH / defW;
                defW=options.outWidth;
                defH=(int) (defW*scalw);
            }else{
                float scal = (float)defW / defH;
                defH=options.outHeight;
                defW=(int) (defH*scal);
            }
        }

        Uri nUri = Uri.fromFile(new File(realPathFromUri));

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(nUri, "image/*");// nUri是已经选择的图片Uri
        intent.putExtra("crop","true");
        // aspectX and aspectY take the raw width and height, e.g. 600 and 600 give a square crop.
        intent.putExtra("aspectX",defW);//输出截图的宽高比例
        intent.putExtra("aspectY",defH);
        intent.putExtra("scale",true);
        // The crop writes into cropPhotoFile, which request 19 then returns.
        intent.putExtra("output",Uri.fromFile(cropPhotoFile));
        startActivityForResult(intent, 19);
    }
}
