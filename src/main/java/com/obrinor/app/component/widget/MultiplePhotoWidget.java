/*
 * Shows image views for a list of photo URLs in a grid with a configurable column count and
 * spacing. onMeasure splits the width into equal square cells, saves the measure specs and sets
 * the height from the row count. onLayout, which runs after it, discards and recreates every image
 * child from those values on each pass. setPhotos triggers a new layout, and the click listener
 * receives the tapped index.
 */
package com.obrinor.app.component.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.R;
import com.obrinor.app.component.view.FrescoImgView;

import java.util.List;

/**
 * 多图展示
 */
public class MultiplePhotoWidget extends ViewGroup {
    private List<String> photoUrls;
    /**
     * 列数
     */
    private int column;
    /**
     * Kept from the last onMeasure so onLayout can measure the children it creates.
     */
    private int widthMeasureSpec;
    private int heightMeasureSpec;
    private int horizontalSpace;
    private int verticalSpace;
    private int itemSize;
    private int mWidth;

    private Context mContext;
    private OnPhotoItemClickListener photoItemClickListener;

    public MultiplePhotoWidget(Context context) {
        this(context, null);
    }

    public MultiplePhotoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initAttrs(attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With no photos, all children are removed and nothing is shown.
        if (photoUrls == null || photoUrls.isEmpty()) {
            removeAllViewsInLayout();
            return;
        }
        // Children are rebuilt on every layout pass, so each click reports the position in the
        // current list.
        removeAllViewsInLayout();
        final int len = photoUrls.size();
        for (int i = 0; i < len; i++) {
            FrescoImgView imgView = new FrescoImgView(mContext);
            imgView.getHierarchy().setPlaceholderImage(R.color.color_gray_in_feed);
            imgView.setImageAuto(photoUrls.get(i));
            final int finalI = i;
            imgView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (photoItemClickListener != null) {
                        photoItemClickListener.onPhotoItemClick(view, finalI);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(itemSize, itemSize);
            addViewInLayout(imgView, i, lp);
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
            imgView.measure(childWidthSpec, childHeightSpec);
            int w = imgView.getMeasuredWidth();
            int h = imgView.getMeasuredHeight();
            int x, y;
            // Cells fill row by row. With exactly four photos, items 2 and 3 move to columns 0 and
            // 1 of row 1, so with three columns they form a 2×2 square instead of 3 + 1.
            int n = i % column;
            int row = i / column;
            //四幅图片时排列成2X2的样子
            if (len == 4 && i > 1) {
                if (i == 2)
                    n = 0;
                if (i == 3)
                    n = 1;
                row = 1;
            }
            // Offsets count whole cells plus gaps: with itemSize 352 and horizontalSpace 12,
            // column 2 starts at x = 728.
            x = n * (itemSize + horizontalSpace);
            y = row * (itemSize + verticalSpace);
            imgView.layout(x, y, x + w, y + h);
        }
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.MultiplePhotoWidget);
        // Index 0 is the column count (default 3); indices 1 and 2 are the horizontal and vertical
        // gaps in pixels (default 0).
        column = array.getInt(0, 3);
        horizontalSpace = array.getDimensionPixelOffset(1, 0);
        verticalSpace = array.getDimensionPixelOffset(2, 0);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (photoUrls == null || photoUrls.isEmpty()) {
            return;
        }
        // Specs are saved only when there are photos, for onLayout to reuse.
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        // 均分宽度（去除间隔占用的像素）得到 itemSize
        itemSize = (int) (1.0f * (sizeWidth - (column - 1) * horizontalSpace) / column);

        // 按行数计算高度
        int cCount = photoUrls.size();
        // With 1080 px, three columns and 12 px gaps, itemSize is (1080 − 24) / 3 = 352, and this
        // width is 3 × 352 + 24 = 1080.
        int width = itemSize * column + (column - 1) * horizontalSpace;
        // Height is whole rows of cells plus one gap between rows. Five photos in three columns
        // give 2 × 352 plus (4 / 3 = 1) vertical gap; four photos also give 2 rows, matching their
        // 2×2 layout.
        int height = (cCount % column == 0 ? cCount / column : cCount / column + 1) * itemSize + ((cCount - 1) / column * verticalSpace);
        // EXACTLY 时使用父 View 给定的宽度
        width = widthMode == MeasureSpec.EXACTLY ? sizeWidth : width;
        // 多图下的高度
        height = heightMode == MeasureSpec.EXACTLY ? sizeHeight : height;
        setMeasuredDimension(width, height);
    }

    public void setPhotos(List<String> urls) {
        // Only the first call or a different list instance triggers a layout; passing the same
        // list again after changing its contents has no effect.
        if (this.photoUrls == null || this.photoUrls != urls) {
            this.photoUrls = urls;
            requestLayout();
        }
    }

    public void setPhotoItemClickListener(OnPhotoItemClickListener imgViewClickListener) {
        this.photoItemClickListener = imgViewClickListener;
    }

    public interface OnPhotoItemClickListener {
        /**
         * 某个图片被点击了
         *
         * @param v
         * @param index
         */
        public void onPhotoItemClick(View v, int index);
    }
}
