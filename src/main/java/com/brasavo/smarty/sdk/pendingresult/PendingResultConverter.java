/*
 * Presents a source PendingResult as one of another type by running a Converter on its result. The
 * constructor hooks a finish listener onto the source that converts successful results and passes
 * errors through, forwarding to whatever listener this wrapper holds at that moment. Status
 * checks, cancel and the cancel listener go straight to the source.
 */
package com.brasavo.smarty.sdk.pendingresult;

import com.brasavo.smarty.sdk.Error;

public class PendingResultConverter<SrcResultType, DstResultType> implements PendingResult<DstResultType>
{
	private PendingResult<SrcResultType> result;
	private Converter<SrcResultType, DstResultType> converter;
	private OnFinishListener<DstResultType> onFinishListener;


	public static interface Converter<SrcResultType, DstResultType>
	{
		public DstResultType convert( SrcResultType result );
	}

	public PendingResultConverter( PendingResult<SrcResultType> result, Converter<SrcResultType, DstResultType> converter )
	{
		this.result    = result;
		this.converter = converter;

		// The onFinishListener field is read when the source finishes, not here, so a listener set
		// on this wrapper after construction still receives the event.
		result.setOnFinishListener(
			new OnFinishListener<SrcResultType>()
			{
				@Override public void onFinish( SrcResultType result, Error error )
				{
					if( error == null )
					{
						if( onFinishListener != null ) onFinishListener.onFinish( PendingResultConverter.this.converter.convert( result ), null );
					}
					else
					{
						if( onFinishListener != null ) onFinishListener.onFinish( null, error );
					}
				}
			}
		);
	}

	@Override
	public boolean isDone()
	{
		return result.isDone();
	}

	@Override
	public boolean isCancelled()
	{
		return result.isCancelled();
	}

	@Override
	public void cancel()
	{
		result.cancel();
	}


	@Override
	public DstResultType getResult()
	{
		// Converts anew on each call rather than caching, so the converter runs once per
		// getResult.
		return converter.convert( result.getResult() );
	}

	@Override
	public Error getError()
	{
		return result.getError();
	}


	@Override
	public OnFinishListener<DstResultType> getOnFinishListener()
	{
		return onFinishListener;
	}

	@Override
	public void setOnFinishListener( OnFinishListener<DstResultType> onFinishListener )
	{
		this.onFinishListener = onFinishListener;
	}


	@Override
	public OnCancelListener getOnCancelListener()
	{
		return null; // TODO: get cancel listener
	}

	@Override
	public void setOnCancelListener( OnCancelListener onCancelListener )
	{
		result.setOnCancelListener( onCancelListener );
	}
}
