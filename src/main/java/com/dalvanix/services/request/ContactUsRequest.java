/*
 * Every field starts null and has only a setter, so the caller fills the form piece by piece and
 * nothing here reads it back; the constructor only passes the context on to ApiKeyRequest.
 */
package com.dalvanix.services.request;

import android.content.Context;

/**
 * A message from the contact form, sent with the API key fields.
 */
public class ContactUsRequest extends ApiKeyRequest {

	private String username;

	private String email;

	private String fname;

	private String lname;

	private String title;

	private String message;

	private String type;

	public ContactUsRequest(Context context) {
		super(context);
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
