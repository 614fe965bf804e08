package com.obrinor.app.component.whilepicker.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that sits at the bottom of the screen, with no title and a transparent window
 * background; the content view draws its own. A tap outside closes it.
 */
public class Popup {

    protected Activity activity;
    protected Context context;
    protected Dialog dialog;

    public Popup(Activity activity) {
        this((Context) activity);
        this.activity = activity;
    }

    public Popup(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Installing the decor now applies the dialog theme's wrap_content layout here, rather
        // than at setContentView, where it would undo setWidthFillParent.
        window.getDecorView();
        window.setGravity(Gravity.BOTTOM);
    }

    public void setWidthFillParent() {
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setContentView(View view) {
        dialog.setContentView(view);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
