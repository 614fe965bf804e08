/*
 * Callback for a request that returns a list of entities with its total size.
 */
package com.obrinor.app.net.listener;

import java.util.List;

/**
 * 某接口，返回实体列表的回调
 */
public interface HttpDataListCallback<T> {
	
	public void onStart();
	public void onSuccess(int totalSize,List<T> datas);
	public void onFailure(int code,String msg);
	public void onFinish();

}
