/*
 * Binds a list of User into CellHeaderView rows that are built in code. setIsMine decides whether
 * the operate button is hidden or set to IN_USER. onCreateHolder reads that flag, so it needs to
 * be set before rows are created. In the other case, a relation type of -2 gets a click that
 * applies for friendship through NetClient.operateRelation. On success the type becomes -3 and the
 * row is rebound.
 */
package com.obrinor.app.business.friends.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.model.User;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.utils.DisplayUtil;

import java.util.List;

public class ObrinorFriendAdapter extends BaseRecyclerViewAdapter<List<User>> {
    private boolean isMine;
    /**
     * Pixel paddings are converted from dp once per adapter and applied to every created cell.
     */
    int pad_10 = DisplayUtil.dip2px(10);
    int pad_16 = DisplayUtil.dip2px(16);

    public ObrinorFriendAdapter(BaseActivity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public void onBindHolder(final RecyclerView.ViewHolder holder, int position) {
        final User user = data.get(position);

        CellHeaderView cellHeaderView = (CellHeaderView) holder.itemView;
        cellHeaderView.setHeaderImg(user.getHeadPhoto());
        cellHeaderView.setTitle(user.getNickname());
        cellHeaderView.setSubTitle(user.getZoneName());
        if (!isMine) {
            // Relation data is shown only when isMine is false; otherwise the operate view was
            // hidden at creation.
            cellHeaderView.setFriendType(user.getRelationType());
            // Only -2 gets a live click; every other value clears the listener so a recycled cell
            // keeps none.
            if (user.getRelationType() == -2) {
                //申请加好友
                cellHeaderView.setOperateClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, so it reflects any moves
                        // since bind.
                        requestApplyFriends(holder.getAdapterPosition(), user);
                    }
                });
            } else {
                cellHeaderView.setOperateClickListener(null);
            }
        }
        // Sex 0 passes 0, 1 uses the man icon, and any other value uses the woman icon.
        if (user.getSex() == 0) {
            cellHeaderView.setTitleTagImg(0);
        } else {
            cellHeaderView.setTitleTagImg(user.getSex() == 1 ? R.mipmap.friends_sex_man : R.mipmap.friends_sex_woman);
        }
        cellHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.goUserHome(activity, user.getId(), null);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        CellHeaderView cellHeaderView = new CellHeaderView(activity);
        // This choice is fixed per cell at creation. Calling setIsMine later changes binding but
        // not cells already made.
        if (isMine) {
            cellHeaderView.hideOperateView();
        } else {
            cellHeaderView.setType(CellHeaderView.IN_USER);
        }
        cellHeaderView.setPadding(pad_16, pad_10, pad_16, pad_10);
        cellHeaderView.setBackgroundResource(R.drawable.dark_press_bg);
        return new RecyclerView.ViewHolder(cellHeaderView) {
            @Override
            public String toString() {
                return super.toString();
            }
        };
    }


    /**
     * Returns this so it can be chained after the constructor.
     */
    public ObrinorFriendAdapter setIsMine(boolean isMine) {
        this.isMine = isMine;
        return this;
    }

    /**
     * 申请加好友，
     */
    private void requestApplyFriends(final int position, final User user) {
        // Operation 4 on the user's id. The loading dialog covers the time from onStart to
        // onFinish, and failures show the server message.
        NetClient.operateRelation(4, user.getId(), new HttpDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                activity.showEdnToast("已申请加为好友");
                // -3 is no longer -2, so the rebind that notifyItemChanged triggers removes the
                // apply click.
                user.setRelationType(-3);
                notifyItemChanged(position);
            }

            @Override
            public void onFailure(int code, String msg) {
                activity.showEdnToast(msg);
            }

            @Override
            public void onStart() {
                activity.showLoadingDialog("");
            }

            @Override
            public void onFinish() {
                activity.dismissLoadingDialog();
            }
        });
    }

}
