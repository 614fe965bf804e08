/*
 * Shows a paged list of users fetched from the "v3/common_page/fans" endpoint for the id passed in
 * the intent. The id is read in onIntent and copied into the list layout's request map in
 * onInitViews, so it must be read before the views are set up. The first request is started in
 * onLoad.
 */
package com.obrinor.app.business.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.search.adapter.UserAdapter;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.User;
import com.obrinor.app.utils.Constant;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 粉丝列表
 */
public class FansListActivity extends BaseToolBarActivity {

    private PageRecyclerLayout pageListRecyclerLayout;

    /**
     * Boxed value of the "id" extra; it is 0 when the intent has no such extra, and that 0 is then
     * sent as the id.
     */
    private Long id;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.aty_member);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        id = intent.getLongExtra("id", 0);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        pageListRecyclerLayout = (PageRecyclerLayout) findViewById(R.id.page_content);
        pageListRecyclerLayout.setPageType(Constant.PageType.PAGE_NUM);
        // Each response page is parsed as a list of User through this token.
        pageListRecyclerLayout.setToken(new TypeToken<List<User>>() {
        });
        pageListRecyclerLayout.setUrl("v3/common_page/fans");
        pageListRecyclerLayout.getMap().put("id", id);
        RecyclerView recy = pageListRecyclerLayout.getRecyclerView();
        recy.addItemDecoration(new DividerItemDecoration(activity));
        pageListRecyclerLayout.setAdapter(new UserAdapter(activity, recy));
    }

    @Override
    protected void onInitToolBar(IToolbar IToolbar) {
        super.onInitToolBar(IToolbar);
        IToolbar.setMiddleText("粉丝列表");
        // Hides the toolbar's right-hand view, so only the middle title shows.
        IToolbar.getRightView().setVisibility(View.GONE);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Starts the first request, using the URL, token and id parameter set up in onInitViews.
        pageListRecyclerLayout.initData();
    }
}
