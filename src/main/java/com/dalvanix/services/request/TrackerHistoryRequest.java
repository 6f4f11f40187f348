package com.dalvanix.services.request;

import android.content.Context;

public class TrackerHistoryRequest extends ApiKeyRequest{

	private String	imei;
	private String	dateFrom;
	private String	dateTo;
	/**
	 * Defaults to 1 until setMinStop is called. The dates are strings passed through unparsed.
	 */
	private int		minStop	= 1;

	public TrackerHistoryRequest(Context context) {
		super(context);
	}

	public String getDateFrom() {
		return dateFrom;
	}

	public String getDateTo() {
		return dateTo;
	}

	public String getImei() {
		return imei;
	}

	public int getMinStop() {
		return minStop;
	}

	public void setDateFrom(String dateFrom) {
		this.dateFrom = dateFrom;
	}

	public void setDateTo(String dateTo) {
		this.dateTo = dateTo;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setMinStop(int minStop) {
		this.minStop = minStop;
	}
}
