package com.tencent.odk;

/** Told once every event held in memory has been committed. */
public interface OdkCommitEventCallback {
    void onEventCommitFinished();
}
