/*
 * Wraps a single int type that is set once in the constructor.
 */
package com.obrinor.app.model;

/**
 * 通知自己发布反馈
 *
 * */
public class PublishFeedBean {
    public int type;

    public PublishFeedBean(int type) {
        this.type = type;
    }
}
