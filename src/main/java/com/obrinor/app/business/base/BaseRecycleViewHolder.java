/*
 * Holder for recycler rows that registers itself as the click listener on its item view and
 * forwards each click, with the position set through setPosition, to an IRecycleItemClick
 * callback.
 */
package com.obrinor.app.business.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Description: recycleview viewholder
 *
 */
public class BaseRecycleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    /**
     * Stays -1 until setPosition is called; a click before then throws IllegalArgumentException,
     * while a click with a position but no callback is ignored.
     */
    private int position = -1;
    private IRecycleItemClick onItemClk = null;

    private BaseRecycleViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public BaseRecycleViewHolder(View itemView, IRecycleItemClick onItemClk){
        this(itemView);
        this.onItemClk = onItemClk;
    }

    @Override
    public void onClick(View v) {
        if(null != onItemClk && position >= 0){
            onItemClk.onItemClick(position);
        }else if(position < 0){
            throw new IllegalArgumentException("postion 小于 0 ，数组越界");
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setItemClickListner(IRecycleItemClick onItemClk){
        this.onItemClk = onItemClk;
    }
}
