/*
 * Stacks a photo with note labels and at most one sticker view tracked as current, in a
 * FrameLayout. In EDIT mode a GPU-filtered image is shown: a tap clamps the touch point, then
 * after a delay adds a blank PhotoNoteView as the topmost child, which completeNote later names
 * and registers or removeTop discards. In SHOW mode a FrescoImgView is shown and notes come only
 * from stored descriptions via addTags. Each registered note's description is kept in a map under
 * the note view's tag, so removeView and notifyTagChange stay in step with the children.
 */
package com.obrinor.app.component.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.component.photoview.MyGPUImageVew;
import com.obrinor.app.component.photoview.OnViewTapListener;
import com.obrinor.app.model.PhotoDescription;
import com.obrinor.app.utils.AnimationUtils;
import com.obrinor.app.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class PhotoEditView extends FrameLayout implements RichPasterView.OperateRichPasterListener{

    /**
     * Enforced by canAddNote; the tap handler refuses a new note once the map holds this many
     * entries.
     */
    private static final int MAX_NOTE_COUNT = 5;
    private Context mContext;
    private MyGPUImageVew photoView;
    private FrescoImgView frescoImgView;
    private RichPasterView currentPasterView;
    private PhotoNoteView.OnNoteClickListener onNoteClickListener;
    private View.OnClickListener listener;
    /**
     * Clamping bounds for tap positions; -1 means unset, and the first tap sets any unset bound to
     * the screen width.
     */
    private int width = -1;
    private int height = -1;
    private boolean canEditNote = true;//是否可以添加标签
    private boolean canOperatePaster;//是否可以拖动贴纸的位置
    /**
     * Descriptions keyed by the tag set on each note view; created lazily, so null means no note
     * was ever added.
     */
    Map<String,PhotoDescription> notes;
    private int imgType = EDIT;

    public static final int SHOW = 1;
    public static final int EDIT = 2;

    public PhotoEditView(Context context) {
        super(context);
        init(context,null,0);
    }

    public PhotoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs,0);
    }

    public PhotoEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs,defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mContext= context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PhotoEditView);
        // Index 0 of the PhotoEditView styleable; without the attribute the view starts in EDIT
        // mode.
        imgType = a.getInt(0,EDIT);
        a.recycle();
        if(imgType==EDIT){
            final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            photoView = new MyGPUImageVew(mContext);
            photoView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            addView(photoView,lp);
            photoView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, final float x, final float y) {
                    // Any tap drops the sticker's selection frame first, even when notes can't be
                    // added.
                    hidePasterViewFrame();
                    if(canEditNote){
                        int with = DisplayUtil.getScreenWidth();
                        if(width == -1)
                            width = with;
                        if(height == -1)
                            height = with;
                        final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                        int noteheight = PhotoNoteView.getNoteHeight();
                        int redius = PhotoNoteView.getPointRadius();
                        // Keeps the note point inside the area, e.g. radius 10 and a tap at x=4
                        // gives left=10; with note height 40 a tap at y=3 gives top=20-10=10.
                        int left = (int) x;
                        int top = (int) y;
                        if(left - redius < 0)
                            left = redius;
                        else if(left + redius > width)
                            left = width - redius;
                        lp.leftMargin = left;

                        if(top - noteheight / 2 + redius< 0)
                            top = noteheight / 2 - redius;
                        else if(top + redius+ noteheight / 2> height)
                            top = height - noteheight / 2 - redius;
                        lp.topMargin = top;

                        // The limit is checked before the click listener fires, so a full map
                        // shows the toast and reports no click.
                        if(!canAddNote()) {
                            UIHelper.showNormToast("最多添加5个");
                            return;
                        }
                        if(listener != null)
                            listener.onClick(photoView);
                        // The longer bitmap side maps to the screen width, e.g. 2000x1000 on a
                        // 1080 screen gives 1080x540, and 1000x2000 gives 540x1080; with no bitmap
                        // loaded no note is added.
                        Bitmap bitmap = photoView.getGPUImage().getBitmap();
                        int maxWidth;
                        int maxHeight;
                        if(bitmap != null){
                            int w = bitmap.getWidth();
                            int h = bitmap.getHeight();
                            if(w>h){
                                maxWidth = DisplayUtil.getScreenWidth();
                                maxHeight = maxWidth*h/w;
                            }else{
                                maxHeight = DisplayUtil.getScreenWidth();
                                maxWidth = maxHeight*w/h;
                            }
                        }else{
                            return;
                        }
                        final int maxw = maxWidth;
                        final int maxh = maxHeight;
                        // Added 500 ms later with empty text as the last child; completeNote and
                        // removeUnCompleteNote both act on that last child.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addView(new PhotoNoteView(getContext(), lp.leftMargin,lp.topMargin, 0, "", PhotoEditView.this,maxw,maxh),lp);
                            }
                        }, 500);
                    }
                }
            });
        }
        else if(imgType==SHOW){
            // SHOW mode turns note editing off and leaves photoView null, so the EDIT-only paths
            // that read its bitmap apply to EDIT mode.
            canEditNote = false;
            final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            frescoImgView = new FrescoImgView(mContext);
            addView(frescoImgView,lp);
        }
    }

    public View getPhotoView(){
        return photoView!=null?photoView:frescoImgView!=null?frescoImgView:null;
    }

    public void removeUnCompleteNote(){
        // Removes whatever child is last, which right after a tap is the pending blank note view.
        removeViewAt(getChildCount()-1);
    }


    @Override
    public void removeView(View view) {
        super.removeView(view);
        // The map entry under the view's tag is dropped as well, so note counts and getPhotoNotes
        // follow removed note views.
        String tag = (String)view.getTag();
        if(notes!=null && notes.size()>0)
        notes.remove(tag);
    }

    /**
     * Expects the last child to be the pending PhotoNoteView; the text itself becomes its tag and
     * map key, so repeating a text removes the pending view through removeTop instead of
     * registering it.
     */
    public void completeNote(final String srt){
        if(notes == null)
            notes = new HashMap<>();
        if(notes.containsKey(srt)){
            UIHelper.showEdnToast("已添加过该标签");
            removeTop();
        }else{
            final PhotoNoteView noteViewTmp = (PhotoNoteView)getChildAt(getChildCount()-1);
            noteViewTmp.setOnNoteClickListener(new PhotoNoteView.OnNoteClickListener() {
                @Override
                public void onNoteClick(View view, String id) {
                    if(onNoteClickListener != null)
                        onNoteClickListener.onNoteClick(view,id);
                }
            });
            noteViewTmp.setText(srt);
            String tag = srt;
            noteViewTmp.setTag(tag);
            notes.put(tag,noteViewTmp.getPhotoDescription());
        }
    }

    public boolean canAddNote(){
        // True while fewer than five notes are registered, or none at all.
        return notes == null || notes.size()<MAX_NOTE_COUNT;
    }

    public boolean canEditNote(){
        return canEditNote;
    }

    public int getMaxNoteCount(){
        return MAX_NOTE_COUNT;
    }

    public int getNoteCount(){
        return notes == null?0:notes.size();
    }

    public List<PhotoDescription> getPhotoNotes(){
        // Returns null rather than an empty list when there are no notes; otherwise a new list
        // whose order follows the HashMap.
        if(notes == null || notes.size() == 0)
            return null;
        return new ArrayList<>(notes.values());
    }

    public void addTags(List<PhotoDescription> list){
        addTags(list,false);
    }

    /**
     * 添加标签
     * @param list
     * @param needJudge 是否需要前部添加@符号
     */
    public void addTags(List<PhotoDescription> list,boolean needJudge){
        if(list != null){
            for(PhotoDescription t:list) {
                // Each description is changed in place by the prefixing, so the caller's objects
                // see the added "@".
                if(needJudge && !t.getName().startsWith("@")){
                    t.setName("@" + t.getName());
                }
                addTag(t);
            }
        }
    }

    /**
     * Stored x and y are fractions of the image area, e.g. x=0.5 in a 1080-wide area gives
     * realX=540; the view is placed by margins derived from that point.
     */
    private void addTag(PhotoDescription t) {
        if(notes == null)
            notes = new HashMap<>();
        DisplayUtil.getScreenWidth();
        double x = t.getX();
        double y = t.getY();
        int maxWidth = 0;
        int maxHeight = 0;
        if(imgType==SHOW){
             // When not yet measured, a measure with unspecified specs gets the content size
             // before fractions are converted.
             maxWidth = getMeasuredWidth();
             maxHeight = getMeasuredHeight();
            if(maxWidth==0 || maxHeight==0){
               int w = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
               int h = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
                measure(w,h);
                maxHeight = getMeasuredHeight();
                maxWidth = getMeasuredWidth();
            }
        }else{
            // Same aspect rule as the tap handler, so the bitmap must already be loaded before
            // tags are added in EDIT mode.
            Bitmap bitmap = photoView.getGPUImage().getBitmap();
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
            if(w>h){
                maxWidth = DisplayUtil.getScreenWidth();
                maxHeight = maxWidth*h/w;
            }else{
                maxHeight = DisplayUtil.getScreenWidth();
                maxWidth = maxHeight*w/h;
            }
        }
        final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int textWidth = -1;
        PhotoNoteView view;

        int realX = (int) (maxWidth*x);
        int realY = (int) (maxHeight*y);
        // Direction 0 puts the point at the left edge with the note centred vertically; direction
        // 1 puts the text to the left of the point and above it; any other direction leaves both
        // margins at zero.
        if(t.getDirection() == 0){
            lp.leftMargin = realX-PhotoNoteView.getPointRadius();
            lp.topMargin = realY-PhotoNoteView.getNoteHeight()/2;
        }else if(t.getDirection() == 1){
            // Text width is capped by the space left of the point minus 1dp, e.g. realX=200,
            // radius 10, text 100 gives leftMargin 200-20-100=80.
            textWidth = Math.min(PhotoNoteView.measureTextWidth(getContext(),t.getName()),
                    Math.max(0, realX - PhotoNoteView.getPointRadius() - DisplayUtil.dip2px(1.0f)));
            lp.leftMargin = realX - PhotoNoteView.getPointRadius() * 2 - textWidth;
            lp.topMargin = realY-PhotoNoteView.getNoteHeight();
        }
        view = new PhotoNoteView(getContext(), realX ,realY,t.getDirection(),t.getName(),this,maxWidth,maxHeight);
        // The current time is bumped until unused, so notes added within the same millisecond
        // still get distinct keys.
        long stamp = System.currentTimeMillis();
        while(notes.containsKey(stamp+""))
            stamp++;
        String tag = stamp+"";
        view.setTag(tag);
        if(t.getDirection() == 1) {
            // Sets the label to the clamped width so it matches the margin computed above.
            TextView tv = (TextView) view.findViewWithTag("content").findViewWithTag("note");
            tv.setWidth(textWidth);
        }
        view.setOnNoteClickListener(new PhotoNoteView.OnNoteClickListener() {
            @Override
            public void onNoteClick(View view, String id) {
                if(onNoteClickListener != null)
                    onNoteClickListener.onNoteClick(view,id);
            }
        });
        // The map is updated before the view is attached.
        notes.put(tag, view.getPhotoDescription());
        addView(view, lp);
    }

    public void notifyTagChange(String id,double x,double y,int dir){
        // Updates the stored description in place for the note tagged id; id must already be a key
        // in the map.
        PhotoDescription des = notes.get(id);
        des.setX(x);
        des.setY(y);
        des.setDirection(dir);
    }


    public void removeTop(){
        View ttd = getChildAt(getChildCount() - 1);

        // Only a sticker or note can be removed here, so the image view at the bottom stays.
        if (ttd != null && (ttd instanceof RichPasterView || ttd instanceof PhotoNoteView))
            removeView(ttd);
    }

    public void hideNoteView(){
        int num = getChildCount();
        for(int i=0;i<num;i++){
            View view = getChildAt(i);
            // Hidden notes stay in the map, so getPhotoNotes and getNoteCount still include them.
            if(view instanceof PhotoNoteView)
                view.setVisibility(GONE);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stores the listener instead of registering it with the view; it is only called from the
        // tap handler when a note is about to be added.
        this.listener = l;
    }

    public void addImg(Bitmap bmp){
        addImg(bmp,1f);
    }
    /**
     * 添加一个贴纸
     */
    public void addImg(Bitmap bmp,float scale) {
        // A null bitmap just clears the current sticker; otherwise the old sticker is released and
        // removed before the new one is sized by the same aspect rule as notes.
        if(bmp == null){
            if(currentPasterView != null){
                currentPasterView.release();
                removeView(currentPasterView);
            }
            currentPasterView = null;
            return;
        }
        if(currentPasterView != null){
            currentPasterView.release();
            removeView(currentPasterView);
            currentPasterView = null;
        }
        Bitmap bitmap = photoView.getGPUImage().getBitmap();
        int maxWidth;
        int maxHeight;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if(w>h){
            maxWidth = DisplayUtil.getScreenWidth();
            maxHeight = maxWidth*h/w;
        }else{
            maxHeight = DisplayUtil.getScreenWidth();
            maxWidth = maxHeight*w/h;
        }
        RichPasterView paster = new RichPasterView(getContext(),bmp,this,maxWidth,maxHeight,scale);
        currentPasterView = paster;
        // Added without layout params, so the FrameLayout defaults apply and the sticker sits
        // topmost.
        addView(paster);
    }

    @Override
    public boolean canOperate() {
        // Lets RichPasterView ask whether it may be dragged; false until setCanOperatePaster
        // enables it.
        return canOperatePaster;
    }

    public void setCanOperatePaster(boolean canOperatePaster) {
        this.canOperatePaster = canOperatePaster;
        // Turning operation off also hides the current sticker's frame.
        if(!canOperatePaster)
            hidePasterViewFrame();
    }

    public void hidePasterViewFrame(){
        if(currentPasterView != null)
            currentPasterView.setNoFrame();
    }

    public void setCanEditNote(boolean canEditNote) {
        this.canEditNote = canEditNote;
    }

    public RichPasterView getCurrentPasterView() {
        return currentPasterView;
    }

    public void setOnNoteClickListener(PhotoNoteView.OnNoteClickListener onNoteClickListener) {
        this.onNoteClickListener = onNoteClickListener;
    }

    public void onDestroy(){
        // Releases the sticker and the GPU image view, then the shared animation helper.
        if(currentPasterView != null)
            currentPasterView.release();
        if(photoView != null)
            photoView.release();
        AnimationUtils.release();
    }
}
