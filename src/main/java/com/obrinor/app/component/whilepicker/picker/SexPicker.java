/*
 * Popup that shows two radio buttons inflated from a layout and, on confirm, reports "1" when the
 * man button is checked, "2" for the woman button, and nothing when neither is. setSelect and
 * setLable work on the buttons directly, so initContentView must have run first.
 */
package com.obrinor.app.component.whilepicker.picker;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrinor.app.R;
import com.obrinor.app.component.whilepicker.popup.ConfirmPopup;

public class SexPicker extends ConfirmPopup<View> {

    private RadioGroup rdoGroup;
    private RadioButton radioMan;
    private RadioButton radioWoman;
    private OnSexSelecterListner onSelecter;
    private Activity activity;
    public SexPicker(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected View initContentView() {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_sex_chooser, null);
        rdoGroup = (RadioGroup) view.findViewById(R.id.rdoGroup);
        radioMan = (RadioButton) view.findViewById(R.id.radio_man);
        radioWoman = (RadioButton) view.findViewById(R.id.radio_woman);
        return view;
    }

    public void setOnSexSelecter(OnSexSelecterListner onSelecter){
        this.onSelecter = onSelecter;
    }

    @Override
    protected void setContentViewAfter(View view) {
        super.setContentViewAfter(view);
        // The checked button is read when confirm is pressed, not when it changes.
        super.setOnConfirmListener(new ConfirmPopup.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (onSelecter!=null){
                    int id = rdoGroup.getCheckedRadioButtonId();
                    if(id == radioMan.getId()){//男
                        onSelecter.onSexSelected("1");
                    }else if(id == radioWoman.getId()){//女
                        onSelecter.onSexSelected("2");
                    }
                }
            }
        });
    }

    public interface OnSexSelecterListner{
        void onSexSelected(String sex);
    }

    public void setSelect(int sex){
        // Any value other than 1, such as 0 or 2, checks the woman button.
        if (sex == 1){//男
            radioMan.setChecked(true);
        }else{//女
            radioWoman.setChecked(true);
        }
    }

    public void setLable(String leftLable,String rightLable){
        // The left label goes on the man button and the right one on the woman button.
        radioMan.setText(leftLable);
        radioWoman.setText(rightLable);
    }

}
