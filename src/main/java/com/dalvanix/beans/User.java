package com.dalvanix.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson reads this from JSON by field name, so renaming a field changes the key it reads. Only
 * apiKey maps to a different key, api_key.
 */
public class User implements Serializable {
    /**
     * Fixed version id: stored User objects can no longer be read by Java deserialization if it
     * changes.
     */
    private static final long serialVersionUID = 1L;
    private long id, managerId;
    private String email;
    @SerializedName("api_key")
    private String apiKey;
    /**
     * The field is spelled latLoginDate, which is also its JSON key, even though the setter
     * parameter is named lastLoginDate.
     */
    private String lastLoginIp, latLoginDate;
    private String privileges, timezone, units, smsCode;
    private String groups, username;
    private boolean active;
    /**
     * smsVerified starts true. When Gson builds the object through the no-arg constructor and the
     * JSON has no such key, it stays true.
     */
    private boolean showHardware, useSms, smsVerified = true;

    private UserInfo info;
    private AppSetting appSetting;
    private UserMap map;
    private ServerConfig server;
    private String[] permissions;

    /**
     * @return the apiKey
     */
    public String getApiKey() {
        return apiKey;
    }

    /**
     * @return the appSetting
     */
    public AppSetting getAppSetting() {
        return appSetting;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return the groups
     */
    public String getGroups() {
        return groups;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @return info
     */
    public UserInfo getInfo() {
        return info;
    }

    /**
     * @return the lastLoginIp
     */
    public String getLastLoginIp() {
        return lastLoginIp;
    }

    /**
     * @return the lastLoginDate
     */
    public String getLatLoginDate() {
        return latLoginDate;
    }

    /**
     * @return the managerId
     */
    public long getManagerId() {
        return managerId;
    }

    /**
     * @return map
     */
    public UserMap getMap() {
        return map;
    }

    /**
     * @return the permissions
     */
    public String[] getPermissions() {
        // Returns the stored array itself, so changes to its elements change this user.
        return permissions;
    }

    /**
     * @return the privileges
     */
    public String getPrivileges() {
        return privileges;
    }

    /**
     * @return the server
     */
    public ServerConfig getServer() {
        return server;
    }

    /**
     * @return the smsCode
     */
    public String getSmsCode() {
        return smsCode;
    }

    /**
     * @return the timezone
     */
    public String getTimezone() {
        return timezone;
    }

    /**
     * @return the units
     */
    public String getUnits() {
        return units;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * @return the showHardware
     */
    public boolean isShowHardware() {
        return showHardware;
    }

    /**
     * @return the smsVerified
     */
    public boolean isSmsVerified() {
        return smsVerified;
    }

    /**
     * @return the useSms
     */
    public boolean isUseSms() {
        return useSms;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @param apiKey the apiKey to set
     */
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * @param appSetting the appSetting to set
     */
    public void setAppSetting(AppSetting appSetting) {
        this.appSetting = appSetting;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @param groups the groups to set
     */
    public void setGroups(String groups) {
        this.groups = groups;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }

    /**
     * @param lastLoginIp the lastLoginIp to set
     */
    public void setLastLoginIp(String lastLoginIp) {
        this.lastLoginIp = lastLoginIp;
    }

    /**
     * @param lastLoginDate the lastLoginDate to set
     */
    public void setLatLoginDate(String lastLoginDate) {
        this.latLoginDate = lastLoginDate;
    }

    /**
     * @param managerId the managerId to set
     */
    public void setManagerId(long managerId) {
        this.managerId = managerId;
    }

    /**
     * @param map
     */
    public void setMap(UserMap map) {
        this.map = map;
    }

    /**
     * @param permissions the permissions to set
     */
    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    /**
     * @param privileges the privileges to set
     */
    public void setPrivileges(String privileges) {
        this.privileges = privileges;
    }

    /**
     * @param server the server to set
     */
    public void setServer(ServerConfig server) {
        this.server = server;
    }

    /**
     * @param showHardware the showHardware to set
     */
    public void setShowHardware(boolean showHardware) {
        this.showHardware = showHardware;
    }

    /**
     * @param smsCode the smsCode to set
     */
    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    /**
     * @param smsVerified the smsVerified to set
     */
    public void setSmsVerified(boolean smsVerified) {
        this.smsVerified = smsVerified;
    }

    /**
     * @param timezone the timezone to set
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * @param units the units to set
     */
    public void setUnits(String units) {
        this.units = units;
    }

    /**
     * @param useSms the useSms to set
     */
    public void setUseSms(boolean useSms) {
        this.useSms = useSms;
    }

    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }
}
