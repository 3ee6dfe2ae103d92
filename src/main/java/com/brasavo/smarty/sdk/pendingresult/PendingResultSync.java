/*
 * Static entry points that perform each PendingResult operation on the UI thread via
 * Sync.runOnUIThread and profile it. Every method follows the same order: build a Profiler named
 * after the operation with the current trace flag, wrap the single call in a Sync.Func, pass that
 * with RuntimeException.class and the profiler to Sync.runOnUIThread, then log the profile and
 * return what the Func produced. The two setters also log the listener argument.
 */
package com.brasavo.smarty.sdk.pendingresult;

import com.brasavo.smarty.sdk.Error;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingResultSync
{
	/**
	 * All methods log under the PendingResult interface's name rather than this class.
	 */
	public static final Logger logger = LoggerFactory.getLogger( PendingResult.class );


	/**
	 * pendingResult is the target result. Every method here forwards exactly one call on it.
	 */
	public static <ResultType> void cancel( final PendingResult<ResultType> pendingResult )
	{
		Profiler profiler = new Profiler( "PendingResult.cancel", logger.isTraceEnabled() );

		// A Void Func returns null, and the value from runOnUIThread is not used for operations
		// without a result.
		Sync.runOnUIThread(
			new Sync.Func<Void, RuntimeException>()
			{
				@Override public Void apply()
				{
					pendingResult.cancel();
					return null;
				}
			},
			RuntimeException.class,
			profiler
		);

		profiler.log( logger );
	}

	public static <ResultType> Error getError( final PendingResult<ResultType> pendingResult )
	{
		Profiler profiler = new Profiler( "PendingResult.getError", logger.isTraceEnabled() );

		Error returnValue = Sync.runOnUIThread(
			new Sync.Func<Error, RuntimeException>()
			{
				@Override public Error apply()
				{
					return pendingResult.getError();
				}
			},
			RuntimeException.class,
			profiler
		);

		// Logged only after the value has come back from runOnUIThread, then returned unchanged.
		profiler.log( logger );

		return returnValue;
	}

	public static <ResultType> PendingResult.OnCancelListener getOnCancelListener( final PendingResult<ResultType> pendingResult )
	{
		Profiler profiler = new Profiler( "PendingResult.getOnCancelListener", logger.isTraceEnabled() );

		PendingResult.OnCancelListener returnValue = Sync.runOnUIThread(
			new Sync.Func<PendingResult.OnCancelListener, RuntimeException>()
			{
				@Override public PendingResult.OnCancelListener apply()
				{
					return pendingResult.getOnCancelListener();
				}
			},
			RuntimeException.class,
			profiler
		);

		profiler.log( logger );

		return returnValue;
	}

	/**
	 * Returns the listener held by pendingResult itself; for a PendingResultConverter that is the
	 * wrapper's own field, not the one it put on the source.
	 */
	public static <ResultType> PendingResult.OnFinishListener<ResultType> getOnFinishListener( final PendingResult<ResultType> pendingResult )
	{
		Profiler profiler = new Profiler( "PendingResult.getOnFinishListener", logger.isTraceEnabled() );

		PendingResult.OnFinishListener<ResultType> returnValue = Sync.runOnUIThread(
			new Sync.Func<PendingResult.OnFinishListener<ResultType>, RuntimeException>()
			{
				@Override public PendingResult.OnFinishListener<ResultType> apply()
				{
					return pendingResult.getOnFinishListener();
				}
			},
			RuntimeException.class,
			profiler
		);

		profiler.log( logger );

		return returnValue;
	}

	public static <ResultType> ResultType getResult( final PendingResult<ResultType> pendingResult )
	{
		Profiler profiler = new Profiler( "PendingResult.getResult", logger.isTraceEnabled() );

		// For a PendingResultConverter, getResult also runs its Converter inside this Func.
		ResultType returnValue = Sync.runOnUIThread(
			new Sync.Func<ResultType, RuntimeException>()
			{
				@Override public ResultType apply()
				{
					return pendingResult.getResult();
				}
			},
			RuntimeException.class,
			profiler
		);

		profiler.log( logger );

		return returnValue;
	}

	public static <ResultType> boolean isCancelled( final PendingResult<ResultType> pendingResult )
	{
		Profiler profiler = new Profiler( "PendingResult.isCancelled", logger.isTraceEnabled() );

		// The Boolean from runOnUIThread is auto-unboxed here; a null would raise a
		// NullPointerException in this method.
		boolean returnValue = Sync.runOnUIThread(
			new Sync.Func<Boolean, RuntimeException>()
			{
				@Override public Boolean apply()
				{
					return pendingResult.isCancelled();
				}
			},
			RuntimeException.class,
			profiler
		);

		profiler.log( logger );

		return returnValue;
	}

	public static <ResultType> boolean isDone( final PendingResult<ResultType> pendingResult )
	{
		Profiler profiler = new Profiler( "PendingResult.isDone", logger.isTraceEnabled() );

		// Same unboxing as in isCancelled.
		boolean returnValue = Sync.runOnUIThread(
			new Sync.Func<Boolean, RuntimeException>()
			{
				@Override public Boolean apply()
				{
					return pendingResult.isDone();
				}
			},
			RuntimeException.class,
			profiler
		);

		profiler.log( logger );

		return returnValue;
	}

	/**
	 * When pendingResult is a PendingResultConverter, the listener lands on its source, not on the
	 * converter itself.
	 */
	public static <ResultType> void setOnCancelListener( final PendingResult<ResultType> pendingResult, final PendingResult.OnCancelListener listener )
	{
		Profiler profiler = new Profiler( "PendingResult.setOnCancelListener", logger.isTraceEnabled() );

		Sync.runOnUIThread(
			new Sync.Func<Void, RuntimeException>()
			{
				@Override public Void apply()
				{
					pendingResult.setOnCancelListener( listener );
					return null;
				}
			},
			RuntimeException.class,
			profiler
		);

		// Logging listener uses its toString. For the Unity wrappers the default form prints the
		// supplied hashCode in hex, since hashCode is overridden.
		profiler.log( logger, "arg0: {}", listener );
	}

	/**
	 * The type parameter ties the listener to pendingResult's result type, unlike the raw Unity
	 * finish wrapper.
	 */
	public static <ResultType> void setOnFinishListener( final PendingResult<ResultType> pendingResult, final PendingResult.OnFinishListener<ResultType> listener )
	{
		Profiler profiler = new Profiler( "PendingResult.setOnFinishListener", logger.isTraceEnabled() );

		Sync.runOnUIThread(
			new Sync.Func<Void, RuntimeException>()
			{
				@Override public Void apply()
				{
					pendingResult.setOnFinishListener( listener );
					return null;
				}
			},
			RuntimeException.class,
			profiler
		);

		// Logs the listener the same way as setOnCancelListener.
		profiler.log( logger, "arg0: {}", listener );
	}
}
