/*
 * Makes subclasses supply both the string-body success and failure callbacks.
 */
package com.android.http;

public abstract class JsonResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	
	@Override
	public abstract void onSuccess(String raw);

	@Override
	public abstract void onFailure(Throwable e, String raw);

}
