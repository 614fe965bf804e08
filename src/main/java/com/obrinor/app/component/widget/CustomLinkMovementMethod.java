package com.obrinor.app.component.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * LinkMovementMethod that also reports a tap outside every link (TextClickedListener) and a long
 * press anywhere in the text (TextLongClickedListener). After a long press the lifting finger
 * clicks nothing.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    private TextClickedListener textClickedListener;
    private TextLongClickedListener textLongClickedListener;
    private boolean longClicked;

    private final Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            longClicked = true;
            if (textLongClickedListener != null) {
                textLongClickedListener.onTextLongClicked();
            }
        }
    };

    /**
     * Unlike LinkMovementMethod this is not shared: the listeners belong to the text view that
     * sets them, so each view takes its own instance.
     */
    public static CustomLinkMovementMethod getInstance() {
        return new CustomLinkMovementMethod();
    }

    public void setOnTextClickListener(TextClickedListener textClickedListener) {
        this.textClickedListener = textClickedListener;
    }

    public void setOnLongTextClickListener(TextLongClickedListener textLongClickedListener) {
        this.textLongClickedListener = textLongClickedListener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            longClicked = false;
            widget.postDelayed(longClickRunnable, ViewConfiguration.getLongPressTimeout());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            widget.removeCallbacks(longClickRunnable);
        }
        if (action == MotionEvent.ACTION_UP) {
            if (longClicked) {
                return true;
            }
            if (!isOnLink(widget, buffer, event)) {
                if (textClickedListener != null) {
                    textClickedListener.onTextClicked();
                }
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * The same hit test as LinkMovementMethod: the touch point, less padding and plus scroll, gives
     * a text offset, and the offset must fall inside a ClickableSpan.
     */
    private boolean isOnLink(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        return buffer.getSpans(off, off, ClickableSpan.class).length != 0;
    }

    public interface TextClickedListener {
        void onTextClicked();
    }

    public interface TextLongClickedListener {
        void onTextLongClicked();
    }
}
