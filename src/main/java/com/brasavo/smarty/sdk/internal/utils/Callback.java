/*
 * Single-method callback that receives an asynchronous result.
 */
package com.brasavo.smarty.sdk.internal.utils;

public interface Callback<T> {
    void onFinish(T result);
}
