/*
 * PopupWindow that is focusable, closes on outside touches and resizes for a visible soft
 * keyboard. Every content view passed to setContentView is wrapped so that a click on it, or a
 * first Menu key press, notifies an optional onOutSideClickListener. Unless
 * setNeedClikDismiss(false) was called, the same click or key press then dismisses the popup.
 */
package com.obrinor.app.component.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class IPopupWindow extends PopupWindow {

    /**
     * When false, clicks and the Menu key still notify the listener but leave the popup open.
     */
    boolean needClikDismiss = true;
    private Context mContext;
    private FrameLayout mContentView;

    public IPopupWindow(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Constructors chain down to the one-argument form, so init runs before the size and content
     * are set.
     */
    public IPopupWindow(Context context, View contentView, int width, int height) {
        this(context, width, height);
        setContentView(contentView);
    }


    public IPopupWindow(Context context, int width, int height) {
        this(context);
        setWidth(width);
        setHeight(height);
    }

    private void init() {
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // A non-null background is what lets PopupWindow react to outside touches and the back key
        // on older Android versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void setContentView(View contentView) {
        // Made focusable in touch mode so the content view can receive the Menu key events handled
        // below.
        contentView.setFocusableInTouchMode(true);

        // Clicks reach this listener only when no child view consumes them.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onOutSideClickListener!=null){
                    onOutSideClickListener.onOutSideClick();
                }
                if(needClikDismiss){
                    IPopupWindow.this.dismiss();
                }
            }
        });

        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the first down event of a Menu press while showing is handled; repeats and
                // other keys pass through unhandled.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN && isShowing()) {
                    if(onOutSideClickListener!=null){
                        onOutSideClickListener.onOutSideClick();
                    }
                    if(needClikDismiss){
                        IPopupWindow.this.dismiss();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        super.setContentView(contentView);
    }

    private onOutSideClickListener onOutSideClickListener;

    public void setOnOutSideClickListener(IPopupWindow.onOutSideClickListener onOutSideClickListener) {
        this.onOutSideClickListener = onOutSideClickListener;
    }

    public void setNeedClikDismiss(boolean needClikDismiss) {
        this.needClikDismiss = needClikDismiss;
    }

    public interface onOutSideClickListener {
        void onOutSideClick();
    }
}
