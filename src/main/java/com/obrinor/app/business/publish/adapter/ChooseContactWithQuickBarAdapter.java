/*
 * Binds a RecyclerView of contact rows (ContactUserModel) and page rows (ContactPageModel), plus a
 * search row for any ContactUserModel flagged isSearch. When a MyAlphabetIndexer is set, it
 * decides which row opens a letter section, and it is rebuilt from the adapter's data whenever
 * notifyFixItemChanged runs. Tapping the search row opens the search screen with the current list
 * as its source. Tapping a contact or page row appends it to selectDatas, saves that list as
 * history for the logged-in user and calls done() on the parent fragment. setChooseMode must be
 * called before rows are created, because each ViewHolder reads the mode only once, in its
 * constructor.
 */
package com.obrinor.app.business.publish.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.publish.ChooseContactOrTopicAty;
import com.obrinor.app.business.publish.fragment.BaseAddInfoFragment;
import com.obrinor.app.business.publish.fragment.ChooseContactFragment;
import com.obrinor.app.business.publish.model.ContactPageModel;
import com.obrinor.app.business.publish.model.ContactUserModel;
import com.obrinor.app.business.search.HistoryUtils;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersAdapter;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersDecoration;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseContactWithQuickBarAdapter extends BaseRecyclerViewAdapter
        <List<Object>> implements StickyRecyclerHeadersAdapter {

    /**
     * Receives done() after each row tap; while null, taps only record and save the selection.
     */
    private BaseAddInfoFragment parentFragment;
    /**
     * View-type codes returned by getViewType and checked by onCreateHolder and onBindHolder.
     */
    private final int SEARCH_ITEM = 100;
    private final int NORMAL_ITEM = 101;
    /**
     * Read only when a ViewHolder is built, so SINGLE hides the check box only on rows created
     * after it is set.
     */
    private Constant.ChooseMode chooseMode;
    /**
     * Compared against the BaseAddInfoFragment TYPE_ constants when the search row is tapped, to
     * pick the search type.
     */
    private int type;

    public ArrayList<Object> getSelectDatas() {
        return selectDatas;
    }

    /**
     * Grows by one entry per row tap, duplicates included, and is never cleared here; the whole
     * list is saved to history on each tap.
     */
    private ArrayList<Object> selectDatas = new ArrayList<>();
    /**
     * Optional; while null, onBindHolder never changes a row's letter header visibility.
     */
    private MyAlphabetIndexer sectionIndexer;

    public ChooseContactWithQuickBarAdapter(BaseActivity baseAty, RecyclerView recyclerView) {
        super(baseAty, recyclerView);

        // Registers this adapter as the header source of a sticky-header decoration on the
        // RecyclerView passed in.
        StickyRecyclerHeadersDecoration headersDecor=new StickyRecyclerHeadersDecoration(this);
        recyclerView.addItemDecoration(headersDecor);
    }

    /**
     * Returns this so it can be chained right after construction, before any rows exist.
     */
    public ChooseContactWithQuickBarAdapter setChooseMode(Constant.ChooseMode mode) {
        this.chooseMode = mode;
        return this;
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getViewType(position);
        if (type == SEARCH_ITEM) {
            final SearchViewHolder searchHolder = (SearchViewHolder) holder;
            searchHolder.tvSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the adapter's type to a search type: TYPE_CONTACT gives 3, both topic
                    // types give 8, TYPE_CONTACT_NEW gives 10, and TYPE_FANS or any unlisted type
                    // keeps 1.
                    int searchType = 1;
                    // Qualified with the outer this because the local variable type, which holds
                    // the view type here, shadows the field.
                    switch (ChooseContactWithQuickBarAdapter.this.type) {
                        case BaseAddInfoFragment.TYPE_CONTACT:
                            searchType = 3;
                            break;
                        case BaseAddInfoFragment.TYPE_TOPIC:
                        case BaseAddInfoFragment.TYPE_TOPIC_IN_CONTENT:
                            searchType = 8;
                            break;
                        case BaseAddInfoFragment.TYPE_FANS:
                            searchType = 1;
                            break;
                        case BaseAddInfoFragment.TYPE_CONTACT_NEW:
                            searchType = 10;
                            break;
                    }
                    Bundle bundle = new Bundle();

                    bundle.putInt("type", searchType);
                    bundle.putString("from_tag", ChooseContactOrTopicAty.class.getSimpleName());

                    bundle.putBoolean("local_search", true);
                    // Passes the whole current list, search row included, so the search screen can
                    // filter locally; the cast requires the list object to be Serializable, as
                    // ArrayList is.
                    bundle.putSerializable("source_data", (Serializable) data);
                    UIHelper.goSearch(activity, bundle);
                }
            });
        } else  if (type == NORMAL_ITEM) {
            Object model = data.get(position);
            // These defaults stay when the row is neither model, giving an empty title and no tag
            // icon.
            String headPhoto = "";
            String nickname = "";
            String alpha = "";
            int apLevel = 0;
            int sex = -1;
            int classify = -1;

            if (model instanceof ContactUserModel) {
                ContactUserModel contactUserModel = (ContactUserModel) model;
                headPhoto = contactUserModel.getHeadPhoto();
                nickname = contactUserModel.getNickname();
                classify = contactUserModel.getClassify();
                sex = contactUserModel.getSex();
                alpha = contactUserModel.alpha;
            } else if (model instanceof ContactPageModel){
                ContactPageModel pageModel = (ContactPageModel) model;
                headPhoto = pageModel.getHeadPhoto();
                nickname = pageModel.getName();
                apLevel = pageModel.getApprovedLevel();
                classify = pageModel.getClassify();
                alpha = pageModel.alpha;
            }

            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.headerView.setHeaderImg(headPhoto);
            viewHolder.headerView.setTitle(nickname);
            viewHolder.headerView.getSubTitleView().setVisibility(View.GONE);

            // Cleared first because holders are recycled; otherwise a previous row's icon would
            // remain when no branch below sets one.
            viewHolder.headerView.setTitleTagImg(0);
            // classify 1 shows a sex icon: sex 0 shows none, 1 shows the man icon and any other
            // value shows the woman icon; classify 2 shows the recommend icon only when apLevel is
            // above 0.
            if (classify == 1) {
                if (sex==0) {
                    //性别未知
                    viewHolder.headerView.setTitleTagImg(0);
                } else {
                    viewHolder.headerView.setTitleTagImg(sex == 1 ? R.mipmap.friends_sex_man :
                            R.mipmap.friends_sex_woman);
                }
            } else if (classify == 2) {
                if (apLevel > 0) {
                    viewHolder.headerView.setTitleTagImg(R.mipmap.login_recommend_title);
                }
            }

            // A new listener on each bind captures this row's model, so a recycled view always
            // reports the item it currently shows.
            OnItemClickListener listener = new OnItemClickListener(viewHolder.itemView, model);
            viewHolder.itemView.setOnClickListener(listener);

            // show the letter header only on the first item of each section
            if (sectionIndexer != null) {
                Logger.d("lll", "开始判断 " + alpha);
                // Example: with keys [*, *, A, A, B], position 2 falls in section 1, whose first
                // position is 2, so its header shows A; position 3 also maps to section 1, but 2
                // is not 3, so its header is hidden.
                int section = sectionIndexer.getSectionForPosition(position);
                Logger.d("lll", "获得的sectionIndex " + section + "  section对应的position：" + sectionIndexer.getPositionForSection(section) + " 当前的position：" + position);

                if (sectionIndexer.getPositionForSection(section) == position) {
                    viewHolder.rlSection.setVisibility(View.VISIBLE);
                    // The * key marks the recent-contacts group, which shows a localized label in
                    // normal weight instead of a bold letter.
                    if (alpha.equals("*")) {
                        alpha = activity.getResources().getString(R.string.recent_contact);
                        viewHolder.tvLetter.getPaint().setFakeBoldText(false);
                    } else {
                        viewHolder.tvLetter.getPaint().setFakeBoldText(true);
                    }
                    viewHolder.tvLetter.setText(alpha);
                } else {
                    // Hidden explicitly so a recycled view that previously opened a section does
                    // not keep its header.
                    viewHolder.rlSection.setVisibility(View.GONE);
                }
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The search row is inflated against its parent so its layout params apply; normal rows
        // are inflated with no parent, which is why ViewHolder sets its own params.
        if (viewType == SEARCH_ITEM) {
            return new SearchViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_search, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_choose_contact, null));
        }
    }

    @Override
    public int getViewType(int position) {
        // Only a ContactUserModel can be the search row; every other object, ContactPageModel
        // included, is a normal row.
        Object object = data.get(position);
        boolean isSearch = false;
        if (object instanceof ContactUserModel) {
            ContactUserModel contactUserModel = (ContactUserModel)object;
            isSearch = contactUserModel.isSearch;
        }

        return isSearch ? SEARCH_ITEM : NORMAL_ITEM;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public long getHeaderId(int position) {
        // Every position reports -1 and no header holder is created; the visible letter headers
        // are drawn by onBindHolder through each row's rlSection.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public void setSectionIndexer(com.obrinor.app.business.publish.adapter.MyAlphabetIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }

    @Override
    public void notifyFixItemChanged(int position) {
        // Rebuilds the section runs from the current data so that section starts match the new
        // positions; the cast expects data to be an ArrayList.
        super.notifyFixItemChanged(position);
        if (sectionIndexer != null) {
            this.sectionIndexer.setData((ArrayList<Object>)data);
        }
    }

    private class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView tvSearch;
        public SearchViewHolder(View itemView) {
            super(itemView);
            tvSearch = (TextView) itemView.findViewById(R.id.search_tv);
        }
    }

    public void setParentFragment(ChooseContactFragment fragment) {
        this.parentFragment = fragment;
    }

    /**
     * Both overloads store into the same field, which receives done() after a row tap.
     */
    public void setParentFragment(BaseAddInfoFragment fragment) {
        this.parentFragment = fragment;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        CellHeaderView headerView;
        CheckBox checkBox;
        TextView tvLetter;
        RelativeLayout rlSection;
        LinearLayout rlWhole;

        public ViewHolder(View itemView) {
            super(itemView);
            headerView = (CellHeaderView) itemView.findViewById(R.id.cell_header);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_cb);
            tvLetter = (TextView) itemView.findViewById(R.id.tv_quick_letter);
            rlSection = (RelativeLayout) itemView.findViewById(R.id.rl_section);

            if (chooseMode == Constant.ChooseMode.SINGLE) {
                checkBox.setVisibility(View.GONE);
            }
            rlWhole = (LinearLayout) itemView.findViewById(R.id.rl_whole);

            // Inflating with a null root drops the root's layout_ attributes, so full width and
            // content height are set here.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }




    private class OnItemClickListener implements View.OnClickListener {

        View view;
        Object model;
        public OnItemClickListener(View view, Object model) {
            this.view = view;
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            // Appends even if the same model was tapped before; the saved history is the whole
            // accumulated list.
            selectDatas.add(model);
            // loginUser is inherited from the base adapter; with no user, the selection is kept
            // but not saved.
            if (loginUser != null) {
                HistoryUtils.saveContact(selectDatas, loginUser.getUname());
            }
            if (parentFragment != null) {
                parentFragment.done();
            }
        }
    }


}
