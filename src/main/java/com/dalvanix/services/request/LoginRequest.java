/*
 * Extends nothing and takes no Context; all fields start null and have only setters, and setDevice
 * keeps the caller's UserDevice object itself.
 */
package com.dalvanix.services.request;

import com.dalvanix.beans.UserDevice;

/**
 * Logs in by username and password; carries the device so the server can push to it.
 */
public class LoginRequest {

	private String		username;

	private String		password;

	private UserDevice	device;

	public void setDevice(UserDevice device) {
		this.device = device;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
