/*
 * Shared state for the callback classes: three native addresses set once at construction, a notify
 * function, a data handle and a function that frees that handle. Subclasses read the first two
 * through package-private getters to invoke the native side.
 */
package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

public abstract class DelegateCallbackBase {
    DelegateCallbackBase(long notifyFuncPtr, long delegateDataGCHandlePtr, long delegateDataGCHandleFreeFunc) {
        this.notifyFuncPtr = notifyFuncPtr;
        this.delegateDataGCHandlePtr = delegateDataGCHandlePtr;
        this.delegateDataGCHandleFreeFunc = delegateDataGCHandleFreeFunc;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The free function gets the data handle only when this callback is finalized, so the
        // handle is released once the callback is unreachable, at a time the garbage collector
        // chooses.
        Delegate.call(this.delegateDataGCHandleFreeFunc, this.delegateDataGCHandlePtr);
    }

    long getNotifyFuncPtr() {
        return this.notifyFuncPtr;
    }
    long getDelegateDataGCHandlePtr() {
        return this.delegateDataGCHandlePtr;
    }

    private long notifyFuncPtr;
    private long delegateDataGCHandlePtr;
    private long delegateDataGCHandleFreeFunc;
}
