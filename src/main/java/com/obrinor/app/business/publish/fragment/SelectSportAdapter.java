/*
 * Renders sports as checkbox rows and tracks one selected row per adapter. Each bean passed to the
 * constructor is cloned, so selection flags set here live on the adapter's own copies. A click on
 * an unselected row posts a SportItemClickEvent tagged with the adapter's type, marks the row
 * selected and clears the previously clicked row. The publish screens use one instance as a
 * single-sport holder through checkData, notifyItemChange and getSelectData, and getSelectData
 * reports only item 0.
 */
package com.obrinor.app.business.publish.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obrinor.app.R;
import com.obrinor.app.event.SportItemClickEvent;
import com.obrinor.app.model.SportsItemBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectSportAdapter extends RecyclerView.Adapter
{
    private Context context;
    private List<SportsItemBean> sports;
    /**
     * currentPosition is -1 until the first click and then holds the last clicked index.
     */
    private int type = SportItemClickEvent.TYPE_MINE;
    private int currentPosition = -1;

    public SelectSportAdapter(Context context, List<SportsItemBean> sportsItemBeans)
    {
        this.context = context;
        // A null input leaves sports null; getItemCount then reports 0, and notifyItemChange
        // creates the list.
        if(sportsItemBeans != null)
        {
            sports = new ArrayList<>();
            for (SportsItemBean itemBean : sportsItemBeans)
            {
                sports.add(itemBean.clone());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_select_sport,null);
        itemView.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        ItemHolder itemHolder = (ItemHolder) holder;
        final SportsItemBean itemBean = sports.get(position);
        itemHolder.sport.setText(itemBean.typeName);
        itemHolder.sport.setChecked(itemBean.isSelect());
        // A selected row's checkbox is disabled, so it cannot be clicked to deselect it.
        itemHolder.sport.setEnabled(itemBean.isSelect() ? false:true);
        itemHolder.sport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!itemBean.isSelect())
                {
                    EventBus.getDefault().post(new SportItemClickEvent(type, position, itemBean));
                }
                itemBean.setIsSelect(true);
                // Only the flag of the previously clicked row is cleared here; no notify call
                // follows.
                if (currentPosition >= 0 && currentPosition != position)
                {
                    sports.get(currentPosition).setIsSelect(false);
                }
                currentPosition = position;
            }
        });
    }

    @Override
    public int getItemCount() {
        return sports == null ? 0 : sports.size();
    }

    public SelectSportAdapter setType(int type)
    {
        this.type = type;
        return this;
    }

    /**
     * Collects rows and removes them with removeAll. For a middle or last positionStart, every row
     * except the one at positionStart is collected; for positionStart 0, rows 1 through itemCount
     * are collected. getItemCount() is read before removal, so it is the full size throughout.
     */
    public void notifyItemRangeRemove(int positionStart, int itemCount) {
        List<SportsItemBean> removeDatas = new ArrayList<>();
        if (positionStart == 0) {
            notifyItemRangeRemoved(0, getItemCount() - 1);
            for (int i = positionStart + 1; i <= itemCount; i++) {
                removeDatas.add(sports.get(i));
            }
        } else if (positionStart == getItemCount() - 1) {
            notifyItemRangeRemoved(0, getItemCount() - 1);
            for (int i = 0; i < getItemCount() - 1; i++) {
                removeDatas.add(sports.get(i));
            }
        } else {
            notifyItemRangeRemoved(0, positionStart);
            for (int i = 0; i < positionStart; i++) {
                removeDatas.add(sports.get(i));
            }

            notifyItemRangeRemoved(1, getItemCount() - positionStart - 1);
            for (int i = positionStart + 1; i <= getItemCount() - 1; i++) {
                removeDatas.add(sports.get(i));
            }
        }

        sports.removeAll(removeDatas);
        notifyItemChanged(0);
    }

    public void notifyItemChange(SportsItemBean sportsItemBean, int positionUpdate) {
        // A null or empty list is replaced by a new one holding just this bean; otherwise a
        // non-null bean overwrites positionUpdate, which must be a valid index.
        if (sports == null || sports.isEmpty())
        {
            sports = new ArrayList<>();
            sports.add(sportsItemBean);
            notifyDataSetChanged();
        }
        else {
            if (sportsItemBean != null) {
                sports.set(positionUpdate, sportsItemBean);
                notifyItemChanged(positionUpdate);
            }
        }
    }

    public void checkData()
    {
        // A one-item list is kept so that a following notifyItemChange(bean, 0) replaces that
        // item, while a longer list is emptied so that the call starts a new one-item list.
        if (sports != null && sports.size() > 1)
        {
            sports.clear();
        }
    }

    public SportsItemBean getSelectData()
    {
        // Only item 0 is checked, and only when its flag is set; otherwise the result is null.
        return sports != null && !sports.isEmpty() && (sports.get(0).isSelect()) ? sports.get(0) : null;
    }

    private class ItemHolder extends RecyclerView.ViewHolder{

        CheckBox sport;

        public ItemHolder(View itemView)
        {
            super(itemView);
            sport = (CheckBox) itemView.findViewById(R.id.sport_item);
        }
    }
}
