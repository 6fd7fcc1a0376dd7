/*
 * Routes every EventListener callback to onOrderChanged, so implementers supply only that method.
 */
package com.lib.service;

/**
 * Keeps the reminders of the user's reservations; reloads them when they changed.
 */
public interface OrderManager extends EventListener {
    void onOrderChanged();

    @Override
    default void notifyDataChanged() {
        onOrderChanged();
    }
}
