/*
 * Builds a single-choice question from an EventBaseInfo as rows of SingleSelectViewItem, two
 * options per row, and keeps at most one option checked across all rows. Each row clears its own
 * other side when one side is checked, then calls back into onclick here, which clears every other
 * row. getSelectData and isHaveSelect walk the rows afterwards, so the answer list holds zero or
 * one entry.
 */
package com.obrinor.app.business.event.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.event.model.CommonModel;
import com.obrinor.app.business.event.model.EventBaseInfo;
import com.obrinor.app.business.event.model.EventBaseItem;

import java.util.ArrayList;

public class SingleSelectView extends FrameLayout implements SingleSelectViewItem.SingleViewClickListener{

    TextView tvTitle;
    LinearLayout llContent;
    EventBaseInfo data;

    public SingleSelectView(Context context) {
        this(context, null);
    }

    public SingleSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_single_select, this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
    }

    public void setData(EventBaseInfo data) {
        // A null info returns before anything is stored, so getData and isNeed keep whatever info
        // was stored earlier.
        if (data == null) {
            return;
        }
        this.data = data;
        if (!TextUtils.isEmpty(data.name)) {
            tvTitle.setText(data.name);
        }
        if (data.items != null) {
            // two options per row
            for (int i = 0; i < data.items.size(); i++) {
                String leftKey = null;
                String leftValue = null;
                String rightKey = null;
                String rightValue = null;
                EventBaseItem commonModel1 = null;
                EventBaseItem commonModel2 = null;
                commonModel1 = data.items.get(i);
                leftKey = commonModel1.clauseId + "";
                leftValue = commonModel1.name;
                // Pairs items as the multi-select view does: the extra i++ makes four items give
                // rows (0,1) and (2,3), and three give (0,1) then (2) alone.
                if ((i + 1) < data.items.size()) {
                    commonModel2 = data.items.get(i + 1);
                    rightKey = commonModel2.clauseId + "";
                    rightValue = commonModel2.name;
                    i++;
                }
                SingleSelectViewItem itemView = new SingleSelectViewItem(getContext());
                itemView.setData(leftKey, leftValue, rightKey, rightValue);
                itemView.setData(commonModel1, commonModel2);
                // Registering this view as the row's listener is what enforces one choice across
                // rows; without it each row would keep its own selection.
                itemView.setSingleViewClickListener(this);
                llContent.addView(itemView);
            }
        }
    }

    // keep a single selection across all rows by clearing the other rows
    @Override
    public void onclick(View v) {
        // Example: if a1 of row A was checked and b2 of row B is just clicked, this clears row A
        // and leaves row B as that row set it. The comparison is by reference against the row
        // passed in.
        for (int i = 0; i < llContent.getChildCount(); i++) {
            View view = llContent.getChildAt(i);
            if (view instanceof SingleSelectViewItem) {
                SingleSelectViewItem singleSelectViewItem = (SingleSelectViewItem) view;
                if (singleSelectViewItem != v) {
                    singleSelectViewItem.setAllUncheckout();
                }
            }
        }
    }

    public EventBaseInfo getData() {
        return data;
    }

    public ArrayList<CommonModel> getSelectData() {
        ArrayList<CommonModel> result = new ArrayList<>();
        for (int i = 0; i < llContent.getChildCount(); i++) {
            View view = llContent.getChildAt(i);
            if (view instanceof SingleSelectViewItem) {
                SingleSelectViewItem singleSelectViewItem = (SingleSelectViewItem) view;
                // Only a checked row contributes, so the list is empty when nothing is chosen.
                if (singleSelectViewItem.isHaveSelected()) {
                    result.addAll(singleSelectViewItem.getSelectData());
                }
            }
        }
        return result;
    }

    public boolean isNeed() {
        // Only need equal to 1 makes the question required.
        return data.need == 1;
    }

    public boolean isHaveSelect() {
        // Stops at the first checked row.
        boolean isHaveSelect = false;
        for (int i = 0; i < llContent.getChildCount(); i++) {
            View view = llContent.getChildAt(i);
            if (view instanceof SingleSelectViewItem) {
                SingleSelectViewItem singleSelectViewItem = (SingleSelectViewItem) view;
                if (singleSelectViewItem.isHaveSelected()) {
                    isHaveSelect = true;
                    break;
                }
            }
        }
        return isHaveSelect;
    }
}
