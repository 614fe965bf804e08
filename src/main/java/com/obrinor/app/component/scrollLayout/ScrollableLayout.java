package com.obrinor.app.component.scrollLayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical layout whose first child is a header that scrolls away before the content below it.
 * Dragging up moves the whole layout until it is scrolled by maxY, then the rest goes to the
 * current inner list (see ScrollableHelper); dragging down moves the header back once that list
 * is at its top. maxY is the header height less the space kept at the top (addSpace) and the
 * offset set by setScrollYOffset.
 * <p>
 * The layout measures itself maxY taller than it is, so the children below the header, given
 * the rest of the height (layout_weight 1 or match_parent), fill it once the header is away.
 */
public class ScrollableLayout extends LinearLayout {

    private final ScrollableHelper helper = new ScrollableHelper();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private OnScrollListener onScrollListener;

    private int headerHeight;
    private int space;
    private int scrollYOffset;

    private float downX, downY, lastY;
    private boolean dragging;
    /**
     * True while the scroller runs a fling, which moves the header and the list together; false
     * while it runs smoothTo, which moves the header only.
     */
    private boolean flinging;
    private int lastScrollerY;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    public View getHeaderLayout() {
        return getChildAt(0);
    }

    /**
     * 0 until the first measure.
     */
    public int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * Keeps h more px of the header on screen when it is scrolled away, e.g. the status bar
     * height under a translucent status bar.
     */
    public void addSpace(int h) {
        space += h;
        requestLayout();
    }

    /**
     * Keeps y px of the header on screen when it is scrolled away, on top of the space.
     */
    public void setScrollYOffset(int y) {
        scrollYOffset = y;
        requestLayout();
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    private int getMaxY() {
        return Math.max(0, headerHeight - space - scrollYOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
        headerHeight = header.getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + getMaxY(), MeasureSpec.EXACTLY));
        if (getScrollY() > getMaxY()) {
            scrollTo(0, getMaxY());
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(y, getMaxY())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(t, getMaxY());
        }
    }

    /**
     * Moves the content by dy px, positive moving it up: up, the header goes first and the list
     * takes the rest; down, the list goes first until it is at its top.
     */
    private void scrollContent(int dy) {
        if (dy > 0 || helper.isTop()) {
            int y = getScrollY();
            scrollTo(0, y + dy);
            dy -= getScrollY() - y;
        }
        if (dy != 0) {
            helper.scrollBy(dy);
        }
    }

    /**
     * Brings a view about to be covered into sight, e.g. a row above the soft keyboard.
     */
    public void fixScrollBy(int dy) {
        scrollContent(dy);
    }

    /**
     * Scrolls the header to y (clamped to 0..maxY) with an animation.
     */
    public void smoothTo(int y) {
        flinging = false;
        scroller.forceFinished(true);
        scroller.startScroll(0, getScrollY(), 0, Math.max(0, Math.min(y, getMaxY())) - getScrollY());
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void fling(int velocityY) {
        flinging = true;
        lastScrollerY = 0;
        scroller.fling(0, 0, 0, velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            if (flinging) {
                scrollContent(y - lastScrollerY);
                lastScrollerY = y;
            } else {
                scrollTo(0, y);
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * A vertical drag is ours when it moves up while the header is not yet away, or down while
     * the header is partly away and the list is at its top.
     */
    private boolean isOurDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        return Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)
                && (dy < 0 ? getScrollY() < getMaxY() : getScrollY() > 0 && helper.isTop());
    }

    /**
     * Our drags are taken here, before the children see them, even from a child that began the
     * gesture (a list dragged back to its top): the child gets a cancel and the rest goes to
     * onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            scroller.forceFinished(true);
        } else if (!dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE && isOurDrag(ev)) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            dragging = true;
            lastY = ev.getY();
        }
        return dragging ? onTouchEvent(ev) : super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    int dy = Math.round(lastY - ev.getY());
                    lastY -= dy;
                    scrollContent(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        fling(-velocityY);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    public interface OnScrollListener {
        /**
         * @param currentY how far the header is scrolled away, 0..maxY
         */
        void onScroll(int currentY, int maxY);
    }
}
