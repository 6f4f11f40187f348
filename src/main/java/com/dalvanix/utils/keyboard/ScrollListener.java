/*
 * Callback that KeyboardWatcher calls with the new and the previous keyboard heights.
 */
package com.dalvanix.utils.keyboard;

/**
 * Receives the keyboard's height whenever it changes: top is the new height, oldTop the previous
 * one, both 0 when the keyboard is closed.
 */
public interface ScrollListener {
    void onScrolled(int top, int oldTop);
}
