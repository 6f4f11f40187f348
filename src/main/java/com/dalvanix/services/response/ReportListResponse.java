/*
 * Response whose data is an array of ReportList items, with ResponsePacket's message and count.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.ReportList;

public class ReportListResponse extends ResponsePacket {
    private ReportList[] data;

    public ReportList[] getData() {
        return data;
    }

    public void setData(ReportList[] data) {
        this.data = data;
    }

}
