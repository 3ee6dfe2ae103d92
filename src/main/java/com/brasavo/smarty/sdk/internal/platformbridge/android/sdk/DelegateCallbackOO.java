/*
 * Two-argument callback: call forwards both objects, after the stored notify and data-handle
 * pointers, to native code through Delegate.
 */
package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

public class DelegateCallbackOO extends DelegateCallbackBase {

    DelegateCallbackOO(long notifyFuncPtr, long delegateDataGCHandlePtr, long delegateDataGCHandleFreeFunc) {
        super(notifyFuncPtr, delegateDataGCHandlePtr, delegateDataGCHandleFreeFunc);
    }

    public void call(Object arg0, Object arg1) {
        Delegate.call(
            getNotifyFuncPtr(),
            getDelegateDataGCHandlePtr(),
            arg0,
            arg1);
    }
}
