/*
 * Forwards SmartFox events to registered listeners so that listeners are notified only on a single
 * event loop thread. When dispatch runs on that thread it notifies listeners directly. Otherwise
 * it posts a task to the loop and blocks the caller on a shared lock and condition until the task
 * marks a per-event state as done, then rethrows any SFSException the listeners raised, or fails
 * once a fixed time limit passes. Adding and removing listeners is restricted to the event loop
 * thread. A shared counter numbers each dispatch for logs and error messages.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.ErrorMessage;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.brasavo.smarty.sdk.internal.utils.ExceptionPrinter;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Objects;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

/**
 * Dispatches SmartFox events to listeners on the event loop thread. When
 * {@link #dispatch(BaseEvent)} is invoked on a thread other than the event loop thread, the event
 * is posted to the event loop and the calling thread waits until the listeners have handled it.
 */
class SmartFoxSyncedEventDispatcher implements IEventListener {

  /**
   * Three seconds in milliseconds (3000). This is the longest a caller off the loop thread waits
   * for listeners before dispatch throws IllegalStateException.
   */
  public static final long EVENT_HANDLING_MAX_DURATION_MS =
      TimeUnit.MILLISECONDS.convert(3, TimeUnit.SECONDS);

  private Logger logger = LoggerFactory.getLogger(SmartFoxSyncedEventDispatcher.class);

  private EventLoop.Handler handler;
  /**
   * Guards the handoff between a waiting caller and the task posted to the event loop. Both sides
   * hold it while touching the shared EventHandlingState.
   */
  private final ReentrantLock lock;
  private final Condition eventHandledCondition;
  /**
   * getAndIncrement gives each dispatch its own sequence number, starting at 0. It is used only in
   * logs and error messages.
   */
  private AtomicInteger eventCounter;
  private Listeners<IEventListener> listeners;

  public SmartFoxSyncedEventDispatcher(
      EventLoop.Handler handler
  ) {
    this.handler = handler;
    this.lock = new ReentrantLock();
    this.eventHandledCondition = lock.newCondition();
    this.eventCounter = new AtomicInteger();
    this.listeners = new Listeners<>(this);
  }

  /**
   * Throws IllegalStateException unless called on the event loop thread, which is also the only
   * thread that notifies listeners.
   */
  public void addListener(IEventListener listener) {
    Thread currentThread = Thread.currentThread();
    Thread smartyEventLoopThread = handler.getEventLoopThread();
    if (!Objects.equal(currentThread, smartyEventLoopThread)) {
      throw new IllegalStateException(
          "Failed to add listener on thread: " + currentThread + ". "
              + "Can be added only on thread: " + smartyEventLoopThread);
    }
    listeners.addListener(listener);
  }

  public void removeListener(IEventListener listener) {
    Thread currentThread = Thread.currentThread();
    Thread smartyEventLoopThread = handler.getEventLoopThread();
    if (!Objects.equal(currentThread, smartyEventLoopThread)) {
      throw new IllegalStateException(
          "Failed to remove listener on thread: " + currentThread + ". "
              + "Can be removed only on thread: " + smartyEventLoopThread);
    }
    listeners.removeListener(listener);
  }

  @Override
  public void dispatch(final BaseEvent event) throws SFSException {
    // Created before the thread check so the duration logged on either path counts from the start
    // of dispatch.
    final EventHandlingState eventHandlingState =
        new EventHandlingState(eventCounter.getAndIncrement());

    if (Thread.currentThread().equals(handler.getEventLoopThread())) {
      logger.trace(
          "Dispatch event on current thread."
              + " event: {},"
              + " currentThread: {},"
              + " eventCounter: {}",
          event,
          Thread.currentThread(),
          eventHandlingState.getEventCounter()
      );
      // Direct path: there is no catch, so a listener's SFSException propagates straight to the
      // caller.
      listeners.notifyListeners(
          new Listeners.ThrowingNotifier<IEventListener, SFSException>() {
            @Override
            public void notify(IEventListener listener) throws SFSException {
              listener.dispatch(event);
            }
          }
      );
      logger.trace(
          "Dispatch event on current thread completed."
              + " event: {},"
              + " currentThread: {},"
              + " eventCounter: {},"
              + " dispatchTimeMs: {}",
          event,
          Thread.currentThread(),
          eventHandlingState.getEventCounter(),
          eventHandlingState.getDurationMs()
      );
    } else {
      // The caller takes the lock before posting. The task's own lock call therefore blocks until
      // awaitUntil releases it, which means the task's signalAll cannot fire before the caller is
      // waiting, and the signal is never lost.
      lock.lock();
      try {
        logger.trace(
            "Dispatch event on target thread."
                + " event: {},"
                + " currentThread: {},"
                + " targetThread: {},"
                + " eventCounter: {}",
            event,
            Thread.currentThread(),
            handler.getEventLoopThread(),
            eventHandlingState.getEventCounter()
        );
        handler.postEvent(new Runnable() {
          @Override
          public void run() {
            // Listeners run while the lock is held, so the done flag and the stored exception are
            // written under the same lock the caller reads them under, and the caller sees them.
            lock.lock();
            try {
              logger.trace(
                  "Handling dispatched event."
                      + " event: {},"
                      + " currentThread: {},"
                      + " eventCounter: {},"
                      + " dispatchTimeMs: {}",
                  event,
                  Thread.currentThread(),
                  eventHandlingState.getEventCounter(),
                  eventHandlingState.getDurationMs()
              );
              listeners.notifyListeners(
                  new Listeners.ThrowingNotifier<IEventListener, SFSException>() {
                    @Override
                    public void notify(IEventListener listener) throws SFSException {
                      listener.dispatch(event);
                    }
                  }
              );
              logger.trace(
                  "Handling dispatched event completed."
                      + " event: {},"
                      + " currentThread: {},"
                      + " eventCounter: {},"
                      + " dispatchTimeMs: {}",
                  event,
                  Thread.currentThread(),
                  eventHandlingState.getEventCounter(),
                  eventHandlingState.getDurationMs()
              );
            } catch (SFSException e) {
              logger.error(
                  "Handling dispatched event failed."
                      + " event: {},"
                      + " currentThread: {},"
                      + " eventCounter: {},"
                      + " dispatchTimeMs: {},"
                      + " exception: {}",
                  event,
                  Thread.currentThread(),
                  eventHandlingState.getEventCounter(),
                  eventHandlingState.getDurationMs(),
                  new ExceptionPrinter(e)
              );
              // The exception is stored so the waiting caller can rethrow it on its own thread.
              // Only SFSException is stored, but the finally block still releases the caller.
              eventHandlingState.setSfsException(e);
            } finally {
              // The state is marked done before signalling, so a caller woken by signalAll finds
              // isDone true.
              eventHandlingState.markAsDone();
              eventHandledCondition.signalAll();
              lock.unlock();
            }
          }
        });

        // The deadline is fixed once, so repeated or spurious wake-ups do not extend the total
        // wait. For example, a dispatch starting at time T gives up just after T+3000 ms.
        final Date eventHandlingDeadline =
            new Date(System.currentTimeMillis() + EVENT_HANDLING_MAX_DURATION_MS);
        // Wait until the event loop thread has handled the event or the deadline has passed.
        while (true) {
          // awaitUntil releases the lock while waiting and reacquires it before returning. It can
          // return on a signal, at the deadline or spuriously, so the state is re-checked instead
          // of trusting its return value.
          eventHandledCondition.awaitUntil(eventHandlingDeadline);
          if (eventHandlingState.isDone()) {
            logger.trace(
                "Dispatch event on target thread completed."
                    + " event: {},"
                    + " currentThread: {},"
                    + " targetThread: {},"
                    + " eventCounter: {},"
                    + " dispatchTimeMs: {}",
                event,
                Thread.currentThread(),
                handler.getEventLoopThread(),
                eventHandlingState.getEventCounter(),
                eventHandlingState.getDurationMs()
            );
            // Rethrow the exception raised by listeners on the event loop thread.
            if (eventHandlingState.getSfsException() != null) {
              // The listener's failure surfaces here as if the listener had been called directly
              // on this thread.
              throw eventHandlingState.getSfsException();
            }
            break;
          }

          // This check comes after isDone, so an event that finishes right at the deadline still
          // counts as handled. The posted task is not cancelled and may still notify listeners
          // later.
          if (new Date().after(eventHandlingDeadline)) {
            throw new IllegalStateException(
                ErrorMessage.withContext(
                    "Dispatching event on target thread."
                        + " event: %s,"
                        + " currentThread: %s,"
                        + " targetThread: %s,"
                        + " eventCounter: %d.",
                    event,
                    Thread.currentThread(),
                    handler.getEventLoopThread(),
                    eventHandlingState.getEventCounter()
                ).withCause(
                    "Dispatch took too much time."
                        + " maxDispatchDurationMs: %d,"
                        + " dispatchDurationMs: %d.",
                    EVENT_HANDLING_MAX_DURATION_MS,
                    eventHandlingState.getDurationMs()
                ).withSolution(
                    "Check if target thread didn't stall or encountered exception that stopped "
                        + "its event loop."
                ).toString()
            );
          }
        }
      } catch (InterruptedException e) {
        // After this warning, dispatch returns normally. The posted task remains queued and may
        // still run.
        logger.warn(
            ErrorMessage.withContext(
                "Dispatching event on target thread."
                    + " event: %s,"
                    + " currentThread: %s,"
                    + " targetThread: %s,"
                    + " eventCounter: %d.",
                event,
                Thread.currentThread(),
                handler.getEventLoopThread(),
                eventHandlingState.getEventCounter()
            ).withCause(
                "Dispatch was interrupted while waiting for other thread to complete event "
                    + "handling."
                    + " (SmartFox probably interrupted current thread, because it was handling"
                    + " event for too long)"
                    + " dispatchDurationMs: %d,"
                    + " exception: %s.",
                eventHandlingState.getDurationMs(),
                new ExceptionPrinter(e)
            ).withSolution(
                "Check if target thread didn't stall or encountered exception that stopped "
                    + "its event loop."
            ).toString()
        );
      } finally {
        // Releases the lock taken before posting, which awaitUntil reacquired, on every exit path,
        // including both throws.
        lock.unlock();
      }
    }
  }

  /**
   * Per-dispatch record shared between the caller and its posted task. Its mutable fields are not
   * volatile and rely on the enclosing lock for visibility.
   */
  private class EventHandlingState {
    private boolean done;
    private SFSException sfsException;
    /**
     * Assigned once at construction and used only for logging.
     */
    private int eventCounter;
    private long startTimeMs;

    public EventHandlingState(int eventCounter) {
      this.eventCounter = eventCounter;
      this.startTimeMs = System.currentTimeMillis();
    }

    public int getEventCounter() {
      return eventCounter;
    }

    public long getStartTimeMs() {
      return startTimeMs;
    }

    /**
     * Time elapsed since this state was created, recomputed on each call. For example, with a
     * start of 1000 and a current time of 1250, it returns 250.
     */
    public long getDurationMs() {
      return System.currentTimeMillis() - startTimeMs;
    }

    public boolean isDone() {
      return done;
    }

    /**
     * Called only in the posted task's finally block, so the caller is released whether or not
     * listeners failed.
     */
    public void markAsDone() {
      this.done = true;
    }

    public SFSException getSfsException() {
      return sfsException;
    }

    /**
     * Left null when listeners succeed, which the caller reads as "no exception to rethrow".
     */
    public void setSfsException(SFSException sfsException) {
      this.sfsException = sfsException;
    }
  }
}
