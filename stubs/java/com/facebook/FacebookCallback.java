// Stand-in for the Facebook SDK: hears how a login ended (onSuccess or onCancel; onError never comes).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
