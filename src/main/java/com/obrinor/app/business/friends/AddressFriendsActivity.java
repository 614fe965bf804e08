/*
 * Matches the phone's contacts against the server and shows the result in a ContactsFragment. On
 * load it checks the "sp_has_asyn_txl" preference. If it is set, contacts are read and uploaded at
 * once; otherwise a start button is inflated from a ViewStub, and tapping it sets the preference
 * before doing the same. getNativeContacts fills lsLocalContacts and posts the numbers to
 * "v3/friend/contact". getData then merges the reply with those local contacts, so it depends on
 * lsLocalContacts still holding the list from that same read.
 */
package com.obrinor.app.business.friends;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.friends.fragment.ContactsFragment;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.component.widget.IToolbar;
import com.obrinor.app.model.friends.AddressFriends;
import com.obrinor.app.model.friends.AddressFriendsList;
import com.obrinor.app.model.friends.LocalContact;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestCreator;
import com.obrinor.app.net.request.RequestImp;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录同步 好友列表
 */
public class AddressFriendsActivity extends BaseToolBarActivity {

    private ContactsFragment contactsFragment;

    private ViewStub viewStub;
    /**
     * Cleared and refilled on every read. getContactByNum searches it to put local names and
     * photos onto the server results.
     */
    private List<LocalContact> lsLocalContacts = new ArrayList<LocalContact>();



    private final int IN = 1;
    private final int NOT_IN = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.friends_address);
    }

    @Override
    protected void onInitToolBar(IToolbar iToolbar) {
        super.onInitToolBar(iToolbar);

        iToolbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iToolbar.setMiddleText("同步通讯录");
    }

    @Override
    public void onInitViews() {
        super.onInitViews();
        initViews();
    }

    private void initViews() {
        viewStub = (ViewStub) findViewById(R.id.viewStub);
    }

    // 加载同步界面显示
    private void showAddressBtn() {
        // ViewStub.inflate throws if called a second time on the same stub, so this method must
        // not run twice for one layout.
        viewStub.inflate();
        View tv_start=findViewById(R.id.friends_btn_begin);
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After inflation, the stub's visibility call hides the inflated start view. The
                // saved flag makes later visits skip this button and sync straight away.
                viewStub.setVisibility(View.GONE);
                LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("sp_has_asyn_txl",true);
                getNativeContacts();
            }
        });
    }

    /**
     * 列表填充数据
     */
    private void setListViewData(AddressFriendsList data) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // A new fragment replaces whatever sits in fl_content, so a repeated sync swaps in a fresh
        // list instead of stacking one on top.
        contactsFragment = new ContactsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", getData(data));
        contactsFragment.setArguments(bundle);
        contactsFragment.canRefresh(false);
        transaction.replace(R.id.fl_content, contactsFragment).commit();
    }

    /**
     * Column order matters: getNativeContacts reads the name, number and photo URI by indexes 0, 1
     * and 2.
     */
    private final String[] PHONES_PROJECTION = new String[] {
            Phone.DISPLAY_NAME,
            Phone.NUMBER,
            Photo.PHOTO_URI,
            Phone.CONTACT_ID
    };


    /**
     * 获取本地通信录
     */
    private void getNativeContacts() {
        lsLocalContacts.clear();
        // 得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        // The phone table has one row per phone number. A contact with two numbers yields two
        // LocalContact entries, and a number saved under two contacts is uploaded twice.
        Cursor phoneCursor = cr.query( Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);
        List<String> numbersSb = new ArrayList<>();
        if (phoneCursor != null) {
            try {
            while (phoneCursor.moveToNext()) {
                //得到联系人名称和手机号码
                String phoneName = phoneCursor.getString(0);
                String rawNumber = phoneCursor.getString(1);
                // Only spaces are stripped: "138 0000 0000" becomes "13800000000", while dashes,
                // brackets or a country prefix stay and are sent as they are.
                String phoneNumber = rawNumber == null ? null : rawNumber.replace(" ","");
                if(TextUtils.isEmpty(phoneName) || TextUtils.isEmpty(phoneNumber)){
                    continue;
                }
                LocalContact localContact = new LocalContact();

                localContact.contactNumber = phoneNumber;
                localContact.contactName = phoneName;
                localContact.contactPhotoUri = phoneCursor.getString(2);
                lsLocalContacts.add(localContact);
                numbersSb.add(localContact.contactNumber);
            }
            } finally {
                // Closed in finally so that an exception while reading rows does not leak the
                // cursor.
                phoneCursor.close();
            }
        }
        // A null cursor, or one in which every row lacks a name or a number, also ends here
        // without a request.
        if(numbersSb.size() == 0){// 通讯录为空和无权限提示
            showNormToast("通讯录为空或无法获取通讯录权限，请检查后重试");
            return ;
        }
        RequestImp req = RequestCreator.asynTxlFriends(numbersSb);
        NetClient.post("v3/friend/contact",req, AddressFriendsList.class, new HttpDataCallback<AddressFriendsList>() {
            @Override
            public void onSuccess(AddressFriendsList data) {
                // A null body shows nothing, and the loading dialog is still dismissed in
                // onFinish.
                if(data!=null){
                    setListViewData(data);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showEdnToast(msg);
            }

            @Override
            public void onStart() {
                showLoadingDialog("正在同步通讯录");

            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        Object objTxl = LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).find("sp_has_asyn_txl");
        // A missing key counts as not synced. The cast expects the stored value to be a Boolean,
        // as the start button writes it.
        if(objTxl !=null && (Boolean)objTxl){
            getNativeContacts();
        }else {
            showAddressBtn();
        }
    }

    /**
     * Registered users come first with friendType 1, then unregistered ones with 0. In both groups
     * a matching local contact overrides nickname and headPhoto. The server objects are changed in
     * place, and the returned list holds those same objects.
     */
    private ArrayList<AddressFriends> getData(AddressFriendsList data) {
        ArrayList<AddressFriends> lsResult = new ArrayList<>();
        if(data!=null){
            if(data.obrinorUsers!=null){
                for(int i =0;i<data.obrinorUsers.size();i++){
                    AddressFriends friends = data.obrinorUsers.get(i);
                    LocalContact c = getContactByNum(friends.mobile);
                    if(c!=null){
                        friends.nickname = c.contactName;
                        friends.headPhoto = c.contactPhotoUri;
                    }
                    friends.friendType =1;
                }
                lsResult.addAll(data.obrinorUsers);
            }

            if(data.noObrinorUsers!=null){
                for(int i =0;i<data.noObrinorUsers.size();i++){
                    AddressFriends friends = data.noObrinorUsers.get(i);
                    LocalContact c = getContactByNum(friends.mobile);
                    if(c!=null){
                        friends.nickname = c.contactName;
                        friends.headPhoto = c.contactPhotoUri;
                    }
                    friends.friendType =0;
                }
                lsResult.addAll(data.noObrinorUsers);
            }
        }

        return lsResult;
    }

    /**
     * A linear scan that returns the first contact whose space-stripped number equals the server's
     * mobile exactly. An empty number or an empty local list gives null, so the server's own name
     * and photo stay.
     */
    private LocalContact  getContactByNum(String number){
        if(TextUtils.isEmpty(number) || lsLocalContacts==null ||  lsLocalContacts.size() == 0){
            return null;
        }

        for(int i =0;i<lsLocalContacts.size();i++){
            LocalContact c = lsLocalContacts.get(i);
            if(!TextUtils.isEmpty(c.contactNumber) && c.contactNumber.equals(number)){
                return c;
            }
        }

        return null;
    }
}
