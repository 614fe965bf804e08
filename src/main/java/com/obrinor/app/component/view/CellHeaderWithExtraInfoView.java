/*
 * Stacks a CellHeaderView above a hidden divider and a hidden extra-info panel whose two columns
 * hold answer names and answers. After setActivityId and setUname, the click that setListener
 * installs on the header loads that member's join info from the server, caches it in hashData
 * under activityId_uname and renders it through addExrtaInfo. Later clicks that find a cached
 * entry only toggle the panel. When the context is a BaseActivity, the request shows a loading
 * dialog while it runs and a toast on failure.
 */
package com.obrinor.app.component.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.event.model.EventBaseItem;
import com.obrinor.app.business.event.model.MemberExtraInfo;
import com.obrinor.app.business.group.MemberActivity;
import com.obrinor.app.business.view.LinearLayoutWithMaxWidth;
import com.obrinor.app.model.User;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.DisplayUtil;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CellHeaderWithExtraInfoView extends LinearLayout {

    /**
     * Public so callers can set the avatar, titles and type directly on the inner row.
     */
    public CellHeaderView cellHeaderView;
    LinearLayoutWithMaxWidth llName, llContent;
    BaseActivity activity;

    private String activityId;
    private LinearLayout llExtra;
    /**
     * Cache of fetched lists keyed by activityId + "_" + uname; only non-empty responses are
     * stored.
     */
    private HashMap<String, List> hashData;
    private String uname;
    User creator;
    private View line;


    public CellHeaderWithExtraInfoView(Context context) {
        this(context, null);
    }

    public CellHeaderWithExtraInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellHeaderWithExtraInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // For any other context activity stays null, and the request callbacks then skip dialogs
        // and toasts.
        if (context instanceof BaseActivity)
            activity = (BaseActivity) context;
        this.cellHeaderView = new CellHeaderView(getContext());
        addView(cellHeaderView);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        line = LayoutInflater.from(getContext()).inflate(R.layout.layout_line, null);
        addView(line);
        // Inflates the extra-info layout into this view, which is why ll_whole, ll_name and
        // ll_content can be found on this view right after.
        View.inflate(getContext(), R.layout.view_cell_extra, this);

        llExtra = (LinearLayout) findViewById(R.id.ll_whole);
        llName = (LinearLayoutWithMaxWidth) findViewById(R.id.ll_name);
        // Names may take at most half the screen width.
        llName.setmMaxWidth(DisplayUtil.getScreenWidth() / 2);
        llContent = (LinearLayoutWithMaxWidth) findViewById(R.id.ll_content);
        llName.setOnUseMaxWidthListener(new LinearLayoutWithMaxWidth.OnUseMaxWidthListener() {
            @Override
            public void onUseMaxWidth(int maxWidth) {
                // Once names reach their max width, answers get the rest minus 32dp; e.g. on a
                // 1080px screen where dip2px(32) gives 96px and names use 540px, answers get 1080
                // - 96 - 540 = 444px.
                llContent.setmMaxWidth(DisplayUtil.getScreenWidth() - DisplayUtil.dip2px(32) - maxWidth);
            }
        });
        line.setVisibility(GONE);

        llExtra.setVisibility(GONE);
        llExtra.setBackgroundColor(getResources().getColor(R.color.color_e500bbff));
        hashData = new HashMap<>();
    }


    public void addExrtaInfo(List<MemberExtraInfo> extraInfos) {
        // Null or empty input returns early, leaving the current rows and the panel's visibility
        // as they were.
        if (extraInfos == null || extraInfos.size() == 0) {
            return;
        }
        // Old rows are cleared first so a repeated call replaces the rows instead of appending to
        // them.
        if (llName.getChildCount() > 0) {
            llName.removeAllViews();
        }
        if (llContent.getChildCount() > 0) {
            llContent.removeAllViews();
        }
        llExtra.setVisibility(VISIBLE);


        for (int i = 0; i < extraInfos.size(); i++) {
            MemberExtraInfo eventBaseInfo = extraInfos.get(i);
            TextView textView = new TextView(getContext());
            textView.setText(eventBaseInfo.name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(getResources().getColor(R.color.text_gray));
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Names are right-aligned so they line up against the answer column.
            textView.setGravity(Gravity.RIGHT);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            llName.addView(textView, lp1);


            ArrayList<EventBaseItem> subItems = eventBaseInfo.answerList;
            String contentString = null;
            // Answers are joined with commas in list order, e.g. answers A and B give "A,B"; an
            // absent or empty list leaves contentString null.
            if (subItems != null && subItems.size() > 0) {
                for (int j = 0; j < subItems.size(); j++) {
                    EventBaseItem subItem = subItems.get(j);
                    if (j == 0) {
                        contentString = subItem.answer;
                    } else {
                        contentString += "," + subItem.answer;
                    }
                }
            }

            // An answer row is filled only when both name and answers are non-empty; otherwise an
            // empty row is added so llContent keeps the same number of rows as llName.
            if (!TextUtils.isEmpty(contentString) && !TextUtils.isEmpty(textView.getText())) {
                TextView tvContent = new TextView(getContext());
                tvContent.setSingleLine(true);
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tvContent.setTextColor(getResources().getColor(R.color.text_black_323232));
                // The answer is HTML-escaped before it is wrapped, so only the gray colon prefix
                // is parsed as markup.
                tvContent.setText(Html.fromHtml("<font color=\"#8a8a8a\">:</font> " + TextUtils.htmlEncode(contentString)));
                tvContent.setEllipsize(TextUtils.TruncateAt.END);
                llContent.addView(tvContent);
            } else {
                TextView tvEmpty = new TextView(getContext());
                tvEmpty.setSingleLine(true);
                tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                llContent.addView(tvEmpty);
            }
        }


    }


    public void setListener() {

        cellHeaderView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside MemberActivity, clicks do nothing unless its moreInfo flag is true.
                if (getContext() instanceof MemberActivity && !((MemberActivity) getContext()).moreInfo) {
                    return;
                }

                // A missing cache entry starts a fetch, and addExrtaInfo shows the panel once data
                // arrives; a cached entry only flips visibility.
                List<MemberExtraInfo> bean = hashData.get(activityId + "_" + uname);
                if (bean == null) {
                    requestData();
                } else {
                    if (llExtra.getVisibility() == VISIBLE) {
                        llExtra.setVisibility(GONE);
                    } else {
                        llExtra.setVisibility(VISIBLE);
                    }
                }

            }
        });
    }


    private void requestData() {
        RequestImp requestImp = new RequestImp();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activityId", activityId);
            jsonObject.put("uname", uname);
            requestImp.setRequestBody(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TypeToken<List<MemberExtraInfo>> typeToken = new TypeToken<List<MemberExtraInfo>>() {
        };
        NetClient.post4List("v3/activity/getJoinInfo", requestImp, null, typeToken, new HttpDataCallback<List<MemberExtraInfo>>() {
            @Override
            public void onSuccess(List<MemberExtraInfo> data) {

                // Null or empty results are not cached, so the next click asks the server again.
                if (data == null || data.size() == 0) {
                    return;
                }

                // The key is rebuilt from the current fields, so changing activityId or uname
                // while the request runs stores the result under the new key.
                hashData.put(activityId + "_" + uname, data);
                addExrtaInfo(data);
            }

            @Override
            public void onFailure(int code, String e) {
                if (activity != null) {
                    activity.showEdnToast(e);
                }
            }

            @Override
            public void onStart() {
                if (activity != null)
                    activity.showLoadingDialog("");
            }

            @Override
            public void onFinish() {
                if (activity != null)
                    activity.dismissLoadingDialog();
            }
        }, 2);
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }


    private void openWithAni(View view) {
        // Animates translationX from 0 to 1 pixel over 4000 ms; the panel and divider become
        // visible only when the animation ends, the only place the divider is shown.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", 0, 1);
        anim.setDuration(4000);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                llExtra.setVisibility(VISIBLE);
                line.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void closeWithAni(View view) {
        // Reverses the move from 1 to 0 over 4000 ms and hides the panel and divider when it ends.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", 1, 0);
        anim.setDuration(4000);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                llExtra.setVisibility(GONE);
                line.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void setCreator(User user) {
        this.creator = user;
    }
}
