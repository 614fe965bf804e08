/*
 * Plain event object whose only content is an integer operation code.
 */
package com.obrinor.app.business.friends.model;

/**
 * 好友相关事件
 */
public class FriendEventModel {

    public int op;


}
