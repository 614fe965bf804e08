/*
 * Shows a two-column grid that starts with up to three locally stored search-history keywords,
 * followed by hot keywords from the server. onLoad reads history through HistoryUtils and builds
 * the adapter, plus a decoration keyed to the adapter's split index. It then requests hot
 * keywords, and the response either creates the adapter or is handed to the existing one. A tap
 * posts the keyword name as a SearchKeywordEvent on EventBus, and a delete removes the keyword
 * from storage and from the adapter. The hot-keyword request reads searchType, so setSearchType
 * must come before onLoad.
 */
package com.obrinor.app.business.search;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.search.adapter.SearchHistoryAdapter;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.event.SearchKeywordEvent;
import com.obrinor.app.model.search.SearchKeyword;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.DisplayUtil;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HistoryFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SearchHistoryAdapter historyAdapter = null;
    private int searchType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_search_history, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // This divider applies to every item; onLoad adds a second decoration around the split
        // row.
        recyclerView.addItemDecoration(new DividerItemDecoration(activity));
    }

    @Override
    public void onLoad() {
        super.onLoad();

        // 历史
        List<SearchKeyword> hisKeywords = HistoryUtils.getSearchHistory();
        // getSearchHistory returns null when no user is logged in. In that case, as with empty
        // history, historyAdapter stays null and the hot-keyword callback creates it.
        if(hisKeywords != null && !hisKeywords.isEmpty()) {
            if (hisKeywords.size() > 3) { // 历史记录只显示3条
                // subList is a view of the newest-first list from HistoryUtils, so these are the
                // three newest entries.
                hisKeywords = hisKeywords.subList(0, 3);
            }
            historyAdapter = new SearchHistoryAdapter(activity, hisKeywords);
            historyAdapter.setItemListener(itemListener);

            // space is the 10dp gap under the split item and space_1 is the 0.5dp line height,
            // both converted to pixels.
            final int space = DisplayUtil.dip2px(10f);
            final int space_1 = DisplayUtil.dip2px(0.5f);
            final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(getResources().getColor(R.color.linenorm));
            mPaint.setStyle(Paint.Style.FILL);

            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent , RecyclerView.State state) {
                    int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition(); //get item index
                    // The split item gets a 10dp bottom gap and the next two positions, one per
                    // column, get a 0.5dp top offset; all other items get none. For example, with
                    // split index 2, item 2 gets the gap and items 3 and 4 get the offset.
                    if (position == historyAdapter.getSpiltIndex()) {
                        outRect.set(0, 0, 0, space);
                    }else if(position > historyAdapter.getSpiltIndex() && position <= historyAdapter.getSpiltIndex() + 2){
                        outRect.set(0, space_1, 0, 0);
                    }else {
                        outRect.set(0, 0, 0, 0);
                    }
                }

                @Override
                public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    super.onDrawOver(c, parent, state);
                    int childSize = parent.getChildCount();
                    for (int i = 0; i < childSize; i++) {
                        // Compares the item position, not the child index, against the split
                        // index.
                        View child = parent.getChildAt(i);
                        int position = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
                        if(position > historyAdapter.getSpiltIndex() && position <= historyAdapter.getSpiltIndex() + 2){
                            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                            // Each line spans the child plus its margins and is 0.5dp tall from
                            // the child's top edge. Lines are drawn only for the same two
                            // positions that got the top offset.
                            int left = child.getLeft() + layoutParams.leftMargin;
                            int right = child.getRight() + layoutParams.rightMargin;
                            int top = child.getTop() + layoutParams.topMargin;
                            int bottom = top + space_1;

                            c.drawRect(left, top , right, bottom, mPaint);
                        }
                    }
                }
            });

            // The decoration is added before the adapter, so the first layout pass already uses
            // it.
            recyclerView.setAdapter(historyAdapter);
        }

        // 推荐搜索词
        RequestImp imp = RequestCreator.getHotKeys(searchType);
        // The class argument is null, so this token carries the List<SearchKeyword> type used for
        // parsing.
        TypeToken tokens = new TypeToken<List<SearchKeyword>>() {};
        NetClient.post4List("v3/search/hotKeywords", imp, null, tokens, new DefHttpDataCallBack<List<SearchKeyword>>() {
            @Override
            public void onSuccess(List<SearchKeyword> data) {
                // With no history shown, the hot keywords become the whole list; otherwise they
                // are handed to the existing adapter through addDatas.
                if(historyAdapter == null){
                    historyAdapter = new SearchHistoryAdapter(activity, data);
                    historyAdapter.setItemListener(itemListener);
                    recyclerView.setAdapter(historyAdapter);
                }else{
                    historyAdapter.addDatas(data);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the server message is shown as a toast, and any history already on
                // screen stays.
                activity.showEdnToast(msg);
            }
        }, 1);
    }

    /**
     * Created with the fragment, so it already exists when onLoad hands it to either adapter.
     */
    private SearchHistoryItemListener itemListener = new SearchHistoryItemListener() {

        @Override
        public void onDelete(int position, SearchKeyword model) {
            if(historyAdapter != null){
                // removeSearchKeyword deletes model from storage. It returns the entry that was
                // fourth newest before the deletion, or null if there were three or fewer, and the
                // adapter receives both.
                historyAdapter.remove(model, HistoryUtils.removeSearchKeyword(model));
            }
        }

        @Override
        public void onItemClick(int position, SearchKeyword model) {
            // Only the keyword name travels in the event; this fragment does not search on its
            // own.
            EventBus.getDefault().post(new SearchKeywordEvent(model.getName()));
        }

    };

    @Override
    public String getPageTitle() {
        return "搜索历史记录和推荐搜索词页面你";
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }


    /**
     * Callbacks that this fragment hands to SearchHistoryAdapter through setItemListener.
     */
    public interface SearchHistoryItemListener{
        void onDelete(int position, SearchKeyword model);
        void onItemClick(int position, SearchKeyword model);
    }

}
