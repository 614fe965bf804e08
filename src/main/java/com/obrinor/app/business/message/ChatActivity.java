/*
 * Shows one private-message thread and lets the user send text into it. The sender is either the
 * logged-in user or the page passed in src_page, and the receiver is either a user or a page.
 * onIntent reads the extras and sets the two direction flags, which load, send and the clear
 * action use to pick type codes and ids. load pages through the history with a server cursor. The
 * send button adds a local message to the adapter at once, and send posts a copy and reports the
 * result through EventBus. The remaining listeners switch the bottom area between keyboard, face
 * panel and hidden, locking the content height during each switch.
 */
package com.obrinor.app.business.message;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.message.adapter.ChatAdapter;
import com.obrinor.app.component.view.IRecyclerView;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.component.widget.QQFacePanel;
import com.obrinor.app.event.MessageEvent;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.SimpleMessage;
import com.obrinor.app.model.User;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.StringUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ChatActivity extends BaseToolBarActivity {

    /**
     * These are the values of showState, which records what the handlers last put at the bottom of
     * the screen. The face button uses it to decide whether to open the panel or return to the
     * keyboard.
     */
    private static final int STATE_HIDE = 0x10;//底部菜单隐藏中
    private static final int STATE_FACE = 0x11;//表情或者其他面板显示中
    private static final int STATE_SOFT = 0x12;//软键盘显示中
    /**
     * This limit is checked against StringUtils.countLength in the text watcher, not against the
     * raw character count.
     */
    private static final int MAX_NUM = 1000;//消息字数限制

    private IRecyclerView recyclerView;
    private EditText contentEdt;
    private FrameLayout contentLayout;
    private TextView sendTv;
    private TextView warnTv;
    private ChatAdapter chatAdapter;
    private InputMethodManager imm;
    private ImageView faceSoftChangeImg;
    private QQFacePanel qqFacePanel;
    private int showState;

    private User chatUser;//当前聊天用户对象
    private PublicPage chatPage;//当前聊天小编对象

    /**
     * Both flags are set only in onIntent and pick the type codes and ids in every request.
     * isSendToPage picks chatPage over chatUser as the other party, and isFromPage picks srcPage
     * over the logged-in user as the sender.
     */
    private boolean isSendToPage;//是否是给小编发消息
    private boolean isFromPage;//是否是以小编的身份给用户发消息

    private int msgType;//消息类型
    private PublicPage srcPage;//小编信息
    /**
     * Holds the paging cursor returned by the chat list call. It is null until the first response
     * and is then passed back on every later load.
     */
    private String cursor;

    /**
     * The room id comes from the intent and is 0 when absent. It is only echoed into the
     * MessageEvents posted after a successful send or a clear.
     */
    private long roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_chat);
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(false);
        }
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        chatUser = (User) intent.getSerializableExtra("user");
        chatPage = (PublicPage) intent.getSerializableExtra("public_page");
        srcPage = (PublicPage) intent.getSerializableExtra("src_page");
        // Defaults to 7, the same type the send button gives new messages, and a value of 8 hides
        // the input bar in onInitViews.
        msgType = intent.getIntExtra("type", 7);
        roomId = intent.getLongExtra("room_id", 0);

        // onInitViews, onInitToolBar and load read these flags, so they depend on onIntent having
        // run first.
        isSendToPage = chatPage != null;
        isFromPage = srcPage != null;
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        recyclerView = (IRecyclerView) findViewById(R.id.recyclerview);
        contentEdt = (EditText) findViewById(R.id.content_edt);
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        sendTv = (TextView) findViewById(R.id.send_tv);
        warnTv = (TextView) findViewById(R.id.warn_tv);
        faceSoftChangeImg = (ImageView) findViewById(R.id.face_keyboard_img);
        qqFacePanel = (QQFacePanel) findViewById(R.id.qq_face_panel);
        qqFacePanel.setupWithEditText(contentEdt);


        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The adapter loads more in the UP direction, which matches load inserting each load-more
        // page at index 0.
        chatAdapter = new ChatAdapter(activity, recyclerView, Constant.LoadMoreDirection.UP, isSendToPage, isFromPage);
        recyclerView.setAdapter(chatAdapter);

        // 类型 8 的消息不显示底部输入栏
        if (msgType == 8) {
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        // The title prefers the page; if neither object was passed, the middle text is left
        // unchanged.
        if (isSendToPage) {
            iToolbar.setMiddleText(chatPage.getName());
        } else if (chatUser != null) {
            iToolbar.setMiddleText(chatUser.getName());
        }

        ((TextView) iToolbar.getRightView()).setText(R.string.default_clear);
        iToolbar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title;
                if (isSendToPage) {
                    title = "删除与" + chatPage.getName() + "的全部对话？";
                } else {
                    title = "删除与" + chatUser.getName() + "的全部对话？";
                }

                UIHelper.showCenterDialogWithCancleCallback(activity,
                        title, null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes the whole thread on the server. The sender type and id
                                // follow isFromPage as in send, and the id is null when the
                                // logged-in user is the sender.
                                RequestImp imp = RequestCreator.removeMsg(1, isSendToPage ? chatPage.getId() : chatUser.getId(), isFromPage ? 2 : 1, isFromPage ? srcPage.getId() : null);
                                NetClient.post("v3/msg/remove", imp, String.class, new HttpDataCallback<String>() {

                                    @Override
                                    public void onSuccess(String aVoid) {
                                        // On success, a MessageEvent with no message and the last
                                        // flag set to true is posted for this room, and then the
                                        // screen closes. On failure, the screen stays open and
                                        // shows the server text.
                                        EventBus.getDefault().post(new MessageEvent(isFromPage ? 3 : 1,
                                                roomId, null, true));
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        showEdnToast(s);
                                    }

                                    @Override
                                    public void onStart() {
                                        showLoadingDialog("");
                                    }

                                    @Override
                                    public void onFinish() {
                                        dismissLoadingDialog();
                                    }
                                });
                            }
                        }
                        , null, true);
            }
        });
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        load(Constant.LoadType.FIRSTLOAD);
    }

    @Override
    public void initListeners() {
        super.initListeners();

        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdt.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    SimpleMessage message = new SimpleMessage(content);
                    if (isFromPage) {
                        message.setPage(srcPage);
                    } else {
                        message.setUser(User.fromLoginUser(loginUser));
                    }
                    message.setCtime(System.currentTimeMillis());
                    message.setType(7);
                    message.setSendState(17);//发送中
                    chatAdapter.add(message);
                    // send receives a clone, so the recipient, the server id and the send state it
                    // sets all land on the copy. The shown code does not touch the item already in
                    // the adapter and reports the result only through the events that send posts.
                    send(message.clone());
                    // Clearing the box runs afterTextChanged with empty text, which resets the
                    // send button when it is selected.
                    contentEdt.setText("");
                }
            }
        });

        contentEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    int inputLength = StringUtils.countLength(s.toString());
                    // Above the limit, the button is disabled and warnTv shows the remaining count
                    // in red, which is negative here: a length of 1005 shows "-5". At or under the
                    // limit, the warning is hidden and the button is enabled and selected.
                    if (inputLength > MAX_NUM) {
                        sendTv.setEnabled(false);
                        if (sendTv.isSelected()) {
                            sendTv.setSelected(false);
                        }
                        warnTv.setTextColor(getResources().getColor(R.color.color_red));
                        warnTv.setText((MAX_NUM - inputLength) + "");
                        warnTv.setVisibility(View.VISIBLE);
                    } else {
                        warnTv.setVisibility(View.GONE);
                        sendTv.setEnabled(true);
                        if (!sendTv.isSelected()) {
                            sendTv.setSelected(true);
                        }
                    }
                } else {
                    // Empty text resets the button only if it was selected, so a button that was
                    // never turned on keeps its state.
                    if (sendTv.isSelected()) {
                        sendTv.setEnabled(false);
                        sendTv.setSelected(false);
                    }
                }
            }
        });

        contentEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the edit box while the face panel is up swaps it for the keyboard.
                // Returning false lets the EditText still handle the touch for focus and the
                // cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (qqFacePanel.isShown()) {
                        lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
                        showState = STATE_SOFT;
                        faceSoftChangeImg.setSelected(false);
                        qqFacePanel.setVisibility(View.GONE);
                        imm.showSoftInput(contentEdt, 0);
                        unlockContentHeightDelayed(100);//软键盘显示需要时间
                    }
                }
                return false;
            }
        });

        faceSoftChangeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showState != STATE_FACE) {
                    // The height is locked only once the panel has a height, which the delayed
                    // step below gives it after the keyboard height is known.
                    if (qqFacePanel.getLayoutParams().height > 0) {
                        lockContentHeight();//锁定内容高度，防止跳闪。
                    }
                    showState = STATE_FACE;
                    faceSoftChangeImg.setSelected(true);
                    //隐藏输入法
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // Showing the panel waits 100 ms for the keyboard to close, then sizes the
                    // panel to the last known keyboard height so that the area above keeps its
                    // size.
                    faceSoftChangeImg.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (DisplayUtil.getKeyboardHeight() > 0) {
                                qqFacePanel.getLayoutParams().height = DisplayUtil.getKeyboardHeight();
                            }
                            qqFacePanel.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                    unlockContentHeightDelayed(100);//隐藏输入法需要时间
                } else {
                    if (showState != STATE_SOFT) {
                        lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
                        contentEdt.requestFocus();
                        showState = STATE_SOFT;
                        faceSoftChangeImg.setSelected(false);
                        qqFacePanel.setVisibility(View.GONE);
                        imm.showSoftInput(contentEdt, 0);
                        unlockContentHeightDelayed(100);//软键盘显示需要时间
                    }
                }
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides both the panel and the keyboard, and returning false
                // keeps scrolling working.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showState = STATE_HIDE;
                    faceSoftChangeImg.setSelected(false);
                    qqFacePanel.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
    }

    public void load(final Constant.LoadType loadType) {
        // The sender is srcPage (type 2) or the logged-in user (type 1), and the peer is chatPage
        // (2) or chatUser (1), sent together with the saved cursor.
        RequestImp imp = RequestCreator.chatList(isFromPage ? 2 : 1, isFromPage ? srcPage.getId() : loginUser.getId(), isSendToPage ? 2 : 1, isSendToPage ? chatPage.getId() : chatUser.getId(), cursor);
        TypeToken<List<SimpleMessage>> typeToken = new TypeToken<List<SimpleMessage>>() {
        };
        NetClient.post4List("v3/msg/letter/chat/list", imp, null, typeToken, new HttpDataCallback<List<SimpleMessage>>() {
            @Override
            public void onSuccess(List<SimpleMessage> simpleMessages) {

            }

            @Override
            public void onSuccess(List<SimpleMessage> simpleMessages, String cursor) {
                ChatActivity.this.cursor = cursor;

                switch (loadType) {
                    case FIRSTLOAD:
                    case REFRESH:
                        chatAdapter.setData(simpleMessages);
                        break;
                    case LOADMORE:
                        chatAdapter.addData(0, simpleMessages);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(int i, String s) {
                showEdnToast(s);
            }

            @Override
            public void onStart() {
                // Only first loads and refreshes show the blocking dialog, while load-more runs
                // without one.
                if (loadType != Constant.LoadType.LOADMORE) {
                    showLoadingDialog("");
                }
            }

            @Override
            public void onFinish() {
                if (loadType != Constant.LoadType.LOADMORE) {
                    dismissLoadingDialog();
                }
            }
        }, 3);
    }

    /**
     * Fills in the recipient, then posts the text to the server. On success, the server id (when
     * the response has one) and state 0 are set on the message, and a MessageEvent carrying roomId
     * is posted. On failure, state 18 is set, and the event carries 0 as both type and room.
     */
    public void send(final SimpleMessage message) {
        MobclickAgent.onEvent(activity, "inbox_message_send");

        // On this copy, the sender set by the click handler is overwritten. For example, when a
        // page writes to a user, page becomes null and user becomes chatUser.
        if (isSendToPage) {//发送给小编
            message.setUser(null);
            message.setPage(chatPage);
        } else {
            message.setPage(null);
            message.setUser(chatUser);
        }

        RequestImp imp = RequestCreator.sendMsg(isFromPage ? 2 : 1, isFromPage ? srcPage.getId() : loginUser.getId(), message.getContent(), !isSendToPage ? 1 : 2, isSendToPage ? chatPage.getId() : chatUser.getId());
        NetClient.post("v3/msg/letter/save", imp, SimpleMessage.class, new DefHttpDataCallBack<SimpleMessage>() {
            @Override
            public void onSuccess(SimpleMessage simpleMessage) {
                super.onSuccess(simpleMessage);
                if (simpleMessage != null) {
                    message.setId(simpleMessage.getId());
                }
                message.setSendState(0);
                EventBus.getDefault().post(new MessageEvent(isFromPage ? 3 : 1, roomId, message));
            }

            @Override
            public void onFailure(int i, String s) {
                super.onFailure(i, s);
                message.setSendState(18);//发送失败
                EventBus.getDefault().post(new MessageEvent(0, 0, message));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter's EventBus registration before the base class tears down; the null
        // check covers the case where onInitViews never created the adapter.
        if (chatAdapter != null) {
            chatAdapter.unRegisterEventBus();
        }

        super.onDestroy();
    }

    /**
     * Freezes contentLayout at its current pixel height with weight 0, so swapping the keyboard
     * and the panel does not resize it. This is skipped until a keyboard height is known.
     */
    private void lockContentHeight() {
        if (DisplayUtil.getKeyboardHeight() > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            params.height = contentLayout.getHeight();
            params.weight = 0.0F;
        }
    }

    /**
     * Gives contentLayout its weight of 1 back after the delay. The height set by
     * lockContentHeight stays in the params, and this is skipped when no keyboard height is known,
     * like the lock.
     */
    private void unlockContentHeightDelayed(long delayMillis) {
        if (DisplayUtil.getKeyboardHeight() > 0) {
            contentEdt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout.LayoutParams) contentLayout.getLayoutParams()).weight = 1.0F;
                }
            }, delayMillis);
        }
    }
}
