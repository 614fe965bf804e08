package com.obrinor.app.component.stickyrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Public interface for the sticky header decoration's adapter.
 *
 * @param <VH> A subclass of {@link android.support.v7.widget.RecyclerView.ViewHolder} to be used to display items in the list.
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

  /**
   * Returns the header id for the item at the given position.
   *
   * @param position the item position
   * @return the header id
   */
  long getHeaderId(int position);

  /**
   * Creates a new header View
   *
   * @param parent the header's parent View
   * @return a View containing the header layout
   */
  VH onCreateHeaderViewHolder(ViewGroup parent);

  /**
   * Updates the header view to reflect the header data for the given position
   *
   * @param viewholder the header view holder
   * @param position the header's item position
   */
  void onBindHeaderViewHolder(VH viewholder, int position);

  /**
   * Returns the number of items in the data set held by the adapter.
   *
   * @return       The number of items in the RecyclerView's list.
   */
  int getItemCount();
}
