/*
 * Repeats an asynchronous action while enabled. Enabling runs the action at once. Each time the
 * action reports completion, the next run is posted to the handler after delayMs plus a random
 * offset. Disabling removes any scheduled run, and a completion that arrives while disabled
 * schedules nothing. One Runnable instance is reused, so removeEvent can find and cancel it.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Retryer {
    private static final Logger logger = LoggerFactory.getLogger(Retryer.class);

    private String name;
    private boolean enabled;
    private int delayMs;
    private int delayDeviationMs;
    private Random random;
    private EventLoop.Handler handler;
    private Runnable runnable;

    public interface Action {
        void run(CompletionHandler completionHandler);

        interface CompletionHandler {
            void onFinish();
        }
    }

    /**
     * The retryer starts disabled, and constructing it does not run the action.
     */
    public Retryer(String name, int delayMs, int delayDeviationMs, EventLoop.Handler handler, Action action) {
        this.name = name;
        this.delayMs = delayMs;
        this.delayDeviationMs = delayDeviationMs;
        this.random = new Random();
        this.handler = handler;
        this.runnable = createRunnable(action);
    }

    private Runnable createRunnable(final Action action) {
        return new Runnable() {
            @Override
            public void run() {
                logger.trace("{}: Retrying.", name);
                action.run(new Action.CompletionHandler() {
                    @Override
                    public void onFinish() {
                        // Retryer may be disabled while the action is running,
                        // so the state is checked again in the callback. If it was
                        // enabled again meanwhile, the new run's retry replaces this
                        // one, so one chain goes on.

                        if (enabled) {
                            int extraDelayMs = 0;
                            if (delayDeviationMs > 0) {
                                // The offset lies in [-delayDeviationMs, delayDeviationMs).
                                // Example: a delay of 1000 and a deviation of 200 give
                                // nextInt(400) in 0..399, minus 200, for a final delay of 800 to
                                // 1199 ms.
                                extraDelayMs = random.nextInt(delayDeviationMs * 2) - delayDeviationMs;
                            }
                            int finalDelayMs = delayMs + extraDelayMs;
                            logger.trace("{}: Scheduling next retry in {} ms ({} ms +/- {} ms).", name, finalDelayMs, delayMs, delayDeviationMs);
                            // Removing before posting keeps at most one pending run, even if
                            // onFinish is called more than once.
                            handler.removeEvent(runnable);
                            handler.postEventDelayed(finalDelayMs, TimeUnit.MILLISECONDS, runnable);
                        }
                    }
                });
            }
        };
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // A call with the current value does nothing, so enabling twice does not start a second
        // chain.
        if (enabled == this.enabled) {
            return;
        }
        if (!enabled) {
            // Disable immediately: drop any scheduled retry.
            logger.trace("{}: Disable.", name);
            handler.removeEvent(runnable);
        }
        // The flag is set before runnable.run, so a completion reported synchronously inside run
        // already sees enabled as true and schedules the next retry.
        this.enabled = enabled;
        if (enabled) {
            logger.trace("{}: Enable.", name);
            // The first attempt runs on the caller's thread rather than being posted to the
            // handler.
            runnable.run();
        }
    }

    public int getDelayMs() {
        return delayMs;
    }

    public void setDelayMs(int delayMs) {
        // The new delay is used from the next scheduling onward; a run already posted keeps its
        // old delay.
        this.delayMs = delayMs;
    }
}
