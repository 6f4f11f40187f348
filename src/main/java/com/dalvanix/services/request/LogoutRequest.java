package com.dalvanix.services.request;

import com.dalvanix.beans.UserDevice;

/**
 * Carries no API key, only the device and user id.
 */
public class LogoutRequest {
	private UserDevice device;
	private long userId;

	public UserDevice getDevice() {
		return device;
	}

	public long getUserId() {
		return userId;
	}

	public void setDevice(UserDevice device) {
		this.device = device;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}
