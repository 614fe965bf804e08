// Stand-in for the Weibo SDK (old API): the Weibo app's answer to a share request (errCode: WBConstants.ErrorCode).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
