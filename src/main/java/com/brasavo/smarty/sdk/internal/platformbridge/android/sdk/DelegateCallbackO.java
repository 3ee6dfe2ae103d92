/*
 * One-argument callback: call passes the stored notify and data-handle pointers plus the given
 * object to native code through Delegate.
 */
package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

public class DelegateCallbackO extends DelegateCallbackBase {

    DelegateCallbackO(long notifyFuncPtr, long delegateDataGCHandlePtr, long delegateDataGCHandleFreeFunc) {
        super(notifyFuncPtr, delegateDataGCHandlePtr, delegateDataGCHandleFreeFunc);
    }

    public void call(Object arg0) {
        Delegate.call(
            getNotifyFuncPtr(),
            getDelegateDataGCHandlePtr(),
            arg0);
    }
}
