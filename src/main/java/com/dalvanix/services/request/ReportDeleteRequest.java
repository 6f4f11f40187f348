/*
 * The id is a String, the same type as ReportList ids; it stays null until setId.
 */
package com.dalvanix.services.request;

import android.content.Context;

/**
 * Deletes one archived report by id.
 */
public class ReportDeleteRequest extends ApiKeyRequest {

	private String id;

	public ReportDeleteRequest(Context context) {
		super(context);
	}

	public void setId(String id) {
		this.id = id;
	}
}
