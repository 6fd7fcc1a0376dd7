/*
 * Closes the current foreground stretch of the tracker's session at the given time, then saves and
 * flushes a session event through StatController. It stores the time as the tracker's
 * lastEventTime, which startSession later compares against the session timeout. It also adds the
 * seconds since the session's resume time to the input count and stamps pause and end times.
 */
package com.tencent.odk.client.service.dispatch.session;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.service.event.SessionEvent;
import com.tencent.odk.client.utils.Logger;

class AppPauseTask  implements Runnable{
   final SessionTracker  tracker;
   final long time;
   AppPauseTask(SessionTracker tracker,long time){
      this.tracker = tracker;
      this.time = time;
   }

   @Override
   public void run() {
      try {
         tracker.lastEventTime = time;
         // Whole seconds, truncated. A resume at 10000 ms and a pause at 25500 ms give 15, which
         // is added to the running count and also stored as the last update value.
         final long currentActivityDuration = (time - tracker.currentSession.getResumeTime()) / 1000;
         tracker.currentSession.setInputCount((int) (tracker.currentSession.getInputCount() + currentActivityDuration));
         tracker.currentSession.setLastUpdateTime((long) (int) currentActivityDuration);
         tracker.currentSession.setPauseTime(time);
         tracker.currentSession.setEndTime(time);
         tracker.currentSession.setSessionType(2);
         tracker.currentSession.setLaunchType(3);
         SessionEvent sessionEvent = new SessionEvent(tracker.context,tracker.currentSession.getSessionId(),tracker.currentSession);
         String eventJson =  sessionEvent.toJson();

         StatController.getInstance(tracker.context).saveAndFlushEvent(sessionEvent.getEventIndex(),eventJson);
      }catch (Exception e){
         Logger.error("handleAppPaused",e);
         ExceptionReportManager.getInstance(tracker.context).reportExceptionSimple(e,8001,"handleAppPaused error : "+e.toString());
      }
   }
}
