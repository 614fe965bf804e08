/*
 * Shows a list of ActivityMtcModel entries as rows with name, head-count and fee, lets the user
 * select at most one, and hands the selection to a callback when the next button is tapped.
 * Callers set the data and options through the setters and then call init(). init() inflates the
 * layout, applies window width, background, gravity and animation, builds one row per entry and
 * wires the buttons. Values set after init() do not reach the built views. Selection state lives
 * only in each row's check view, and getSelectItem() reads it back from the row container.
 */
package com.obrinor.app.business.event;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.view.ScrollViewWithMaxHeight;
import com.obrinor.app.model.event.ActivityMtcModel;
import com.obrinor.app.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/********
 * 描述：    选择具体项目
 ********/
public class SelectItemDialog extends Dialog {
    Context context;
    ArrayList<ActivityMtcModel> activityMtcs;
    /**
     * When false, every row's check icon is GONE, but tapping the row still toggles its hidden
     * selection.
     */
    boolean checkVisible;
    boolean btnNextVisible;
    /**
     * Zero or below falls back to bottom gravity in init(). The Gravity constants are positive, so
     * 0 acts as "unset".
     */
    int gravity;
    /**
     * Zero or below falls back to the SelectDialogAni style.
     */
    int resAni;
    /**
     * When true, the window drops its side padding. Otherwise init() keeps 15dp on each side.
     */
    boolean isWidthFill;
    /**
     * Zero or below gives ll_content a plain white background instead of a drawable resource.
     */
    int resBg;
    OnNextClixkListener onNextClixkListener;
    String title;

    public SelectItemDialog(Context context) {
        super(context);
    }

    public SelectItemDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public SelectItemDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Must run after the setters and before show(). It returns this so the call can be chained
     * into show().
     */
    public SelectItemDialog init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_select_fee, null);
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);


        // Both branches request full width and wrap-content height. They differ only in the decor
        // view's side padding: 0, or 15dp converted to pixels by DisplayUtil.
        Window window = getWindow();
        if (isWidthFill) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } else {
            WindowManager.LayoutParams lp = window.getAttributes();
            window.getDecorView().setPadding(DisplayUtil.dip2px(15), 0, DisplayUtil.dip2px(15), 0);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        if (resBg > 0) {
            findViewById(R.id.ll_content).setBackgroundResource(resBg);
        } else {
            findViewById(R.id.ll_content).setBackgroundColor(Color.WHITE);
        }


        if (gravity > 0) {
            window.setGravity(gravity);
        } else {
            window.setGravity(Gravity.BOTTOM);
        }

        if (resAni > 0) {
            window.setWindowAnimations(resAni);
        } else {
            window.setWindowAnimations(R.style.SelectDialogAni);
        }
        // Tapping outside the dialog does not close it; the iv_cancle icon dismisses it.
        setCanceledOnTouchOutside(false);

        LinearLayout llItems = (LinearLayout) findViewById(R.id.ll_items);
        // A null or empty list leaves the row container empty, while the buttons, title and height
        // logic below are still set up.
        if (activityMtcs != null && activityMtcs.size() > 0) {
            for (int i = 0; i < activityMtcs.size(); i++) {
                final ActivityMtcModel activityMtcModel = activityMtcs.get(i);
                final View view = inflater.inflate(R.layout.dialog_select_item, null);
                TextView tvName = (TextView) view.findViewById(R.id.tv_name);
                TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
                TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
                final ImageView ivCheck = (ImageView) view.findViewById(R.id.iv_check);
                if (checkVisible) {
                    ivCheck.setVisibility(View.VISIBLE);
                } else {
                    ivCheck.setVisibility(View.GONE);
                }
                tvName.setText(activityMtcModel.groupName);
                // Shows the current count over the limit, with getNum handling the limit. For
                // example, curNum 3 and maxNum 10 give 3/10, while maxNum 0 shows 3/ followed by
                // the unlimited label.
                tvNum.setText("人数：" + activityMtcModel.curNum + "/" + getNum(activityMtcModel.maxNum));
                // A fee of 0 or below shows a fixed label. Otherwise the fee is formatted to two
                // decimals with the default locale, so 12.5 becomes 12.50 before the suffix.
                tvPrice.setText(activityMtcModel.fee <= 0 ? "免费" : String.format("%.2f", activityMtcModel.fee) + "元");
                // The model is stored on the check view under tag_three, so getSelectItem() can
                // map selected checks back to their entries.
                ivCheck.setTag(R.id.tag_three, activityMtcModel);
                ivCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a selected check clears it and leaves nothing selected.
                        // Selecting one calls checkOther to clear every other row, which keeps at
                        // most one row selected.
                        if (v.isSelected()) {
                            v.setSelected(false);
                        } else {
                            v.setSelected(true);
                            checkOther(v);
                        }
                    }
                });
                RelativeLayout rlWhole = (RelativeLayout) view.findViewById(R.id.rl_whole);
                // The row keeps its check view under the same tag key, so a tap anywhere on the
                // row toggles the same selection as tapping the check itself.
                rlWhole.setTag(R.id.tag_three, ivCheck);
                rlWhole.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View check = (View) v.getTag(R.id.tag_three);
                        if (check.isSelected()) {
                            check.setSelected(false);
                        } else {
                            check.setSelected(true);
                            checkOther(check);
                        }
                    }
                });
                llItems.addView(view);
            }
        }
        final  ImageView ivCancle=(ImageView) findViewById(R.id.iv_cancle);
        ivCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Passes the current selection, which may be empty, to the listener. The dialog stays
        // open, so closing it is left to the listener.
        findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNextClixkListener != null) {
                    onNextClixkListener.onClick(getSelectItem());
                }
            }
        });

        final ScrollViewWithMaxHeight svItems=(ScrollViewWithMaxHeight)findViewById(R.id.sv_items);
        final View vSplit=findViewById(R.id.v_split);
        final View vNext=findViewById(R.id.tv_next);
        final View vTitle=findViewById(R.id.rl_title);
        final View vEmpty=findViewById(R.id.v_empty);

        // Without the next button the split line is hidden too, and the v_empty spacer takes their
        // place at the bottom.
        if (btnNextVisible) {
            vNext.setVisibility(View.VISIBLE);
            vSplit.setVisibility(View.VISIBLE);
            vEmpty.setVisibility(View.GONE);
        } else {
            vNext.setVisibility(View.GONE);
            vSplit.setVisibility(View.GONE);
            vEmpty.setVisibility(View.VISIBLE);
        }

        TextView tvTitle=(TextView)findViewById(R.id.tv_title);
        // A null or empty title keeps the layout's own title text.
        if(!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }

        // The list's maximum height is computed after layout, when the surrounding views have
        // measured heights to subtract.
        ViewTreeObserver viewTreeObserver = svItems.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // The listener removes itself on its first call, so the maximum height is computed
                // once and later layouts keep it.
                svItems.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Subtracts the fixed pieces around the list from the visible frame height. For
                // example, an 1800px frame minus a 1px split, a 150px button, a 120px cancel icon,
                // a 140px title and a 0px spacer leaves 1389px for the list.
                int maxHeight = rect.height() - vSplit.getMeasuredHeight() - vNext.getMeasuredHeight() - ivCancle.getMeasuredHeight()-
                        vTitle.getMeasuredHeight()- vEmpty.getMeasuredHeight();
                svItems.setMaxHeight(maxHeight);
            }
        });

        return this;
    }

    public void setActivityMtcs(ArrayList<ActivityMtcModel> activityMtcs) {
        this.activityMtcs = activityMtcs;
    }

    public void setOnNextClixkListener(OnNextClixkListener onNextClixkListener) {
        this.onNextClixkListener = onNextClixkListener;
    }

    /**
     * A limit of 0 or below is shown as the unlimited label; any positive limit is shown as its
     * number.
     */
    private String getNum(int num) {
        return num <= 0 ? "不限" : String.valueOf(num);
    }

    /**
     * Walks every row in ll_items and deselects each check except the given one. It relies on each
     * child being a row inflated by init() that contains an iv_check.
     */
    private void checkOther(View view) {
        LinearLayout llItems = (LinearLayout) findViewById(R.id.ll_items);

        for (int i = 0; i < llItems.getChildCount(); i++) {
            View v = llItems.getChildAt(i);
            View vCheck = v.findViewById(R.id.iv_check);
            if (view == vCheck) {
                continue;
            }
            if (vCheck.isSelected()) {
                vCheck.setSelected(false);
            }
        }
    }

    /**
     * Builds a new list on each call, in row order, from the checks' selected state. Because of
     * the single-selection rule it holds zero or one entry, and it needs init() to have run first.
     */
    public List<ActivityMtcModel> getSelectItem() {

        ArrayList<ActivityMtcModel> resultList = new ArrayList<ActivityMtcModel>();

        LinearLayout llItems = (LinearLayout) findViewById(R.id.ll_items);
        for (int i = 0; i < llItems.getChildCount(); i++) {
            View v = llItems.getChildAt(i);
            View vCheck = v.findViewById(R.id.iv_check);
            if (vCheck.isSelected()) {
                resultList.add((ActivityMtcModel) vCheck.getTag(R.id.tag_three));
            }
        }
        return resultList;
    }

    public void setCheckBoxVisible(boolean checkVisible) {
        this.checkVisible = checkVisible;
    }

    public void setNextBtnVisible(boolean btnNextVisible) {
        this.btnNextVisible = btnNextVisible;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setResAni(int resAni) {
        this.resAni = resAni;
    }

    public void setWidthFill(boolean widthFill) {
        isWidthFill = widthFill;
    }

    public void setResBg(int resBg) {
        this.resBg = resBg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Callback for the next button. It receives the list produced by getSelectItem() at the moment
     * of the tap.
     */
    public interface OnNextClixkListener {
        void onClick(List<ActivityMtcModel> selectItems);
    }
}
