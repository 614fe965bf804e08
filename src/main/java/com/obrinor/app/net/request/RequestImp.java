package com.obrinor.app.net.request;

import java.util.Map;

import org.json.JSONObject;

/**
 * 请求参数：JSON请求体和额外请求头
 */
public class RequestImp {

    private JSONObject requestBody;

    /**
     * Extra headers merged into the request's headers; RequestCreator's default set when one is given.
     */
    private Map<String, String> requestHeader = RequestCreator.defaultHeaderSet;

    public JSONObject getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(JSONObject requestBody) {
        this.requestBody = requestBody;
    }

    public Map<String, String> getRequestHeader() {
        return requestHeader;
    }

    /**
     * Body and headers as text; NetClient builds its cache key from it.
     */
    @Override
    public String toString() {
        return requestBody + (requestHeader == null ? "" : requestHeader.toString());
    }
}
