/*
 * Lays out up to a configured number of network pictures in a row or a column inside a
 * RelativeLayout, plus an optional "more" view that is either a text button or an icon-and-text
 * row. Construction reads the styled attributes and, when the more view is enabled, builds it
 * without adding it. The first setImgs call adds picture children and then attaches the more view,
 * and the addMoreBtn flag keeps that attachment to one time. Later calls compare the new list size
 * with mUrls, add or remove trailing pictures, and displayImgs binds each URL to the child at the
 * same index. onMeasure computes one picture's size from the first usable measured width or
 * height, and clicks go to optional listeners.
 */
package com.obrinor.app.component.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.utils.DisplayUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

import java.util.List;

/**
 * 支持横向、纵向
 *
 */
public class PicHorizontalLayout extends RelativeLayout {
    /**
     * Values of the orientation attribute, compared in addViews, showMoreBtn and onMeasure.
     */
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;
    /**
     * Gravity codes for the more view. Left and right apply only in horizontal mode, and top and
     * bottom only in vertical mode; other combinations add no alignment rule.
     */
    private static final int GRAVITY_LEFT = 1;
    private static final int GRAVITY_RIGHT = 2;
    private static final int GRAVITY_TOP = 3;
    private static final int GRAVITY_BOTTOM = 4;
    /**
     * Picture shape code read from attributes. initImgShape makes 1 a circle, 3 rounded corners of
     * borderRadius, and any other value square corners.
     */
    private int shape = 0;

    /**
     * Side length of one picture in px, computed by setLayoutWidth or setLayoutHeight; it stays 0
     * until a measure supplies a nonzero size.
     */
    private int singleWidth;
    private int gap;
    /**
     * Upper bound on pictures; setImgs truncates longer lists to this many.
     */
    private int maxNum;
    private boolean hasMore;
    /**
     * The list currently shown. It is null until the first non-empty setImgs, and its size is the
     * old size when the next list is compared.
     */
    private List<String> mUrls;
    private Drawable moreDrawable;
    private String moreText;
    private int moreGraviy = GRAVITY_LEFT;
    private OnPictureClickListener onPictureClickListener;
    private OnMoreClickListener onMoreClickListener;
    /**
     * In text mode this is the whole more view; in image mode it is the label inside moreLl.
     */
    private TextView moreBtn;
    private int mOrientation;//方向
    private boolean isFixTextWidth = false;
    private Drawable defaultImg;
    /**
     * Set once the more view has been added as a child and never reset, so the more view is added
     * once and stays after the pictures.
     */
    private boolean addMoreBtn = false;
    private float borderRadius;
    /**
     * Size captured from measuring; a nonzero value stops later measures from recomputing
     * singleWidth.
     */
    private int mWidth;
    private int mHeight;
    //可能更多图片的时候可以用
    private boolean imageMore = false;
    /**
     * Row holding moreIv and the label, used as the more view instead of moreBtn when imageMore is
     * set.
     */
    private LinearLayout moreLl;
    private ImageView moreIv;

    public PicHorizontalLayout(Context context) {
        this(context, null);
    }

    public PicHorizontalLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicHorizontalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read before init, because init depends on hasMore, imageMore, gap and
        // moreText.
        initAttrs(attrs);
        init();
    }

    /**
     * Reads the PicHorizontalLayout styleable by index. Defaults are 4 pictures, a 5dp gap, square
     * shape, horizontal orientation, left gravity and no more view.
     */
    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PicHorizontalLayout);
        maxNum = a.getInt(1, 4);
        gap = a.getDimensionPixelOffset(2,
                DisplayUtil.dip2px(5));
        shape = a.getInt(0, 0);
        hasMore = a.getBoolean(4,
                false);
        mOrientation = a.getInt(10,
                HORIZONTAL);
        // The more text may be a literal string or a string resource. If the attribute is absent,
        // the app's default string is used; a resource id of 0 leaves moreText null.
        if (a.hasValue(5)) {
            TypedValue type = a.peekValue(5);
            if (type.type == TypedValue.TYPE_STRING) {
                moreText = a.getString(5);
            } else {
                int strid = a.getResourceId(5, 0);
                if (strid > 0) {
                    moreText = getResources().getString(strid);
                }
            }
        } else {
            moreText = getResources().getString(R.string.default_more);
        }
        int moreid = a.getResourceId(6,
                0);
        if (moreid > 0) {
            moreDrawable = getResources().getDrawable(moreid);
        }
        moreGraviy = a.getInt(8,
                GRAVITY_LEFT);
        isFixTextWidth = a.getBoolean(9, false);
        borderRadius = a.getDimension(3,
                getResources().getDimension(R.dimen.default_corner));
        // defaultImg is used as both the placeholder and the failure image of every picture.
        defaultImg = getResources().getDrawable(R.mipmap.friends_defaultavatar);
        imageMore = a.getBoolean(11, false);
        // Recycling releases the TypedArray, so it must not be read after this point.
        a.recycle();
    }

    /**
     * Builds the more view but does not add it; showMoreBtn adds it later, so it lands after the
     * pictures in child order.
     */
    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);//居中
        if (hasMore) {
            if (!imageMore) {
                moreBtn = new TextView(getContext());
                moreBtn.setText(moreText);
                // In text mode the gap doubles as inner padding on all four sides, while image
                // mode pads only left and right.
                moreBtn.setPadding(gap, gap, gap, gap);
                moreBtn.setGravity(Gravity.CENTER);
                moreBtn.setClickable(true);//可被点击
                if (moreDrawable != null) {
                    moreBtn.setBackgroundDrawable(moreDrawable);
                }
                moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.small_text_size));
            } else {
                moreLl = new LinearLayout(getContext());
                moreLl.setOrientation(LinearLayout.HORIZONTAL);
                // The icon size is in raw pixels, not dp, so it does not scale with screen
                // density.
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(70, 70);
                moreIv = new ImageView(getContext());
                moreLl.addView(moreIv, iconParams);
                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                moreBtn = new TextView(getContext());
                moreBtn.setGravity(Gravity.CENTER);
                moreBtn.setVisibility(VISIBLE);
                moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.small_text_size));
                moreLl.addView(moreBtn, tvParams);
                moreLl.setPadding(gap, 0, gap, 0);
                moreLl.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * 填充图片
     *
     * @param urls
     */
    public void setImgs(List<String> urls) {
        setVisibility(VISIBLE);
        // A null or empty list removes the pictures but leaves mUrls unchanged. In image mode it
        // also adds the more view if it is not there yet, so the more view can show with no
        // pictures.
        if (urls == null || urls.size() == 0) {
            if (!imageMore) {
                int childCount = getChildCount();
                if (childCount > 0) {
                    // Removes every picture; the more view, once added, is the last child and stays.
                    removeViews(0, addMoreBtn ? childCount - 1 : childCount);
                }
            } else {
                int childCount = getChildCount();
                if (childCount > 0) {
                    removeViews(0, addMoreBtn ? childCount - 1 : childCount);
                }
                showMoreBtn();
            }
            return;
        }

        // Example: with maxNum 4 and six URLs, only the first four are kept. subList is a view of
        // the caller's list, so later changes to that list show through mUrls.
        if (urls != null && urls.size() > maxNum) {
            urls = urls.subList(0, maxNum);
        }

        int count = this.getChildCount();

        // First fill: one picture per URL, starting at child index 0.
        if (this.mUrls == null) {
            addViews(0, urls.size(), true);
        } else {
            // Only the more view, or no child without it, means an empty list cleared the
            // pictures. mUrls still holds the old list here, so the pictures are rebuilt from
            // index 0 instead of being diffed.
            if (count == (addMoreBtn ? 1 : 0)) {
                if (imageMore) {
                    addViews(0, urls.size(), false);
                } else {
                    addViews(0, urls.size(), false);
                }
            } else {
                // Compares by size only. Example: going from 4 to 2 removes children 2 and 3, and
                // going from 2 to 4 adds children at 2 and 3. Kept children are reused and rebound
                // by displayImgs.
                int maxActive = this.mUrls.size();
                int newActive = urls.size();
                if (maxActive > newActive) {
                    removeViews(newActive, maxActive - newActive);//直接移除尾部view
                } else if (maxActive < newActive) {
                    addViews(maxActive, newActive - maxActive, false);
                }
            }
        }
        // Stored before displayImgs, which iterates mUrls.
        this.mUrls = urls;
        displayImgs();
    }


    /**
     * Binds URL i to child i, relying on the pictures occupying child indices 0 to n-1 ahead of
     * the more view.
     */
    private void displayImgs() {
        for (int i = 0; i < mUrls.size(); i++) {

            FrescoImgView iv = (FrescoImgView) getChildAt(i);
            iv.setImage(FrescoImgView.ImageType.NET, mUrls.get(i));
            iv.setVisibility(VISIBLE);
        }

        setVisibility(VISIBLE);

        // If this view has not been measured yet (height 0), another layout pass is requested
        // after 50 ms so the new pictures get sized.
        if (getMeasuredHeight() <= 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            }, 50);
        }
    }

    /**
     * Creates count pictures at indices start to start+count-1. Each one is chained to the
     * previous picture's id with RIGHT_OF or BELOW, and afterwards the method makes sure the more
     * view is added.
     */
    private void addViews(int start, int count, boolean first) {
        LayoutParams params = null;
        for (int i = start; i < start + count; i++) {
            FrescoImgView iv = new FrescoImgView(getContext());
            initImgShape(iv);
            // The click position is fixed at creation. Because pictures are only added or removed
            // at the tail, child i always reports position i.
            iv.setOnClickListener(new OnPicClick(i));
            // Each id is the index plus a fixed offset, so picture i can anchor to id i + 291 - 1.
            // Picture 0 has no anchor rule and sits at the parent's start.
            iv.setId(i + 291);
            if (mOrientation == HORIZONTAL) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT);
                if (i > 0) {
                    params.addRule(RelativeLayout.RIGHT_OF, i + 291 - 1);
                }
                // A trailing margin on every picture, including the last, produces the gap between
                // pictures.
                params.rightMargin = gap;//设定间距

            } else if (mOrientation == VERTICAL) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);//图片自适应高
                if (i > 0) {
                    params.addRule(RelativeLayout.BELOW, i + 291 - 1);
                }
                params.bottomMargin = gap;//设定间距
            }
            // Inserting at index i keeps the pictures ahead of the more view in child order, which
            // displayImgs and the removeViews calls depend on.
            addView(iv, i, params);
        }
        showMoreBtn();//添加more
    }

    /**
     * Positions the more view with parent-alignment rules from the gravity attribute, not anchored
     * to the last picture. It does nothing when hasMore is false or the view was already added.
     */
    public void showMoreBtn() {
        if (hasMore && !addMoreBtn) {
            LayoutParams moreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (mOrientation == HORIZONTAL) {
                moreParams.addRule(RelativeLayout.CENTER_VERTICAL);
                if (moreGraviy == GRAVITY_RIGHT) {
                    moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else if (moreGraviy == GRAVITY_LEFT) {
                    moreParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
            } else if (mOrientation == VERTICAL) {
                moreParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (moreGraviy == GRAVITY_TOP) {
                    moreParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else if (moreGraviy == GRAVITY_BOTTOM) {
                    moreParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
            }

            if (!imageMore) {
                // The listener goes on whichever view is the more view, so in image mode taps on
                // moreLl reach OnMoreClick.
                moreBtn.setOnClickListener(new OnMoreClick());
                addView(moreBtn, moreParams);
            } else {
                moreLl.setOnClickListener(new OnMoreClick());
                addView(moreLl, moreParams);
            }
            addMoreBtn = true;
        }
    }

    /**
     * Gives each picture its own Fresco hierarchy: the default image as placeholder and failure
     * image stretched with FIT_XY, and rounding chosen by shape.
     */
    private void initImgShape(FrescoImgView iv) {
        RoundingParams roundingParams = new RoundingParams();
        switch (shape) {
            case 0:
                //矩形不做处理
                break;
            case 1:
                roundingParams.setRoundAsCircle(true);
                break;
            case 3:
                roundingParams.setRoundAsCircle(false);
                roundingParams.setCornersRadius(borderRadius);
            default:
                break;
        }
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setPlaceholderImage(defaultImg, ScalingUtils.ScaleType.FIT_XY)
                .setFailureImage(defaultImg, ScalingUtils.ScaleType.FIT_XY)
                .setRoundingParams(roundingParams)
                .build();
        iv.setHierarchy(hierarchy);
        // An aspect ratio of 1 keeps each picture square, so one side follows the other.
        iv.setAspectRatio(1f);
    }


    /**
     * Example: width 1000, gap 10, maxNum 4, no padding, hasMore set gives (1000 - 40) / (4 + 2) =
     * 160. Each picture is then 160 px and this layout's height becomes 160; the two extra slots
     * leave room for a more button that may be twice that width.
     */
    public void setLayoutWidth(int layoutWidth) {
        if (layoutWidth == 0) {
            return;
        }
        singleWidth = (layoutWidth - gap * maxNum - this.getPaddingLeft() - this.getPaddingRight()) / (maxNum + (hasMore ? 2 : 0));
        if (isFixTextWidth && !imageMore && moreBtn != null && moreBtn.getLayoutParams() != null) {
            moreBtn.getLayoutParams().width = singleWidth * 2;
        }
        // Requires this view to have layout params; when reached from onMeasure, the view already
        // has them.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = singleWidth;
        setLayoutParams(params);
    }

    /**
     * Vertical counterpart. Example: height 1000, gap 10, maxNum 4, hasMore set gives (1000 - 40)
     * / 5 = 192. Unlike setLayoutWidth, it reserves one slot and leaves this view's layout params
     * unchanged.
     */
    public void setLayoutHeight(int layoutHeight) {
        if (layoutHeight == 0) {
            return;
        }
        singleWidth = (layoutHeight - gap * maxNum - this.getPaddingTop() - this.getPaddingBottom()) / (maxNum + (hasMore ? 1 : 0));
        if (isFixTextWidth) {
            if (moreBtn != null && moreBtn.getLayoutParams() != null) {
                moreBtn.getLayoutParams().width = singleWidth * 2;
            }
        }
    }

    public void setOnPictureClickListener(OnPictureClickListener onPictureClickListener) {
        this.onPictureClickListener = onPictureClickListener;
    }

    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

    public interface OnPictureClickListener {
        void onPictureClick(View view, int position);
    }

    public interface OnMoreClickListener {
        void onMoreClick(View view);
    }

    /**
     * Click listener that carries the picture index fixed in addViews to OnPictureClickListener.
     */
    private final class OnPicClick implements OnClickListener {
        private final int position;

        private OnPicClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onPictureClickListener != null) {
                onPictureClickListener.onPictureClick(v, position);
            }
        }
    }

    private final class OnMoreClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (onMoreClickListener != null) {
                onMoreClickListener.onMoreClick(v);
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec size is used whatever its mode. If it is 0, setLayoutWidth returns early and
        // mWidth stays 0, so the next measure tries again.
        if (mWidth == 0 && mOrientation == HORIZONTAL) {
            mWidth = MeasureSpec.getSize(widthMeasureSpec);
            setLayoutWidth(mWidth);
        } else if (mHeight == 0 && mOrientation == VERTICAL) {
            mHeight = MeasureSpec.getSize(heightMeasureSpec);
            setLayoutHeight(mHeight);
        }
        if (mOrientation == VERTICAL) {
            // In vertical mode this view's own width is narrowed to one picture, on every measure.
            setMeasuredDimension(singleWidth, mHeight);
        }
    }

    /**
     * This overload also reapplies the doubled width in text mode; setText(int) does not.
     */
    public void setText(String text) {
        if (moreBtn != null) {
            moreBtn.setText(text);
            setTextFixWidth();
        }
    }

    public void fixTextWidth() {

    }

    public void setText(int resid) {
        if (moreBtn != null) {
            moreBtn.setText(resid);
        }
    }

    /**
     * Refills the pictures and shows count as the more label, or an empty label when count is 0 or
     * less. It relies on moreBtn, which exists only when hasMore is set.
     */
    public void updateImgs(List<String> imgs, int count) {//更新内容
        setImgs(imgs);
        if (count > 0) {
            moreBtn.setText(count + "");
        } else {
            moreBtn.setText("");
        }
        setTextFixWidth();

    }

    /**
     * Sets the label to two picture widths, but only in text mode and only once singleWidth is
     * known.
     */
    public void setTextFixWidth() {//修改textview的宽度
        if (!imageMore) {
            if (singleWidth > 0) {
                moreBtn.setWidth(singleWidth * 2);
            }
        }
    }

    /**
     * Only takes effect in image mode, where moreIv exists.
     */
    public void setMoreDrawableRes(int ResId) {
        if (moreIv != null) {
            moreIv.setImageResource(ResId);
        }
    }

    /**
     * Null unless both hasMore and imageMore are set.
     */
    public ImageView getMoreIv() {
        return moreIv;
    }
}
