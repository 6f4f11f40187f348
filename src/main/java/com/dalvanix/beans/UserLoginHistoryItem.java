/*
 * Stores what is needed to return to a saved login: the user's server config, API key and
 * username, plus the chosen domain index. fromUser also builds the API, image and node URLs from
 * these values.
 */
package com.dalvanix.beans;

import com.dalvanix.gps.App;

public class UserLoginHistoryItem {

    private ServerConfig serverConfig;
    private String apiKey;
    private String username;
    private int urlIndex;
    private String apiUrl;
    private String imageUrl;
    private String nodeUrl;

    public static UserLoginHistoryItem fromUser(User user, int urlIndex) {
        UserLoginHistoryItem item = new UserLoginHistoryItem();
        item.setServerConfig(user.getServer());
        item.setApiKey(user.getApiKey());
        item.setUsername(user.getUsername());
        item.setUrlIndex(urlIndex);
        // urlIndex selects from App.apiDomains, so an index outside that array throws.
        String apDomain = App.apiDomains[urlIndex];
        String server = App.getServerSetting();
        // The node address is the user's node IP and port. Its scheme is http when App has a
        // custom server setting and https otherwise. The user must have a server config.
        String nodeUrl = (server != null ? "http://" : "https://") + (user.getServer().getNodeIP() + ":" + user.getServer().getNodePort());
        String apiUrl = "https://api." + apDomain + "/?r=";
        String imageUrl = "https://" + apDomain + "/img/markers/objects/";
        // With index 1 the images come from the a. subdomain of the chosen domain instead of the
        // bare domain.
        if (urlIndex == 1)
            imageUrl = "https://a." + apDomain + "/img/markers/objects/";
        // A custom server setting replaces both the API and image bases with the server string,
        // but the node URL still uses the node IP and port.
        if (server != null) {
            apiUrl = server + "/?r=";
            imageUrl = server + "/img/markers/objects/";
        }
        item.setApiUrl(apiUrl);
        item.setNodeUrl(nodeUrl);
        item.setImageUrl(imageUrl);
        return item;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNodeUrl() {
        return nodeUrl;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    public int getUrlIndex() {
        return urlIndex;
    }

    public String getUsername() {
        return username;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNodeUrl(String nodeUrl) {
        this.nodeUrl = nodeUrl;
    }

    public void setServerConfig(ServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    public void setUrlIndex(int urlIndex) {
        this.urlIndex = urlIndex;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
