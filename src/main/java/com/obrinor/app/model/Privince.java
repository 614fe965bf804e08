/*
 * A province with an id and a name, plus a Zone holding lists of zone ids and zone names.
 */
package com.obrinor.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * 识别中国的省份
 *
 * */
public class Privince  implements Serializable{

    public class Zone implements Serializable{
       public List<String> zoneId;
       public List<String> zoneName;
    }


    public String id;
    public String privinceName;
    public Zone array;
}
