/*
 * Lists users to pick from, under a single sticky section header. In SINGLE mode tapping a row
 * adds that user to selectDatas and calls the parent fragment's done at once. In other modes each
 * row shows a checkbox, and tapping the row or the box toggles the user's isSelect flag and adds
 * or removes the user in selectDatas, which callers read via getSelectDatas. setChooseMode has to
 * be called before holders are created, since holders hide the checkbox based on it.
 * setParentFragment is needed before a SINGLE-mode tap.
 */
package com.obrinor.app.business.publish;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.publish.fragment.BaseAddInfoFragment;
import com.obrinor.app.business.publish.fragment.ChooseContactFragment;
import com.obrinor.app.component.SectionViewHolder;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersAdapter;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersDecoration;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.model.User;
import com.obrinor.app.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class ChooseContactAdapter extends BaseRecyclerViewAdapter<List<User>> implements StickyRecyclerHeadersAdapter {

    /**
     * Users chosen so far. SINGLE mode adds without a contains check, so repeated taps can add the
     * same user more than once.
     */
    private ArrayList<User> selectDatas;


    private Constant.ChooseMode chooseMode;

    private BaseAddInfoFragment parentFragment;

    private int type;


    public ChooseContactAdapter(BaseActivity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
        selectDatas = new ArrayList<>();
        // The decoration is given this adapter so it can query getHeaderId and the header holder
        // methods.
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(this);
        recyclerView.addItemDecoration(headersDecoration);
    }

    public ChooseContactAdapter setChooseMode(Constant.ChooseMode mode) {
        chooseMode = mode;
        return this;
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final User user = data.get(position);
        viewHolder.headerView.setHeaderImg(user.getHeadPhoto());
        viewHolder.headerView.setTitle(user.getNickname());
        viewHolder.headerView.setSubTitle(user.getZoneName());

        // Sex 0 clears the tag image, 1 shows the male icon, and any other value shows the female
        // icon.
        if (user.getSex() == 0) {
            viewHolder.headerView.setTitleTagImg(0);
        } else {
            viewHolder.headerView.setTitleTagImg(user.getSex() == 1 ? R.mipmap.friends_sex_man : R.mipmap.friends_sex_woman);
        }

        if (chooseMode == Constant.ChooseMode.SINGLE) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //选择了通讯录的人，带回去
                    selectDatas.add(user);
                    parentFragment.done();
                }
            });
        } else {
            // A user already in selectDatas is marked selected when bound; contains relies on
            // User's equality. This never clears isSelect, so after binding the flag on the User
            // object decides the checkbox state.
            if (!user.isSelect && selectDatas.contains(user)) {
                user.isSelect = true;
            }
            viewHolder.checkBox.setChecked(user.isSelect);
            // The checkbox gets no box reference because a CheckBox toggles its own checked state.
            // The row click gets the box so it can update it to match.
            viewHolder.checkBox.setOnClickListener(new ItemClick(user));
            viewHolder.itemView.setOnClickListener(new ItemClick(user, viewHolder.checkBox));
        }
    }


    private class ItemClick implements View.OnClickListener {
        private User friends;
        private CheckBox cb;

        public ItemClick(User friends) {
            this(friends, null);
        }

        public ItemClick(User friends, CheckBox cb) {
            this.friends = friends;
            this.cb = cb;
        }

        @Override
        public void onClick(View v) {
            // One tap on an unselected user sets isSelect true and adds the user; a second tap
            // sets it false and removes the first equal entry.
            friends.isSelect = !friends.isSelect;
            if (cb != null) {
                cb.setChecked(friends.isSelect);
            }
            if (friends.isSelect) {
                selectDatas.add(friends);
            } else {
                selectDatas.remove(friends);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout params are dropped; ViewHolder sets
        // full width and wrap-content height to make up for that.
        return new ChooseContactAdapter.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_add_contact, null));
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        CellHeaderView headerView;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            headerView = (CellHeaderView) itemView.findViewById(R.id.cell_header);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_cb);
            // chooseMode is read when the holder is created, so changing the mode later does not
            // re-show checkboxes in existing holders.
            if (chooseMode == Constant.ChooseMode.SINGLE) {
                checkBox.setVisibility(View.GONE);
            }
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }


    public void setParentFragment(final ChooseContactFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public long getHeaderId(int position) {
        // Every position has the same header id, so one sticky header spans the whole list.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return new SectionViewHolder(activity);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        SectionViewHolder holder = (SectionViewHolder) viewholder;
        // TYPE_CONTACT shows the friends label; any other type shows the fans label.
        holder.tv_name.setText((type == BaseAddInfoFragment.TYPE_CONTACT) ? R.string.mine_friends : R.string.mine_fans);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the adapter's own list, so a caller's changes affect later binds and toggles.
     */
    public ArrayList<User> getSelectDatas() {
        return selectDatas;
    }
}
