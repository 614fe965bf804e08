/*
 * Shows selectable watermarks or filters, each tile with a name, an image and a selection mark,
 * and reports taps over EventBus. Tiles for NetWatermark items load from the saved local path;
 * other tiles load from a drawable resource id. A single selection is kept through currentPosition
 * together with each item's isSelect flag. Tapping a different item clears the old one, refreshes
 * both rows and posts an ItemClickEvent. The item named "管理" only posts the event. With
 * isWatermark set, each holder is restyled as a padded icon tile.
 */
package com.obrinor.app.business.publish;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.event.ItemClickEvent;
import com.obrinor.app.model.BaseRichPhoto;
import com.obrinor.app.model.NetWatermark;
import com.obrinor.app.utils.DisplayUtil;
import com.facebook.drawee.drawable.ScalingUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 水印适配器,过滤器适配器(界面展示)
 */

public class WatermarkOrFilterAdapter<T extends BaseRichPhoto> extends RecyclerView.Adapter {

    /**
     * The caller's list reference is stored as given; selection changes are written straight into
     * its items.
     */
    private List<T> data;

    private BaseActivity activity;

    //当前选择的位置
    private int currentPosition = -1;

    /**
     * 5 dp in pixels, set in the constructor before any holder exists; ItemHolder uses it as
     * padding.
     */
    int pad_5 = 0;

    private boolean isWatermark;

    public WatermarkOrFilterAdapter(BaseActivity activity, List<T> data, boolean isWatermark) {
        this.activity = activity;
        this.data = data;
        this.isWatermark = isWatermark;
        // -1 means nothing is selected yet, so the first tap has no earlier row to clear.
        currentPosition = -1;
        pad_5 = DisplayUtil.dip2px(5.0F);
    }

    public WatermarkOrFilterAdapter(BaseActivity activity, List<T> data) {
        this(activity, data, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_pic_filter_watermark, null);
        // Tiles are as wide as their content and as tall as the list; these params replace the
        // ones dropped by inflating with a null parent.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        final T t = data.get(position);
        itemHolder.name.setText(t.getName());
        if (t instanceof NetWatermark) {
            NetWatermark netWatermark = (NetWatermark) t;
            itemHolder.img.setImageAuto(netWatermark.getLocalNormalPath());
        } else {
            // The resource id is passed as a string because setImage takes the source as text for
            // the RES type.
            itemHolder.img.setImage(FrescoImgView.ImageType.RES, t.getImgResId() + "");
        }
        // INVISIBLE keeps the mark's space, so tiles do not shift when the selection changes.
        itemHolder.selectImg.setVisibility(t.isSelect ? View.VISIBLE : View.INVISIBLE);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击管理按钮进入管理界面
                if (TextUtils.equals("管理", t.getName())) {
                    // The manage entry leaves isSelect and currentPosition untouched.
                    EventBus.getDefault().post(new ItemClickEvent(position, t));
                } else {
                    // The item is marked selected even when it already was; the check below
                    // decides whether anything is redrawn.
                    t.isSelect = true;
                    //如果不同才刷新，否则没必要刷新
                    if (currentPosition != position) {
                        //取消上一个选择
                        if (currentPosition >= 0) {
                            // Example: with 2 selected, tapping 5 clears item 2, redraws rows 2
                            // and 5, posts the event for 5 and sets currentPosition to 5. Tapping
                            // 5 again posts nothing.
                            data.get(currentPosition).isSelect = false;
                            notifyItemChanged(currentPosition);
                        }
                        notifyItemChanged(position);
                        //发送EventBus
                        EventBus.getDefault().post(new ItemClickEvent(position, t));
                    }
                    currentPosition = position;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return data == null ? 0 : data.size();
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        FrescoImgView img;

        TextView name;

        ImageView selectImg;

        public ItemHolder(View itemView) {
            super(itemView);
            img = (FrescoImgView) itemView.findViewById(R.id.img);
            name = (TextView) itemView.findViewById(R.id.name_tv);
            selectImg = (ImageView) itemView.findViewById(R.id.select_img);
            //如果是图标，需要修改样式
            if (isWatermark && img.getPaddingTop() <= 0) {
                // The padding check skips this restyle when the layout already gives the image top
                // padding. The gray background and centered scaling make the watermark sit inside
                // a tile.
                img.setBackgroundResource(R.color.color_c);
                img.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
                img.setPadding(pad_5, pad_5, pad_5, pad_5);
                // The name is hidden but still takes its space, so watermark tiles stay the same
                // height as filter tiles.
                name.setVisibility(View.INVISIBLE);
            }
        }
    }
}
