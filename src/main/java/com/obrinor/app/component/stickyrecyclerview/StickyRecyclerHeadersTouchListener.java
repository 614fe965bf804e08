/*
 * Turns taps on drawn headers into OnHeaderClickListener calls. A GestureDetector, fed from both
 * touch callbacks, asks the decoration which header rect holds the tap. It then passes the header
 * view, its adapter position and its header id to the listener. The hit test uses the rects saved
 * by the decoration's last onDrawOver, so it matches where headers were last drawn.
 */
package com.obrinor.app.component.stickyrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

/**
 * Reports taps on the headers a StickyRecyclerHeadersDecoration draws. A touch that starts on a
 * header belongs to the header, not to the row drawn under it.
 */
public class StickyRecyclerHeadersTouchListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final StickyRecyclerHeadersDecoration decoration;
    private final GestureDetector tapDetector;
    private OnHeaderClickListener onHeaderClickListener;

    public StickyRecyclerHeadersTouchListener(RecyclerView recyclerView, StickyRecyclerHeadersDecoration decoration) {
        this.recyclerView = recyclerView;
        this.decoration = decoration;
        tapDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = decoration.findHeaderPositionUnder((int) e.getX(), (int) e.getY());
                // -1 means no header drawn in the last onDrawOver covers the point, and returning
                // false leaves the tap to the rows.
                if (position == -1) {
                    return false;
                }
                View header = decoration.getHeaderView(recyclerView, position);
                recyclerView.playSoundEffect(SoundEffectConstants.CLICK);
                onHeaderClickListener.onHeaderClick(header, position, decoration.getAdapter().getHeaderId(position));
                return true;
            }
        });
    }

    public void setOnHeaderClickListener(OnHeaderClickListener onHeaderClickListener) {
        this.onHeaderClickListener = onHeaderClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Without a listener nothing is intercepted, so the rows get every touch.
        if (onHeaderClickListener == null) {
            return false;
        }
        // Claiming an ACTION_DOWN over a header makes RecyclerView send the rest of the gesture to
        // onTouchEvent, where the detector sees the up and reports the tap. For example, a down
        // inside a header's rect returns true before any tap has been recognised.
        return tapDetector.onTouchEvent(e)
                || e.getAction() == MotionEvent.ACTION_DOWN && decoration.findHeaderPositionUnder((int) e.getX(), (int) e.getY()) != -1;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Feeds the claimed gesture to the detector, so onSingleTapUp fires on its up event.
        tapDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(View header, int position, long headerId);
    }
}
