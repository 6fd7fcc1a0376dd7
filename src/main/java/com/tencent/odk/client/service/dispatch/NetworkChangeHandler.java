/*
 * Reacts to a network type change by queuing a traffic-accounting task on the controller's
 * executor. Under the INSTANT strategy it also sends stored events right away, unless the new type
 * is 3, the no-network value.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.client.storage.EventSqliteDao;

class NetworkChangeHandler implements NetworkChangeListener{
   NetworkChangeHandler(StatController signService){
      this.service = signService;
   }

   final StatController service;

   @Override
   public void onNetworkChanged(int oldType, int newType) {
      service.taskExecutor.execute(new NetworkFlowUpdateTask(this,oldType,newType));

      if (StatConfig.getReportStrategy(StatController.appContext) == OdkStatReportStrategy.INSTANT) {
         if (newType != 3) {
            // network still available, send now
            EventSqliteDao.getInstance(StatController.appContext).sendStoredEvents();
         }
      }
   }
}
