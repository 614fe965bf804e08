/*
 * Shows a list of TopBanner images as pages of an IViewPager, with a row of 5 dp circle indicators
 * in an ITabLayout at the bottom center, and keeps its own height at width divided by the aspect
 * ratio. setDatas rebuilds the adapter, page listener and indicators when a list first arrives or
 * its size changes, then passes this view to CarouselTools. carousel() moves the pager to the
 * banner after currentBanner and wraps to the first. It does nothing while lock is set: touching
 * an image sets the lock, and releasing it posts a DelayedTask that clears the lock 2 seconds
 * later.
 */
package com.obrinor.app.component.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrinor.app.R;
import com.obrinor.app.component.widget.ITabLayout;
import com.obrinor.app.component.widget.IViewPager;
import com.obrinor.app.model.TopBanner;
import com.obrinor.app.utils.CarouselTools;
import com.obrinor.app.utils.DisplayUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @描述 自动轮播，设置宽高比
 */
public class TopBannerView extends FrameLayout {

    /**
     * Last measured size in pixels; a mode of UNSPECIFIED keeps the value from the previous pass,
     * which starts at 0.
     */
    private int width;//控件宽度
    private int height;//控件高度

    /**
     * 2, 5 and 10 dp converted to pixels once in the constructor.
     */
    private int pad_2;
    private int pad_5;
    private int pad_10;

    /**
     * Width divided by height, so a ratio of 2 turns 720 px of width into 360 px of height; also
     * used for each page image.
     */
    private float mAspectRatio = 2f;//默认宽高比

    private IViewPager viewPager;
    private ITabLayout indicatorCircleView;
    private IAdapter adpter;

    /**
     * True from a touch down on an image until 2 seconds after the release.
     */
    private AtomicBoolean lock = new AtomicBoolean(false);//viewpager的滑动会影响自动轮播，这里用于区分是否滑动viewpager

    private List<TopBanner> datas;
    private List<View> views;
    /**
     * Banner on the selected page; carousel() finds the next page from it with indexOf.
     */
    private TopBanner currentBanner;

    private onItemClickListener onItemClickListener;

    /**
     * Created on the first release and then reused, so that removeCallbacks on the next touch down
     * can cancel the pending unlock.
     */
    private DelayedTask delayedTask;

    public interface onItemClickListener {
        void onItemClick(View view, TopBanner banner);
    }

    public TopBannerView(Context context) {
        this(context, null);
    }

    public TopBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0 );
    }

    public TopBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the ratio from the first attribute of the TopBannerView styleable, with 2 when it
        // is unset; the array is recycled at once.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TopBannerView);
        mAspectRatio = array.getFloat(0, 2f);
        array.recycle();

        pad_2 = DisplayUtil.dip2px(2f);
        pad_5 = DisplayUtil.dip2px(5f);
        pad_10 = DisplayUtil.dip2px(10f);

        init();

    }

    private void init() {

        // Added before the indicator, so the indicator is drawn on top of the pages.
        viewPager = new IViewPager(getContext());
        viewPager.setCanScroll(true);
        addView(viewPager, generateDefaultLayoutParams());

        indicatorCircleView = new ITabLayout(getContext(), null, R.attr.tabLayoutIndicatorStyle);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(25f));
        lp.gravity = Gravity.CENTER | Gravity.BOTTOM;
        lp.bottomMargin = DisplayUtil.dip2px(5f);
        addView(indicatorCircleView, lp);
    }

    /**
     * A null list is ignored. The pager is rebuilt only when no list is held yet or the new size
     * differs; a list of the same size keeps the old list and adapter, even if its items changed.
     */
    public void setDatas(List<TopBanner> topBanners) {
        if (topBanners == null) {
            return;
        }

        // On the first list, an empty list hides the whole view with INVISIBLE, which keeps its
        // space in the layout.
        if (datas == null) {

            datas = topBanners;

            if (topBanners == null || topBanners.isEmpty()) {

                if (views != null) {
                    views.clear();
                }
                setVisibility(View.INVISIBLE);
            } else {

                setVisibility(View.VISIBLE);
                // Old listeners are cleared first so that repeated rebuilds do not stack
                // IOnPagerListener instances.
                viewPager.clearOnPageChangeListeners();

                // Set only while null. On a later rebuild the old banner is kept; if the new list
                // lacks it, indexOf returns -1 and carousel() steps to -1 + 1 = 0.
                if (currentBanner == null) {
                    currentBanner = datas.get(0);
                }

                adpter = new IAdapter();
                viewPager.setAdapter(adpter);
                viewPager.addOnPageChangeListener(new IOnPagerListener());
                initViewIndicators();
                indicatorCircleView.setupWithViewPager(viewPager, false);
            }

        } else if (datas.size() != topBanners.size()) {

            datas = topBanners;
            setVisibility(View.VISIBLE);
            viewPager.clearOnPageChangeListeners();

            if (currentBanner == null) {
                currentBanner = datas.get(0);
            }

            adpter = new IAdapter();
            viewPager.setAdapter(adpter);
            viewPager.addOnPageChangeListener(new IOnPagerListener());
            initViewIndicators();
            indicatorCircleView.setupWithViewPager(viewPager, false);

        }

        // Runs on every non-null call, even when the list was unchanged.
        CarouselTools.getInstance().init(this);

    }


    //viewpager下标
    private void initViewIndicators() {

        // With one banner or none, the indicator is hidden and its tabs are left as they were.
        if (datas.size() <= 1) {
            indicatorCircleView.setVisibility(View.INVISIBLE);
            return;
        }

        indicatorCircleView.setVisibility(View.VISIBLE);
        // Old tabs are removed first so that each rebuild ends with one circle tab per banner.
        indicatorCircleView.removeAllTabs();
        for (int i = 0; i < datas.size(); i++) {
            View view = new View(getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dip2px(5f),
                    DisplayUtil.dip2px(5f)));
            view.setBackgroundResource(R.drawable.selector_indicator_circle);
            indicatorCircleView.addTab(indicatorCircleView.newTab().setCustomView(view));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the children with the incoming specs; a second pass below can replace this
        // result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        switch (wMode) {
            case MeasureSpec.AT_MOST:
                width = wSize;
                break;
            case MeasureSpec.EXACTLY:
                width = wSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }

        switch (hMode) {
            case MeasureSpec.AT_MOST:
                height = hSize;
                break;
            case MeasureSpec.EXACTLY:
                height = hSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }

        // Width wins when known: 1080 px at ratio 2 gives 540. Only with no width does height
        // drive it: 300 px gives 600 px wide. The int cast truncates, so 1081 / 2 gives 540.
        if (width > 0) {
            height = (int) (width / mAspectRatio);
        } else if (height > 0) {
            width = (int) (height * mAspectRatio);
        }

        // The derived height is written into the layout params, and the view is measured again
        // with the derived size in this pass. Width is written only when no params exist yet.
        if (getLayoutParams() == null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = height;
        }
        // When either side is still 0, the sizes from the first super.onMeasure call stand.
        if (width > 0 && height > 0) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

    }


    /**
     * Builds one page: a network image with a placeholder color and the view's ratio, whose click
     * passes the image and its banner to the listener.
     */
    private View initContentView(final TopBanner banner) {
        final FrescoImgView imgView = new FrescoImgView(getContext());
        imgView.getHierarchy().setPlaceholderImage(R.color.color_d);
        imgView.setImage(FrescoImgView.ImageType.NET, banner.getImgUrl());
        imgView.setAspectRatio(mAspectRatio);
        imgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(imgView, banner);
                }
            }
        });


        // Decided when the page is created, so pages made while only one banner was held get no
        // touch handling.
        if (needCarousel()) {
            imgView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            if (delayedTask != null) {
                                // Cancels an unlock still pending from an earlier release, so it
                                // cannot clear the lock during this touch.
                                TopBannerView.this.removeCallbacks(delayedTask);
                            }

                            lock.set(true);

                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:

                            if (lock.get()) {

                                if (delayedTask == null) {
                                    delayedTask = new DelayedTask();
                                }

                                // The automatic step resumes 2 seconds after the last release.
                                TopBannerView.this.postDelayed(delayedTask, 2000L);
                            }

                            break;
                    }

                    // Returning false lets the click listener and the pager still receive the
                    // events.
                    return false;
                }
            });

        }

        return imgView;
    }

    private class IOnPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentBanner in step with both swipes and carousel-driven page changes.
            currentBanner = datas.get(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class IAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count follows datas, so a changed list needs the new adapter that setDatas sets.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A new image view is built on each call; destroyItem removes it from the pager.
            View view = initContentView(datas.get(position));
            container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            if (object != null) {
                container.removeView((View) object);
            }

        }
    }

    private class DelayedTask implements Runnable {
        @Override
        public void run() {
            // Only clears the lock; the page itself moves on the next carousel() call.
            lock.set(false);
        }
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setAspectRatio(float aspectRatio) {
        // Relayout happens only on a real change; pages already built keep the ratio they were
        // created with.
        if (aspectRatio != mAspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void carousel() {

        // Skipped while a touch holds the lock, with no data, or before any banner has been
        // chosen.
        if (lock.get() || datas == null || datas.isEmpty() || currentBanner == null) {
            return;
        }

        // With 3 banners and the current one at index 2, the index becomes 3, which is not below
        // 3, so it wraps to 0.
        int index = datas.indexOf(currentBanner);
        index++;
        if (index >= datas.size()) {
            index = 0;
        }
        viewPager.setCurrentItem(index);
    }

    public boolean needCarousel() {
        // True only with two or more banners.
        return datas != null && datas.size() > 1;
    }

}
