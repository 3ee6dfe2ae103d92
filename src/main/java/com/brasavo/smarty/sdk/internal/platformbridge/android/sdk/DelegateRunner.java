/*
 * Invokes native function pointers through Delegate, either directly on the calling thread or
 * marshalled onto the UI thread by Sync.runOnUIThread, which also receives the method's Profiler.
 * Each method builds a Profiler tied to whether trace logging is enabled for this class, then logs
 * it with the pointer wrapped in Pointer and any arguments.
 */
package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DelegateRunner {
    public static void run(long delegatePtr) {
        Profiler profiler = new Profiler("DelegateRunner.run",
                DelegateRunner.logger.isTraceEnabled());

        // begin and end bracket only the native call, so the recorded duration leaves out the log
        // formatting below.
        profiler.begin("duration");
        Delegate.call(delegatePtr);
        profiler.end();

        profiler.log(DelegateRunner.logger, "delegatePtr: {}", new Pointer(delegatePtr));
    }

    public static void runOnUIThread(final long delegatePtr){
        final Profiler profiler = new Profiler("DelegateRunner.runOnUIThread",
                DelegateRunner.logger.isTraceEnabled());

        // delegatePtr is final so the anonymous Func can capture it; the native call runs on the
        // UI thread and returning null only satisfies the Void type.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                Delegate.call(delegatePtr);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(DelegateRunner.logger, "delegatePtr: {}",
                new Pointer(delegatePtr));
    }

    /**
     * Same as the no-argument form, but forwards two objects, with no data pointer, through the
     * three-parameter Delegate overload.
     */
    public static void runOnUIThread(
            final long delegatePtr,
            final Object arg0,
            final Object arg1){

        final Profiler profiler = new Profiler("DelegateRunner.runOnUIThread",
                DelegateRunner.logger.isTraceEnabled());

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                Delegate.call(delegatePtr, arg0, arg1);
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(DelegateRunner.logger, "delegatePtr: {}, arg0: {}, arg1: {}",
                new Pointer(delegatePtr), arg0, arg1);
    }

    private static Logger logger = LoggerFactory.getLogger(DelegateRunner.class);
}
