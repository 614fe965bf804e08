/*
 * Shows photo albums (ImageSet) in a vertical divided list so the user can pick one. The albums
 * come from the "image_set_list" extra, read in onIntent. When that extra is absent, onLoad has
 * LocalMediaDataSource scan the device and deliver them through a callback. onInitViews prepares
 * the recycler before onLoad attaches a PicAlbumAdapter. A tap on a row is handled by the adapter,
 * which sets this activity's result and finishes it.
 */
package com.obrinor.app.component.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.view.IRecyclerView;
import com.obrinor.app.component.widget.DividerItemDecoration;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.data.LocalMediaDataSource;
import com.obrinor.app.data.MediaDataSource;
import com.obrinor.app.data.OnMediaLoadedListener;
import com.obrinor.app.model.ImageSet;

import java.util.ArrayList;
import java.util.List;

public class PicAlbumActivity extends BaseToolBarActivity {

    private IRecyclerView recyclerView;
    private PicAlbumAdapter adapter;
    private MediaDataSource mediaDataSource;
    /**
     * Null when the launching intent carries no list; this decides which branch onLoad takes.
     */
    private List<ImageSet> imageSets;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_pic_album);
    }

    @Override public void onIntent(Intent intent) {
        super.onIntent(intent);
        // Unchecked cast: the extra must be a serializable List, or this throws a
        // ClassCastException.
        imageSets = (List<ImageSet>) intent.getSerializableExtra("image_set_list");
    }

    @Override public void onInitViews() {
        super.onInitViews();
        recyclerView = (IRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
    }

    @Override protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);

        iToolbar.setMiddleText(getString(R.string.default_pic));
        // The right toolbar view closes the picker without setting a result.
        iToolbar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
    }

    @Override protected void onLoad() {
        super.onLoad();
        // A list passed in is shown as is, even when it is empty, with setNeedFinish(true) on the
        // adapter; only a missing list triggers a device scan.
        if (imageSets != null) {
            adapter = new PicAlbumAdapter(activity, imageSets).setNeedFinish(true);
            recyclerView.setAdapter(adapter);
        } else {
            mediaDataSource = new LocalMediaDataSource(this);
            mediaDataSource.provideMediaItems(new OnMediaLoadedListener() {
                @Override public void onImagesLoaded(ArrayList<ImageSet> imageSets) {
                    // A null or empty scan result leaves the recycler without an adapter, so the
                    // list stays blank.
                    if (imageSets != null && !imageSets.isEmpty()) {
                        adapter = new PicAlbumAdapter(activity, imageSets);
                        recyclerView.setAdapter(adapter);
                    }
                }
            });
        }
    }
}
