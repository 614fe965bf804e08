/*
 * Shows the photos of one album in a four-column grid where the user selects images, previews
 * them, confirms them or takes a new photo. onIntent reads the album, a firstIn flag and any items
 * already selected. When firstIn is set, onLoad scans the device and shows the first album it
 * finds; otherwise it shows the given album through displayImgs. Selection changes arrive as
 * MediaSelectEvent posts on EventBus, and they enable or disable the preview and confirm buttons
 * and update the count. Two request codes return results here: 36 brings back an album chosen in
 * the album list, and 17 brings back a photo from the camera, which is then sent on to publishing.
 */
package com.obrinor.app.component.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.media.camera.CameraActivity;
import com.obrinor.app.component.scrollLayout.ScrollableHelper;
import com.obrinor.app.component.scrollLayout.ScrollableLayout;
import com.obrinor.app.component.view.IRecyclerView;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.data.LocalMediaDataSource;
import com.obrinor.app.data.OnMediaLoadedListener;
import com.obrinor.app.event.MediaSelectEvent;
import com.obrinor.app.event.PhotoSelectEvent;
import com.obrinor.app.model.ImageItem;
import com.obrinor.app.model.ImageSet;
import com.obrinor.app.utils.ActivityStacks;
import com.obrinor.app.utils.CacheUtil;
import com.obrinor.app.utils.DisplayUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;

public class PicGridActivity extends BaseToolBarActivity implements View.OnClickListener, ScrollableHelper.ScrollableContainer {

    private ScrollableLayout scrollableLayout;

    private IRecyclerView recyclerView;
    private PicGridAdapter adapter;

    private TextView previewTv, sureBtn, numTv, emptyView;
    private FrameLayout takePicLayout;

    /**
     * Set only when the firstIn scan finds albums; otherwise it stays null, and PicAlbumActivity
     * then runs its own scan.
     */
    private ArrayList<ImageSet> imageSets;
    private ImageSet imageSet;
    private boolean firstIn = false;

    /**
     * Items chosen before this screen opened; when non-null, they are pre-selected, and confirming
     * posts an UPDATE_ALL event instead of opening publish.
     */
    private ArrayList<ImageItem> selectedImageItems;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_grid_pic);

        // Registration makes onEventMainThread receive MediaSelectEvent posts for as long as this
        // activity is registered.
        EventBus.getDefault().register(this);
    }

    @Override public void onIntent(Intent intent) {
        super.onIntent(intent);
        imageSet = intent.getParcelableExtra("image_set");
        firstIn = intent.getBooleanExtra("firstin", false);
        selectedImageItems = intent.getParcelableArrayListExtra("selected");
    }

    @Override public void onInitViews() {
        super.onInitViews();

        scrollableLayout = (ScrollableLayout) findViewById(R.id.scroll_layout);
        recyclerView = (IRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        takePicLayout = (FrameLayout) findViewById(R.id.take_pic_layout);
        // With existing params, the take-photo area's height becomes a third of the screen width
        // (1080 gives 360); without them, new params use half the screen width (1080 gives 540).
        if (takePicLayout.getLayoutParams() != null) {
            ViewGroup.LayoutParams lp = takePicLayout.getLayoutParams();
            lp.height = DisplayUtil.getScreenWidth() / 3;
            takePicLayout.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.getScreenWidth() / 2);
            takePicLayout.setLayoutParams(lp);
        }
        previewTv = (TextView) findViewById(R.id.preview_tv);
        sureBtn = (TextView) findViewById(R.id.sure_btn);

        numTv = (TextView) findViewById(R.id.selected_num_tv);

        // Hands the recycler to the scrollable layout as its inner scroller, through
        // getScrollableView.
        scrollableLayout.getHelper().setCurrentScrollableContainer(this);

        emptyView = (TextView) findViewById(R.id.tv_empty);
    }

    @Override protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);

        iToolbar.setLeftText(getString(R.string.default_pic));
        iToolbar.setMiddleText(getString(R.string.camera_pic));
        iToolbar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
    }

    @Override protected void onLoad() {
        super.onLoad();
        // On a firstIn load the first scanned album replaces imageSet; if the scan finds nothing,
        // imageSet keeps its intent value, which may be null and leads to the empty view.
        if (firstIn) {
            LocalMediaDataSource mediaDataSource = new LocalMediaDataSource(this);
            mediaDataSource.provideMediaItems(new OnMediaLoadedListener() {
                @Override public void onImagesLoaded(ArrayList<ImageSet> imageSets) {
                    if (imageSets != null && !imageSets.isEmpty()) {
                        PicGridActivity.this.imageSets = imageSets;

                        imageSet = PicGridActivity.this.imageSets.get(0);
                    }

                    displayImgs();
                }
            });
        } else {
            displayImgs();
        }
    }

    private void displayImgs() {
        // The grid is shown only for an album with at least one image; otherwise the empty text
        // takes its place.
        if (imageSet != null && imageSet.imageItems != null && !imageSet.imageItems.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            adapter = new PicGridAdapter(this, imageSet.imageItems);

            // Pre-selected items raise no MediaSelectEvent, so the buttons and the count are set
            // directly from their number.
            if (selectedImageItems != null) {
                adapter.setSelectItems(selectedImageItems);

                updateState(selectedImageItems.size());
            }
            recyclerView.setAdapter(adapter);

        } else {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override public void initListeners() {
        super.initListeners();

        takePicLayout.setOnClickListener(this);
        previewTv.setOnClickListener(this);
        sureBtn.setOnClickListener(this);

        // Toolbar back opens the album list with imageSets, which is null unless a firstIn scan
        // found albums.
        setToolbarBack(new View.OnClickListener() {
            @Override public void onClick(View view) {
                UIHelper.goPicAlbumActivityWithData(activity, imageSets);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(MediaSelectEvent event) {
        // On selection, the buttons turn on only at the move to the first item (size 1 while
        // confirm is still disabled); for example, a second pick only changes the count to "2". On
        // deselection, reaching 0 hides the count and greys out both buttons.
        if (event.isSelect()) {
            if (event.getSelectedSize() == 1 && !sureBtn.isEnabled()) {
                previewTv.setEnabled(true);
                sureBtn.setEnabled(true);
                numTv.setVisibility(View.VISIBLE);

                previewTv.setTextColor(getResources().getColor(R.color.colorblue));
                sureBtn.setTextColor(getResources().getColor(R.color.colorblue));
            }

            numTv.setText("" + event.getSelectedSize());

        } else {
            if (event.getSelectedSize() <= 0) {
                numTv.setVisibility(View.GONE);

                previewTv.setEnabled(false);
                previewTv.setTextColor(getResources().getColor(R.color.text_gray));

                sureBtn.setEnabled(false);
                sureBtn.setTextColor(getResources().getColor(R.color.text_gray));

            } else {
                numTv.setText("" + event.getSelectedSize());
            }
        }
    }

    private void updateState(int size) {
        // Sets the same two button states as the event handler, but from a known size, such as the
        // pre-selected count.
        if (size > 0) {
            previewTv.setEnabled(true);
            sureBtn.setEnabled(true);
            numTv.setVisibility(View.VISIBLE);

            previewTv.setTextColor(getResources().getColor(R.color.colorblue));
            sureBtn.setTextColor(getResources().getColor(R.color.colorblue));

            numTv.setText("" + size);

        } else {
            numTv.setVisibility(View.GONE);

            previewTv.setEnabled(false);
            previewTv.setTextColor(getResources().getColor(R.color.text_gray));

            sureBtn.setEnabled(false);
            sureBtn.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.preview_tv: {
                ActivityStacks.getInstance().registWaitClosedAty(this);
                UIHelper.showPreview(activity, PreviewActivity.TYPE_PREVIEW_CHECK, adapter.getSelectItems());
            }
            break;
            case R.id.sure_btn: {
                // With more than one item, the selection goes either back to the earlier screen as
                // an event or to publish under "photos", and this screen finishes; with exactly
                // one item, the photo editor opens and this screen stays. At least one item must
                // be selected, or get(0) throws.
                if (adapter.getSelectItems().size() > 1) {
                    //裁剪编辑
                    if (selectedImageItems != null) {
                        EventBus.getDefault().post(new PhotoSelectEvent(PhotoSelectEvent.PhotoOperateType.UPDATE_ALL, adapter.getSelectItems()));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("photos", adapter.getSelectItems());
                        UIHelper.publish(activity, 1, bundle);
                    }
                    finish();
                } else {
                    UIHelper.goPhotoEdtAty(activity, adapter.getSelectItems().get(0));
                }
            }
            break;
            case R.id.take_pic_layout: {

                // With no adapter the count is 0; at 9 or more selected, a toast is shown and the
                // camera does not open.
                int selectedNum = adapter != null ? adapter.getSelectItems().size() : 0;
                if (selectedNum >= 9) {
                    UIHelper.showEdnToast("最多只可选择9张照片");
                    return;
                }
                ActivityStacks.getInstance().registWaitClosedAty(this);
                // The current count travels to the camera as "photo_num"; the result comes back in
                // onActivityResult under request code 17.
                startActivityForResult(new Intent(activity, CameraActivity.class).putExtra("photo_num", selectedNum), 17);
            }
            break;
        }
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Releases Fresco's in-memory image caches once the grid is gone.
        CacheUtil.clearFrescoMemoryCaches();

        if (adapter != null)
            adapter.onDestory();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, and the cases below expect data to be
        // non-null.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 17: {
                    //是从相机页面返回，跳转到发布页
                    ImageItem imageItem = data.getParcelableExtra("image_item");
                    // The camera photo is appended to the current selection, or to a new list when
                    // no grid was built, and everything is sent to publish; this screen finishes
                    // even when no image came back.
                    if (imageItem != null && (adapter == null || adapter.getSelectItems() != null)) {
                        ArrayList<ImageItem> photos = adapter != null ? adapter.getSelectItems() : new ArrayList<ImageItem>();
                        photos.add(imageItem);

                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("photos", photos);
                        UIHelper.publish(activity, 1, bundle);
                    }
                    finish();
                }
                break;
                case 36: {
                    // The album picked in PicAlbumAdapter replaces the current one; an existing
                    // adapter takes its items through setData, and otherwise displayImgs builds
                    // the grid.
                    ImageSet imageSet = (ImageSet) data.getParcelableExtra("photo_album");
                    if (imageSet != null) {
                        this.imageSet = imageSet;
                        if (adapter != null)
                            adapter.setData(imageSet.imageItems);
                        else
                            displayImgs();
                    }
                }
                break;
            }
        }
    }
}
