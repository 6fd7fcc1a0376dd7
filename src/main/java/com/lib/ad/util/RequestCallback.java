/*
 * A single callback for an ad request, typed by the ad data it returns.
 */
package com.lib.ad.util;

/**
 * Result of an ad request: success and the ad data (null when there is none).
 */
public interface RequestCallback<T> {
    void onFinish(boolean success, T result);
}
