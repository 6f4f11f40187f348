package com.dalvanix.services.request;

import android.content.Context;

import java.util.ArrayList;

/**
 * Adds a list of double arrays to the API key fields. The list can be set but is not read here.
 */
public class AddressRequest extends ApiKeyRequest{

	private ArrayList<double[]> latlngs;

	public AddressRequest(Context context) {
		super(context);
	}

	/**
	 * Only delegates, so the server id comes from ApiKeyRequest.
	 */
	@Override
	public int getServerId() {
		return super.getServerId();
	}

	public void setLatlngs(ArrayList<double[]> latlngs) {
		this.latlngs = latlngs;
	}

}
