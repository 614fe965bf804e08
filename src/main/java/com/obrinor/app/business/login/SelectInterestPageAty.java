/*
 * Shows recommended public pages after sign-up and lets the user follow some of them before
 * entering the main screen. onInitViews configures PageRecyclerLayout with the
 * "v3/common_page/interested" URL, page-number paging, a List<PublicPage> type token and a
 * PublicPageAdapter in interest mode. onLoad then calls initData to fetch the list. The adapter
 * collects the pages the user picks, and Next follows them in one request. The skip link, or Next
 * with nothing picked, goes straight to the main screen.
 */
package com.obrinor.app.business.login;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.homepage.PublicPageAdapter;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.Constant;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择感兴趣公共主页
 */
public class SelectInterestPageAty extends BaseToolBarActivity {

    private PageRecyclerLayout pageListRecyclerLayout;
    private PublicPageAdapter pageAdapter;
    private Button btnNext;
    private TextView tvJump;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_select_frends);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        btnNext = (Button) findViewById(R.id.frends_recommend_btn_next);
        tvJump = (TextView) findViewById(R.id.tv_select_friends);
        pageListRecyclerLayout = (PageRecyclerLayout) findViewById(R.id.page_content);
        pageListRecyclerLayout.setPageType(Constant.PageType.PAGE_NUM);
        // The type token tells the layout to parse each page of the reply as a list of PublicPage.
        pageListRecyclerLayout.setToken(new TypeToken<List<PublicPage>>() {
        });
        pageListRecyclerLayout.setUrl("v3/common_page/interested");
        pageListRecyclerLayout.canRefresh(false);
        RecyclerView recyclerView = pageListRecyclerLayout.getRecyclerView();
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity);
        recyclerView.addItemDecoration(itemDecoration);
        pageAdapter = new PublicPageAdapter(activity, recyclerView, false);
        pageAdapter.setIsInterest(true);
        pageListRecyclerLayout.setAdapter(pageAdapter);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Loading depends on the URL, token and adapter set in onInitViews already being in place.
        pageListRecyclerLayout.initData();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        btnNext.setOnClickListener(onclk);
        tvJump.setOnClickListener(onclk);
    }

    private View.OnClickListener onclk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frends_recommend_btn_next:
                    //如果关注列表为空，不需要添加关注，直接进入主界面
                    if (pageAdapter.getFriendPages() == null || pageAdapter.getFriendPages().isEmpty()) {
                        UIHelper.goMainAty(activity);
                        finish();
                        return;
                    }
                    attention();
                    break;
                case R.id.tv_select_friends:
                    // The skip is recorded as a "guide_skip" analytics event before the screen is
                    // left.
                    MobclickAgent.onEvent(SelectInterestPageAty.this, "guide_skip");
                    UIHelper.goMainAty(activity);
                    finish();
                    break;
            }
        }
    };

    private void attention() {
        MobclickAgent.onEvent(activity, "add_follow");
        // 获取编辑好要求注的内容
        RequestImp request = new RequestImp();
        List<PublicPage> pages = pageAdapter.getFriendPages();
        // Ids are joined into a comma-separated string by putting a comma before each id and then
        // dropping the first character, so ids 3 and 7 give ",3,7" and then "3,7"; this needs at
        // least one page, which the Next handler ensures.
        StringBuffer sb = new StringBuffer();
        for (PublicPage page : pages) {
            sb.append(",");
            sb.append(page.getId());
        }
        try {
            // A JSONException is only printed, and the post below still goes out.
            request.setRequestBody(new JSONObject().put("id", sb.substring(1)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetClient.post("v3/common_page/follow", request, String.class, new HttpDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Only a successful follow leaves this screen; on failure the server message is
                // shown and the user stays here to retry.
                showEdnToast("关注成功");
                UIHelper.goMainAty(activity);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast(msg);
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
