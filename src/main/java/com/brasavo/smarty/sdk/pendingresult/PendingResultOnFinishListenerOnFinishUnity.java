/*
 * Bridges a finish event to a DelegateCallbackOO: onFinish runs delegate.call with the result and
 * error through Sync.run under a Profiler, then logs the profile. Equality and hashing use only
 * the constructor's int and ignore the delegate.
 */
package com.brasavo.smarty.sdk.pendingresult;

import com.brasavo.smarty.sdk.Error;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the raw OnFinishListener type, so onFinish takes the result as Object and hands it to
 * the delegate without any cast.
 */
public class PendingResultOnFinishListenerOnFinishUnity implements PendingResult.OnFinishListener
{
	public static final Logger logger = LoggerFactory.getLogger( PendingResult.OnFinishListener.class );


	private int hashCode;
	private DelegateCallbackOO delegate;


	public PendingResultOnFinishListenerOnFinishUnity( int hashCode, DelegateCallbackOO delegate )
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

		PendingResultOnFinishListenerOnFinishUnity that = (PendingResultOnFinishListenerOnFinishUnity)o;

		// Two wrappers with the same number but different delegates compare equal.
		return hashCode == that.hashCode;
	}


	@Override
	public void onFinish( final Object result, final Error error )
	{
		Profiler profiler = new Profiler( "PendingResultOnFinishListenerOnFinishUnity.onFinish", logger.isTraceEnabled() );

		Sync.run(
			new Sync.Func<Void, RuntimeException>()
			{
				@Override
				public Void apply() throws RuntimeException
				{
					delegate.call( result, error );

					return null;
				}
			},
			RuntimeException.class,
			profiler
		);

		profiler.log( logger );
	}

	public DelegateCallbackOO getDelegate()
	{
		return delegate;
	}
}
