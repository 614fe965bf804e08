/*
 * Dialog fragment with a comment box, an emoji panel and a send button, which reports the entered
 * text through CommentPopupListener. A small state machine in showState decides whether the soft
 * keyboard, the emoji panel or neither is shown. The toggle image, taps on the text field, taps on
 * the empty space and keyboard-size callbacks move it between states, locking the space view's
 * height around each switch. Typing "@" opens a contact picker, and the picked names come back as
 * a ChooseContactOrTopicEvent over EventBus, which is registered in onCreate and unregistered in
 * onDestroy. Unsent text is cached per comment_tag argument in a static map when the view is
 * destroyed, and restored in onViewCreated.
 */
package com.obrinor.app.component.widget;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.publish.fragment.BaseAddInfoFragment;
import com.obrinor.app.component.view.KeyboardLayout;
import com.obrinor.app.event.ChooseContactOrTopicEvent;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.Topic;
import com.obrinor.app.model.User;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：评论弹出框
 */
public class CommentPopup extends DialogFragment {

    /**
     * Callbacks to the host. onSubmit receives non-empty text when send is tapped; onPopDismiss
     * receives the current text when the space above the box is tapped.
     */
    public static interface CommentPopupListener {
        void onSubmit(String content);
        void onPopDismiss(String content);
    }

    /**
     * Passed to the contact picker as the source tag and compared with event.fromTag, so only
     * picks started from this class are inserted.
     */
    private static final String TAG = CommentPopup.class.getSimpleName();

    //用来缓存页面的回复内容，正常情况下不缓存
    private static Map<String, String> contentMap;

    /**
     * STATE_HIDE shows neither input, STATE_FACE shows the emoji panel and STATE_SOFT shows the
     * keyboard, which is the starting state.
     */
    private static final int STATE_HIDE = 0x10;
    private static final int STATE_SOFT = 0x12;
    private static final int STATE_FACE = 0x11;
    private int showState = STATE_SOFT;

    private View space;
    private RichEditText contentEdt;
    private ImageView imageView;
    private TextView sendTv;
    private TextView warnTv;
    private QQFacePanel facePanel;

    private CommentPopupListener commentPopupListener;

    /**
     * Thresholds on the length from StringUtils.countLength. Above START_SHOW_NUM the remaining
     * count is shown; above MAX_NUM sending is disabled.
     */
    private static final int START_SHOW_NUM = 380;
    private static final int MAX_NUM = 400;

    /**
     * Key under which the draft is cached. It is null when no "comment_tag" argument is given, and
     * then nothing is cached or restored.
     */
    private String commentTag;

    private KeyboardLayout.onKeyboardSizeChangedListener onKeyboardSizeChangedListener;
    /**
     * Set once the text is submitted, so onDestroyView does not cache text that was already sent.
     */
    private boolean hasSend = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BaseAppTheme_CommentTransparent);
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            commentTag = getArguments().getString("comment_tag");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // On KitKat and later, the dialog window gets the translucent status bar flag before the
        // layout is inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getDialog().getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.setAttributes(winParams);
        }

        View rootView = inflater.inflate(R.layout.pop_face_comment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        KeyboardLayout keyboardLayout = (KeyboardLayout) view.findViewById(R.id.keyboard_layout);
        // Called when the keyboard shows or hides. The external listener is always forwarded the
        // event first.
        keyboardLayout.setOnSizeChangedListener(new KeyboardLayout.onKeyboardSizeChangedListener() {
            @Override
            public void onChanged(boolean showKeyboard, int keyboardHeight) {
                if (onKeyboardSizeChangedListener != null) {
                    onKeyboardSizeChangedListener.onChanged(showKeyboard, keyboardHeight);
                }
                // Only a keyboard hide while in STATE_SOFT counts as closing input. The emoji
                // toggle sets STATE_FACE before hiding the keyboard, so that hide does not reset
                // the state here.
                if (!showKeyboard && showState == STATE_SOFT) {
                    showState = STATE_HIDE;
                    facePanel.setVisibility(View.GONE);
                    imageView.setSelected(false);
                    imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        contentEdt = (RichEditText) view.findViewById(R.id.content_edt);
        facePanel = (QQFacePanel) view.findViewById(R.id.qq_face_panel);
        imageView = (ImageView) view.findViewById(R.id.face_keyboard_img);
        space = view.findViewById(R.id.space);
        sendTv = (TextView) view.findViewById(R.id.send_tv);
        warnTv = (TextView) view.findViewById(R.id.warn_tv);

        facePanel.setupWithEditText(contentEdt);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //非表情展开状态-->展开表情
                if (showState != STATE_FACE) {
                    // Freezes the space height so swapping the keyboard for the panel does not
                    // shift the layout. After 100 ms the panel is shown with the stored keyboard
                    // height, taking the keyboard's place, and a separate 100 ms timer releases
                    // the lock.
                    lockContentHeight();
                    showState = STATE_FACE;
                    imageView.setSelected(true);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    imageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            facePanel.getLayoutParams().height = DisplayUtil.getKeyboardHeight();
                            facePanel.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                    unlockContentHeightDelayed();
                    //非键盘模式-->键盘模式
                } else if (showState != STATE_SOFT) {
                    lockContentHeight();
                    showState = STATE_SOFT;
                    imageView.setSelected(false);
                    imm.showSoftInput(contentEdt, 0);
                    facePanel.setVisibility(View.GONE);
                    unlockContentHeightDelayed();
                }
            }
        });
        contentEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the finger lifts over the text field while the panel is visible, input
                // switches back to keyboard mode. Returning false lets the text field still handle
                // the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (facePanel.isShown()) {
                        lockContentHeight();
                        showState = STATE_SOFT;
                        imageView.setSelected(false);
                        facePanel.setVisibility(View.GONE);
                        imm.showSoftInput(contentEdt, 0);
                        unlockContentHeightDelayed();
                    }
                }
                return false;
            }
        });
        space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty space closes both inputs, reports the current text to
                // onPopDismiss, then dismisses. The draft itself is cached later, in
                // onDestroyView.
                showState = STATE_HIDE;
                facePanel.setVisibility(View.GONE);
                imageView.setSelected(false);
                imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (commentPopupListener != null) {
                    commentPopupListener.onPopDismiss(contentEdt.getText().toString());
                }
                dismiss();
            }
        });


        // Typing "@" opens the contact picker in multiple-choice mode with TAG as the source; the
        // result arrives in addTopicOrPeople.
        contentEdt.setOnSpecialCharAppearListener(new RichEditText.OnSpecialCharAppearListener() {
            @Override
            public void onSpecialCharAppear(CharSequence c) {
                switch (c.toString()) {
                    case "@":
                        UIHelper.goChooseContactOrTopicAty(getActivity(), BaseAddInfoFragment.TYPE_CONTACT_NEW,
                                Constant.ChooseMode.MULTIPLE, TAG);
                        break;
                    case "#":
                        break;
                }
            }
        });

        contentEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit to update the send button and the counter; empty text
                // disables send.
                if(s.length()>0){
                    int inputLength = StringUtils.countLength(s.toString());
                    // For example, a length of 405 disables send and shows "-5" in red, while 390
                    // keeps send enabled and shows "10" in black. A length of 380 or less hides
                    // the counter.
                    if (inputLength > MAX_NUM) {
                        sendTv.setEnabled(false);
                        if(sendTv.isSelected()){
                            sendTv.setSelected(false);
                        }
                        warnTv.setTextColor(getResources().getColor(R.color.color_red));
                        warnTv.setText("" + (MAX_NUM - inputLength));
                        warnTv.setVisibility(View.VISIBLE);
                    } else if (inputLength > START_SHOW_NUM) {
                        warnTv.setTextColor(getResources().getColor(R.color.text_black));
                        warnTv.setText("" + (MAX_NUM - inputLength));
                        warnTv.setVisibility(View.VISIBLE);
                        sendTv.setEnabled(true);
                        if(!sendTv.isSelected()){
                            sendTv.setSelected(true);
                        }

                    } else {
                        warnTv.setVisibility(View.GONE);
                        sendTv.setEnabled(true);
                        if(!sendTv.isSelected()){
                            sendTv.setSelected(true);
                        }
                    }
                }else{
                    sendTv.setEnabled(false);
                    if(sendTv.isSelected()){
                        sendTv.setSelected(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdt.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    UIHelper.showEdnToast(getActivity().getString(R.string.please_input_content));
                } else {
                    //执行提交
                    hasSend = true;
                    dismiss();
                    if (commentPopupListener != null) {
                        commentPopupListener.onSubmit(content);
                    }
                    if (contentMap != null && commentTag != null) {
                        contentMap.remove(commentTag);
                    }
                }
            }
        });

        // Restores a draft cached under the same tag by an earlier instance, since the map is
        // static and outlives each fragment.
        if (!TextUtils.isEmpty(commentTag)) {
            ensureContentMap();
            String content = contentMap.get(commentTag);
            if (!TextUtils.isEmpty(content)) {
                contentEdt.setRichText(content);
            }
        }
    }

    public void setOnKeyboardSizeChangedListener(KeyboardLayout.onKeyboardSizeChangedListener onKeyboardSizeChangedListener) {
        this.onKeyboardSizeChangedListener = onKeyboardSizeChangedListener;
    }

    /**
     * Delivered on the main thread. Events without data, or started by a picker with another tag,
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void addTopicOrPeople(ChooseContactOrTopicEvent event) {
        if (event.getData() == null || !TextUtils.equals(TAG, event.fromTag)) {
            return;
        }
        int type = event.getType();
        int cursorIndex = contentEdt.getSelectionStart();

        switch (type) {
            case BaseAddInfoFragment.TYPE_CONTACT:
            case BaseAddInfoFragment.TYPE_CONTACT_NEW:
                List<Object> friendsList = (List<Object>) event.getData();
                if (friendsList == null || friendsList.size() <= 0) {
                    return;
                }
                // The character just before the cursor (the typed "@") is removed, and the picks
                // go in at its position. With the cursor at 0 nothing is removed and cursorIndex
                // becomes 1, so the insert index cursorIndex - 1 is 0.
                StringBuffer sb = new StringBuffer(contentEdt.getText().toString());
                int itemLen = 0;
                if (cursorIndex > 0) {
                    sb.delete(cursorIndex - 1, cursorIndex);
                } else {
                    cursorIndex = 1;
                }

                //倒序插入到同一位置，以保持原有顺序
                if (User.class.isAssignableFrom(friendsList.get(0).getClass())) {
                    for (int i = friendsList.size() - 1; i >= 0; i--) {
                        String text = "@".concat(((User) friendsList.get(i)).getNickname()).concat(" ");
                        sb.insert(cursorIndex - 1, text);
                        itemLen += text.length();
                    }
                } else if (PublicPage.class.isAssignableFrom(friendsList.get(0).getClass())) {
                    for (int i = friendsList.size() - 1; i >= 0; i--) {
                        String text = "@".concat(((PublicPage) friendsList.get(i)).getName()).concat(" ");
                        sb.insert(cursorIndex - 1, text);
                        itemLen += text.length();
                    }
                }
                contentEdt.setRichText(sb.toString());
                if (itemLen > 0) {
                    contentEdt.setSelection(cursorIndex + itemLen - 1);
                }
                break;
            //选择话题，传进来的data为List<Topic>
            case BaseAddInfoFragment.TYPE_TOPIC_IN_CONTENT:
                List<Topic> topicsInContent = (List<Topic>) event.getData();
                if (topicsInContent == null || topicsInContent.isEmpty()) {
                    return;
                }
                StringBuffer sb2 = new StringBuffer(contentEdt.getText().toString());
                int itemLen2 = 0;
                if (cursorIndex > 0) {
                    sb2.delete(cursorIndex - 1, cursorIndex);
                } else {
                    cursorIndex = 1;
                }
                for (int i = topicsInContent.size() - 1; i >= 0; i--) {
                    String text = "#".concat(topicsInContent.get(i).getName()).concat(" ");
                    sb2.insert(cursorIndex - 1, text);
                    itemLen2 += text.length();
                }
                contentEdt.setRichText(sb2.toString());
                if (itemLen2 > 0) {
                    contentEdt.setSelection(cursorIndex + itemLen2 - 1);
                }
                break;
        }
    }

    public void setCommentPopupListener(CommentPopupListener commentPopupListener) {
        this.commentPopupListener = commentPopupListener;
    }

    /**
     * Unregisters from EventBus to match the registration in onCreate, so events stop reaching a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fades the fragment in and out with the alpha enter and exit animations.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return enter ? AnimationUtils.loadAnimation(getActivity(), R.anim.act_alpha_enter) :
                AnimationUtils.loadAnimation(getActivity(), R.anim.act_alpha_exit);
    }

    /**
     * Has effect only after onViewCreated has assigned contentEdt; earlier calls are ignored.
     */
    public void setContent(String content) {
        if (contentEdt != null) {
            contentEdt.setRichText(content);
        }
    }

    @Override
    public void onDestroyView() {
        // Caches the current text under the tag unless it was submitted. An empty text is stored
        // too, replacing any older draft.
        if (!hasSend && commentTag != null) {
            ensureContentMap();
            contentMap.put(commentTag, contentEdt.getText().toString());
        }
        super.onDestroyView();
    }

    private void ensureContentMap() {
        if (contentMap == null) {
            contentMap = new HashMap<>();
        }
    }

    /**
     * Pins the space view at its current pixel height with zero weight, so it stops taking up
     * freed or lost space while the keyboard and panel swap.
     */
    private void lockContentHeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) space.getLayoutParams();
        params.height = space.getHeight();
        params.weight = 0.0F;
    }

    /**
     * Restores weight 1 after 100 ms, letting the space stretch again once the keyboard or panel
     * has settled.
     */
    private void unlockContentHeightDelayed() {
        contentEdt.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout.LayoutParams) space.getLayoutParams()).weight = 1.0F;
            }
        }, 100L);
    }
}
