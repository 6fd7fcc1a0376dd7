/*
 * Implementers write only notifyDataChanged. handleEvent and notifyEvent are aliases that forward
 * to it.
 */
package com.lib.service;

/**
 * Told when the user's reservations or collections changed, under the names the callers use.
 */
public interface EventListener {
    void notifyDataChanged();

    default void handleEvent() {
        notifyDataChanged();
    }

    default void notifyEvent() {
        notifyDataChanged();
    }
}
