/*
 * Wraps a list of RecommendFriends entries.
 */
package com.obrinor.app.model;

import com.obrinor.app.model.friends.RecommendFriends;

import java.util.List;

/**
 * 推荐好友朋友列表
 *
 * */
public class RecommendFriendsList {
    public List<RecommendFriends> friends;
}
