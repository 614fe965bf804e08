/*
 * Shows the user's contacts, both user and page entries, for @-mention selection with an A to Z
 * index bar. When the view is created, getData reads the cached list on a worker thread. If a
 * cached list exists, it is merged with recent contacts, shown, and then updated by a sync request
 * built from the last sync and list times stored for this user. If none exists, the full list is
 * requested from the server. update applies the add, reset, delete and reload records of a sync
 * reply to the adapter's list, then feeds that list back to the indexer, the adapter and the
 * cache, and done closes the host and posts the chosen rows on the event bus.
 */
package com.obrinor.app.business.publish.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinor.app.IApplication;
import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.friends.callback.AtContactResultCallback;
import com.obrinor.app.business.friends.callback.AtContactUpdateCallback;
import com.obrinor.app.business.friends.model.AtContactRespAllModel;
import com.obrinor.app.business.friends.model.ContactSyncStatusModel;
import com.obrinor.app.business.friends.model.ContactUpdateRespMdoel;
import com.obrinor.app.business.publish.ChooseContactOrTopicAty;
import com.obrinor.app.business.publish.adapter.ChooseContactWithQuickBarAdapter;
import com.obrinor.app.business.publish.adapter.MyAlphabetIndexer;
import com.obrinor.app.business.publish.model.ContactPageModel;
import com.obrinor.app.business.publish.model.ContactUserModel;
import com.obrinor.app.business.publish.view.AlphabeticBar;
import com.obrinor.app.cache.LocalDataFactory;
import com.obrinor.app.event.ChooseContactOrTopicEvent;
import com.obrinor.app.model.LoginUser;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.utils.ActivityStacks;
import com.obrinor.app.utils.HanziToPinyin;
import com.obrinor.app.utils.Logger;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @好友,包括A~Z 快速索引条
 */
public class ChooseAtContactFragment extends BaseAddInfoFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected TypeToken setToken() {
        return new TypeToken<AtContactRespAllModel>() {
        };
    }

    /**
     * Loading does not go through the base URL; getData, requestData and getUpdateData supply the
     * rows instead.
     */
    @Override
    protected String setUrl() {
        return "";
    }

    @Override
    protected void onBindParamMap(HashMap<String, Object> map) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fag_choose_contact, container, false);
    }

    TextView operateTv;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The confirm button is only shown and wired for invites; otherwise this view does not
        // call done.
        if (isInvite) {
            operateTv = (TextView) view.findViewById(R.id.operate_tv);
            operateTv.setVisibility(View.VISIBLE);
            operateTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    done();
                }
            });
        }
        // Refresh and the load-more footer are turned off because the whole list arrives at once,
        // from the cache or from one request.
        swipeRefreshLayout.canRefresh(false);
        getAdapter().hideFooterView();
        myAlphabetIndexer = new MyAlphabetIndexer();
        // The index bar belongs to the host activity, so it is linked only when the host is
        // ChooseContactOrTopicAty. The bar and the adapter share one indexer, so both take their
        // sections from the same list.
        if(activity instanceof ChooseContactOrTopicAty) {
            AlphabeticBar alphabeticBar = ((ChooseContactOrTopicAty) activity).getAlphabeticBar();
            alphabeticBar.setRecyclerView(recyclerview);
            alphabeticBar.setMyAlphabetIndexer(myAlphabetIndexer);
        }
        // userId has to be set before getData, whose UI callback builds the stored sync-time keys
        // from it; with no logged-in user it stays 0.
        LoginUser localInfo = IApplication.getInstance().getLoginUser();
        if (localInfo != null) userId = localInfo.id;
        getData();
    }

    ChooseContactWithQuickBarAdapter mAdapter;

    /**
     * Created once and reused, so setData, getDatas and getSelectDatas all act on the same
     * adapter. Its type is fixed to TYPE_CONTACT_NEW whatever the type argument holds.
     */
    @Override
    public ChooseContactWithQuickBarAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new ChooseContactWithQuickBarAdapter(activity, recyclerview);
            mAdapter.setParentFragment(this);
            mAdapter.setType(TYPE_CONTACT_NEW);
        }
        return mAdapter;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void done() {
        // finish only schedules the close, so the adapter's selection can still be read on the
        // following line and posted with the type and the caller's tag.
        ActivityStacks.getInstance().remove(activity);
        activity.finish();
        List mSelectedDatas = mAdapter.getSelectDatas();
        ChooseContactOrTopicEvent event = new ChooseContactOrTopicEvent(type, mSelectedDatas, chooseFromTag);
        EventBus.getDefault().post(event);
    }

    MyAlphabetIndexer myAlphabetIndexer;
    long userId;
    /**
     * Shows a loading dialog only when the host is a BaseActivity, then reads the cache off the UI
     * thread. The cache key includes loginUser's uname, so each account keeps its own list.
     */
    private void getData() {
        BaseActivity finalActivity = null;
        if (getActivity() instanceof BaseActivity)
            finalActivity = (BaseActivity) getActivity();
        if(finalActivity != null) {
            finalActivity.showLoadingDialog("");
        }
        BaseActivity finalBaseActivity = finalActivity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object object = LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_at_contacts" + loginUser.getUname());
                // A cache miss gives null, which sends the UI step to requestData.
                final List<Object> list = object != null ? (List<Object>) object : null;
                final Activity hostActivity = getActivity();
                // If the fragment was detached during the read, nothing is posted to the UI
                // thread.
                if (hostActivity == null) return;
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cached path: recent contacts are merged in and the list is shown at
                        // once. The sync call runs only when a list time was saved by an earlier
                        // full fetch.
                        if(list != null) {
                            addRecentContacts(list);
                            myAlphabetIndexer.setData((ArrayList<Object>) list);
                            getAdapter().setSectionIndexer(myAlphabetIndexer);
                            getAdapter().setData(list);

                            Object lasSnysObj = LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).find("last_snys_time" + userId);
                            Object lasListObj = LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).find("last_list_time" + userId);
                            if(lasListObj != null) getUpdateData(lasSnysObj, lasListObj);
                        }else {
                            requestData();
                        }
                        // requestData opens and closes its own dialog through onStart and
                        // onFinish, so this dialog can close as soon as a branch is chosen.
                        if (finalBaseActivity != null) finalBaseActivity.dismissLoadingDialog();
                    }
                });
            }
        }).start();

    }

    /**
     * Fetches the full contact list with an empty JSON body. On a non-empty reply a search row is
     * put at index 0. The list then goes to the indexer and the adapter and is cached with pinyin,
     * and both server times are stored under userId for later sync calls. A null or empty reply
     * leaves the screen and the stored times unchanged.
     */
    private void requestData() {
        RequestImp requestImp = new RequestImp();
        JSONObject jsonObject = new JSONObject();
        requestImp.setRequestBody(jsonObject);
        NetClient.post4List("v3/contact/list", requestImp, AtContactRespAllModel.class, null, new HttpDataCallback<AtContactRespAllModel>() {
            @Override
            public void onSuccess(AtContactRespAllModel atContactRespAllModel) {
                if (atContactRespAllModel != null && atContactRespAllModel.data != null && atContactRespAllModel.data.size() > 0) {
                    ContactUserModel userModel = new ContactUserModel();
                    userModel.isSearch = true;
                    userModel.alpha = "100000000000000000";//最高级别放到最前面
                    atContactRespAllModel.data.add(0, userModel);
                    myAlphabetIndexer.setData((ArrayList<Object>) atContactRespAllModel.data);
                    getAdapter().setSectionIndexer(myAlphabetIndexer);
                    getAdapter().setData(atContactRespAllModel.data);
                    saveAtContacts(atContactRespAllModel.data);
                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("last_snys_time" + userId, atContactRespAllModel.lastSyncTime);
                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("last_list_time" + userId, atContactRespAllModel.lastListTime);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                if (getActivity() != null) ((BaseActivity) getActivity()).showEdnToast(s);
            }

            @Override
            public void onStart() {
                if (getActivity() != null) ((BaseActivity) getActivity()).showLoadingDialog("");
            }

            @Override
            public void onFinish() {
                if (getActivity() != null) ((BaseActivity) getActivity()).dismissLoadingDialog();
            }
        }, 1, new AtContactResultCallback());

    }

    /**
     * Asks the server for changes since the stored times. Only the sync time is refreshed from the
     * reply; the list time stays as the last full fetch left it. Failure, start and finish are
     * ignored, so the cached list stays on screen without a dialog.
     */
    private void getUpdateData(Object lastSyncTime, Object lastListTime) {
        RequestImp requestImp = new RequestImp();
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a missing sync time is left out of the
            // body.
            jsonObject.put("lastSyncTime", lastSyncTime);
            jsonObject.put("lastListTime", lastListTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestImp.setRequestBody(jsonObject);
        NetClient.post4List("v3/contact/sync", requestImp, ContactUpdateRespMdoel.class, null, new HttpDataCallback<ContactUpdateRespMdoel>() {
            @Override
            public void onSuccess(ContactUpdateRespMdoel contactUpdateRespMdoel) {
                if (contactUpdateRespMdoel != null) {
                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.SP).put("last_snys_time" + userId, contactUpdateRespMdoel.lastSyncTime);
                    if (contactUpdateRespMdoel.data != null) {
                        update(contactUpdateRespMdoel);
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        }, 1, new AtContactUpdateCallback());

    }

    /**
     * Applies each change record by scanning the adapter's list, which is edited in place. Rows
     * match on id when classify is 2 and on uname when classify is 1. Afterwards the indexer, the
     * adapter and the cache all receive the same edited list.
     */
    private void update(ContactUpdateRespMdoel respData) {
        if (respData == null || respData.data == null || respData.data.size() == 0) return;
        // The cast requires getDatas to return an ArrayList; the edits below change the list the
        // adapter already holds.
        ArrayList<Object> arrayList = (ArrayList<Object>) mAdapter.getDatas();
        for (int j = 0; j < respData.data.size(); j++) {
            for (int i = 0; i < arrayList.size(); i++) {
                // The record is re-read for every row. With an empty list the inner loop never
                // runs, so no record takes effect, not even an append.
                ContactSyncStatusModel contactSyncStatusModel = respData.data.get(j);//接口数据


                Object object = arrayList.get(i);//当前列表数据
                // The row and record ids and unames start at different sentinels (-1 and -2, -3
                // and -4), so a side of neither model type cannot match the other on them. Both
                // alphas start empty.
                long objId = -1;long objId2 = -2;
                String objAlpha = "";String objAlpha2= "";
                long objUname = -3;long objUname2 = -4;
                if (object instanceof ContactUserModel) {
                    ContactUserModel userModel = (ContactUserModel) object;
                    objAlpha2 = userModel.alpha;
                    objId2 = userModel.id;
                    objUname2 = userModel.getUname();
                } else if (object instanceof ContactPageModel) {
                    ContactPageModel contactPageModel = (ContactPageModel) object;
                    objAlpha2 = contactPageModel.alpha;
                    objId2 = contactPageModel.id;
                    objUname2 = contactPageModel.getUname();
                }

                //解析接口数据的id和alpha，用来比对
                if (contactSyncStatusModel.info instanceof ContactUserModel) {
                    ContactUserModel userModel = (ContactUserModel) contactSyncStatusModel.info;
                    objAlpha = userModel.alpha;
                    objId = userModel.id;
                    objUname = userModel.getUname();
                } else if (contactSyncStatusModel.info instanceof ContactPageModel) {
                    ContactPageModel contactPageModel = (ContactPageModel) contactSyncStatusModel.info;
                    objAlpha = contactPageModel.alpha;
                    objId = contactPageModel.id;
                    objUname = contactPageModel.getUname();
                }
                if (contactSyncStatusModel.status == 1) {//增加
                    // Inserts before the first row with an equal alpha, or before the first row
                    // whose first char is greater, but only when the new first char is 'a' or above.
                    // For example, "c" goes before the first "d" row. Otherwise the entry is
                    // appended when the last row is reached. An empty list adds nothing.
                    if (objAlpha2.equals(objAlpha) || (objAlpha.charAt(0) < objAlpha2.charAt(0) && objAlpha.charAt(0) >= 'a')) {
                        // An entry already present stops the scan here too, so it is neither
                        // inserted nor appended at the end.
                        if (!contains(arrayList, contactSyncStatusModel.info)) {
                            arrayList.add(i, contactSyncStatusModel.info);
                            Logger.d("ppp", "增加：字母" + objAlpha);
                        }
                        break;
                    } else {
                        // An append happens only when no earlier row met the insert condition and
                        // the scan has reached the last row.
                        if (i == arrayList.size() - 1) {
                            arrayList.add(contactSyncStatusModel.info);
                            Logger.d("ppp", "增加：字母" + objAlpha);
                            break;
                        }
                    }
                } else if (contactSyncStatusModel.status == 3) {//删除
                    // When idStr is set, it is compared as text with the row's id or uname;
                    // otherwise the numeric id field is used. Rows whose alpha is "*" are never
                    // removed by a delete record.
                    if (!TextUtils.isEmpty(contactSyncStatusModel.idStr)) {
                        if (!objAlpha2.equals("*") && contactSyncStatusModel.classify == 2 && String.valueOf(objId2).equals(contactSyncStatusModel.idStr)) {
                            // No break follows a removal, so the scan goes on through the rest of
                            // the list.
                            arrayList.remove(i);
                            Logger.d("ppp", "删除：字母" + objAlpha);
                        } else if (!objAlpha2.equals("*") && contactSyncStatusModel.classify == 1 && String.valueOf(objUname2).equals(contactSyncStatusModel.idStr)) {
                            arrayList.remove(i);
                            Logger.d("ppp", "删除：字母" + objAlpha);
                        }
                    } else {
                        if (!objAlpha2.equals("*") && contactSyncStatusModel.classify == 2 && objId2 == contactSyncStatusModel.id) {
                            arrayList.remove(i);
                            Logger.d("ppp", "删除：字母" + objAlpha);
                        } else if (!objAlpha2.equals("*") && contactSyncStatusModel.classify == 1 && objUname2 == contactSyncStatusModel.id) {
                            arrayList.remove(i);
                            Logger.d("ppp", "删除：字母" + objAlpha);
                        }
                    }

                } else if (contactSyncStatusModel.status == 2) {//重置
                    // Reset compares the row with the record's embedded info, not with the
                    // record's own id, and replaces only the first match. Unlike delete, it does
                    // not skip "*" rows.
                    if (contactSyncStatusModel.classify == 2 && objId2 == objId) {
                        arrayList.set(i, contactSyncStatusModel.info);
                        Logger.d("ppp", "重置：字母" + objAlpha);
                        break;
                    } else if (contactSyncStatusModel.classify == 1 && objUname2 == objUname) {
                        arrayList.set(i, contactSyncStatusModel.info);
                        Logger.d("ppp", "重置：字母" + objAlpha);
                        break;
                    }
                } else if (contactSyncStatusModel.status == 4) {//重新拉取
                    // A reload refetches everything, but the outer loop still goes on with the
                    // remaining records, and the edited list is written below; a successful fetch
                    // later replaces it.
                    requestData();
                    break;
                }
            }
        }
        // saveAtContacts writes the same list again under the same cache key after adding pinyin
        // on a worker thread.
        myAlphabetIndexer.setData(arrayList);
        mAdapter.setData(arrayList);
        mAdapter.notifyDataSetChanged();
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put("obj_at_contacts" + loginUser.getUname(), arrayList);
        saveAtContacts(arrayList);
    }

    /*判断是否包含指定对象*/
    private boolean contains(List<Object> datas, Object contactSyncStatusModel) {
        boolean bsg = false;
        if (datas == null || contactSyncStatusModel == null) return bsg;
        long id = -10;
        if (contactSyncStatusModel instanceof ContactUserModel) {
            ContactUserModel userModel = (ContactUserModel) contactSyncStatusModel;
            id = userModel.getUname();
        } else if (contactSyncStatusModel instanceof ContactPageModel) {
            ContactPageModel contactPageModel = (ContactPageModel) contactSyncStatusModel;
            id = contactPageModel.getId();
        }
        for (Object object : datas) {
            if (object instanceof ContactUserModel && contactSyncStatusModel instanceof ContactUserModel) {
                ContactUserModel userModel = (ContactUserModel) object;
                if (userModel.getUname() == id) return true;
            } else if (object instanceof ContactPageModel && contactSyncStatusModel instanceof ContactPageModel) {
                ContactPageModel contactPageModel = (ContactPageModel) object;
                if (contactPageModel.getId() == id) return true;
            }
        }
        return bsg;
    }

    /*添加最近联系人*/
    private void addRecentContacts(List<Object> list) {
        Object object = LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).find("obj_recent_contact" + loginUser.getUname());
        //去掉*代表的最近联系人
        for (int i = 0; i < list.size(); i++) {
            Object object1 = list.get(i);
            String alpha = "";
            if (object1 instanceof ContactUserModel) {
                ContactUserModel userModel = (ContactUserModel) object1;
                alpha = userModel.alpha;
            } else if (object1 instanceof ContactPageModel) {
                ContactPageModel contactPageModel = (ContactPageModel) object1;
                alpha = contactPageModel.alpha;
            }
            if (alpha.equals("*")) {
                // Decrementing i keeps the index on the element that moved into the removed slot.
                list.remove(i);
                i--;
            }
        }
        if (object != null && object instanceof List && list != null) {
            Logger.d("lll", "读取最近联系人，size：" + ((List<Object>) object).size());
            list.addAll(1, (List<Object>) object);
        }
        LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put("obj_at_contacts" + loginUser.getUname(), list);
    }

    //保存最近联系人到本地，当前未被调用
    private void saveUpdatedRecentContactToLocal(List<Object> data) {
        int count = 0;
        for (Object object : data) {
            if (object instanceof ContactUserModel) {
                ContactUserModel userModel = (ContactUserModel) object;
                if (userModel.alpha.equals("*")) count++;
            } else if (object instanceof ContactPageModel) {
                ContactPageModel contactPageModel = (ContactPageModel) object;
                if (contactPageModel.alpha.equals("*")) count++;
            }
        }
        if (count > 0 && count + 1 <= data.size() - 1) {
            List<Object> objects = data.subList(1, count + 1);
            LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put("obj_recent_contact" + loginUser.getUname(), objects);
        } else {
            LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put("obj_recent_contact" + loginUser.getUname(), null);
        }
    }

    /*保存好友列表数据到本地*/
    private void saveAtContacts(final List data) {
        if (data != null && !data.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for(Object obj : data){
                        if(obj instanceof ContactUserModel){
                            ContactUserModel userModel = (ContactUserModel) obj;
                            userModel.pinYin = HanziToPinyin.getPinYin(userModel.getName(),false);
                        }else if(obj instanceof ContactPageModel){
                            ContactPageModel pageModel = (ContactPageModel) obj;
                            pageModel.pinYin = HanziToPinyin.getPinYin(pageModel.getName(),false);
                        }
                    }
                    LocalDataFactory.getManager(LocalDataFactory.LocalDataType.CACHE).put("obj_at_contacts" + loginUser.getUname(), data);
                }
            }).start();
        }
    }

}
