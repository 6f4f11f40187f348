package com.dalvanix.services.request;

import android.content.Context;

public class SmsRequest extends ApiKeyRequest {

	/**
	 * Recognised values for type. The setter accepts any string.
	 */
	public static final String	TYPE_USER	= "User";
	public static final String	TYPE_DRIVER	= "Driver";
	public static final String	TYPE_OBJECT	= "Object";

	private String				type;

	private String				message;

	private String				number;

	public SmsRequest(Context context) {
		super(context);
	}

	public String getMessage() {
		return message;
	}

	public String getNumber() {
		return number;
	}

	public String getType() {
		return type;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setType(String type) {
		this.type = type;
	}

}
