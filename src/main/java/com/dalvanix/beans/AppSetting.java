/*
 * Plain holder for one app's settings record: a numeric id, app name, description, and minimum and
 * store version strings for Android and iOS. It has only accessors, does no validation, and every
 * field stays null or 0 until set.
 */
package com.dalvanix.beans;

public class AppSetting
{
    private int id;
    private String app;
    private String desc;
    /**
     * Versions are kept as raw strings. Nothing here parses or compares them.
     */
    private String androidMinVersion;
    private String androidStoreVersion;
    private String iOSMinVersion;
    private String iOSStoreVersion;

    public String getAndroidMinVersion()
    {
        return androidMinVersion;
    }

    public String getAndroidStoreVersion()
    {
        return androidStoreVersion;
    }

    public String getApp()
    {
        return app;
    }

    public String getDesc()
    {
        return desc;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Accessor names use the lowercase "i" of the field names.
     */
    public String getiOSMinVersion()
    {
        return iOSMinVersion;
    }

    public String getiOSStoreVersion()
    {
        return iOSStoreVersion;
    }

    public void setAndroidMinVersion(String androidMinVersion)
    {
        this.androidMinVersion = androidMinVersion;
    }

    public void setAndroidStoreVersion(String androidStoreVersion)
    {
        this.androidStoreVersion = androidStoreVersion;
    }

    public void setApp(String app)
    {
        this.app = app;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setiOSMinVersion(String iOSMinVersion)
    {
        this.iOSMinVersion = iOSMinVersion;
    }

    public void setiOSStoreVersion(String iOSStoreVersion)
    {
        this.iOSStoreVersion = iOSStoreVersion;
    }
}
