/*
 * Inflates the section row layout without a parent and keeps the row view and its name TextView,
 * for adapters that don't use RecyclerView holders.
 */
package com.obrinor.app.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obrinor.app.R;

public class ViewHolderSetion {
    public View itemView;
    public TextView tv_name;

    public ViewHolderSetion(Context context) {
        itemView = LayoutInflater.from(context).inflate(R.layout.friends_address_ada_session,null);
        tv_name = (TextView) itemView.findViewById(R.id.friends_ada_name);
    }

}
