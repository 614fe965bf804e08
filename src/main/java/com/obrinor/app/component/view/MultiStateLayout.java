package com.obrinor.app.component.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows one of four states: content, empty, error or a full-screen progress view. The empty and
 * error views are inflated from their layout resources the first time they are shown; the progress
 * view is made in code.
 */
public class MultiStateLayout extends FrameLayout {

    private static final int STATE_CONTENT = 0;
    private static final int STATE_EMPTY = 1;
    private static final int STATE_ERROR = 2;
    private static final int STATE_PROGRESS = 3;

    protected View contentView, emptyView, errorView;
    protected int topSpace;
    protected SwipeRefreshLayout.OnRefreshListener emptyViewRefreshListener, errorViewRefreshListener;
    private View progressView;
    private int bottomSpace;
    private int emptyLayoutRes, errorLayoutRes;
    private String emptyText;
    private int state = STATE_CONTENT;
    /**
     * While set, the empty and error states keep the content view on screen, e.g. for a header row
     * that must stay visible.
     */
    private boolean contentAlwaysShow;

    public MultiStateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEmptyLayoutResource(int res) {
        emptyLayoutRes = res;
    }

    public void setErrorLayoutResource(int res) {
        errorLayoutRes = res;
    }

    /**
     * Called once, right after the empty view is inflated.
     */
    protected void initEmptyView(ViewGroup emptyView) {
        emptyView.setPadding(0, topSpace, 0, bottomSpace);
        if (emptyText != null) {
            setText(emptyView, emptyText);
        }
    }

    /**
     * Called once, right after the error view is inflated.
     */
    protected void initErrorView(ViewGroup errorView) {
        errorView.setPadding(0, topSpace, 0, bottomSpace);
    }

    /**
     * Space kept free above and below the empty and error messages, e.g. under a header.
     */
    public void setSpace(int topSpace, int bottomSpace) {
        this.topSpace = topSpace;
        this.bottomSpace = bottomSpace;
        if (emptyView != null) {
            emptyView.setPadding(0, topSpace, 0, bottomSpace);
        }
        if (errorView != null) {
            errorView.setPadding(0, topSpace, 0, bottomSpace);
        }
    }

    /**
     * The text goes to the first TextView of the empty layout.
     */
    public void setEmptyText(String text) {
        emptyText = text;
        if (emptyView != null && text != null) {
            setText((ViewGroup) emptyView, text);
        }
    }

    public void setEmptyText(int resId) {
        setEmptyText(getContext().getString(resId));
    }

    private static boolean setText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setText(text);
                return true;
            }
            if (child instanceof ViewGroup && setText((ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }

    public void setEmptyViewRefreshListener(SwipeRefreshLayout.OnRefreshListener l) {
        emptyViewRefreshListener = l;
    }

    public void setErrorViewRefreshListener(SwipeRefreshLayout.OnRefreshListener l) {
        errorViewRefreshListener = l;
    }

    /**
     * Setting it brings the content back at once over an empty or error state; clearing it takes
     * effect at the next state shown.
     */
    public void contentViewAlwaysShow(boolean b) {
        contentAlwaysShow = b;
        if (b) show(state);
    }

    public boolean isEmpty() {
        return state == STATE_EMPTY;
    }

    public boolean isError() {
        return state == STATE_ERROR;
    }

    public void showContent() {
        show(STATE_CONTENT);
    }

    public void showEmpty() {
        if (emptyView == null && emptyLayoutRes != 0) {
            emptyView = inflate(emptyLayoutRes);
            initEmptyView((ViewGroup) emptyView);
        }
        show(STATE_EMPTY);
    }

    public void showError() {
        if (errorView == null && errorLayoutRes != 0) {
            errorView = inflate(errorLayoutRes);
            initErrorView((ViewGroup) errorView);
        }
        show(STATE_ERROR);
    }

    /**
     * The full-screen progress view, in place of every other view.
     */
    public void showProgressView() {
        if (progressView == null) {
            progressView = new ProgressBar(getContext());
            addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        show(STATE_PROGRESS);
    }

    /**
     * The pull indicator of the empty or error view on screen, so a reload started there shows.
     * The content view's indicator is left to its own pull and to the caller.
     */
    public void showProgress() {
        View shown = state == STATE_EMPTY ? emptyView : state == STATE_ERROR ? errorView : null;
        if (shown instanceof SwipeRefreshLayout && shown.getVisibility() == VISIBLE) {
            ((SwipeRefreshLayout) shown).setRefreshing(true);
        }
    }

    private View inflate(int res) {
        View view = LayoutInflater.from(getContext()).inflate(res, this, false);
        addView(view);
        return view;
    }

    private void show(int state) {
        this.state = state;
        boolean keepContent = contentAlwaysShow && (state == STATE_EMPTY || state == STATE_ERROR);
        setVisible(contentView, state == STATE_CONTENT || keepContent);
        setVisible(emptyView, state == STATE_EMPTY && !keepContent);
        setVisible(errorView, state == STATE_ERROR && !keepContent);
        setVisible(progressView, state == STATE_PROGRESS);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
