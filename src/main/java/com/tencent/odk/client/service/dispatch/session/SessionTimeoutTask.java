/*
 * Runs one second after a manual page pause. If the app is still in the background, it marks a
 * session start as pending and posts an app pause for the original pause time.
 */
package com.tencent.odk.client.service.dispatch.session;

class SessionTimeoutTask implements Runnable {
   private long time= 0;
   final SessionTracker tracker;
   protected SessionTimeoutTask(SessionTracker tracker,long time){
      this.tracker = tracker;
      this.time=time;
   }
   @Override
   public void run() {
      if(!tracker.foreground.get()){//延迟后依然不在前台则处理
         if(tracker.pendingStart.compareAndSet(false,true)){
            tracker.postAppPause(time);
         }
      }
   }
}
