/*
 * Shows search keywords in a staggered grid: entries with a time are history rows that span the
 * full width and have a clear icon, and entries without one are recommended keywords laid out one
 * per column. hisLen counts the history entries at the front of the list, and remove keeps it in
 * step when entries are swapped. Each holder remembers its position and keyword so clicks can be
 * passed to the fragment's SearchHistoryItemListener.
 */
package com.obrinor.app.business.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.search.HistoryFragment;
import com.obrinor.app.model.search.SearchKeyword;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter {
    private List<SearchKeyword> data;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Number of leading history entries; it starts at the size of the constructor list, remove
     * adjusts it, and addDatas leaves it unchanged.
     */
    private int hisLen;
    protected HistoryFragment.SearchHistoryItemListener itemListener;
    static final int TYPE_HIS = 18;
    static final int TYPE_RECOMMEND = 19;

    public SearchHistoryAdapter(Context context, List<SearchKeyword> lsdata) {
        this.context = context;
        data = lsdata;
        hisLen = lsdata == null ? 0 : lsdata.size();
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; the holder constructor installs StaggeredGridLayoutManager
        // params, which is why the cast below succeeds.
        final HisViewHolder viewHolder = new HisViewHolder(layoutInflater
                .inflate(R.layout.search_history_rc_item, null));
        StaggeredGridLayoutManager.LayoutParams lp =
                (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        switch (viewType) {
            case TYPE_HIS:
                viewHolder.img.setVisibility(View.VISIBLE);
                viewHolder.tagImg.setVisibility(View.VISIBLE);
                // A history row spans every column; a recommended row takes one column, with the
                // clear icon INVISIBLE so it keeps its space and the tag GONE.
                lp.setFullSpan(true);
                break;
            case TYPE_RECOMMEND:
                lp.setFullSpan(false);
                viewHolder.img.setVisibility(View.INVISIBLE);
                viewHolder.tagImg.setVisibility(View.GONE);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HisViewHolder hisViewHolder = (HisViewHolder) holder;
        SearchKeyword item = data.get(position);
        hisViewHolder.tvText.setText(item.getName());
        // Position and keyword are stored on the holder so that onClick can report them.
        hisViewHolder.setPostion(position, item);
    }


    class HisViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvText;
        ImageView img;
        ImageView tagImg;
        int position;
        SearchKeyword keyword;

        public HisViewHolder(View view) {
            super(view);
            tvText = (TextView) view.findViewById(R.id.tv_his_contetent);
            img = (ImageView) view.findViewById(R.id.img_his_clear);
            tagImg = (ImageView) view.findViewById(R.id.img);
            view.setOnClickListener(this);
            img.setOnClickListener(this);
            StaggeredGridLayoutManager.LayoutParams lp =
                    new StaggeredGridLayoutManager.LayoutParams(-1, -2);
            view.setLayoutParams(lp);
        }

        @Override
        public void onClick(View v) {
            // The clear icon reports a delete; the root view reports an item click only when its
            // id is item_container.
            if (v.getId() == R.id.img_his_clear) {
                if (itemListener != null) itemListener.onDelete(position, keyword);
            } else if (v.getId() == R.id.item_container) {
                // A keyword with a time is logged as a history click and one without as a hot
                // click.
                if (keyword != null && keyword.getTime() != null) {
                    MobclickAgent.onEvent(context, "search_history_click");
                } else {
                    MobclickAgent.onEvent(context, "search_hot_click");
                }
                if (itemListener != null) itemListener.onItemClick(position, keyword);
            }
        }

        public void setPostion(int position, SearchKeyword keyword) {
            this.position = position;
            this.keyword = keyword;
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null time marks a recommended keyword; data must be non-null here.
        return data.get(position).getTime() == null ? TYPE_RECOMMEND : TYPE_HIS;
    }


    /**
     * Appends in place to the list the adapter already holds, or adopts the given list when there
     * is none.
     */
    public void addDatas(List<SearchKeyword> data) {
        if (data != null){
            if (this.data != null){
                this.data.addAll(data);
            }else {
                this.data = data;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * With a replacement, it is inserted at index hisLen, just past the history block, and the
     * count stays the same overall: with hisLen 3, the new entry goes to index 3 and hisLen ends
     * at 3. Without one, hisLen drops by one. list.remove removes the first equal element.
     */
    public void remove(SearchKeyword removeKeyword, SearchKeyword newKeyword){
        if (data != null && removeKeyword != null){
            if (newKeyword != null){
                data.add(hisLen, newKeyword);
                hisLen++;
            }
            hisLen--;
            data.remove(removeKeyword);
            notifyDataSetChanged();
        }
    }

    /**
     * Index of the last history entry; -1 when there are none.
     */
    public int getSpiltIndex(){
        return hisLen - 1;
    }

    public void setItemListener(HistoryFragment.SearchHistoryItemListener itemListener) {
        this.itemListener = itemListener;
    }
}
