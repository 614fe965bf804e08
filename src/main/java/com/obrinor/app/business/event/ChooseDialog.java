/*
 * Builds a themed dialog with three tappable options from the dialog_choose layout and sends every
 * tap to one click listener supplied by the caller. The Builder keeps the context and listener.
 * create() inflates the layout, wires each option and returns the dialog without showing it, so
 * the caller must call show(). Before forwarding a click, each option writes a distinct Integer
 * tag onto the clicked view, and that tag is how the shared listener tells the options apart.
 */
package com.obrinor.app.business.event;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinor.app.R;

/**
 * The constructors are protected, so code outside this package and its subclasses obtains
 * instances through Builder.create().
 */
public class ChooseDialog extends Dialog {
    protected ChooseDialog(Context context) {
        super(context);
    }

    protected ChooseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected ChooseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder{
        private View.OnClickListener onClickListener;
        private Context context;

        public Builder(Context context){
            this.context=context;
        }

        /**
         * The option handlers read this field when a tap happens, not when create() runs, so a
         * listener set after create() still receives clicks.
         */
        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public ChooseDialog create(){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ChooseDialog dialog=new ChooseDialog(context,R.style.ChooseDialog);

            View layout = inflater.inflate(R.layout.dialog_choose, null);
            dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);

            layout.findViewById(R.id.tv_public_event).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing and no tag is written.
                    if(onClickListener!=null){
                        // This option tags the view with 1, the tv_hot_event option with 0 and the
                        // tv_near_event option with 2. A listener reading getTag() therefore
                        // receives an Integer it can switch on.
                        v.setTag(1);
                        onClickListener.onClick(v);
                    }
                }
            });

            layout.findViewById(R.id.tv_hot_event).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickListener!=null){
                        v.setTag(0);
                        onClickListener.onClick(v);
                    }
                }
            });

            layout.findViewById(R.id.tv_near_event).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickListener!=null){
                        v.setTag(2);
                        onClickListener.onClick(v);
                    }
                }
            });
            return dialog;
        }
    }
}
