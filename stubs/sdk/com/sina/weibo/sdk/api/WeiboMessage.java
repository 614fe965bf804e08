// Stand-in for the Weibo SDK (old API): a Weibo message of one part.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
