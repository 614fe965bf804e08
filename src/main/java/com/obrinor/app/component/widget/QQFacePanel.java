/*
 * Builds a paged face picker. The constructor reads two styled attributes and resolves one
 * drawable id per face string. It then builds a ViewPager whose pages are 7-column grids of up to
 * 27 faces plus a trailing backspace cell, and adds a dot indicator, optionally beside a send
 * button. Page changes keep currentPage current, and cell click handlers use it to map a cell back
 * to its face string. A click edits the EditText passed to setupWithEditText; if none is set, it
 * reports to OnFaceIconClickListener instead. Both are read on every click, so they can be set
 * after construction.
 */
package com.obrinor.app.component.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.component.view.IRecyclerView;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.EdUtils;
import com.obrinor.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QQFacePanel extends FrameLayout {
    /**
     * Each page holds 27 faces plus one backspace cell, so 28 cells fill exactly 4 rows of the
     * 7-column grid.
     */
    private final int   facePageSize    = 27;//一页面部表情数量
    /**
     * Index k holds the drawable named q_(k+1), which pairs it with faceIconStrings[k]; q_0 is
     * kept for the backspace cell.
     */
    private List<Integer> faceIconResIds;
    private final String[] faceIconStrings;
    /**
     * Computed in getViewList and read by initIndicator, which must therefore run after it.
     */
    private int faceTotalPageNumber;//总共表情页数
    /**
     * Updated only by onPageSelected; click handlers multiply it by facePageSize to turn a cell
     * position into a face index.
     */
    private int currentPage = 0;//当前查看页
    private IViewPager  vpContent;
    private ITabLayout  indicatorTabLayout;

    private OnFaceIconClickListener onFaceIconClickListener;
    private EditText                editText;

    private boolean enableControl;
    private String controlText;
    private View.OnClickListener controlClickListener;
    private TextView controlTv;

    public QQFacePanel(Context context) {
        this(context, null);
    }

    public QQFacePanel(Context context, AttributeSet attrs) {
        this(context,attrs, 0);
    }

    /**
     * The order matters: mContext and the pad values are used while building pages, and
     * faceIconResIds must be filled before initContent counts the pages.
     */
    public QQFacePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QQFacePanel);
        // Styleable indices 0 and 1 follow the attribute order declared for QQFacePanel: whether
        // to show the control button, and its label.
        enableControl = typedArray.getBoolean(0, false);
        controlText = typedArray.getString(1);
        typedArray.recycle();
        defaultSetting();
        faceIconResIds = new ArrayList<>();
        faceIconStrings = FaceUtils.getFaceQQIconStrings();
        // Runs from 1 to length inclusive, so faceIconStrings of length n yields ids for q_1
        // through q_n.
        for (int i = 1; i < faceIconStrings.length + 1; i++) {
            faceIconResIds.add(EdUtils.getResourceId(R.mipmap.class, "q_" + i));
        }
        initContent();
    }



    private void initContent() {
        vpContent = new IViewPager(mContext);

        List<View> views = getViewList();
        // With no faces the pager gets no adapter and the page count is forced to 0, so the
        // indicator gets no dots.
        if (views == null || views.isEmpty()) {
            vpContent.setAdapter(null);
            faceTotalPageNumber = 0;
        } else {
            // 设置适配器
            FaceViewPagerAdapter vpAdapter = new FaceViewPagerAdapter(views);
            vpContent.setAdapter(vpAdapter);
            // Restores the last viewed page; currentPage is 0 on first build.
            vpContent.setCurrentItem(currentPage);
        }
        // Sized for 4 grid rows, each being a 30dp image with 10dp cell padding above and below:
        // with dp units, 4 × (20 + 30) = 200dp.
        int vpHeight = pad_10 * 2 * 4 + pad_24 * 4;
        LayoutParams vpParams = new LayoutParams(LayoutParams.MATCH_PARENT, vpHeight);
        vpParams.topMargin = pad_10;
        vpParams.bottomMargin = pad_10 * 3;
        addView(vpContent, vpParams);
        initIndicator();

        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void initIndicator() {
        // Adds one custom 5dp dot tab per page before binding the tab layout to the pager, so each
        // dot's selector reflects the current page.
        indicatorTabLayout = new ITabLayout(getContext(), null, R.attr.tabLayoutIndicatorStyle);
        indicatorTabLayout.removeAllTabs();
        for (int i = 0; i < faceTotalPageNumber; i++) {
            View view = new View(getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dip2px(5), DisplayUtil.dip2px(5)));
            view.setBackgroundResource(R.drawable.selector_face_indicator_circle);

            indicatorTabLayout.addTab(indicatorTabLayout.newTab().setCustomView(view));
        }
        indicatorTabLayout.setupWithViewPager(vpContent, false);
        // With the control enabled, the dots and a right-aligned button share a bottom bar.
        // Otherwise the dots alone are centred at the bottom with 5dp margins.
        if (enableControl) {//右侧显示发送按钮
            FrameLayout bottomLayout = new FrameLayout(mContext);
            LayoutParams frameLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(25));
            frameLayoutParam.gravity = Gravity.CENTER;
            bottomLayout.addView(indicatorTabLayout, frameLayoutParam);

            controlTv = new TextView(mContext);
            controlTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            controlTv.setGravity(Gravity.CENTER);
            controlTv.setTextColor(Color.WHITE);
            // Falls back to the default_send string when no label attribute was given.
            controlTv.setText(TextUtils.isEmpty(controlText) ? getResources().getString(R.string.default_send) : controlText);
            controlTv.setBackgroundResource(R.drawable.bg_blue_rect);
            controlTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, so setControlClickListener can be
                    // called after construction.
                    if (controlClickListener != null) controlClickListener.onClick(v);
                }
            });
            LayoutParams controlLayoutParams = new LayoutParams(DisplayUtil.dip2px(59), DisplayUtil.dip2px(26));
            controlLayoutParams.gravity = Gravity.RIGHT;
            bottomLayout.addView(controlTv, controlLayoutParams);

            LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            bottomParams.gravity = Gravity.BOTTOM;
            addView(bottomLayout, bottomParams);
        } else {
            LayoutParams frameLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(25));
            frameLayoutParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            frameLayoutParam.topMargin = DisplayUtil.dip2px(5);
            frameLayoutParam.bottomMargin = DisplayUtil.dip2px(5);
            addView(indicatorTabLayout, frameLayoutParam);
        }
    }


    int pad_10;
    int pad_5;
    int pad_24;

    private void defaultSetting() {
        pad_10 = DisplayUtil.dip2px(10);
        pad_5 = DisplayUtil.dip2px(5);
        // Stores 30dp; this is the side of every face image and one term of the pager height.
        pad_24 = DisplayUtil.dip2px(30);
    }

    private List<View> getViewList() {
        List<View> listViews = new ArrayList<View>();
        // Rounds up so a partial last page still exists; for example, 60 faces give ceil(60 /
        // 27.0) = 3 pages, with 27, 27 and 6 faces.
        faceTotalPageNumber = (int) Math.ceil(faceIconResIds.size() / (double) facePageSize);
        for (int i = 0; i < faceTotalPageNumber; i++) {
            int startIndex = i * facePageSize;
            int endIndex = (i + 1) * facePageSize;
            // Clamps the last page's end to the list size; for 60 faces the third page takes
            // subList(54, 60).
            if (endIndex + 1 > faceIconResIds.size()) {
                endIndex = faceIconResIds.size();
            }
            IRecyclerView recyclerView = new IRecyclerView(mContext);
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 7));
            // Each page's adapter receives a subList view of faceIconResIds, not a copy.
            recyclerView.setAdapter(new QQFaceAdapter(faceIconResIds.subList(startIndex, endIndex)));
            listViews.add(recyclerView);
        }
        return listViews;
    }

    /**
     * Serves pre-built page views; the same View objects are added and removed as the pager pages
     * through them.
     */
    class FaceViewPagerAdapter extends PagerAdapter {

        public List<View> mListViews;

        public FaceViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            arg0.removeView(mListViews.get(arg1));
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup arg0, int arg1) {
            // Returns the view itself as the page key, which isViewFromObject matches by identity.
            arg0.addView(mListViews.get(arg1), 0);
            return mListViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    private Context mContext;

    /**
     * Shows one page's faces and appends one extra cell at position resIds.size() that acts as
     * backspace.
     */
    class QQFaceAdapter extends RecyclerView.Adapter {
        List<Integer> resIds;
        int backspaceResId = R.mipmap.q_0;

        public QQFaceAdapter(List<Integer> resIds) {
            this.resIds = resIds;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout frameLayout = new FrameLayout(mContext);
            frameLayout.setPadding(pad_10, pad_10, pad_10, pad_10);
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(pad_24, pad_24);
            lp.gravity = Gravity.CENTER;
            frameLayout.addView(imageView, lp);
            return new RecyclerView.ViewHolder(frameLayout) {
                @Override
                public String toString() {
                    return super.toString();
                }
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Relies on onCreateViewHolder having placed the ImageView as the frame's first child.
            ImageView imageView = (ImageView) ((ViewGroup)holder.itemView).getChildAt(0);
            int resourceId = backspaceResId;
            // Positions past the page's faces fall back to the backspace image, which covers only
            // the extra last cell.
            if (position < resIds.size()) {
                resourceId = resIds.get(position);
            }
            imageView.setImageResource(resourceId);

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the cell to a global face index using the viewed page; for example,
                    // page index 1 and position 3 give 27 + 3 = 30.
                    int position4Total = currentPage * facePageSize + position;
                    boolean backspace = false;
                    if (position >= resIds.size()) {
                        backspace = true;
                    }
                    if (editText != null) {
                        if (backspace) {
                            int selectionStart = editText.getSelectionStart();// 选择框的位置
                            Editable text = editText.getEditableText();
                            if (text != null && text.length() > 0) {
                                // StringUtils decides how many characters before the cursor to
                                // remove, and that range ending at the cursor is deleted. An empty
                                // text is left alone.
                                int delLen = StringUtils.getQQFaceDeleteCharLen(selectionStart, text);
                                text.delete(selectionStart - delLen, selectionStart);
                            }
                        } else {
                            // Converts the face string into spanned text and inserts it at the
                            // cursor of the attached EditText.
                            CharSequence cs = StringUtils.convertSpan(mContext, editText, faceIconStrings[position4Total], false, null);
                            editText.getEditableText().insert(editText.getSelectionStart(), cs);
                        }
                    } else {
                        if(onFaceIconClickListener!=null) {
                            // 最后一页的删除键没有对应的表情
                            String faceIconName = position4Total < faceIconStrings.length ? faceIconStrings[position4Total] : null;
                            onFaceIconClickListener.onFaceIconClick(backspace, faceIconName);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // One more than the face count, for the backspace cell; a null list shows nothing.
            return resIds == null ? 0 : resIds.size() + 1;
        }
    }

    public void setOnFaceIconClickListener(OnFaceIconClickListener onFaceIconClickListener) {
        this.onFaceIconClickListener = onFaceIconClickListener;
    }

    public void setControlClickListener(OnClickListener controlClickListener) {
        this.controlClickListener = controlClickListener;
    }

    /**
     * Once set, clicks edit this field directly and onFaceIconClickListener is not called.
     */
    public void setupWithEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * Receives backspace as true for the extra cell; faceIconName is the face's string, or null
     * when the index runs past the face strings.
     */
    public interface OnFaceIconClickListener {
        void onFaceIconClick(boolean backspace, String faceIconName);
    }
}
