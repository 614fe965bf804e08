/*
 * Shows a grid of watermarks from the server and lets the user add or remove each one on the
 * device. setData marks the entries that WatermarkUtils already holds, then hands the list to the
 * base adapter. onBindHolder draws each row from three things on the model: the alreadyAdded flag,
 * downState and the update time. Each row's OperateClick takes one of two paths. It either deletes
 * the saved file and unregisters the watermark, or downloads the full image, saves it as a PNG in
 * the watermark directory and registers it. Both paths change the shared NetWatermark object in
 * place, refresh the row and post a NetWaterMarkEvent.
 */
package com.obrinor.app.business.publish;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.event.NetWaterMarkEvent;
import com.obrinor.app.model.NetWatermark;
import com.obrinor.app.utils.FileUtils;
import com.obrinor.app.utils.ImageTools;
import com.obrinor.app.utils.StringUtils;
import com.obrinor.app.utils.WatermarkUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class WatermarkAdapter extends BaseRecyclerViewAdapter<List<NetWatermark>> {

    /**
     * Cutoff for the "new" badge: a watermark whose update time is strictly later than this value
     * shows the badge.
     */
    private long mPreviousUpdateTime;

    public WatermarkAdapter(BaseActivity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        final NetWatermark watermark = data.get(position);
        WatermarkHolder watermarkHolder = (WatermarkHolder) holder;
        watermarkHolder.watermarkImg.setImageAuto(watermark.getUrlThumb());

        // Strictly greater: with a cutoff of 500, an update time of 1000 shows the badge, while
        // 500 itself hides it.
        if (watermark.getUpdateTime() > mPreviousUpdateTime) {
            watermarkHolder.newImg.setVisibility(View.VISIBLE);
        } else {
            watermarkHolder.newImg.setVisibility(View.GONE);
        }

        //檢測文件是否已下載
        if (watermark.getAlreadyAdded() == 1) {
            setButtonStatus(watermarkHolder.operateBtn, R.string.remove_water_mark);
        } else {
            setButtonStatus(watermarkHolder.operateBtn, R.string.add_water_mark);
        }

        // A new listener is bound on every bind because holders are recycled; it captures this
        // holder and this row's watermark.
        watermarkHolder.operateBtn.setOnClickListener(new OperateClick(watermarkHolder, watermark));
        // downState drives the spinner. While a download is running the button is disabled, so a
        // second tap cannot start another download of the same item.
        if (watermark.downState == NetWatermark.STATE_LOADING) {
            watermarkHolder.loadingView.setVisibility(View.VISIBLE);
            watermarkHolder.operateBtn.setEnabled(false);
        } else {
            watermarkHolder.loadingView.setVisibility(View.GONE);
            watermarkHolder.operateBtn.setEnabled(true);
        }
    }

    /**
     * 设置按钮的状态
     */
    private void setButtonStatus(Button operateBtn, int resId) {
        operateBtn.setText(resId);
        // Any other resource id only changes the text and leaves the previous background in place.
        switch (resId) {
            case R.string.add_water_mark:
                operateBtn.setBackgroundResource(R.drawable.selecter_btn_regist);
                break;
            case R.string.remove_water_mark:
                operateBtn.setBackgroundResource(R.drawable.selecter_conner_btn_8a);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root layout params from the XML, so
        // WatermarkHolder sets its own.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_manager_water_mark, null);
        return new WatermarkHolder(view);
    }

    @Override
    public void setData(int count, List<NetWatermark> data) {
        // 标记已添加过的水印
        for (NetWatermark netWatermark : data) {
            // This only ever sets the flag to 1 and never clears it, so an entry already flagged
            // stays flagged; data must not be null.
            if (WatermarkUtils.hasWaterMark(netWatermark)) {
                netWatermark.setAlreadyAdded(1);
            }
        }
        // The flags are set before the base adapter stores the list, so the first bind already
        // shows Remove for local watermarks.
        super.setData(count, data);
    }

    class WatermarkHolder extends RecyclerView.ViewHolder {

        FrescoImgView watermarkImg;

        ImageView newImg;

        Button operateBtn;

        View loadingView;

        public WatermarkHolder(View itemView) {
            super(itemView);
            watermarkImg = (FrescoImgView) itemView.findViewById(R.id.bg_img);
            newImg = (ImageView) itemView.findViewById(R.id.new_img);
            operateBtn = (Button) itemView.findViewById(R.id.operate_btn);
            loadingView = itemView.findViewById(R.id.loading_layout);
            // Replaces the params lost by inflating without a parent: full width, height fitted to
            // the content.
            itemView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Handles the add/remove button of one row, working on the watermark object that was bound to
     * that row.
     */
    private class OperateClick implements View.OnClickListener {

        WatermarkHolder holder;

        NetWatermark watermark;

        public OperateClick(WatermarkHolder watermarkHolder, NetWatermark watermark) {
            holder = watermarkHolder;
            this.watermark = watermark;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 (NO_POSITION) when the holder is no longer bound to a
            // known row; each refresh below then falls back to refreshing the whole list.
            final int position = holder.getAdapterPosition();
            if (watermark.getAlreadyAdded() == 1) {
                //删除
                String fileName = StringUtils.getFileNameInPath(watermark.getUrlNormal(), null);
                // The file name comes from the normal URL exactly as in the download path, so this
                // deletes the same file that onSuccess saved.
                File file = new File(FileUtils.getWatermarkDir(), fileName);
                FileUtils.deleteFile(file);
                watermark.setAlreadyAdded(0);
                if (position < 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemChanged(position);
                }
                // The flag is cleared and the row refreshed before the watermark is unregistered
                // and the event is posted.
                WatermarkUtils.removeNetWaterMark(watermark);
                //更新主界面的UI
                EventBus.getDefault().post(new NetWaterMarkEvent(false));
            } else {
                //下载
                watermark.downState = NetWatermark.STATE_LOADING;
                if (position < 0) {
                    notifyDataSetChanged();
                } else {
                    notifyItemChanged(position);
                }
                // Both callbacks move to the UI thread before touching the model or the adapter,
                // because RecyclerView change notifications must run there.
                FileUtils.loadImg(watermark.getUrlNormal(), new FileUtils.LoadImgListener() {
                    @Override
                    public void onSuccess(final Bitmap bitmap, String imgUrl) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String fileName = StringUtils.getFileNameInPath(watermark.getUrlNormal(), null);
                                File file = new File(FileUtils.getWatermarkDir(), fileName);
                                ImageTools.saveBitmap2PNGfile(bitmap, file, 100);
                                watermark.downState = NetWatermark.STATE_SUCCESS;
                                watermark.setAlreadyAdded(1);
                                // The local path is stored so WatermarkOrFilterAdapter can later
                                // load this watermark from disk instead of the network.
                                watermark.setLocalNormalPath(file.getAbsolutePath());
                                WatermarkUtils.addNetWaterMark(watermark);
                                if (position < 0) {
                                    notifyDataSetChanged();
                                } else {
                                    notifyItemChanged(position);
                                }
                                //更新主界面的UI
                                EventBus.getDefault().post(new NetWaterMarkEvent(true));
                            }
                        });
                    }

                    @Override
                    public void onFaile(String imgUrl) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure alreadyAdded stays 0 and the state leaves LOADING, so
                                // the bind hides the spinner and re-enables the button for another
                                // try.
                                watermark.downState = NetWatermark.STATE_FAILE;
                                activity.showEdnToast("添加失败，请检查网络情况");
                                if (position < 0) {
                                    notifyDataSetChanged();
                                } else {
                                    notifyItemChanged(position);
                                }
                            }
                        });
                    }
                });
            }
        }
    }
}
