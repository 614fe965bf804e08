/*
 * Extends PublicPage with pinYin and alpha strings; HistoryUtils.conatins sets alpha.
 */
package com.obrinor.app.business.publish.model;

import com.obrinor.app.model.PublicPage;

/**
 * 发布页面——本地通讯录页面Model
 *
 */
public class ContactPageModel extends PublicPage{

    public String pinYin;
    public String alpha;
}
