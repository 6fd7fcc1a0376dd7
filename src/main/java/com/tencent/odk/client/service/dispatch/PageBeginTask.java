/*
 * Carries one page-begin call from the caller's thread to the executor, passing key, time and
 * parameters unchanged to the controller's session manager.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.utils.Logger;

import java.util.Map;

/**
 * Records a page begin on the executor; it is dropped when the service has not started.
 */
class PageBeginTask implements Runnable {
   final StatController service;
   final String eventKey;
   final long time;
    final Map params;

    PageBeginTask(StatController service,String key, long time, Map map) {
      this.service =service;
      this.eventKey = key;
      this.time=time;
      this.params=map;
   }

   @Override
   public void run() {
      try {
         // 非正常状态下不记录
          if (service.started.get()) {
              service.sessionManager.onPageBegin(eventKey, time, this.params);
            }
      }catch (Exception e){
         Logger.warn("canReportThisEvent",e);
         // Failures are logged and reported, never thrown out of the executor.
         ExceptionReportManager.getInstance(StatController.appContext).reportExceptionSimple(e,8001,"canReportThisEvent e error : "+e.toString());
      }
   }


}
