/*
 * Shows a full-width popup with a three-column grid of share targets and sends a tapped target
 * either to the in-app ShareActivity or to a third-party platform through UIHelper.goThirdShare.
 * Callers build the dialog, then fill the per-platform ShareUtil.ShareInfo objects through
 * setShareInfo or setFullShareInfo, which turn a title, description, url, image and numeric source
 * into text for each platform. setShareContentType and setSinaImgUrl can adjust those objects
 * afterwards. On a tap the popup closes and the target's info is used; a platform whose info was
 * never built does nothing. The static feedItem is shared by all instances and cleared by each
 * constructor.
 */
package com.obrinor.app.business.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.IRecycleItemClick;
import com.obrinor.app.business.thirdplatform.ShareUtil;
import com.obrinor.app.component.whilepicker.popup.Popup;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Popup {

    /**
     * Static, so it is shared by every ShareDialog; each constructor sets it back to null, so
     * setFeedItem must be called after the dialog is built.
     */
    public static FeedItem feedItem;
    private RecyclerView rcShare;
    private TextView tvShareCancel;
    /**
     * When true, the grid leaves out the in-app target and offers only external platforms.
     */
    private boolean onlyThirdPlaform;
    /**
     * Copied into each ShareInfo when it is built, and pushed into existing ones by
     * setShareContentType; the constructor starts it at 17.
     */
    private int shareContentType;

    public ShareDialog(Context context) {
        this(context, false);
    }

    /**
     * Inflates the layout and wires the grid before any share data exists, so a tap before a
     * setShareInfo call reaches a null info and the click is ignored.
     */
    public ShareDialog(Context context, boolean onlyThirdPlaform) {
        super(context);
        mContext=context;
        this.onlyThirdPlaform = onlyThirdPlaform;
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context);
        }
        setWidthFillParent();
        View view = layoutInflater.inflate(R.layout.layout_dialog_share_view, null);
        setContentView(view);
        initViews(view);
        shareContentType=17;
        feedItem=null;
    }

    /**
     * The grid adapter receives the list returned by getShareItems, and the click listener later
     * indexes that same list, so a position maps directly to a ShareAdaItem.
     */
    private void initViews(View view) {
        rcShare = (RecyclerView) view.findViewById(R.id.rc_share);
        tvShareCancel = (TextView) view.findViewById(R.id.tv_share_cancel);
        tvShareCancel.setOnClickListener(onclk);
        // Three columns: six tiles fill two rows, and five tiles (onlyThirdPlaform) leave one gap
        // in the second row.
        GridLayoutManager gm=new GridLayoutManager(mContext,3);
        rcShare.setLayoutManager(gm);
        ShareRcAda ada = new ShareRcAda(mContext, getShareItems(), onItemclk);
        rcShare.setAdapter(ada);
    }

    /**
     * Reuses one list and clears it first, so calling it again rebuilds the tiles instead of
     * adding duplicates.
     */
    private List<ShareAdaItem> getShareItems() {
        if(lsShares==null){
            lsShares=new ArrayList<>();
        }
        lsShares.clear();
        if(!onlyThirdPlaform){
            // The in-app tile comes first when present, so positions of the external tiles shift
            // by one depending on onlyThirdPlaform.
            lsShares.add(new ShareAdaItem(RES_SOC_OBRINOR_STR,RES_SOC_OBRINOR));
        }
        lsShares.add(new ShareAdaItem(RES_SOC_WEIXIN_STR,RES_SOC_WEIXIN));
        lsShares.add(new ShareAdaItem(RES_SOC_WXQUAN_STR,RES_SOC_WXQUAN));
        lsShares.add(new ShareAdaItem(RES_SOC_SINA_STR,RES_SOC_SINA));
        lsShares.add(new ShareAdaItem(RES_SOC_QQ_STR,RES_SOC_QQ));
        lsShares.add(new ShareAdaItem(RES_SOC_QZONE_STR,RES_SOC_QZONE));
        return lsShares;
    }

    /**
     * Icon and label pairs for each target; the label strings also serve as case keys in
     * onItemclk, which works because they are compile-time constants.
     */
    private final int RES_SOC_OBRINOR=R.mipmap.soc_obrinor;
    private final String RES_SOC_OBRINOR_STR="益动";
    private final int RES_SOC_LINK=R.mipmap.soc_link;
    private final String RES_SOC_LINK_STR="复制链接";
    private final int RES_SOC_QQ=R.mipmap.soc_qq;
    private final String RES_SOC_QQ_STR="QQ";
    private final int RES_SOC_WXQUAN=R.mipmap.soc_quan;
    private final String RES_SOC_WXQUAN_STR="朋友圈";
    private final int RES_SOC_QZONE=R.mipmap.soc_qzone;
    private final String RES_SOC_QZONE_STR="QQ空间";
    private final int RES_SOC_SINA=R.mipmap.soc_sina;
    private final String RES_SOC_SINA_STR="微博";
    private final int RES_SOC_TXWB=R.mipmap.soc_tx;
    private final String RES_SOC_TXWB_STR="腾讯微博";
    private final int RES_SOC_WEIXIN=R.mipmap.soc_weixin;
    private final String RES_SOC_WEIXIN_STR="微信";

    private LayoutInflater layoutInflater=null;
    private List<ShareAdaItem> lsShares=null;
    /**
     * Resolves the tapped position to a tile and dispatches on its label rather than its position,
     * so the order of tiles can change without breaking the routing.
     */
    private IRecycleItemClick onItemclk = new IRecycleItemClick() {
        @Override
        public void onItemClick(int postion) {
            // The popup closes before the branch runs, so it is dismissed even when the chosen
            // platform has no info and nothing else happens.
            dismiss();
            // The external share calls need an Activity, so with any other context the tap only
            // closes the popup.
            if (context instanceof Activity) {
                ShareAdaItem item = lsShares.get(postion);
                switch (item.title) {
                    case RES_SOC_OBRINOR_STR: {
                        // The 益动 target needs no ShareInfo. It passes the static feedItem plus the
                        // values from setObrinorShareParam, which default to 0 if never set.
                        Intent intent = new Intent(mContext, ShareActivity.class);
                        intent.putExtra("extra", feedItem);
                        intent.putExtra("share_id",shareId);
                        intent.putExtra("share_type",shareType);
                        mContext.startActivity(intent);
                    }
                    break;
                    case RES_SOC_QQ_STR:
                        if(qqFriendInfo!=null){
                            UIHelper.goThirdShare((Activity)context,qqFriendInfo, ShareUtil.SharePlatfor.QQ);
                        }
                        break;
                    case RES_SOC_WEIXIN_STR:
                        if(wxFriendInfo!=null){
                            UIHelper.goThirdShare((Activity)context,wxFriendInfo, ShareUtil.SharePlatfor.WFriend);
                        }
                        break;
                    case RES_SOC_WXQUAN_STR:
                        if(wxCircleInfo!=null){
                            UIHelper.goThirdShare((Activity) context, wxCircleInfo, ShareUtil.SharePlatfor.WCircle);
                        }
                        break;
                    case RES_SOC_QZONE_STR:
                        if(qqZoneInfo!=null){
                            UIHelper.goThirdShare((Activity)context,qqZoneInfo, ShareUtil.SharePlatfor.Qzone);
                        }
                        break;
                    case RES_SOC_SINA_STR:
                        if(sinaInfo!=null){
                            UIHelper.goThirdShare((Activity)context, sinaInfo, ShareUtil.SharePlatfor.WEIBO);
                        }
                        break;
                    case RES_SOC_LINK_STR:
                        if (copyInfo != null) {
                            StringUtils.copyText(context, copyInfo.url);
                            UIHelper.showNormToast("复制完成");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Sent with the in-app share intent; both stay 0 unless setObrinorShareParam is called.
     */
    private long shareId;
    private int shareType;
    private Context mContext;

    /**
     * One listener for the cancel text; any other view passed in is ignored.
     */
    private View.OnClickListener onclk=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==tvShareCancel){
                dismiss();
            }
        }
    };

    /**
     * Records an analytics event each time it is called, then stores the item in the shared static
     * field read by the in-app target.
     */
    public void setFeedItem(FeedItem feedItem) {
        MobclickAgent.onEvent(context,"feed_share_click");
        ShareDialog.feedItem=feedItem;
    }

    public void setObrinorShareParam(long shareId,int shareType){
        this.shareId=shareId;
        this.shareType=shareType;
    }

    ShareUtil.ShareInfo qqZoneInfo;
    ShareUtil.ShareInfo qqFriendInfo;
    ShareUtil.ShareInfo wxCircleInfo;
    ShareUtil.ShareInfo wxFriendInfo;
    ShareUtil.ShareInfo sinaInfo;
    ShareUtil.ShareInfo copyInfo;
    /**
     * @param url   网页地址
     * @param img   分享图片地址
     */
    public void setShareInfo(String title, String sinaTitle, String desc, String url, String img,int source) {
        qqZoneInfo=new ShareUtil.ShareInfo();
        qqZoneInfo.desc=desc;
        qqZoneInfo.img=img;
        qqZoneInfo.title=title;
        qqZoneInfo.url=url;
        qqZoneInfo.shareContentType=shareContentType;

        qqFriendInfo=new ShareUtil.ShareInfo();
        qqFriendInfo.url=url;
        qqFriendInfo.img=img;
        qqFriendInfo.title=title;
        qqFriendInfo.desc=desc;
        qqFriendInfo.shareContentType=shareContentType;

        wxCircleInfo=new ShareUtil.ShareInfo();
        wxCircleInfo.desc=desc;
        wxCircleInfo.title=title;
        wxCircleInfo.img=img;
        wxCircleInfo.url=url;
        wxCircleInfo.shareContentType=shareContentType;

        wxFriendInfo=new ShareUtil.ShareInfo();
        wxFriendInfo.title=title;
        wxFriendInfo.url=url;
        wxFriendInfo.desc=desc;
        wxFriendInfo.img=img;
        wxFriendInfo.shareContentType=shareContentType;

        sinaInfo=new ShareUtil.ShareInfo();
        sinaInfo.desc=sinaTitle;
        sinaInfo.img=img;
        sinaInfo.url=url;
        sinaInfo.title=sinaTitle;
        sinaInfo.shareContentType=shareContentType;

        copyInfo=new ShareUtil.ShareInfo();
        copyInfo.url=url;
    }

    /**
     * @param id      活动ID
     */
    public void setShareInfo(String title,String desc,String url,String img,int source,String id,String initiator,String address){
            // Builds the event url from id and delegates first, so the source 7 overrides below
            // replace what the five-argument method wrote.
            setShareInfo(title,  desc,"http://sportshare.example/event/"+id,img, source);
        // For source 7 the Weibo text is rebuilt from the event url and download suffix, and the
        // four QQ and Weixin infos all share one description listing initiator and address.
        if(source==7) {
            String str="（想看更多精彩的运动照片和视频，认识更多运动发烧友？马上下载益动APP：http://sportshare.example/app/download ）";
            // Reads sinaInfo.title, which the delegated call set to the plain title (the suffix
            // added there goes only to the QQ and Weixin titles).
            sinaInfo.desc = "我在@益动 分享活动\""+sinaInfo.title+"\"，快来加入吧http://sportshare.example/event/" + id+"  "+str;
            qqFriendInfo.desc = "发起人: " + initiator + " \n" +
                    "活动地址:" + address;
            qqZoneInfo.desc= qqFriendInfo.desc;
            wxCircleInfo.desc= qqFriendInfo.desc;
            wxFriendInfo.desc= qqFriendInfo.desc;
        }
    }
    /**
     * @param title 标题
     * @param desc  描述
     * @param url   网页地址
     * @param img   分享图片地址
     * @param source 分享来源类型
     */
    public void setShareInfo(String title, String desc, String url, String img,int source) {
        qqZoneInfo=new ShareUtil.ShareInfo();
        qqZoneInfo.desc=desc;
        qqZoneInfo.img=img;
        qqZoneInfo.title=title;
        qqZoneInfo.url=url;
        qqZoneInfo.shareContentType=shareContentType;

        qqFriendInfo=new ShareUtil.ShareInfo();
        qqFriendInfo.url=url;
        qqFriendInfo.img=img;
        qqFriendInfo.title=title;
        qqFriendInfo.desc=desc;
        qqFriendInfo.shareContentType=shareContentType;

        wxCircleInfo=new ShareUtil.ShareInfo();
        wxCircleInfo.desc=desc;
        wxCircleInfo.title=title;
        wxCircleInfo.img=img;
        wxCircleInfo.url=url;
        wxCircleInfo.shareContentType=shareContentType;

        wxFriendInfo=new ShareUtil.ShareInfo();
        wxFriendInfo.title=title;
        wxFriendInfo.url=url;
        wxFriendInfo.desc=desc;
        wxFriendInfo.img=img;
        wxFriendInfo.shareContentType=shareContentType;

        sinaInfo=new ShareUtil.ShareInfo();
        sinaInfo.desc=desc;
        sinaInfo.img=img;
        sinaInfo.url=url;
        sinaInfo.title=title;
        sinaInfo.shareContentType=shareContentType;

        copyInfo=new ShareUtil.ShareInfo();
        copyInfo.url=url;
        // Source 7 appends the app suffix to the QQ and Weixin titles and gives Weibo a fixed
        // event sentence; source 6 gives Weibo a topic sentence containing url; other sources keep
        // the plain values.
        if(source==7){
            qqFriendInfo.title+="  - 益动";
            qqZoneInfo.title+="  - 益动";
            wxFriendInfo.title+="  - 益动";
            wxCircleInfo.title+="  - 益动";
            String str="（想看更多精彩的运动照片和视频，认识更多运动发烧友？马上下载益动APP：http://sportshare.example/app/download ）";
            sinaInfo.desc="我在@益动 分享活动\""+sinaInfo.title+"\"，快来加入吧http://sportshare.example/event/*****  "+str;
        }else if(source==6){
            String str="（想看更多精彩的运动照片和视频，认识更多运动发烧友？马上下载益动APP：http://sportshare.example/app/download ）";
            sinaInfo.desc="我在@益动 分享话题 "+url+" "+str;
        }
    }

    /**
     * When non-empty, replaces the Weibo image at the end of setFullShareInfo.
     */
    private String sinaImgUrl;
    /**
     * @param title 标题
     * @param des   描述
     * @param url   网页地址
     * @param img   分享图片地址
     * @param source 分享来源类型
     */
    public void setFullShareInfo(@Nullable String title, @Nullable String des, String url, String img,int source){
        qqZoneInfo=new ShareUtil.ShareInfo();
        qqZoneInfo.img=img;
        qqZoneInfo.title=title;
        qqZoneInfo.url=url;
        qqZoneInfo.shareContentType=shareContentType;

        qqFriendInfo=new ShareUtil.ShareInfo();
        qqFriendInfo.url=url;
        qqFriendInfo.img=img;
        qqFriendInfo.title=title;
        qqFriendInfo.shareContentType=shareContentType;

        wxCircleInfo=new ShareUtil.ShareInfo();
        wxCircleInfo.img=img;
        wxCircleInfo.url=url;
        wxCircleInfo.shareContentType=shareContentType;

        wxFriendInfo=new ShareUtil.ShareInfo();
        wxFriendInfo.title=title;
        wxFriendInfo.url=url;
        wxFriendInfo.img=img;
        wxFriendInfo.shareContentType=shareContentType;

        sinaInfo=new ShareUtil.ShareInfo();
        sinaInfo.img=img;
        sinaInfo.url=url;
        sinaInfo.title=title;
        sinaInfo.shareContentType=shareContentType;

        copyInfo=new ShareUtil.ShareInfo();
        copyInfo.url=url;

        String realDes;
        String shareTitle;
        String sinaTitle;
        // The source picks fixed wording and truncation limits; any source not listed (including
        // 5) gets plain app-name text.
        switch (source){
            case -1:
                shareTitle="分享动态";
                realDes="我在益动分享了动态";
                sinaTitle="我在@益动 分享动态";
                break;
            case 1:
                realDes="想看更多运动照片和视频，认识新朋友？马上下载益动APP，爱运动的人都在这里";
                shareTitle="照片 - 益动";
                // Example: a 120-char des gives a 100-char shareTitle, which is over 75, so
                // sinaTitle becomes its first 75 chars plus the suffix; a 50-char des leaves
                // sinaTitle at the default label.
                if(!TextUtils.isEmpty(des)){
                    shareTitle=des.length()>100?des.substring(0,100):des;
                }
                sinaTitle="照片 - 益动";
                if(shareTitle.length()>75){
                    sinaTitle=shareTitle.substring(0,75)+" - 益动";
                }
                break;
            case 2:
                realDes="想看更多运动照片和视频，认识新朋友？马上下载益动APP，爱运动的人都在这里";
                shareTitle="视频 - 益动";
                if(!TextUtils.isEmpty(des)){
                    shareTitle=des.length()>100?des.substring(0,100):des;
                }
                sinaTitle="视频 - 益动";
                if(shareTitle.length()>75){
                    sinaTitle=shareTitle.substring(0,75)+" - 益动";
                }
                break;
            // Posts use the given title with a suffix and keep at most 200 chars of des as the
            // description, empty if des is empty.
            case 3:
                shareTitle=title+" - 益动";
                realDes="";
                if(!TextUtils.isEmpty(des)){
                    realDes=des.length()>200?des.substring(0,200):des;
                }
                sinaTitle="我在@益动 分享帖子“"+title+"”";
                break;
            case 4:
                shareTitle="我在益动发现"+title+"圈子，快来加入吧！";
                realDes="益动是运动爱好者聚集的社区，在这里发现和分享运动的快乐。";
                sinaTitle="我在@益动 发现"+title+"圈子，快来加入吧！";
                break;
            case 6:
                shareTitle="我在益动分享话题#"+title+"#";
                realDes="想看更多运动照片和视频，认识新朋友？马上下载益动APP，爱运动的人都在这里";
                wxCircleInfo.title="我在益动分享话题#"+title+"#";
                sinaTitle="我在@益动 分享话题\""+title+"\"";
                break;
            case 7:
                shareTitle=title+"  - 益动";
                // realDes may stay null or empty when des is, and is then passed to the platforms
                // as is.
                realDes=des;
                if(!TextUtils.isEmpty(des) && des.length()>100){
                    realDes=des.substring(0,100);
                }
                sinaTitle="我在@益动 分享活动“"+title+"”，快来加入吧！";
                break;
            case 8:
                shareTitle="我是"+title+"，我在益动，快来加我吧！";
                realDes="益动是运动爱好者聚集的社区，在这里发现和分享运动的快乐。";
                sinaTitle="我是"+title+"，我在@益动 ，快来加我吧！";
                break;
            case 9:
                shareTitle="我在益动发现"+title+"公众主页，快来关注吧！";
                realDes="益动是运动爱好者聚集的社区，在这里发现和分享运动的快乐。";
                sinaTitle="我在@益动 发现"+title+"的公众主页，快来关注吧！";
                break;
            case 10:
                // An empty title falls back to the app name; Weibo text joins title and
                // description with a newline only when the description is non-empty.
                shareTitle=TextUtils.isEmpty(title)?"益动":title;
                realDes=des;
                if(!TextUtils.isEmpty(des) && des.length()>200){
                    realDes=des.substring(0,200);
                }
                sinaTitle=shareTitle+(TextUtils.isEmpty(realDes)?"":"\n"+realDes);
                break;
            default:
                realDes="益动";
                shareTitle="益动";
                sinaTitle="益动";
                break;
        }

        qqFriendInfo.title=shareTitle;
        qqZoneInfo.title=shareTitle;
        // Keeps a title chosen in the switch (only source 6 sets one), otherwise uses shareTitle.
        wxCircleInfo.title=TextUtils.isEmpty(wxCircleInfo.title)?shareTitle:wxCircleInfo.title;
        wxFriendInfo.title=shareTitle;

        qqFriendInfo.desc=realDes;
        qqZoneInfo.desc=realDes;
        wxFriendInfo.desc=realDes;
        wxCircleInfo.desc=realDes;

        String str = "（想看更多精彩的运动照片和视频，认识更多运动发烧友？马上下载益动APP：http://sportshare.example/app/download ）";
        // The Weibo text is the source sentence directly followed by the url, with nothing added
        // when url is null.
        sinaInfo.desc=sinaTitle+(url==null?"":url);

        // keep the weibo text within 140 characters including the suffix
        int n=str.length();
        if(!TextUtils.isEmpty(sinaInfo.desc)){
            sinaInfo.desc=sinaInfo.desc.length()>140-n ? sinaInfo.desc.substring(0,140-n):sinaInfo.desc;
        }

        // The suffix is added after the cut, so it is never truncated itself.
        sinaInfo.desc = sinaInfo.desc.concat(str);

        if(!TextUtils.isEmpty(sinaImgUrl)){
            sinaInfo.img=sinaImgUrl;
        }
    }


    /**
     * Updates the field for infos built later and pushes the value into each info that already
     * exists, so it works before or after a setShareInfo call; copyInfo does not get this field.
     */
    public void setShareContentType(int shareContentType){
        this.shareContentType=shareContentType;
        if(qqFriendInfo!=null){
            qqFriendInfo.shareContentType=shareContentType;
        }
        if(qqZoneInfo!=null){
            qqZoneInfo.shareContentType=shareContentType;
        }
        if(wxCircleInfo!=null){
            wxCircleInfo.shareContentType=shareContentType;
        }
        if(wxFriendInfo!=null){
            wxFriendInfo.shareContentType=shareContentType;
        }
        if(sinaInfo!=null){
            sinaInfo.shareContentType=shareContentType;
        }
    }

    /**
     * Only changes an existing Weibo info, so it has effect only after a setShareInfo or
     * setFullShareInfo call, and any later such call rebuilds sinaInfo without this image.
     */
    public void setSinaImgUrl(String sinaImgUrl){
       if(sinaInfo!=null){
           sinaInfo.img=sinaImgUrl;
       }
    }

}
