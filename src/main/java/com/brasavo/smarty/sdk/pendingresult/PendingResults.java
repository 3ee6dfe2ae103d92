/*
 * Attaches a finish listener, or, if the result is already done, calls it at once with the current
 * result and error instead.
 */
package com.brasavo.smarty.sdk.pendingresult;

public class PendingResults
{
	public static <ResultType> void setOnFinishListenerOrNotifyIfDone( PendingResult<ResultType> result, PendingResult.OnFinishListener<ResultType> listener )
	{
		if( result.isDone() )
		{
			if( listener != null ) listener.onFinish( result.getResult(), result.getError() );
		}
		else
		{
			result.setOnFinishListener( listener );
		}
	}
}
