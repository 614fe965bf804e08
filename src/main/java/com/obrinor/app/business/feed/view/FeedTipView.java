/*
 * Shows a dismissible guide card in the feed: it inflates R.layout.item_guide_tip into itself,
 * fills the title, subtitle and action text from a tip type, and removes itself from its parent
 * once the user acts. The close icon and the action text share one listener. Both report the
 * choice to "v3/guide/op" through onOpBtn, with op 1 for close and 2 for the action. The action
 * also opens the screen or posts the event tied to the type. Content comes from the four-argument
 * constructor or setData; a card inflated from XML keeps type 0 until then.
 */
package com.obrinor.app.business.feed.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.friends.AddressFriendsActivity;
import com.obrinor.app.model.PublishFeedBean;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedTipView extends FrameLayout{

    TextView tvSubTitle;
    TextView tvTitle;
    TextView tvLook;
    ImageView ivDelete;
    /**
     * Holds a TipType value, which picks the button text in setUI, the analytics event on close
     * and the destination of the action. Any other value, including the default 0, matches no
     * case.
     */
    int type;

    public interface TipType{
        int TXL_FRIEND = 1;
        int WEIBO_FRIEND = 2;
        int ADD_PIC = 3;
        int PUBLISH_FIRST_FEED = 4;
    }
    String title;
    String content;

    public FeedTipView(Context context) {
        this(context, null);
    }

    public FeedTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers run right after super returns, so onClickListener is already assigned
        // when init attaches it to the icon and the text.
        init();
    }

    public FeedTipView(Context context, int type, String title, String content){
        // Chains through to the three-argument constructor, so the layout and the view references
        // exist before setUI writes to them.
        this(context);
        this.type = type;
        this.title = title;
        this.content = content;
        setUI();
    }

    private void init() {
        inflate(getContext(), R.layout.item_guide_tip, this);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        tvLook =(TextView)findViewById(R.id.tv_look);
        tvSubTitle = (TextView)findViewById(R.id.tv_sub_title);
        tvTitle =(TextView)findViewById(R.id.tv_title);

        ivDelete.setOnClickListener(onClickListener);
        tvLook.setOnClickListener(onClickListener);
    }

    private void setUI() {
        Resources res = getResources();
        tvSubTitle.setText(content);
        tvTitle.setText(title);

        // Types 1 to 3 label the action with R.string.look and type 4 with R.string.publish_now.
        // An unknown type leaves the text that comes from the layout.
        switch (type){
           case TipType.TXL_FRIEND:
               tvLook.setText(res.getString(R.string.look));
                break;
            case TipType.WEIBO_FRIEND:
                tvLook.setText(res.getString(R.string.look));
                break;
            case TipType.ADD_PIC:
                tvLook.setText(res.getString(R.string.look));
                break;
            case TipType.PUBLISH_FIRST_FEED:
                tvLook.setText(res.getString(R.string.publish_now));
                break;
        }
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.iv_delete){
                // On close the card leaves its parent first, then op 1 is sent with the current
                // type. Type 4 and unknown types log no analytics event.
                removeSelf();
                onOpBtn(true);
                switch (type){
                    case TipType.TXL_FRIEND:
                        MobclickAgent.onEvent(getContext(), "index_close_contact");
                        break;
                    case TipType.WEIBO_FRIEND:
                        MobclickAgent.onEvent(getContext(), "index_close_weibo");
                        break;
                    case TipType.ADD_PIC:
                        break;
                }
            }else if(v.getId() == R.id.tv_look){
                onclick(type);
            }
        }
    };

    /**
     * Types 1 to 3 open AddressFriendsActivity, goSearchFriendAct or goPersonInfoAct (the last two
     * with argument 1). Type 4 posts a PublishFeedBean on the default EventBus. Each of these
     * reports op 2. An unknown type reports nothing, but the card is still removed.
     */
    private void onclick(int type) {
        switch (type){
            case TipType.TXL_FRIEND:
                Intent intent = new Intent(getContext(), AddressFriendsActivity.class);
                getContext().startActivity(intent);
                onOpBtn(false);
                break;
            case TipType.WEIBO_FRIEND:
                UIHelper.goSearchFriendAct(getContext(), 1);
                onOpBtn(false);
                break;
            case TipType.ADD_PIC:
                UIHelper.goPersonInfoAct(getContext(), 1);
                onOpBtn(false);
                break;
            case TipType.PUBLISH_FIRST_FEED:
                EventBus.getDefault().post(new PublishFeedBean(type));
                onOpBtn(false);
                break;
        }
        removeSelf();
    }
    /*
        用户在主页点击关闭按钮或点击查看
     */
    private void onOpBtn(boolean close) {
        // Example: closing a type-2 tip sends {"guideType":2,"op":1}, and choosing the action on a
        // type-4 tip sends {"guideType":4,"op":2}.
        RequestImp reqImp = new RequestImp();
        JSONObject json = new JSONObject();
        try {
            json.put("guideType", type);
            json.put("op", close?1:2);
        } catch (JSONException ex) {
            // If a put fails, the body is still sent with whatever keys were added before it.
            ex.printStackTrace();
        }
        reqImp.setRequestBody(json);
        // Both callbacks are empty, so the reply never touches the card, which is removed in the
        // same click either way.
        NetClient.post("v3/guide/op",reqImp, String.class, new DefHttpDataCallBack<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void removeSelf() {
        // A null parent means the card is already detached, so a repeated call does nothing.
        ViewParent parent = getParent();
        if (parent != null) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(this);
        }
    }

    public void setData(int type, String title, String content) {
        // Replaces all three values and redraws, so one card instance can be reused for a
        // different tip.
        this.type = type;
        this.title = title;
        this.content = content;
        setUI();
    }
}
