/*
 * Serializable with serialVersionUID fixed at 1; both names are read-only and null when absent.
 */
package com.dalvanix.beans;

import java.io.Serializable;

/**
 * The user's names, held by User.info.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fname, lname;

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }
}
