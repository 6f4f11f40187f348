/*
 * Plain holder for a server node's id, IP address text and port, with no validation; unset numbers
 * are 0 and the address is null.
 */
package com.dalvanix.beans;

public class ServerConfig {
    private int id;
    private String nodeIP;
    private int nodePort;

    public int getId() {
        return id;
    }

    public String getNodeIP() {
        return nodeIP;
    }

    public int getNodePort() {
        return nodePort;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNodeIP(String nodeIP) {
        this.nodeIP = nodeIP;
    }

    public void setNodePort(int nodePort) {
        this.nodePort = nodePort;
    }
}
