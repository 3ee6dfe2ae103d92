/*
 * Callback taking an object, an int and an object: call forwards them, after the stored notify and
 * data-handle pointers, to the Delegate overload whose middle argument is a primitive int.
 */
package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

public class DelegateCallbackOIO extends DelegateCallbackBase {

    DelegateCallbackOIO(long notifyFuncPtr, long delegateDataGCHandlePtr, long delegateDataGCHandleFreeFunc) {
        super(notifyFuncPtr, delegateDataGCHandlePtr, delegateDataGCHandleFreeFunc);
    }

    public void call(Object arg0, int arg1, Object arg2) {
        Delegate.call(
            getNotifyFuncPtr(),
            getDelegateDataGCHandlePtr(),
            arg0,
            arg1,
            arg2);
    }
}
