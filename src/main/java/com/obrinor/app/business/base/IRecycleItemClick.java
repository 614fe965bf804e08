package com.obrinor.app.business.base;

/**
 * Description: item click callback
 *
 */
public interface IRecycleItemClick {
    /**
     * Receives the position stored through setPosition. BaseRecycleViewHolder never passes a
     * negative value.
     */
    void onItemClick(int position);
}
