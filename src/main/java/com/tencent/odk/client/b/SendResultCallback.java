package com.tencent.odk.client.b;

import com.tencent.odk.client.utils.FileCallback;

/** Turns an upload answer into the task's onSuccess (HTTP 200) or onFailure. */
class SendResultCallback implements FileCallback {
    private final SendTask task;

    SendResultCallback(SendTask task) {
        this.task = task;
    }

    @Override
    public void onResult(int statusCode, String response, Throwable error) {
        if (statusCode == 200 && error == null) {
            task.onSuccess();
        } else {
            task.onFailure();
        }
    }
}
