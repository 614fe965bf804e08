/*
 * Holds what is needed to launch a payment: the total amount, a signed string and a set of
 * wx-prefixed request fields stored as strings.
 */
package com.obrinor.app.model;

import java.io.Serializable;

/**
 * 调起支付所需要的参数
 *
 * */
public class PayModel implements Serializable{
     public float totalAmount;
     public String signedString;
     public String wxAppid;
     public String wxNoncestr;

     public String wxPackage;
     public String wxPartnerid;
     public String wxPrepayid;
     public String wxSign;
     public String wxTimestamp;


}
