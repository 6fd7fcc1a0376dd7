/*
 * Receives a request's outcome as a success flag and typed data.
 */
package com.hm.playsdk.callback;

public interface ResultCallback<T> {
    void onResult(boolean success, T data);
}
