/*
 * Screen where the user writes a comment or a reply on a feed post or an activity. The target id,
 * parent comment id and source type come from the launching Intent. A remaining-character counter
 * updates as the user types. The toolbar publish button calls commnet, which checks the text,
 * posts it to the activity or feed endpoint depending on source, and on success finishes the
 * screen and broadcasts a CommentEvent. The activity registers on EventBus in onCreate, so that
 * after typing "@" opens the chooser, addTopicOrPeople receives the chosen contacts or topics and
 * inserts them at the cursor.
 */
package com.obrinor.app.business.feed;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.publish.fragment.BaseAddInfoFragment;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.component.widget.RichEditText;
import com.obrinor.app.event.ChooseContactOrTopicEvent;
import com.obrinor.app.event.CommentEvent;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.Topic;
import com.obrinor.app.model.User;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

public class CommentActivity extends BaseToolBarActivity {

    /**
     * Read from the "id" extra and defaults to 0 when the extra is missing.
     */
    private long id;       // 动态/活动id
    /**
     * Defaults to 0 when the "parent_id" extra is missing, and is sent unchanged with the save
     * request.
     */
    private long parentId; // 评论id
    /**
     * Defaults to -1 when missing, so any value other than 4 goes to the feed comment endpoint.
     */
    private int source;//来源类型，4：活动
    private RichEditText richEditText;
    private TextView tvLeftNum;
    /**
     * Set to 400 by the instance initializer below; both the counter and the length check in
     * commnet compare against it.
     */
    private int  MAX_NUM;
    {
        MAX_NUM=400;
    }//最大字数限制

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_comment);
        if (Build.VERSION.SDK_INT >= 19) setTranslucentStatus(false);
        // Registration is required so that addTopicOrPeople receives ChooseContactOrTopicEvent
        // from the chooser screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        id = intent.getLongExtra("id", 0);
        parentId = intent.getLongExtra("parent_id", 0);
        source = intent.getIntExtra("source",-1);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        richEditText = (RichEditText) findViewById(R.id.comment_content_edt);
        tvLeftNum=(TextView)this.findViewById(R.id.tv_left_num);

        // The count is computed once before the watcher is attached, so the label is correct for
        // any text already in the field; an empty field shows 400 in gray.
        String content = richEditText.getText().toString();
        int textNum = StringUtils.countLength(content);
        int leftNum=MAX_NUM-textNum;
        tvLeftNum.setText(leftNum+"");
        if(leftNum>=0) {
            tvLeftNum.setTextColor(getResources().getColor(R.color.text_gray));
        }else{
            tvLeftNum.setTextColor(getResources().getColor(R.color.color_red));
        }
        richEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recounts the whole text on every change rather than applying the delta. If
                // countLength returns 405, the label shows -5 in red, and commnet will reject the
                // text.
                String content=s.toString();
                int textNum=StringUtils.countLength(content);

                int leftNum=MAX_NUM-textNum;
                if(leftNum>=0) {
                    tvLeftNum.setTextColor(getResources().getColor(R.color.text_gray));
                }else{
                    tvLeftNum.setTextColor(getResources().getColor(R.color.color_red));
                }
                tvLeftNum.setText((MAX_NUM-textNum)+"");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });//剩余字符数量统计
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        // Replaces the back arrow with a text cancel button on the left, with the publish action
        // on the right.
        iToolbar.getBackImg().setVisibility(View.GONE);
        iToolbar.setLeftText(R.string.default_cancel);
        iToolbar.setMiddleText(R.string.item_comment);

        ((TextView) iToolbar.getRightView()).setText(R.string.default_publish);
        iToolbar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commnet();
            }
        });
    }

    private void commnet() {
        String content = richEditText.getText().toString();
        // Empty text is rejected before any request is built.
        if (TextUtils.isEmpty(content)) {
            showEdnToast("内容不能为空");
            return;
        }
        // Uses the same countLength measure as the counter, so a negative counter always means
        // this check fails.
        if(StringUtils.countLength(content) > MAX_NUM){
            showEdnToast("内容不能超过200个汉字");
            return;
        }
        String url = "";
        RequestImp imp = null;
        // Source 4 uses the activity endpoint. All other sources use the feed endpoint with no
        // public-page id, unlike replies sent from CommentAdapter.
        if (source == 4) {
            url = "v3/activity/comment/save";
            imp = RequestCreator.actionComment(id, parentId, content);
        } else {
            url = "v3/feed/comment/save";
            imp = RequestCreator.comment(id, parentId, content, null);
        }
        // Both branches above set a non-empty url and a request, so the post is always sent once
        // validation passes.
        if(!TextUtils.isEmpty(url)&&imp!=null)
            NetClient.post(url, imp, String.class, new HttpDataCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    // The screen closes before the event is posted, and listeners use id, parentId
                    // and source to decide what to refresh.
                    finish();
                    EventBus.getDefault().post(new CommentEvent(true, id, parentId,source));
                    showNormToast("评论成功");
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    showEdnToast(errMsg);
                }

                @Override
                public void onStart() {
                    showLoadingDialog("评论中...");
                }

                @Override
                public void onFinish() {
                    dismissLoadingDialog();
                }
            });
    }

    @Override
    public void initListeners() {
        super.initListeners();
        richEditText.setOnSpecialCharAppearListener(new RichEditText.OnSpecialCharAppearListener() {
            @Override
            public void onSpecialCharAppear(CharSequence specialChar) {
                // "@" opens the contact chooser in multiple-selection mode; its result comes back
                // through addTopicOrPeople. "#" currently does nothing.
                switch (specialChar.toString()) {
                    case "@":
                        UIHelper.goChooseContactOrTopicAty(activity, BaseAddInfoFragment.TYPE_CONTACT_NEW,Constant.ChooseMode.MULTIPLE);
                        break;
                    case "#":
                        break;
                }
            }
        });
    }


    /**
     * Delivered on the main thread because the handler edits the text view.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void addTopicOrPeople(ChooseContactOrTopicEvent event) {
        if (event.getData() == null) return;

        int pageSource = event.getType();
        // The cursor position is read before any edit; it normally sits just after the "@" or "#"
        // that opened the chooser.
        int curPos = richEditText.getSelectionStart();
        switch (pageSource) {
            case BaseAddInfoFragment.TYPE_CONTACT_NEW://评论选择好友
            case BaseAddInfoFragment.TYPE_CONTACT:
                List<Object> members = event.getData();
                if (members != null && members.size() > 0) {
                    StringBuffer stringBuffer = new StringBuffer(richEditText.getText().toString());
                    int insertLen = 0;
                    // Deletes the character just before the cursor, which is the trigger
                    // character. With cursor 0 there is nothing to delete, and curPos becomes 1 so
                    // that curPos - 1 gives insertion index 0. Example: "hi @" with cursor 4
                    // becomes "hi " and inserts at index 3.
                    if (curPos > 0) {
                        stringBuffer.delete(curPos - 1, curPos);//删除光标前触发选择的@
                    } else {
                        curPos = 1;
                    }
                    // The class of the first element decides whether every item is handled as a
                    // User or as a PublicPage. Any other type inserts nothing, but the trigger
                    // character is still removed.
                    if (User.class.isAssignableFrom(members.get(0).getClass())) {
                        // Items are walked backwards and each is inserted at the same index, so
                        // the final order matches the list order. For [A, B], "@B " is inserted
                        // first and then "@A " in front of it, giving "@A @B ".
                        for (int i = members.size() - 1; i >= 0; i--) {
                            User user = (User) members.get(i);
                            String insertStr = "@".concat(user.getNickname()).concat(" ");
                            stringBuffer.insert(curPos - 1, insertStr);
                            insertLen += insertStr.length();
                        }
                    } else if (PublicPage.class.isAssignableFrom(members.get(0).getClass())) {
                        for (int i = members.size() - 1; i >= 0; i--) {
                            PublicPage publicPage = (PublicPage) members.get(i);
                            String insertStr = "@".concat(publicPage.getName()).concat(" ");
                            stringBuffer.insert(curPos - 1, insertStr);
                            insertLen += insertStr.length();
                        }
                    }
                    // Replaces the whole text with the rebuilt string.
                    richEditText.setRichText(stringBuffer.toString());
                    // Places the cursor after the inserted block, at curPos - 1 + insertLen.
                    // Example: curPos 4 plus "@A @B " (6 characters) gives selection 9.
                    if (insertLen > 0)
                        richEditText.setSelection(curPos + insertLen - 1);
                }

                break;
            // Same delete-then-insert steps as the contact case, with "#" before each topic name.
            case BaseAddInfoFragment.TYPE_TOPIC_IN_CONTENT://评论选择话题
                List<Topic> topicList = event.getData();

                if (topicList != null && !topicList.isEmpty()) {
                    StringBuffer stringBuffer = new StringBuffer(richEditText.getText().toString());
                    int insertLen = 0;
                    if (curPos > 0) {
                        stringBuffer.delete(curPos - 1, curPos);//删除光标前触发选择的#
                    } else {
                        curPos = 1;
                    }
                    for (int i = topicList.size() - 1; i >= 0; i--) {
                        Topic topic = topicList.get(i);
                        String insertStr = "#".concat(topic.getName()).concat(" ");
                        stringBuffer.insert(curPos - 1, insertStr);
                        insertLen += insertStr.length();
                    }
                    richEditText.setRichText(stringBuffer.toString());
                    if (insertLen > 0)
                        richEditText.setSelection(curPos + insertLen - 1);
                }
                break;
        }

    }
}
