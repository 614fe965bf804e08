/*
 * Extends User with an isSearch flag and pinYin and alpha strings.
 */
package com.obrinor.app.business.publish.model;

import com.obrinor.app.model.User;

/**
 * 发布页面——本地通讯录Model
 *
 */
public class ContactUserModel extends User{
    public boolean isSearch;
    public String pinYin;
    public String alpha;
}
