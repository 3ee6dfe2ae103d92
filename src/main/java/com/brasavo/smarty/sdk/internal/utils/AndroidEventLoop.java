/*
 * EventLoop bound to the main thread's Looper. Android already drives that loop, so run and finish
 * are unsupported. Each Handler posts, delays and removes runnables on the main Looper.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class AndroidEventLoop implements EventLoop {

    private Looper looper;

    public AndroidEventLoop() {
        looper = Looper.getMainLooper();
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void finish() {
        throw new UnsupportedOperationException();
    }

    /**
     * This is an inner class, not a static one, so it reads the outer looper. It must be created
     * through an AndroidEventLoop instance.
     */
    public class Handler implements EventLoop.Handler {

        private android.os.Handler handler;

        public Handler() {
            handler = new android.os.Handler(looper);
        }

        @Override
        public void postEvent(Runnable runnable) {
            handler.post(runnable);
        }

        @Override
        public void postEventDelayed(long duration, TimeUnit timeUnit, Runnable runnable) {
            // The delay is converted to milliseconds with truncation, so 1500 microseconds waits 1
            // ms.
            handler.postDelayed(runnable, TimeUnit.MILLISECONDS.convert(duration, timeUnit));
        }

        @Override
        public void removeEvent(Runnable runnable) {
            handler.removeCallbacks(runnable);
        }

        @Override
        public Thread getEventLoopThread() {
            return handler.getLooper().getThread();
        }

    }
}
