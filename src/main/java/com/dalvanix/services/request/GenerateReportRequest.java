package com.dalvanix.services.request;

import android.content.Context;

import com.dalvanix.beans.ReportCriteria;

/**
 * Report name, action and criteria are all sent along with the inherited API key and server id.
 */
public class GenerateReportRequest extends ApiKeyRequest {

	private ReportCriteria	reportCriteria;

	private String			reportName;

	private String			reportAction;

	public GenerateReportRequest(Context context) {
		super(context);
	}

	public String getReportAction() {
		return reportAction;
	}

	public ReportCriteria getReportCriteria() {
		return reportCriteria;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportAction(String reportAction) {
		this.reportAction = reportAction;
	}

	public void setReportCriteria(ReportCriteria reportCriteria) {
		this.reportCriteria = reportCriteria;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

}
