/*
 * Single-method callbacks that deliver an int, or a status with a count.
 */
package com.app.ucenter.common;

public class Callbacks {
    public interface IntCallback {
        void onValue(int value);
    }

    public interface BooleanIntCallback {
        void onResult(boolean status, int count);
    }
}
