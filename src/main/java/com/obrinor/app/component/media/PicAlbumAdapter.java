/*
 * Binds each ImageSet to a list row showing a cover thumbnail, the album name and the image count.
 * It also turns a tap into the hosting activity's result. onCreateViewHolder inflates
 * item_pic_album into an ItemHolder that looks up the three views once, and onBindViewHolder fills
 * them by position. On a tap, when the context is an Activity, the chosen set goes under
 * "photo_album" with RESULT_OK and the activity finishes. PicGridActivity reads that key when it
 * handles request code 36.
 */
package com.obrinor.app.component.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.model.ImageSet;
import com.obrinor.app.utils.DisplayUtil;
import com.facebook.imagepipeline.common.ResizeOptions;

import java.util.List;

public class PicAlbumAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ImageSet> imageSets;
    private boolean needFinish;

    /**
     * Built once and shared by all rows, so Fresco decodes every cover at a 45dp square thumbnail
     * size instead of its full resolution.
     */
    private ResizeOptions options;

    public PicAlbumAdapter(Context context, List<ImageSet> imageSets) {
        this.context = context;
        this.imageSets = imageSets;
        options = new ResizeOptions(DisplayUtil.dip2px(45), DisplayUtil.dip2px(45));
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the row root's layout params, so full width and
        // wrapped height are set explicitly on the next line.
        View view = LayoutInflater.from(context).inflate(R.layout.item_pic_album, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ImageSet imageSet = imageSets.get(position);

        ItemHolder itemHolder = (ItemHolder) holder;

        // Requires the set's cover to be non-null; the cover path is loaded as a local file.
        itemHolder.coverImg.setImage(FrescoImgView.ImageType.FILE, imageSet.cover.path, options);
        itemHolder.nameTv.setText(imageSet.name);
        // For example, an album with 12 items shows "(12)", and a null item list shows "(0)".
        itemHolder.countTv.setText("(" + (imageSet.imageItems == null ? 0 : imageSet.imageItems.size()) + ")");

        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // With a context that is not an Activity, a tap does nothing.
                if (context instanceof Activity) {
                    Intent intent = new Intent();
                    intent.putExtra("photo_album", imageSet);
                    ((Activity) context).setResult(Activity.RESULT_OK, intent);
                    ((Activity) context).finish();
                }
            }
        });
    }

    @Override public int getItemCount() {
        // A null album list yields zero rows instead of throwing.
        return imageSets == null ? 0 : imageSets.size();
    }

    /**
     * Returns this so the call can be chained onto the constructor, as PicAlbumActivity does.
     */
    public PicAlbumAdapter setNeedFinish(boolean needFinish) {
        this.needFinish = needFinish;
        return this;
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {

        private FrescoImgView coverImg;
        private TextView nameTv;
        private TextView countTv;

        public ItemHolder(View itemView) {
            super(itemView);

            coverImg = (FrescoImgView) itemView.findViewById(R.id.item_album_cover);
            nameTv = (TextView) itemView.findViewById(R.id.item_album_name_tv);
            countTv = (TextView) itemView.findViewById(R.id.item_album_count_tv);
        }
    }
}
