/*
 * Base for one-shot tasks: a subclass does its work in run and reports once through done. After
 * cancel, it calls cancellingComplete when its cancelling ends. Result, error and flags are kept
 * here and read back through the PendingResult getters. Listeners are called synchronously on
 * whichever thread reports.
 */
package com.brasavo.smarty.sdk.internal.tasks;

public abstract class AbstractTask<ResultType> implements Task<ResultType> {

    private OnFinishListener<ResultType> onFinishListener;
    private OnCancelListener onCancelListener;

    private ResultType result;
    private com.brasavo.smarty.sdk.Error error;
    private boolean done;
    private boolean cancelled;

    @Override
    public abstract void setParam(Object param);

    @Override
    public abstract void run();

    protected abstract void performCancel();

    /**
     * Only the first call counts. Later calls, or a call after cancellingComplete, change nothing
     * and notify no one. A listener set after this has run is never called, so callers must also
     * check isDone.
     */
    protected final void done(ResultType result, com.brasavo.smarty.sdk.Error error) {
        if (!done) {
            done = true;
            this.result = result;
            this.error = error;
            if (onFinishListener != null) {
                onFinishListener.onFinish(result, error);
            }
        }
    }

    @Override
    public final boolean isDone() {
        return done;
    }

    @Override
    public final void cancel() {
        // The flag is set before performCancel, so a subclass already sees isCancelled as true
        // while it cancels.
        cancelled = true;
        performCancel();
    }

    /**
     * Marks the task done without setting a result or error, so a later done call is ignored.
     * There is no guard here, so each call notifies the cancel listener again.
     */
    protected final void cancellingComplete() {
        done = true;
        if (onCancelListener != null) onCancelListener.onCancel();
    }

    @Override
    public final boolean isCancelled() {
        return cancelled;
    }

    @Override
    public final ResultType getResult() {
        return this.result;
    }

    @Override
    public final com.brasavo.smarty.sdk.Error getError() {
        return this.error;
    }

    public OnFinishListener<ResultType> getOnFinishListener() {
        return onFinishListener;
    }

    @Override
    public final void setOnFinishListener(OnFinishListener<ResultType> onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }

    @Override
    public final void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }
}
