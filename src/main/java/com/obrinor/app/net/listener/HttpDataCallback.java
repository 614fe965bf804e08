/*
 * Abstract callback for a request that returns one entity; the two-argument onSuccess is optional
 * and does nothing.
 */
package com.obrinor.app.net.listener;

/**
 * 某接口，返回实体的回调
 */
public abstract class HttpDataCallback<T> {
	
	public abstract void onStart();
	public abstract void onSuccess(T datas);
	public void onSuccess(T datas,String cursor) {};
	public abstract void onFailure(int code,String msg);
	public abstract void onFinish();

}
