/*
 * Runs a callback and lets only its declared exception type propagate, either directly on the
 * calling thread or on the Android main thread. runOnUIThread posts the callback to the main
 * looper and waits briefly; if the main thread has not run it by then, the caller takes the
 * callback back and runs it itself. A Result holder carries the value or the declared exception
 * back to the caller. A Lock flag, read and written only under its monitor, lets just one of the
 * two threads run the callback. Profiler sections nest, with "UIThreadSync" around "Run".
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync {
	private static final Logger logger = LoggerFactory.getLogger(Sync.class);

	private static final Looper uiThreadLooper = Looper.getMainLooper();
	private static final Thread uiThread = uiThreadLooper.getThread();
	private static final Handler uiThreadHandler = new Handler(uiThreadLooper);

	/**
	 * Receives from runInternal either the return value on success or the declared exception type,
	 * never both, so the caller can rethrow after the lock and profiler are released.
	 */
	private static class Result<ResultType, ExceptionType extends Throwable> {
		private ResultType result;
		private ExceptionType exception;
	}

	private static class Lock {
		/**
		 * True until one thread claims the callback; flipped only while holding this object's
		 * monitor.
		 */
		private boolean blocked = true;
	}

	public interface Func<ResultType, ExceptionType extends Throwable> {
		ResultType apply() throws ExceptionType;
	}

	/**
	 * Same exception sorting as runOnUIThread, but always on the current thread with no posting or
	 * waiting.
	 */
	public static <ResultType, ExceptionType extends Throwable> ResultType run(Func<ResultType, ExceptionType> fn,
																			   Class<ExceptionType> fnExceptionClass,
																			   Profiler profiler) throws ExceptionType {
		Result<ResultType, ExceptionType> result = new Result<>();

		runInternal(fn, fnExceptionClass, result, profiler);

		if (result.exception != null) {
			throw result.exception;
		}

		return result.result;
	}

	public static <ResultType, ExceptionType extends Throwable> ResultType runOnUIThread(Func<ResultType, ExceptionType> fn,
																						 Class<ExceptionType> fnExceptionClass,
																						 Profiler profiler) throws ExceptionType {
		Result<ResultType, ExceptionType> result = new Result<>();

		try {

			profiler.begin("UIThreadSync");

			// On the main thread a post could not run while this thread blocks in wait, so it
			// would only burn the timeout before running inline anyway.
			if (uiThread.equals(Thread.currentThread())) {
				runInternal(fn, fnExceptionClass, result, profiler);
			}
			else {

				final Lock lockObject = new Lock();

				// Holding the monitor from before the post until wait releases it keeps the
				// runnable from notifying before the caller is actually waiting.
				synchronized (lockObject) {

					Runnable postedRunnable = new Runnable() {
						@Override
						public void run() {
							synchronized (lockObject) {

								// The caller timed out, unblocked itself and ran fn.
								if (!lockObject.blocked) {
									return;
								}

								runInternal(fn, fnExceptionClass, result, profiler);

								lockObject.blocked = false;
								lockObject.notify();
							}
						}
					};

					// Handler.post returns false when the message cannot be queued, for example
					// while the looper is quitting.
					if (!uiThreadHandler.post(postedRunnable)) {
						throw new RuntimeException("Posting message to ui thread failed.");
					}

					try {

						final int timeoutMillis = 100;
						// A single wait with no loop: it returns on notify, timeout or a spurious
						// wakeup. The blocked flag decides the outcome, so an early wakeup is
						// handled like a timeout.
						lockObject.wait(timeoutMillis);

						if (lockObject.blocked) {
							logger.error("UI thread is probably stall (didn't respond in {}ms). Posting message on current thread instead.\n" +
											"currentThreadStackTrace:\n{}\n" +
											"uiThreadStackTrace:\n{}",
									timeoutMillis,
									new StackTracePrinter(Thread.currentThread().getStackTrace(), 4),
									new StackTracePrinter(uiThread.getStackTrace(), 4));
							// Under the lock: a runnable already taken off the queue sees it and skips fn.
							lockObject.blocked = false;
							// Drops the post if it is still queued, so a stalled main thread that
							// recovers later does not even enter the runnable.
							uiThreadHandler.removeCallbacks(postedRunnable);

							runInternal(fn, fnExceptionClass, result, profiler);
						}
					}
					catch (InterruptedException exc) {
						throw new RuntimeException("Posting message to ui thread was interrupted.", exc);
					}

				}

			}

		}
		finally {
			profiler.end();
		}

		// The declared exception is rethrown only after the finally block has closed the profiler
		// section.
		if (result.exception != null) {
			throw result.exception;
		}

		return result.result;
	}

	/**
	 * Catches every Throwable. Declared-type failures are stored for the caller. Anything else is
	 * logged and wrapped; for example, with IOException declared, an IllegalStateException from fn
	 * becomes a RuntimeException thrown here.
	 */
	private static <ResultType, ExceptionType extends Throwable> void runInternal(Func<ResultType, ExceptionType> fn,
																				  Class<ExceptionType> fnExceptionClass,
																				  Result<ResultType, ExceptionType> result,
																				  Profiler profiler) {
		try {

			profiler.begin("Run");

			try {
				result.result = fn.apply();
			}
			catch (Throwable exc) {
				if (fnExceptionClass.isInstance(exc)) {
					result.exception = fnExceptionClass.cast(exc);
				}
				else {
					//unexpected exception
					logger.error("Encountered unexpected exception.", exc);
					throw new RuntimeException("Unexpected exception", exc);
				}
			}

		}
		finally {
			profiler.end();
		}
	}
}
