/*
 * Keeps saved logins as a map from string keys to UserLoginHistoryItem. The map is created empty
 * on first get, so getUserHistory never returns null, even after setUserHistory(null).
 */
package com.dalvanix.beans;

import java.util.HashMap;

public class UserLoginHistory {

    private HashMap<String, UserLoginHistoryItem> userHistory;

    public HashMap<String, UserLoginHistoryItem> getUserHistory() {
        if (userHistory == null)
            userHistory = new HashMap<String, UserLoginHistoryItem>();
        return userHistory;
    }

    public void setUserHistory(HashMap<String, UserLoginHistoryItem> userHistory) {
        this.userHistory = userHistory;
    }
}
