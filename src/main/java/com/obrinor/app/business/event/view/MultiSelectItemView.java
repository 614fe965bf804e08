/*
 * Renders one row holding up to two checkbox options and turns the checked ones into answers. Each
 * side's checked state lives only in its icon's selected flag, toggled on click, so both sides can
 * be checked at once. The parent passes the option models and their display text separately;
 * getSelectData then pairs each checked side's model ids with the text shown on screen.
 */
package com.obrinor.app.business.event.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.event.model.CommonModel;
import com.obrinor.app.business.event.model.EventBaseItem;

import java.util.ArrayList;

public class MultiSelectItemView extends FrameLayout implements View.OnClickListener {

    LinearLayout llLeft;
    LinearLayout llRight;
    ImageView ivLeft;
    ImageView ivRight;
    TextView tvLeft;
    TextView tvRight;
    EventBaseItem leftData;
    EventBaseItem rightData;

    public MultiSelectItemView(Context context) {
        this(context, null);
    }

    public MultiSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Uses the same row layout as the single-select item; no initial icon is set here, so an
        // unchecked side shows whatever the layout provides until it is first clicked.
        inflate(getContext(), R.layout.item_multi_select, this);
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        llRight = (LinearLayout) findViewById(R.id.ll_right);
        ivLeft = (ImageView) findViewById(R.id.iv_icon);
        ivRight = (ImageView) findViewById(R.id.iv_icon2);
        tvLeft = (TextView) findViewById(R.id.tv_name);
        tvRight = (TextView) findViewById(R.id.tv_name2);
        llRight.setOnClickListener(this);
        llLeft.setOnClickListener(this);
    }

    public void setData(String leftKey, String leftValue, String rightKey, String rightValue) {
        // A half is shown only when its key is non-empty; MultiSelectView passes a null right key
        // for an odd last option, so that half keeps its inflated visibility.
        if (!TextUtils.isEmpty(leftKey)) {
            llLeft.setVisibility(View.VISIBLE);
            tvLeft.setText(leftValue);
            tvLeft.setTag(leftKey);
        }
        if (!TextUtils.isEmpty(rightKey)) {
            llRight.setVisibility(View.VISIBLE);
            tvRight.setText(rightValue);
            tvRight.setTag(rightKey);
        }
    }

    public void setData(EventBaseItem leftData, EventBaseItem rightData) {
        this.leftData = leftData;
        this.rightData = rightData;
    }

    @Override
    public void onClick(View v) {
        // Each side toggles on its own without touching the other, which is what lets a row hold
        // two answers.
        switch (v.getId()) {
            case R.id.ll_left:
                if (ivLeft.isSelected()) {
                    ivLeft.setSelected(false);
                    ivLeft.setImageDrawable(getResources().getDrawable(R.mipmap.icon_mulit_u));
                } else {
                    ivLeft.setSelected(true);
                    ivLeft.setImageDrawable(getResources().getDrawable(R.mipmap.icon_mulit_s));
                }
                break;

            case R.id.ll_right:
                if (ivRight.isSelected()) {
                    ivRight.setSelected(false);
                    ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.icon_mulit_u));
                } else {
                    ivRight.setSelected(true);
                    ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.icon_mulit_s));
                }
                break;
        }
    }

    /**
     * Requires setData with models for every side that can be checked, since ids are read from
     * leftData and rightData. Example: left option id 5 in clause 3 checked and right unchecked
     * gives one entry with answerId "5", clauseId "3" and the left label as answer.
     */
    public ArrayList<CommonModel> getSelectData() {
        ArrayList<CommonModel> result = new ArrayList<>();
        if (ivLeft.isSelected()) {
            CommonModel commonModel = new CommonModel();
            commonModel.clauseId = String.valueOf(leftData.clauseId);
            commonModel.answer = tvLeft.getText().toString();
            commonModel.answerId = String.valueOf(leftData.getId());
            result.add(commonModel);
        }
        if (ivRight.isSelected()) {
            CommonModel commonModel = new CommonModel();
            commonModel.clauseId = String.valueOf(rightData.clauseId);
            commonModel.answer = tvRight.getText().toString();
            commonModel.answerId = String.valueOf(rightData.getId());
            result.add(commonModel);
        }
        return result;
    }

    public boolean isHaveSelected() {
        return ivRight.isSelected() || ivLeft.isSelected() ? true : false;
    }
}
