/*
 * Renders one row of up to two radio-style options for SingleSelectView. Checked state is held in
 * each icon's selected flag: checking one side clears the other, clicking a checked side clears
 * it, and every click then notifies the listener so the parent can clear other rows.
 * setAllUncheckout lets the parent reset a row, and getSelectData converts the checked side into
 * an answer using the models from setData.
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

public class SingleSelectViewItem extends FrameLayout implements View.OnClickListener {

    LinearLayout llLeft;
    LinearLayout llRight;
    ImageView ivLeft;
    ImageView ivRight;
    TextView tvLeft;
    TextView tvRight;
    SingleViewClickListener singleViewClickListener;
    EventBaseItem leftData;
    EventBaseItem rightData;

    public SingleSelectViewItem(Context context) {
        this(context, null);
    }

    public SingleSelectViewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleSelectViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Shares the multi-select row layout; both icons are forced to unchecked here so every row
        // starts with no choice regardless of the layout's defaults.
        inflate(getContext(), R.layout.item_multi_select, this);
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        llRight = (LinearLayout) findViewById(R.id.ll_right);
        ivLeft = (ImageView) findViewById(R.id.iv_icon);
        ivRight = (ImageView) findViewById(R.id.iv_icon2);
        tvLeft = (TextView) findViewById(R.id.tv_name);
        tvRight = (TextView) findViewById(R.id.tv_name2);
        ivLeft.setSelected(false);
        ivLeft.setImageDrawable(getResources().getDrawable(R.mipmap.signle_uncheck));
        ivRight.setSelected(false);
        ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.signle_uncheck));
        llRight.setOnClickListener(this);
        llLeft.setOnClickListener(this);
    }

    public void setData(String leftKey, String leftValue, String rightKey, String rightValue) {
        // A half is shown only for a non-empty key; a null right key for an odd last option leaves
        // that half as inflated.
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
        switch (v.getId()) {
            case R.id.ll_left:
                // Clicking the checked side unchecks it, so a row, and the whole question, can
                // return to having no answer.
                if (ivLeft.isSelected()) {
                    ivLeft.setSelected(false);
                    ivLeft.setImageDrawable(getResources().getDrawable(R.mipmap.signle_uncheck));
                } else {
                    ivLeft.setSelected(true);
                    ivLeft.setImageDrawable(getResources().getDrawable(R.mipmap.signle_check));
                    ivRight.setSelected(false);
                    ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.signle_uncheck));
                }
                // The listener is called after the local state changes, so when the parent clears
                // other rows this row already holds its new choice.
                if (singleViewClickListener != null) {
                    singleViewClickListener.onclick(this);
                }
                break;

            case R.id.ll_right:
                if (ivRight.isSelected()) {
                    ivRight.setSelected(false);
                    ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.signle_uncheck));
                } else {
                    ivRight.setSelected(true);
                    ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.signle_check));
                    ivLeft.setSelected(false);
                    ivLeft.setImageDrawable(getResources().getDrawable(R.mipmap.signle_uncheck));
                }
                if (singleViewClickListener != null) {
                    singleViewClickListener.onclick(this);
                }
                break;
        }
    }

    /**
     * Resets both sides without calling the listener, so clearing rows from the parent cannot
     * trigger further clearing.
     */
    public void setAllUncheckout() {
        ivRight.setSelected(false);
        ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.signle_uncheck));
        ivLeft.setSelected(false);
        ivLeft.setImageDrawable(getResources().getDrawable(R.mipmap.signle_uncheck));
    }

    public void setSingleViewClickListener(SingleViewClickListener singleViewClickListener) {
        this.singleViewClickListener = singleViewClickListener;
    }

    /**
     * Callback to the parent, which is passed this row as the view.
     */
    public interface SingleViewClickListener {
        public void onclick(View v);
    }


    /**
     * After any click at most one side is checked, so this yields zero or one entry; the checked
     * side's model must have been given through setData. Example: right option id 8 in clause 2
     * gives answerId "8" and clauseId "2".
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
        // True when either side is checked; the parent uses it to skip empty rows and to test
        // required questions.
        return ivRight.isSelected() || ivLeft.isSelected() ? true : false;
    }

}
