/*
 * Shows a bottom sheet of text options, one per string resource id and each followed by a divider,
 * plus a cancel entry. It reports the chosen resource id to an ItemClickListener, or
 * R.string.default_cancel when cancel is tapped. The constructor inflates the layout and calls
 * initViews, which finds the item container and the cancel view and sets the content. On each show
 * call, createItems rebuilds the rows only when the item count changes. Otherwise the existing
 * rows, found by their integer tags, are relabelled and rewired in place. Ids also passed in
 * standIds are drawn in red and the rest in black.
 */
package com.obrinor.app.component.whilepicker.popup;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.utils.DisplayUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 底部滑动式弹出窗
 */
public class BottomOperatePopup extends Popup {

    private Resources res;

    private View rootView;
    private LinearLayout container;

    private TextView cancelTv;

    /**
     * Listener from the latest show call. Every row click handler reads this field when clicked,
     * so rows reused across calls report to the newest listener.
     */
    private ItemClickListener itemClickListener;

    public BottomOperatePopup(Activity activity) {
        super(activity);
        setWidthFillParent();
        res = activity.getResources();
        rootView = LayoutInflater.from(activity).inflate(R.layout.widget_bottom_operate_pop, null);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(res.getColor(R.color.pop_backgroud_color)));
        initViews();
    }

    private void initViews() {
        container = (LinearLayout) rootView.findViewById(R.id.container);
        cancelTv = (TextView) rootView.findViewById(R.id.cancel_tv);
        setContentView(rootView);
    }

    /**
     * stringIds gives both the labels and the ids passed back on click; standIds marks which of
     * those ids are drawn in red.
     */
    public void show(final Integer[] stringIds, ItemClickListener clickListener,
                     final Integer... standIds) {
        this.itemClickListener = clickListener;

        // Each item adds two children, a TextView and a divider, so half the child count is the
        // current item count. For example, 3 items give 6 children, so a later call with 3 ids
        // takes the update branch instead of rebuilding.
        if (container.getChildCount() / 2 != (stringIds.length)) {
            container.removeAllViews();
            if (stringIds != null && stringIds.length > 0) {
                createItems(stringIds, standIds);
            }
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(R.string.default_cancel);
                    }
                }
            });

        } else {
            //执行更新操作
            List<Integer> ids = null;
            // With no marked ids, ids stays null and every row is drawn black.
            if (standIds != null) {
                ids = Arrays.asList(standIds);
            }
            for (int i = 0; i < stringIds.length; i++) {
                // Finds the row by the Integer tag i + 17 that createItems gave the row at index
                // i, so reuse depends on both places using the same offset.
                TextView tv = (TextView) container.findViewWithTag(i + 17);
                tv.setText(res.getString(stringIds[i]));
                final int resId = stringIds[i];
                // The click handler below reads the id back from this keyed tag on the clicked
                // view.
                tv.setTag(R.id.tag_one, resId);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        int id = (int) v.getTag(R.id.tag_one);
                        if (BottomOperatePopup.this.itemClickListener != null) {
                            BottomOperatePopup.this.itemClickListener.onItemClick(id);
                        }
                    }
                });
                if (ids != null && ids.contains(resId)) {
                    tv.setTextColor(res.getColor(R.color.color_red));
                } else {
                    tv.setTextColor(res.getColor(R.color.text_black));
                }
            }
        }

        show();
    }

    /**
     * Appends one centred, padded TextView and one divider line per id, in array order. Each
     * TextView gets the tag i + 17 that the update path in show looks up later.
     */
    private void createItems(Integer[] stringIds, Integer... standIds) {
        final int pad = DisplayUtil.dip2px(10);
        List<Integer> ids = null;
        if (standIds != null) {
            ids = Arrays.asList(standIds);
        }

        for (int i = 0; i < stringIds.length; i++) {
            final int resId = stringIds[i];
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.dark_press_bg);
            if (ids != null && ids.contains(resId)) {
                tv.setTextColor(res.getColor(R.color.color_red));
            } else {
                tv.setTextColor(res.getColor(R.color.text_black));
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, res
                    .getDimensionPixelOffset(R.dimen.default_text_size));
            tv.setPadding(0, pad, 0, pad);
            tv.setMinHeight(res.getDimensionPixelOffset(R.dimen.button_height));
            tv.setText(res.getString(resId));
            tv.setTag(i + 17);

            container.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);

            View view = new View(context);
            view.setBackgroundResource(R.color.linenorm);

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, res
                    .getDimensionPixelOffset(R.dimen.line_height));

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the listener is notified before the popup is dismissed; rows rewired in
                    // show dismiss first.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(resId);
                    }
                    dismiss();
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(int itemId);
    }
}
