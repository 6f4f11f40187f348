/*
 * Base for the typed responses: it holds a status message string and an integer count, and each
 * subclass here adds one data field. The constants name known message values, but setMessage
 * accepts any string. Until set, message is null and count is 0.
 */
package com.dalvanix.services.response;

public class ResponsePacket {
    public final static String MESSAGE_ERROR = "error";
    public final static String MESSAGE_SUCCESS = "success";
    public final static String MESSAGE_FAIL = "fail";
    public final static String MESSAGE_INVALID_CODE = "invalid_code";
    public final static String MESSAGE_ACCESS_DENIED = "access_denied";
    public final static String MESSAGE_COMMAND_NOT_SUPPORTED = "command_not_supported";
    public final static String MESSAGE_EMAIL_NOT_FOUND = "email_not_found";
    public final static String MESSAGE_USERNAME_NOT_FOUND = "username_not_found";
    public final static String MESSAGE_PASSWORD_INVALID = "invalid_password";
    public final static String MESSAGE_EMAIL_FOUND = "email_found";
    public final static String MESSAGE_USERNAME_FOUND = "username_found";
    public final static String MESSAGE_GCM_FAIL = "gcm_fail";
    public final static String MESSAGE_REGISTERED_BEFORE = "registered_before";
    /**
     * Null until setMessage is called, so MESSAGE_SUCCESS.equals(getMessage()) is the comparison
     * that cannot throw.
     */
    private String message;
    private int count;


    public int getCount() {
        return count;
    }

    public String getMessage() {
        return message;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
