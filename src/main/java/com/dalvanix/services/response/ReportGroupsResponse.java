/*
 * Response whose data is an array of ReportGroup entries, beside ResponsePacket's message and
 * count.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.ReportGroup;

public class ReportGroupsResponse extends ResponsePacket {
    private ReportGroup[] data;

    public ReportGroup[] getData() {
        return data;
    }

    public void setData(ReportGroup[] data) {
        this.data = data;
    }

}
