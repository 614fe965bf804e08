/*
 * Shows a title above a single text field and reports what was typed, either for a fixed key given
 * by the caller or for one clause from an EventBaseInfo. The two setData forms fill different
 * fields, so getInputKey only has a value after the string form, while isNeed, getData and
 * getSelectData rely on the EventBaseInfo form having been called first.
 */
package com.obrinor.app.business.event.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.event.model.CommonModel;
import com.obrinor.app.business.event.model.EventBaseInfo;
import com.obrinor.app.model.LoginUser;

public class InputView extends LinearLayout {

    TextView tvName;
    EditText etContent;
    String inputKey;
    String inputTitle;
    EventBaseInfo data;

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public void setData(String inputKey, String inputTitle, String hints) {
        this.inputKey = inputKey;
        this.inputTitle = inputTitle;
        tvName.setText(inputTitle);
        etContent.setHint(hints);
    }

    public void setData(EventBaseInfo data) {
        this.data = data;
        tvName.setText(data.name);
        etContent.setHint("请输入");
        fixPhone();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // The label and edit-text layouts are inflated into this vertical layout in this order, so
        // the title sits above the input.
        inflate(getContext(), R.layout.view_input_textview, this);
        inflate(getContext(), R.layout.view_input_edittext, this);

        tvName = (TextView) findViewById(R.id.tv_input);
        etContent = (EditText) findViewById(R.id.et_input);
    }

    public String getInputText() {
        return etContent.getText().toString();
    }

    public String getInputKey() {
        return inputKey;
    }

    public EventBaseInfo getData() {
        return data;
    }

    public boolean isNeed() {
        return data.need == 1;
    }

    public boolean isWrited() {
        // Only an empty field counts as unwritten; spaces alone make this return true.
        return !TextUtils.isEmpty(etContent.getText());
    }

    public CommonModel getSelectData() {
        CommonModel commonModel = new CommonModel();
        // The clause id is the info's own id, and answerId is left empty because free text has no
        // option; for the prefilled phone field this gives "-1".
        commonModel.clauseId = String.valueOf(data.id);
        commonModel.answer = etContent.getText().toString();
        commonModel.answerId = "";
        return commonModel;
    }

    // prefill the logged-in user's mobile number for the phone field (id -1)
    private void fixPhone() {
        if (data != null && data.id == -1) {
            LoginUser loginUser = IApplication.getInstance().getLoginUser();
            if (loginUser != null && !TextUtils.isEmpty(loginUser.getMobile())) {
                etContent.setText(loginUser.getMobile());
                // Moves the cursor to the end of the prefilled number.
                etContent.setSelection(loginUser.getMobile().length());
            }
        }
    }

}
