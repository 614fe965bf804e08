/*
 * Supplies empty implementations of the four HttpDataCallback events, so a subclass overrides only
 * the ones it handles.
 */
package com.obrinor.app.net.response;

import com.obrinor.app.net.listener.HttpDataCallback;

public class DefHttpDataCallBack<T> extends HttpDataCallback<T> {

    @Override
    public void onSuccess(T entity) {

    }

    @Override
    public void onFailure(int code, String msg) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

}
