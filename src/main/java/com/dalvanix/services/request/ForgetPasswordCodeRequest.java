/*
 * Extends nothing and needs no Context, unlike the keyed requests; both fields start null and have
 * only setters.
 */
package com.dalvanix.services.request;

/**
 * Asks the server to text a reset code to the user; message is the SMS text.
 */
public class ForgetPasswordCodeRequest {

	private String	username;

	private String	message;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
