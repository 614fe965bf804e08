/*
 * Splits a list of contact and page models into sections, where each run of consecutive items with
 * the same alpha key becomes one SortItem holding the run's first and last positions. setData and
 * onChanged both rebuild the runs from the list, so the list should already be grouped by key; a
 * key that reappears later forms a second run. The SectionIndexer methods convert between section
 * indices, which follow the order of the runs, and list positions, and the adapter uses them to
 * decide which row starts a section.
 */
package com.obrinor.app.business.publish.adapter;

import android.database.DataSetObserver;
import android.widget.SectionIndexer;

import com.obrinor.app.business.publish.model.ContactPageModel;
import com.obrinor.app.business.publish.model.ContactUserModel;
import com.obrinor.app.utils.Logger;

import java.util.ArrayList;

public class MyAlphabetIndexer extends DataSetObserver implements SectionIndexer {

    /**
     * Held by reference, so onChanged rebuilds from whatever the same list contains at that
     * moment.
     */
    private ArrayList<Object> data;
    private ArrayList<SortItem> index = new ArrayList<>();

    @Override
    public void onChanged() {
        index.clear();
        initIndex();
    }


    @Override
    public Object[] getSections() {
        // Built fresh on each call from the runs in order, so section i is the key of the i-th
        // run.
        Object[] arr = new Object[index.size()];
        int pos = 0;
        for (SortItem sortItem : index) {
            arr[pos] = sortItem.key;
            pos++;
        }
        return arr;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        Object[] sections = getSections();
        // sectionIndex must be below the number of runs, or this array access throws.
        String key = (String) sections[sectionIndex];
        // Takes the first run with that key, so for a repeated key the earlier run's start is
        // returned.
        for (SortItem sortItem : index) {
            if (sortItem.key.equals(key)) {
                Logger.d("lll", "sections:" + sections.toString());
                Logger.d("lll", "getSortItems:" + getSortItemStr());
                Logger.d("lll", "section index:" + sectionIndex + " 对应的key："+ key + " key的范围：min:" + sortItem.minIndex + " max:" + sortItem.maxIndex + "key:的index");
                return sortItem.minIndex;
            }
        }
        return 0;
    }

    /**
     * Unlike the int overload, a key with no run gives -1 rather than 0.
     */
    public int getPositionForSection(String key) {
        for (SortItem sortItem : index) {
            if (sortItem.key.equals(key)) {
                return sortItem.minIndex;
            }
        }

        // 该分组不存在
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        Object[] sections = getSections();
        // Finds the run containing position, then returns the first section index holding the same
        // key; a position in no run falls back to 0. Example: runs (*,0,1), (A,2,3), (B,4,4) map
        // position 3 to section 1.
        for (SortItem sortItem : index) {
            if (position >= sortItem.minIndex && position <= sortItem.maxIndex)
                for (int i = 0; i < sections.length; i++) {
                    if (sections[i].equals(sortItem.key)) {
                        Logger.d("lll", "sections:" + getSectionsStr());
                        Logger.d("lll", "getSortItems:" + getSortItemStr());
                        Logger.d("lll", "项目的pos" + position + " 属于的key：" + sortItem.key +" key的范围：min:" + sortItem.minIndex + " max:" + sortItem.maxIndex + "key:的index" + i);
                        return i;
                    }
                }
        }
        return 0;
    }

    public void setData(ArrayList<Object> list) {
        this.data = list;
        index.clear();
        initIndex();
    }

    private void initIndex() {
        if (this.data != null) {

            // Key of the current run; each item's key is compared with it to decide between
            // opening a new run and extending the last one.
            String pKey = "";
            int minIndex;
            int maxIndex;

            for(int i=0; i < this.data.size(); i++) {
                String key = null;
                Object object = this.data.get(i);
                if (object instanceof ContactUserModel) {
                    ContactUserModel userModel = (ContactUserModel)object;
                    key = userModel.alpha;
                } else if (object instanceof ContactPageModel) {
                    ContactPageModel pageModel = (ContactPageModel) object;
                    key = pageModel.alpha;
                }

                // Example: keys [*, *, A] open (*,0,0), extend it to (*,0,1), then open (A,2,2).
                if (!pKey.equals(key)) {
                    minIndex = i;
                    maxIndex = i;
                    pKey = key;
                    SortItem sortItem = new SortItem();
                    sortItem.maxIndex = maxIndex;
                    sortItem.minIndex = minIndex;
                    sortItem.key = pKey;
                    index.add(sortItem);
                } else {
                    index.get(index.size()-1).maxIndex = i;
                }
            }
        }
    }

    /**
     * One contiguous run of equal keys, with inclusive first and last positions.
     */
    private class SortItem {
        public String key;
        public int maxIndex;
        public int minIndex;
    }

    private String getSectionsStr() {
        Object[] sections = getSections();
        String sectionStr = "";
        for (Object section : sections) {
            sectionStr += section.toString();
        }

        return sectionStr;

    }

    private String getSortItemStr() {

        String sortItemStr = "";
        for (SortItem sortItem : index) {
            sortItemStr += ("[" + sortItem.key + "  max:" + sortItem.maxIndex + " min:" + sortItem.minIndex + "]");
        }

        return sortItemStr;

    }

}
