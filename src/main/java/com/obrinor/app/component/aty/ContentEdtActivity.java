/*
 * Shows one editable text field whose title, hint, layout, length limits and save behaviour are
 * all picked by the integer "type" extra held in reqCode. Intent extras are read first, then the
 * views are found and shaped, then the toolbar is configured; that step calls methods on
 * contentEdt, so it relies on the views having been found already. On load the field is filled
 * with the passed-in text and, for two types, a live remaining-length counter is attached.
 * Pressing the toolbar's right view validates the text and either returns it to the caller as a
 * "content" extra with RESULT_OK or, for type 23, first posts it to the server.
 */
package com.obrinor.app.component.aty;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.StringUtils;

public class ContentEdtActivity extends BaseToolBarActivity{



    /**
     * The text field, the remaining-length counter and the clear button; all three are looked up
     * in onInitViews and used by every later step.
     */
    private EditText contentEdt;
    private TextView tvLeftNum;
    private FrameLayout flDelete;


    /**
     * Length limit for type 24, in StringUtils.countLength units; the toast shown when it is
     * exceeded states it as 100 Chinese characters.
     */
    private final int GROUP_NAME_MAX = 200;
    /**
     * Length limit for type 25, in countLength units; its toast states it as 50 Chinese
     * characters.
     */
    private final int GROUP_ADD_APPLAY = 100;
    /**
     * Original text from the caller. It pre-fills the field in onLoad, and the save handler
     * compares against it to finish without a result when nothing changed.
     */
    private String content;

    private String middleTitle;
    private String rightText;
    /**
     * Selects the editing mode; it is -1 when the caller sends no "type" extra, which falls
     * through to the default title and the unvalidated save path.
     */
    private int reqCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_edit_content);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        content = intent.getStringExtra("content");
        middleTitle = intent.getStringExtra("title");
        rightText = intent.getStringExtra("operate_text");
        // Every extra may be absent; the null strings are handled later with TextUtils.isEmpty.
        reqCode = intent.getIntExtra("type",-1);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        contentEdt = (EditText) findViewById(R.id.content_edt);
        tvLeftNum = (TextView) findViewById(R.id.tv_left_num);
        // The clear button is wired before setUIBySource runs, because that method shows or hides
        // it depending on the type.
        flDelete = (FrameLayout)findViewById(R.id.fl_delete);

        flDelete.setOnClickListener(onClickListener);

        // Runs after the three views are found, since it changes contentEdt's layout and
        // flDelete's visibility.
        setUIBySource();


    }

    @Override
    protected void onInitToolBar(IToolbar iToolBar) {
        super.onInitToolBar(iToolBar);
        // A non-empty "title" extra wins over every type branch, so in that case the hints, the
        // Enter blocking and the "申请" button text of the branches below are not applied.
        if(!TextUtils.isEmpty(middleTitle)) {
            iToolBar.setMiddleText(middleTitle);
        }else if(reqCode == 23){
            iToolBar.setMiddleText("修改昵称");
            // Consumes a hardware or IME Enter key event so no line break can be entered. IME
            // actions that arrive with a null event return false and get the default handling.
            contentEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)//屏蔽回车键
                    {
                        return true;
                    }
                    return false;
                }
            });
        }else if(reqCode == 24){
            iToolBar.setMiddleText("圈子简介");
        }else if(reqCode == 21){
            iToolBar.setMiddleText("修改简介");
        }else if(reqCode == 25){
            iToolBar.setMiddleText("申请加入");
            // Sets the button text before the check below reads rightText, so type 25 always shows
            // this label instead of any "operate_text" extra.
            rightText = "申请";
        }else if(reqCode == 34){
            iToolBar.setMiddleText("修改名称");
            contentEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)//屏蔽回车键
                    {
                        return true;
                    }
                    return false;
                }
            });
        }else if(reqCode == 32){
            iToolBar.setMiddleText("修改电话");
            contentEdt.setHint("例如：400-0000-0000");
            contentEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)//屏蔽回车键
                    {
                        return true;
                    }
                    return false;
                }
            });
        }else if(reqCode == 33){
            contentEdt.setHint("例如：http://site.example");
            iToolBar.setMiddleText("修改网址");
            contentEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)//屏蔽回车键
                    {
                        return true;
                    }
                    return false;
                }
            });
        }else if(reqCode == 35){
            contentEdt.setHint("请填写简介");
            iToolBar.setMiddleText("修改简介");
        }else{
            iToolBar.setMiddleText(R.string.default_content);
        }
        // Falls back to the default completion string when no button text was passed or set above.
        if(!TextUtils.isEmpty(rightText)){
            ((TextView)iToolBar.getRightView()).setText(rightText);
        }else{
            ((TextView)iToolBar.getRightView()).setText(R.string.default_complete);
        }
        iToolBar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //文本信息未修改,直接退出
                if(!TextUtils.isEmpty(content) && content.equals(contentEdt.getText().toString())){
                    finish();
                }else {
                    // The emoji check runs before every type-specific rule, so no path can return
                    // or upload text that contains emoji.
                    if(StringUtils.containsEmoji(contentEdt.getText().toString())){
                        showNormToast("不能含有emoji表情");
                        return;
                    }
                    //设置昵称
                    if (reqCode == 23) {
                        String nickName = contentEdt.getText().toString();

                        // Nickname must measure 4 to 14 countLength units; for example a value
                        // measuring 16 is rejected as too long before the character-set check
                        // runs.
                        int charSize = StringUtils.countLength(nickName);
                        if (charSize > 14) {
                            showNormToast("昵称太长，不能大于7个汉字");
                            return;
                        } else if (charSize < 4) {
                            showNormToast("昵称太短，不能小于2个汉字");
                            return;
                        } else {
                            if(!StringUtils.checkValidity(nickName)){
                                showNormToast("昵称只允许中文、字母、字母、中划线和下划线");
                                return;
                            }

                            // Builds the update request with the nickname as the only string value
                            // and 0.0 for both numeric arguments; the result is returned only
                            // after the server call succeeds.
                            RequestImp update = RequestCreator.guidePerfectInfo(null, null, null, null, 0.0, 0.0, nickName, null, null);
                            updateUserInfo(update,nickName);
                        }
                    }else if(reqCode == 24){//圈子编辑

                        // Only an upper limit applies, so an empty intro is accepted and returned.
                        int contentLength = StringUtils.countLength(contentEdt.getText().toString());
                        if (contentLength > GROUP_NAME_MAX) {
                            showNormToast("简介在100个汉字之内");
                            return;
                        }

                        // Standard result hand-off: the edited text goes back under "content" with
                        // RESULT_OK, and the screen closes.
                        Intent intent = new Intent();
                        intent.putExtra("content",contentEdt.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }else if(reqCode == 25){//圈子申请编辑

                        int contentLength = StringUtils.countLength(contentEdt.getText().toString());
                        if (contentLength > GROUP_ADD_APPLAY) {
                            showNormToast("申请理由在50个汉字之内");
                            return;
                        }

                        Intent intent = new Intent();
                        intent.putExtra("content",contentEdt.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();

                    }else if(reqCode == 34){
                        String nickName = contentEdt.getText().toString();

                        // Name must measure 4 to 30 countLength units, must not be all digits, and
                        // must pass checkValidity, in that order, before the confirmation dialog
                        // is shown.
                        int charSize = StringUtils.countLength(nickName);
                        if(charSize < 4){
                            showNormToast("名称太短，不能小于2个汉字");
                            return;
                        }
                        else if (charSize > 30) {
                            showNormToast("名称太长，不能大于15个汉字");
                            return;
                        } else {
                            //判断是否纯数字
                            if(StringUtils.isDigital(nickName)){
                                showNormToast("名称不能是纯数字");
                                return;
                            }

                            if(!StringUtils.checkValidity(nickName)){
                                showNormToast("昵称只允许中文、数字、字母、中划线和下划线");
                                return;
                            }

                            //名称修改警告提示框
                            UIHelper.showCenterDialogWithCancleCallback(ContentEdtActivity.this, "公众主页名称1个月仅限修改1次，确认修改?",
                                    "确定",
                                    true, "取消",
                                    true, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Runs only when the user confirms the dialog; it
                                            // reads the field again, so the returned value is
                                            // whatever the field holds at that moment.
                                            Intent intent = new Intent();
                                            intent.putExtra("content",contentEdt.getText().toString());
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }, new View.OnClickListener() {
                                        // Cancelling only closes the dialog and leaves the text
                                        // for further editing.
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }, true);

                        }

                    }else if(reqCode == 32){
                        // Phone entries must measure between 1 and 50 units; an empty field is
                        // rejected with its own prompt.
                        int charSize = StringUtils.countLength(contentEdt.getText().toString());

                        if(charSize > 50){
                            showNormToast("电话号码太长，不能大于50字符");
                            return;
                        }
                        else if(charSize == 0){
                            showNormToast("请输入电话号码");
                            return;
                        }
                        else{
                            Intent intent = new Intent();
                            intent.putExtra("content",contentEdt.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    }else if(reqCode == 33){
                        // Web addresses must measure between 1 and 200 units, checked the same way
                        // as the phone entry.
                        int charSize = StringUtils.countLength(contentEdt.getText().toString());

                        if(charSize > 200){
                            showNormToast("网址太长，不能大于200字符");
                            return;
                        }
                        else if(charSize == 0){
                            showNormToast("请输入网址");
                            return;
                        }
                        else{
                            Intent intent = new Intent();
                            intent.putExtra("content",contentEdt.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();

                        }

                    }else if(reqCode == 35){
                        // Intro must measure 4 to 200 units, so unlike type 24 an empty value is
                        // rejected.
                        int charSize = StringUtils.countLength(contentEdt.getText().toString());

                        if(charSize < 4){
                            showNormToast("简介太短，不能小于4个字符");
                            return;
                        }else if(charSize > 200){
                            showNormToast("简介太长，不能大于200字符");
                            return;
                        }
                        else{
                            Intent intent = new Intent();
                            intent.putExtra("content",contentEdt.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    }else{
                        // Any other type, including the -1 default, returns the text with no
                        // checks beyond the emoji test.
                        Intent intent = new Intent();
                        intent.putExtra("content",contentEdt.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }//end of if..else
            }
        });
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Fills the field only for a non-empty original; setSelection then places the cursor after
        // the last character.
        if(!TextUtils.isEmpty(content)) {
            contentEdt.setText(content);
            if (content.length() > 0) {
                contentEdt.setSelection(content.length());
            }
        }

        // Called after the text is set, so the counter's starting value reflects the pre-filled
        // text.
        setupView();
    }

    private void setupView(){

        // Only types 24 and 25 show a counter; every other type hides it.
        if(reqCode == 24 || reqCode == 25){
            tvLeftNum.setVisibility(View.VISIBLE);

            final String content = contentEdt.getText().toString();
            int left = 0;
            if(reqCode == 24){
                // Remaining length is limit minus the measured length; for example, text measuring
                // 210 under the 200 limit shows -10.
                left =GROUP_NAME_MAX - StringUtils.countLength(content);
            }else if(reqCode == 25){
                left =GROUP_ADD_APPLAY - StringUtils.countLength(content);
            }
            tvLeftNum.setText("" + left);


            // Zero or more remaining shows gray, and a negative value shows red; saving is still
            // blocked separately by the click handler's own check.
            if(left >= 0){
                tvLeftNum.setTextColor(getResources().getColor(R.color.text_gray));
            }else{
                tvLeftNum.setTextColor(getResources().getColor(R.color.color_red));
            }

            contentEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Recomputes from the whole current text on each change, using the same limits
                    // and colours as the initial setup above.
                    int inputLength = StringUtils.countLength(s.toString());


                        if(reqCode == 24){
                            if(GROUP_NAME_MAX - inputLength >= 0){
                                tvLeftNum.setTextColor(getResources().getColor(R.color.text_gray));
                            }else{
                                tvLeftNum.setTextColor(getResources().getColor(R.color.color_red));
                            }
                            tvLeftNum.setText("" + (GROUP_NAME_MAX - inputLength));
                        }else if(reqCode == 25){
                            if(GROUP_ADD_APPLAY - inputLength >= 0){
                                tvLeftNum.setTextColor(getResources().getColor(R.color.text_gray));
                            }else{
                                tvLeftNum.setTextColor(getResources().getColor(R.color.color_red));
                            }
                            tvLeftNum.setText("" + (GROUP_ADD_APPLAY - inputLength));
                        }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }else{
            tvLeftNum.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clear button empties the field; for types that use the visibility watcher, this
            // also hides the button again.
            if(v.getId() == R.id.fl_delete){
                contentEdt.setText("");
            }
        }
    };

    private void updateUserInfo(RequestImp request, final String nickName) {
        // Posts the update and parses the reply as LoginUser, but the returned data is not read;
        // success only means the typed text is returned to the caller.
        NetClient.post("v3/user/userUpdate", request, LoginUser.class, new HttpDataCallback<LoginUser>() {
            @Override
            public void onSuccess(LoginUser data) {
                // Reads the field instead of the nickName parameter, so the returned text is the
                // field's current content.
                Intent intent = new Intent();
                intent.putExtra("content",contentEdt.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the loading dialog is closed and the server's message is shown, so
                // the user stays on the screen to retry.
                dismissLoadingDialog();
                showEdnToast(message);
            }

            @Override
            public void onStart() {
                // The loading dialog opens when the request starts; on success it is not dismissed
                // here before finish is called.
                showLoadingDialog("正在修改");
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void setUIBySource(){
        // Single-line types (nickname, phone, web address, name) get a compact one-line field with
        // a clear button.
        if(reqCode == 23 || reqCode == 33 || reqCode == 32 || reqCode == 34){
            //监听内容改变,判断 x 关闭的显示与隐藏
            contentEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear button is shown only while there is text to clear.
                    if(TextUtils.isEmpty(s)){
                        flDelete.setVisibility(View.GONE);
                    }else{
                        flDelete.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            //调整 EdtText 的布局
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)contentEdt.getLayoutParams();
            // Shrinks the field to 44dp high, with 16dp horizontal padding set below, to fit a
            // single line.
            params.height = getResources().getDimensionPixelSize(R.dimen.dp_44);
            contentEdt.setLayoutParams(params);

            contentEdt.setPadding(getResources().getDimensionPixelSize(R.dimen.dp_16),0
                    ,getResources().getDimensionPixelSize(R.dimen.dp_16),0);


            // The button starts visible even if the field is empty; the watcher above corrects
            // this on the first text change.
            flDelete.setVisibility(View.VISIBLE);

            contentEdt.setGravity(Gravity.CENTER_VERTICAL);
            // Combined with the Enter blocking set up in the toolbar step, this keeps these values
            // on one line.
            contentEdt.setSingleLine();
        }else{
            flDelete.setVisibility(View.GONE);
        }

    }

}
