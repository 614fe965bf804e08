/*
 * Builds a checkbox question from an EventBaseInfo as a title plus rows of MultiSelectItemView,
 * two options per row, and gathers every checked option across rows as answers. setData must run
 * before the query methods, because isNeed reads the stored info and the row list starts empty.
 */
package com.obrinor.app.business.event.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.event.model.CommonModel;
import com.obrinor.app.business.event.model.EventBaseInfo;
import com.obrinor.app.business.event.model.EventBaseItem;

import java.util.ArrayList;

public class MultiSelectView extends LinearLayout {
    TextView textView;
    EventBaseInfo data;
    LinearLayout llContent;

    public MultiSelectView(Context context) {
        this(context, null);
    }

    public MultiSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public void setData(EventBaseInfo data) {
        // The info is stored before the null check, so a null or untitled info is still what
        // getData returns, but no rows are added.
        this.data = data;
        if (data == null || TextUtils.isEmpty(data.name)) {
            return;
        }
        textView.setText(data.name);
        if (data.items != null) {
            // two options per row
            for (int i = 0; i < data.items.size(); i++) {
                String leftKey = null;
                String leftValue = null;
                String rightKey = null;
                String rightValue = null;
                EventBaseItem model2 = null;
                EventBaseItem model1 = data.items.get(i);
                leftKey = model1.clauseId + "";
                leftValue = model1.name;
                // The extra i++ together with the loop increment advances by two; for five items
                // the rows hold items 0 and 1, 2 and 3, then 4 alone with a null right side.
                if ((i + 1) < data.items.size()) {
                    model2 = data.items.get(i + 1);
                    rightKey = model2.clauseId + "";
                    rightValue = model2.name;
                    i++;
                }
                MultiSelectItemView itemView = new MultiSelectItemView(getContext());
                itemView.setData(model1, model2);
                itemView.setData(leftKey, leftValue, rightKey, rightValue);
                // Rows are appended without removing existing children, so each setData call adds
                // to what is already shown.
                llContent.addView(itemView);
            }
        }
    }

    private void initView() {
        inflate(getContext(), R.layout.textview_multi_select, this);
        textView = (TextView) findViewById(R.id.tv_title);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
    }

    public ArrayList<CommonModel> getSelectData() {
        ArrayList<CommonModel> result = new ArrayList<>();
        for (int i = 0; i < llContent.getChildCount(); i++) {
            View view = llContent.getChildAt(i);
            if (view instanceof MultiSelectItemView) {
                MultiSelectItemView child = (MultiSelectItemView) view;
                if (child.isHaveSelected()) {
                    // Rows with nothing checked are skipped; answers keep row order, left before
                    // right.
                    result.addAll(child.getSelectData());
                }
            }
        }
        return result;
    }


    public boolean isNeed() {
        // Only need equal to 1 marks the question required; any other value counts as optional.
        return data.need == 1;
    }

    public boolean isHaveSelect() {
        boolean haveSelect = false;
        // Returns at the first row with a checked option; with no rows it returns false.
        for (int i = 0; i < llContent.getChildCount(); i++) {
            View view = llContent.getChildAt(i);
            if (view instanceof MultiSelectItemView) {
                MultiSelectItemView child = (MultiSelectItemView) view;
                if (child.isHaveSelected()) {
                    haveSelect = true;
                    break;
                }
            }
        }
        return haveSelect;
    }

    public EventBaseInfo getData() {
        return data;
    }
}
