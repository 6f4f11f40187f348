// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which is not served here: a crash
// report kit that keeps the user it is told about and sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static String userIdentifier;
    private static String userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
