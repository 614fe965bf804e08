/*
 * Shows a time given in milliseconds as formatted text in one inflated TextView, prefixing
 * negative values with "-".
 */
package com.lecloud.skin.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lecloud.skin.ui.utils.ReUtils;
import com.lecloud.skin.ui.utils.TimerUtils;

public class SingleTextTimerView extends RelativeLayout {

    private TextView timerView;

    public SingleTextTimerView(Context context) {
        super(context);
        initView(context);
    }

    public SingleTextTimerView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        initView(context);
    }

    public SingleTextTimerView(Context context, AttributeSet paramAttributeSet, int paramInt) {
        super(context, paramAttributeSet, paramInt);
        initView(context);
    }

    protected void initView(Context context) {
        // The layout is found by resource name through ReUtils.
        timerView = (TextView) LayoutInflater.from(context).inflate(ReUtils.getLayoutId(context, "letv_skin_controller_single_text_timer"), null);
        addView(timerView);
    }

    /**
     * Shows "00:00" without calling the formatter.
     */
    public void reset() {
        timerView.setText("00:00");
    }

    /**
     * Milliseconds are truncated to seconds before formatting; for example, -61500 becomes -61 and
     * shows "-" plus the text for 61 seconds.
     */
    public void setTextTimer(long timer) {
        if (timer >= 0) {
            timerView.setText(TimerUtils.stringForTime(timer / 1000));
        } else {
            timerView.setText("-" + TimerUtils.stringForTime(Math.abs(timer / 1000)));
        }
    }
}
