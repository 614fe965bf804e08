/*
 * Static helpers that open the app's screens and show its common dialogs and popups. Most methods
 * build an explicit Intent, put arguments under string extra keys and start the target screen.
 * Screens that return a result get a fixed request code (16, 20, 22 or 36) so the caller's
 * onActivityResult can match it. The publish menu records where new content comes from in public
 * static fields; these stay set until the next showPublishPop call or clearPublish resets them.
 * loginGoTo picks the next screen from the login state code, and openLink chooses between the
 * in-app browser and a URI intent by the link's prefix.
 */
package com.obrinor.app.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.event.act.AllEventAct;
import com.obrinor.app.business.event.act.CommitInformationAct;
import com.obrinor.app.business.event.act.EventDetailAct;
import com.obrinor.app.business.feed.CommentActivity;
import com.obrinor.app.business.feed.FeedActivity;
import com.obrinor.app.business.feed.FeedDetailActivity;
import com.obrinor.app.business.friends.AddFriendsOrPageAct;
import com.obrinor.app.business.friends.ObrinorFriendsAty;
import com.obrinor.app.business.friends.act.SinaFriendsAct;
import com.obrinor.app.business.group.GroupActivity;
import com.obrinor.app.business.group.GroupBasicInfoAty;
import com.obrinor.app.business.group.GroupHomeActivity;
import com.obrinor.app.business.group.MemberActivity;
import com.obrinor.app.business.homepage.FansListActivity;
import com.obrinor.app.business.homepage.MoreInfoActivity;
import com.obrinor.app.business.homepage.PersonPageActivity;
import com.obrinor.app.business.homepage.PublicPageActivity;
import com.obrinor.app.business.launcher.AdsActivity;
import com.obrinor.app.business.launcher.LauncherActivity;
import com.obrinor.app.business.login.EmaiValidateActivity;
import com.obrinor.app.business.login.PerfectActivity;
import com.obrinor.app.business.login.RegistThirdActivity;
import com.obrinor.app.business.login.SelectSportstActivity;
import com.obrinor.app.business.login.SmsValidateActivity;
import com.obrinor.app.business.message.ChatActivity;
import com.obrinor.app.business.message.MessageActivity;
import com.obrinor.app.business.pay.PayAct;
import com.obrinor.app.business.publish.ChooseContactOrTopicAty;
import com.obrinor.app.business.publish.LocalVideoActivity;
import com.obrinor.app.business.publish.PhotoEdtActivity;
import com.obrinor.app.business.publish.PublishActivity;
import com.obrinor.app.business.publish.WatermarkManagerAty;
import com.obrinor.app.business.publish.fragment.BaseAddInfoFragment;
import com.obrinor.app.business.search.SearchActivity;
import com.obrinor.app.business.setting.AuthenticateAct;
import com.obrinor.app.business.setting.FeedbackActivity;
import com.obrinor.app.business.setting.PersonInfoActivity;
import com.obrinor.app.business.setting.PushSettingActivity;
import com.obrinor.app.business.setting.UpdatePasswordAct;
import com.obrinor.app.business.setting.VideoSettingAct;
import com.obrinor.app.business.sport.SportTabActivity;
import com.obrinor.app.business.thirdplatform.ShareUtil;
import com.obrinor.app.business.thirdplatform.ThirdShareAct;
import com.obrinor.app.component.TouchEffect;
import com.obrinor.app.component.aty.ChoosePhotoAty;
import com.obrinor.app.component.aty.ContentEdtActivity;
import com.obrinor.app.component.leCloud.LePlayVideoActivity;
import com.obrinor.app.component.leCloud.utils.LetvParamsUtils;
import com.obrinor.app.component.media.PicAlbumActivity;
import com.obrinor.app.component.media.PicGridActivity;
import com.obrinor.app.component.media.PreviewActivity;
import com.obrinor.app.component.view.KeyboardLayout;
import com.obrinor.app.component.widget.CommentPopup;
import com.obrinor.app.component.widget.IPopupWindow;
import com.obrinor.app.model.ImageItem;
import com.obrinor.app.model.ImageSet;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.model.NetPhoto;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.SportsItemBean;
import com.obrinor.app.model.User;
import com.obrinor.app.model.ViewInfo;
import com.obrinor.app.model.event.EventDetailModel;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.model.feed.GroupInfo;
import com.obrinor.app.model.feed.PicInfo;
import com.obrinor.app.utils.ActivityStacks;
import com.obrinor.app.utils.Constant;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.StringUtils;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UIHelper {


    /**
     * 登录跳转
     * @param activity:转跳前的Activity
     * @param loginUser：登录返回的数据
     */
    public static void loginGoTo(Activity activity, LoginUser loginUser){

        // Routes on the server-supplied state: 2 opens profile completion, 3 opens sport selection
        // in login mode, 5 opens third-party registration carrying the whole LoginUser, and 1, 4
        // and any other value count as a finished login.
        switch (loginUser.state){

            /**
             * 调转到用户资料完善页面
             */
            case 2:
                Intent intentinfo = new Intent(activity, PerfectActivity.class);
                activity.startActivity(intentinfo);
                break;

            /**
             * 用loginuser信息跳转到喜好运动选择页面
             */
            case 3:
                Intent intentSelectSport = new Intent(activity, SelectSportstActivity.class);
                intentSelectSport.putExtra("type", SelectSportstActivity.TYPE_LOGIN);
                activity.startActivity(intentSelectSport);
                break;

            /**
             * 条状到注册页面
             * 1)备注:将用户三方唯一标示带过去
             */
            case 5:
                if(loginUser != null){

                    // The LoginUser itself travels as the "data" extra, so RegistThirdActivity
                    // gets the third-party identity fields without another request.
                    Intent intentthird = new Intent(activity, RegistThirdActivity.class);
                    intentthird.putExtra("data", loginUser);
                    activity.startActivity(intentthird);
                }
                break;

            /**
             * 登录用户登录成功
             */
            case 1:
            case 4:
            default:

                // A deep link saved earlier on IApplication takes priority over the main screen.
                // It is opened through an Intent that has only data and no component or action, so
                // the system resolves the target from the URI alone.
                if(IApplication.getInstance().fromWebUri != null){

                    Intent intent = new Intent();
                    intent.setData(IApplication.getInstance().fromWebUri);
                    activity.startActivity(intent);
                    // The saved URI is cleared right after use so a later login does not replay
                    // the same deep link.
                    IApplication.getInstance().fromWebUri = null;
                    // After starting the deep-link target, clearUnless is called with
                    // SchemeControlActivity as the kept class. The main-screen branch below passes
                    // MainActivity instead, so the class kept matches the branch that was taken.
                    ActivityStacks.getInstance().clearUnless(true, SchemeControlActivity.class);
                }
                else {

                    goMainAty(activity);
                    ActivityStacks.getInstance().clearUnless(true, MainActivity.class);
                }

                break;
        }
    }

    /**
     * 直接去主页面
     *
     * @param context
     */
    public static void goMainAty(Context context) {
        // Defaults to fragment index 1. goMainAty(ctx) therefore behaves like goMainAty(ctx, 1).
        goMainAty(context, 1);
    }

    /**
     * 去主页面
     *
     * @param context     上下文
     * @param fragmentNum 下标索引
     */
    public static void goMainAty(Context context, int fragmentNum) {

        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity instance come to the front and
        // finishes the screens above it, instead of stacking a second main screen. The new tab
        // index arrives as the "show_type" extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("show_type", fragmentNum);
        context.startActivity(intent);
    }

    /**
     * 运动选择界面
     * @param activity
     * @param type 锁定从哪里过来
     * @param loveSports 之前选择的喜好运动
     */
    public static void goSportsAty(BaseActivity activity, int type, List<SportsItemBean> loveSports){


        Intent intentSelectSport = new Intent(activity, SelectSportstActivity.class);
        intentSelectSport.putExtra("type", type);
        // The cast requires loveSports to be a Serializable list such as ArrayList; any other List
        // implementation throws ClassCastException here. A null list passes the cast and is stored
        // as null.
        intentSelectSport.putExtra("love_sports", (Serializable) loveSports);
        // Request code 22 is how the caller's onActivityResult recognises the returned sport
        // selection.
        activity.startActivityForResult(intentSelectSport, 22);
    }

    /**
     * 去启动页
     *
     * @param context 上下文
     */
    public static void goLauncher(Context context) {

        Intent intent = new Intent(context, LauncherActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转到用户短信验证页面
     * @param activity
     * @param bundle
     * @param requestCode 从哪里过来
     */
    public static void goSmsValidateAty(BaseActivity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, SmsValidateActivity.class);
        intent.putExtras(bundle);
        // The caller chooses the request code so that one SMS validation screen can serve several
        // flows. The bundle's keys are merged directly into the intent's extras rather than
        // nested.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Callback for showListDialog. It receives the dialog and the text of the tapped entry, not
     * its index.
     */
    public static interface OnListDialogItemClick {
        void onListDialogItemClick(DialogInterface dialog, String item);
    }

    public static void showNormToast(String content){

        // Uses the application context so a toast can be shown from code that holds no Activity.
        // The toast always lasts LENGTH_SHORT.
        Toast.makeText(IApplication.getInstance().getApplicationContext(),
                content, Toast.LENGTH_SHORT).show();
    }


    public static void showEdnToast(String text){
        showNormToast(text);
    }



    /**
     * Shared publish context. showPublishPop writes source, sourceId, publishPage, groupInfo and
     * actionInfo; publishVideoNum is not touched there. While publishVideoNum is non-null and
     * above 0, the video button refuses to start a new upload. clearPublish resets all six fields.
     */
    public static Integer source = null;//内容来源
    public static Long sourceId = null;//页面ID
    public static PublicPage publishPage = null;
    public static GroupInfo groupInfo = null;
    public static EventDetailModel actionInfo = null;
    //视频发布标示
    public static Integer publishVideoNum = null;
    /**
     * 发布内容入口
     */
    public static void showPublishPop(final Context ctx, View view, final Bundle extra){

        // Logs an "add_content" analytics event each time the menu opens, before any view is
        // built.
        MobclickAgent.onEvent(ctx, "add_content");
        // The popup fills the whole window with MATCH_PARENT in both directions, so the layout's
        // background covers the screen behind the menu.
        IPopupWindow pop = new IPopupWindow(ctx, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        final View contentView = LayoutInflater.from(ctx).inflate(R.layout.pop_publish, null);
        final View operateView = contentView.findViewById(R.id.operate_layout);
        ImageView cancelImg = (ImageView) contentView.findViewById(R.id.close_img);

        TextView picTv = (TextView) contentView.findViewById(R.id.publish_pic_tv);
        picTv.setOnTouchListener(TouchEffect.TOUCH_SCALE);
        TextView videoTv = (TextView) contentView.findViewById(R.id.publish_video_tv);
        videoTv.setOnTouchListener(TouchEffect.TOUCH_SCALE);
        TextView cardTv = (TextView) contentView.findViewById(R.id.publish_card_tv);
        cardTv.setOnTouchListener(TouchEffect.TOUCH_SCALE);

        // Bundle.getInt and getLong return 0 when a key is absent. With a non-null bundle that
        // lacks "source", source becomes 0, not null. Only a null bundle yields nulls.
        if (extra != null) {
            source = extra.getInt("source");
            sourceId = extra.getLong("id");
            publishPage = (PublicPage) extra.getSerializable("public_page");
            groupInfo = (GroupInfo) extra.getSerializable("group_info");
            actionInfo = (EventDetailModel) extra.getSerializable("event_data");
        } else {
            // Without an extra bundle, any context left over from an earlier publish is wiped so
            // the new post is not tied to an old page, group or event.
            source = null;
            sourceId = null;
            publishPage = null;
            groupInfo = null;
            actionInfo = null;
        }

        picTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each menu action dismisses the popup before starting the next screen, so the
                // overlay is gone when the user returns.
                pop.dismiss();
                //发布照片、视频使用
                goPicGridActivityFirstIn(ctx, true);
                MobclickAgent.onEvent(ctx, "add_content_click", "照片");
            }
        });

        videoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: with publishVideoNum = 1 a tap only shows the toast and the popup stays
                // open; with null or 0 it opens LocalVideoActivity.
                if(publishVideoNum != null && publishVideoNum > 0){
                    showNormToast("同一时间只允许一个视频上传");
                }else {

                    pop.dismiss();
                    ctx.startActivity(new Intent(ctx, LocalVideoActivity.class));
                    MobclickAgent.onEvent(ctx, "add_content_click", "视频");
                }
            }
        });

        cardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pop.dismiss();
                // ctx must be a BaseActivity here, or the cast throws ClassCastException. Type 3
                // opens PublishActivity in post mode with the same extra bundle the popup
                // received.
                publish((BaseActivity) ctx, 3, extra);
                MobclickAgent.onEvent(ctx, "add_content_click", "帖子");
            }
        });

        cancelImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pop.dismiss();
            }
        });

        pop.setContentView(contentView);
        pop.setAnimationStyle(R.style.Animation_PublishPopup);
        pop.showAtLocation(view, Gravity.CENTER, 0, 0);
        // The popup was just shown, so operateView has usually not been measured yet and reports
        // 0. In that case the start offset falls back to 180dp.
        int startY = operateView.getMeasuredHeight();
        if(0 >= startY){
            startY = DisplayUtil.dip2px(180);
        }
        // Places the operation panel at the start offset before the first frame, so it does not
        // flash at its final spot before the animation begins.
        ViewHelper.setY(operateView, startY);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator objectUpAnimator = ObjectAnimator.ofFloat(operateView,
                "translationY", startY, -50);
        ObjectAnimator alphaAnimator =  ObjectAnimator.ofFloat(operateView,
                "alpha", 0, 1);
        ObjectAnimator objectDownAnimator = ObjectAnimator.ofFloat(operateView,
                "translationY", -50, 0);
        // The panel rises from startY to 50px above its rest position while fading from 0 to 1.
        // Once the fade ends, it settles from -50 back to 0, which gives a small overshoot.
        set.playTogether(objectUpAnimator, alphaAnimator);
        set.play(objectDownAnimator).after(alphaAnimator);
        // The set's duration applies to each child animator. After the 100ms start delay, the rise
        // and fade take 300ms and the settle takes another 300ms, about 700ms in all.
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        set.setStartDelay(100);
        set.start();
    }

    /**
     * 进入本地图片列表
     */
    public static void goPicAlbumActivity(Context ctx){

        Intent intent = new Intent(ctx, PicAlbumActivity.class);
        ctx.startActivity(intent);
    }

    public static void goPicAlbumActivityWithData(Activity ctx, ArrayList<ImageSet> sets){

        Intent intent = new Intent(ctx, PicAlbumActivity.class);
        intent.putParcelableArrayListExtra("image_set_list", sets);
        // Request code 36 identifies the album result. The image sets travel as a parcelable list
        // under "image_set_list".
        ctx.startActivityForResult(intent, 36);
    }

    /**
     * 进入本地照片集合
     * @param ctx
     * @param imageItems
     */
    public static void goPicGridWithSelected(Context ctx, ArrayList<ImageItem> imageItems){

        Intent intent = new Intent(ctx, PicGridActivity.class);
        // The selected items go in as an ArrayList through the Serializable overload of putExtra.
        // showPreview sends a similar list as a parcelable array list, so the two receivers read
        // differently.
        intent.putExtra("selected", imageItems);
        intent.putExtra("firstin", true);
        ctx.startActivity(intent);
    }

    public static void goPicGridActivityFirstIn(Context ctx, boolean is){

        Intent intent = new Intent(ctx, PicGridActivity.class);
        intent.putExtra("firstin", is);
        ctx.startActivity(intent);
    }

    public static void showPreview(Context ctx, int type, ArrayList<ImageItem> itemList) {
        // Opens the preview at position 0 unless the four-argument overload is given another
        // index.
        showPreview(ctx, type, itemList, 0);
    }

    public static void showPreview(Context ctx, int type, ArrayList<ImageItem> itemList, int currentPosition) {
        Intent intent = new Intent(ctx, PreviewActivity.class);
        intent.putExtra("type", type);
        intent.putParcelableArrayListExtra("extra", itemList);
        intent.putExtra("current_position", currentPosition);
        ctx.startActivity(intent);
    }


    public static void goPhotoEdtAty(Context ctx, ImageItem item){

        // ctx must be an Activity, or the cast throws. The current screen is registered with
        // ActivityStacks before the editor opens; publish() calls unRegistWaitClosedAtys for that
        // list.
        ActivityStacks.getInstance().registWaitClosedAty((Activity) ctx);
        Intent intent = new Intent(ctx, PhotoEdtActivity.class);
        intent.putExtra("image_item", item);
        ctx.startActivity(intent);
    }

    /**
     * 跳转到联系人列表
     * @param activity
     * @param type 位置
     * @param chooseMode 单选还是多选
     */
    public static void goChooseContactOrTopicAty(Activity activity, int type, Constant.ChooseMode chooseMode){
        // Same as the four-argument form with isInvite = false.
        goChooseContactOrTopicAty(activity, type, chooseMode, false);
    }

    public static void goChooseFansAty(Activity activity, long pageId, String fromTag) {
        Intent intent = new Intent(activity, ChooseContactOrTopicAty.class);
        // Fans selection is always single choice with no invite. The page id limits the list, and
        // from_tag is returned to the caller.
        intent.putExtra("type", BaseAddInfoFragment.TYPE_FANS);
        intent.putExtra("choose_mode", Constant.ChooseMode.SINGLE);
        intent.putExtra("is_invite", false);
        intent.putExtra("page_id", pageId);
        intent.putExtra("from_tag", fromTag);
        // Every contact or topic chooser overload uses request code 16. Callers that open it for
        // different purposes tell the results apart by the returned data or from_tag.
        activity.startActivityForResult(intent, 16);
    }

    /**
     * 跳转到联系人列表
     * @param activity
     * @param type 位置
     * @param chooseMode 单选还是多选
     * @param isInvite 是否为邀请
     */
    public static void goChooseContactOrTopicAty(Activity activity, int type, Constant.ChooseMode chooseMode,
                                                 boolean isInvite){

        Intent intent = new Intent(activity, ChooseContactOrTopicAty.class);
        intent.putExtra("type", type);
        intent.putExtra("choose_mode", chooseMode);
        intent.putExtra("is_invite", isInvite);
        activity.startActivityForResult(intent, 16);
    }

    /**
     * 跳转到联系人列表
     * @param activity
     * @param type     位置
     * @param fromTag
     */
    public static void goChooseContactOrTopicAty(Activity activity, int type, Constant.ChooseMode chooseMode, String fromTag) {
        Intent intent = new Intent(activity, ChooseContactOrTopicAty.class);
        intent.putExtra("type", type);
        intent.putExtra("choose_mode", chooseMode);
        intent.putExtra("is_invite", false);
        intent.putExtra("from_tag", fromTag);
        activity.startActivityForResult(intent, 16);
    }

    /**
     * 跳转到联系人列表
     * @param activity
     * @param type     位置
     * @param selectedDatas 已封装的数据
     * @param limitNum  限制数量
     */
    public static void goChooseContactOrTopicAty(BaseActivity activity, int type, Constant.ChooseMode chooseMode, List selectedDatas, int limitNum) {
        Intent intent = new Intent(activity, ChooseContactOrTopicAty.class);
        intent.putExtra("type", type);
        intent.putExtra("choose_mode", chooseMode);
        // selectedDatas must be Serializable, such as an ArrayList, or the cast throws. limit_num
        // caps how many entries the chooser accepts.
        intent.putExtra("extra", (Serializable) selectedDatas);
        intent.putExtra("limit_num", limitNum);
        activity.startActivityForResult(intent, 16);
    }

    public static void publish(BaseActivity activity, int type, Bundle bundle) {
        // Calls unRegistWaitClosedAtys on ActivityStacks before PublishActivity starts, the
        // counterpart of the registration made in goPhotoEdtAty.
        ActivityStacks.getInstance().unRegistWaitClosedAtys();
        Intent intent = new Intent(activity, PublishActivity.class);
        intent.putExtra("type", type);
        if (bundle != null) {
            // The bundle's keys are merged after "type" is set. A "type" key inside the bundle
            // therefore replaces the type argument.
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * 搜索
     * @param activity  从哪个页面过来
     * @param type 该页面包含的搜索类型设置
     * @param fromTag  启动该页面检索之前的参数
     */
    public static void goSearch(BaseActivity activity, int type, @Nullable String fromTag){

        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("type", type);
        // fromTag may be null, in which case the extra is stored as null.
        intent.putExtra("from_tag", fromTag);
        activity.startActivity(intent);
    }

    public static void goSearch(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    public static void hideSoftInput(Activity context){

        // The keyboard is hidden through the window token of the focused view. With nothing
        // focused, no call is made.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View focus = context.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static Dialog showCenterDialogWithCancleCallback(Context context, CharSequence message,
                                                            String positive, boolean positiveEnable, String negative,
                                                            boolean negativeEnable,
                                                            final View.OnClickListener sureListener,
                                                            final View.OnClickListener cancelListener,
                                                            boolean cancelabel){

        final Dialog dialog = new Dialog(context, R.style.Dialog_Center);
        // One flag controls both outside-touch dismissal and back-key cancellation, so the two
        // always agree.
        dialog.setCanceledOnTouchOutside(cancelabel);
        dialog.setCancelable(cancelabel);
        View inflate = LayoutInflater.from(context).inflate(R.layout.widget_center_dialog, null);
        TextView dialog_center_content = (TextView) inflate.findViewById(R.id.dialog_center_content);
        TextView dialog_center_cancel = (TextView) inflate.findViewById(R.id.dialog_center_cancel);
        TextView dialog_center_sure = (TextView) inflate.findViewById(R.id.dialog_center_sure);

        // An empty or null message hides the content text and the divider, leaving only the
        // buttons.
        if(TextUtils.isEmpty(message)){
            dialog_center_content.setVisibility(View.GONE);
            inflate.findViewById(R.id.dialog_split).setVisibility(View.GONE);
        }
        else {
            dialog_center_content.setText(message);
        }

        // Empty or null button labels keep whatever text the layout defines, so callers can pass
        // null to get the default captions.
        if (!TextUtils.isEmpty(positive)) {
            dialog_center_sure.setText(positive);
        }

        if (!TextUtils.isEmpty(negative)) {
            dialog_center_cancel.setText(negative);
        }

        // A disabled button is hidden, not greyed out. The single-button dialog below relies on
        // this to drop the cancel button.
        if(!positiveEnable){

            dialog_center_sure.setVisibility(View.GONE);
        }

        if(!negativeEnable){

            dialog_center_cancel.setVisibility(View.GONE);
        }

        dialog_center_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both buttons dismiss the dialog before calling their listener, so a listener
                // that opens another dialog does not stack it on this one. A null listener just
                // closes the dialog.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        dialog_center_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (sureListener != null) {
                    sureListener.onClick(v);
                }
            }
        });
        dialog.setContentView(inflate);
        dialog.show();
        // The dialog is already showing when returned; the caller may keep it to dismiss it later.
        return dialog;
    }

    /**
     * Builds a plain AlertDialog, which is an AppCompatDialog subclass, and shows it before
     * returning. Back and outside taps can cancel it without notifying itemClick.
     */
    public static AppCompatDialog showListDialog(Context context, final String[] items, final OnListDialogItemClick itemClick){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                    if(itemClick != null) {

                        // The tapped position indexes the same array passed in, so the callback
                        // gets the label text. Two entries with equal text are indistinguishable
                        // to the callback.
                        itemClick.onListDialogItemClick(dialog, items[which]);
                    }
            }
        });

        builder.setCancelable(true);

        AppCompatDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static Dialog showCenterDialogWithCancleCallback(Context context, CharSequence message,
                                                        String positive, String negative,
                                                        View.OnClickListener sureListener, View.OnClickListener cancelListener,
                                                        boolean cancelabel) {

        // Both buttons are shown. Null labels fall back to the layout's captions.
        return showCenterDialogWithCancleCallback(context, message, positive, true, negative, true,
                sureListener, cancelListener, cancelabel);
    }

    /**
     *
     * @param context
     * @param message
     * @param sureListener  确定按钮回调
     * @param cancelabel 是否可取消
     */
    public static Dialog showSingleButoonDialog(Context context, CharSequence message,
                                                View.OnClickListener sureListener, boolean cancelabel){

        // Only the confirm button is shown, with its default label. A cancel listener is not
        // needed because that button is hidden.
        return showCenterDialogWithCancleCallback(context,
                message, null, true,
                null, false,sureListener,
                null, cancelabel);
    }



    /**
     * 将UI打开评论页面集成过来
     *
     * @param activity
     * @param id       源ID
     * @param source   源类型
     */
    public static void goCommentAty(BaseActivity activity, long id, long parentId, int source) {

        // parentId is sent as "parent_id" next to the source id and source type, so one comment
        // screen serves several kinds of content.
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("parent_id", parentId);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    /**
     * 单独去个人主页
     *
     * @param userId 用户ID
     *
     */
    public static void goUserHome(Context activity, long userId, String nickname){

        Intent intent = new Intent(activity, PersonPageActivity.class);

        // Extras are added only when meaningful: an id above 0 or a non-empty nickname. The page
        // can then be opened by nickname alone, as when a mention holds no id.
        if (userId > 0) {
            intent.putExtra("id", userId);
        }
        if (!TextUtils.isEmpty(nickname)) {
            intent.putExtra("nickname", nickname);
        }
        activity.startActivity(intent);
    }

    /**
     * 公共主页
     * @param activity
     * @param sourcePageId 公共主页ID，大于0时才带入
     */
    public static void goPublicPageHome(Activity activity, long sourcePageId){

        // Public pages reuse PersonPageActivity. The "is_page" flag, always true here, tells it to
        // load a page rather than a user.
        Intent intent = new Intent(activity, PersonPageActivity.class);

        if (sourcePageId > 0) {
            intent.putExtra("id", sourcePageId);
        }
        intent.putExtra("is_page", true);
        activity.startActivity(intent);
    }

    public static void goFeedAty(Activity activity, int type, String title, @Nullable Bundle extra) {
        Intent intent = new Intent(activity, FeedActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        // extra is nested as one Bundle under "extra" rather than merged, so its keys cannot clash
        // with "type" or "title".
        intent.putExtra("extra", extra);
        activity.startActivity(intent);
    }


    /**
     * 部落个人消息列表
     * @param activity
     * @param type
     * @param page
     */
    public static void goPublicPageMessageAty(BaseActivity activity, int type, PublicPage page){
        Intent intent = new Intent(activity, MessageActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("public_page", page);
        activity.startActivity(intent);
    }

    public static void goMessageAty(Context activity, int type) {
        Intent intent = new Intent(activity, MessageActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    public static void goSportTabAty(BaseActivity activity, SportsItemBean sportsItemBean){

        Intent intent = new Intent(activity, SportTabActivity.class);
        intent.putExtra("sport", sportsItemBean);
        activity.startActivity(intent);
    }

    public static void choosePhoto(BaseActivity activity) {
        Intent intent = new Intent(activity, ChoosePhotoAty.class);
        // Request code 20 identifies the photo result. overridePendingTransition(0, 0) removes the
        // transition animation for this switch.
        activity.startActivityForResult(intent, 20);
        activity.overridePendingTransition(0, 0);
    }

    public static void choosePhoto(BaseActivity activity, boolean needCrop, int w, int h) {
        Intent intent = new Intent(activity, ChoosePhotoAty.class);
        // With needCrop set, width and height give the crop size in the order w, h.
        intent.putExtra("need_crop", needCrop);
        intent.putExtra("width", w);
        intent.putExtra("height", h);
        activity.startActivityForResult(intent, 20);
        activity.overridePendingTransition(0, 0);
    }

    public static void goPublicPageAty(BaseActivity activity, int type, @Nullable Bundle extra) {
        Intent intent = new Intent(activity, PublicPageActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("extra", extra);
        activity.startActivity(intent);
    }

    public static void goMoreInfoAty(BaseActivity activity, @Nullable User user, @Nullable PublicPage publicPage,
                                     boolean edit, boolean addAni) {
        Intent intent = new Intent(activity, MoreInfoActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("public_page", publicPage);
        intent.putExtra("is_edit", edit);
        activity.startActivity(intent);
    }

    public static void goContentEdtAtyWithCode(BaseActivity activity, @Nullable String content, int reqCode) {
        Intent intent = new Intent(activity, ContentEdtActivity.class);
        intent.putExtra("content", content);
        // reqCode serves both as the "type" extra and the request code, so the editor knows which
        // field it edits and the caller gets the result under the same number.
        intent.putExtra("type", reqCode);
        activity.startActivityForResult(intent, reqCode);
    }

    public static void goGroupHome(BaseActivity activity, long groupId) {
        Intent intent = new Intent(activity, GroupHomeActivity.class);
        intent.putExtra("id", groupId);
        activity.startActivity(intent);
        // The analytics event is recorded after startActivity returns, so it is logged even though
        // the new screen has not appeared yet.
        MobclickAgent.onEvent(activity, "group_page_click");
    }

    public static void goGroupBasicInfoAty(BaseActivity activity, int type, @Nullable GroupInfo groupInfo) {
        Intent intent = new Intent(activity, GroupBasicInfoAty.class);
        intent.putExtra("type", type);
        intent.putExtra("group_info", groupInfo);
        activity.startActivity(intent);
    }

    public static void chatToUser(BaseActivity activity, User user) {
        // Defaults to room id 0, and through the next overload to message type 7, with no source
        // page.
        chatToUser(activity, user, 0);
    }

    public static void chatToUser(BaseActivity activity, User user, long roomId, PublicPage... srcPages) {
        chatToUser(activity, user, roomId, 7, srcPages);
    }

    public static void chatToUser(BaseActivity activity, User user, long roomId, int msgType, PublicPage... srcPages) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("room_id", roomId);
        intent.putExtra("type", msgType);
        // Only the first source page is used. Extra varargs are ignored, and with none the
        // "src_page" extra is simply absent.
        if (srcPages != null && srcPages.length > 0) {
            intent.putExtra("src_page", srcPages[0]);
        }
        activity.startActivity(intent);
    }

    public static void chatToPublicPage(BaseActivity activity, PublicPage page) {
        // Same defaults as chatToUser: room 0, message type 7 and no source page, but with the
        // public page sent under "public_page" in place of "user".
        chatToPublicPage(activity, page, 0);
    }

    public static void chatToPublicPage(BaseActivity activity, PublicPage page, long roomId,
                                        PublicPage... srcPages) {
        chatToPublicPage(activity, page, roomId, 7, srcPages);
    }

    public static void chatToPublicPage(BaseActivity activity, PublicPage page, long roomId, int msgType,
                                        PublicPage... srcPages) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("public_page", page);
        intent.putExtra("room_id", roomId);
        intent.putExtra("type", msgType);
        if (srcPages != null && srcPages.length > 0) {
            intent.putExtra("src_page", srcPages[0]);
        }
        activity.startActivity(intent);
    }

    public static void goGroupAty(BaseActivity activity, int type, String title, Bundle bundle) {
        Intent intent = new Intent(activity, GroupActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("extra", bundle);
        activity.startActivity(intent);
    }

    public static void goMemberAty(BaseActivity activity, int type, long id, int memberType, User creator,
                                   boolean hasMoreInfo) {
        Intent intent = new Intent(activity, MemberActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("member_type", memberType);
        intent.putExtra("user", creator);
        // The hasMoreInfo flag is stored under the key "view_info".
        intent.putExtra("view_info", hasMoreInfo);
        activity.startActivity(intent);
    }

    /**
     *  进入活动详情
     * @param context 上下文环境
     * @param id 活动ID
     */
    public static void goEventDetail(Context context, long id){
        Intent mIntent = new Intent(context, EventDetailAct.class);
        mIntent.putExtra("event_id",id);
        context.startActivity(mIntent);

        // Each goEventDetail overload logs the same "event_detail" analytics event after starting
        // the screen.
        MobclickAgent.onEvent(context, "event_detail");
    }

    /**
     *  进入活动详情
     * @param context 上下文环境
     * @param id 活动ID
     * @param refresh 是否刷新数据
     */
    public static void goEventDetail(Context context, long id, boolean refresh){
        Intent mIntent = new Intent(context, EventDetailAct.class);
        mIntent.putExtra("event_id",id);
        // An int or long third argument selects the comment-id overload below, and a boolean
        // selects this one. The literal type decides whether the screen refreshes or jumps to a
        // comment.
        mIntent.putExtra("refresh",refresh);
        context.startActivity(mIntent);

        MobclickAgent.onEvent(context, "event_detail");
    }

    /**
     * 进入活动详情 定位到评论
     * @param context 上下文环境
     * @param id 活动ID
     * @param commentId 评论ID
     */
    public static void goEventDetail(Context context, long id, long commentId){
        Intent mIntent = new Intent(context, EventDetailAct.class);
        mIntent.putExtra("event_id",id);
        mIntent.putExtra("comment_id",commentId);
        context.startActivity(mIntent);

        MobclickAgent.onEvent(context, "event_detail");
    }

    public static void goCommitInfo(Context context,long id,Bundle b){
        Intent mIntent = new Intent(context,CommitInformationAct.class);
        mIntent.putExtra("event_id",id);
        // b is merged after "event_id" is set, so an "event_id" inside b replaces the id argument.
        mIntent.putExtras(b);
        context.startActivity(mIntent);

    }

    public static void goInvalidateAct(Context context,Bundle b){
        Intent mIntent = new Intent(context,AuthenticateAct.class);
        mIntent.putExtras(b);
        context.startActivity(mIntent);
    }

    /**
     * 进入动态详情
     * @param activity
     * @param id
     */
    public static void goFeedDetailAty(BaseActivity activity, long id){
        // Passing -1 as the show type means the caller asked for no particular display mode. The
        // id-only and item-only paths both end in the five-argument overload.
        goFeedDetailAty(activity, id, -1);
    }

    public static void goFeedDetailAty(BaseActivity activity, long id, int showType){
        goFeedDetailAty(activity, id, null, null, showType);
    }

    public static void goFeedDetailAty(BaseActivity activity, FeedItem item){
        goFeedDetailAty(activity, item, -1);
    }

    public static void goFeedDetailAty(BaseActivity activity, FeedItem item, int showType){
        goFeedDetailAty(activity, null, item, null, showType);
    }

    public static void goFeedDetailAty(Activity activity, @Nullable Long feedId, @Nullable FeedItem item, Long sourcePageId, int showType){

        MobclickAgent.onEvent(activity, "feed_detail");
        Intent intent = new Intent(activity, FeedDetailActivity.class);
        // Only non-null arguments become extras. The Long values take the Serializable overload of
        // putExtra because they are boxed, while "type" is always sent.
        if (feedId != null) {
            intent.putExtra("id", feedId);
        }
        if (item != null) {
            intent.putExtra("feed_item", item);
        }
        if (sourcePageId != null) {
            intent.putExtra("page_id", sourcePageId);
        }
        intent.putExtra("type", showType);

        activity.startActivity(intent);
    }

    /**
     * 进入图片浏览
     * @param activity
     * @param datas
     * @param currentItem
     * @param bundle
     */
    public static void goPhotoGallery(BaseActivity activity, ArrayList<NetPhoto> datas, NetPhoto currentItem,
                                      Bundle bundle) {

        Intent intent = new Intent(activity, PhotoGalleryAty.class);
        // The photo list is not put into the intent. It is pushed onto a static stack on
        // PhotoGalleryAty, so large lists avoid the Intent size limit. "need_clear" is set to true
        // alongside it.
        PhotoGalleryAty.getItemsStatckInstance().push(datas);
        // NetPhoto must be Parcelable for this cast to succeed.
        intent.putExtra("current_item", (Parcelable) currentItem);
        intent.putExtra("need_clear", true);
        if (bundle != null) {
            // The bundle is merged last and can override "current_item" or "need_clear".
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    public static void showPhotoGalleryInFeed(Activity context, View view, ViewGroup container,
                                              FeedItem feedItem, int currentIndex, int errorImgId) {
        Intent intent = new Intent(context, PhotoGalleryAty.class);
        // A type-4 feed with a retweet shows the retweeted feed's pictures, since those are the
        // ones rendered in the item.
        if (feedItem.getRetweetFeed() != null && feedItem.getType() == 4) {
            intent.putExtra("feed_item", feedItem.getRetweetFeed());
        } else {
            intent.putExtra("feed_item", feedItem);
        }
        intent.putExtra("current_position", currentIndex);
        intent.putExtra("type", PhotoGalleryAty.TYPE_GALLERY_IN_FEED);
        intent.putExtra("no_operate", true);
        intent.putExtra("default_res_id", errorImgId);
        // Records the tapped view's on-screen position and size and its index. Example: a 200x200
        // thumbnail at (40, 600) gives left 40, top 600, width 200, height 200.
        ViewInfo info = new ViewInfo();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        info.setLeft(location[0]);
        info.setTop(location[1]);
        info.setWidth(view.getWidth());
        info.setHeight(view.getHeight());
        info.setPositionInParent(currentIndex);
        intent.putExtra("view_info", info);
        // The container is handed over through a static setter instead of the intent, because a
        // view cannot be put into an Intent. showBigPhoto passes null here.
        PhotoGalleryAty.setViewContainer(container);
        context.startActivity(intent);
        // Turns off the system transition so the gallery can run its own animation from the
        // recorded view bounds.
        context.overridePendingTransition(0, 0);
    }

    public static void showPhotoGalleryInFeed(Activity context, View view, ViewGroup container,
                                               FeedItem feedItem, int currentIndex) {
        // Uses 0 as the default image resource.
        showPhotoGalleryInFeed(context, view, container, feedItem, currentIndex, 0);

    }

    public static void showBigPhoto(Activity activity, View startLoc, String imgUrl, int loadingResId) {
        // Wraps one URL in a synthetic single-picture FeedItem so the feed gallery can show it.
        // The large, middle and thumbnail slots all share one entity, so every size loads the same
        // URL.
        FeedItem item = new FeedItem();
        List<PicInfo> infos = new ArrayList<>();
        PicInfo info = new PicInfo();
        PicInfo.ImgUrlEntity urlEntity = new PicInfo.ImgUrlEntity();
        urlEntity.setUrl(imgUrl);
        info.setLarge(urlEntity);
        info.setBmiddle(urlEntity);
        info.setThumbnail(urlEntity);
        infos.add(info);
        item.setPicInfo(infos);
        showPhotoGalleryInFeed(activity, startLoc, null, item, 0, loadingResId);
    }


    public static void complaint(BaseActivity activity, long id){
        // Uses 5 as the default source type.
        complaint(activity, id, 5);
    }

    public static void complaint(BaseActivity activity, long id,int sourceType) {
        Intent intent = new Intent(activity, ComplaintActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", sourceType);
        activity.startActivity(intent);
    }

    public static void complaint(BaseActivity activity, String name,int sourceType) {
        Intent intent = new Intent(activity, ComplaintActivity.class);
        // This overload sends a name under "data" instead of a numeric id. The complaint screen
        // gets one or the other, never both.
        intent.putExtra("data", name);
        intent.putExtra("type", sourceType);
        activity.startActivity(intent);
    }

    public static void goEmailValidate(Context context, String name, int source, int type, String pwd) {
        Intent intent = new Intent(context, EmaiValidateActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("type", type);
        intent.putExtra("userName", name);
        // The password is not sent as typed; it is first passed through StringUtils.get32MD5Caps.
        intent.putExtra("pwd", StringUtils.get32MD5Caps(pwd));
        context.startActivity(intent);
    }

    public static void goUpdatePassword(Context context, String oldPasswd) {

        Intent intent = new Intent(context, UpdatePasswordAct.class);
        intent.putExtra("old_passwd", oldPasswd);
        context.startActivity(intent);
    }

    public static void goPushSettingAct(Context context) {

        Intent intent = new Intent(context, PushSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * 播放视频
     *
     * @param mActivity 上下文环境
     * @param videoUnique 视频唯一标识
     * @param videoPath 视频路径
     * @param isLocal 是否是本地视频
     */
    public static void playVideo(Activity mActivity, String videoUnique, String videoPath, boolean isLocal) {
        Intent intent = new Intent(mActivity, LePlayVideoActivity.class);
        // Local playback passes the file name taken from the path as the third parameter, and the
        // path itself is added separately. Remote playback passes empty strings and relies on the
        // video unique id.
        Bundle bundle = LetvParamsUtils.setVodParams(videoUnique, "", isLocal ? StringUtils.getFileNameInPath(videoPath, null) : "");
        if (isLocal) {
            bundle.putString("video_path", videoPath);
        }
        // "is_local" is always written, so the player never depends on a missing boolean default.
        bundle.putBoolean("is_local", isLocal);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.act_alpha_enter, R.anim.act_translate_out);
    }

    /**
     * 播放动态中的视频
     * @param activity
     * @param item
     * @param isLocal
     */
    public static void playFeedVideo(BaseActivity activity, FeedItem item, boolean isLocal) {
        Intent intent = new Intent(activity, LePlayVideoActivity.class);
        String s = isLocal ? StringUtils.getFileNameInPath(item.getVideoInfo().getUrl(), null) : "";
        Bundle bundle = LetvParamsUtils.setVodParams(item.getVideoInfo().getVideoUnique(),
                "", s);
        if (isLocal) {
            bundle.putString("video_path", item.getVideoInfo().getUrl());
        }
        bundle.putBoolean("is_local", isLocal);
        // The whole feed item travels under "extra", and its cover URL is added as a separate
        // string key.
        bundle.putSerializable("extra", item);
        if (item != null && item.getVideoInfo() != null) {
            bundle.putString("cover_img_url", item.getVideoInfo().getHeadPicUrl().getUrl());
        }
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.act_alpha_enter, R.anim.act_translate_out);
    }

    public static void goSinaFriends(Context context) {
        Intent intent = new Intent(context, SinaFriendsAct.class);
        context.startActivity(intent);
    }

    public static void goFeedbackAty(BaseActivity activity) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        activity.startActivity(intent);
    }

    public static void goEdFriendsAty(BaseActivity activity, @Nullable Long userId) {
        Intent intent = new Intent(activity, ObrinorFriendsAty.class);
        if (userId != null) {
            intent.putExtra("id", userId);
        }
        activity.startActivity(intent);
    }

    public static void goThirdShare(Activity context, Serializable shareInfo, ShareUtil.SharePlatfor op) {
        // Two platforms share directly through ShareUtil without an intermediate screen; there
        // shareInfo must be a ShareUtil.ShareInfo or the cast throws. Every other platform goes
        // through ThirdShareAct with the raw Serializable.
        if (op == ShareUtil.SharePlatfor.WCircle || op == ShareUtil.SharePlatfor.WFriend) {
            ShareUtil.getInstanse(context).toShare(context, (ShareUtil.ShareInfo)shareInfo,
                    op, null);
        } else {
            Intent intent = new Intent(context, ThirdShareAct.class);
            intent.putExtra("share_op", op);
            intent.putExtra("data", shareInfo);
            context.startActivity(intent);
        }
    }

    public static void goPayAct(Context context, Bundle bundle) {
        Intent mIntent = new Intent(context, PayAct.class);
        mIntent.putExtras(bundle);
        context.startActivity(mIntent);
    }

    public static void goEventAty(Context baseActivity, @Nullable Bundle bundle) {
        Intent intent = new Intent(baseActivity, AllEventAct.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        baseActivity.startActivity(intent);
    }

    /**
     * 进入部落粉丝
     * @param context
     * @param id
     */
    public static void goPageFansAty(Context context, Long id) {
        Intent intent = new Intent(context, FansListActivity.class);
        // The boxed Long takes the Serializable overload, so a null id is stored as null rather
        // than failing on unboxing.
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    public static void openBrowser(Context context, String path, @Nullable String title){
        Intent intent =new Intent(context, EDBrowser.class);
        intent.putExtra("web_url", path);
        // The title is stored under "web_content".
        intent.putExtra("web_content", title);
        context.startActivity(intent);
    }

    /**
     * Resets all shared publish state, including publishVideoNum, which showPublishPop never
     * resets. It re-enables video publishing.
     */
    public static void clearPublish() {
        sourceId = null;
        source = null;
        publishPage = null;
        groupInfo = null;
        actionInfo = null;
        publishVideoNum = null;
    }

    public static void goVideoSetting(Context context) {
        Intent intent = new Intent(context, VideoSettingAct.class);
        context.startActivity(intent);
    }

    public static boolean openLink(Context activity, String link, boolean returnToMain) {
        boolean result = true;
        // A null context or empty link returns false without starting anything.
        if (activity == null || TextUtils.isEmpty(link)) {
            result = false;
        } else if (link.startsWith("http") || link.startsWith("https")) {
            if (returnToMain) {
                // When returnToMain is true, the browser's simple class name is stored in
                // IApplication.webInAtyName before the browser opens.
                IApplication.getInstance().webInAtyName = EDBrowser.class.getSimpleName();
            }
            openBrowser(activity, link, null);
        } else if (link.startsWith("edooonapp")) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(link));
            intent.setAction(Intent.ACTION_VIEW);
            activity.startActivity(intent);
        } else {
            result = false;
        }
        return result;
    }

    public static boolean openLink(Context activity, String link) {
        // returnToMain is true exactly when the ActivityStacks list is empty at call time.
        return openLink(activity, link, ActivityStacks.getInstance().isEmpty());
    }

    public static void goWaterMarkMaangerAty(Activity activity){
        Intent intent = new Intent(activity, WatermarkManagerAty.class);
        activity.startActivity(intent);
    }

    public static void showCommentPopup(FragmentManager fm, CommentPopup.CommentPopupListener listener, @Nullable String tag) {
        showCommentPopup(fm, listener, tag, null);
    }

    /**
     * 评论弹出框
     * @param fm
     * @param listener
     * @param tag
     */
    public static void showCommentPopup(FragmentManager fm, CommentPopup.CommentPopupListener listener, @Nullable String tag,
                                        KeyboardLayout.onKeyboardSizeChangedListener onKeyboardSizeChangedListener) {
        if (fm != null) {
            // An existing popup with the "commentPopup" tag is reused: its content tag and
            // keyboard listener are updated, and it is shown again through a transaction. The
            // CommentPopupListener it was created with is kept, not replaced. A null
            // FragmentManager does nothing.
            Fragment fragment = fm.findFragmentByTag("commentPopup");
            if (fragment != null && (fragment instanceof CommentPopup)) {
                CommentPopup commentPopup = (CommentPopup) fragment;
                commentPopup.setContent(tag);
                commentPopup.setOnKeyboardSizeChangedListener(onKeyboardSizeChangedListener);
                fm.beginTransaction().show(commentPopup).commit();
            } else {
                // A new popup receives the tag through its arguments under "comment_tag", while
                // the reuse path calls setContent directly.
                Bundle bundle = new Bundle();
                bundle.putString("comment_tag", tag);
                CommentPopup commentPopup = new CommentPopup();
                commentPopup.setOnKeyboardSizeChangedListener(onKeyboardSizeChangedListener);
                commentPopup.setArguments(bundle);
                commentPopup.setCommentPopupListener(listener);
                commentPopup.show(fm, "commentPopup");
            }
        }
    }

    /**
     * 进入个人信息页面
     * @param context
     * @param op
     */
    public static void goPersonInfoAct(Context context, int op) {
        Intent intent = new Intent(context, PersonInfoActivity.class);
        intent.putExtra("op", op);
        context.startActivity(intent);
    }

    /**
     * 进入添加好友页面
     * @param context
     */
    public static void goSearchFriendAct(Context context, int op) {
        Intent intent = new Intent(context, AddFriendsOrPageAct.class);
        intent.putExtra("op", op);
        context.startActivity(intent);
    }


    public static void editFeed(Context context, @NonNull FeedItem item){
        // A null item does nothing despite the @NonNull annotation.
        if (item != null) {
            Intent intent = new Intent(context, PublishActivity.class);
            // Only types 1 and 2 are copied into "type"; for any other type the extra is left out
            // and PublishActivity uses its own default.
            if (item.getType() == 1) {
                intent.putExtra("type", 1);
            } else if (item.getType() == 2) {
                intent.putExtra("type", 2);
            }
            intent.putExtra("feed_item", item);
            context.startActivity(intent);
        }
    }

    /**
     * 进入广告页
     * @param context
     */
    public static void goADReShowAct(Context context){
        Intent intent = new Intent(context, AdsActivity.class);
        // "re_show" is always true here.
        intent.putExtra("re_show",true);
        context.startActivity(intent);
    }

    /**
     * 进入添加好友或部落页面
     * @param context
     * @param showType
     */
    public static void goAddFriendOrPageAct(Context context, int showType) {
        Intent intent = new Intent(context,AddFriendsOrPageAct.class);
        // Uses AddFriendsOrPageAct, the same screen as goSearchFriendAct, but sends the mode as
        // "show_type" instead of "op".
        intent.putExtra("show_type", showType);
        context.startActivity(intent);
    }
}
