/*
 * Backs a topic picker list whose click behaviour depends on a choose mode. Single mode records
 * the tapped topic and tells the parent fragment it is done. Multiple mode toggles topics with
 * checkboxes. Publish-topic mode inserts clones of tapped topics at the top as a selected section.
 * The selection lives in selectDatas, which callers share through getSelectDatas and
 * setSelectDatas, and the click paths that add a topic check its size against the parent
 * fragment's limitNum, so setParentFragment must be called before rows are clicked. Outside search
 * mode a sticky-header decoration groups rows by Topic.viewType into recent, selected and hot
 * sections.
 */
package com.obrinor.app.business.publish;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.publish.fragment.BaseAddInfoFragment;
import com.obrinor.app.business.publish.fragment.ChooseTopicFragment;
import com.obrinor.app.component.SectionViewHolder;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersAdapter;
import com.obrinor.app.component.stickyrecyclerview.StickyRecyclerHeadersDecoration;
import com.obrinor.app.component.view.BaseRecyclerViewAdapter;
import com.obrinor.app.model.Topic;
import com.obrinor.app.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class ChooseTopicAdapter extends BaseRecyclerViewAdapter<List<Topic>> implements StickyRecyclerHeadersAdapter {
    /**
     * Defaults to SINGLE; onBindHolder reads it on every bind to decide which listeners and
     * checkbox visibility a row gets.
     */
    private Constant.ChooseMode chooseMode=Constant.ChooseMode.SINGLE;
    private BaseAddInfoFragment parentFragment;
    private List<Topic> selectDatas=new ArrayList<>();
    private boolean isSearch;
    private String keyword;
    /**
     * Counts topics in the selected section: seeded by setSelectDatas, incremented by
     * addSelectData and decremented when a selected row is tapped away.
     */
    private int defaultSelectDatasSize = 0;
    public ChooseTopicAdapter(BaseActivity context, RecyclerView recyclerView) {
        this(context,recyclerView,false);
    }

    public ChooseTopicAdapter(BaseActivity context, RecyclerView recyclerView,boolean isSearch) {
        this(context,recyclerView,isSearch,null);
    }
    /**
     * The keyword is only read by setData. The decoration is added only outside search, so search
     * results show no section headers.
     */
    public ChooseTopicAdapter(BaseActivity context, RecyclerView recyclerView,boolean isSearch,String keyword) {
        super(context,recyclerView);
        this.isSearch=isSearch;
        this.keyword=keyword;
        if(!isSearch){
            StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(this);
            recyclerView.addItemDecoration(headersDecor);
        }

    }

    public ChooseTopicAdapter setChooseMode(Constant.ChooseMode chooseMode) {
        this.chooseMode = chooseMode;
        if(chooseMode==Constant.ChooseMode.PUBLISH_TOPIC){
            setFooterState(3, false);
        }
        return this;
    }

    @Override
    public void onBindHolder(final RecyclerView.ViewHolder holder, int position) {
        final Topic topic=data.get(position);
        ItemViewHolder itemViewHolder= (ItemViewHolder) holder;
        itemViewHolder.nameTv.setText(topic.getWholeName());
        if(chooseMode==Constant.ChooseMode.SINGLE){
            //单选模式给父布局添加监听事件
            itemViewHolder.checkBox.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A topic already in selectDatas passes this check even when the list is full,
                    // so tapping it again still finishes. With limitNum 3 and 3 chosen, a fourth
                    // new topic only shows the limit toast.
                    if(!selectDatas.contains(topic) && selectDatas.size()>=ChooseTopicAdapter.this.parentFragment.limitNum){
                        activity.showEdnToast("您最多只能选择"+ChooseTopicAdapter.this.parentFragment.limitNum+"个话题");
                        return;
                    }

                    if (!selectDatas.contains(topic)) {
                        selectDatas.add(topic);
                    }

                    // Runs after every accepted tap, so single mode ends the picker on the first
                    // choice.
                    ChooseTopicAdapter.this.parentFragment.done();
                }
            });
        }else if(chooseMode==Constant.ChooseMode.MULTIPLE){
            //多选模式给多选框添加监听事件
            itemViewHolder.checkBox.setVisibility(View.VISIBLE);
            if(selectDatas!=null){
                // isSelect is recomputed from selectDatas on each bind, so recycled rows and
                // topics handed in through setSelectDatas show the current state.
                topic.isSelect=selectDatas.contains(topic);
            }
            itemViewHolder.checkBox.setChecked(topic.isSelect);
            itemViewHolder.checkBox.setOnClickListener(new ItemClick(topic,itemViewHolder));
            // Both the box and the whole row get a listener. The row's copy carries the checkbox
            // so it can redraw it, while the box's copy passes null because the box toggles
            // itself.
            holder.itemView.setOnClickListener(new ItemClick(topic,itemViewHolder.checkBox,itemViewHolder));
        }else if(chooseMode==Constant.ChooseMode.PUBLISH_TOPIC){
            //发布话题模式只有已选话题显示多选框
            if(topic.viewType==ChooseTopicFragment.TYPE_SELECTED){
                itemViewHolder.checkBox.setVisibility(View.VISIBLE);
            }else{
                itemViewHolder.checkBox.setVisibility(View.INVISIBLE);
            }

            if(selectDatas!=null && selectDatas.contains(topic)){
                itemViewHolder.checkBox.setChecked(true);
            }
            itemViewHolder.checkBox.setOnClickListener(new ItemClick(topic,itemViewHolder));
            holder.itemView.setOnClickListener(new ItemClick(topic,itemViewHolder.checkBox,itemViewHolder));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout's root params, which is why ItemViewHolder
        // sets MATCH_PARENT by WRAP_CONTENT itself.
        View convertView= LayoutInflater.from(activity).inflate(R.layout.item_topic,null);
        ItemViewHolder viewHolder=new ItemViewHolder(convertView);
        return viewHolder;
    }
    @Override
    public long getHeaderId(int position) {
        // Adapter positions count the header view, so it is subtracted first: with a header,
        // position 5 reads data item 4.
        if(headerView!=null){
            position--;
        }
        int pos=position;
        // Footer positions past the data map to the last topic, so the footer stays in the last
        // section instead of indexing past the list.
        if(footerView!=null && position>=getCount()){
            pos=getCount()-1;
        }
        // The header id is the viewType, so consecutive topics with the same type share one sticky
        // header.
        return data.get(pos).viewType;
    }
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new SectionViewHolder(activity);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder headerViewHolder= (SectionViewHolder) holder;
        // TYPE_HISTORY shows "recent topics", TYPE_SELECTED shows "selected topics", and any other
        // type shows "hot topics".
        if(data.get(position).viewType==ChooseTopicFragment.TYPE_HISTORY){
            headerViewHolder.tv_name.setText("最近话题");
        }else if(data.get(position).viewType==ChooseTopicFragment.TYPE_SELECTED){
            headerViewHolder.tv_name.setText("已选话题");
        }else{
            headerViewHolder.tv_name.setText("热门话题");
        }

    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        CheckBox checkBox;
        public ItemViewHolder(View itemView) {
            super(itemView);
            nameTv= (TextView) itemView.findViewById(R.id.name_tv);
            checkBox= (CheckBox) itemView.findViewById(R.id.check_cb);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
    @Override
    public void setData(int requestNum, List<Topic> data) {
        // In search mode with a keyword, a topic named after the typed text is put first so it can
        // be picked as a topic. It is skipped when the first result already matches ignoring case,
        // so keyword "travel" with first result "Travel" adds no row. Null data becomes a one-item
        // list.
        if(isSearch && !TextUtils.isEmpty(keyword)){
            Topic topic=new Topic();
            topic.setName(keyword);
            topic.setId(274L);
            if(data!=null){
                if(!data.isEmpty()){
                    if(!keyword.equalsIgnoreCase(data.get(0).getName())){
                        data.add(0,topic);
                    }
                }else{
                    data.add(0,topic);
                }
            }else{
                data=new ArrayList<Topic>();
                data.add(0,topic);
            }

        }
        super.setData(requestNum, data);
    }

    /**
     * Inserts at position, creating the list if needed, and redraws everything; a null newDatas
     * changes nothing.
     */
    public void addAll(int position, List<Topic> newDatas) {
        if(newDatas!=null){
            if(data==null){
                data=new ArrayList<>();
            }
            if(data!=null){
                data.addAll(position,newDatas);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Click handler for multiple and publish modes. It keeps the row's topic, an optional checkbox
     * to redraw and the holder used to find the row's position.
     */
    private class ItemClick implements View.OnClickListener{
        private Topic topic;
        private CheckBox cb;
        private ItemViewHolder viewHolder;
        public ItemClick(Topic topic,ItemViewHolder viewHolder){
            this(topic,null,viewHolder);
        }
        public ItemClick(Topic topic,CheckBox cb,ItemViewHolder viewHolder){
            super();
            this.topic=topic;
            this.cb=cb;
            this.viewHolder=viewHolder;
        }
        @Override
        public void onClick(View v) {
            if(chooseMode==Constant.ChooseMode.MULTIPLE){
                // Toggles first and rolls back if over the limit: with limitNum 3 and 3 selected,
                // checking a fourth makes the size 4, so it is removed and unchecked again with a
                // toast.
                topic.isSelect=!topic.isSelect;
                if(cb!=null){
                    cb.setChecked(topic.isSelect);
                }
                if(topic.isSelect){
                    if (!selectDatas.contains(topic)) {
                        selectDatas.add(topic);
                    }
                }else{
                    selectDatas.remove(topic);
                }

                if(selectDatas.size()>parentFragment.limitNum){
                    activity.showEdnToast("您最多只能选择"+parentFragment.limitNum+"个话题");
                    selectDatas.remove(topic);
                    topic.isSelect=false;
                    if(cb!=null){
                        cb.setChecked(topic.isSelect);
                    }
                }
                // Redrawing lets onBindHolder recompute isSelect for every visible row.
                notifyDataSetChanged();
            }else if(chooseMode==Constant.ChooseMode.PUBLISH_TOPIC){
                if (topic.viewType==ChooseTopicFragment.TYPE_SELECTED)

                {

                    // Tapping a row in the selected section drops it from both the selection and
                    // the list, using the holder's current adapter position.
                    selectDatas.remove(topic);
                    defaultSelectDatasSize--;
                    data.remove(viewHolder.getAdapterPosition());
                    notifyDataSetChanged();
                } else

                {
                    if (selectDatas.size() >= parentFragment.limitNum) {
                        activity.showEdnToast("您最多只能选择" + parentFragment.limitNum + "个话题");
                    } else {
                        // Passes a clone rather than the row's own object, since addSelectData
                        // rewrites viewType and isSelect on what it receives.
                        addSelectData(topic.clone());
                    }
                }
            }
        }
    }
    /**
     * Shows the limit toast and stops when full, and ignores topics selectDatas already contains.
     * Otherwise it marks the topic selected and inserts it at index 0 in either branch, so the
     * newest selected topic is listed first.
     */
    public void addSelectData(Topic topic) {
         if (selectDatas.size() >= parentFragment.limitNum) {
                activity.showEdnToast("您最多只能选择"+parentFragment.limitNum+"个话题");
                return;
         }

        if (!selectDatas.contains(topic)) {
            topic.viewType = ChooseTopicFragment.TYPE_SELECTED;
            topic.isSelect = true;
            if (defaultSelectDatasSize == 0) {
                data.add(0, topic);
            } else {
                data.add(0, topic);
            }
            defaultSelectDatasSize++;

            if(selectDatas!=null&&!selectDatas.contains(topic))

            {
                selectDatas.add(topic);
            }
            notifyDataSetChanged();
        }

    }
    /**
     * Returns the adapter's own list, so changes made through it affect later clicks and limit
     * checks.
     */
    public List<Topic> getSelectDatas() {
        return selectDatas;
    }

    public void setParentFragment(BaseAddInfoFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Adopts the given list object as the selection and seeds the selected-section count with its
     * size; null keeps the current selection.
     */
    public void setSelectDatas(List<Topic> selectDatas) {
        if(selectDatas!=null){
            defaultSelectDatasSize = selectDatas.size();
            this.selectDatas=selectDatas;
        }
    }
}
