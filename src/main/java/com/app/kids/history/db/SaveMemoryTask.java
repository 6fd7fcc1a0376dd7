/*
 * An event task that takes its input, stores it in memory storage under the key given when it was
 * built, and passes the same value on as its output. doTask always reports success.
 */
package com.app.kids.history.db;

import com.lib.storage.StorageManager;
import com.lib.trans.event.http.EventTask;

public class SaveMemoryTask extends EventTask {

    private String key;
    private Object value;

    public SaveMemoryTask(String key) {
        this.key = key;
    }

    @Override
    public <Params> void inputs(Params pInput) {
        value = pInput;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <TResult> TResult outputs() {
        return (TResult) value;
    }

    @Override
    public boolean doTask() {
        StorageManager.getInstance().saveMemoryData(key, value);
        return true;
    }
}
