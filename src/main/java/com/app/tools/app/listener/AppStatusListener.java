/*
 * Callbacks, keyed by package name, for one download's progress, failure, completion or
 * cancellation.
 */
package com.app.tools.app.listener;

/**
 * Progress of an application download run by AppManager, keyed by package name.
 */
public interface AppStatusListener {
    void onProgress(String packageName, double progress);

    void onError(String packageName, String err);

    void onDownloaded(String packageName);

    void onCancelled(String packageName);
}
