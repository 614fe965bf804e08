// Stand-in for the QQ Connect SDK: the callbacks of a QQ sign-in, share or request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
