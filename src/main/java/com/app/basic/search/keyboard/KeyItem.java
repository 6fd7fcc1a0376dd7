/*
 * Describes one keyboard key: its label, optional alternative labels, and its position and size,
 * with plain getters and setters.
 */
package com.app.basic.search.keyboard;

/**
 * 键盘上一个按键的文字与位置
 */
public class KeyItem {
    private String text;
    /**
     * Alternative labels; the five-argument constructor leaves this null, so it is set only
     * through setTexts.
     */
    private String[] texts;
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * The no-argument form leaves text and texts null and every number at 0.
     */
    public KeyItem() {
    }

    public KeyItem(String text, int x, int y, int width, int height) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the stored array itself, so changes made through it affect this key.
     */
    public String[] getTexts() {
        return texts;
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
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
