/*
 * Binds a list of share targets to a RecyclerView, one icon and title per row. Each holder
 * remembers the position it was last bound to and reports that index to the supplied click
 * callback. The list reference is read on every bind and count call, so it must not be null.
 */
package com.obrinor.app.business.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.base.IRecycleItemClick;

import java.util.List;

/**
 * 分享视图adapter
 */
public class ShareRcAda extends RecyclerView.Adapter<ShareRcAda.ShareVHolder> {

    private List<ShareAdaItem> lsItems = null;
    public IRecycleItemClick itemClk;
    private LayoutInflater inflater = null;
    private Context mContext;

    public ShareRcAda(Context ctx, List<ShareAdaItem> dataList, IRecycleItemClick clkInterface) {
        this.lsItems = dataList;
        this.mContext = ctx;
        this.itemClk = clkInterface;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public ShareVHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each row is inflated from the share-item layout. Its click listener is set once here and
        // reused as the holder is recycled.
        ShareVHolder vHolder = new ShareVHolder(inflater.inflate(R.layout.layout_dialog_share_item,null));

        return vHolder;
    }

    @Override
    public void onBindViewHolder(ShareVHolder holder, int position) {

        ShareAdaItem lItem = lsItems.get(position);
        holder.tvTitle.setText(lItem.title);
        holder.imgIcon.setImageResource(lItem.imgResId);
        // The holder keeps the position so its click handler can report which item was tapped
        // without asking the adapter.
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return lsItems.size();
    }

    /**
     * RecyclerView Holder
     */
    class ShareVHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ImageView imgIcon;
        public TextView tvTitle;
        /**
         * -100 marks a holder that was never bound. onClick ignores any negative position, so taps
         * before binding do nothing.
         */
        private int position = -100;

        public ShareVHolder(View itemView) {
            super(itemView);
            imgIcon = (ImageView)itemView.findViewById(R.id.img_icon);
            tvTitle = (TextView)itemView.findViewById(R.id.tv_title);
            itemView.setOnClickListener(this);

        }
        public  void  setPosition(int pos){position = pos;}

        @Override
        public void onClick(View v) {
           // The click is forwarded only when the row has been bound and a callback was supplied.
           // A null itemClk disables clicks without error.
           if(  position >= 0 && itemClk != null  ){

               itemClk.onItemClick( position );
           }
        }
    }
}
