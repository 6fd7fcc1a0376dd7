/*
 * Plain holder for one keypad key: an optional text label or digit array, plus a position and size
 * in pixels. The keyboard view fills it through the no-argument constructor and setters, or
 * through the label constructor for the last key. Each item view reads the label to draw and
 * report it, and reads the width and height to measure the key and center its text.
 */
package com.lib.baseView.parentLock.view;

public class KeyInfo {

    private String label;
    /**
     * Set only by its constructor and setter; the keyboard views shown read the label, not this
     * array.
     */
    private String[] digits;
    private int x;
    private int y;
    private int width;
    private int height;

    public KeyInfo() {
    }

    public KeyInfo(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public KeyInfo(String[] digits, int x, int y, int width, int height) {
        this.digits = digits;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Passing a bare null label needs a cast, because the String[] constructor takes the same
     * argument count.
     */
    public KeyInfo(String label, int x, int y, int width, int height) {
        this.label = label;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String[] getDigits() {
        return digits;
    }

    public void setDigits(String[] digits) {
        this.digits = digits;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
