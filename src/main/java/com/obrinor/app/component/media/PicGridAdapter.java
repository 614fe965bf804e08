/*
 * Shows local images or videos as square cells in a four-column RecyclerView grid, each with a
 * checkbox, and tracks which ones are chosen. In video mode the constructor starts a background
 * thread that builds one thumbnail per item and sends each index to a Handler, which rebinds that
 * cell; video mode is single choice. In image mode choices live in selectItems, capped at 9, and
 * every change is posted as a MediaSelectEvent on EventBus. The adapter registers for that same
 * event in its constructor, so both its own clicks and selections made elsewhere update the grid.
 * onDestory must be called to stop thumbnail work, drop queued messages and unregister from
 * EventBus.
 */
package com.obrinor.app.component.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.data.LocalMediaDataSource;
import com.obrinor.app.event.MediaSelectEvent;
import com.obrinor.app.model.ImageItem;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.StringUtils;
import com.facebook.imagepipeline.common.ResizeOptions;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class PicGridAdapter extends RecyclerView.Adapter{

    private Activity context;
    private List<ImageItem> imageItems;
    /**
     * Running count checked against the 9-item cap; a deselect lowers it only when the adapter
     * receives its own event in onEventMainThread.
     */
    private int selectedNum;
    /**
     * Side length in pixels of each square cell, shared by the holders' layout params and the
     * image resize options.
     */
    private int size;
    private ResizeOptions options;
    private LocalMediaDataSource.LocalMediaType type;
    private Handler mHandler; //视频预览图的更新
    private volatile boolean destroyed; //销毁后停止生成预览图
    private boolean singleChoose; //是否是单选
    /**
     * Chosen items in multi-choice mode; stays null in video mode, which is why the click handlers
     * null-check it.
     */
    private ArrayList<ImageItem> selectItems;
    private int selectItemPosition =-1; //只记录单选的item位置

    public PicGridAdapter(Activity context, List<ImageItem> imageItems,LocalMediaDataSource.LocalMediaType type){
        this.context = context;
        this.imageItems = imageItems;
        // Eight gaps are taken from the screen width, two per column, and the rest split into four
        // squares; for example, if dip2px gives 8 px on a 1080 px screen, size = (1080 - 64) / 4 =
        // 254.
        int temp = DisplayUtil.dip2px(2.5f); //间隔

        size = (DisplayUtil.getScreenWidth() - temp* 8)/4;
        options = new ResizeOptions(size,size);
        this.type = type;
        if(type == LocalMediaDataSource.LocalMediaType.VIDEO){
            // Bound to the looper of the thread running the constructor, so notifyItemChanged is
            // called there and not on the thumbnail thread.
            mHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    int arg1 = msg.arg1;
                    notifyItemChanged(arg1);
                }
            };
            // Must run after mHandler is assigned, because the worker thread sends each finished
            // index to it.
            getThumbnails();
            singleChoose = true;
        }else{
            selectItems = new ArrayList<>();
        }

        EventBus.getDefault().register(this);
    }

    public PicGridAdapter(Activity context, List<ImageItem> imageItems) {
        this(context,imageItems, LocalMediaDataSource.LocalMediaType.IMAGE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  =  LayoutInflater.from(context).inflate(R.layout.item_grid_pic,null);
        ImgHolder holder = new ImgHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ImageItem item = imageItems.get(position);
        final ImgHolder imgHolder = (ImgHolder) holder;
        if(type == LocalMediaDataSource.LocalMediaType.IMAGE) {

            imgHolder.img.setImage(FrescoImgView.ImageType.FILE, item.path,options);
        }else{
            // The thumbnail is held softly and may have been cleared under memory pressure, or not
            // yet made; either way the default video drawable is shown until the Handler rebinds
            // the cell.
            if(item.thumbnail!=null && item.thumbnail.get()!=null)
            {
                imgHolder.img.setImageBitmap(item.thumbnail.get());
            }else{
                imgHolder.img.setImage(FrescoImgView.ImageType.RES, R.drawable.pic_grid_video_default + "");
            }

            imgHolder.videoDurationTv.setText(StringUtils.ms2Time(item.duration,false));
        }

        // Single choice remembers the last bound selected position so a later click can clear it;
        // multi-choice recomputes item.selected from selectItems on every bind, so changes made
        // outside the grid show up after a refresh.
        if(singleChoose){
            if(item.selected){
                selectItemPosition = position;
            }
        }else {
            if (selectItems.contains(item))
                item.selected = true;
            else {
                item.selected = false;
            }
        }

        imgHolder.checkbox.setChecked(item.selected);

        // Toggles the item; the count is raised before the cap check, so with 9 chosen a tenth
        // click makes it 10, is rolled back to 9 and the checkbox unchecked.
        imgHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(item.selected) {
                    item.selected = false;
                }else{
                    selectedNum++;
                    item.selected = true;
                    if(!singleChoose&&selectedNum>9){
                        UIHelper.showEdnToast("最多只可选择9张照片");
                        selectedNum--;
                        item.selected = false;
                        imgHolder.checkbox.setChecked(false);
                        return;
                    }
                }
                // Shadows the cell-size field; stays 0 in video mode, where there is no
                // selectItems list.
                int size = 0;
                if(selectItems!=null){
                    if(item.selected){
                        selectItems.add(item);
                    }else {
                        selectItems.remove(item);
                    }
                    size = selectItems.size();
                }
                EventBus.getDefault().post(new MediaSelectEvent(item.selected,item,size));
                // Clears the previously chosen item: in video mode only that cell is rebound and
                // the new position stored here; otherwise the whole grid is redrawn and
                // onBindViewHolder refreshes selectItemPosition.
                if(singleChoose){
                    if(selectItemPosition>=0 && selectItemPosition != position){
                        imageItems.get(selectItemPosition).selected = false;
                        if(type == LocalMediaDataSource.LocalMediaType.VIDEO){
                            notifyItemChanged(selectItemPosition);
                        }
                    }
                    if(type == LocalMediaDataSource.LocalMediaType.VIDEO) {
                        selectItemPosition = position;
                    }else{
                        notifyDataSetChanged();
                    }
                }
            }
        });

        // Same toggle as the checkbox listener, for taps on the rest of the cell; it also sets the
        // checkbox, which was not the view tapped.
        imgHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.selected) {
                    item.selected = false;
                }else{
                    selectedNum++;
                    item.selected = true;
                    if(!singleChoose&&selectedNum>9){
                        UIHelper.showEdnToast("最多只可选择9张照片");
                        selectedNum--;
                        item.selected = false;
                        imgHolder.checkbox.setChecked(false);
                        return;
                    }
                }

                int size = 0;
                if(selectItems!=null){
                    if(item.selected){
                        selectItems.add(item);
                    }else {
                        selectItems.remove(item);
                    }
                    size = selectItems.size();
                }

                imgHolder.checkbox.setChecked(item.selected);

                EventBus.getDefault().post(new MediaSelectEvent(item.selected,item,size));
                if(singleChoose){
                    if(selectItemPosition>=0 && selectItemPosition != position){
                        imageItems.get(selectItemPosition).selected = false;
                        if(type == LocalMediaDataSource.LocalMediaType.VIDEO){
                            notifyItemChanged(selectItemPosition);
                        }
                    }
                    if(type == LocalMediaDataSource.LocalMediaType.VIDEO) {
                        selectItemPosition = position;
                    }else{
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageItems==null?0:imageItems.size();
    }


    public void setData(ArrayList<ImageItem> data) {
        imageItems = data;
        notifyDataSetChanged();
    }

    /**
     * Shares the caller's list instead of copying it, and resets the count to its size so the cap
     * applies to items chosen earlier.
     */
    public void setSelectItems(ArrayList<ImageItem> data) {
        this.selectItems = data;
        this.selectedNum = data==null?0:data.size();
    }

    /**
     * Walks the list on a plain thread until onDestory sets destroyed; a failure on one item is
     * printed and the loop moves on. Each bitmap is a MICRO_KIND video thumbnail kept behind a
     * SoftReference, and its index is sent to mHandler so only that cell is rebound.
     */
    private void getThumbnails(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(int i=0;!destroyed && i<imageItems.size();i++){
                    try {
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(imageItems.get(i).path, MediaStore.Images.Thumbnails.MICRO_KIND);
                        imageItems.get(i).thumbnail=new SoftReference<Bitmap>(bitmap);
                        Message msg = Message.obtain();
                        msg.arg1=i;
                        mHandler.sendMessage(msg);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Looks up the cell's views once and forces the inner layout to the computed square size.
     */
    private class ImgHolder extends RecyclerView.ViewHolder {

        FrescoImgView img;

        CheckBox checkbox;

        View realView;

        View videoLayout;

        TextView videoDurationTv;

        public ImgHolder(View itemView) {
            super(itemView);
            img = (FrescoImgView) itemView.findViewById(R.id.item_pic_img);

            checkbox = (CheckBox) itemView.findViewById(R.id.item_pic_check_box);

            realView = itemView.findViewById(R.id.real_layout);

            // The duration label exists only in video mode; in image mode videoDurationTv stays
            // null, matching onBindViewHolder, which reads it only for videos.
            if(type == LocalMediaDataSource.LocalMediaType.VIDEO) {

                videoLayout = itemView.findViewById(R.id.video_layout);

                videoDurationTv = (TextView) itemView.findViewById(R.id.video_duration_tv);

                videoLayout.setVisibility(View.VISIBLE);

            }

            // Reuses the layout's own params when present so other attributes survive; otherwise
            // creates centred square params.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) realView.getLayoutParams();
            if(lp == null) {
                lp = new FrameLayout.LayoutParams(size, size);
                lp.gravity = Gravity.CENTER;
            }else{
                lp.height = size;
                lp.width = size;
            }

            realView.setLayoutParams(lp);

        }
    }

    /**
     * Stops the thumbnail loop, removes queued index messages so no cell is rebound after
     * teardown, and unregisters from EventBus.
     */
    public void onDestory(){
        destroyed = true;
        if(mHandler!=null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives this adapter's own posts and those from other screens. A select adds the item only
     * if absent, so an item already added by a click is not counted twice; a deselect removes it
     * and lowers the count.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(MediaSelectEvent event){
        if(!singleChoose){
            if(event.isSelect()){
                if(!selectItems.contains(event.getImageItem())){
                    selectItems.add(event.getImageItem());
                    selectedNum++;
                }

            }else{
                selectItems.remove(event.getImageItem());
                selectedNum--;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ImageItem> getSelectItems() {
        return selectItems;
    }
}
