package com.dalvanix.services.request;

import android.content.Context;

/**
 * Pairs a command string with an IMEI, and inherits the key and server id.
 */
public class CommandRequest extends ApiKeyRequest{

	private String command;
	private String imei;

	public CommandRequest(Context context) {
		super(context);
	}

	public String getCommand() {
		return command;
	}

	public String getImei() {
		return imei;
	}

	@Override
	public int getServerId() {
		return super.getServerId();
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

}
