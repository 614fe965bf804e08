package com.obrinor.app.component.whilepicker.weidgits;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrinor.app.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text rows. It shows offset rows above and below the selected one, which sits
 * between two lines in the focus color; a scroll comes to rest on a row. Every selection, made by
 * the user or by setItems/setSelectedItem, is reported to the OnWheelViewListener.
 */
public class WheelView extends ScrollView {

    private final LinearLayout container;
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    /**
     * In sp.
     */
    private int textSize = 18;
    private int textColorNormal = 0xFF999999;
    private int textColorFocus = 0xFF333333;
    private boolean lineVisible = true;
    private final Paint linePaint = new Paint();
    private int itemHeight;
    private int selectedIndex;
    /**
     * Set when the selected row must be scrolled into place at the next layout.
     */
    private boolean scrollPending;
    private int lastScrollY;
    private OnWheelViewListener onWheelViewListener;

    /**
     * Runs every 50 ms after the finger lifts until the scroll stops, then settles on the nearest
     * row and reports it.
     */
    private final Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            int index = Math.round((float) y / itemHeight);
            smoothScrollTo(0, index * itemHeight);
            select(index, true);
        }
    };

    public WheelView(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(DisplayUtil.dip2px(1));
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColorNormal, int textColorFocus) {
        this.textColorNormal = textColorNormal;
        this.textColorFocus = textColorFocus;
    }

    public void setLineVisible(boolean lineVisible) {
        this.lineVisible = lineVisible;
    }

    public void setLineColor(int lineColor) {
        linePaint.setColor(lineColor);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    public void setItems(List<String> items) {
        setItems(items, 0);
    }

    /**
     * An item not in the list selects the first one.
     */
    public void setItems(List<String> items, String selectedItem) {
        setItems(items, Math.max(0, items.indexOf(selectedItem)));
    }

    public void setItems(List<String> items, int selectedIndex) {
        this.items = new ArrayList<>(items);
        container.removeAllViews();
        for (int i = 0; i < offset; i++) {
            container.addView(createRow(""));
        }
        for (String item : items) {
            container.addView(createRow(item));
        }
        for (int i = 0; i < offset; i++) {
            container.addView(createRow(""));
        }
        TextView first = (TextView) container.getChildAt(0);
        first.measure(0, 0);
        itemHeight = first.getMeasuredHeight();
        scrollPending = true;
        select(selectedIndex, false);
    }

    /**
     * An item not in the list changes nothing.
     */
    public void setSelectedItem(String item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            scrollPending = true;
            requestLayout();
            select(index, false);
        }
    }

    private TextView createRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        int pad = DisplayUtil.dip2px(15);
        tv.setPadding(pad, pad / 3, pad, pad / 3);
        tv.setText(text);
        return tv;
    }

    private void select(int index, boolean isUserScroll) {
        selectedIndex = index;
        refreshColors(index);
        if (onWheelViewListener != null && index < items.size()) {
            onWheelViewListener.onSelected(isUserScroll, index, items.get(index));
        }
    }

    private void refreshColors(int index) {
        for (int i = 0; i < items.size(); i++) {
            ((TextView) container.getChildAt(i + offset)).setTextColor(i == index ? textColorFocus : textColorNormal);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            scrollPending = false;
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshColors(Math.round((float) t / itemHeight));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastScrollY = getScrollY();
            removeCallbacks(scrollCheck);
            postDelayed(scrollCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (lineVisible) {
            int top = getScrollY() + itemHeight * offset;
            canvas.drawLine(0, top, getWidth(), top, linePaint);
            canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        }
    }

    public interface OnWheelViewListener {
        void onSelected(boolean isUserScroll, int selectedIndex, String item);
    }
}
