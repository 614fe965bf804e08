/*
 * Lets the user pick one local video from a four-column grid and hands it to the publish screen.
 * Only the first video set from LocalMediaDataSource is shown, and a pick arrives as a
 * MediaSelectEvent on the EventBus, which remembers the item and enables preview and confirm.
 * Confirm runs SaveCoverTask, which saves a thumbnail as the cover and may shrink the video with
 * MediaClient. When the original-video box is cleared and the item's time value exceeds 5 MB, it
 * passes the paths, size and duration to UIHelper.publish.
 */
package com.obrinor.app.business.publish;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.ffmpeg.MediaClient;
import com.obrinor.app.component.media.PicGridAdapter;
import com.obrinor.app.component.view.IRecyclerView;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.data.LocalMediaDataSource;
import com.obrinor.app.data.OnMediaLoadedListener;
import com.obrinor.app.event.MediaSelectEvent;
import com.obrinor.app.model.ImageItem;
import com.obrinor.app.model.ImageSet;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.FileUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoActivity extends BaseToolBarActivity implements View.OnClickListener {
    private IRecyclerView recyclerView;
    private List<ImageSet> videoSets;
    private TextView sureBtn;
    private TextView previewTv;
    private ImageItem selectItem;
    private View emptyView;
    private LocalMediaDataSource mediaDataSource;
    private CheckBox realVideoCB;
    /**
     * Follows real_video_cb; while true the video is never compressed.
     */
    private boolean isRealVideo=true;
    /**
     * Set when the loading dialog is dismissed; onPostExecute only publishes while it is false.
     */
    private boolean cancelCompress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_local_video);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        DisplayUtil.dip2px(2.5f);
        recyclerView = (IRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        previewTv = (TextView) findViewById(R.id.preview_tv);
        sureBtn = (TextView) findViewById(R.id.sure_btn);
        emptyView = findViewById(R.id.empty_layout);
        realVideoCB = (CheckBox) findViewById(R.id.real_video_cb);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.setMiddleText("本地视频");
        TextView righTv = (TextView) iToolbar.getRightView();
        righTv.setText(R.string.default_cancel);
        righTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        mediaDataSource = new LocalMediaDataSource(activity,LocalMediaDataSource.LocalMediaType.VIDEO);
        mediaDataSource.provideMediaItems(new OnMediaLoadedListener() {
            @Override
            public void onImagesLoaded(ArrayList<ImageSet> imageSetList) {
                // A null or empty result shows the empty view; otherwise only the first set's
                // items are shown.
                if (imageSetList != null && imageSetList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setAdapter(new PicGridAdapter(LocalVideoActivity.this.activity,imageSetList.get(0).imageItems, LocalMediaDataSource.LocalMediaType.VIDEO));
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void initListeners() {
        super.initListeners();
        previewTv.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        realVideoCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isRealVideo=isChecked;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(MediaSelectEvent event) {
        // Preview and confirm are enabled only after a select event, so selectItem is set by the
        // time onClick reads it.
        if (event.isSelect()) {
            selectItem = event.getImageItem();

            previewTv.setEnabled(true);
            sureBtn.setEnabled(true);

            previewTv.setTextColor(getResources().getColor(R.color.colorblue));

            sureBtn.setBackgroundResource(R.drawable.selecter_btn_regist);
            sureBtn.setTextColor(getResources().getColor(R.color.white));
        } else {
            previewTv.setEnabled(false);
            previewTv.setTextColor(getResources().getColor(R.color.text_gray));
            sureBtn.setEnabled(false);

            sureBtn.setBackgroundResource(R.drawable.bg_unpressed_btn);
            sureBtn.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_tv:
                UIHelper.playVideo(activity,null,selectItem.path,true);
                break;
            case R.id.sure_btn:
                new SaveCoverTask().execute();

                break;
            default:
                break;
        }
    }
    private class SaveCoverTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cancelCompress=false;
            // Dismissing the dialog marks the run cancelled, kills any running MediaClient command
            // and cancels the task with interruption.
            showLoadingDialog("正在处理视频...", false, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelCompress=true;
                    if(MediaClient.getInstance(activity).isCommandRunning()){
                        MediaClient.getInstance(activity).kill();
                    }
                    cancel(true);
                }
            });


        }

        @Override
        protected String doInBackground(Void... params) {


            File file = new File(selectItem.path);
            // Missing files and files under 1024 bytes return the "not exists" marker, which
            // onPostExecute shows as the video error dialog.
            if (file.exists() && file.length() >= 1024) {
                // Kind 0 is capped at 512x384 since Android 10, under the 640 px check below.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(selectItem.path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                // The cover is named by the current time in milliseconds and saved before any
                // compression, so it exists whether or not compression runs.
                String coverPath = FileUtils.getDiskPicDir().getAbsolutePath() +File.separator+System.currentTimeMillis()+".jpg";
                FileUtils.saveBitmap(bitmap, coverPath);

                //视频大小未超过5M则不压缩
                if(bitmap!=null&&!isRealVideo&&selectItem.time>5 * 1024 * 1024){
                    int width=bitmap.getWidth();
                    int height=bitmap.getHeight();
                    int maxBorder=640;

                    int originalMax=Math.max(width,height);
                    if(originalMax>maxBorder){

                        // Scales the longer side to 640 and keeps the aspect: a 1920x1080
                        // thumbnail gives ratio 0.3333 and a 640x360 target. A longer side of 640
                        // or less skips compression.
                        float ratio=(float)maxBorder/originalMax;

                        width=Math.round(width*ratio);
                        height=Math.round(height*ratio);

                        // The output is always temp.mp4 in the video folder, so each run
                        // overwrites the last.
                        String outPath =FileUtils.getDiskVideoDir().getAbsolutePath()+File.separator+"temp.mp4";
                        MediaClient av=MediaClient.getInstance(activity);
                        // On success the item's path and time switch to the compressed file. A
                        // result over 50 * 1024 * 1024 bytes returns null, which shows the
                        // size-limit dialog. On failure the original path stays.
                        if(av.compressVideo(selectItem.path,outPath,width,height)){
                            selectItem.path=outPath;
                            file = new File(outPath);
                            if(file.length()>50*1024*1024){
                                return null;
                            }else{
                                selectItem.time=file.length();
                            }
                        }
                    }
                }

                // Recycled only after the cover is saved and the dimensions are read.
                if(bitmap!=null&& !bitmap.isRecycled()){
                    bitmap.recycle();
                }

                return coverPath;
            } else {
                return "not exists";
            }
        }

        @Override
        protected void onPostExecute(String coverPath) {
            super.onPostExecute(coverPath);
            dismissLoadingDialog();
            if (TextUtils.equals(coverPath, "not exists")) {
                UIHelper.showCenterDialogWithCancleCallback(activity,getResources().getString(R.string.video_error_notice),null,true,null,false,null,null,true);
            } else if (TextUtils.isEmpty(coverPath)) {
                UIHelper.showCenterDialogWithCancleCallback(activity,getResources().getString(R.string.video_limit_notice),null,true,null,false,null,null,true);
            } else {
                File video=new File(selectItem.path);

                // Rechecks the final file because doInBackground only applies the 50 MB limit
                // after compression. A 60 MB original with the box checked is stopped here.
                if(video.length()>50*1024*1024){
                    UIHelper.showCenterDialogWithCancleCallback(activity,getResources().getString(R.string.video_limit_notice),null,true,null,false,null,null,true);
                }else if(!cancelCompress){
                    Bundle extras = new Bundle();
                    extras.putString("video_path",selectItem.path);
                    extras.putString("cover_path",coverPath);

                    // After compression, time holds the compressed file's length.
                    extras.putLong("video_size",selectItem.time);
                    extras.putLong("video_duration",selectItem.duration);

                    UIHelper.publish(activity, 2, extras);

                    // Closes the picker after handing the video to the publish screen.
                    finish();
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Lets the grid adapter release its resources before the activity is torn down.
        if(recyclerView!=null && recyclerView.getAdapter()!=null&&recyclerView.getAdapter() instanceof  PicGridAdapter){
            ((PicGridAdapter) recyclerView.getAdapter()).onDestory();
        }

        super.onDestroy();
    }
}
