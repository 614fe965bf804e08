/*
 * Home screen title bar that inflates its own layout holding an add-friends icon, a search icon
 * and an ITabLayout. It exposes them through getters so the host can wire them up. Its measured
 * height can be enlarged by the status bar height when the hosting activity uses a translucent
 * status bar.
 */
package com.obrinor.app.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.utils.AppInfo;
import com.obrinor.app.utils.DisplayUtil;

/**
 * 功能描述：主页标题栏
 */
public class HomeToolbar extends FrameLayout {
    private ImageView imgAddFriends;
    private ImageView imgSearch;
    private ITabLayout navTabLayout;
    /**
     * Kept for the BaseActivity checks in onMeasure.
     */
    private Context context;

    public HomeToolbar(Context context) {
        this(context, null);
    }

    public HomeToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.base_toolbar_frag_home, this, true);
        imgAddFriends = (ImageView) findViewById(R.id.toolbar_imgv_nav_friends);
        imgSearch = (ImageView) findViewById(R.id.toolbar_imgv_nav_search);
        navTabLayout = (ITabLayout) findViewById(R.id.home_nav_tablayout);
    }

    public ImageView getImgAddFriends() {
        return imgAddFriends;
    }

    public ImageView getImgSearch() {
        return imgSearch;
    }

    public ITabLayout getNavTabLayout() {
        return navTabLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(AppInfo.needAddStatusBaeHeight()){
            int h = DisplayUtil.dip2px(48);
            if(context instanceof BaseActivity){
                if(((BaseActivity)context).isTranslucentStatus()){
                    h += DisplayUtil.getStatusHeight((BaseActivity) context);
                    setMeasuredDimension(DisplayUtil.getScreenWidth(),h);
                }
            }
        }
    }
}
