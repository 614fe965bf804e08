/*
 * Screen that lists the server's watermarks in a four-column grid through WatermarkAdapter.
 * onInitViews builds the adapter, then sets up the PageRecyclerLayout before attaching the
 * adapter: page mode, grid manager, divider, response type and request path. onLoad asks that
 * layout to fetch its data.
 */
package com.obrinor.app.business.publish;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.view.PageRecyclerLayout;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.NetWatermark;
import com.obrinor.app.utils.Constant;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class WatermarkManagerAty extends BaseToolBarActivity {

    private PageRecyclerLayout recyclerLayout;

    private WatermarkAdapter watermarkAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_manager_water_mark);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        recyclerLayout = (PageRecyclerLayout) findViewById(R.id.page_content);
        watermarkAdapter = new WatermarkAdapter(activity, recyclerLayout.getRecyclerView());
        recyclerLayout.setPageType(Constant.PageType.PAGE_NUM);
        // Four columns; the span lookup below lets some rows take all four.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        recyclerLayout.getRecyclerView().setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types -2 and -1 take all four spans and fill a row. Every other type takes
                // one cell, so four watermarks fit side by side.
                switch (watermarkAdapter.getItemViewType(position)) {
                    case -2:
                    case -1:
                        //占满一行
                        return 4;
                    default:
                        //一个图标占一个
                        return 1;
                }
            }
        });
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity);
        dividerItemDecoration.setLineColor(Color.parseColor("#464646"));
        recyclerLayout.getRecyclerView().addItemDecoration(dividerItemDecoration);
        // The anonymous subclass keeps the generic List<NetWatermark> type at runtime, so the
        // response can be parsed into that list.
        recyclerLayout.setToken(new TypeToken<List<NetWatermark>>() {
        });
        recyclerLayout.setUrl("v3/watermark/getWatermarks");
        // The adapter is attached only after the URL and token are set.
        recyclerLayout.setAdapter(watermarkAdapter);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        recyclerLayout.initData();
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.setMiddleText("水印管理");
    }
}
