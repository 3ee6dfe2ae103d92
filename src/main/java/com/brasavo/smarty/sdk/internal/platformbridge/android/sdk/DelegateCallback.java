/*
 * Zero-argument callback: call forwards the stored notify function pointer and data handle pointer
 * to native code through Delegate, and the base class frees the handle when this object is
 * finalized.
 */
package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

public class DelegateCallback extends DelegateCallbackBase {

    DelegateCallback(long notifyFuncPtr, long delegateDataGCHandlePtr, long delegateDataGCHandleFreeFunc) {
        super(notifyFuncPtr, delegateDataGCHandlePtr, delegateDataGCHandleFreeFunc);
    }

    public void call() {
        Delegate.call(
            getNotifyFuncPtr(),
            getDelegateDataGCHandlePtr());
    }
}
