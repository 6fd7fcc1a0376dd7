/*
 * Plain mutable holder for one rule. No setter checks its input, so a rule may carry a null type
 * or any percent.
 */
package com.tencent.odk.client.repository.vo;

/**
 * A server rule for one custom event. For ENDSWITH the first value names the event field and the
 * last value is the suffix it must end with.
 */
public class EventRule {
    private String eventName;
    private EventHandleType handleType;
    /**
     * Read for PERCENT rules and not bounded here, so values outside 0 to 100 pass through
     * unchanged.
     */
    private int percent;
    private String firstValue;
    private String lastValue;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public EventHandleType getHandleType() {
        return handleType;
    }

    public void setHandleType(EventHandleType handleType) {
        this.handleType = handleType;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    /**
     * Returns what setFirstValue stored, and getFieldSuffix returns what setLastValue stored;
     * these getters are the only way to read those two values.
     */
    public String getFieldName() {
        return firstValue;
    }

    public String getFieldSuffix() {
        return lastValue;
    }
}
