/*
 * The boxed Integer fields stay null until set, but the setters take int, so a value once set
 * cannot be cleared back to null.
 */
package com.dalvanix.services.request;

/**
 * Paging fields of list requests: the first row, the row count and an optional search text. Gson
 * leaves the unset ones out.
 */
public class LimitPacket {

	private Integer offset;

	private Integer limit;

	private String searchKey;

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}
}
