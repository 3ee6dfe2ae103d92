package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

/**
 * Lets a native delegate be scheduled wherever a Runnable is accepted.
 */
public class RunnableDelegate implements Runnable {

    public RunnableDelegate(long delegatePtr) {
        this.delegatePtr = delegatePtr;
    }

    @Override
    public void run() {
        // The whole native address, above 32 bits on a 64-bit device, goes to DelegateRunner.run.
        DelegateRunner.run(this.delegatePtr);
    }

    private long delegatePtr;
}
