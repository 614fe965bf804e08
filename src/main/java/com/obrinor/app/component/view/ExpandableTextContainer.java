package com.obrinor.app.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;

/**
 * Feed text that, while expandable, is cut to COLLAPSED_LINES lines with a "全文"/"收起" toggle
 * under it. The text view (a RichTextView) and the toggle are made in code.
 */
public class ExpandableTextContainer extends LinearLayout {

    private static final int COLLAPSED_LINES = 6;

    private RichTextView contentTv;
    private TextView toggleTv;
    private boolean expandable;
    /**
     * Line limit of the full text: always when not expandable, and when expanded.
     */
    private int maxLines = Integer.MAX_VALUE;
    private boolean collapsed = true;
    /**
     * Set when the text or mode changes, so the next measure decides on the toggle again.
     */
    private boolean relayout;
    private SparseBooleanArray collapsedStates;
    private int position;

    public ExpandableTextContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentTv = new RichTextView(context);
        addView(contentTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleTv = new TextView(context);
        toggleTv.setTextColor(getResources().getColor(R.color.colorblue));
        toggleTv.setVisibility(GONE);
        addView(toggleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        toggleTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsed = !collapsed;
                if (collapsedStates != null) {
                    collapsedStates.put(position, collapsed);
                }
                relayout = true;
                requestLayout();
            }
        });
    }

    public TextView getContentTv() {
        return contentTv;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable, int maxLines) {
        this.expandable = expandable;
        this.maxLines = maxLines;
        relayout = true;
        requestLayout();
    }

    public void setText(String s) {
        collapsedStates = null;
        collapsed = true;
        showText(s);
    }

    /**
     * The state of each list position is kept in states (true = collapsed), so a recycled view
     * shows the state its position had.
     */
    public void setText(String s, SparseBooleanArray states, Integer position) {
        collapsedStates = states;
        this.position = position;
        collapsed = states.get(position, true);
        showText(s);
    }

    private void showText(String s) {
        contentTv.setRichText(s);
        relayout = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!relayout) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        relayout = false;
        // Measures the full text first to learn its line count.
        toggleTv.setVisibility(GONE);
        contentTv.setMaxLines(maxLines);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (expandable && contentTv.getLineCount() > COLLAPSED_LINES) {
            toggleTv.setVisibility(VISIBLE);
            toggleTv.setText(collapsed ? "全文" : "收起");
            if (collapsed) {
                contentTv.setMaxLines(COLLAPSED_LINES);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
