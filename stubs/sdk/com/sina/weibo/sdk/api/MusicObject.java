// Stand-in for the Weibo SDK (old API): a music item in a Weibo message.
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
}
