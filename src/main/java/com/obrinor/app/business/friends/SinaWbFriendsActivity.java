/*
 * Shows the Sina Weibo friends screen. In onCreate it sets the layout, toolbar and list view, then
 * checks the saved Weibo token. A valid session posts a request for the first page of Weibo
 * friends; otherwise it opens LoginThirdActivity for Weibo, passing false for AFTERLOGIN.
 */
package com.obrinor.app.business.friends;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseToolBarActivity;
import com.obrinor.app.business.login.LoginThirdActivity;
import com.obrinor.app.business.thirdplatform.sinawb.AccessTokenKeeper;
import com.obrinor.app.model.RecommendFriendsList;
import com.obrinor.app.net.NetClient;
import com.obrinor.app.net.request.RequestImp;
import com.obrinor.app.net.response.DefHttpDataCallBack;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SinaWbFriendsActivity extends BaseToolBarActivity {
    private ListView listv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_sinawb);
        initToolBar(-16729089, "微博好友");
        initViews();
        wblogic();
    }

    private void initViews() {
        listv = (ListView) findViewById(R.id.friends_sinawb_listv);
    }

    /**
     * A missing token or an expired session sends the user to the Weibo login screen instead of
     * requesting friends.
     */
    private void wblogic() {
        Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(this);
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            getSinaWbFriends(mAccessToken);
        } else {
            Intent intent = new Intent(this, LoginThirdActivity.class);
            intent.putExtra(LoginThirdActivity.THIRD_TYPE, LoginThirdActivity.THIRD_TYPE_SINAWB);
            intent.putExtra(LoginThirdActivity.AFTERLOGIN, false);
            startActivity(intent);
        }
    }

    private void getSinaWbFriends(Oauth2AccessToken mAccessToken) {
        RequestImp request = new RequestImp();
        Map<String, Object> map = new HashMap<>();
        // The body asks for page 1 with 20 entries, using the saved token string.
        map.put("accessToken", mAccessToken.getToken());
        map.put("pageNum", 1);
        map.put("pageSize", 20);
        request.setRequestBody(new JSONObject(map));
        NetClient.post("v3/friend/sina", request, null, new DefHttpDataCallBack());
    }

    private void setListViewData(RecommendFriendsList recommFriends) {

    }

}
