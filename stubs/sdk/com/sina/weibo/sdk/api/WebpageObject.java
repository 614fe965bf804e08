// Stand-in for the Weibo SDK (old API): a web page link in a Weibo message.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
