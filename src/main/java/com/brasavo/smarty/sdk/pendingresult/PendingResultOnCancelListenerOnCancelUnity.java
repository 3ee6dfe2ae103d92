/*
 * Bridges a cancel event to a DelegateCallback: onCancel builds a Profiler, runs delegate.call
 * through Sync.run with it, then logs the profile. Identity rests only on the int given to the
 * constructor, so two instances with the same number are equal and hash alike whatever their
 * delegates.
 */
package com.brasavo.smarty.sdk.pendingresult;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallback;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingResultOnCancelListenerOnCancelUnity implements PendingResult.OnCancelListener
{
	/**
	 * Named after the OnCancelListener interface, not this class, so output goes to that logger's
	 * category.
	 */
	public static final Logger logger = LoggerFactory.getLogger( PendingResult.OnCancelListener.class );


	private int hashCode;
	private DelegateCallback delegate;


	public PendingResultOnCancelListenerOnCancelUnity( int hashCode, DelegateCallback delegate )
	{
		this.hashCode = hashCode;
		this.delegate = delegate;
	}

	@Override
	public int hashCode()
	{
		return hashCode;
	}

	@Override
	public boolean equals( Object o )
	{
		if( this == o ) return true;
		if( o == null || getClass() != o.getClass() ) return false;

		PendingResultOnCancelListenerOnCancelUnity that = (PendingResultOnCancelListenerOnCancelUnity)o;

		return hashCode == that.hashCode;
	}


	@Override
	public void onCancel()
	{
		// The second argument is whether trace logging is enabled at this moment.
		Profiler profiler = new Profiler( "PendingResultOnCancelListenerOnCancelUnity.onCancel", logger.isTraceEnabled() );

		Sync.run(
			new Sync.Func<Void, RuntimeException>()
			{
				@Override
				public Void apply() throws RuntimeException
				{
					delegate.call();

					return null;
				}
			},
			RuntimeException.class,
			profiler
		);

		profiler.log( logger );
	}

	public DelegateCallback getDelegate()
	{
		return delegate;
	}
}
