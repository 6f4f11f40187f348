package com.dalvanix.services.request;

import android.content.Context;

import com.dalvanix.beans.UserDevice;

public class UpdateSettingRequest extends ApiKeyRequest {

	/**
	 * Defaults to false and has no getter.
	 */
	private boolean				notification;

	/**
	 * Sent as "km,l,c" unless setUnites replaces it.
	 */
	private String				unites	= "km,l,c";

	private String				timezone;

	private String				mapIcon;

	private String				rememberMapPosition;

	/**
	 * Has a setter but no getter.
	 */
	private UserDevice			device;

	public UpdateSettingRequest(Context context) {
		super(context);

	}

	public String getMapIcon() {
		return mapIcon;
	}

	public String getRememberMapPosition() {
		return rememberMapPosition;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getUnites() {
		return unites;
	}

	public void setDevice(UserDevice device) {
		this.device = device;
	}

	public void setMapIcon(String mapIcon) {
		this.mapIcon = mapIcon;
	}

	public void setNotification(boolean notification) {
		this.notification = notification;
	}

	public void setRememberMapPosition(String rememberMapPosition) {
		this.rememberMapPosition = rememberMapPosition;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void setUnites(String unites) {
		this.unites = unites;
	}
}
