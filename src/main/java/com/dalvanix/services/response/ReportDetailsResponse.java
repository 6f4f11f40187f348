/*
 * Response wrapping a single ReportDetails object as data, plus the message and count inherited
 * from ResponsePacket.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.ReportDetails;

public class ReportDetailsResponse extends ResponsePacket {
    private ReportDetails data;

    public ReportDetails getData() {
        return data;
    }

    public void setData(ReportDetails data) {
        this.data = data;
    }

}
