/*
 * Drives one screen in three modes: create, edit and read-only info, chosen by the type extra and
 * defaulting to create. onIntent loads the optional GroupInfo and whether the login user created
 * it. onInitViews binds the views, onLoad relabels and fills the same rows differently per mode,
 * and onInitToolBar sets the title and right-hand button. That button submits through create() in
 * create and edit mode; in info mode it switches type to edit and reruns onLoad in place. Row
 * clicks open editors, pickers or the member list, and their results flow through onActivityResult
 * into fields that create() validates and posts.
 */
package com.obrinor.app.business.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.component.view.FrescoImgView;
import com.obrinor.app.component.view.PicHorizontalLayout;
import com.obrinor.app.component.whilepicker.picker.SinglePicker;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.event.GroupEvent;
import com.obrinor.app.model.SportsItemBean;
import com.obrinor.app.model.UploadResult;
import com.obrinor.app.model.User;
import com.obrinor.app.model.feed.GroupInfo;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.StringUtils;
import com.facebook.drawee.drawable.ScalingUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子设置
 */
public class GroupBasicInfoAty extends BaseToolBarActivity  implements View.OnClickListener{

    /**
     * Screen mode values held in type; onLoad, onInitToolBar and both click handlers branch on
     * them.
     */
    public static final int TYPE_CREATE = 0x10;
    public static final int TYPE_EDIT = 0x11;
    public static final int TYPE_INFO = 0x12;

    /**
     * Mutable: starts from the intent and becomes TYPE_EDIT when the creator taps edit in info
     * mode.
     */
    private int type;

    /**
     * Null when no group_info extra is passed; edit and info mode read it directly, so they need
     * it present.
     */
    private GroupInfo groupInfo;

    /**
     * True only when a group was passed and its creator id equals the login user's id. It decides
     * whether the edit button or the quit button can appear.
     */
    private boolean isMine;

    private FrescoImgView headerImg;
    private FrescoImgView creatorHeaderImg;
    private PicHorizontalLayout managerLayout;
    private EditText nameEdt;


    private TextView nameNoticeTv;
    private TextView infoNoticeTv;
    private TextView categoryNoticeTv;
    private TextView permissonNoticeTv;

    private TextView infoTv;
    private TextView categoryTv;
    private TextView permissonTv;

    private TextView operateTv;


    /**
     * Server path of the uploaded logo; stays null until an upload succeeds, and create() sends
     * whatever it holds.
     */
    private String groupHeaderUrl;
    /**
     * Selected category; create() refuses to submit while it is null.
     */
    private SportsItemBean categorySport;

    /**
     * Built on the first permission tap and reused afterwards.
     */
    private SinglePicker singlePicker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_group_basic_info);
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);

        type = intent.getIntExtra("type", TYPE_CREATE);
        groupInfo = (GroupInfo) intent.getSerializableExtra("group_info");

        if (groupInfo != null) {
            isMine = groupInfo.getCreatorInfo().getId() == loginUser.getId();
        }

    }

    @Override
    public void onInitViews() {
        super.onInitViews();


        headerImg = (FrescoImgView) findViewById(R.id.group_header_img);
        creatorHeaderImg = (FrescoImgView) findViewById(R.id.creator_img);
        managerLayout = (PicHorizontalLayout) findViewById(R.id.group_managers_layout);

        nameEdt = (EditText) findViewById(R.id.name_edt);

        nameNoticeTv = (TextView) findViewById(R.id.name_notice_tv);
        infoNoticeTv = (TextView) findViewById(R.id.info_notice_tv);
        categoryNoticeTv = (TextView) findViewById(R.id.category_notice_tv);
        permissonNoticeTv = (TextView) findViewById(R.id.permisson_notice_tv);

        infoTv = (TextView) findViewById(R.id.info_edt);
        categoryTv = (TextView) findViewById(R.id.category_tv);
        permissonTv = (TextView) findViewById(R.id.permisson_tv);

        operateTv = (TextView) findViewById(R.id.operate_btn);

        // In info mode the logo falls back to the default group image while loading or on failure,
        // stretched with FIT_XY.
        if (type == TYPE_INFO) {
            headerImg.getHierarchy().setPlaceholderImage(getResources().getDrawable(R.mipmap.com_quan), ScalingUtils.ScaleType.FIT_XY);
            headerImg.getHierarchy().setFailureImage(getResources().getDrawable(R.mipmap.com_quan), ScalingUtils.ScaleType.FIT_XY);
        }

    }

    @Override
    protected void onLoad() {
        super.onLoad();

        // Create mode keeps the layout's defaults.
        switch (type) {
            case TYPE_CREATE:
                break;
            case TYPE_EDIT:
                // Edit mode shows the intro row again, which info mode hides, so switching from
                // info to edit in place restores it.
                findViewById(R.id.info_notice_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.info_line).setVisibility(View.VISIBLE);

                ((TextView) iToolbar.getRightView()).setText(R.string.default_complete);

                nameNoticeTv.setText("圈子名称");
                infoNoticeTv.setText("圈子简介");
                categoryNoticeTv.setText("圈子分类");
                permissonNoticeTv.setText("加入权限");

                // Undoes info mode's changes: the creator image is hidden and the name field,
                // disabled in info mode, becomes editable again.
                creatorHeaderImg.setVisibility(View.GONE);
                nameEdt.setEnabled(true);

                infoTv.setVisibility(View.VISIBLE);
                infoTv.setText(groupInfo.getInfo());
                nameEdt.setText(groupInfo.getName());
                // Puts the cursor at the end of the loaded name.
                nameEdt.setSelection(groupInfo.getName().length());
                managerLayout.setVisibility(View.GONE);
                categorySport = groupInfo.getSportType();
                if (categorySport != null) {
                    categoryTv.setText(categorySport.typeName);
                }
                // Permission is an index into R.array.group_persimmon; create() turns the shown
                // label back into that index with indexOf, e.g. the array's second label gives 1.
                permissonTv.setText(getResources().getStringArray(R.array.group_persimmon)[groupInfo.getPermission()]);
                // The arrow marks the row as tappable in edit mode; info mode clears it.
                permissonTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.arrow_right), null);
                break;
            case TYPE_INFO:
                findViewById(R.id.info_notice_layout).setVisibility(View.GONE);
                findViewById(R.id.info_line).setVisibility(View.GONE);

                // Info mode reuses the same four rows with other meanings: creator, admins, member
                // count and description.
                nameNoticeTv.setText(R.string.group_creator);
                infoNoticeTv.setText(R.string.default_admin);
                categoryNoticeTv.setText(R.string.group_member);
                permissonNoticeTv.setText(R.string.group_describe);
                permissonTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                creatorHeaderImg.setVisibility(View.VISIBLE);
                creatorHeaderImg.setImageAuto(groupInfo.getCreatorInfo().getHeadPhoto());
                nameEdt.setEnabled(false);
                // The name field shows the creator's name here, read-only.
                nameEdt.setText(groupInfo.getCreatorInfo().getName());
                infoTv.setVisibility(View.GONE);
                managerLayout.setVisibility(View.VISIBLE);

                // Admins are optional; without them the manager strip keeps whatever images it
                // had.
                if (groupInfo.getAdmins() != null) {
                    List<String> imgs = new ArrayList<>();
                    for (User user : groupInfo.getAdmins()) {
                        imgs.add(user.getHeadPhoto());
                    }
                    managerLayout.setImgs(imgs);
                }

                categoryTv.setText(getString(R.string.people_num_parameter, groupInfo.getMemberNum()));
                permissonTv.setText(groupInfo.getInfo());

                headerImg.setImageAuto(groupInfo.getLogo());

                if (!isMine) {// 不是我的圈子，但是我加入了。

                    // The quit button appears only for these two member types and only for
                    // non-creators.
                    if (groupInfo.getMemberType() == 3 || groupInfo.getMemberType() == 2) {
                        operateTv.setVisibility(View.VISIBLE);
                    }

                }

                break;
        }

    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);
        // TYPE_EDIT takes no branch below, so this default title stays for it.
        String title = "创建圈子";

        switch (type) {
            case TYPE_CREATE:
                title = "创建圈子";
                ((TextView) iToolbar.getRightView()).setText(R.string.default_complete);
                break;
            case TYPE_EDIT:
                break;
            case TYPE_INFO:
                title = groupInfo.getName();
                // Only the creator gets the edit button; others see no right button at all.
                if (isMine) {
                    ((TextView) iToolbar.getRightView()).setText(R.string.default_edit);
                } else {
                    iToolbar.getRightView().setVisibility(View.GONE);
                }
                break;
        }

        iToolbar.setMiddleText(title);
        // type is read at click time, so after info switches to edit, the same button submits an
        // update.
        iToolbar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case TYPE_CREATE:
                        create(true);
                        break;
                    case TYPE_EDIT:
                        create(false);
                        break;
                    case TYPE_INFO:
                        // The toolbar is not rebuilt, so the title stays the group name; onLoad's
                        // edit branch relabels this button.
                        type = TYPE_EDIT;
                        onLoad();
                        break;
                }
            }
        });

    }

    /**
     * Validates the form, copies the values into groupInfo when one exists, then posts to the save
     * or update endpoint. isCreate picks the endpoint, the success message and the event type.
     */
    private void create(final boolean isCreate) {

        String name = nameEdt.getText().toString();
        // Checks run in order, and the first failure shows a toast and returns without sending a
        // request.
        if (!StringUtils.checkValidity(name)) {
            showEdnToast("圈子名称不合法");
            return;
        }
        // checkName also rejects empty names.
        if (!checkName(name)) {
            showEdnToast("圈子名称长度2-12个汉字");
            return;
        }
        String info = infoTv.getText().toString();
        if (TextUtils.isEmpty(info)) {
            showEdnToast("圈子简介必填");
            return;
        }

        if (categorySport == null) {
            showEdnToast("请选择圈子类别");
            return;
        }

        int permission;
        String[] permissionArray = getResources().getStringArray(R.array.group_persimmon);
        List<String> strList = Arrays.asList(permissionArray);
        // Recovers the permission index from the shown label, matching how onLoad displays it.
        permission = strList.indexOf(permissonTv.getText().toString());

        // Updating groupInfo in place lets the posted event carry the edited values; with no group
        // nothing is copied and the event carries null.
        if (groupInfo != null) {
            groupInfo.setName(name);
            groupInfo.setInfo(info);
            groupInfo.setSportType(categorySport);
            groupInfo.setPermission(permission);
            // The logo is replaced only after an upload has produced a path.
            if (groupHeaderUrl != null) groupInfo.setLogo(groupHeaderUrl);
        }

        // Create sends a null id; update reads groupInfo's id, so edit mode requires a group.
        RequestImp request = RequestCreator.createGroup(isCreate ? null : Long.valueOf(groupInfo.getId()), name, info,
                groupHeaderUrl, categorySport.getId(), permission);

        NetClient.post(isCreate ? "v3/group/save" : "v3/group/update", request, String.class, new HttpDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                showEdnToast(isCreate ? "创建成功" : "更新成功");
                EventBus.getDefault().post(new GroupEvent(isCreate ? GroupEvent.GroupOperateType.CREATE : GroupEvent.GroupOperateType.UPDATE, groupInfo));
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                showEdnToast(message);
            }

            @Override
            public void onStart() {
                // The loading dialog is paired with its dismissal in onFinish.
                showLoadingDialog("");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });

    }

    /**
     * Uploads a picked photo and stores the returned path for create(). An empty path skips the
     * upload, and a failure leaves groupHeaderUrl unchanged.
     */
    private void uploadImg(final String photoUrl) {
        if (!TextUtils.isEmpty(photoUrl)) {
            Map<String, String> params = new HashMap<>();
            params.put("useType", "2");//上传用途类型 2圈子相关
            NetClient.uploadSingleFile("v3/upload/single", photoUrl, params, null, new HttpDataCallback<UploadResult>() {
                @Override
                public void onSuccess(UploadResult data) {
                    groupHeaderUrl = data.getPath();
                }

                @Override
                public void onFailure(int code, String message) {
                    showEdnToast(message);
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

    @Override
    public void initListeners() {
        super.initListeners();

        findViewById(R.id.info_notice_layout).setOnClickListener(this);
        findViewById(R.id.category_tabrow).setOnClickListener(this);
        findViewById(R.id.permisson_tabrow).setOnClickListener(this);
        headerImg.setOnClickListener(this);
        operateTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Info mode without a group ignores every click, since the info-mode branches read
        // groupInfo.
        if (type == TYPE_INFO && groupInfo == null) {
            return;
        }
        // Create and edit both count as editable.
        boolean edt = type != TYPE_INFO;
        switch (v.getId()) {
            case R.id.group_header_img:
                if (edt) {
                    UIHelper.choosePhoto(activity);
                } else {
                    if (groupInfo  != null) {
                        String path = groupInfo.getLogo();
                        // Prefers the large variant of the logo image when present, otherwise the
                        // plain logo string.
                        if (groupInfo.getLogoImage() != null) {
                            path = groupInfo.getLogoImage().getLarge().getUrl();
                        }
                        UIHelper.showBigPhoto(activity, v, path, R.mipmap.com_quan);

                    }
                }

                break;
            case R.id.info_notice_layout:
                // Request code 24 returns the edited text in the content extra, which
                // onActivityResult writes back to infoTv.
                UIHelper.goContentEdtAtyWithCode(activity, infoTv.getText().toString(), 24);
                break;
            case R.id.category_tabrow:
                if (edt) {
                    List<SportsItemBean> sportsItemBeen = new ArrayList<>();
                    sportsItemBeen.add(categorySport);
                    UIHelper.goSportsAty(activity, 20, sportsItemBeen);
                } else {

                    if (type == TYPE_INFO) {

                        UIHelper.goMemberAty(activity, 17, groupInfo.getId(),
                                groupInfo.getMemberType(), null, false);
                    }
                }
                break;
            case R.id.permisson_tabrow:
                if (edt) {
                    // The picker and its listener are created once; its labels come from the same
                    // array that create() indexes into.
                    if (singlePicker == null) {
                        String[] permissionArray = getResources().getStringArray(R.array.group_persimmon);
                        List<String> strList = Arrays.asList(permissionArray);
                        singlePicker = new SinglePicker(activity, strList);
                        singlePicker.setOnSelectListener(new SinglePicker.OnSelectListener() {
                            @Override
                            public void onSelect(String item) {
                                permissonTv.setText(item);
                            }
                        });

                    }

                    // Preselects whatever label is shown now.
                    singlePicker.setSelectItem(permissonTv.getText().toString());
                    singlePicker.show();
                }
                break;
            case R.id.operate_btn:
                // Quitting runs only after the user confirms in the dialog.
                UIHelper.showCenterDialogWithCancleCallback(activity, "确定退出该圈子吗？", null, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quitGroup();
                    }
                }, null, true);
                break;
        }

    }

    /**
     * Posts the group id to the quit endpoint; on success it closes the screen and broadcasts a
     * QUIT event with the group.
     */
    private void quitGroup() {
        RequestImp request = new RequestImp();
        JSONObject object = new JSONObject();
        try {
            object.put("groupId", groupInfo.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setRequestBody(object);

        NetClient.post("v3/group/quit", request, String.class, new HttpDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                showEdnToast("成功退出圈子");
                finish();
                EventBus.getDefault().post(new GroupEvent(GroupEvent.GroupOperateType.QUIT, groupInfo));
            }

            @Override
            public void onFailure(int code, String message) {
                showEdnToast(message);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored for every request code.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // Edited intro text comes back under the content extra.
            case 24:
                String content = data.getStringExtra("content");
                infoTv.setText(content);

                break;
            case 22:
                categorySport = (SportsItemBean) data.getSerializableExtra("love_sports");
                categoryTv.setText(categorySport.typeName);

                break;
            case 20: {
                // Only an OK result is used: the preview is shown at once while the upload runs.
                if (resultCode == RESULT_OK) {
                    final String photoUrl = data.getStringExtra("photo_url");
                    headerImg.setImageAuto(photoUrl);
                    uploadImg(photoUrl);

                }
            }
            break;
        }

    }

    /**
     * Accepts only non-empty names whose StringUtils.countLength is between 4 and 24 inclusive,
     * e.g. 3 fails and 24 passes.
     */
    private boolean checkName(String name) {
        boolean check = false;

        if (!TextUtils.isEmpty(name)) {
            int length = StringUtils.countLength(name);
            if (length >= 4 && length <= 24) {
                check = true;
            }
        }

        return check;
    }

}
