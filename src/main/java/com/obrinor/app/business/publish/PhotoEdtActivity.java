/*
 * Lets the user edit a single photo before publishing it. The photo is shown in a square editor as
 * wide as the screen, and a radio group switches between tagging a person, placing a watermark
 * sticker and applying a GPU filter. Picker results, list clicks and watermark-list refreshes
 * arrive as EventBus events on the main thread and are passed to the editor view or the GPU image
 * view. Pressing next snapshots the sticker on the main thread, then a worker thread draws it onto
 * the filtered picture, writes a JPEG and opens the publish screen with the file path and the
 * photo notes. gpuImageVew and both data lists are set only in onLoad, so filter clicks, the
 * panels and saving all rely on onLoad having run.
 */
package com.obrinor.app.business.publish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.publish.fragment.BaseAddInfoFragment;
import com.obrinor.app.component.photoview.MyGPUImageVew;
import com.obrinor.app.component.view.IRecyclerView;
import com.obrinor.app.component.view.PhotoEditView;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.event.ChooseContactOrTopicEvent;
import com.obrinor.app.event.ItemClickEvent;
import com.obrinor.app.event.NetWaterMarkEvent;
import com.obrinor.app.model.BaseRichPhoto;
import com.obrinor.app.model.FilterEffectMode;
import com.obrinor.app.model.ImageItem;
import com.obrinor.app.model.NetWatermark;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.User;
import com.obrinor.app.utils.ActivityStacks;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.FileUtils;
import com.obrinor.app.utils.GPUImageFilterTools;
import com.obrinor.app.utils.ImageTools;
import com.obrinor.app.utils.WatermarkUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 照片编辑(添加水印或滤镜)
 */
public class PhotoEdtActivity extends BaseToolBarActivity {

    /**
     * Also sent as the fromTag of the contact picker, so addTopicOrPeople can ignore results from
     * pickers that other screens opened.
     */
    private final static String TAG = PhotoEdtActivity.class.getSimpleName();
    private PhotoEditView photoEditView;
    private MyGPUImageVew gpuImageVew;
    private RadioGroup switchRG;
    private ViewStub watermarkStub, filterStub;
    private TextView atPeopleTv;



    /**
     * Local path of the picture to edit; when an image item is passed, its path replaces the
     * "photo_url" extra.
     */
    private String photoUrl;  //传入的图片
    /**
     * Filled in onLoad; the watermark panel's adapter is built on this list when the stub first
     * inflates.
     */
    private List<BaseRichPhoto> waterDatas;
    private List<FilterEffectMode> filterDatas;
    /**
     * Kept so onNetWaterMarkEvent can refresh the list; it stays null until the watermark panel
     * has been inflated once.
     */
    private WatermarkOrFilterAdapter waterMarkAdapter;

    /**
     * When present, its path is later pointed at the saved file and it is sent on as the only
     * entry of "photos".
     */
    private ImageItem imageItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_photo_edit);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        photoUrl = intent.getStringExtra("photo_url");
        imageItem = intent.getParcelableExtra("image_item");
        // An image item wins over the plain "photo_url" extra.
        if (imageItem != null) {
            photoUrl = imageItem.path;
        }
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        photoEditView = (PhotoEditView) findViewById(R.id.photo_edt_view);
        switchRG = (RadioGroup) findViewById(R.id.bottom);
        watermarkStub = (ViewStub) findViewById(R.id.stub_water_mark);
        filterStub = (ViewStub) findViewById(R.id.stub_filter);
        atPeopleTv = (TextView) findViewById(R.id.at_people_notice_tv);
        // Makes the editor a square whose side is the screen width; if the view has no layout
        // params yet, new ones of that size are created.
        ViewGroup.LayoutParams lp = photoEditView.getLayoutParams();
        if (lp != null) {
            lp.width = DisplayUtil.getScreenWidth();
            lp.height = DisplayUtil.getScreenWidth();
        } else {
            lp = new ViewGroup.LayoutParams(DisplayUtil.getScreenWidth(), DisplayUtil.getScreenWidth());
        }
        photoEditView.setLayoutParams(lp);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        iToolbar.setMiddleText(getString(R.string.default_pic));
        TextView rightTv = (TextView) iToolbar.getRightView();
        rightTv.setText(getString(R.string.perfectinfo_next));
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sticker frame is hidden before SaveTask is built, because its constructor
                // captures the sticker's drawing cache right away.
                photoEditView.hidePasterViewFrame();
                showLoadingDialog("处理中...");
                // The SaveTask constructor runs here on the main thread; only run() goes to the
                // new thread.
                new Thread(new SaveTask()).start();
            }
        });
    }

    @Override
    public void initListeners() {
        super.initListeners();
        switchRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every switch first hides all three panels. Note editing is on only in tagging
                // mode, sticker moves only in watermark mode, and filter mode turns both off.
                hideOperateAll();
                switch (checkedId) {
                    case R.id.rb_at_people:
                        atPeopleTv.setVisibility(View.VISIBLE);
                        photoEditView.setCanEditNote(true);
                        photoEditView.setCanOperatePaster(false);
                        break;
                    case R.id.rb_water_mark:
                        showWatermark();
                        photoEditView.setCanEditNote(false);
                        photoEditView.setCanOperatePaster(true);
                        break;
                    case R.id.rb_filter:
                        showFilter();
                        photoEditView.setCanEditNote(false);
                        photoEditView.setCanOperatePaster(false);
                        break;
                    default:
                        break;
                }
            }
        });

        // Tapping the photo opens a single-choice contact picker tagged with TAG; the choice comes
        // back through addTopicOrPeople.
        photoEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.goChooseContactOrTopicAty(activity, BaseAddInfoFragment.TYPE_CONTACT_NEW, Constant.ChooseMode.SINGLE, TAG);
            }
        });
    }

    private void showFilter() {
        // A ViewStub inflates only on its first setVisibility(VISIBLE), so this listener builds
        // the list once; later calls only show or hide the inflated panel.
        filterStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                IRecyclerView recyclerView = (IRecyclerView) inflated.findViewById(R.id.recyclerview);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        // Each item gets 5dp on every side, so neighbouring items sit 10dp apart.
                        int space = DisplayUtil.dip2px(5);
                        outRect.set(space, space, space, space);
                    }
                });
                recyclerView.setAdapter(new WatermarkOrFilterAdapter<FilterEffectMode>(activity, filterDatas));
            }
        });
        filterStub.setVisibility(View.VISIBLE);
    }


    private void showWatermark() {
        watermarkStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                IRecyclerView recyclerView = (IRecyclerView) inflated.findViewById(R.id.recyclerview);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        int space = DisplayUtil.dip2px(5);
                        outRect.set(space, space, space, space);
                    }
                });
                // Unlike the filter adapter, this one gets the extra true flag and is stored in a
                // field for later refreshes.
                waterMarkAdapter = new WatermarkOrFilterAdapter<BaseRichPhoto>(activity, waterDatas, true);
                recyclerView.setAdapter(waterMarkAdapter);
            }
        });
        watermarkStub.setVisibility(View.VISIBLE);
    }

    private void hideOperateAll() {
        if (atPeopleTv != null) atPeopleTv.setVisibility(View.GONE);
        // Once a stub has inflated, setting its visibility applies to the inflated panel, so this
        // also hides panels that are already built.
        if (watermarkStub != null) watermarkStub.setVisibility(View.GONE);
        if (filterStub != null) filterStub.setVisibility(View.GONE);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        gpuImageVew = (MyGPUImageVew) photoEditView.getPhotoView();
        // Only the file path is handed over; the GPU view loads and renders the picture from it.
        gpuImageVew.setImage(new File(photoUrl));
        waterDatas = WatermarkUtils.getWatermarks();
        filterDatas = GPUImageFilterTools.getFilterModes(activity);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void addTopicOrPeople(ChooseContactOrTopicEvent event) {
        //只处理本页面发起的选择
        if (TextUtils.isEmpty(event.fromTag) || !event.fromTag.equals(TAG)) {
            return;
        }
        //移除
        if (event.getData() == null) {
            // A result with no data means the choice was cleared, so the newest note is removed
            // from the photo.
            photoEditView.removeTop();
            return;
        }
        int type = event.getType();
        // Only contact types are handled; any other type is ignored.
        switch (type) {
            case BaseAddInfoFragment.TYPE_CONTACT:
            case BaseAddInfoFragment.TYPE_CONTACT_NEW:
                String name = "";
                // Only the first selected item is used. A User gives its nickname, a PublicPage
                // its name, and any other type completes the note with an empty string.
                if (User.class.isAssignableFrom(event.getData().get(0).getClass())) {
                    User userModel = (User) event.getData().get(0);
                    name = userModel.getNickname();
                } else if (PublicPage.class.isAssignableFrom(event.getData().get(0).getClass())) {
                    PublicPage contactPageModel = (PublicPage) event.getData().get(0);
                    name = contactPageModel.getName();
                }
                photoEditView.completeNote(name);
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onWaterMarkOrFilterItemClick(ItemClickEvent event) {
        Object data = event.data;
        if (data instanceof FilterEffectMode) {
            //滤镜
            FilterEffectMode filterMode = (FilterEffectMode) data;
            // A new filter is built for each click and replaces the old one; requestRender redraws
            // the picture with it.
            GPUImageFilter filter = GPUImageFilterTools.createFilterForType(PhotoEdtActivity.this, filterMode.getFilterType());
            gpuImageVew.setFilter(filter);
            gpuImageVew.requestRender();
        } else if (data instanceof NetWatermark) {
            //加载网络水印
            NetWatermark netWatermark = (NetWatermark) data;
            // If the cached file cannot be decoded, bitmap is null and addImg(null) runs, which is
            // also the call the no-watermark item makes.
            Bitmap bitmap = BitmapFactory.decodeFile(netWatermark.getLocalNormalPath());
            if (bitmap != null && !bitmap.isRecycled()) {
                // Density 0 means no density scaling, so the watermark is drawn at its pixel size
                // on any screen.
                bitmap.setDensity(0);
            }
            photoEditView.addImg(bitmap);
        } else if (data instanceof BaseRichPhoto) {
            //水印
            BaseRichPhoto photo = (BaseRichPhoto) data;
            if (photo.getImgResId() == R.drawable.water_none) {
                //取消水印
                photoEditView.addImg(null);
            } else if (photo.getImgResId() == R.drawable.thumb_management) {
                //管理水印
                UIHelper.goWaterMarkMaangerAty(activity);
            } else {
                //本地水印
                float scale = 1;
                // The water_1 drawable is placed at 0.55 of its size; every other local watermark
                // is placed at full size.
                if (photo.getImgResId() == R.drawable.water_1) {
                    scale = 0.55f;
                }
                photoEditView.addImg(BitmapFactory.decodeResource(getResources(), photo.getImgResId()), scale);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onNetWaterMarkEvent(NetWaterMarkEvent event) {
        // Redraws the current items, so the list shows whatever changed in the watermark data;
        // nothing happens if the panel was never opened.
        if (waterMarkAdapter != null) {
            waterMarkAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {
        if (photoEditView != null) {
            photoEditView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Built on the main thread and then run on a worker thread; the result is posted back with
     * runOnUiThread.
     */
    class SaveTask implements Runnable {

        /**
         * Snapshot of the current sticker and its offset; all stay at null and 0 when there is no
         * sticker.
         */
        private Bitmap pasterBmp;
        private float pasterX, pasterY;

        // Built on the main thread: the paster's drawing cache is copied here so run() never
        // touches the view.
        SaveTask() {
            if (photoEditView != null && photoEditView.getCurrentPasterView() != null) {
                photoEditView.getCurrentPasterView().setDrawingCacheEnabled(true);
                photoEditView.getCurrentPasterView().buildDrawingCache();
                Bitmap cache = photoEditView.getCurrentPasterView().getDrawingCache();
                if (cache != null) {
                    // The cache bitmap belongs to the view and is destroyed a few lines below, so
                    // a separate ARGB_8888 copy is kept.
                    pasterBmp = cache.copy(Bitmap.Config.ARGB_8888, false);
                }
                // Read here, on the main thread, and later used as the top-left point where the
                // snapshot is drawn.
                pasterX = photoEditView.getCurrentPasterView().getRelativeX();
                pasterY = photoEditView.getCurrentPasterView().getRelativeY();
                photoEditView.getCurrentPasterView().setDrawingCacheEnabled(false);
                photoEditView.getCurrentPasterView().destroyDrawingCache();
            }
        }

        @Override
        public void run() {
            if (photoEditView != null) {
                // The filtered bitmap is read only for its size; getSuitablePic then returns the
                // picture to draw on, and gets 0 and 0 when no bitmap exists.
                Bitmap tempBitmap = gpuImageVew.getGPUImage().getBitmap();
                int originalW = 0, originalH = 0;
                if (tempBitmap != null) {
                    originalW = tempBitmap.getWidth();
                    originalH = tempBitmap.getHeight();
                }
                final Bitmap bgBmp = gpuImageVew.getSuitablePic(originalW, originalH);
                if(bgBmp == null) {
                    // On failure the loading dialog must still be closed on the UI thread, or it
                    // would stay open.
                    UIHelper.showNormToast("获取照片失败");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                        }
                    });
                    return;
                }
                // The canvas draws straight into bgBmp, so the sticker becomes part of the saved
                // picture.
                Canvas canvas = new Canvas(bgBmp);
                Bitmap bitmap = pasterBmp;
                if (bitmap != null) {
                    // Drawn without scaling, so the offsets count in bgBmp pixels: an offset of
                    // (120, 80) puts the sticker's top-left corner 120 px right of and 80 px below
                    // the picture's top-left corner.
                    canvas.drawBitmap(bitmap, pasterX, pasterY, new Paint());
                }

                // Named by the current time in milliseconds, saved as JPEG at quality 80.
                final File file = new File(FileUtils.getDiskPicDir().getAbsolutePath(), System.currentTimeMillis() + ".jpg");
                ImageTools.saveBitmap2file(bgBmp, file, 80);
                // Both bitmaps are recycled once the file is written; nothing after this point
                // uses them.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (bgBmp != null) {
                    bgBmp.recycle();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        if (file != null && file.exists()) {
                            // The editor is registered to be closed later, so it can be finished
                            // along with the publish flow.
                            ActivityStacks.getInstance().registWaitClosedAty(activity);
                            Bundle bundle = new Bundle();
                            if (imageItem != null) {
                                //只取图片单张
                                ArrayList<ImageItem> imageItems = new ArrayList<>();
                                imageItem.path = file.getAbsolutePath();
                                imageItems.add(imageItem);
                                bundle.putParcelableArrayList("photos", imageItems);
                            }
                            bundle.putString("photo_url", file.getAbsolutePath());
                            bundle.putSerializable("photo_descriptions", (Serializable) photoEditView.getPhotoNotes());
                            // Type 1 opens the publish screen in photo mode, matching case 1 in
                            // PublishActivity.
                            UIHelper.publish(activity, 1, bundle);
                        }

                    }
                });
            }
        }
    }

}
