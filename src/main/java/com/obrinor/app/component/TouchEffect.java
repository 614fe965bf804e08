/*
 * Shared touch listener that enlarges a view to 1.2 times on press. It shrinks the view back on
 * release or cancel, or when the finger moves outside the view's rectangle. Both axes animate
 * together for 50 ms through the nineoldandroids animator classes. Returning false leaves the
 * event unconsumed, so the view's own click handling still runs.
 */
package com.obrinor.app.component;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class TouchEffect {
    public final static View.OnTouchListener TOUCH_SCALE=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:{
                    // Scales up only from normal size, so repeated downs don't restart the enlarge
                    // animation.
                    if(ViewHelper.getScaleX(v)<=1)
                    scaleAnim(v,true);
                }break;
                case MotionEvent.ACTION_MOVE:{
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    Rect rect = new Rect();
                    // The rectangle is in the view's own coordinates, the same space as getX and
                    // getY.
                    v.getFocusedRect(rect);
                    if(!rect.contains(x,y)){
                        if(ViewHelper.getScaleX(v)>1) {
                            scaleAnim(v,false);
                        }
                    }
                }break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:{
                    scaleAnim(v,false);
                }break;

            }
            return false;
        }

    };
    private static void scaleAnim(View v,boolean b){
        ObjectAnimator scaleX,scaleY;
        ((ViewGroup)((ViewGroup)v.getRootView()).getChildAt(0)).setClipChildren(false);
        if(b) {
           scaleX  = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.2f);
            scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.2f);
        }else {
        scaleX  = ObjectAnimator.ofFloat(v, "scaleX", 1.2f, 1f);
        scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1f);
           }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX,scaleY);
        // Both scale animations share a 50 ms duration.
        set.setDuration(50).start();

    }
}
