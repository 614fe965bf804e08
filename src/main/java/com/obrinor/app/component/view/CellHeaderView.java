/*
 * Builds a horizontal list-row header in code: a circular avatar, a middle column with a title, an
 * optional subtitle and a hidden extra line, and an optional right-hand operate view whose kind
 * depends on type. Constructors run defaultSetting, then (for the XML path) initAttrs, then
 * initViews, because attribute reading needs the context field and view building needs headerSize,
 * noSubTitle and noOperate. Each operate view is tagged with operateTag, so setType,
 * hideOperateView, showOperateView, getOperateView and setFriendType find it by that tag rather
 * than through a field. Clicks on it are forwarded to whatever operateClickListener holds at click
 * time.
 */
package com.obrinor.app.component.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.ImageTools;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.memory.BasePool;

public class CellHeaderView extends LinearLayout{
    /**
     * Values for type; each picks which operate view addOperateBtn builds. IN_MAIN_PAGE, IN_USER
     * and IN_SEARCH_FRIEND share the same framed button, and IN_ATTENTION_MAIN_PAGE and
     * IN_SEARCH_FRIEND_PAGE share the same arrow.
     */
    public static final int IN_DYNAMIC = 16;
    public static final int IN_MAIN_PAGE = 17;
    public static final int IN_ACTION = 18;
    public static final int IN_USER = 19;
    public static final int IN_ATTENTION_MAIN_PAGE = 20;
    public static final int IN_SEARCH_FRIEND = 21;
    public static final int IN_SEARCH_FRIEND_PAGE = 22;

    private Context context;

    private FrescoImgView headerImg;
    private TextView titleTv;
    private TextView subTitleTv;
    private TextView extraTitleTv;
    private ImageView tagImg;
    /**
     * Read only when the operate view is clicked, so it may be set before or after setType; while
     * null, clicks do nothing.
     */
    private View.OnClickListener operateClickListener;

    private int normalTextSize,smallTextSize,horizontalSpace;
    private int textBlackColor,textGrayColor;

    private int headerSize;
    /**
     * Both flags stay false unless XML attributes set them in initAttrs; the avatarSize
     * constructor never reads attributes, so it always gets a subtitle and an operate view.
     */
    private boolean noSubTitle;
    private boolean noOperate;
    /**
     * Starts as IN_DYNAMIC, so construction builds the more-icon unless noOperate is set; setType
     * swaps it for another kind later.
     */
    private int type = IN_DYNAMIC;//type表示是哪个界面 ！！！
    /**
     * Tag carried by the operate view; lookups return the first view in this hierarchy that has
     * it.
     */
    private String operateTag = "operate_tag";

    /**
     * Builds without XML attributes, using avatarSize in pixels as both the avatar's width and
     * height.
     */
    public CellHeaderView(Context context, int avatarSize) {
        super(context, null);
        this.headerSize = avatarSize;
        defaultSetting();
        initViews();
    }

    public CellHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultSetting();
        initAttrs(attrs);
        initViews();
    }

    /**
     * Delegates to the plain constructor, which builds a circular avatar, then replaces that
     * rounding with the given params.
     */
    public CellHeaderView(Context context, RoundingParams clauseRoundingParams) {
        this(context);
        headerImg.getHierarchy().setRoundingParams(clauseRoundingParams);
    }

    public CellHeaderView(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * Must run first: it sets the context field that initAttrs and initViews use and caches the
     * sizes and colors the child views are styled with.
     */
    private void defaultSetting() {
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL);
        context = getContext();
        normalTextSize = getResources().getDimensionPixelOffset(R.dimen.default_text_size);
        smallTextSize = getResources().getDimensionPixelOffset(R.dimen.small_text_size);
        textBlackColor = getResources().getColor(R.color.text_black);
        textGrayColor = getResources().getColor(R.color.text_gray);
        horizontalSpace = getResources().getDimensionPixelOffset(R.dimen.horizontalSpace_10);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.CellHeaderView);
        noSubTitle = tArray.getBoolean(R.styleable.CellHeaderView_noSubTitle, false);
        noOperate = tArray.getBoolean(R.styleable.CellHeaderView_noOperate, false);
        // Falls back to 45dp converted to pixels when the attribute is absent.
        headerSize = tArray.getDimensionPixelSize(R.styleable.CellHeaderView_headerSize, DisplayUtil.dip2px(45));
        tArray.recycle();
    }

    private void initViews() {
        headerImg = new FrescoImgView(context);
        headerImg.getHierarchy().setPlaceholderImage(R.mipmap.friends_defaultavatar);
        headerImg.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        // The avatar is added first and the operate view last, so the row reads avatar, text
        // column, operate view from left to right.
        addView(headerImg, headerSize, headerSize);
        addMiddleContent();
        if (!noOperate) addOperateBtn();
    }

    /**
     * 头像和操作View之间的部分：包括标题和子标题,额外标题
     */
    private void addMiddleContent() {
        LinearLayout middleLayout = new LinearLayout(context);
        middleLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the text column all width left over after the avatar and operate view,
        // which pushes the operate view to the right edge.
        lp.weight = 1;
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = horizontalSpace;
        middleLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(middleLayout, lp);

        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
        titleTv.setTextColor(textBlackColor);
        titleTv.setSingleLine();

        titleTv.setCompoundDrawablePadding(DisplayUtil.dip2px(5));
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setId(R.id.cell_header_title_tv);

        LayoutParams tLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With noSubTitle the subtitle view is never created and subTitleTv stays null;
        // setSubTitle and hideSubTitle check for that.
        if (noSubTitle) {
            middleLayout.addView(titleTv, tLP);
        } else {
            middleLayout.addView(titleTv, tLP);

            subTitleTv = new TextView(context);
            subTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
            subTitleTv.setTextColor(textGrayColor);
            subTitleTv.setSingleLine();
            subTitleTv.setEllipsize(TextUtils.TruncateAt.END);
            subTitleTv.setId(R.id.cell_header_sub_title_tv);
            LayoutParams sLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            middleLayout.addView(subTitleTv, sLp);
        }

        extraTitleTv = new TextView(context);
        extraTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        extraTitleTv.setTextColor(textGrayColor);
        extraTitleTv.setSingleLine();
        extraTitleTv.setEllipsize(TextUtils.TruncateAt.END);
        extraTitleTv.setId(R.id.cell_header_extra_title_tv);
        middleLayout.addView(extraTitleTv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Starts hidden so it takes no space; setExtraTitle shows it on the first non-empty text.
        extraTitleTv.setVisibility(GONE);
    }

    /**
     * 根据type判断添加何种右侧按钮
     * type分为 {@link #IN_DYNAMIC} {@link #IN_MAIN_PAGE} {@link #IN_ACTION}
     * {@link #IN_USER} {@link #IN_ATTENTION_MAIN_PAGE} ,默认为{@link #IN_DYNAMIC}
     */
    private void addOperateBtn() {
        // A type value with no case here adds nothing, so later lookups by operateTag return null.
        switch (type) {
            case IN_DYNAMIC:
                // The 5dp padding on each side enlarges the icon's bounds, and with them the area
                // that receives clicks.
                int pad_5 = DisplayUtil.dip2px(5);
                ImageView arrowDownImg = new ImageView(context);
                arrowDownImg.setImageResource(R.mipmap.com_more);
                arrowDownImg.setTag(operateTag);
                arrowDownImg.setPadding(pad_5, pad_5, pad_5, pad_5);
                addView(arrowDownImg, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                arrowDownImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (operateClickListener != null) operateClickListener.onClick(v);
                    }
                });
                break;
            case IN_MAIN_PAGE:
            case IN_USER:
            case IN_SEARCH_FRIEND:
                FrameLayout frameLayout = new FrameLayout(context);
                LayoutParams fLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Fixed 59dp by 26dp box; the inner TextView starts empty and gets its text,
                // colors, icon and background from setFriendType.
                fLp.width = DisplayUtil.dip2px(59);
                fLp.height = DisplayUtil.dip2px(26);
                fLp.gravity = Gravity.CENTER_VERTICAL;
                frameLayout.setTag(operateTag);
                TextView tv = new TextView(context);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams tLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tLp.gravity = Gravity.CENTER;
                frameLayout.addView(tv, tLp);
                addView(frameLayout, fLp);
                frameLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (operateClickListener != null) operateClickListener.onClick(v);
                    }
                });
                break;
            case IN_ACTION:
                TextView operatTv = new TextView(context);
                operatTv.setTag(operateTag);
                operatTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.note_text_size));
                LayoutParams aLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Top gravity places this text at the top of the row instead of centering it; no
                // text is set here, so callers fill it through getOperateView.
                aLP.gravity = Gravity.TOP;
                addView(operatTv, aLP);
                operatTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (operateClickListener != null) operateClickListener.onClick(v);
                    }
                });
                break;
            case IN_ATTENTION_MAIN_PAGE:
            case IN_SEARCH_FRIEND_PAGE:
                // Arrow image only: no click listener is attached, so operateClickListener is
                // never called for these types.
                ImageView arrowRightImg = new ImageView(context);
                arrowRightImg.setImageResource(R.mipmap.arrow_right);
                LayoutParams aRLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                aRLp.gravity = Gravity.CENTER_VERTICAL;
                arrowRightImg.setTag(operateTag);
                addView(arrowRightImg, aRLp);
                break;
        }
    }

    public void setHeaderImg(String url) {
        if (headerImg != null)
            headerImg.setImageAuto(url);
    }

    public void setDefaultHeaderImg(int defaultImgRes) {
        if (headerImg != null) {
            // The same drawable serves as the placeholder, stretched with FIT_XY, and as the
            // failure image, center-cropped.
            headerImg.getHierarchy().setPlaceholderImage(getResources().getDrawable(defaultImgRes), ScalingUtils.ScaleType.FIT_XY);
            headerImg.getHierarchy().setFailureImage(getResources().getDrawable(defaultImgRes), ScalingUtils.ScaleType.CENTER_CROP);
        }
    }

    public void setHeaderImg(int drawableResId) {
        // The resource id is passed as its decimal string together with the RES image type.
        if (headerImg != null)
            headerImg.setImage(FrescoImgView.ImageType.RES, drawableResId + "");
    }

    public void setTitle(CharSequence title) {
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    public TextView getTitleView(){
        return titleTv;
    }

    public void setSubTitle(CharSequence title) {
        // Does nothing when the row was built with noSubTitle.
        if (!noSubTitle && subTitleTv != null) {
            subTitleTv.setText(title);
        }
    }

    public View getSubTitleView() {
        return subTitleTv;
    }

    public void setExtraTitle(CharSequence extra) {
        // Non-empty text makes the line visible; null or empty text only clears the text, so a
        // line once shown stays visible.
        if (!TextUtils.isEmpty(extra)) {
            if (extraTitleTv.getVisibility() == View.GONE)
                extraTitleTv.setVisibility(View.VISIBLE);
        }
        extraTitleTv.setText(extra);
    }

    public void setType(int type) {
        //清除原有的
        View operateView = findViewWithTag(operateTag);
        if (operateView != null) removeView(operateView);
        this.type = type;
        addOperateBtn();
    }

    /**
     * 隐藏右侧按钮
     */
    public void hideOperateView() {
        // Does nothing when no operate view exists.
        if (findViewWithTag(operateTag) != null)
            findViewWithTag(operateTag).setVisibility(GONE);
    }

    /**
     * 显示右侧按钮
     */
    public void showOperateView() {
        if (findViewWithTag(operateTag) != null)
            findViewWithTag(operateTag).setVisibility(VISIBLE);
    }

    public void hideSubTitle() {
        if (subTitleTv != null) subTitleTv.setVisibility(GONE);
    }

    public View getOperateView() {
        View view = findViewWithTag(operateTag);
        // For the framed types this returns the inner TextView (child 0 of the FrameLayout); for
        // the others it returns the tagged view itself, or null when there is none.
        return view != null && view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(0) : view;
    }

    public void setTitleTagImg(int drawableId) {
        // Zero or negative clears every compound drawable on the title, including a badge from
        // setTitleTextDrawable; a positive id puts the drawable at the right with 5dp padding.
        if (drawableId <= 0) {
            //为 0 的时候 去除图标
            titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return;
        }
        Drawable d = getResources().getDrawable(drawableId);
        titleTv.setCompoundDrawablePadding(DisplayUtil.dip2px(5));
        titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
    }

    public FrescoImgView getHeaderImg() {
        return headerImg;
    }

    public void setHeaderSize(int headerSize) {
        this.headerSize = headerSize;
        // Resizes the avatar already in place; the cast holds because the avatar is a direct child
        // of this LinearLayout.
        LayoutParams params = (LayoutParams) this.headerImg.getLayoutParams();
        params.width = headerSize;
        params.height = headerSize;
        this.headerImg.setLayoutParams(params);
    }

    /**
     * 好友状态：-3 等待验证，-2 陌生人，0 已添加，1 个人本身
     */
    public void setFriendType(int friendType) {

        // Only the framed types have a FrameLayout with a TextView at child 0 under the tag, so
        // other types are rejected here before the casts below.
        if (type != IN_MAIN_PAGE && type != IN_USER && type != IN_SEARCH_FRIEND){
            throw new BasePool.InvalidValueException("type必须为公众主页");
        }

        // A friendType other than -3, -2, 0 or 1 matches no case and leaves the button as it was.
        FrameLayout frameLayout = (FrameLayout) findViewWithTag(operateTag);

        TextView tv = (TextView) frameLayout.getChildAt(0);

        /*
            设置公众主页的关注状态
         */
        switch (friendType) {
            case -3://等待验证
                // Each visible state calls showOperateView first to undo a hide done by the self
                // case.
                this.showOperateView();
                if (type == IN_SEARCH_FRIEND){//搜索好友，等待验证背景为灰色
                    frameLayout.setBackgroundResource(R.drawable.bg_gray_conner_rect);
                } else {//其它位置等待验证不设背景
                    frameLayout.setBackgroundResource(R.color.colorTransparent);
                }
                tv.setTextColor(getResources().getColor(R.color.font_gray_blue));
                tv.setText(R.string.wait_verify);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case -2://陌生人
                this.showOperateView();
                Drawable strangerDrawable = getResources().getDrawable(R.mipmap.login_recommend_add);
                frameLayout.setBackgroundResource(R.drawable.friends_search_recommend_tv);
                frameLayout.setSelected(true);
                tv.setTextColor(getResources().getColor(R.color.colorblue));
                // The stranger label depends on type: IN_MAIN_PAGE shows the follow text, while
                // IN_USER and IN_SEARCH_FRIEND show the add-friend text.
                tv.setText(type == IN_MAIN_PAGE ? R.string.default_attention : R.string.add_friend);
                tv.setCompoundDrawablesWithIntrinsicBounds(strangerDrawable, null, null, null);
                tv.setCompoundDrawablePadding(DisplayUtil.dip2px(3));
                break;
            case 0://已添加
                this.showOperateView();
                Drawable friendDrawable = null;
                // Only IN_MAIN_PAGE gets an icon and the gray rounded background; other types get
                // a transparent background and a null left drawable, which clears an icon left
                // from the stranger state.
                if(type == IN_MAIN_PAGE) {
                    friendDrawable = getResources().getDrawable(R.mipmap.login_recommend_sel);
                }
                frameLayout.setBackgroundResource(type == IN_MAIN_PAGE ? R.drawable.bg_gray_conner_rect : R.color.colorTransparent);
                tv.setTextColor(getResources().getColor(R.color.font_gray_blue));
                tv.setText(type == IN_MAIN_PAGE ? R.string.has_attention : R.string.has_friend);
                tv.setCompoundDrawablesWithIntrinsicBounds(friendDrawable, null, null, null);
                tv.setCompoundDrawablePadding(DisplayUtil.dip2px(3));
                break;
            case 1://个人本身不需要有关注
                this.hideOperateView();
                break;
        }
    }

    /**
     * @param text 显示的文本
     * @param color ，除了文本的背景色，边框色和文本色都用这款
     * @param textColor ,文本色
     */
    public void setTitleTextDrawable(String text,int color,int textColor) {
            // Builds a text badge drawable with ImageTools and puts it at the title's right,
            // replacing any icon set by setTitleTagImg.
            Drawable d = ImageTools.createTextDrawable(getResources(), text, color, textColor);
            titleTv.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
    }

    public void setOperateClickListener(OnClickListener operateClickListener) {
        this.operateClickListener = operateClickListener;
    }

    public int getType() {
        return type;
    }
}
