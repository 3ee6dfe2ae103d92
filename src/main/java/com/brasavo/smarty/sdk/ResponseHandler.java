/*
 * Callback that receives a Request together with the Response produced for it.
 */
package com.brasavo.smarty.sdk;

interface ResponseHandler {
	void onResponse(Request request, Response response);
}
