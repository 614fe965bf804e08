/*
 * Builds a toolbar from the base_toolbar layout, with an optional right-side view and background
 * drawable taken from XML attributes or set later. The constructor reads the attributes and
 * inflates the right view, then defaultInit inflates the layout, looks up the inner views and
 * attaches the right view and background. Setters swap the right view or change the titles,
 * getters expose the inner views, and onMeasure can enlarge the bar by the status bar height.
 */
package com.obrinor.app.component.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.utils.AppInfo;
import com.obrinor.app.utils.DisplayUtil;

/**
 * 导航栏
 */
public class IToolbar extends FrameLayout {
    private Context context;
    private ImageView backImg;
    private TextView leftTv;
    private TextView middleTv;
    private Toolbar toolbar;
    private View rightView;
    private View leftView;
    private FrameLayout contentLayout;
    //toolbar 背景
    private Drawable toolbarBgDrawable;

    public IToolbar(Context context) {
        this(context, null);
    }

    public IToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute index 0 is read as a layout resource for the right view and index 1 as the toolbar
     * background. The right view is inflated here, before defaultInit, because defaultInit is what
     * adds it to the content frame.
     */
    public IToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IToolbar);
        int resId = array.getResourceId(0, 0);
        toolbarBgDrawable = array.getDrawable(1);
        if (resId > 0) {
            rightView = LayoutInflater.from(context).inflate(resId, null);
        }
        array.recycle();
        defaultInit();

    }

    private void defaultInit() {
        // Attaches the layout directly to this FrameLayout, so the findViewById calls below search
        // that inflated tree.
        LayoutInflater.from(context).inflate(R.layout.base_toolbar, this, true);
        toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        leftView = findViewById(R.id.left_view);
        contentLayout = (FrameLayout) findViewById(R.id.content);
        backImg = (ImageView) findViewById(R.id.toolbar_imgv_nav);
        leftTv = (TextView) findViewById(R.id.toolbar_tv_title);
        middleTv = (TextView) findViewById(R.id.toolbar_middle_tv_title);
        if (rightView != null) {
            // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height, pinned to the right edge
            // and centred vertically.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2,-1);
            lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            contentLayout.addView(rightView, lp);
        }
        if (toolbarBgDrawable != null) {
            toolbar.setBackgroundDrawable(toolbarBgDrawable);
        }
    }

    public void setToolbarBgDrawable(Drawable drawable) {
        this.toolbarBgDrawable = drawable;
        if (toolbar != null) {
            toolbar.setBackgroundDrawable(drawable);
        }
    }

    /**
     * A null view is ignored; otherwise the previous right view is removed first so only one sits
     * in the content frame.
     */
    public void setRightView(View view) {
        if (view != null) {
            if (rightView != null) {
                contentLayout.removeView(rightView);
            }
            rightView = view;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2,-1);
            lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            contentLayout.addView(rightView, lp);
        }
    }

    /**
     * Ids of zero or below are ignored; the view is inflated without a parent, and
     * setRightView(View) supplies its layout params.
     */
    public void setRightView(int resId) {
        if (resId > 0) {
            View view = LayoutInflater.from(context).inflate(resId, null);
            setRightView(view);
        }
    }

    public void setLeftText(String text) {
        // Only GONE is turned into VISIBLE; a title set to INVISIBLE stays hidden.
        if(leftTv.getVisibility() == View.GONE){
            leftTv.setVisibility(View.VISIBLE);
        }
        leftTv.setText(text);
    }

    public void setLeftText(int text) {
        if(leftTv.getVisibility() == View.GONE){
            leftTv.setVisibility(View.VISIBLE);
        }
        leftTv.setText(text);
    }

    public void setMiddleText(String text){
        middleTv.setText(text);
    }

    public void setMiddleText(int text){
        middleTv.setText(text);
    }

    public TextView getMiddleTv(){
        return middleTv;
    }

    public ImageView getBackImg(){
        return backImg;
    }

    public View getRightView(){
        return rightView;
    }

    public Toolbar getToolbar(){
        return toolbar;
    }

    public View getLeftView() {
        return leftView;
    }

    public void setLeftView(View leftView) {
        // Only the stored reference changes; the inflated layout is left as it is.
        this.leftView = leftView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is replaced only with the app flag on and a BaseActivity host using a
        // translucent status bar: height becomes dip2px(48) plus the status bar height, width the
        // screen width. With 144 px and a 72 px status bar the height is 216 px; otherwise the
        // size from super stands.
        if (AppInfo.needAddStatusBaeHeight()) {
            int h = DisplayUtil.dip2px(48);
            if (context instanceof BaseActivity) {
                if (((BaseActivity) context).isTranslucentStatus()) {
                    h += DisplayUtil.getStatusHeight((BaseActivity) context);
                    setMeasuredDimension(DisplayUtil.getScreenWidth(), h);
                }
            }
        }
    }
}
