/*
 * Wraps the list of SearchResFriends entries from a friend search.
 */
package com.obrinor.app.model;

import com.obrinor.app.model.friends.SearchResFriends;

import java.util.List;

/**
 * 搜索朋友列表数据
 *
 *
 * */
public class SearchResFriendsList {
       public List<SearchResFriends> friends;
}
