package com.dalvanix.services.request;

import com.dalvanix.beans.UserDevice;

/**
 * The API key is set by the caller rather than read from the stored user.
 */
public class LoginByApiKeyRequest {

	private String		apiKey;

	private UserDevice	device;

	public String getApiKey() {
		return apiKey;
	}

	public UserDevice getDevice() {
		return device;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setDevice(UserDevice device) {
		this.device = device;
	}
}
