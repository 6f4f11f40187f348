/*
 * Only code can be changed; id keeps whatever value was parsed, or 0 if there was none.
 */
package com.dalvanix.beans;

/**
 * The reset code record the server issues on "users/forgetPasswordRequest". It is sent back on
 * "users/forgetPassword" with the code the user typed.
 */
public class SmsCode {
    private long id;
    private String code;

    public void setCode(String code) {
        this.code = code;
    }
}
