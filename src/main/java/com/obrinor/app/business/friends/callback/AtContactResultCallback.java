/*
 * Parses the first-page response of the @ contact list into an AtContactRespAllModel and reports
 * the result through the given Handler. The optional "lastSyncTime" and "lastListTime" numbers are
 * stored as strings. Each element of "data" becomes a ContactUserModel when its classify is 1, or
 * a ContactPageModel when it is 2. On success the handler gets what=0 with the model in the Bundle
 * under "extra". A JSONException sends what=1 with no data.
 */
package com.obrinor.app.business.friends.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obrinor.app.business.friends.model.AtContactRespAllModel;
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
 * @description 当产品点击了@弹窗的时候 请求该接口，加载第一页的数据
 */
public class AtContactResultCallback implements NetClient.CustomResultCallback{

    @Override
    public void customParser(String s, Handler handler) {
        try {
            JSONObject object = new JSONObject(s);
            AtContactRespAllModel atResp = new AtContactRespAllModel();
            JSONArray jsonArray;
            if(object.has("lastSyncTime")){
                // getLong followed by String.valueOf turns 1500 into "1500"; a value that is not a
                // number throws JSONException, so the handler gets what=1 instead.
                atResp.lastSyncTime = String.valueOf(object.getLong("lastSyncTime"));
            }
            if(object.has("lastListTime")){
                atResp.lastListTime = String.valueOf(object.getLong("lastListTime"));
            }

            if(object.has("data")){
                Gson gson = new GsonBuilder().create();

                jsonArray = object.optJSONArray("data");
                if(jsonArray != null){
                    JSONObject obj;
                    ArrayList<Object> respList = new ArrayList<>();
                    int classify;
                    for(int i = 0; i < jsonArray.length(); i++){
                        obj = jsonArray.optJSONObject(i);
                        // getInt throws when classify is missing, which fails the whole parse;
                        // elements with any classify other than 1 or 2 are skipped, so respList
                        // can be shorter than the array.
                        classify = obj.getInt("classify");
                        if(classify == 1){
                            respList.add(gson.fromJson(obj.toString(),ContactUserModel.class));
                        }else if(classify == 2){
                            respList.add(gson.fromJson(obj.toString(),ContactPageModel.class));
                        }
                    }

                    // data is only assigned when "data" is an array; otherwise it keeps the
                    // model's default value.
                    atResp.data = respList;
                }
            }

            Message message = new Message();
            message.what = 0;
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra",atResp);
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
