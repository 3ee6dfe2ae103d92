/*
 * Runs one server request as a task and turns its reply into a typed result. run makes this object
 * the request's response handler before handing the request to the sender, so the reply comes back
 * through onResponse. On success the reply's params go through the ResultConverter, and on failure
 * the reply's error is passed on. If the task was cancelled in the meantime, that outcome goes to
 * the optional cancel handler and cancellingComplete is called instead of done.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.tasks.AbstractTask;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;

class RequestTask<ResultType> extends AbstractTask<ResultType> implements ResponseHandler {

	public interface ResultConverter<ResultType> {
		ResultType convert(ISFSObject params);
	}

	private RequestSender requestSender;
	private Request request;
	private ResultConverter<ResultType> resultConverter;
	private PendingResult.OnFinishListener<ResultType> cancelHandler;

	public RequestTask(Request request, RequestSender requestSender, ResultConverter<ResultType> resultConverter) {
		this.request = request;
		this.resultConverter = resultConverter;
		this.requestSender = requestSender;
	}

	@Override
	public void run() {
		// Set before sending so that the reply is routed to onResponse.
		request.setResponseHandler(this);
		requestSender.sendRequest(request);
	}

	@Override
	public void setParam(Object param) {
	}

	public void setCancelHandler(PendingResult.OnFinishListener<ResultType> cancelHandler) {
		this.cancelHandler = cancelHandler;
	}

	/**
	 * Nothing is aborted on cancel: the request stays in flight, and its reply still reaches
	 * onResponse, which checks isCancelled.
	 */
	@Override
	protected void performCancel() {
	}

	@Override
	public void onResponse(Request request, Response response) {
		if (isCancelled()) {
			if (response.isSuccess()) {
				ResultType result = resultConverter.convert(response.getParams());
				handleCancel(result, null);
			} else {
				handleCancel(null, response.getError());
			}
			cancellingComplete();
		} else {
			if (response.isSuccess()) {
				ResultType result = resultConverter.convert(response.getParams());
				done(result, null);
			} else {
				done(null, response.getError());
			}
		}
	}

	private void handleCancel(ResultType result, Error cancelErr) {
		if (cancelHandler != null) {
			cancelHandler.onFinish(result, cancelErr);
		}
	}

	@Override
	public String toString() {
		return String.format("%s (request: %s)", getClass().getSimpleName(), request.getName());
	}
}
