package com.obrinor.app.component.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * TabLayout whose tabs keep the custom views and names they were given before being set up with a
 * pager: dot indicators and count labels are added as custom-view tabs first, names come from the
 * layout's TabItems, and the pager then only supplies the titles of tabs left unnamed.
 */
public class ITabLayout extends TabLayout {

    public ITabLayout(Context context) {
        super(context);
    }

    public ITabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ITabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TabLayout rebuilds every tab from the adapter here; the custom view of tab i is put back on
     * the new tab i, and so is its text (a name the layout gave) over the page's title.
     */
    @Override
    public void setupWithViewPager(ViewPager viewPager, boolean autoRefresh) {
        List<View> customViews = new ArrayList<>();
        List<CharSequence> texts = new ArrayList<>();
        for (int i = 0; i < getTabCount(); i++) {
            customViews.add(getTabAt(i).getCustomView());
            texts.add(getTabAt(i).getText());
        }
        super.setupWithViewPager(viewPager, autoRefresh);
        for (int i = 0; i < customViews.size() && i < getTabCount(); i++) {
            if (customViews.get(i) != null) {
                getTabAt(i).setCustomView(customViews.get(i));
            }
            if (texts.get(i) != null) {
                getTabAt(i).setText(texts.get(i));
            }
        }
    }
}
