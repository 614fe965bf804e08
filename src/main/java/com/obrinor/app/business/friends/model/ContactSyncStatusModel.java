/*
 * Plain per-entry sync record with a classification, status, string id and untyped info payload.
 */
package com.obrinor.app.business.friends.model;

import com.obrinor.app.model.IdBean;

/**
 * 通信录更新数据
 */
public class ContactSyncStatusModel extends IdBean {

    public int classify;
    public int status;
    public String idStr;
    public Object info;


}
