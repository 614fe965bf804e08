package com.obrinor.app.net.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.obrinor.app.IApplication;
import com.obrinor.app.net.NetConstant;
import com.obrinor.app.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class StringRequestUtf8 extends StringRequest {

    private static Map<String, String> mHeader = NetConstant.getCommonHeader();

    /**
     * Creates a new GET request.
     * @param url           URL to fetch the string at
     * @param listener      Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     */
    public StringRequestUtf8(
                             String url,
                             Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        super( url, listener, errorListener);
        setPostAuthCode();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String str = null;
        try {
            str = new String(response.data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return Response.success(str,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // only header names are logged so the auth code stays out of the log
        Logger.e("http", this.getUrl() + "------请求header------" + mHeader.keySet());
        Logger.e("http", this.getUrl() + "------URL地址------" + this.getUrl());
        return mHeader;
    }

    private static void setPostAuthCode() {
        if (IApplication.getInstance().getLoginUser() != null) {
            String str = IApplication.getInstance().getLoginUser().authCode;
            if (!TextUtils.isEmpty(str)) {
                mHeader.put("AuthCode", str);
                return;
            }
        }
        mHeader.remove("AuthCode");
    }
}
