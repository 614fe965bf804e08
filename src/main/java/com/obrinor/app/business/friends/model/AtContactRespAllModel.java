/*
 * Serializable response holder pairing a raw data list with last sync and list time strings.
 */
package com.obrinor.app.business.friends.model;

import java.io.Serializable;
import java.util.List;

public class AtContactRespAllModel implements Serializable {

    public List<Object> data;
    public String lastSyncTime;
    public String lastListTime;


}
