package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

/**
 * Lets a native delegate be scheduled wherever a Runnable is accepted.
 */
public class RunnableDelegate implements Runnable {

    public RunnableDelegate(int delegatePtr) {
        this.delegatePtr = delegatePtr;
    }

    @Override
    public void run() {
        // The int is widened to long for DelegateRunner.run.
        DelegateRunner.run(this.delegatePtr);
    }

    private int delegatePtr;
}
