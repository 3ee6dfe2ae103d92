/*
 * Task that always fails with a given error. The error is delivered from the handler's event loop
 * rather than inside run, so listeners attached right after run still receive it.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.internal.utils.EventLoop;

import java.util.Locale;

public class ErrorTask<ResultType> extends AbstractTask<ResultType> {

    private com.brasavo.smarty.sdk.Error error;

    private Runnable runnable;
    private EventLoop.Handler handler;

    public ErrorTask(final com.brasavo.smarty.sdk.Error error, EventLoop.Handler handler) {
        this.handler = handler;
        this.error = error;
        this.runnable = new Runnable() {
            @Override
            public void run() {
                done(null, error);
            }
        };
    }

    @Override
    public void setParam(Object param) {

    }

    @Override
    public void run() {
        handler.postEvent(runnable);
    }

    @Override
    protected void performCancel() {
        // The posted runnable is removed first, so done cannot fire after the cancel. The cancel
        // then completes at once.
        handler.removeEvent(runnable);
        cancellingComplete();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s (errorCode: %s)",
                getClass().getSimpleName(),
                error);
    }
}
