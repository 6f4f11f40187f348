/*
 * setIds keeps the caller's array itself; ids stays null until set.
 */
package com.dalvanix.services.request;

import android.content.Context;

/**
 * Asks for the progress of the archived reports with these ids.
 */
public class ReportsStatusRequest extends ApiKeyRequest {

	private String[] ids;

	public ReportsStatusRequest(Context context) {
		super(context);
	}

	public void setIds(String[] ids) {
		this.ids = ids;
	}
}
