/*
 * Full-screen swipe preview of a list of ImageItems passed in the intent under "extra", in one of
 * two modes chosen by the "type" extra. In check mode the toolbar checkbox toggles the current
 * page's selection: imageItems keeps only the chosen items, while PrewImgsAdapter keeps its own
 * copy so deselected pages stay visible. In delete mode the toolbar icon removes the current image
 * from both lists. Each change is posted on EventBus as a MediaSelectEvent or PhotoSelectEvent for
 * other screens to follow. The confirm button sends one chosen image to the photo-edit screen, or
 * several under "photos" to the publish screen.
 */
package com.obrinor.app.component.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.photoview.PhotoDraweeView;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.component.widget.IViewPager;
import com.obrinor.app.event.MediaSelectEvent;
import com.obrinor.app.event.PhotoSelectEvent;
import com.obrinor.app.model.ImageItem;
import com.obrinor.app.utils.ActivityStacks;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PreviewActivity extends BaseToolBarActivity {

    public static final int TYPE_PREVIEW_CHECK = 0x11;//预览界面，点击选择

    public static final int TYPE_PREVIEW_DELETE = 0x12;// 预览界面，点击删除

    /**
     * Chosen items in check mode, or remaining items in delete mode; it is what the confirm button
     * hands on.
     */
    private ArrayList<ImageItem> imageItems;

    private PrewImgsAdapter prewImgsAdapter;
    private ImageView deleteImg;
    private int currentPosition;
    /**
     * Page count shown in the toolbar counter; lowered on each delete but not in check mode, where
     * pages are never removed.
     */
    private int totalSize;
    private CheckBox selectCB;
    private TextView numTv;
    private TextView sureBtn;
    private IViewPager viewPager;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_preview_photo);

    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        imageItems = intent.getParcelableArrayListExtra("extra");
        totalSize = imageItems.size();
        type = intent.getIntExtra("type", TYPE_PREVIEW_CHECK);
        currentPosition = intent.getIntExtra("current_position",0);
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        sureBtn =(TextView) findViewById(R.id.sure_btn);
        numTv = (TextView) findViewById(R.id.selected_num_tv);
        numTv.setText(""+imageItems.size());
        viewPager = (IViewPager) findViewById(R.id.vp_container);

        prewImgsAdapter = new PrewImgsAdapter(imageItems,this);
        viewPager.setAdapter(prewImgsAdapter);
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        switch (type) {
            case TYPE_PREVIEW_CHECK:
                //预览——点击选择
                iToolbar.setLeftText(R.string.default_pic);
                iToolbar.setMiddleText(getString(R.string.default_preview));
                // The toolbar's right view is used as a checkbox; it starts checked, and
                // updateCheckState later reads each page's own selected flag.
                selectCB = (CheckBox)iToolbar.getRightView();
                selectCB.setChecked(true);
                break;
            case TYPE_PREVIEW_DELETE:
                //预览——点击删除
                findViewById(R.id.bottom).setVisibility(View.GONE);
                iToolbar.setRightView(R.layout.widget_toolbar_right_img);
                deleteImg = (ImageView)iToolbar.getRightView();
                deleteImg.setImageResource(R.mipmap.ic_delete);
                break;
            default:
                break;
        }
        // Replaces any middle text with a page counter; for example, position 2 of 5 pages shows
        // "3/5".
        iToolbar.setMiddleText((currentPosition + 1) + "/" + totalSize);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        iToolbar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the page currently shown, tracked by onPageSelected.
                ImageItem imageItem = prewImgsAdapter.getData(currentPosition);
                switch(type){
                    case TYPE_PREVIEW_CHECK:
                        //预览——点击选择
                        imageItem.selected = !imageItem.selected ? true:false;
                        prewImgsAdapter.update(currentPosition, imageItem);
                        if(imageItem.selected){
                            if(!imageItems.contains(imageItem)) {
                                // Reinserts near its page position to keep roughly the same order;
                                // if earlier deselects shrank the list, the position can be past
                                // its end. For example, 5 items with two deselected leaves 3, so
                                // reselecting page 4 appends.
                                if (currentPosition >= imageItems.size()) {
                                    imageItems.add(imageItem);
                                } else {
                                    imageItems.add(currentPosition, imageItem);
                                }
                            }
                        }else{
                            imageItems.remove(imageItem);
                        }
                        updateCheckState();
                        checkImg();
                        EventBus.getDefault().post(new MediaSelectEvent(imageItem.selected,imageItem,imageItems.size()));
                        break;
                    // case TYPE_PREVIEW_DELETE:
                    case TYPE_PREVIEW_DELETE:
                        //预览——点击删除
                        imageItems.remove(imageItem);
                        prewImgsAdapter.remove(imageItem);
                        totalSize--;
                        EventBus.getDefault().post( new PhotoSelectEvent(PhotoSelectEvent.PhotoOperateType.DELETE, imageItem));
                        if(imageItems.size() <= 0) {
                            finish();
                        }
                        // Called directly because staying on page 0 means no page-change callback
                        // refreshes the counter.
                        if(currentPosition == 0)
                            updateCheckState();
                        viewPager.setCurrentItem(0);
                        break;
                }
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registers this activity with ActivityStacks before leaving; only the multi-image
                // path finishes it here.
                ActivityStacks.getInstance().registWaitClosedAty(activity);
                if(imageItems.size()==1){
                    UIHelper.goPhotoEdtAty(activity,imageItems.get(0));
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("photos", imageItems);
                    UIHelper.publish(activity, 1, bundle);
                    finish();
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateCheckState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * selectCB is only set in check mode, so in delete mode only the counter is refreshed.
     */
    private void updateCheckState(){
        if(selectCB != null)
            selectCB.setChecked(prewImgsAdapter.getData(currentPosition).selected);

        iToolbar.setMiddleText((currentPosition + 1) + "/" + totalSize);
    }

    /**
     * Enables the confirm button and shows the count only while at least one item is chosen.
     */
    private void checkImg(){
        if(imageItems.size()>0){
            sureBtn.setEnabled(true);
            numTv.setVisibility(View.VISIBLE);
            sureBtn.setTextColor(getResources().getColor(R.color.colorblue));
        }else{
            numTv.setVisibility(View.GONE);
            sureBtn.setEnabled(false);
            sureBtn.setTextColor(getResources().getColor(R.color.text_gray));
        }
        numTv.setText(""+imageItems.size());
    }

    /**
     * Pager over a list of images, each page a zoomable PhotoDraweeView loaded from the item's
     * file path.
     */
    private static class PrewImgsAdapter extends PagerAdapter {

        ArrayList<ImageItem> imageItems;
        Context context;
        private int mChildCount = 0;
        public PrewImgsAdapter(ArrayList<ImageItem> imageItems,Context context){
           // Copies the list so the activity removing a deselected item from its own list does not
           // remove the page.
           this.imageItems = new ArrayList<>(imageItems);
            this.context = context;
        }
        @Override
        public int getCount() {
            return imageItems==null?0:imageItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        /**
         * The view itself is returned as the page key, which isViewFromObject matches by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageItem imageItem = imageItems.get(position);
            PhotoDraweeView draweeView = new PhotoDraweeView(context);
            draweeView.setImage(FrescoImgView.ImageType.FILE, imageItem.path);
            container.addView(draweeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return draweeView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(object!=null) {
                container.removeView(((View) object));
            }
        }

        public ImageItem getData(int currentPosition) {
            return imageItems.get(currentPosition);
        }

        public void update(int currentPosition, ImageItem imageItem){
            imageItems.set(currentPosition,imageItem);
            notifyDataSetChanged();
        }

        public void remove(ImageItem imageItem){
            imageItems.remove(imageItem);
            notifyDataSetChanged();
        }

        /**
         * Records how many pages exist so the following getItemPosition calls can force them to
         * rebuild.
         */
        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * Answers POSITION_NONE for the next mChildCount calls, so ViewPager destroys and
         * recreates the live pages and shows changed data; with 3 pages the next 3 calls return
         * NONE, then the default answer resumes.
         */
        @Override
        public int getItemPosition(Object object) {
            if ( mChildCount > 0) {
                mChildCount --;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }
}
