/*
 * Runnable that, once a commit finishes, decides whether buffered events leave now. When offline,
 * or off Wi-Fi under ONLY_WIFI, it re-arms the buffer check and releases the connection. Otherwise
 * it pulls one batch from the controller's event cache and hands it to sendEvents.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.storage.StatEvent;
import com.tencent.odk.client.utils.Logger;

import java.util.List;

class BatchSendTask implements Runnable {
   BatchSendTask(StatController relatedService){
      this.controller = relatedService;
   }

   final StatController controller;

   @Override
   public void run() {
      try {
         // Signals the controller before any early return, so every run reports the commit as
         // finished.
         this.controller.notifyCommitFinished();
         OdkStatReportStrategy tmpStrategy = StatConfig.getReportStrategy(StatController.appContext);
         NetworkInfo2 info = NetworkInfo2.getInstance(StatController.appContext);
         //无网络连接，或isWifi()为假且策略为ONLY_WIFI时，先重新定时检测，再释放连接
         if (!info.isConnected() || (!info.isWifi() && tmpStrategy == OdkStatReportStrategy.ONLY_WIFI)) {
            this.controller.scheduleBufferCheckIfNeeded();
            this.controller.releaseConnection();
            return;
         }
         // cache中有才发送
         if (this.controller.eventCache.count() != 0
            // 批量和启动时发送的策略下不在这里发送，释放资源
            && tmpStrategy != OdkStatReportStrategy.BATCH&&tmpStrategy!= OdkStatReportStrategy.APP_LAUNCH) {
            List<StatEvent> content = this.controller.eventCache.removeBatch();
            this.controller.sendEvents(content);
         }
         else {
            // With an empty cache, or under BATCH or APP_LAUNCH, nothing is sent here, so the
            // connection is released.
            this.controller.releaseConnection();
         }
      }catch (Exception e){
         Logger.error("batchSendCheckPeriodic",e);
         ExceptionReportManager.getInstance(StatController.appContext).reportExceptionSimple(e,8001,"batchSendCheckPeriodic "+e.toString());
      }
   }
}
