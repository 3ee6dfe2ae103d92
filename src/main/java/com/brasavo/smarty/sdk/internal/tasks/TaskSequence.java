/*
 * Runs a list of tasks one after another as a single task, passing each result on as the next
 * task's param. The first error ends the chain with a null result. Otherwise, the last task's
 * result becomes the sequence result.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskSequence<ResultType> extends AbstractTask<ResultType> {

    public static final Logger logger = LoggerFactory.getLogger(TaskSequence.class);

    private Collection<Task> tasks;

    private Iterator<Task> iterator;

    private Task currentTask;

    private Object param;

    public TaskSequence(Collection<Task> tasks) {
        this.tasks = tasks;
    }

    @Override
    public void setParam(Object param) {
        this.param = param;
    }

    @Override
    public void run() {
        // A null or empty list finishes at once with a null result, even when a param was set.
        if (tasks == null || tasks.isEmpty()) {
            done(null, null);
            return;
        }
        iterator = tasks.iterator();
        runNext(param);
    }

    @Override
    protected void performCancel() {
        logger.trace("Cancel. currentTask: {}", currentTask);
        // Cancelling is forwarded to the running subtask. The sequence completes its cancel only
        // when that subtask reports onCancel. With no subtask started, it completes at once.
        if (currentTask != null) {
            currentTask.cancel();
        } else {
            cancellingComplete();
        }
    }

    /**
     * Example: param p goes to A, which finishes with 1. B gets 1 and finishes with 2. No task is
     * left, so the sequence finishes with 2. Any listeners the subtask already had are overwritten
     * here.
     */
    private void runNext(Object param) {
        if (iterator.hasNext()) {
            currentTask = iterator.next();
            currentTask.setParam(param);
            currentTask.setOnFinishListener(new OnFinishListener() {
                @Override
                public void onFinish(Object result, com.brasavo.smarty.sdk.Error error) {
                    if (error == null) {
                        runNext(result);
                    } else {
                        done(null, error);
                    }
                }
            });
            currentTask.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel() {
                    cancellingComplete();
                }
            });
            logger.trace("Run subtask: {}", currentTask);
            currentTask.run();
        } else {
            // Reached after the last subtask succeeds, so param holds its result. The cast is
            // unchecked.
            done((ResultType) param, null);
        }
    }
}
