/*
 * Detects the soft keyboard and reports its height in two ways. The first is a one-shot
 * global-layout listener. It compares the visible window frame with the screen height, and once
 * the difference passes 100 px it stores the keyboard height in DisplayUtil, removes itself and
 * notifies the listener. The second is onSizeChanged, which reports each later show or hide from
 * the change in this view's own height. A listener registered after that first detection misses
 * the global-layout report.
 */
package com.obrinor.app.component.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.Logger;

public class KeyboardLayout extends FrameLayout {
    private static final String TAG = "KeyboardLayoutTAG";
    private onKeyboardSizeChangedListener mChangedListener;
    private boolean mShowKeyboard = false;

    public KeyboardLayout(Context context) {
        this(context,null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    
    public KeyboardLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //判断窗口可见区域大小
                Rect r = new Rect();
                // The visible frame leaves out the area covered by the keyboard, so its height
                // shrinks while the keyboard is shown.
                getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = DisplayUtil.getScreenHeight();
                //计算窗口不可见区域大小
                int heightDiff = screenHeight - (r.bottom - r.top);
                //如果窗口不可见区域大于某个值，可以定义为输入法高度，便可以认为是否有虚拟键盘显示。
                if (heightDiff > 100) {
                    //这里定义了虚拟键盘的高度
                    int realKeyboardHeight = heightDiff;
                    int statusBarHeight = DisplayUtil.getStatusHeight(context);//获取状态栏高度
                    // When the frame starts below the top, the status bar is also in the
                    // difference and is subtracted, e.g. screen 1920 and frame 60..1100 give 880,
                    // and with a 60 px status bar 820.
                    if(r.top > 0) {
                        realKeyboardHeight = heightDiff - statusBarHeight;
                    }
                    // Writes only when no height is stored yet or the stored height differs,
                    // keeping the shared value in step with the latest measurement.
                    if (DisplayUtil.getKeyboardHeight() <= 0 || DisplayUtil.getKeyboardHeight() != realKeyboardHeight) {
                        DisplayUtil.setKeyboardHeight(realKeyboardHeight);
                    }
                    Logger.d("keyboard height",realKeyboardHeight);
                    // Removed after the first detection, so later keyboard changes are reported
                    // only through onSizeChanged.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if(mChangedListener != null){
                        mChangedListener.onChanged(true,realKeyboardHeight);
                    }

                }
            }
        });
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.d(TAG,"--------------------------------------------------------------");
        Logger.d(TAG,"w----"+w+"\nh-----"+h+"\noldW-----"+oldw+"\noldh----"+oldh);
        // The first sizing has an old size of 0x0, which is layout setup rather than a keyboard
        // change.
        if(oldw == 0 && oldh == 0) return;//初始化

        // A shrinking height counts as the keyboard showing, e.g. a height going from 1800 to 1000
        // reports true with 800.
        if(h<oldh){//软键盘出来了
            mShowKeyboard = true;
            // Stores this measurement only when no positive height is stored yet, so a value from
            // the global-layout path is kept.
            if(DisplayUtil.getKeyboardHeight() <= 0 && DisplayUtil.getKeyboardHeight() != oldh - h) {
                DisplayUtil.setKeyboardHeight(oldh - h);
            }
        }else{
            mShowKeyboard = false;
        }
        if(mChangedListener != null){
            // On a hide, the reported height is the amount the view grew back.
            mChangedListener.onChanged(mShowKeyboard,Math.abs(h-oldh));
        }

        Logger.d(TAG,"mShowKeyboard-----      "+mShowKeyboard);
    }

    public void setOnSizeChangedListener(onKeyboardSizeChangedListener listener){
        mChangedListener = listener;
    }
    public interface onKeyboardSizeChangedListener{
        void onChanged(boolean isShowKeyboard,int keyboardHeight);
    }
}
