/*
 * Shows one WheelView over a list of strings and returns the chosen text on confirm. selectItem
 * holds the preset text until the wheel reports a selection, then follows the wheel; setSelectItem
 * updates it before or after the wheel exists.
 */
package com.obrinor.app.component.whilepicker.picker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrinor.app.component.whilepicker.popup.ConfirmPopup;
import com.obrinor.app.component.whilepicker.weidgits.WheelView;

import java.util.List;

/**
 * A very basic picker for textual entries, it does the work of initing and managing a {@link WheelView}.
 */
public class SinglePicker extends WheelPicker {

    private List<String> items;
    private String selectItem;
    private OnSelectListener onSelectListener;

    WheelView wheelView;

    public SinglePicker(Activity activity) {
        super(activity);
    }

    public SinglePicker(Activity activity, List<String> items) {
        // The preset is "" when none is given; the one-argument constructor also leaves items
        // null.
        this(activity, items, "");
    }

    public SinglePicker(Activity activity, List<String> items, String selectItem) {
        super(activity);
        this.items = items;
        this.selectItem = selectItem;
    }

    @Override
    protected View initContentView() {
        wheelView = new WheelView(activity);
        wheelView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wheelView.setTextSize(textSize);
        wheelView.setTextColor(textColorNormal, textColorFocus);
        wheelView.setLineVisible(lineVisible);
        wheelView.setLineColor(lineColor);
        wheelView.setOffset(offset);
        wheelView.setItems(items);

        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                // Confirm reports whatever item the wheel last reported, or the preset text if it
                // never reported one.
                selectItem = item;
            }
        });
        wheelView.setSelectedItem(selectItem);
        return wheelView;
    }

    @Override
    protected void setContentViewAfter(View view) {
        super.setContentViewAfter(view);
        super.setOnConfirmListener(new ConfirmPopup.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Nothing is reported when no listener is set.
                if (onSelectListener != null) {
                    onSelectListener.onSelect(selectItem);
                }
            }
        });
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setSelectItem(String selectItem) {
        // Before the wheel is built the value is only stored and applied in initContentView;
        // afterwards it is also passed to the wheel.
        this.selectItem = selectItem;
        if(wheelView!=null) {
            wheelView.setSelectedItem(selectItem);
        }
    }

    public interface OnSelectListener {
        /**
         * 回调
         * @param item 选择项
         */
        void onSelect(String item);
    }

}
