/*
 * getItemOffsets reserves itemSize px under each row that hasLine accepts, and onDraw paints a
 * rectangle of the same height into that gap. Both ask hasLine with the adapter position and the
 * state's item count, so the reserved space and the drawn line agree. The fields are read on every
 * pass, so the setters should be called before the list is laid out.
 */
package com.obrinor.app.component.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrinor.app.R;

/**
 * Draws a line of itemSize px below each row of a vertical list, except below the first
 * unDrawStartLineCount rows and the last unDrawEndLineCount rows. By default the line is
 * line_height thick in linenorm.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Used twice: as the bottom offset and as the line's height in px.
     */
    private int itemSize;
    private Paint paint = new Paint();
    private int unDrawStartLineCount;
    private int unDrawEndLineCount;

    public DividerItemDecoration(Context context) {
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.line_height);
        paint.setColor(context.getResources().getColor(R.color.linenorm));
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public void setLineColor(int color) {
        paint.setColor(color);
    }

    public void setUnDrawStartLineCount(int count) {
        this.unDrawStartLineCount = count;
    }

    public void setUnDrawEndLineCount(int count) {
        this.unDrawEndLineCount = count;
    }

    /**
     * With 10 rows, start count 1 and end count 2, rows 1 to 7 get a line.
     */
    private boolean hasLine(int position, int itemCount) {
        // Trace for 10 rows, start 1, end 2: position 0 fails 0 >= 1, position 7 passes 7 < 8, and
        // position 8 fails 8 < 8.
        return position >= unDrawStartLineCount && position < itemCount - unDrawEndLineCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasLine(parent.getChildAdapterPosition(view), state.getItemCount())) {
            outRect.set(0, 0, 0, itemSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasLine(parent.getChildAdapterPosition(child), state.getItemCount())) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // translationY moves the line with its row during item animations. For a child
                // bottom of 200, no margin and itemSize 2, the line covers y 200 to 202.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + itemSize, paint);
            }
        }
    }
}
