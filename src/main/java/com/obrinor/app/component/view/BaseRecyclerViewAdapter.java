/*
 * Provides a base RecyclerView adapter around one data object, a List or a BaseListBean, with an
 * optional header row, an optional load-more footer and an optional blank row at the bottom.
 * Subclasses build and bind item rows through onCreateHolder, onBindHolder and getViewType, and
 * receive data indices with the extra rows already subtracted. setData, addData and refreshData
 * store the data and pick a footer state from the page size or the paging cursor. getItemCount and
 * getItemViewType read that state to place the extra rows. Tapping a normal footer asks the
 * RecyclerView's PageRecyclerLayout for the next page.
 */
package com.obrinor.app.component.view;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.model.BaseListBean;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Item counts come only from a List or a BaseListBean; data of any other type counts as zero rows.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * HEADER, FOOTER and SPACE_FOOTER are negative view types handled here, so types returned by a
     * subclass's getViewType must not reuse them.
     */
    public static final int NORMAL = 0;
    public static final int HEADER = -1;
    public static final int FOOTER = -2;
    /**
     * Footer states: only FOOTER_HIDE removes the footer row from getItemCount, while the other
     * states keep the row and change its content.
     */
    protected static final int FOOTER_NORMAL = 0;
    protected static final int FOOTER_LOADING = 1;
    protected static final int FOOTER_NO_MORE = 2;
    protected static final int FOOTER_HIDE = 3;
    /**
     * Once set by the spacer constructor, FOOTER_SPACE is never left, because setFooterState
     * returns early while it holds.
     */
    protected static final int FOOTER_SPACE = 4;
    public static final int SPACE_FOOTER = -3;

    private TextView footer_textview;
    private ProgressBar footer_progressbar;

    /**
     * When true, setData and addData force FOOTER_HIDE whatever the page size or cursor says.
     */
    protected boolean hideFooterView;
    protected boolean isManagerState;
    protected int footerState;

    protected Constant.LoadMoreDirection loadDirection = Constant.LoadMoreDirection.DOWN;
    protected BaseActivity activity;
    protected Resources resources;
    protected RecyclerView recyclerView;
    protected LayoutInflater inflater;
    /**
     * Held and appended to directly, so a list the caller passed in is extended in place by
     * addData.
     */
    protected T data;
    protected View headerView = null;
    protected View footerView = null;
    protected LoginUser loginUser;
    /**
     * Receives the same notifyFix* position notifications as this adapter, at the same adapter
     * positions.
     */
    protected BaseRecyclerViewAdapter relationAdapter;
    /**
     * Lets an empty data set still yield one row, which getItemViewType reports as the header in
     * DOWN direction.
     */
    protected boolean alwaysShowHeaderView;
    /**
     * A page shorter than this is treated as the last page.
     */
    protected int pageSize;

    /**
     * 是否开启CURSOR分页模式后游标判断标记 || 默认不开启
     */
    protected boolean enableCursorJudge;

    /**
     * 适配器标记
     */
    private String tag;

    /**
     * 顶部空出部分
     */
    private int topSpace;

    /**
     * Height in pixels of the blank last row; zero means no such row.
     */
    private int bottomSpace;

    private View bottomSpaceView;

    /**
     * @param enableFooter 是否启用尾巴部分
     */
    public BaseRecyclerViewAdapter(BaseActivity activity, RecyclerView recyclerView, boolean enableFooter, Constant.LoadMoreDirection loadDirection) {
        this.activity = activity;
        resources = activity.getResources();
        inflater = LayoutInflater.from(activity);
        this.loadDirection = loadDirection;
        this.recyclerView = recyclerView;
        // The footer layout is expected to hold the footer_progressbar and footer_textview views
        // that initFooterView looks up.
        if (enableFooter) {
            setFooterResource(R.layout.widget_footer);
        }
        if (loginUser == null)
            loginUser = IApplication.getInstance().getLoginUser();
        // Default page size, changeable later through setPageSize.
        pageSize = 20;
    }

    public BaseRecyclerViewAdapter(BaseActivity activity, RecyclerView recyclerView) {
        this(activity, recyclerView, Constant.LoadMoreDirection.DOWN);
    }

    public BaseRecyclerViewAdapter(BaseActivity activity, RecyclerView recyclerView, Constant.LoadMoreDirection loadDirection) {
        this(activity, recyclerView, true, loadDirection);
    }

    /**
     * Builds a footer that acts as a fixed blank spacer of spaceHeight pixels, with no text or
     * progress, and never loads more.
     */
    public BaseRecyclerViewAdapter(BaseActivity activity, RecyclerView recyclerView, int spaceHeight) {
        this(activity, recyclerView, true, Constant.LoadMoreDirection.DOWN);
        // Setting the field directly bypasses setFooterState, which would refuse FOOTER_SPACE.
        this.footerState = FOOTER_SPACE;
        footer_progressbar.setVisibility(View.GONE);
        footer_textview.setVisibility(View.GONE);
        footerView.setMinimumHeight(spaceHeight);
    }

    public void setEnableCursorJudge(boolean enableCursorJudge) {
        this.enableCursorJudge = enableCursorJudge;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // A nonzero topSpace overrides the height of the given header view.
        initHeaderView(topSpace);
    }

    public void setHeaderResource(int layoutResID) {
        headerView = inflater.inflate(layoutResID, null);
        initHeaderView(topSpace);
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        initFooterView();
    }

    public void setFooterResource(int layoutResID) {
        footerView = inflater.inflate(layoutResID, null);
        initFooterView();
    }

    /**
     * Caches the footer's children so setFooterState can change them without a holder.
     */
    private void initFooterView() {
        footer_progressbar = (ProgressBar) footerView.findViewById(R.id.footer_progressbar);
        footer_textview = (TextView) footerView.findViewById(R.id.footer_textview);
    }

    public int getTopSpace() {
        return topSpace;
    }

    /**
     * A positive space with no header creates a blank View as the header; zero or negative leaves
     * the header unchanged.
     */
    public void setTopSpace(int space) {
        this.topSpace = space;
        initHeaderView(space);
    }

    private void initHeaderView(int space) {
        if (space > 0) {
            if (headerView == null)
                headerView = new View(activity);
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, space));
        }
    }

    /**
     * Only a footer in FOOTER_NORMAL may start a load, which also excludes a spacer footer.
     */
    public boolean canLoadingMore() {
        return footerView != null && footerState == FOOTER_NORMAL;
    }

    /**
     * Moving to FOOTER_LOADING before calling load makes canLoadingMore false, so a second tap
     * during the load is ignored. The RecyclerView must be an IRecyclerView.
     */
    protected synchronized void startLoadMore() {
        if (canLoadingMore()) {
            setFooterState(FOOTER_LOADING, true);
            PageRecyclerLayout pageRecyclerLayout = getPageRecyclerLayout();
            pageRecyclerLayout.load(Constant.LoadType.LOADMORE);
        }
    }

    /**
     * Null when no RecyclerView is set; otherwise the RecyclerView is cast to IRecyclerView.
     */
    protected PageRecyclerLayout getPageRecyclerLayout() {
        return recyclerView == null ? null : ((IRecyclerView)recyclerView).getRefreshLayout();
    }

    /**
     * delay only affects FOOTER_NO_MORE, where it sets how long the message stays before its text
     * is hidden.
     */
    public void setFooterState(int state, boolean delay) {
        // Without a footer there is nothing to update, and a spacer footer keeps its state.
        if (footerView == null || state == FOOTER_SPACE || footerState == FOOTER_SPACE)
            return;
        footerState = state;
        switch (state) {
            case FOOTER_LOADING:
                footer_progressbar.setVisibility(View.VISIBLE);
                footer_textview.setText(R.string.hint_footer_loading);
                break;
            case FOOTER_NO_MORE:
                footer_textview.setText(R.string.hint_footer_no_more);
                footer_progressbar.setVisibility(View.GONE);
                // The no-more text disappears after one second when delay is true, or on the next
                // pass of the message loop otherwise. The footer row still counts in getItemCount.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footer_textview.setVisibility(View.GONE);
                    }
                }, delay ? 1000L : 0L);
                break;
            case FOOTER_NORMAL:
                footerView.setVisibility(View.VISIBLE);
                footer_progressbar.setVisibility(View.GONE);
                // Restores the text that a FOOTER_NO_MORE run may have hidden.
                footer_textview.setVisibility(View.VISIBLE);
                footer_textview.setText(R.string.hint_footer_normal);
                break;
            case FOOTER_HIDE:
                footerView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public T getDatas() {
        return data;
    }

    public void setData(T data) {
        // Integer.MAX_VALUE is passed as the total page count.
        setData(Integer.MAX_VALUE, data);
    }

    /**
     * Replaces the data, chooses the footer state, then asks for a full rebind.
     */
    public void setData(int totalPage, T data) {
        this.data = data;
        if (footerView != null) {
            int dataSize = 0;
            if (data != null) {
                if (data instanceof List) {
                    dataSize = ((List) data).size();
                } else if (data instanceof BaseListBean) {
                    dataSize = ((BaseListBean) data).getListCount();
                }
            }

            if (hideFooterView) {
                setFooterState(FOOTER_HIDE, false);
            } else {
				PageRecyclerLayout pageRecyclerLayout = getPageRecyclerLayout();
				// In cursor paging with cursor checks enabled, the next cursor alone decides the
				// footer: "-1" hides it and any other value keeps it loadable, whatever the page
				// size.
				if (enableCursorJudge && pageRecyclerLayout != null && pageRecyclerLayout.getPageType() == Constant.PageType.CURSOR) {
					if(TextUtils.equals("-1", pageRecyclerLayout.getNextCursor())){
						setFooterState(FOOTER_HIDE, false);
					}else{
						setFooterState(FOOTER_NORMAL, false);
					}
				} else if (dataSize < pageSize) {
                    setFooterState(FOOTER_HIDE, false);
                } else if (dataSize == 0) {
                    setFooterState(FOOTER_HIDE, false);
                } else {
                    setFooterState(FOOTER_NORMAL, false);
                }
            }
            Log.d("mmm", "setData size：" + dataSize);
        }
        notifyDataSetChanged();
    }

    public void refreshData(int totalPage, T data) {
        int count = -1;
        int dataSize = 0;
        if (data instanceof List) {
            dataSize = ((List) data).size();
        } else if (data instanceof BaseListBean) {
            dataSize = ((BaseListBean) data).getListCount();
        }

        // An empty or null result keeps the old data, shows the no-more footer and still triggers
        // a full rebind.
        if (data == null || dataSize == 0) {
            setFooterState(FOOTER_NO_MORE, false);
            notifyDataSetChanged();
            return;
        }
        this.data = data;

        if (dataSize == count) {
            setFooterState(FOOTER_NO_MORE, false);
        } else {
            setFooterState(FOOTER_NORMAL, false);
        }

        notifyDataSetChanged();
    }

    public void refresh() {
    }

    public void addData(int totalPage, T data) {
        // A null or empty page shows the no-more message with the delayed fade and leaves the data
        // and the rows unchanged.
        if (data == null) {
            setFooterState(FOOTER_NO_MORE, true);
            return;
        }
        int dataSize = 0;
        int startPosition = 0;

        if (data instanceof List) {
            dataSize = ((List) data).size();
        } else if (data instanceof BaseListBean) {
            dataSize = ((BaseListBean) data).getListCount();
        }

        if (dataSize == 0) {
            setFooterState(FOOTER_NO_MORE, true);
            return;
        }

        // Taken before the footer state changes, so the code below can tell whether the footer row
        // disappears.
        boolean footerShown = footerView != null && footerState != FOOTER_HIDE;
        if (loadDirection == Constant.LoadMoreDirection.DOWN) {
            // Taken before appending, so the new rows are reported from the old last row before the
            // space row, which is the footer slot when the footer is shown.
            startPosition = getItemCount() - 1 - (bottomSpace > 0 && bottomSpaceView != null ? 1 : 0);
            if (data instanceof List) {
                ((List) this.data).addAll((List) data);
            } else if (data instanceof BaseListBean) {
                ((BaseListBean) this.data).addAll((BaseListBean) data);
            }
        } else if (loadDirection == Constant.LoadMoreDirection.UP) {
            // In UP direction the new page goes before the existing items and startPosition stays
            // 0.
            if (data instanceof List) {
                ((List) this.data).addAll(0, (List) data);
            } else if (data instanceof BaseListBean) {
                ((BaseListBean) this.data).addAll(0, (BaseListBean) data);
            }
        }

        if (hideFooterView) {
            setFooterState(FOOTER_HIDE, false);
        } else {
            PageRecyclerLayout pageRecyclerLayout = getPageRecyclerLayout();
            if (enableCursorJudge && pageRecyclerLayout != null && pageRecyclerLayout.getPageType() == Constant.PageType.CURSOR) {
                if(TextUtils.equals("-1", pageRecyclerLayout.getNextCursor())){
                    setFooterState(FOOTER_HIDE, true);
                }else{
                    setFooterState(FOOTER_NORMAL, true);
                }
            } else if (dataSize < pageSize) {
                // Unlike setData, a short page keeps the footer row and shows the no-more message.
                setFooterState(FOOTER_NO_MORE, true);
            } else {
                setFooterState(FOOTER_NORMAL, true);
            }
        }
        // 通知变更数据
        notifyItemRangeInserted(startPosition, dataSize);
        // A footer hidden on the last page leaves getItemCount, after the rows just inserted.
        if (footerShown && footerState == FOOTER_HIDE) {
            // Continuing the example with 20 new rows, a hidden footer was pushed to position 41
            // by the insertion, which is the row removed here.
            notifyItemRemoved(startPosition + dataSize);
        }
    }

    private boolean isHeaderViewVisable() {
        return headerView != null;
    }

    /**
     * Example: header, normal footer, bottom space and 20 items give 23 rows. With no items the
     * count is 0, or 1 when alwaysShowHeaderView is set.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if (headerView != null && isHeaderViewVisable()) {
            size += 1;
        }
        if (footerView != null && footerState != FOOTER_HIDE) {
            size += 1;
        }
        /**
         * 增加底部空出的空间
         */
        if(bottomSpace > 0 && bottomSpaceView != null){
            size += 1;
        }
        int itemCount = getCount();
        int itemSize = (itemCount == 0 && alwaysShowHeaderView) ? 1 : 0;
        if (itemCount > 0)
            itemSize = itemCount + size;
        return itemSize;
    }

    @Override
    public long getItemId(int position) {
        // Turns an adapter position into a data index so ids follow the items: in UP direction
        // with a shown footer and a header, position 3 gives id 1.
        if (headerView != null && isHeaderViewVisable()) {
            position--;
        }
        return footerView != null && footerState != FOOTER_HIDE && loadDirection == Constant.LoadMoreDirection.UP ? position - 1 : position;
    }

    /**
     * Zero for null data or for data that is neither a List nor a BaseListBean.
     */
    public int getCount() {
        int size = 0;
        if (data == null)
            return size;
        if (data instanceof List) {
            size = ((List) data).size();
        } else if (data instanceof BaseListBean) {
            size = ((BaseListBean) data).getListCount();
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // DOWN layout: header first, items, footer, then the blank row. UP layout: footer first,
        // header, then items.
        int pos = position;
        if (loadDirection == Constant.LoadMoreDirection.DOWN) {
            /**
             * 底部实现一个空白部分
             */
            int hasSpaceFooter = bottomSpace > 0 && bottomSpaceView != null ? 1 : 0;
            // Example: header, 20 items, footer and bottom space give 23 rows, so position 22 is
            // SPACE_FOOTER, 21 is FOOTER, 0 is HEADER and 5 maps to getViewType(4).
            if(hasSpaceFooter > 0 && position == getItemCount() - 1){
                return SPACE_FOOTER;
            }
            // With alwaysShowHeaderView and no data, the single row is reported as the header, not
            // the footer.
            if (position == getItemCount() - (1 + hasSpaceFooter) && footerView != null && footerState != FOOTER_HIDE && (!alwaysShowHeaderView || getCount() > 0)) {
                pos = FOOTER;
                return pos;
            }
            if ((headerView != null && isHeaderViewVisable()) || alwaysShowHeaderView) {
                if (position == 0) {
                    pos = HEADER;
                    return pos;
                }
                pos -= 1;
            }
        } else {
            // Example in UP direction with a shown footer and a header: position 0 is FOOTER, 1 is
            // HEADER and 2 maps to getViewType(0).
            if (position == 0 && footerView != null && footerState != FOOTER_HIDE && !alwaysShowHeaderView) {
                pos = FOOTER;
                return pos;
            }
            if (headerView != null && isHeaderViewVisable()) {
                if (position == (footerView != null && footerState != FOOTER_HIDE ? 1 : 0)) {
                    pos = HEADER;
                    return pos;
                }
                pos -= 1;
            }
            if (footerView != null && footerState != FOOTER_HIDE) {
                pos -= 1;
            }
        }

        // pos is now a data index, so subclasses compute item types from their own data positions.
        return getViewType(pos);
    }

    public int getViewType(int position) {
        return NORMAL;
    }

    public abstract RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType);

    public void setRelationAdapter(BaseRecyclerViewAdapter adapter) {
        this.relationAdapter = adapter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.d("kkk", "onBindViewHolder");
        // Header, footer and blank rows need no binding, since their views are held by the adapter
        // and updated directly.
        switch (getItemViewType(position)) {
            case HEADER:
                break;
            case FOOTER:
                break;
            case SPACE_FOOTER:

                break;
            default:
                if (headerView != null && isHeaderViewVisable()) {
                    position -= 1;
                }
                // Subtracts the header and, in UP direction, a shown footer, so onBindHolder
                // receives a data index starting at 0.
                onBindHolder(holder, footerView != null && footerState != FOOTER_HIDE && loadDirection == Constant.LoadMoreDirection.UP ? position - 1 : position);
                break;
        }
    }

    public abstract void onBindHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.d("kkk", "onCreateViewHolder");
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case HEADER:
                holder = new HeaderViewHolder(headerView);
                break;
            case FOOTER:
                // The footer gets full-width layout params and a click listener each time its
                // holder is created.
                footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                footerView.setOnClickListener(new onFooterClick());
                holder = new FooterViewHolder(footerView);
                break;
            case SPACE_FOOTER:
                holder = new RecyclerView.ViewHolder(bottomSpaceView) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
                break;
            default:
                holder = onCreateHolder(parent, viewType);
                break;
        }
        return holder;
    }

    private final class onFooterClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Re-checked here because the footer stays tappable while loading or showing no more.
            if (footerState == FOOTER_NORMAL) {
                startLoadMore();
            }
        }
    }

    /**
     * Subclasses can read isManagerState in onBindHolder; the full rebind makes every row reflect
     * the change.
     */
    public void setManagerState(boolean state) {
        isManagerState = state;
        notifyDataSetChanged();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up from the adapter's footerView, not from the itemView passed to the
         * constructor.
         */
        ProgressBar footer_progressbar = (ProgressBar) footerView.findViewById(R.id.footer_progressbar);
        TextView footer_textview = (TextView) footerView.findViewById(R.id.footer_textview);

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Registers this adapter with the default EventBus; unRegisterEventBus must be called to end
     * the registration.
     */
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void unRegisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns this adapter so the call can be chained after construction.
     */
    public BaseRecyclerViewAdapter<T> tag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getFooterView() {
        return footerView;
    }

    /**
     * Converts a data index into an adapter position: in DOWN direction with a header, item 0
     * becomes position 1.
     */
    public void notifyFixItemChanged(int position) {
        if (headerView != null && isHeaderViewVisable()) {
            position++;
        }
        if (footerView != null && footerState != FOOTER_HIDE && loadDirection == Constant.LoadMoreDirection.UP) {
            position++;
        }
        // Out-of-range positions are ignored, and relationAdapter is not notified for them.
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
            if (relationAdapter != null)
                relationAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Only the header shift applies here, with no UP-footer shift and no change of footer state.
     */
    public void notifyFixItemInserted(int position) {
        if (headerView != null && isHeaderViewVisable()) {
            position++;
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemInserted(position);
            if (relationAdapter != null)
                relationAdapter.notifyItemInserted(position);
        }
    }

    public void notifyFixItemRemoved(int position) {
        if (headerView != null && isHeaderViewVisable()) {
            position++;
        }
        if (footerView != null && footerState != FOOTER_HIDE && loadDirection == Constant.LoadMoreDirection.UP) {
            position++;
        }
        // When the data holds at most one item, a full refresh replaces the single removal, so the
        // header, footer and empty layout are recomputed.
        if (getCount() <= 1) {
            notifyDataSetChanged();
            if (relationAdapter != null)
                relationAdapter.notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
            if (relationAdapter != null)
                relationAdapter.notifyItemRemoved(position);
        }

    }

    /**
     * Returns this adapter so the call can be chained; takes effect on the next layout pass.
     */
    public BaseRecyclerViewAdapter alwaysShowHeaderView(boolean alwaysShowHeaderView) {
        this.alwaysShowHeaderView = alwaysShowHeaderView;
        return this;
    }


    public Constant.LoadMoreDirection getLoadDirection() {
        return loadDirection;
    }

    /**
     * One-way switch: nothing here clears hideFooterView, and it applies from the next setData or
     * addData.
     */
    public void hideFooterView() {
        this.hideFooterView = true;
    }

    /**
     * Null, zero or negative values are ignored and leave any earlier blank row in place.
     */
    public void setBottomSpace(Integer space){
        if(space != null && space > 0) {
            this.bottomSpace = space;
            // The blank View is created once; later calls only change its height.
            if (bottomSpaceView == null) {
                bottomSpaceView = new View(activity);
                bottomSpaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, space));
            }else{
                bottomSpaceView.getLayoutParams().height = space;
            }
        }
    }

    /**
     * Changes the threshold that setData and addData compare each page's size with.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
