/*
 * Immutable pair fixed at construction; icon is the int resource id, not a loaded drawable.
 */
package com.dalvanix.beans;

/**
 * A side menu entry: its shown name and its drawable resource.
 */
public class MenuItem {
    private String name;
    private int icon;

    public MenuItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
