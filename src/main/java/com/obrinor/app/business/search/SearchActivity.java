/*
 * Runs a search screen that keeps a history, a suggestion and a result fragment in one container
 * and shows one at a time through switchFragment. onIntent reads the search type, local-search
 * flag, source data and from-tag from the intent, and switchFragment later passes these to the
 * fragments it creates. Typing in the toolbar field picks a fragment: for type 0 it shows history
 * when the field is empty and suggestions otherwise, and for local search it filters the result
 * list. The IME search action and EventBus keyword events both go through doSearch, which checks
 * the keyword, records it in history and shows results. Result item click events open a user or
 * public page home, but only for type 0.
 */
package com.obrinor.app.business.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseSearchFragment;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.event.SearchKeywordEvent;
import com.obrinor.app.event.SearchResultItemEvent;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.User;
import com.obrinor.app.utils.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

/**
 * Description: 通用搜索界面
 */
public class SearchActivity extends BaseToolBarActivity {

    /**
     * Selectors for switchFragment, one for each fragment that can occupy the search container.
     */
    static final int TYPE_HISTORY = 0x11;
    static final int TYPE_ADVISE = 0x12;
    static final int TYPE_RESULT = 0x13;

    /**
     * 搜索类型
     */
    private int searchType = -1;

    /**
     * The history and suggestion fragments are created once and then only hidden or shown.
     * resultFragment is removed and set to null on every switch unless localSearch is set.
     */
    private AdviseFragment adviseFragment;
    private HistoryFragment historyFragment;
    private BaseSearchFragment resultFragment;
    private FragmentManager fragmentManager;
    /**
     * Keyword handed to the result fragment when it is created or refreshed by switchFragment, so
     * it must be set before switchFragment(TYPE_RESULT).
     */
    private String keyword;
    private TextView tvSearchCancel;
    private EditText edSearch;
    /**
     * 标识是否是用户手动输入
     */
    private boolean fromUser = true;
    /**
     * 用以单独调用搜索界面时的区分标识
     */
    private String fromTag = null;

    /**
     * When true, each text change filters the existing result fragment directly, and that fragment
     * is hidden rather than removed when another fragment is shown.
     */
    private boolean localSearch;
    /**
     * Unchecked cast of the "source_data" extra. It is null when the extra is absent and is passed
     * unchanged to the result fragment.
     */
    private List sourceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_search_act);
        // Needed so the two @Subscribe methods below receive keyword and item-click events on the
        // main thread.
        EventBus.getDefault().register(this);
        // Looks views up with findViewById, so it can only run after setContentView.
        initToolBar("");
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        // A missing "type" extra gives 0, which selects the combined-search path with the history
        // and suggestion fragments.
        searchType = getIntent().getIntExtra("type", 0);
        fragmentManager = getSupportFragmentManager();
        fromTag = getIntent().getStringExtra("from_tag");
        localSearch = getIntent().getBooleanExtra("local_search", false);
        sourceData = (List) getIntent().getSerializableExtra("source_data");
    }

    @Override
    public void onInitViews() {
        super.onInitViews();

    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Only type 0 opens on the history list. Other types show an empty container until the
        // first search.
        if (searchType == 0) {//综合搜索时，默认显示历史搜索页面,其他直接显示结构
            switchFragment(TYPE_HISTORY);
        }
    }


    public void initToolBar(String title) {
        toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        tvSearchCancel = (TextView) findViewById(R.id.tv_search_cancel);
        tvSearchCancel.setOnClickListener(onclk);
        edSearch = (EditText) findViewById(R.id.ed_search);
        setSupportActionBar(toolbar);
        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Any other action returns false so
                // the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//搜索按钮
                    doSearch(edSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        edSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // fromUser is false only while onReceiveSearchKeyword runs doSearch. The watcher
                // skips the text that doSearch sets programmatically and resets the flag.
                if (!fromUser) {
                    fromUser = true;
                    return;
                }

                // For type 8, setText with the '#' removed re-enters this watcher. The nested call
                // sees text with no '#', so the replacement does not repeat.
                if (searchType == 8) {//话题搜索时要把“#”去掉
                    String content = s.toString();
                    if (content.contains("#")) {
                        String newStr = content.replaceAll("#", "");
                        edSearch.setText(newStr);
                        // setText puts the cursor back at the start, so it is moved to the end of
                        // the cleaned text.
                        edSearch.setSelection(newStr.length());
                    }
                }

                // If the result list is already visible it is re-filtered in place. Otherwise the
                // current text becomes the keyword and the result fragment is created or shown.
                if (localSearch) {
                    if (resultFragment != null && resultFragment.isVisible()) {
                        resultFragment.onSearch(s.toString());
                        return;
                    }
                    keyword = s.toString();
                    switchFragment(TYPE_RESULT);
                } else {
                    // Other non-local types do nothing while typing; they react only to an
                    // explicit search.
                    if (searchType == 0) {//综合搜索才做此处理
                        if (TextUtils.isEmpty(s.toString())) {//显示历史界面
                            if (historyFragment == null || !historyFragment.isVisible()) {
                                switchFragment(TYPE_HISTORY);
                            }
                        } else {//显示联想界面
                            // Switching only when the fragment is not already visible stops every
                            // keystroke from committing a new transaction.
                            if (adviseFragment == null || !adviseFragment.isVisible()) {
                                switchFragment(TYPE_ADVISE);
                            }
                            // adviseFragment is non-null here because switchFragment(TYPE_ADVISE)
                            // creates it when it is missing.
                            adviseFragment.updateAdvise(s.toString());
                        }
                    }
                }

            }
        });

    }

    /**
     * 执行搜索
     */
    public void doSearch(String newKeyword) {
        // The keyboard is hidden even when the keyword turns out to be empty and nothing else
        // happens.
        UIHelper.hideSoftInput(this);
        if (!TextUtils.isEmpty(newKeyword)) {
            // For type 8 the counted length must be between 4 and 40. The toast texts count one
            // character as two units, so 3 is rejected and 40 is accepted.
            if (searchType == 8) {
                int length = StringUtils.countLength(newKeyword);
                if (length < 4) {
                    showEdnToast("最少2个字（4个字符）");
                    return;
                } else if (length > 40) {
                    showEdnToast("不能超过20个字（40个字符）");
                    return;
                }
            }
            this.keyword = newKeyword;
            // Writes the chosen keyword back into the field, for example one picked from history.
            // The cursor is then placed at the end.
            edSearch.setText(newKeyword);
            edSearch.setSelection(newKeyword.length());
            // The keyword is recorded in history before the results are shown.
            HistoryUtils.addSearchKeyword(newKeyword);
            // Relies on this.keyword having been set first, because the result fragment is built
            // or refreshed from that field.
            switchFragment(TYPE_RESULT);
        }
    }

    /**
     * 接收搜索关键字
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReceiveSearchKeyword(SearchKeywordEvent event) {
        // Stops the text watcher from treating doSearch's setText as typing.
        fromUser = false;
        doSearch(event.getKeyword().trim());
        // Resets the flag even when doSearch returned early without calling setText, as it does
        // for an empty or out-of-range keyword. Otherwise the next real keystroke would be
        // skipped.
        fromUser = true;
    }

    /**
     * 切换fragment
     */
    public void switchFragment(int fragmentType) {
        // One transaction hides or removes every existing fragment, adds or shows the requested
        // one, and is committed at the end.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (adviseFragment != null) {
            transaction.hide(adviseFragment);
        }
        if (historyFragment != null) {
            transaction.hide(historyFragment);
        }
        // In non-local mode the result fragment is dropped, so every TYPE_RESULT builds a fresh
        // fragment for the new keyword.
        if (resultFragment != null) {
            if (localSearch) {
                transaction.hide(resultFragment);
            } else {
                transaction.remove(resultFragment);
                resultFragment = null;
            }
        }

        switch (fragmentType) {
            case TYPE_HISTORY:
                if (historyFragment == null) {
                    historyFragment = new HistoryFragment();
                    historyFragment.setSearchType(searchType);
                    transaction.add(R.id.search_container, historyFragment);
                }
                transaction.show(historyFragment);
                break;
            case TYPE_ADVISE:
                if (adviseFragment == null) {
                    adviseFragment = new AdviseFragment();
                    adviseFragment.setSearchType(searchType);
                    adviseFragment.setFromTag(fromTag);
                    transaction.add(R.id.search_container, adviseFragment);
                }
                transaction.show(adviseFragment);
                break;
            case TYPE_RESULT://搜索结果界面
                if (resultFragment == null) {
                    // The factory picks the concrete result fragment from searchType and starts it
                    // with the current keyword.
                    resultFragment = BaseSearchFragment.getSearchFragment(searchType, keyword);
                    resultFragment.setFromTag(fromTag);
                    resultFragment.setLocalSearch(localSearch);
                    resultFragment.setSourceData(sourceData);
                    transaction.add(R.id.search_container, resultFragment);
                } else {
                    // This branch runs only in local-search mode, because in non-local mode
                    // resultFragment was set to null above.
                    resultFragment.onSearch(keyword);
                }
                transaction.show(resultFragment);
                break;
        }

        // commit schedules the transaction, so the fragments are added and shown asynchronously,
        // not by the time this method returns.
        transaction.commit();
    }

    /**
     * 接收综合搜索结果item点击事件
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onReceiveSearchResultItemClickEvent(SearchResultItemEvent event) {

        // Item clicks are handled here only for the combined search (type 0). Other types ignore
        // the event.
        if (searchType != 0) {
            return;
        }

        if (event.object == null) {
            return;
        }
        // A User opens the user home and a PublicPage opens the page home. Any other object type
        // is ignored.
        if (event.object instanceof User) {
            User user = (User) event.object;
            UIHelper.goUserHome(activity, user.getId(), null);
        } else if (event.object instanceof PublicPage) {
            PublicPage page = (PublicPage) event.object;
            UIHelper.goPublicPageHome(activity, page.getId());
        }
    }

    /**
     * The cancel text view hides the soft keyboard and finishes the activity 300 ms later through
     * postDelayed on the view.
     */
    private View.OnClickListener onclk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tvSearchCancel) {//返回
                UIHelper.hideSoftInput(SearchActivity.this);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }
        }
    };
}
