/*
 * Single status value, set through the constructor.
 */
package com.obrinor.app.model.event;

public class EventPay {

    public EventPay(int status){
        this.status = status;
    }
    public int status;//0 未支付  1 支付成功 2 取消支付
}
