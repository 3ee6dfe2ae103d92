// Stands in for the Facebook SDK (com.facebook.FacebookCallback): how a sign-in ends.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
