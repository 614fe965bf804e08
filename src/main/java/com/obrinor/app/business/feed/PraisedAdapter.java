/*
 * Renders a `List<User>` as rows, one `CellHeaderView` per user, showing the avatar and name with
 * no subtitle or operate view. Tapping a row opens that user's home page. The shorter constructors
 * chain into the four-argument one, which converts the row padding from dp to pixels once, so
 * every row shares it.
 */
package com.obrinor.app.business.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.model.User;
import com.obrinor.app.utils.DisplayUtil;

import java.util.List;

public class PraisedAdapter extends BaseRecyclerViewAdapter<List<User>> {

    private boolean isForward;
    private boolean isMine;
    private int pad_l;
    private int pad_t;
    public PraisedAdapter(BaseActivity activity, RecyclerView recyclerView) {
        this(activity,recyclerView,false);
    }
    /**
     * Chains with `isForward` false, then sets `isMine` again with the same value.
     */
    public PraisedAdapter(BaseActivity activity, RecyclerView recyclerview,boolean isMine) {
        this(activity,recyclerview,false,isMine);
        this.isMine = isMine;
    }
    public PraisedAdapter(BaseActivity activity, RecyclerView recyclerview,boolean isForward, boolean isMine) {
        super(activity, recyclerview);
        this.isForward = isForward;
        this.isMine = isMine;
        // Horizontal padding is 16dp and vertical padding is 10dp, both converted to pixels here
        // and reused by every row created in `onCreateHolder`.
        pad_l = DisplayUtil.dip2px(16f);
        this.pad_t = DisplayUtil.dip2px(10f);
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes `data` directly, so it must be within the user list.
        final User user = data.get(position);

        CellHeaderView headLayout = (CellHeaderView) holder.itemView;
        headLayout.setHeaderImg(user.getHeadPhoto());
        headLayout.setTitle(user.getName());
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.goUserHome(activity, user.getId(), null);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The row is built in code rather than inflated, with a 35dp header image.
        CellHeaderView headLayout = new CellHeaderView(activity, DisplayUtil.dip2px(35));
        headLayout.hideOperateView();
        headLayout.hideSubTitle();
        headLayout.setPadding(pad_l,pad_t,pad_l,pad_t);
        headLayout.setBackgroundResource(R.drawable.dark_press_bg);
        return new RecyclerView.ViewHolder(headLayout){
            @Override
            public String toString() {
                return super.toString();
            }
        };
    }
}
