// Stand-in for the Weibo SDK (old API): an error of a Weibo sign-in.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
