/*
 * Base ListView adapter for lists with pinned section headers: each row is a BaseSectionBean whose
 * viewType field picks its view type, and view type 0 is the one that is pinned. Chosen items go
 * into a separate list, and getDatas returns that list, not the full data.
 */
package com.obrinor.app.business.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.obrinor.app.business.publish.fragment.BaseAddInfoFragment;
import com.obrinor.app.component.view.PinnedSectionListView;
import com.obrinor.app.model.BaseSectionBean;
import com.obrinor.app.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSectionAdapter<T extends BaseSectionBean> extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    protected Context context;
    protected List<T> datas;
    protected List<T> selectDatas;
    protected BaseAddInfoFragment parentFragment;
    protected int TYPE_SECTION = 17;
    protected int TYPE_DATA = 18;
    protected Constant.ChooseMode chooseMode;

    public BaseSectionAdapter(Context cxt){
        this.context = cxt;
        // Created here so the selection list is never null, even before anything is chosen.
        selectDatas = new ArrayList<>();
    }

    public Constant.ChooseMode getChooseMode() {
        return chooseMode;
    }

    @Override
    public int getItemViewType(int position) {
        // Assumes datas is set; ListView asks only for positions below getCount, which is 0 when
        // datas is null.
        return datas.get(position).viewType;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 0;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift when rows are inserted or removed.
        return position;
    }

    public BaseSectionAdapter setParent(BaseAddInfoFragment parent) {
        this.parentFragment = parent;
        return this;
    }

    public abstract BaseSectionAdapter setChooseMode(Constant.ChooseMode chooseMode);

    public List<T> getDatas() {
        return selectDatas;
    }
}
