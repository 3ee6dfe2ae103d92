/*
 * Runnable PendingResult that takes its input through setParam before it runs.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

public interface Task<ResultType> extends Runnable, PendingResult<ResultType> {

    void setParam(Object param);
}
