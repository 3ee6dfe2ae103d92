/*
 * Declares a handle for an operation that finishes later with either a result or an Error, with
 * polling accessors, cancellation, and one settable listener slot each for finish and cancel
 * events.
 */
package com.brasavo.smarty.sdk.pendingresult;

import com.brasavo.smarty.sdk.Error;

public interface PendingResult<ResultType>
{
	public static interface OnCancelListener
	{
		public void onCancel();
	}


	public static interface OnFinishListener<ResultType>
	{
		public void onFinish( ResultType result, Error error );
	}


	public boolean isDone();

	public boolean isCancelled();

	public void cancel();


	public ResultType getResult();

	public Error getError();


	public OnFinishListener<ResultType> getOnFinishListener();

	public void setOnFinishListener( OnFinishListener<ResultType> onFinishListener );


	public OnCancelListener getOnCancelListener();

	public void setOnCancelListener( OnCancelListener onCancelListener );
}
