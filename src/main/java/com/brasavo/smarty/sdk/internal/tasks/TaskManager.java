/*
 * Starts tasks and hands back a handle for each. runTask wraps the task, runs it at once on the
 * calling thread and returns the wrapper. The wrapper stays in a shared set from run until the
 * wrapped task reports finish or cancel completion, so running tasks stay referenced. The wrapper
 * takes over the task's own listeners and forwards each event to whatever listener the caller sets
 * on the wrapper.
 */
package com.brasavo.smarty.sdk.internal.tasks;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskManager {

    public static final Logger logger = LoggerFactory.getLogger(TaskManager.class);

    private Set<Task> tasks = new HashSet<Task>();

    public <ResultType> PendingResult<ResultType> runTask(Task<ResultType> task) {
        TaskWrapper<ResultType> taskWrapper = new TaskWrapper<ResultType>(task);
        taskWrapper.run();
        return taskWrapper;
    }

    /**
     * Chains the tasks so that each result becomes the next task's param. With no tasks, the
     * sequence finishes at once with a null result.
     */
    public PendingResult runTasksSequence(Task... tasks) {
        return runTask(new TaskSequence(Arrays.asList(tasks)));
    }

    private class TaskWrapper<ResultType> implements Task<ResultType> {

        private Task<ResultType> task;

        /**
         * Any listeners already set on the task are replaced here. Callers must listen on the
         * wrapper instead.
         */
        public TaskWrapper(final Task<ResultType> task) {
            this.task = task;
            task.setOnFinishListener(new OnFinishListener<ResultType>() {
                @Override
                public void onFinish(ResultType result, com.brasavo.smarty.sdk.Error error) {
                    logger.trace("Task finished: {}", task);
                    TaskManager.this.tasks.remove(TaskWrapper.this);
                    if (onFinishListener != null) {
                        onFinishListener.onFinish(result, error);
                    }
                }
            });
            task.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel() {
                    logger.trace("Task cancelling completed: {}", task);
                    TaskManager.this.tasks.remove(TaskWrapper.this);
                    if (onCancelListener != null) onCancelListener.onCancel();
                }
            });
        }

        @Override
        public void setParam(Object param) {
            task.setParam(param);
        }

        @Override
        public void run() {
            logger.trace("Run task: {}", task);
            // The wrapper is added before the task runs because a task that finishes inside run
            // removes it right away. Adding it afterwards would leave it in the set for good. Such
            // a task has finished before runTask returns, so a listener set on the wrapper later
            // is not called and isDone must be checked.
            tasks.add(this);
            task.run();
        }

        @Override
        public boolean isDone() {
            return task.isDone();
        }

        @Override
        public boolean isCancelled() {
            return task.isCancelled();
        }

        @Override
        public void cancel() {
            logger.trace("Task cancelled: {}", task);
            task.cancel();
        }

        @Override
        public ResultType getResult() {
            return task.getResult();
        }

        @Override
        public com.brasavo.smarty.sdk.Error getError() {
            return task.getError();
        }

        private OnFinishListener<ResultType> onFinishListener;

        @Override
        public OnFinishListener<ResultType> getOnFinishListener() {
            return onFinishListener;
        }

        @Override
        public void setOnFinishListener(OnFinishListener<ResultType> onFinishListener) {
            this.onFinishListener = onFinishListener;
        }

        private OnCancelListener onCancelListener;

        @Override
        public OnCancelListener getOnCancelListener() {
            return onCancelListener;
        }

        @Override
        public void setOnCancelListener(OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
        }
    }
}
