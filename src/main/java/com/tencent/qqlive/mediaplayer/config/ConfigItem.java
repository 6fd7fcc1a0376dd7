/*
 * Holds a value together with a source mask and the priority of the source that set it. setValue
 * replaces the value unconditionally, because the mask and priority are only stored here.
 */
package com.tencent.qqlive.mediaplayer.config;

/**
 * One player setting with its default. Each config source has a priority; the source mask has
 * bit (priority - 1) set for every source allowed to change the setting (all by default), and a
 * value is only replaced by a source of the same or a higher priority.
 */
public class ConfigItem<T> {
    private T value;
    private final int sourceMask;
    /**
     * Starts at 0; a source of priority 1 corresponds to bit 0 of the mask.
     */
    private int priority;

    public ConfigItem(T defaultValue) {
        // 0xffffffff sets all 32 bits, so sources of priority 1 to 32 may all change the setting.
        this(defaultValue, 0xffffffff);
    }

    public ConfigItem(T defaultValue, int sourceMask) {
        this.value = defaultValue;
        this.sourceMask = sourceMask;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public int getSourceMask() {
        return sourceMask;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
