/*
 * Listener pair: one call with no data, one passing an updated LearningRecord.
 */
package com.hm.playsdk.callback;

import com.hm.playsdk.model.LearningRecord;

public interface UpdateListener {
    void startRequestTaskInfo();
    void onUpdate(LearningRecord record);
}
