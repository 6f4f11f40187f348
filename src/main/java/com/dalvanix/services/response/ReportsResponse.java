/*
 * Response carrying an array of Report objects as data, plus the inherited message and count.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.Report;

public class ReportsResponse extends ResponsePacket {
    private Report[] data;

    public Report[] getData() {
        return data;
    }

    public void setData(Report[] data) {
        this.data = data;
    }

}
