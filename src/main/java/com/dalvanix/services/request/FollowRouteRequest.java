/*
 * setPoints keeps the caller's array itself, so edits made to it before sending go along; points
 * is null until set.
 */
package com.dalvanix.services.request;

import android.content.Context;

/**
 * Asks for a route between points, each "lat,lng".
 */
public class FollowRouteRequest extends ApiKeyRequest {

	private String[] points;

	public FollowRouteRequest(Context context) {
		super(context);
	}

	public void setPoints(String[] points) {
		this.points = points;
	}
}
