package com.dalvanix.services;

/**
 * Callbacks for RequestConnection. A listener is removed once either method has fired.
 */
public abstract interface RequestListener<R> {

	public abstract void failResponse(String apiName, Class<?> cls, RequestListener<R> listener, Object prm);

	public abstract void successResponse(R response, String apiName, Class<?> cls);

}
