/*
 * A LinearLayout whose constructors all chain to the three-argument one, which only calls the
 * superclass and adds nothing of its own.
 */
package com.obrinor.app.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NoticeItemView extends LinearLayout {
    public NoticeItemView(Context context) {
        this(context, null);
    }

    public NoticeItemView(Context context, AttributeSet attrs) {
       this(context, attrs, 0);
    }

    public NoticeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

}
