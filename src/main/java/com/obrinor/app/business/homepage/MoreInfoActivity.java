/*
 * Shows the profile details of a public page or of a user as a vertical list of label/value rows,
 * and lets a page's creator edit those rows and submit the changes. onIntent reads the user, page
 * and edit flag, and onLoad then builds the rows through addView. Each row is tagged with its
 * label from names, and that tag is how getTextViewByName, the shared click listener,
 * getCommitPublucPage and setRestoreData find a row again. Edited values come back through
 * onActivityResult and set hasChange; commit sends only the changed fields, then posts the updated
 * page on EventBus. In edit mode the pending edits are saved and restored through the
 * instance-state bundle.
 */
package com.obrinor.app.business.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.login.SelectSportstActivity;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.PublicPage;
import com.obrinor.app.model.SportsItemBean;
import com.obrinor.app.model.UploadResult;
import com.obrinor.app.model.User;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.facebook.drawee.drawable.ScalingUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onLoad reads llContainer and ivAvatar, so it relies on onInitViews having run first. Likewise,
 * edit and publicPage from onIntent must be set before onInitToolBar and onLoad read them.
 */
public class MoreInfoActivity extends BaseToolBarActivity {

    /**
     * Holds one child row per field. Each child's tag is the label string from names that was
     * passed to addView.
     */
    private LinearLayout llContainer;
    FrescoImgView ivAvatar;

    /**
     * Read only when no public page was passed; onLoad then dereferences it without a null check,
     * so the intent must carry "user" in that case.
     */
    private User user;
    private PublicPage publicPage;
    /**
     * True exactly when a "public_page" extra was present. It selects page rows over user rows and
     * turns on the unsaved-changes prompt on back and cancel.
     */
    private boolean isPage;


    /**
     * URL of the large avatar image, passed to the full-screen preview when the avatar is tapped
     * outside edit mode.
     */
    String headPhotoBig;
    TextView tvRight;
    /**
     * Read from the "is_edit" extra. It picks row layouts, arrow visibility, toolbar labels and
     * click behaviour, and it is forced to true after restoring saved state.
     */
    private boolean edit = false;

    /**
     * Set by edits returned in onActivityResult, by a successful avatar upload, by a changed name
     * in getCommitPublucPage and by a new avatar in commit. It decides whether back asks for
     * confirmation and whether commit posts at all.
     */
    boolean hasChange = false;
    /**
     * Server path returned by uploadImg; commit compares it with the page's current head photo to
     * decide whether to send "headPhoto".
     */
    String headUrl;
    /**
     * Local file path of the newly chosen avatar. It is copied onto the posted page so that
     * receivers can show the local file.
     */
    private String localUrl = "";
    /**
     * Current sport selection. It starts as the page's own list and is replaced by a
     * request-code-22 result or by restored state; getLoveSportIds serialises it.
     */
    List<SportsItemBean> sportsItemBeanList;

    /**
     * Used both as row titles and as row tags, so every lookup compares against these exact
     * entries, and reordering them breaks matching. Indexes 0–6 label page rows, 7–10 label user
     * rows, and 11 and 12 are shown for sex values 1 and other non-zero values. Entries 6 and 10
     * are the same string, so a lookup for either finds the same row.
     */
    private String[] names = {"名称", "类型", "地区", "运动", "电话", "网址", "简介", "昵称", "性别", "生日", "简介", "帅哥", "美女"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_more_info);
        // Registration makes onReceiveEvent get every PublicPage posted on the default bus,
        // including the one commit posts from this instance.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        user = (User) intent.getSerializableExtra("user");
        publicPage = (PublicPage) intent.getSerializableExtra("public_page");
        edit = intent.getBooleanExtra("is_edit", false);
        // The page takes precedence: when both extras are present, only page rows are built.
        isPage = publicPage != null ? true : false;
        // Opening in edit mode uses the bottom slide-in animation; onPause applies the same pair
        // again when leaving.
        if(edit)
            overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
    }


    @Override
    public void onInitViews() {
        super.onInitViews();
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        ivAvatar = (FrescoImgView) findViewById(R.id.iv_avatar);
        // The default avatar is shown stretched while loading and centre-cropped if loading fails.
        ivAvatar.getHierarchy().setPlaceholderImage(getResources().getDrawable(R.mipmap.friends_defaultavatar), ScalingUtils.ScaleType.FIT_XY);
        ivAvatar.getHierarchy().setFailureImage(getResources().getDrawable(R.mipmap.friends_defaultavatar), ScalingUtils.ScaleType.CENTER_CROP);
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode a tap picks a new photo, and the result arrives in onActivityResult
                // under request code 20 with a "photo_url" extra. Otherwise the large image in
                // headPhotoBig is previewed, falling back to the default avatar.
                if(edit) {
                    UIHelper.choosePhoto(activity);
                }else{
                    UIHelper.showBigPhoto(activity,view,headPhotoBig,R.mipmap.friends_defaultavatar);
                }
            }

        });
    }

    @Override
    protected void onInitToolBar(IToolbar toolbar) {
        super.onInitToolBar(toolbar);
        if(edit) {
            toolbar.setMiddleText(R.string.edit_info);
        }else{
            toolbar.setMiddleText(R.string.more_info);
        }
        tvRight = (TextView) toolbar.getRightView();
        // Only the page's creator, matched by id against loginUser, gets the right-hand button.
        // Everyone else, including any viewer of a user profile, has it hidden.
        if (publicPage != null && publicPage.getCreator() != null && publicPage.getCreator().getId() == loginUser.getId()) {
            if(edit) {
                tvRight.setText("完成");
                // In edit mode the left navigation icon is hidden and replaced by a text label,
                // and the right view gets a confirm label.
                View leftView = toolbar.getLeftView();
                leftView.findViewById(R.id.toolbar_imgv_nav).setVisibility(View.GONE);
                TextView tvLeft = (TextView) leftView.findViewById(R.id.toolbar_tv_title);
                tvLeft.setVisibility(View.VISIBLE);
                tvLeft.setText("取消");
                toolbar.setLeftView(leftView);
            }else{
                tvRight.setText("编辑");

            }
            tvRight.setVisibility(View.VISIBLE);
            // In view mode the right button opens another instance of this screen in edit mode
            // with the same user and page; in edit mode it commits.
            toolbar.getRightView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!edit) {
                        UIHelper.goMoreInfoAty(activity, user, publicPage, true, true);
                    } else {
                        commit();
                    }

                }
            });
        } else {
            tvRight.setVisibility(View.GONE);
        }
        // Mirrors onBackPressed, so the toolbar's left button and the system back key behave the
        // same with unsaved page edits.
        toolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPage && hasChange) {
                    // The first dialog button only dismisses the dialog and keeps the user on the
                    // screen; the second finishes without sending anything.
                    UIHelper.showCenterDialogWithCancleCallback(MoreInfoActivity.this, "要保存修改，请点击屏幕右上角完成按钮", "取消", true, "放弃保存并返回", true,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            }, true);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isPage && hasChange) {
            UIHelper.showCenterDialogWithCancleCallback(MoreInfoActivity.this, "要保存修改，请点击屏幕右上角完成按钮", "取消", true, "放弃保存并返回", true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Calls the superclass method directly, so the hasChange check in this
                            // override is not run again.
                            MoreInfoActivity.super.onBackPressed();
                        }
                    }, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Edit mode adds every editable page row even when empty, so each one can be tapped and
        // filled in. View mode adds only non-empty rows, and the category and zone rows appear
        // only there.
        if (isPage) {
            if (edit) {
                if (!TextUtils.isEmpty(publicPage.getName())) {
                    addView(names[0], publicPage.getName());
                }else{
                    addView(names[0],"");
                }
                // The list's toString has the form "[a, b]", and deleteUnused strips the brackets
                // to "a, b". The page's sport list is dereferenced here, so it must not be null.
                if (!TextUtils.isEmpty(deleteUnused(publicPage.getSportTypes().toString()))) {
                    addView(names[3], deleteUnused(publicPage.getSportTypes().toString()));
                    sportsItemBeanList = publicPage.getSportTypes();
                }else{
                    addView(names[3],"");
                    sportsItemBeanList=publicPage.getSportTypes();
                }
                if (!TextUtils.isEmpty(publicPage.getContact())) {
                    addView(names[4], publicPage.getContact());
                }else{
                    addView(names[4], "");
                }
                if (!TextUtils.isEmpty(publicPage.getSiteUrl())) {
                    addView(names[5], publicPage.getSiteUrl());
                }else{
                    addView(names[5], "");
                }
                if (!TextUtils.isEmpty(publicPage.getBriefIntroduction())) {
                    addView(names[6], publicPage.getBriefIntroduction());
                }else{
                    addView(names[6], "");
                }
                if (!TextUtils.isEmpty(publicPage.getHeadPhoto())) {
                    // The large variant feeds the preview. A localUrl stored on the page, set by
                    // an earlier commit, is given to setImage together with the remote head photo.
                    headPhotoBig = publicPage.getHeadPhotoImage().getLarge().getUrl();
                    if(TextUtils.isEmpty(publicPage.localUrl)) {
                        ivAvatar.setImageAuto(publicPage.getHeadPhoto());
                    }else{
                        ivAvatar.setImage(publicPage.localUrl,publicPage.getHeadPhoto());
                    }
                }else{
                    // With no head photo in edit mode, the preview URL is cleared and the view is
                    // given an empty source, so the placeholder and failure images apply.
                    headPhotoBig="";
                    ivAvatar.setImageAuto("");
                }
            } else {
                if (!TextUtils.isEmpty(publicPage.getName()))
                    addView(names[0], publicPage.getName());
                if (!TextUtils.isEmpty(publicPage.getCategoryName()))
                    addView(names[1], publicPage.getCategoryName());
                if (!TextUtils.isEmpty(publicPage.getZoneName()))
                    addView(names[2], publicPage.getZoneName());
                if (!TextUtils.isEmpty(deleteUnused(publicPage.getSportTypes().toString()))) {
                    addView(names[3], deleteUnused(publicPage.getSportTypes().toString()));
                    sportsItemBeanList = publicPage.getSportTypes();
                }
                if (!TextUtils.isEmpty(publicPage.getContact()))
                    addView(names[4], publicPage.getContact());
                if (!TextUtils.isEmpty(publicPage.getSiteUrl())) {
                    View wholeView = addView(names[5], publicPage.getSiteUrl());
                    wholeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String site = publicPage.getSiteUrl();
                            if (!TextUtils.isEmpty(site)) {
                                if (!site.startsWith("http"))
                                    site = "http://" + site;
                                UIHelper.openLink(MoreInfoActivity.this, site);
                            }
                        }
                    });
                }
                if (!TextUtils.isEmpty(publicPage.getBriefIntroduction()))
                    addView(names[6], publicPage.getBriefIntroduction());
                if (!TextUtils.isEmpty(publicPage.getHeadPhoto())) {
                    headPhotoBig = publicPage.getHeadPhotoImage().getLarge().getUrl();
                    if(TextUtils.isEmpty(publicPage.localUrl)) {
                        ivAvatar.setImageAuto(publicPage.getHeadPhoto());
                    }else{
                        ivAvatar.setImage(publicPage.localUrl,publicPage.getHeadPhoto());
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(user.getNickname()))
                addView(names[7], user.getNickname());
            if (!TextUtils.isEmpty(user.getZoneName()))
                addView(names[2], user.getZoneName());

            // Sex 0 shows a fixed label, 1 shows names[11], and any other value shows names[12].
            if (user.getSex()==0) {
                addView(names[8],"未知");
            } else {
                addView(names[8], user.getSex() == 1 ? names[11] : names[12]);
            }
            if (!TextUtils.isEmpty(user.getBirthday()))
                addView(names[9], user.getBirthday());
            if (!TextUtils.isEmpty(user.getBriefIntroduction()))
                addView(names[10], user.getBriefIntroduction());
            if (!TextUtils.isEmpty(user.getHeadPhoto())) {
                headPhotoBig = user.getHeadPhotoImage().getLarge().getUrl();
                ivAvatar.setImageAuto(user.getHeadPhoto());
            }
        }
        // Runs after all rows exist so that the arrows match the current mode.
        changeMode();
        // restorePublicpage is set only by onRestoreState, so after recreation the freshly built
        // rows are overwritten with the saved edits and the screen is kept in edit mode.
        if(restorePublicpage!=null){
            setRestoreData(restorePublicpage);
            edit=true;
        }
    }

    /**
     * Removes every square bracket, for example "[x, y]" becomes "x, y"; null or empty input gives
     * "".
     */
    private String deleteUnused(String str) {
        return TextUtils.isEmpty(str) ? "" : str.replaceAll("\\[", "").replaceAll("]", "");
    }

    /**
     * If a row with the same tag already exists, its text is updated and its row view is returned;
     * that row view is the grandparent of the content TextView. Otherwise a new row is inflated,
     * tagged with name, given the shared click listener and appended, and that new view is
     * returned.
     */
    private View addView(String name, String content) {
        View view;
        TextView tvExitsContent = getTextViewByName(name);
        if (tvExitsContent != null) {
            tvExitsContent.setText(content);
            setTextLine(name,tvExitsContent);
            view = (View) tvExitsContent.getParent().getParent();
        } else {
            // Introduction and sport rows use the multi-line layouts, intro3 in edit mode and
            // intro2 in view mode; all other rows use the single-item layout.
            if (!TextUtils.isEmpty(name) && name.equals(names[6]) || name.equals(names[10])) {
                if(edit) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_edit_intro3, null);
                }else{
                    view = LayoutInflater.from(this).inflate(R.layout.view_edit_intro2, null);
                }
            }else if(name.equals(names[3])){
                if(edit) {
                    view = LayoutInflater.from(this).inflate(R.layout.view_edit_intro3, null);
                }else{
                    view = LayoutInflater.from(this).inflate(R.layout.view_edit_intro2, null);
                }
            }else {
                view = LayoutInflater.from(this).inflate(R.layout.view_edit_item, null);
            }
            View lineTop = view.findViewById(R.id.line_top);
            // The top divider is shown only when the container already holds exactly one child and
            // is hidden when it holds more. With zero children, the layout's default visibility is
            // kept.
            if(llContainer.getChildCount()==1)
                lineTop.setVisibility(View.VISIBLE);
            else if(llContainer.getChildCount()>1)
                lineTop.setVisibility(View.GONE);
            // Arrows start hidden; changeMode shows them afterwards when in edit mode.
            view.findViewById(R.id.v_arrow).setVisibility(View.GONE);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            tvName.setText(name);
            TextView tvExitsContent1 = (TextView) view.findViewById(R.id.tv_content);
            tvExitsContent1.setText(content);
            setTextLine(name,tvExitsContent1);
            view.setOnClickListener(onClickListener);
            view.setTag(name);
            llContainer.addView(view);
        }
        return view;
    }

    /**
     * Sport and introduction (names[3] and names[6]) rows may wrap onto several lines; every other
     * row is forced to a single line.
     */
    private void setTextLine(String name, TextView tvContent) {
        if(!TextUtils.isEmpty(name)&&tvContent!=null)
        if(name.equals(names[3])||name.equals(names[6])){
            tvContent.setSingleLine(false);
        }else{
            tvContent.setSingleLine(true);
        }
    }

    /**
     * Clones the page and walks every row. Each field whose text differs from the original page
     * goes into both the JSON body and the clone, and the result is returned as {clone, json}. A
     * changed name also sets hasChange; for the other fields this method relies on hasChange
     * having been set when they were edited.
     */
    private Object[] getCommitPublucPage() {
        PublicPage resultPage = (PublicPage) publicPage.clone();
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < llContainer.getChildCount(); i++) {
            View view = llContainer.getChildAt(i);
            TextView tvName = (TextView) view.findViewById(R.id.tv_content);
            if (tvName != null) {
                String content = (String) tvName.getText();
                Object tag = view.getTag();
                if (tag != null) {
                    try {
                        String name = (String) tag;
                        if (name.equals(names[0])) {
                            if (!publicPage.getName().equals(content)) {
                                hasChange = true;
                                jsonObject.put("name", content);
                                resultPage.setName(content);
                            }
                        } else if (name.equals(names[1])) {

                        } else if (name.equals(names[3])) {
                            // Sports are sent as a JSON array of ids built from
                            // sportsItemBeanList, not from the row text.
                            if(isLoveSportChanged(publicPage.getSportTypes(),sportsItemBeanList)) {
                                jsonObject.put("sportTypes", getLoveSportIds());
                                resultPage.setSportTypes(sportsItemBeanList);
                            }
                        } else if (name.equals(names[4])) {
                            // The trimmed text is compared with the original, with a null original
                            // treated as "". For example, an empty row against a null contact
                            // counts as unchanged, and " 123 " against "123" counts as unchanged.
                            // When the values differ, the untrimmed text is what gets sent.
                            if (!content.trim().equals(publicPage.getContact() == null ? "" : publicPage.getContact())) {
                                jsonObject.put("contact", content);
                                resultPage.setContact(content);
                            }
                        } else if (name.equals(names[5])) {
                            if (!content.trim().equals(publicPage.getSiteUrl() == null ? "" : publicPage.getSiteUrl())) {
                                jsonObject.put("siteUrl", content);
                                resultPage.setSiteUrl(content);
                            }
                        } else if (name.equals(names[6])) {
                            if (!content.trim().equals(publicPage.getBriefIntroduction() == null ? "" : publicPage.getBriefIntroduction())) {
                                jsonObject.put("briefIntroduction", content);
                                resultPage.setBriefIntroduction(content);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return new Object[]{resultPage, jsonObject};
    }

    /**
     * The page id is always added to the body. The request is posted only when hasChange is set;
     * otherwise the screen simply closes.
     */
    private void commit() {
        Object[] data = getCommitPublucPage();
        JSONObject jsonObject = (JSONObject) data[1];
        PublicPage resultPage = (PublicPage) data[0];
        RequestImp requestImp = new RequestImp();
        try {
            jsonObject.put("id", publicPage.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The avatar is sent when the page had no photo and an upload has finished, or when both
        // are non-empty and differ. An upload that is still in progress leaves headUrl null, so no
        // avatar is sent.
        if ((publicPage.getHeadPhoto() == null && headUrl != null) || (!TextUtils.isEmpty(publicPage.getHeadPhoto()) && !TextUtils.isEmpty(headUrl) &&
                !publicPage.getHeadPhoto().equals(headUrl))) {
            hasChange = true;
            try {
                jsonObject.put("headPhoto", headUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (hasChange) {
            requestImp.setRequestBody(jsonObject);
            NetClient.post("v3/common_page/updateinfo", requestImp, PublicPage.class, new HttpDataCallback<PublicPage>() {
                @Override
                public void onSuccess(final PublicPage data) {
                    // The head photo returned by the server replaces the clone's, so subscribers
                    // get the stored path rather than the upload path.
                    if (data != null) {
                        showEdnToast("修改成功");
                        resultPage.setHeadPhoto(data.getHeadPhoto());
                    }
                    resultPage.localUrl=localUrl;
                    // Any registered screen showing this page, including the view-mode screen that
                    // opened this editor, receives the clone through onReceiveEvent and closes.
                    // hasChange is cleared before finishing, so no prompt appears.
                    EventBus.getDefault().post(resultPage);
                    hasChange=false;
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // On failure the error is shown and the screen stays open with the edits
                    // intact, so the user can try again.
                    showEdnToast(errorMsg);

                }

                @Override
                public void onStart() {
                    showLoadingDialog("");
                }

                @Override
                public void onFinish() {
                    dismissLoadingDialog();
                }
            });
        }else{
            finish();
        }
    }

    /**
     * Every row that has an arrow view is synced to the current mode: visible in edit mode and
     * gone otherwise.
     */
    private void changeMode() {
        for (int i = 0; i < llContainer.getChildCount(); i++) {
            View view = llContainer.getChildAt(i);
            View vArrow = view.findViewById(R.id.v_arrow);
            if (vArrow != null && edit) {
                vArrow.setVisibility(View.VISIBLE);
            } else if (vArrow != null && !edit) {
                vArrow.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Returns the content TextView of the first row whose tag equals name, or null when there is
     * none.
     */
    private TextView getTextViewByName(String name) {
        for (int i = 0; i < llContainer.getChildCount(); i++) {
            View view = llContainer.getChildAt(i);
            Object tag = view.getTag();
            if (tag != null) {
                String tagName = (String) tag;
                if (name.equals(tagName)) {
                    return (TextView) view.findViewById(R.id.tv_content);
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results return here, so every case below handles only RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The chosen image is shown at once from its local path, the path is kept for the
            // posted page, and the upload starts; headUrl is filled only when the upload succeeds.
            case 20:
                if(resultCode==RESULT_OK){
                    String strPath=data.getStringExtra("photo_url");
                    ivAvatar.setImageAuto(strPath);
                    localUrl=strPath;
                    uploadImg(strPath);
                }
                break;
            case 22:
                // The list is also stored as restoreSportList, so onSaveInstanceState can save it
                // and setRestoreData can bring it back.
                sportsItemBeanList = (List<SportsItemBean>) data.getSerializableExtra("love_sports");
                restoreSportList=sportsItemBeanList;
                TextView tvSport = getTextViewByName(names[3]);
                if(tvSport!=null) {
                    // hasChange is set only when the id sets differ; a reordered selection with
                    // the same ids leaves it unchanged.
                    if(isLoveSportChanged(publicPage.getSportTypes(),sportsItemBeanList)){
                        hasChange=true;
                    }
                    if(sportsItemBeanList!=null)
                    tvSport.setText(deleteUnused(sportsItemBeanList.toString()));
                }
                break;
            case 32:

                // Codes 32, 33, 34 and 35 match the codes used in the click listener for the
                // contact, site, name and introduction editors. Each sets hasChange only when the
                // returned text differs from the row.
                String phone = data.getStringExtra("content");
                TextView tvPhone = getTextViewByName(names[4]);
                if(tvPhone!=null) {
                    if(!tvPhone.getText().equals(phone)){
                        hasChange=true;
                    }
                    tvPhone.setText(phone);
                }

                break;
            case 33:

                String site = data.getStringExtra("content");
                TextView tvSite = getTextViewByName(names[5]);
                if(tvSite!=null) {
                    if(!tvSite.getText().equals(site)){
                        hasChange=true;
                    }
                    tvSite.setText(site);
                }

                break;
            case 34:

               // An empty name or introduction result is ignored, while an empty contact or site
               // result is written to the row.
               String ediedNickName= data.getStringExtra("content");
                if(!TextUtils.isEmpty(ediedNickName)){

                    TextView tvName=getTextViewByName(names[0]);
                    if(tvName!=null) {
                        if(!tvName.getText().equals(ediedNickName)){
                            hasChange=true;
                        }
                        tvName.setText(ediedNickName);
                    }

                }
                break;
            case 35:

                String intro= data.getStringExtra("content");
                if(!TextUtils.isEmpty(intro)){

                    TextView tvIntro=getTextViewByName(names[6]);
                    if(tvIntro!=null) {
                        if(!tvIntro.getText().equals(intro)){
                            hasChange=true;
                        }
                        tvIntro.setText(intro);
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the file with useType "2". On success the server path goes to headUrl and hasChange
     * is set, so the next commit includes it. Nothing happens for an empty path.
     */
    private void uploadImg(String strPath) {
        if (!TextUtils.isEmpty(strPath)) {
            Map<String, String> params = new HashMap<>();
            params.put("useType", "2");
            NetClient.uploadSingleFile("v3/upload/single", strPath, params, null, new HttpDataCallback<UploadResult>() {
                @Override
                public void onSuccess(UploadResult results) {
                    if (results != null) {
                        headUrl = results.getPath();
                        hasChange=true;


                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    showEdnToast(errorMsg);
                }

                @Override
                public void onStart() {
                    showLoadingDialog("");
                }

                @Override
                public void onFinish() {
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Dispatches on the row tag and does nothing outside edit mode. Taps on names[1], [2], [8],
     * [9] and [10] rows do nothing. The names[7] row uses code 34, whose result onActivityResult
     * writes into the names[0] row.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(!edit)
                return;
            Object tag = view.getTag();
            if (tag != null) {
                String name = (String) tag;
                if (name.equals(names[0])) {
                    TextView tvName = getTextViewByName(names[0]);
                    if (tvName != null) {
                        UIHelper.goContentEdtAtyWithCode(MoreInfoActivity.this,tvName.getText().toString(),34);
                    }
                } else if (name.equals(names[1])) {

                } else if (name.equals(names[2])) {

                } else if (name.equals(names[3])) {
                    // The current selection is passed in so the picker can start from it; the new
                    // list comes back under request code 22.
                    UIHelper.goSportsAty(activity, SelectSportstActivity.TYPE_NUILT_SELECT, sportsItemBeanList);
                } else if (name.equals(names[4])) {
                    TextView tvName = getTextViewByName(names[4]);
                    if (tvName != null) {
                        UIHelper.goContentEdtAtyWithCode(MoreInfoActivity.this,tvName.getText().toString(),32);
                    }
                } else if (name.equals(names[5])) {
                    TextView tvName = getTextViewByName(names[5]);
                    if (tvName != null) {
                        UIHelper.goContentEdtAtyWithCode(MoreInfoActivity.this,tvName.getText().toString(),33);
                    }
                } else if (name.equals(names[6])) {
                    TextView tvName = getTextViewByName(names[6]);
                    if (tvName != null) {
                        UIHelper.goContentEdtAtyWithCode(MoreInfoActivity.this,tvName.getText().toString(),35);
                    }
                }else if (name.equals(names[7])) {
                    TextView tvName = getTextViewByName(names[7]);
                    if (tvName != null) {
                        UIHelper.goContentEdtAtyWithCode(MoreInfoActivity.this,tvName.getText().toString(),34);
                    }
                } else if (name.equals(names[8])) {

                } else if (name.equals(names[9])) {

                }  else if (name.equals(names[10])) {

                } else if (name.equals(names[11])) {

                }
            }
        }
    };

    // Compares sport lists by item id; order does not matter
    private boolean isLoveSportChanged(List<SportsItemBean> respList, List<SportsItemBean> localList) {
        // A null list against a non-null list counts as changed, two null lists count as
        // unchanged, and lists of different size count as changed. For equal sizes, each respList
        // id is searched for in localList, and the first id not found ends the search with true.
        // For example, ids [1,2] against [2,1] give false, while [1,2] against [1,3] give true
        // once 2 is not found.
        boolean isLoveSportChanged = false;
        if (respList == null && localList != null) {
            isLoveSportChanged = true;
        } else if (respList != null && localList == null) {
            isLoveSportChanged = true;
        } else if (respList == null && localList == null) {
            isLoveSportChanged = false;
        } else if (respList.size() != localList.size()) {
            isLoveSportChanged = true;
        } else if (respList != null && localList != null) {
            for (int j = 0; j < respList.size(); j++) {
                for (int i = 0; i < localList.size(); i++) {
                    isLoveSportChanged = true;
                    SportsItemBean resp = respList.get(j);
                    SportsItemBean local = localList.get(i);
                    if (resp.getId() == local.getId()) {
                        isLoveSportChanged = false;
                        break;
                    }
                }
                if (isLoveSportChanged) {
                    break;
                }
            }
        }
        return isLoveSportChanged;
    }

    /**
     * Collects ids in the list's order; a null selection yields an empty array.
     */
    private JSONArray getLoveSportIds() {
        JSONArray LoveSportsArray = new JSONArray();
        if (sportsItemBeanList != null) {
            for (int i = 0; i < sportsItemBeanList.size(); i++) {
                SportsItemBean itemBean = sportsItemBeanList.get(i);
                LoveSportsArray.put(itemBean.getId());
            }
        }
        return LoveSportsArray;
    }


    @Subscribe
    public void onReceiveEvent(PublicPage page) {
        // Any non-null page posted on the bus closes this screen. The fields are updated first,
        // but finish follows immediately.
        if (page != null) {
            isPage = true;
            publicPage = page;
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reapplying the bottom animation pair on pause gives the edit screen the same transition
        // when it leaves as when it opened.
        if(edit)
          overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the local avatar path so a destroyed edit screen no longer holds it.
        localUrl="";
    }

    /**
     * Filled from the saved bundle in onRestoreState and applied at the end of onLoad once the
     * rows exist.
     */
    PublicPage restorePublicpage;
    List<SportsItemBean> restoreSportList;
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only edit mode saves state. The saved page is the clone built from the current row text,
        // so unsubmitted edits survive recreation. The sport list is saved only if a picker result
        // arrived earlier.
        if(edit) {
            PublicPage resultPage =(PublicPage) getCommitPublucPage()[0];
            outState.putSerializable("publicpage_data", resultPage);
            outState.putSerializable("love_sports", (Serializable) restoreSportList);
            outState.putBoolean("is_change",hasChange);
        }

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Also restores hasChange, so after recreation the back prompt and commit still see the
        // earlier edits.
        if(savedInstanceState!=null) {
            restorePublicpage = (PublicPage) savedInstanceState.getSerializable("publicpage_data");
            restoreSportList = (List<SportsItemBean>) savedInstanceState.getSerializable("love_sports");
            hasChange=savedInstanceState.getBoolean("is_change");
        }
    }

    /**
     * Writes the saved values into the rows by tag. If a saved sport list exists, it becomes the
     * current selection, and hasChange is set when its ids differ from the original page's.
     */
    private void setRestoreData(PublicPage page) {
        if(llContainer!=null&&page!=null) {
            for (int i = 0; i < llContainer.getChildCount(); i++) {
                View view = llContainer.getChildAt(i);
                TextView tvName = (TextView) view.findViewById(R.id.tv_content);
                if (tvName != null) {
                    Object tag = view.getTag();
                    if (tag != null) {
                        String name = (String) tag;
                        if (name.equals(names[0])) {
                           tvName.setText(page.getName());
                        } else if (name.equals(names[1])) {

                        } else if (name.equals(names[3])) {
                            tvName.setText(deleteUnused(page.getSportTypes().toString()));
                        } else if (name.equals(names[4])) {
                            tvName.setText(page.getContact());
                        } else if (name.equals(names[5])) {
                            tvName.setText(page.getSiteUrl());
                        } else if (name.equals(names[6])) {
                            tvName.setText(page.getBriefIntroduction());
                        }
                    }
                }
            }
            if(restoreSportList!=null) {
                TextView tvSport = getTextViewByName(names[3]);
                if(tvSport!=null) {
                    if(isLoveSportChanged(publicPage.getSportTypes(),restoreSportList)){
                        hasChange=true;
                    }
                   sportsItemBeanList=restoreSportList;
                   tvSport.setText(deleteUnused(restoreSportList.toString()));
                }
            }
        }

    }
}
