/*
 * RecyclerView holder for a section header row. It inflates the section layout or wraps a given
 * view, forces full width and wrapped height, and keeps the name TextView.
 */
package com.obrinor.app.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.R;

public class SectionViewHolder extends RecyclerView.ViewHolder {
    public TextView tv_name;
    public View itemView ;

    public SectionViewHolder(Context context) {
        // Inflating with a null parent drops the root's XML layout params, so the other
        // constructor sets them.
        this(LayoutInflater.from(context).inflate(R.layout.friends_address_ada_session, null));
    }

    public SectionViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(-1,-2));
        tv_name = (TextView) itemView.findViewById(R.id.friends_ada_name);
    }
}
