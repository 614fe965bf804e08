// Stand-in for the X5 web view: a callback for a value that comes later.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
