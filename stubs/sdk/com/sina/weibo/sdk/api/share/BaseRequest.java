// Stand-in for the Weibo SDK (old API): a request for the Weibo app.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
