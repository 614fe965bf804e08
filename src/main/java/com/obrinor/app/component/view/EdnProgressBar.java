/*
 * Draws a horizontal bar made of a full-size background rectangle and a foreground rectangle whose
 * width is a fraction of the view's width. Colors come from styled attributes, with color
 * resources as the defaults. setProgress sets a target fraction in curTermPercent. Each onDraw
 * then adds a fixed step to the drawn fraction in curDrawPercent and requests another draw until
 * that fraction reaches the target, which animates the bar's growth.
 */
package com.obrinor.app.component.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obrinor.app.R;

public class EdnProgressBar extends View {
    private Paint bgPaint;
    private Paint frontPaint;
    private int bgColor = Color.parseColor("#80000000");

    private int frontColor = Color.parseColor("#ffcc42");

    private float progress;
    private float curDrawPercent;
    private float curTermPercent;
    /**
     * Amount added to the drawn fraction on each frame, so filling from 0 to 1 takes about 67
     * draws.
     */
    private float step = 0.015f;
    public EdnProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public EdnProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EdnProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Index 0 holds the background color and index 1 the foreground color; attrs is null from
        // the one-argument constructor, in which case the resource defaults apply.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EdnProgressBar);
        bgColor = typedArray.getInt(0, getResources().getColor(R.color.linenorm));
        frontColor =typedArray.getColor(1,getResources().getColor(R.color.colorblue));
        typedArray.recycle();

        frontPaint = new Paint();
        frontPaint.setAntiAlias(true);
        frontPaint.setStyle(Paint.Style.FILL);
        frontPaint.setColor(frontColor);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(bgColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getMeasuredWidth();
        float h = getMeasuredHeight();
        canvas.drawRect(0,0, w, h, bgPaint);
        // Foreground width scales with the drawn fraction, e.g. a width of 300 px at 0.45 gives a
        // bar of 135 px.
        canvas.drawRect(0,0, w * curDrawPercent,h, frontPaint);
        if(curDrawPercent >= 1){
        }
        // Animate towards the target percentage in small steps
        if(curDrawPercent<curTermPercent) {
            // Each draw schedules the next one only while the target is ahead, so the animation
            // stops by itself once the drawn fraction reaches it.
            curDrawPercent += step;
            postInvalidate();
        }

    }

    /**
     * 获取当前目标完成百分比.
     */
    public float getPercent(){
        return curTermPercent;
    }

    /**
     * 设置进度
     */
    public void setProgress(float percent) {
            // Rounds to two decimals, e.g. 0.456 becomes Math.round(45.6) / 100 = 0.46.
            float p = Math.round(percent * 100) / 100f;
            // A lower target restarts the drawn fraction from zero, so the bar grows again from
            // empty up to the new value instead of shrinking.
            if (p < curTermPercent) {
                curDrawPercent = 0f;
            }
            curTermPercent = p;
            postInvalidate();
    }

    /**
     * 重置.
     */
    public void reset(){
        curDrawPercent = 0f;
        curTermPercent = 0f;
        // Restores the attribute color, undoing any color set through setProgressColor.
        frontPaint.setColor(frontColor);
        postInvalidate();
    }

    public float getProgress() {
        return curTermPercent;
    }

    /**
     * 动态改变进度条颜色。
     */
    public void setProgressColor(int color){
        // Changes only the paint, so the color lasts until reset is called.
        frontPaint.setColor(color);
        postInvalidate();
    }

}
