/*
 * imei stays null until setImei; the constructor only hands the context to ApiKeyRequest.
 */
package com.dalvanix.services.request;

import android.content.Context;

/**
 * Asks for the sensors of one unit.
 */
public class SensorRequest extends ApiKeyRequest {

	private String imei;

	public SensorRequest(Context context) {
		super(context);
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
