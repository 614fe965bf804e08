/*
 * Shared base for the publish screens: it holds a title editor, a rich content editor, a grid of
 * chosen sports with a popup listing every sport from the server, a flow layout of topics, and an
 * emoji panel that takes turns with the soft keyboard. newInstance picks a subclass by type,
 * onViewCreated binds the views and then defaultInit wires the listeners, and onLoad fills the
 * editors from the latest draft saved for sourceType. Choices made on other screens come back as
 * EventBus events, which update the adapters or insert @ and # text at the cursor. showState
 * records which input area is shown, and within this class only setFaceState assigns it. For an
 * existing feedItem, updateFeed compares the edits against it and posts an update, while
 * savePublishDraft stores the draft that onLoad reads back.
 */
package com.obrinor.app.business.publish.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseFragment;
import com.obrinor.app.business.publish.PublishTopicsAdapter;
import com.obrinor.app.business.search.HistoryUtils;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.view.FlowLayout;
import com.obrinor.app.component.view.IRecyclerView;
import com.obrinor.app.component.view.KeyboardLayout;
import com.obrinor.app.component.widget.IPopupWindow;
import com.obrinor.app.component.widget.QQFacePanel;
import com.obrinor.app.component.widget.RichEditText;
import com.obrinor.app.event.ChooseContactOrTopicEvent;
import com.obrinor.app.event.FeedEvent;
import com.obrinor.app.event.SportItemClickEvent;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.PublishBean;
import com.obrinor.app.model.PublishDraftBean;
import com.obrinor.app.model.SportsItemBean;
import com.obrinor.app.model.Topic;
import com.obrinor.app.model.User;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.DraftUtil;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BasePublishFragment extends BaseFragment {

    /**
     * 列表项间距
     */
    final int space = DisplayUtil.dip2px(5);

    /**
     * The three input-area states held in showState: nothing shown, emoji panel shown, or soft
     * keyboard shown. Only their differences matter, because setFaceState switches on them.
     */
    private static final int STATE_HIDE = 0x0010;
    private static final int STATE_FACE = 0x0011;
    private static final int STATE_SOFT = 0x0012;

    protected EditText titleEdt;
    protected RichEditText contentEdt;
    protected IRecyclerView sportsRV;
    protected SelectSportAdapter mineSportAdapter, allSportAdapter;
    protected ImageView addSportTv;
    protected FlowLayout topicsFL;
    protected TextView addInTopicTv;
    protected PublishTopicsAdapter topicsAdapter;
    protected ImageView addTopicTv;
    protected View topicLayout;
    protected QQFacePanel qqFacePanel;
    /**
     * Starts as STATE_HIDE, so the first switch to STATE_SOFT skips the height lock in
     * setFaceState.
     */
    protected int showState = STATE_HIDE;
    protected View faceLayout;
    protected ImageView faceImg;
    protected ImageView atImg;
    protected PublishBean publishBean;
    protected InputMethodManager imm;
    protected View spaceView;
    protected KeyboardLayout keyboardLayout;
    protected FeedItem feedItem;
    protected boolean isEditFeed;
    /**
     * Chooses the focus behaviour of the content editor. The value 3 makes the keyboard follow
     * focus, and any other value shows the keyboard on every tap. The value comes from
     * setSourceType and also keys the draft storage.
     */
    protected int type;

    protected long userId;

    /**
     * Opens the topic chooser and passes along the topics now shown, or null while no topic
     * adapter exists. The result comes back through addTopicOrPeople as TYPE_TOPIC. The same
     * listener is attached to three views in defaultInit.
     */
    private View.OnClickListener addTopicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(activity, "add_topic");
            UIHelper.goChooseContactOrTopicAty(activity, BaseAddInfoFragment.TYPE_TOPIC,
                    Constant.ChooseMode.PUBLISH_TOPIC, topicsAdapter == null ? null : topicsAdapter.getDatas(), 10);
        }
    };


    private View.OnClickListener addSportListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSelectPop();
        }
    };
    protected int sourceType;

    /**
     * Maps 1, 2 and 3 to the photo, video and article subclasses. Any other value returns null, so
     * callers must handle a null fragment.
     */
    public static BasePublishFragment newInstance(int type) {
        BasePublishFragment fragment;
        switch (type) {
            case 1:
                fragment = new PublishPhotoFragment();
                break;
            case 2:
                fragment = new PublishVideoFragment();
                break;
            case 3:
                fragment = new PublishArticleFragment();
                break;
            default:
                fragment = null;
                break;

        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets onSportItemClick and addTopicOrPeople receive events on the main
        // thread for the whole life of the fragment.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
        }
        // userId keeps its default of 0 when no user is logged in.
        LoginUser loginUser = IApplication.getInstance().getLoginUser();
        if (loginUser != null) {
            userId = loginUser.id;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(activity).inflate(R.layout.base_publish, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view lookups below must finish before defaultInit, because every listener it
        // installs dereferences these fields.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        titleEdt = (EditText) view.findViewById(R.id.publish_title_edt);
        contentEdt = (RichEditText) view.findViewById(R.id.publish_content_edt);
        sportsRV = (IRecyclerView) view.findViewById(R.id.publish_sports_recylerview);
        addSportTv = (ImageView) view.findViewById(R.id.publish_sports_add_img);
        topicsFL = (FlowLayout) view.findViewById(R.id.publish_topic_layout);
        addInTopicTv = (TextView) view.findViewById(R.id.publish_topic_add_in_tv);
        addTopicTv = (ImageView) view.findViewById(R.id.publish_topic_add_img);
        topicLayout = view.findViewById(R.id.topic_layout);

        faceLayout = view.findViewById(R.id.face_soft_layout);
        qqFacePanel = (QQFacePanel) view.findViewById(R.id.face_panel);
        faceImg = (ImageView) view.findViewById(R.id.face_soft_img);
        atImg = (ImageView) view.findViewById(R.id.at_img);
        spaceView = view.findViewById(R.id.space_view);
        keyboardLayout = (KeyboardLayout) view.findViewById(R.id.keyboard_layout);


        defaultInit();
    }


    /**
     * Connects the emoji panel to the content editor and installs every input listener. The result
     * is a small state machine: taps, focus changes, the emoji button and keyboard size changes
     * all go through setFaceState.
     */
    protected void defaultInit() {
        qqFacePanel.setupWithEditText(contentEdt);
        //处理特殊字符 @
        contentEdt.setOnSpecialCharAppearListener(new RichEditText.OnSpecialCharAppearListener() {
            @Override
            public void onSpecialCharAppear(CharSequence c) {
                // Typing @ opens the multi-select contact chooser. When the choice returns,
                // addTopicOrPeople removes the typed @ before the cursor and inserts the names
                // there. A # falls through and does nothing here.
                switch (c.toString()) {
                    case "@":
                        UIHelper.goChooseContactOrTopicAty(activity, BaseAddInfoFragment.TYPE_CONTACT_NEW, Constant.ChooseMode.MULTIPLE);
                        break;
                    case "#":
                    default:
                        break;
                }
            }
        });
        sportsRV.setLayoutManager(new GridLayoutManager(activity, 4));
        // Only the bottom offset is set, so the rows are separated vertically and the columns get
        // no extra gap.
        sportsRV.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = space;
            }
        });
        sportsRV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any finger-up on the sports grid opens the popup of all sports. Returning false
                // lets the grid still handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showSelectPop();
                }
                return false;
            }
        });
        addSportTv.setOnClickListener(addSportListener);
        addInTopicTv.setOnClickListener(addTopicListener);
        addTopicTv.setOnClickListener(addTopicListener);
        topicLayout.setOnClickListener(addTopicListener);
        contentEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // For sourceType 3 a tap shows the keyboard only when the editor already
                        // has focus, and hides everything otherwise. For other types each tap
                        // brings the keyboard back unless it is already showing.
                        switch (sourceType) {
                            case 3:
                                if (contentEdt.isFocused()) {
                                    if (showState != STATE_SOFT) {
                                        setFaceState(STATE_SOFT);
                                    }
                                } else {
                                    setFaceState(STATE_HIDE);
                                }
                                break;
                            default:
                                if (showState != STATE_SOFT) {
                                    setFaceState(STATE_SOFT);
                                }
                                break;
                        }
                        break;
                }
                return false;
            }
        });
        faceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换
                if (showState != STATE_FACE) {
                    setFaceState(STATE_FACE);
                } else if (showState != STATE_SOFT) {
                    setFaceState(STATE_SOFT);
                }


            }
        });
        keyboardLayout.setOnSizeChangedListener(new KeyboardLayout.onKeyboardSizeChangedListener() {
            @Override
            public void onChanged(boolean isShowing, int keyboardHeight) {
                //键盘隐藏
                if (!isShowing) {
                    // Only a keyboard that closes in STATE_SOFT collapses the area. In STATE_FACE
                    // the keyboard is closed on purpose to make room for the panel, so that state
                    // is kept.
                    if (showState == STATE_SOFT) {//收缩
                        setFaceState(STATE_HIDE);
                    }
                }
            }
        });
        //文章类型下根据焦点切换键盘状态
        contentEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only sourceType 3 reacts to focus. Gaining focus shows the keyboard and losing
                // it hides both the keyboard and the emoji panel, so moving to the title field
                // closes them.
                switch (sourceType) {
                    case 3:
                        if (hasFocus) {
                            if (showState != STATE_SOFT) {
                                setFaceState(STATE_SOFT);
                            }
                        } else {
                            setFaceState(STATE_HIDE);
                        }
                        break;
                }
            }
        });
        atImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.goChooseContactOrTopicAty(activity, BaseAddInfoFragment.TYPE_CONTACT_NEW, Constant.ChooseMode.MULTIPLE);
            }
        });
        // Clicking the panel's control view collapses the whole input area to STATE_HIDE.
        qqFacePanel.setControlClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFaceState(STATE_HIDE);
            }
        });
    }


    /**
     * Each subclass supplies its own publishing, using the fields and the getTopics and
     * savePublishDraft helpers kept here.
     */
    public abstract void publish();

    /**
     * Applies the visible changes for the target state and then records it in showState. The
     * previous value of showState therefore still decides the height locking inside the switch.
     */
    private void setFaceState(int state) {
        switch (state) {
            case STATE_FACE:
                // Fixes spaceView at its current pixel height while the keyboard closes and the
                // panel opens, so the content above does not resize between the two. The fix is
                // released 100 ms later by unlockContentHeightDelayed.
                lockContentHeight();   //显示表情面板时锁定内容高度
                faceLayout.setVisibility(View.VISIBLE);
                faceImg.setSelected(true);
                imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The panel is sized to the stored keyboard height and shown after 100 ms, once
                // hideSoftInputFromWindow has been issued, so it takes the place of the keyboard
                // at the same height.
                faceImg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        qqFacePanel.getLayoutParams().height = DisplayUtil.getKeyboardHeight();
                        qqFacePanel.setVisibility(View.VISIBLE);
                    }
                }, 100);
                unlockContentHeightDelayed();//延迟释放内容高度
                break;
            case STATE_SOFT:
                // The lock is applied only when switching from the emoji panel or from the
                // keyboard itself. Coming from STATE_HIDE there is no panel whose space must be
                // kept while the keyboard opens.
                if (showState != STATE_HIDE) {
                    lockContentHeight();
                }
                faceLayout.setVisibility(View.VISIBLE);
                faceImg.setSelected(false);
                qqFacePanel.setVisibility(View.GONE);
                imm.showSoftInput(contentEdt, 0);
                if (showState != STATE_HIDE) {
                    unlockContentHeightDelayed();
                }
                break;
            case STATE_HIDE:
                // Restores the flexible weight of spaceView 100 ms later, so a lock left by an
                // earlier switch is always released before the area is hidden.
                unlockContentHeightDelayed();
                faceLayout.setVisibility(View.GONE);
                faceImg.setSelected(false);
                qqFacePanel.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            default:
                break;
        }
        showState = state;
    }

    /**
     * Fills the editors when the page loads. The latest draft for sourceType is used first, with
     * the user's favourite sports and the app-wide "selected_topics" as fallbacks.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        //发布的缓存处理


        List<SportsItemBean> sportsItemBeanList;
        // The starting topics come from shared app data. A non-empty topic list in the draft
        // replaces them.
        List<Topic> topicList = (List<Topic>) IApplication.getInstance().getAppData("selected_topics");
        PublishDraftBean draftBean = DraftUtil.getRecentPushlishDraft(sourceType);
        if (draftBean != null) {
            PublishBean bean = draftBean.publishBean;

            // savePublishDraft stores either one selected sport or an empty list. An empty list
            // falls back to the favourite sports of loginUser, just as when no draft exists.
            if (bean.getSportsList() != null && bean.getSportsList().size() > 0) {
                sportsItemBeanList = bean.getSportsList();
            } else {
                sportsItemBeanList = loginUser.getLoveSport();
            }

            if (bean.getTopics() != null && bean.getTopics().size() > 0) {
                topicList = bean.getTopics();
            }

            if (!TextUtils.isEmpty(bean.getContent())) {
                contentEdt.setText(bean.getContent());
                // The cursor goes to the end of the restored text. For example, content "hello"
                // gives selection 5.
                contentEdt.setSelection(bean.getContent().length());
            }

            if (!TextUtils.isEmpty(bean.getTitle())) {
                titleEdt.setText(bean.getTitle());
                titleEdt.setSelection(bean.getTitle().length());
            }

        } else {
            sportsItemBeanList = loginUser.getLoveSport();
        }


        //填充初始数据
        mineSportAdapter = new SelectSportAdapter(activity, sportsItemBeanList);
        sportsRV.setAdapter(mineSportAdapter);
        // When no topics exist, topicsAdapter stays null and addInTopicTv keeps its visibility
        // from the layout. getTopics then returns null until a choice arrives.
        if (topicList != null && !topicList.isEmpty()) {
            addInTopicTv.setVisibility(View.GONE);
            topicsFL.setVisibility(View.VISIBLE);
            topicsAdapter = new PublishTopicsAdapter(activity, topicList);
            topicsFL.setAdapter(topicsAdapter);
        }

    }


    /**
     * Handles clicks from either sports adapter, and the event type tells them apart. TYPE_MINE
     * items come from the grid on the page, and the other items come from the popup of all sports.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSportItemClick(SportItemClickEvent event) {
        int position = event.getPosition();
        if (event.type == SportItemClickEvent.TYPE_MINE) {//删除模式
            int len = mineSportAdapter.getItemCount();
            // The range arguments depend on where the clicked item sits. With 5 items, position 0
            // gives (0, 4), position 4 gives (4, 4), and position 2 gives (2, 5).
            if (position == 0) {
                mineSportAdapter.notifyItemRangeRemove(0, len - 1);
            } else if (position == len - 1) {
                mineSportAdapter.notifyItemRangeRemove(len - 1, len - 1);
            } else {
                mineSportAdapter.notifyItemRangeRemove(position, len);
            }

        } else {//添加模式
            // A popup choice refreshes the page grid through checkData and notifyItemChange with
            // the chosen sport at 0, redraws the popup grid and closes the popup. This branch
            // relies on showSelectPop having created allSportAdapter and allSportPop.
            SportsItemBean sport = event.getItemBean();
            mineSportAdapter.checkData();
            mineSportAdapter.notifyItemChange(sport, 0);
            allSportAdapter.notifyDataSetChanged();
            allSportPop.dismiss();
        }
        // After either kind of change, an analytics event records the name of the sport that is
        // now selected, if there is one.
        if (null != mineSportAdapter.getSelectData()) {
            MobclickAgent.onEvent(activity, "add_sports", mineSportAdapter.getSelectData().typeName);
        }
    }

    /**
     * Receives results from the contact and topic chooser. Contacts and in-content topics become
     * text inserted at the cursor, while TYPE_TOPIC replaces the topic list under the editors.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void addTopicOrPeople(ChooseContactOrTopicEvent event) {
        if (event.getData() == null) {
            return;
        }
        // An event with a non-empty fromTag is handled only by the fragment whose simple class
        // name matches it. Events with an empty tag reach every registered publish fragment.
        if (!TextUtils.isEmpty(event.fromTag) && !TextUtils.equals(event.fromTag, this.getClass().getSimpleName())) {
            return;
        }

        // This local type shadows the field of the same name and holds only the event's kind.
        int type = event.getType();
        int cursorIndex = contentEdt.getSelectionStart();
        switch (type) {
            case BaseAddInfoFragment.TYPE_CONTACT:
            case BaseAddInfoFragment.TYPE_CONTACT_NEW://关注的人
                List<Object> chooseList = event.getData();
                if (null == chooseList || chooseList.isEmpty()) {
                    return;
                }
                StringBuffer sb = new StringBuffer(contentEdt.getText().toString());
                int itemLen = 0;

                String text;
                // Drops the @ that the user typed to open the chooser, so the inserted text does
                // not begin with a doubled @. For example, "hi @" with the cursor at 4 becomes "hi
                // " with the cursor at 3.
                if (cursorIndex > 0 && sb.charAt(cursorIndex - 1) == '@') {
                    //移除@
                    sb.delete(cursorIndex - 1, cursorIndex);
                    cursorIndex--;
                }

                // The class of the first element decides the kind of every element in the list. A
                // list whose first element is neither a User nor a PublicPage inserts nothing but
                // is still added to saveContactList.
                if (User.class.isAssignableFrom(chooseList.get(0).getClass())) {//User数据
                    // Items are inserted from last to first at the same index, so they end up in
                    // list order. For example, [A, B] at 3 gives "hi @A @B ", itemLen is 6, and
                    // the cursor moves to 9.
                    for (int i = chooseList.size() - 1; i >= 0; i--) {
                        text = "@".concat(((User) chooseList.get(i)).getNickname()).concat(" ");
                        sb.insert(cursorIndex, text);
                        itemLen += text.length();
                    }
                } else if (PublicPage.class.isAssignableFrom(chooseList.get(0).getClass())) {//PublicPage数据
                    for (int i = chooseList.size() - 1; i >= 0; i--) {
                        text = "@".concat(((PublicPage) chooseList.get(i)).getName()).concat(" ");
                        sb.insert(cursorIndex, text);
                        itemLen += text.length();
                    }
                }


                contentEdt.setRichText(sb.toString());
                if (itemLen > 0) {
                    contentEdt.setSelection(cursorIndex + itemLen);
                }


                // Chosen contacts build up across events. Nothing in this class removes entries,
                // so deleting a mention from the text leaves it in the list.
                if (saveContactList == null) {
                    saveContactList = new ArrayList<>();
                }
                saveContactList.addAll(chooseList);
                break;
            case BaseAddInfoFragment.TYPE_TOPIC://可添加多个话题
                List<Topic> topics = event.getData();
                // An empty choice clears the topic adapter and shows the "add" prompt again, so
                // deselecting every topic in the chooser removes them from the page.
                if (null == topics || topics.isEmpty()) {
                    if (topicsAdapter != null) {
                        topicsAdapter.clear();
                        topicsFL.updataData(topicsAdapter);
                    }
                    addInTopicTv.setVisibility(View.VISIBLE);
                    return;
                }
                // The first non-empty choice creates the adapter and shows the flow layout. Later
                // choices replace its data and refresh the same layout.
                if (topicsAdapter == null) {
                    topicsFL.setVisibility(View.VISIBLE);
                    topicsAdapter = new PublishTopicsAdapter(activity, topics);
                    topicsFL.setAdapter(topicsAdapter);
                } else {
                    topicsAdapter.setTopics(topics);
                    topicsFL.updataData(topicsAdapter);
                }
                addInTopicTv.setVisibility(View.GONE);
                break;
            case BaseAddInfoFragment.TYPE_TOPIC_IN_CONTENT://结果插入正文
                List<Topic> topicsInContent = event.getData();
                if (null == topicsInContent || topicsInContent.isEmpty()) {
                    return;
                }
                sb = new StringBuffer(contentEdt.getText().toString());
                itemLen = 0;
                // Works like the contact case: a # typed just before the cursor is removed, and
                // each topic is inserted as "#name " in list order. The cursor is placed after the
                // last inserted topic.
                if (cursorIndex > 0 && sb.charAt(cursorIndex - 1) == '#') {
                    //移除#
                    sb.delete(cursorIndex - 1, cursorIndex);
                    cursorIndex--;
                }
                for (int i = topicsInContent.size() - 1; i >= 0; i--) {
                    text = "#".concat(topicsInContent.get(i).getName()).concat(" ");
                    sb.insert(cursorIndex, text);
                    itemLen += text.length();
                }
                contentEdt.setRichText(sb.toString());
                if (itemLen > 0) {
                    contentEdt.setSelection(cursorIndex + itemLen);
                }
                break;
        }
    }


    @Override
    public String getPageTitle() {
        return null;
    }


    /**
     * Built lazily by showSelectPop and cleared again when loading the sport list fails.
     * onSportItemClick dismisses it after a choice.
     */
    protected IPopupWindow allSportPop;

    private void showSelectPop() {
        // The popup and its sport request are built on the first call and again after a failed
        // load; other calls show the same popup again.
        if (allSportPop == null) {
            allSportPop = new IPopupWindow(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_select_sport, null);
            final IRecyclerView recyclerView = (IRecyclerView) contentView.findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Every cell except those in the fourth column gets a right gap of two spaces.
                    // For example, positions 0, 1 and 2 get space * 2, and position 3 gets none
                    // because (3 + 1) % 4 is 0.
                    int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                    if ((position + 1) % 4 != 0) {
                        outRect.right = space * 2;
                    }
                    outRect.top = space;
                    outRect.bottom = space;
                }
            });
            allSportPop.setContentView(contentView);
            RequestImp requestImp = new RequestImp();
            TypeToken<List<SportsItemBean>> typeToken = new TypeToken<List<SportsItemBean>>() {
            };
            NetClient.post4List("v3/sport_type/all", requestImp, null, typeToken, new HttpDataCallback<List<SportsItemBean>>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(List<SportsItemBean> data) {
                    // allSportAdapter exists only after this callback. Until the request succeeds
                    // the popup shows an empty grid, and loadAllSports checks this adapter for
                    // null.
                    allSportAdapter = new SelectSportAdapter(activity, data).setType(SportItemClickEvent.TYPE_ALL);
                    recyclerView.setAdapter(allSportAdapter);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // On failure the popup is dropped so the next call rebuilds it and requests
                    // the list again.
                    activity.showEdnToast(msg);
                    if (allSportPop != null) {
                        allSportPop.dismiss();
                        allSportPop = null;
                    }

                }

                @Override
                public void onFinish() {

                }
            }, 3);
        }
        // A failure reported at once, e.g. without a network, has already dropped the popup.
        if (allSportPop != null) {
            allSportPop.showAsDropDown(addSportTv);
        }
    }

    /**
     * Returns the live list of the topic adapter, or null when no topics have ever been shown.
     * updateFeed, update and the topic chooser all read it here.
     */
    public List<Topic> getTopics() {
        return topicsAdapter != null ? topicsAdapter.getDatas() : null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Should be called before onLoad and before the first tap, since both the draft key and the
     * focus handling read sourceType.
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * 锁定内容高度
     */
    private void lockContentHeight() {
        // Replaces the weight with the current measured height, so spaceView stops stretching and
        // the views above it keep their size while the bottom area changes.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spaceView.getLayoutParams();
        params.height = spaceView.getHeight();
        params.weight = 0.0F;
    }

    /**
     * 释放被锁定的内容高度
     */
    private void unlockContentHeightDelayed() {
        // Posted with a delay so the weight returns only after the keyboard or panel change has
        // been laid out. If a lock and an unlock come close together, the unlock still runs last.
        faceLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout.LayoutParams) spaceView.getLayoutParams()).weight = 1.0F;
            }
        }, 100L);
    }


    /**
     * Scans the sport list that loadAllSports stored under "obj_all_sport" for a matching id. It
     * returns null when the cache is empty or no sport matches.
     */
    protected SportsItemBean getSportById(long id) {

        List<SportsItemBean> list = (List<SportsItemBean>) LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE)
                .find("obj_all_sport");
        if (null != list) {
            for (SportsItemBean data : list
                    ) {
                if (id == data.id) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Fetches every sport, caches the list for getSportById, and then marks the sport of the feed
     * being edited as selected in both grids.
     */
    protected void loadAllSports() {
        RequestImp requestImp = new RequestImp();
        TypeToken<List<SportsItemBean>> typeToken = new TypeToken<List<SportsItemBean>>() {
        };

        NetClient.post4List("v3/sport_type/all", requestImp, null, typeToken, new DefHttpDataCallBack<List<SportsItemBean>>() {
            @Override
            public void onSuccess(List<SportsItemBean> data) {
                if (null != data) {
                    //保存到缓存
                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put("obj_all_sport", data);
                    // The response is stored first so the lookup sees this list. feedItem must be
                    // set; a feed without a sport type preselects nothing.
                    SportsItemBean sp = feedItem.getSportType() == null ? null : getSportById(feedItem.getSportType());
                    if (null != sp) {
                        sp.setIsSelect(true);
                        mineSportAdapter.checkData();
                        mineSportAdapter.notifyItemChange(sp, 0);
                        if (allSportAdapter != null) {
                            allSportAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }, 3);
    }


    /**
     * Publishes the edits to an existing feed and does nothing without feedItem. When content,
     * sport and topics all equal the stored feed, it first asks for confirmation and calls update
     * only if the user confirms.
     */
    protected void updateFeed() {
        if (feedItem != null) {
            //判断feed经过编辑之后有无修改
            SportsItemBean sportsBeanSelect = mineSportAdapter.getSelectData();
            // -1 stands for no sport on both sides. A feed without a sport type and a page with no
            // selection therefore count as equal.
            long sportId;
            if (sportsBeanSelect == null) {
                sportId = -1;
            } else {
                sportId = sportsBeanSelect.getId();
            }

            // Topic equality is delegated to isTopicsEquals, which also decides the case where one
            // list is null.
            if (TextUtils.equals(feedItem.getContent(), contentEdt.getText().toString())
                    && sportId == (feedItem.getSportType() == null ? -1 : feedItem.getSportType())
                    && isTopicsEquals(feedItem.getTopicBeans(), getTopics())) {
                //没任何修改
                UIHelper.showCenterDialogWithCancleCallback(activity,
                        "内容没有任何修改，确认发布吗？",
                        null,
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                update();
                            }
                        },
                        null,
                        true);
            } else {
                update();
            }

        }
    }

    /**
     * Writes the page state into feedItem, records the topics in search history, and posts the
     * update. On success it broadcasts a FeedEvent and closes the activity.
     */
    private void update() {

        SportsItemBean sportsBeanSelect = mineSportAdapter.getSelectData();
        Long sportId;
        if (sportsBeanSelect == null) {
            sportId = null;
        } else {
            sportId = sportsBeanSelect.getId();
        }

        feedItem.setContent(contentEdt.getText().toString());
        // Converts the Long id to Integer by way of its decimal text. For example, 12L becomes
        // "12" and then 12, and null stays null.
        feedItem.setSportType(sportId == null ? null : Integer.parseInt("" + sportId));
        // getTopics is read on every use rather than cached, so each use sees the current topic
        // adapter. A null result clears the feed's topics.
        if (getTopics() != null) {
            List<String> strings = new ArrayList<>();
            for (Topic topic : getTopics()
                    ) {
                strings.add(topic.getName());
            }
            feedItem.setTopics(strings);
        } else {
            feedItem.setTopics(null);
        }

        HistoryUtils.addTopics(getTopics());

        RequestImp requestImp = RequestCreator.updateFeed(feedItem.getId(),
                feedItem.getType(),
                null,
                feedItem.getContent(),
                sportId,
                feedItem.getTopics());
        NetClient.post("v3/feed/update", requestImp, String.class, new HttpDataCallback<String>() {
            @Override
            public void onStart() {
                activity.showLoadingDialog("动态更新中...");
            }

            @Override
            public void onSuccess(String data) {
                activity.showEdnToast("更新成功！");
                // Other screens subscribed to FeedEvent receive the edited feedItem before the
                // activity finishes.
                EventBus.getDefault().post(new FeedEvent(feedItem, FeedEvent.FeedOperateType.UPDATE));
                activity.finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Shows the server message when one is present, and a fixed fallback text when the
                // message is empty.
                msg = TextUtils.isEmpty(msg) ? "更新失败" : msg;
                activity.showEdnToast(msg);
            }

            @Override
            public void onFinish() {
                activity.dismissLoadingDialog();
            }
        });
    }


    /**
     * Two null lists count as equal and a single null counts as different. Otherwise List.equals
     * compares the lists element by element in order, so the same topics in another order differ.
     */
    private boolean isTopicsEquals(List<Topic> topics1, List<Topic> topics2) {
        if (topics1 == null && topics2 == null) {
            return true;
        } else if ((topics1 == null && topics2 != null)
                || (topics1 != null && topics2 == null)) {
            return false;
        } else if (topics1 != null && topics2 != null) {
            return topics1.equals(topics2);
        }
        return false;
    }

    public void onNewIntent(Intent intent) {

    }

    /**
     * 已选择的联系人或公共主页
     */
    protected List<Object> saveContactList;

    /**
     * Saves the current page state as the draft for sourceType, stamped with the current time, and
     * onLoad reads it back. This local publishBean shadows the field and is not assigned to it.
     */
    public void savePublishDraft() {
        //保存到草稿箱
        String title = titleEdt.getText().toString();
        String content = contentEdt.getText().toString();

        List<Topic> topicList = null;
        if (null != topicsAdapter) {
            topicList = topicsAdapter.getDatas();
        }

        SportsItemBean mSelectSport = null;
        if (null != mineSportAdapter) {
            mSelectSport = mineSportAdapter.getSelectData();
        }

        PublishBean publishBean = new PublishBean(sourceType);
        publishBean.setContent(content);
        publishBean.setTitle(title);
        publishBean.setTopics(topicList);
        // Stores at most one sport, the current selection. An empty list makes onLoad fall back to
        // the user's favourite sports.
        List<SportsItemBean> list = new ArrayList<>();
        if (mSelectSport != null) {
            list.add(mSelectSport);
        }
        publishBean.setSportsList(list);
        PublishDraftBean draftBean = new PublishDraftBean();
        draftBean.publishBean = publishBean;
        draftBean.time = System.currentTimeMillis();
        DraftUtil.putPushlishDrafts(sourceType, draftBean);
    }
}
