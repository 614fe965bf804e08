/*
 * Shows search suggestions as one flat list from a SearchResult: keyword rows first, then user
 * rows, then page rows. getItemCount recomputes the three section sizes into fields.
 * getItemViewType and onBindViewHolder use those fields to turn a position into an index in the
 * right list, so the counts have to be refreshed before any position is resolved. Every
 * highlighted row marks the first match of the current advise text in blue. A click logs an
 * analytics event, then either posts an EventBus event or opens the user or page home, depending
 * on searchType and fromTag.
 */
package com.obrinor.app.business.search.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.component.span.ColorClickedSpan;
import com.obrinor.app.component.view.CellHeaderView;
import com.obrinor.app.event.SearchKeywordEvent;
import com.obrinor.app.event.SearchResultItemEvent;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.User;
import com.obrinor.app.model.search.SearchResult;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class AdviseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Section sizes cached by getItemCount and read by getItemViewType and onBindViewHolder to
     * split positions; after setData they stay stale until getItemCount runs again.
     */
    private int keywordsCount;
    private int userCount;
    private int pageCount;

    private BaseActivity activity;
    private SearchResult data;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Text that getSpanStr highlights in each row; setData replaces it together with the data.
     */
    private String advise;
    private String fromTag;
    /**
     * Chooses click behaviour: 1 or 3 hand a tapped user back by event, 2 hands a tapped page
     * back, anything else opens the home screen; it stays 0 until searchType is called.
     */
    private int searchType;
    private int pad_r, pad_l, pad_t, pad_b;
    /**
     * View type ids; they only need to differ from each other.
     */
    static final int TYPE_KEYWORD = 17;
    static final int TYPE_USER = 18;
    static final int TYPE_PAGE = 19;

    public AdviseAdapter(BaseActivity context, SearchResult data, String advise) {
        activity = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        // Horizontal padding is 16dp and vertical padding 10dp, converted to pixels once; the rows
        // pass pad_t for both top and bottom.
        pad_r = DisplayUtil.dip2px(16);
        pad_l = pad_r;
        pad_t = DisplayUtil.dip2px(10);
        pad_b = pad_t;
        this.advise = advise;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_KEYWORD:
                final TextView tv = new TextView(activity);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelOffset(R.dimen.default_text_size));
                tv.setTextColor(resources.getColor(R.color.text_black));
                tv.setPadding(pad_l, pad_t, pad_r, pad_t);
                tv.setBackgroundResource(R.drawable.dark_press_bg);
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(-1, -2);
                tv.setLayoutParams(param);
                // RecyclerView.ViewHolder is abstract, so an anonymous subclass is needed; its
                // toString only delegates.
                holder = new RecyclerView.ViewHolder(tv) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
                break;
            case TYPE_USER:
                // User and page rows use the same CellHeaderView setup, with the operate view
                // hidden so only image, title, subtitle and tag show.
                final CellHeaderView headerView = new CellHeaderView(activity);
                headerView.setPadding(pad_l, pad_t, pad_r, pad_t);
                headerView.hideOperateView();
                headerView.setBackgroundResource(R.drawable.dark_press_bg);
                param = new ViewGroup.LayoutParams(-1, -2);
                headerView.setLayoutParams(param);
                holder = new RecyclerView.ViewHolder(headerView) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
                break;
            case TYPE_PAGE:
                final CellHeaderView pageHeader = new CellHeaderView(activity);
                pageHeader.setPadding(pad_l, pad_t, pad_r, pad_t);
                pageHeader.hideOperateView();
                pageHeader.setBackgroundResource(R.drawable.dark_press_bg);
                param = new ViewGroup.LayoutParams(-1, -2);
                pageHeader.setLayoutParams(param);
                holder = new RecyclerView.ViewHolder(pageHeader) {
                    @Override
                    public String toString() {
                        return super.toString();
                    }
                };
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_KEYWORD:
                final String keyword = data.getKeywords().get(position);
                TextView tv = (TextView) holder.itemView;
                tv.setText(getSpanStr(keyword));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(activity, "search_suggest_click");
                        EventBus.getDefault().post(new SearchKeywordEvent(keyword));
                    }
                });
                break;
            case TYPE_USER:
                final User user = (User) data.getUsers().get(position - keywordsCount);
                CellHeaderView headerView = (CellHeaderView) holder.itemView;
                headerView.setHeaderImg(user.getHeadPhoto());
                headerView.setTitle(getSpanStr(user.getNickname()));
                headerView.setSubTitle(getSpanStr(user.getZoneName()));
                // Sex 0 clears the tag image, 1 shows the male icon, and any other value shows the
                // female icon.
                if (user.getSex() == 0) {
                    headerView.setTitleTagImg(0);
                } else {
                    headerView.setTitleTagImg(user.getSex() == 1 ?
                            R.mipmap.friends_sex_man : R.mipmap.friends_sex_woman);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(activity, "search_suggest_click");
                        // search types 1 and 3 hand the picked user back to the caller
                        if (searchType == 1 || searchType == 3) {
                            EventBus.getDefault().post(new SearchResultItemEvent(activity, user, fromTag));
                        } else {
                            UIHelper.goUserHome(activity, user.getId(), null);
                        }
                    }
                });
                break;
            case TYPE_PAGE:
                final PublicPage page = data.getPages().get(position - keywordsCount - userCount);
                final CellHeaderView pageHeader = (CellHeaderView) holder.itemView;
                pageHeader.setHeaderImg(page.getHeadPhoto());
                pageHeader.setTitle(getSpanStr(page.getName()));
                // The subtitle is the formatted fan count plus a fixed suffix and is not
                // highlighted.
                pageHeader.setSubTitle(
                        StringUtils.formatNum(page.getFansNum()) + "人关注");
                // The recommend tag is shown only when approvedLevel is above zero; otherwise 0
                // clears it.
                pageHeader.setTitleTagImg(page.getApprovedLevel() > 0 ?R.mipmap.login_recommend_title : 0);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(activity, "search_suggest_click");
                        // Only search type 2 hands the page back by event; every other type opens
                        // the page home.
                        if (searchType == 2) {
                            EventBus.getDefault().post(new SearchResultItemEvent(activity, page, fromTag));
                        } else {
                            UIHelper.goPublicPageHome(activity, page.getId());
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero; these assignments also refresh the fields used to map
        // positions.
        keywordsCount = data.getKeywords() == null ? 0 : data.getKeywords().size();
        userCount = data.getUsers() == null ? 0: data.getUsers().size();
        pageCount = data.getPages() == null ? 0 : data.getPages().size();
        return keywordsCount + userCount + pageCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions in [0, keywordsCount) are keywords, the next userCount are users, and
        // everything else, a negative position included, is treated as a page.
        return position >= 0 && position < keywordsCount ?
                TYPE_KEYWORD : position >= keywordsCount && position < keywordsCount + userCount ?
                TYPE_USER : TYPE_PAGE;
    }

    // highlights the first occurrence of the advise text in src
    private SpannableString getSpanStr(String src) {
        // A null or empty source becomes "" so the SpannableString always has text to wrap.
        if (TextUtils.isEmpty(src)) {
            src = "";
        }
        SpannableString spStr = new SpannableString(src);
        // advise must be non-null here because indexOf dereferences it; an empty advise matches at
        // index 0 and yields a zero-length span.
        int i = src.indexOf(advise);
        if (i >= 0) {
            ColorClickedSpan span = new ColorClickedSpan(resources.getColor(R.color.colorblue), activity);
            // The span covers [i, i + advise.length()); INCLUSIVE_EXCLUSIVE lets text inserted at
            // its start join the span but not text inserted at its end.
            spStr.setSpan(span, i, i + advise.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spStr;
    }

    public void setData(SearchResult data, String advise) {
        // A null result is ignored, which keeps both the old data and the old advise text.
        if (data != null) {
            this.advise = advise;
            this.data = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public AdviseAdapter searchType(int searchType) {
        this.searchType = searchType;
        return this;
    }

    /**
     * Carried inside each SearchResultItemEvent that a click posts.
     */
    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }
}
