package com.brasavo.smarty.sdk.internal.utils;

import android.os.AsyncTask;

/**
 * Extension to {@link android.os.AsyncTask} that implements a {@link #setCompletionCallback(CompletionCallback) completion callback} mechanism
 * that is called when the AsyncTask finishes (i.e. in the Android thread and not in the background thread)
 */
public abstract class FullAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public interface CompletionCallback<Result> {
        /**
         * Called from Android thread when a request has completed, either sucessfully or with error.
         *
         * @param result a {@link Result} object which changes depending on the implementing class
         */
        void onBitmapRequestCompleted(Result result);
    }

    private CompletionCallback completionCallback;

    /**
     * AsyncTask calls onPostExecute only when the task was not cancelled, so a cancelled task
     * never reaches the callback. A null callback is skipped.
     */
    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        if (completionCallback != null) {
            completionCallback.onBitmapRequestCompleted(result);
        }
    }

    public CompletionCallback getCompletionCallback() {
        return completionCallback;
    }

    public void setCompletionCallback(CompletionCallback completionCallback) {
        this.completionCallback = completionCallback;
    }
}
