/*
 * Shows one group's name, fee and a sign-up button whose label or visibility depends on an
 * application state. Clicks on the button are forwarded to the listener given through
 * setOnClickListener, with the group model attached as the button's tag so the handler can tell
 * which group was tapped.
 */
package com.obrinor.app.business.event.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.model.event.ActivityMtcModel;

public class SignUpView extends LinearLayout {

    TextView tvName, tvSignUp, tvMoney;
    View lineBottom;
    View.OnClickListener onClickListener;
    ActivityMtcModel data;

    public SignUpView(Context context) {
        this(context, null);
    }

    public SignUpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.widget_sign_up, this);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvName = (TextView) findViewById(R.id.tv_event_name);
        tvSignUp = (TextView) findViewById(R.id.tv_sign_up);

        lineBottom = findViewById(R.id.line_bottom);

        // The listener is looked up at click time, so it may be set before or after setData.
        tvSignUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
    }

    public void setData(ActivityMtcModel data, int gid, int state) {
        if (data != null) {
            this.data = data;
            tvSignUp.setTag(data);
            setApplayState(state, gid);
            tvName.setText(data.groupName);
            // Zero or negative fees show the free label; otherwise two decimals are shown, so 12.5
            // becomes "12.50元".
            if (data.fee <= 0) {
                tvMoney.setText("免费");
            } else {
                tvMoney.setText(String.format("%.2f", data.fee) + "元");
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void isShowBottomLine(boolean isShowBottomLine) {
        if (isShowBottomLine) {
            lineBottom.setVisibility(View.VISIBLE);
        } else {
            lineBottom.setVisibility(View.GONE);
        }
    }

    //state 2.申请中 3.审核通过 4.申请失败
    public void setApplayState(int state, int gid) {
        // Needs data set first. When gid matches this group, the label follows state and any other
        // state leaves the label unchanged; for another group, states 2 or 3 hide the button and
        // all others offer sign-up.
        if (gid == data.getId()) {
            tvSignUp.setVisibility(View.VISIBLE);
            if (state == 2) {
                tvSignUp.setText("马上支付");
            } else if (state == 3) {
                tvSignUp.setText("报名成功");
            } else if (state == 4) {
                tvSignUp.setText("马上报名");
            }
        } else {
            if (state == 2 || state == 3) {
                tvSignUp.setVisibility(View.GONE);
            } else {
                tvSignUp.setVisibility(View.VISIBLE);
                tvSignUp.setText("马上报名");
            }

        }


    }

    public ActivityMtcModel getData() {
        return data;
    }

}
