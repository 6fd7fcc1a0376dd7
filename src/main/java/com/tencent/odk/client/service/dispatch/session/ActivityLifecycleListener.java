/*
 * Feeds Android activity lifecycle callbacks into a SessionTracker. Start and stop adjust the
 * shared activityCount to detect when the app as a whole enters or leaves the foreground. Resume
 * and pause toggle the foreground flag and post per-page timing tasks. Tracker work is posted as
 * tasks carrying the callback's wall-clock time. Created, destroyed and save-state callbacks are
 * ignored.
 */
package com.tencent.odk.client.service.dispatch.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.utils.Logger;

class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
   final SessionTracker tracker;

   ActivityLifecycleListener(SessionTracker tracker){
      this.tracker = tracker;
   }


   @Override
   public void onActivityStopped(Activity activity) {
      // Decrement, then undo if below zero, so a stop with no matching start leaves the count at 0
      // rather than -1. Reaching 0 means the last started activity stopped, and the app pause is
      // posted.
      tracker.activityCount.getAndDecrement();

      if(tracker.activityCount.get()<0) {//保持计数不小于0
         tracker.activityCount.getAndIncrement();
      }
      if (tracker.activityCount.get() == 0) {
         tracker.postAppPause(System.currentTimeMillis());
      }
   }

   @Override
   public void onActivityStarted(Activity activity) {
      // The count starts at -1, so the very first start posts no app resume. The compareAndSet
      // then lifts -1 to 0 before this activity is counted, giving 1.
      if(tracker.activityCount.get()==0){
         tracker.postAppResume(System.currentTimeMillis());
      }
      tracker.activityCount.compareAndSet(-1,0);
      tracker.activityCount.getAndIncrement();
   }

   @Override
   public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

   }

   @Override
   public void onActivityResumed(Activity activity) {
      try {
         tracker.foreground.compareAndSet(false,true);
         if (activity != null) {
            String activityName = activity.getClass().getName();
            tracker.postPageResume(activityName,System.currentTimeMillis());
         }
      } catch (Throwable e) {
         Logger.error("onActivityResumed", e);
         ExceptionReportManager.getInstance(tracker.context).reportExceptionSimple(e, 8001,"onActivityResumed error : "+e.toString());
      }
   }

   @Override
   public void onActivityPaused(Activity activity) {
      try {
         tracker.foreground.compareAndSet(true,false);
         if (activity != null) {
            String activityName = activity.getClass().getName();
            tracker.postPagePause(activityName,System.currentTimeMillis());
         }

      } catch (Throwable e) {
         Logger.error("onActivityPaused", e);
         ExceptionReportManager.getInstance(tracker.context).reportExceptionSimple(e, 8001,"onActivityPaused error : "+e.toString());

      }
   }

   @Override
   public void onActivityDestroyed(Activity activity) {

   }

   @Override
   public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

   }
}
