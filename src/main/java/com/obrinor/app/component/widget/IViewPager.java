/*
 * ViewPager whose swiping can be switched off and whose preloading of neighbouring pages can be
 * turned off.
 */
package com.obrinor.app.component.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;

/**
 * ViewPager
 */
public class IViewPager extends ViewPager {

    private boolean isCanScroll = true;

    public IViewPager(Context context) {
        super(context);
    }

    public IViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 若为true,则ViewPager会加载其相邻的页面，默认为true，设为false的话通过反射来改变原ViewPager的默认值
     * @param isPreload
     */
    public void setPreload(boolean isPreload) {
        // Only false does anything: the library default is set to 0 by reflection so
        // setOffscreenPageLimit(0) is not raised back to it; if the field is missing or cannot be
        // written the exception is swallowed and the old limit stays.
        if (!isPreload) {
            try {
                Field field = ViewPager.class.getDeclaredField("DEFAULT_OFFSCREEN_PAGES");
                field.setAccessible(true);
                field.set(this, 0);
                setOffscreenPageLimit(0);
            } catch (NoSuchFieldException e) {

            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            }
        }
    }

    /**
     * 设置是否可滑动，默认true
     * @param isCanScroll
     */
    public void setCanScroll(boolean isCanScroll){
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        // When scrolling is off this returns false, so touches pass on to child pages; an
        // exception from super also counts as no intercept.
        if(isCanScroll) {
            try {
                isIntercept = super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrolling is off the event is consumed without paging; true is also returned if
        // super throws.
        boolean isTouch = true;
        if(isCanScroll) {
            try {
                isTouch = super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isTouch;
    }
}
