/*
 * Three-argument callback: call forwards the three objects, after the stored notify and
 * data-handle pointers, to native code through Delegate.
 */
package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

public class DelegateCallbackOOO extends DelegateCallbackBase {

    DelegateCallbackOOO(long notifyFuncPtr, long delegateDataGCHandlePtr, long delegateDataGCHandleFreeFunc) {
        super(notifyFuncPtr, delegateDataGCHandlePtr, delegateDataGCHandleFreeFunc);
    }

    public void call(Object arg0, Object arg1, Object arg2) {
        Delegate.call(
            getNotifyFuncPtr(),
            getDelegateDataGCHandlePtr(),
            arg0,
            arg1,
            arg2);
    }
}
