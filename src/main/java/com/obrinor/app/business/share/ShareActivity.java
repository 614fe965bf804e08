/*
 * Composes a post that shares content or forwards a feed item to one of three places: the user's
 * feed, a chosen circle, or a chosen public page. The choice lives in the selected state of three
 * TextViews, and getType turns it into the code sent by the publish button. Circle and page
 * choices come back asynchronously as EventBus events. Contact and topic picks arrive the same way
 * and are spliced into the text at the cursor. A small state machine in setFaceState swaps between
 * the soft keyboard, the emoji panel and neither, freezing the content height during each swap so
 * the layout does not jump.
 */
package com.obrinor.app.business.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.publish.fragment.BaseAddInfoFragment;
import com.obrinor.app.component.view.KeyboardLayout;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.component.widget.QQFacePanel;
import com.obrinor.app.component.widget.RichEditText;
import com.obrinor.app.event.ChooseContactOrTopicEvent;
import com.obrinor.app.event.ItemClickEvent;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.Topic;
import com.obrinor.app.model.User;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.model.feed.GroupInfo;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.DisplayUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

/**
 * 分享
 */
public class ShareActivity extends BaseToolBarActivity implements View.OnClickListener {
    protected ImageView atImg,faceImg;
    private TextView shareNews, shareCircle, shareMyhomepage;
    private RichEditText edShareTxt;
    protected QQFacePanel qqFacePanel;
    protected KeyboardLayout keyboardLayout;
    protected View faceLayout;
    private View space;
    private InputMethodManager imm;
    /**
     * Values for showState: nothing shown, emoji panel shown, soft keyboard shown.
     */
    private static final int STATE_HIDE = 0x10;
    private static final int STATE_FACE = 0x11;
    private static final int STATE_SOFT = 0x12;
    private Integer shareType;
    private Long shareId;
    private TextView tvRight = null;
    private GroupInfo groupInfo;
    private PublicPage publicPage;
    private FeedItem feedItem;
    private User user;
    private boolean isForward;
    /**
     * Holds the panel state last applied by setFaceState. It is updated only at the end of that
     * method.
     */
    private int showState = STATE_HIDE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        setTranslucentStatus(false);
        // Registration lets receiveItemSelectEvent and addTopicOrPeople receive their events on
        // the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onIntent(Intent data) {
        super.onIntent(data);
        feedItem = (FeedItem) data.getSerializableExtra("extra");
        // share_id and share_type fall back to -1 when the intent lacks them. They are used only
        // on the share path, not the forward path.
        shareId = data.getLongExtra("share_id", -1);
        shareType = data.getIntExtra("share_type", -1);
        // A serialized feed item in the "extra" entry switches the screen to forwarding that item
        // instead of sharing shareId.
        isForward = feedItem != null;
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        shareNews = (TextView) findViewById(R.id.share_news);
        shareCircle = (TextView) findViewById(R.id.share_circle);
        shareMyhomepage = (TextView) findViewById(R.id.share_myhomepage);
        edShareTxt = (RichEditText) findViewById(R.id.ed_shareTxt);
        shareNews.setSelected(true);
        faceLayout = findViewById(R.id.face_soft_layout);
        qqFacePanel = (QQFacePanel) findViewById(R.id.face_panel);
        faceImg = (ImageView) findViewById(R.id.face_soft_img);
        atImg = (ImageView) findViewById(R.id.at_img);
        space = findViewById(R.id.space_view);
        keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboard_layout);
        qqFacePanel.setupWithEditText(edShareTxt);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.setMiddleText("分享到动态");
        tvRight = (TextView) iToolbar.getRightView();
        tvRight.setText(R.string.default_publish);
        tvRight.setOnClickListener(onclk);
    }

    /**
     * 发布按钮点击事件
     */
    private View.OnClickListener onclk = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            UmengEvent();
            String content = edShareTxt.getText().toString();
            // getType returns -1 when no destination is selected. In that case the tap only
            // records the analytics event and sends nothing.
            final int shareTo = getType();
            if (shareTo >= 0) {
                RequestImp imp;
                String url;
                // Forwarding and sharing use different request builders and endpoints. Both
                // receive the selected circle and page, which may be null if never chosen.
                if (isForward) {
                    imp = RequestCreator.forwardFeed(content, shareTo, feedItem, groupInfo, publicPage);
                    url = "v3/feed/forward";
                } else {
                    imp = RequestCreator.shareToFeed(content, shareTo, groupInfo, publicPage, shareId, shareType);
                    url = "v3/feed/share";
                }
                // The loading dialog wraps the request. Success shows a toast and closes the
                // screen; failure shows the server's error text and keeps the draft open.
                NetClient.post(url, imp, String.class, new HttpDataCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        showEdnToast("分享成功");
                        finish();
                    }

                    @Override
                    public void onFailure(int status, String error) {
                        showEdnToast(error);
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
    };

    /**
     * Records an analytics event only for forwards. The key names the destination, checked as
     * circle, then page, then feed.
     */
    private void UmengEvent() {
        if (isForward) {
            String key;
            if (shareCircle.isSelected()) {
                key = "feed_share_group";
            } else if (shareMyhomepage.isSelected()) {
                key = "feed_share_page";
            } else {
                key = "feed_share_home";
            }
            MobclickAgent.onEvent(this, key);
        }

    }

    @Override
    public void initListeners() {
        super.initListeners();
        findViewById(R.id.share_myhomepage_layout).setOnClickListener(this);
        findViewById(R.id.share_circle_layout).setOnClickListener(this);
        findViewById(R.id.share_news_layout).setOnClickListener(this);
        // Tapping the text field switches to the keyboard if it is focused, and hides both panels
        // otherwise.
        edShareTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (edShareTxt.isFocused()) {
                        if (showState != STATE_SOFT) {
                            setFaceState(STATE_SOFT);
                        }
                    } else {
                        setFaceState(STATE_HIDE);
                    }
                }
                // Returning false leaves the touch unconsumed, so the EditText still moves the
                // cursor and gains focus as usual.
                return false;
            }
        });
        faceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This works as a toggle: any state other than FACE opens the emoji panel. When
                // FACE is already showing, the else branch always goes to SOFT.
                if (showState != STATE_FACE) {
                    setFaceState(STATE_FACE);
                } else if (showState != STATE_SOFT) {
                    setFaceState(STATE_SOFT);
                }
            }
        });
        keyboardLayout.setOnSizeChangedListener(new KeyboardLayout.onKeyboardSizeChangedListener() {
            @Override
            public void onChanged(boolean up, int numKeyboardHeight) {
                // When the keyboard closes on its own, for example through the back key, the state
                // drops to HIDE. An emoji panel that replaced the keyboard keeps its FACE state.
                if (!up) {
                    if (showState == STATE_SOFT) {
                        setFaceState(STATE_HIDE);
                    }
                }
            }
        });
        atImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.goChooseContactOrTopicAty(activity, BaseAddInfoFragment.TYPE_CONTACT_NEW, Constant.ChooseMode.MULTIPLE);
            }
        });
        qqFacePanel.setControlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFaceState(STATE_HIDE);
            }
        });
        // Typing '@' opens the same multi-select contact chooser as the at-button. '#' is matched
        // but triggers nothing.
        edShareTxt.setOnSpecialCharAppearListener(new RichEditText.OnSpecialCharAppearListener() {
            @Override
            public void onSpecialCharAppear(CharSequence appearCharSequcence) {
                final String sequence = appearCharSequcence.toString();
                switch (sequence) {
                    case "@":
                        UIHelper.goChooseContactOrTopicAty(activity, BaseAddInfoFragment.TYPE_CONTACT_NEW, Constant.ChooseMode.MULTIPLE);
                        break;
                    case "#":
                        break;
                }
            }
        });
    }

    /**
     * Maps the destination to the code sent to the server: 1 feed, 2 circle, 3 page, -1 none.
     * Circle is checked first, then page, then feed.
     */
    private int getType() {
        if (shareCircle.isSelected()) {
            return 2;
        } else if (shareMyhomepage.isSelected()) {
            return 3;
        } else if (shareNews.isSelected()) {
            return 1;
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        // Clears any previous circle or page choice and its label before opening a picker. If the
        // picker sends no event back, no destination may remain selected.
        updateShareTv(v);
        switch (v.getId()) {
            case R.id.share_news_layout:
                shareNews.setSelected(true);
                shareMyhomepage.setSelected(false);
                shareCircle.setSelected(false);
                break;
            case R.id.share_circle_layout:
                // Sets the shared static flag before opening the group or page list, which is
                // presumably read by that list. The picked item comes back through
                // receiveItemSelectEvent.
                ItemClickEvent.ONLY_SELECT_ITEM = true;
                UIHelper.goGroupAty(activity, 3, "我的圈子", null);
                break;
            case R.id.share_myhomepage_layout:
                ItemClickEvent.ONLY_SELECT_ITEM = true;
                UIHelper.goPublicPageAty(activity, 3, null);
                break;
        }
    }

    /**
     * Only the circle and page labels are reset, because they show the chosen item's name. The
     * feed option is left as it was unless v has the share_news id.
     */
    private void updateShareTv(View v) {
        shareCircle.setSelected(false);
        shareCircle.setText("");
        shareMyhomepage.setSelected(false);
        shareMyhomepage.setText("");

        if (v.getId() == R.id.share_news) {
            shareNews.setSelected(true);
        }
    }


    /**
     * The first branch handles a picked circle and the second a picked page. Each stores the item,
     * shows its name on the option and makes it the only selected destination. The other stored
     * item is not cleared.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void receiveItemSelectEvent(ItemClickEvent event) {
        if (event.data instanceof GroupInfo) {
            groupInfo = (GroupInfo) event.data;
            shareCircle.setText(groupInfo.getName());
            shareCircle.setSelected(true);
            shareNews.setSelected(false);
            shareMyhomepage.setSelected(false);
        } else if (event.data instanceof PublicPage) {
            publicPage = (PublicPage) event.data;
            shareMyhomepage.setText(publicPage.getName());
            shareMyhomepage.setSelected(true);
            shareNews.setSelected(false);
            shareCircle.setSelected(false);
        }
    }

    /**
     * Every branch ends by recording the new state, which the SOFT branch and the listeners read
     * on the next call.
     */
    private void setFaceState(int state) {
        switch (state) {
            case STATE_HIDE:
                unlockContentHeightDelayed();
                faceLayout.setVisibility(View.GONE);
                faceImg.setSelected(false);
                qqFacePanel.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(edShareTxt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case STATE_FACE:
                lockContentHeight();//显示表情面板时，锁定内容高度，防止跳闪。
                faceLayout.setVisibility(View.VISIBLE);
                faceImg.setSelected(true);
                imm.hideSoftInputFromWindow(edShareTxt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The emoji panel appears 100 ms after the keyboard is told to hide. It is sized
                // to the keyboard height so the text area stays where the keyboard left it.
                faceImg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        qqFacePanel.getLayoutParams().height = DisplayUtil.getKeyboardHeight();
                        qqFacePanel.setVisibility(View.VISIBLE);
                    }
                }, 100);
                // The height is released on the same 100 ms delay as the panel appears, so the
                // lock covers the swap.
                unlockContentHeightDelayed();
                break;
            case STATE_SOFT: {
                if (showState != STATE_HIDE) {//如果之前状态是STATE_HIDE，说明软件盘是隐藏的，此时频繁操作输入法，界面会跳闪，所以不锁定为好。
                    lockContentHeight();
                }

                faceLayout.setVisibility(View.VISIBLE);
                faceImg.setSelected(false);
                qqFacePanel.setVisibility(View.GONE);
                imm.showSoftInput(edShareTxt, 0);

                // Unlocks only when the branch above locked. Coming from HIDE nothing was locked.
                if (showState != STATE_HIDE) {
                    unlockContentHeightDelayed();
                }
            }
            break;
        }
        showState = state;
    }


    /**
     * 锁定内容高度，防止跳闪
     */
    private void lockContentHeight() {
        // Pins the spacer to its current pixel height and drops its weight. This stops it from
        // stretching or shrinking while the keyboard and emoji panel swap.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) space.getLayoutParams();
        params.height = space.getHeight();
        params.weight = 0.0F;
    }

    /**
     * 解除锁定内容高度（延时），保持跳转的流畅性
     */
    private void unlockContentHeightDelayed() {
        // Restores the spacer's weight after 100 ms so it fills the free space again. The fixed
        // height set by lockContentHeight stays in the layout params.
        faceLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout.LayoutParams) space.getLayoutParams()).weight = 1.0F;
            }
        }, 100L);
    }


    /**
     * topic 或圈友选择
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void addTopicOrPeople(ChooseContactOrTopicEvent event) {
        if (event.getData() == null) {
            return;
        }
        final int type = event.getType();
        // Insertion happens at the selection start, the position the cursor had when the chooser
        // was opened.
        int cursorIndex = edShareTxt.getSelectionStart();
        switch (type) {
            case BaseAddInfoFragment.TYPE_CONTACT:
            case BaseAddInfoFragment.TYPE_CONTACT_NEW:
                List<Object> friendsList = event.getData();
                if (friendsList != null && friendsList.size() > 0) {
                    StringBuffer sb = new StringBuffer(edShareTxt.getText().toString());
                    int itemLen = 0;
                    // A '@' just before the cursor was typed to open the chooser. It is removed so
                    // each inserted name brings its own '@'. Example: "hi @" with the cursor at 4
                    // becomes "hi " with the cursor at 3.
                    if (cursorIndex > 0) {
                        if (sb.charAt(cursorIndex - 1) == '@') {
                            sb.delete(cursorIndex - 1, cursorIndex);
                            cursorIndex--;
                        }
                    }
                    // The class of the first element decides how the whole list is read, as users
                    // by nickname or as pages by name. Lists of any other class insert nothing.
                    if (User.class.isAssignableFrom(friendsList.get(0).getClass())) {
                        // Items are inserted at the same index from last to first, so they end up
                        // in list order. Example: [A, B] at cursor 3 of "hi " gives "hi @A @B ",
                        // with itemLen 6.
                        for (int i = friendsList.size() - 1; i >= 0; i--) {
                            String text = "@".concat(((User) friendsList.get(i)).getNickname()).concat(" ");
                            sb.insert(cursorIndex, text);
                            itemLen += text.length();
                        }
                    } else if (PublicPage.class.isAssignableFrom(friendsList.get(0).getClass())) {
                        for (int i = friendsList.size() - 1; i >= 0; i--) {
                            String text = "@".concat(((PublicPage) friendsList.get(i)).getName()).concat(" ");
                            sb.insert(cursorIndex, text);
                            itemLen += text.length();
                        }
                    }
                    edShareTxt.setRichText(sb.toString());
                    // Moves the cursor to just after the inserted text. Continuing the example, it
                    // lands at 3 + 6 = 9, the end of "hi @A @B ".
                    if (itemLen > 0) {
                        edShareTxt.setSelection(cursorIndex + itemLen);
                    }
                }
                break;
            case BaseAddInfoFragment.TYPE_TOPIC_IN_CONTENT:
                List<Topic> topicsInContent = event.getData();
                if (topicsInContent != null && !topicsInContent.isEmpty()) {
                    StringBuffer sb = new StringBuffer(edShareTxt.getText().toString());
                    int itemLen = 0;
                    if (cursorIndex > 0) {
                        if (sb.charAt(cursorIndex - 1) == '#') {
                            sb.delete(cursorIndex - 1, cursorIndex);
                            cursorIndex--;
                        }
                    } else {
                        // A cursor of 0, or -1 when the field has no selection, inserts topics at
                        // the start of the text.
                        cursorIndex = 0;
                    }


                    // Follows the same reverse-order splice as the contact case, prefixing each
                    // topic name with '#' and ending it with a space.
                    for (int i = topicsInContent.size() - 1; i >= 0; i--) {
                        String text = "#".concat(topicsInContent.get(i).getName()).concat(" ");
                        sb.insert(cursorIndex, text);
                        itemLen += text.length();
                    }
                    edShareTxt.setRichText(sb.toString());
                    if (itemLen > 0) {
                        edShareTxt.setSelection(cursorIndex + itemLen);
                    }
                }
                break;
        }
    }

}
