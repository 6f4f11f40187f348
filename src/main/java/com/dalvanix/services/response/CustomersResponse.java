/*
 * Response whose data is an array of Customer records, added to ResponsePacket's message and
 * count.
 */
package com.dalvanix.services.response;

import com.dalvanix.beans.Customer;

public class CustomersResponse extends ResponsePacket {
    private Customer[] data;

    public Customer[] getData() {
        return data;
    }

    public void setData(Customer[] data) {
        this.data = data;
    }

}
