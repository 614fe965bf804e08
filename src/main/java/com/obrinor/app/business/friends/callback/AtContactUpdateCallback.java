/*
 * Parses a contact sync response into a ContactUpdateRespMdoel and reports it through the given
 * Handler. Each element of "data" becomes a ContactSyncStatusModel holding status, classify, id
 * and an info object. Gson builds info as a ContactUserModel for classify 1 or a ContactPageModel
 * for classify 2. The result goes out as what=0 under the Bundle key "extra", and a JSONException
 * sends what=1 with no data.
 */
package com.obrinor.app.business.friends.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obrinor.app.business.friends.model.ContactSyncStatusModel;
import com.obrinor.app.business.friends.model.ContactUpdateRespMdoel;
import com.obrinor.app.business.publish.model.ContactPageModel;
import com.obrinor.app.business.publish.model.ContactUserModel;
import com.obrinor.app.net.NetClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the contact sync response into a list of sync status entries.
 */
public class AtContactUpdateCallback implements NetClient.CustomResultCallback{

    @Override
    public void customParser(String s, Handler handler) {
        try {
            JSONObject object = new JSONObject(s);
            ContactUpdateRespMdoel updateRespModel = new ContactUpdateRespMdoel();

            ArrayList<ContactSyncStatusModel> resultData;
            JSONArray resultArray;
            if(object.has("lastSyncTime")){
                // getString also accepts a numeric lastSyncTime and returns it as text, so this
                // field is not limited to string values the way getLong is in the result callback.
                updateRespModel.lastSyncTime = object.getString("lastSyncTime");
            }

            // The list is created before checking for "data", so the model always gets a list; a
            // missing or non-array "data" gives an empty list instead of an unset field.
            resultData = new ArrayList<>();
            if(object.has("data")){
                Gson gson = new GsonBuilder().create();

                resultArray = object.optJSONArray("data");
                if(resultArray != null){
                    JSONObject obj;
                    ContactSyncStatusModel contactSyncStatusModel;
                    for(int i = 0; i < resultArray.length(); i++){
                        obj = resultArray.optJSONObject(i);
                        // Every element adds one entry, even when some keys are missing; a missing
                        // key leaves that field at the model's default.
                        contactSyncStatusModel = new ContactSyncStatusModel();
                        if(obj.has("status")){
                            contactSyncStatusModel.status = obj.getInt("status");
                        }
                        if(obj.has("classify")){
                            contactSyncStatusModel.classify = obj.getInt("classify");
                        }
                        if(obj.has("id")){
                            // The id is read twice: {"id":"12"} gives idStr "12" and id 12, but a
                            // non-numeric id such as "abc" makes getInt throw, and the handler
                            // then gets what=1 for the whole response.
                            contactSyncStatusModel.idStr = obj.getString("id");
                            contactSyncStatusModel.id = obj.getInt("id");
                        }
                        if(obj.has("info")){
                            JSONObject infoObj = obj.optJSONObject("info");
                            if(infoObj != null){
                                // This works whatever the key order in the JSON, because classify
                                // has already been stored above; when classify is missing or is
                                // not 1 or 2, info stays unset.
                                if(contactSyncStatusModel.classify == 1){
                                    ContactUserModel user = gson.fromJson(infoObj.toString(),ContactUserModel.class);
                                    contactSyncStatusModel.info = user;
                                }else if(contactSyncStatusModel.classify == 2){
                                    ContactPageModel publicPage = gson.fromJson(infoObj.toString(),ContactPageModel.class);
                                    contactSyncStatusModel.info = publicPage;
                                }
                            }
                        }

                        resultData.add(contactSyncStatusModel);
                    }
                }
            }

            updateRespModel.data = resultData;

            Message message = new Message();
            message.what = 0;
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra",updateRespModel);
            message.setData(bundle);
            handler.sendMessage(message);
        }catch (JSONException e){
            e.printStackTrace();
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }
}
