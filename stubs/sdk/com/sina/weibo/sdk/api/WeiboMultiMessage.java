// Stand-in for the Weibo SDK (old API): a Weibo message of text, picture and one media part.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
