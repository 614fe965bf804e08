/*
 * Serializable response holding a list of ContactSyncStatusModel entries and the sync time string.
 */
package com.obrinor.app.business.friends.model;

import java.io.Serializable;
import java.util.List;

/**
 * 通信录更新结果
 */
public class ContactUpdateRespMdoel implements Serializable {


    public List<ContactSyncStatusModel> data;
    public String lastSyncTime;


}
