/*
 * LoginModel calls one of the two per request, on the main thread.
 */
package com.dalvovex.kuku.base.callback;

public interface RequestCallback<T> {
    void onSuccess(int status, T data);

    void onFailure(int status, String msg);
}
