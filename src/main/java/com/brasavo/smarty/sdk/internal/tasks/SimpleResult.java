/*
 * Already-finished PendingResult holding a fixed result and error. It always reports done and
 * never cancelled, and cancel does nothing. Listeners are neither stored nor called, so callers
 * read getResult and getError directly.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

public class SimpleResult<ResultType> implements PendingResult<ResultType> {

    ResultType result;

    com.brasavo.smarty.sdk.Error error;

    public SimpleResult(ResultType result, com.brasavo.smarty.sdk.Error error) {
        this.result = result;
        this.error = error;
    }

    @Override
    public ResultType getResult() {
        return result;
    }

    @Override
    public com.brasavo.smarty.sdk.Error getError() {
        return error;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void cancel() {

    }

    @Override
    public OnFinishListener<ResultType> getOnFinishListener() {
        return null;
    }

    /**
     * The listener is discarded, since no finish event ever follows for a result that is already
     * done.
     */
    @Override
    public void setOnFinishListener(OnFinishListener<ResultType> onFinishListener) {

    }

    @Override
    public OnCancelListener getOnCancelListener() {
        return null;
    }

    @Override
    public void setOnCancelListener(OnCancelListener onCancelListener) {
    }
}
