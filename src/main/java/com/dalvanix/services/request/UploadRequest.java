package com.dalvanix.services.request;

public class UploadRequest {

	/**
	 * Recognised values for type. The file content itself is held as a string in binary.
	 */
	public static final String	TYPE_MP3		= "mp3";
	public static final String	TYPE_IMAGE		= "image";
	public static final String	TYPE_VIDEO		= "video";
	public static final String	TYPE_PROFILE	= "profile";

	private String				binary;

	private String				type;

	private String				ext;

	public String getBinary() {
		return binary;
	}

	public String getExt() {
		return ext;
	}

	public String getType() {
		return type;
	}

	public void setBinary(String binary) {
		this.binary = binary;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public void setType(String type) {
		this.type = type;
	}
}
