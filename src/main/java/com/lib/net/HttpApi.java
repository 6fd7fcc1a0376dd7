/*
 * Holds ProgressListener, through which a download reports progress as a double.
 */
package com.lib.net;

/**
 * Callbacks of the HTTP layer.
 */
public interface HttpApi {
    interface ProgressListener {
        void onProgress(double progress);
    }
}
