package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.storage.EventSqliteDao;
import com.tencent.odk.client.storage.StatEvent;
import com.tencent.odk.client.utils.Logger;

import java.util.List;

/** After a failed send, moves the events still held in memory into the store for a later send. */
class NetworkChangeTask implements Runnable {
    private final StatController controller;

    NetworkChangeTask(StatController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            EventSqliteDao store = EventSqliteDao.getInstance(StatController.getAppContext());
            List<StatEvent> batch;
            while (controller.eventCache.count() > 0 && (batch = controller.eventCache.removeBatch()) != null) {
                store.storeEvents(batch, false);
            }
        } catch (Throwable e) {
            Logger.error("clearCache", e);
        }
    }
}
