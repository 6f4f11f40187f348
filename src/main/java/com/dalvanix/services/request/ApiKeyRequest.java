package com.dalvanix.services.request;

import android.content.Context;

import com.dalvanix.beans.User;
import com.dalvanix.gps.App;
import com.dalvanix.services.response.AboutUsResponse;
import com.dalvanix.services.response.EventsDataResponse;
import com.dalvanix.services.response.ReportDetailsResponse;
import com.dalvanix.services.response.ReportListResponse;
import com.dalvanix.services.response.ReportsResponse;
import com.dalvanix.services.response.TrackersListResponse;

/**
 * Base for requests that carry the user's API key and server id. Both are copied from the stored
 * user when the request is constructed.
 */
public class ApiKeyRequest extends LimitPacket {

	/**
	 * True only for the six response classes listed.
	 */
	public static boolean shouldRetry(Class<?> cls) {
		return cls.equals(AboutUsResponse.class)
				|| cls.equals(ReportsResponse.class)
				|| cls.equals(ReportDetailsResponse.class)
				|| cls.equals(EventsDataResponse.class)
				|| cls.equals(TrackersListResponse.class)
				|| cls.equals(ReportListResponse.class);
	}

	private String apiKey;

	private String lang;

	/**
	 * Stays 1 when there is no stored user or the user has no server.
	 */
	private int serverId = 1;

	public ApiKeyRequest(Context context) {
		User user = App.getUser(context);
		if (user != null) {
			setApiKey(user.getApiKey());
			if (user.getServer() != null) {
				setServerId(user.getServer().getId());
			}
		}
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getLang() {
		return lang;
	}

	public int getServerId() {
		return serverId;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	/**
	 * Returns only the API key, which is null when no user is stored.
	 */
	@Override
	public String toString() {

		return apiKey;
	}

}
