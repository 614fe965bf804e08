package com.obrinor.app.component.whilepicker.picker;

import android.app.Activity;
import android.view.View;

import com.obrinor.app.component.whilepicker.popup.ConfirmPopup;

/**
 * A confirm popup whose content is made of WheelViews; subclasses style each wheel with these
 * fields.
 */
public abstract class WheelPicker extends ConfirmPopup<View> {

    /**
     * Text size of the wheels, in sp.
     */
    protected int textSize = 18;
    protected int textColorNormal = 0xFF999999;
    protected int textColorFocus = 0xFF333333;
    protected boolean lineVisible = true;
    protected int lineColor = 0xFFDDDDDD;
    /**
     * Rows shown above and below the selected one.
     */
    protected int offset = 2;

    public WheelPicker(Activity activity) {
        super(activity);
    }
}
