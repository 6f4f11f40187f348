/*
 * Describes one tutorial screen by a layout id, a background value and a number. The two-argument
 * and one-argument constructors set only the layout fields, so the tutorial number and any other
 * unset field stay 0 until a setter changes them.
 */
package com.dalvanix.beans;

public class Tutorial {
    private int layoutId;
    private int layoutBackground;
    private int tutorialNumber;

    public Tutorial() {
    }

    public int getLayoutBackground() {
        return layoutBackground;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getTutorialNumber() {
        return tutorialNumber;
    }

    public void setLayoutBackground(int layoutBackground) {
        this.layoutBackground = layoutBackground;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setTutorialNumber(int tutorialNumber) {
        this.tutorialNumber = tutorialNumber;
    }

    public Tutorial(int layoutId, int layoutBackground) {
        this.layoutId = layoutId;
        this.layoutBackground = layoutBackground;
    }

    public Tutorial(int layoutId) {
        this.layoutId = layoutId;
    }

}
