/*
 * id, name and protocol are read-only; sameProtocol is transient, so serializers such as Gson skip
 * it and it starts false on every object.
 */
package com.dalvanix.beans;

/**
 * A command the user may send to units of one protocol, from "userCommands/list".
 */
public class UserCommand {
    private long id;
    private String name;
    private String protocol;
    /**
     * Set on the client when the command's protocol matches the unit's last message.
     */
    private transient boolean sameProtocol;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProtocol() {
        return protocol;
    }

    public boolean isSameProtocol() {
        return sameProtocol;
    }

    /**
     * The only way the flag becomes true.
     */
    public void setSameProtocol(boolean sameProtocol) {
        this.sameProtocol = sameProtocol;
    }
}
