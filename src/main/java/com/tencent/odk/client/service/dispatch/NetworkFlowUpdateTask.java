package com.tencent.odk.client.service.dispatch;

import android.os.Build;

import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.SystemUtils;

/**
 * Keeps per-network byte counters: a base value is recorded on entering mobile (2) or wifi (1),
 * and the difference is added on leaving.
 */
class NetworkFlowUpdateTask implements Runnable{
   final NetworkChangeHandler handler;
   final int oldNetType;
   final int newNetType;

   NetworkFlowUpdateTask(NetworkChangeHandler handler,int oldNetType,int newNetType){
      this.handler = handler;
      this.oldNetType = oldNetType;
      this.newNetType = newNetType;
   }
   @Override
   public void run() {
      // when network changed to mobile (2), get the total bytes in case we
      // need to calculate the app's traffic
      if (oldNetType != 2
         && newNetType == 2) {
         // On SDK 19 and below the base is refreshed on every switch; above 19 it is set only once
         // while it is still 0.
         if (Build.VERSION.SDK_INT <= 19 || handler.service.baseMobileBytes == 0) {
            // always record base bytes up to 4.4, later only when no base
            // bytes have been recorded yet
            handler.service.baseMobileBytes = SystemUtils
               .getMobileTotalFlow(StatController.appContext);
            Logger.debug("network change to mobile, current total flow "
               + handler.service.baseMobileBytes);
         }
      }

      // when mobile network changed to other type, get the total bytes and
      // calculate the app's traffics
      if (oldNetType == 2
         && newNetType != 2) {
         // Accumulation only runs below SDK 19, so from 19 on mobileBytes is never updated here.
         if (Build.VERSION.SDK_INT < 19) {
            long currentBytes = SystemUtils.getMobileTotalFlow(StatController.appContext);

            // Locks the service so this += does not race with other writers of the counters.
            synchronized (handler.service) {
               // Example: base 1000, current 4500 adds 3500 bytes used while on mobile.
               handler.service.mobileBytes += (currentBytes - handler.service.baseMobileBytes);
            }
            Logger.debug("network changed update app use mobile flow is "
               + handler.service.mobileBytes);
         }
      }

      // when network changed to wifi (1), get the total bytes in case we need to
      // calculate the app's traffic
      if (oldNetType != 1
         && newNetType == 1) {
         if (Build.VERSION.SDK_INT <= 19 || handler.service.baseWifiBytes == 0) {
            // always record base bytes up to 4.4, later only when no base
            // bytes have been recorded yet
            handler.service.baseWifiBytes = SystemUtils.getWlanTotalFlow(StatController.appContext);
            Logger.debug("network change to wifi, current total flow "
               + handler.service.baseWifiBytes);
         }
      }

      // when wifi network changed to other type, get the total bytes and
      // calculate the app's traffics
      if (oldNetType == 1
         && newNetType != 1) {
         // Same SDK limit as the mobile branch: wifiBytes only grows below SDK 19.
         if (Build.VERSION.SDK_INT < 19) {
            long currentBytes = SystemUtils.getWlanTotalFlow(StatController.appContext);
            synchronized (handler.service) {
               handler.service.wifiBytes += (currentBytes - handler.service.baseWifiBytes);
            }
            Logger.debug("network changed update app use wifi flow is "
               + handler.service.wifiBytes);
         }
      }

      // no network (3)
      if (newNetType == 3) {
         // With no network, make sure a later buffer check is scheduled so cached events get sent.
         handler.service.scheduleBufferCheckIfNeeded();
      }
   }
}
