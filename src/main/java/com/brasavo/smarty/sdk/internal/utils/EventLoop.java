/*
 * Declares an event loop with run and finish, plus a Handler that posts, delays or removes
 * Runnable events.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.concurrent.TimeUnit;

public interface EventLoop {
    void run();
    void finish();

    interface Handler {
        void postEvent(Runnable event);
        void postEventDelayed(long time, TimeUnit unit, Runnable event);
        void removeEvent(Runnable event);
        Thread getEventLoopThread();
    }
}
