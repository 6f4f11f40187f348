package com.dalvanix.services.request;

import com.dalvanix.beans.SmsCode;

/**
 * Does not extend ApiKeyRequest, so it carries no API key or server id. It holds only credentials
 * and an SmsCode.
 */
public class ForgetPasswordRequest {

	private String		username;

	private String		password;

	private SmsCode		smsCode;

	public String getPassword() {
		return password;
	}

	public SmsCode getSmsCode() {
		return smsCode;
	}

	public String getUsername() {
		return username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSmsCode(SmsCode smsCode) {
		this.smsCode = smsCode;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
