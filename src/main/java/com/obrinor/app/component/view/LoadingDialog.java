/*
 * Builds the dialog's whole content in the constructor: a padded vertical LinearLayout with a
 * ProgressBar above a white TextView, on a translucent black rounded panel. The window is
 * title-less and transparent so only that panel shows. setTextTitle fills or hides the message.
 */
package com.obrinor.app.component.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrinor.app.utils.DisplayUtil;

/**
 * A spinner with an optional message on a dark rounded panel. The views are made in code.
 */
public class LoadingDialog extends Dialog {

    private TextView titleTv;

    public LoadingDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, and setContentView runs last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window keeps the default dialog frame from showing around the rounded
        // panel.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int padding = DisplayUtil.dip2px(20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        // ARGB black with alpha 0xcc, about 80% opaque.
        bg.setColor(0xcc000000);
        bg.setCornerRadius(DisplayUtil.dip2px(8));
        layout.setBackgroundDrawable(bg);
        layout.addView(new ProgressBar(context));
        titleTv = new TextView(context);
        titleTv.setTextColor(Color.WHITE);
        // Half the panel padding is used as the gap between the spinner and the text.
        titleTv.setPadding(0, padding / 2, 0, 0);
        layout.addView(titleTv);
        setContentView(layout);
    }

    /**
     * An empty text leaves only the spinner.
     */
    public void setTextTitle(String text) {
        titleTv.setText(text);
        titleTv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
