/*
 * Tracks app sessions and page views, turning them into session and page-view events recorded
 * through StatController. On API 14 and up, registerLifecycle hands control to an
 * ActivityLifecycleListener. Otherwise the app calls onPageResume and onPagePause, which defer the
 * app pause by one second and start a pending session on the next resume. currentSession,
 * lastEventTime and the atomic flags are shared with the posted tasks, and newSession must run
 * before anything reads currentSession.
 */
package com.tencent.odk.client.service.dispatch.session;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.b.ExceptionReportManager;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.service.event.PageViewEvent;
import com.tencent.odk.client.service.event.SessionEvent;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.RunnerConfig;
import com.tencent.odk.client.utils.ScheduledPool;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionTracker {
    Context context;//odk服务上下文
    private PageRecord lastActivity;//上一次的Activity记录
    private PageInfo currentPage;//当前页面
    SessionInfo currentSession;//当前会话
    private AtomicInteger pageSeq = new AtomicInteger(0);//当前会话中页面序列号
    /**
     * Becomes true only once lifecycle callbacks are registered; while true, the manual
     * onPageResume and onPagePause entry points do nothing.
     */
    private volatile boolean resumed = false;//Activity是否已经追踪
    AtomicBoolean foreground = new AtomicBoolean(true);//是否在前台
    /**
     * Set by SessionTimeoutTask when the app stayed in the background after a manual pause.
     * Cleared by the next manual resume, which then starts a session.
     */
    AtomicBoolean pendingStart = new AtomicBoolean(false);//是否等待开启会话
    /**
     * Time of the last app pause, written by AppPauseTask. It is 0 until then, and newSession
     * treats 0 as no previous gap.
     */
    long lastEventTime = 0;//上次事件的时间
    AtomicInteger activityCount = new AtomicInteger(-1);//开启的Activity个数实时统计，用于计算App进入后台使用
    private static Random random = new Random();//生成session用的随机数
    private RunnerConfig executor;

    public SessionTracker(Context context , RunnerConfig taskExecutor){
        this.context = context;
        this.executor = taskExecutor;
    }

    @SuppressLint("NewApi")
    public void registerLifecycle(){
        if(Build.VERSION.SDK_INT >= 14){
            Application application = (Application) (context.getApplicationContext());
            // If the application object is unavailable, the failure is reported under code 1001
            // and resumed stays false, leaving the manual entry points active.
            if (null == application) {
                Logger.warn("startWatchActivity failed, getApplication is null");
                ExceptionReportManager.getInstance(context).reportExceptionSimple(null, 1001,"startWatchActivity getApplication is null , can not watch activity");
                return;
            }
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener(this));
            resumed = true;
        }

    }

    final void postPageResume(String activityName,long time){
        executor.execute(new PageResumeTask(this ,activityName,time));
    }
    final void postPagePause(String activityName,long time){
        executor.execute(new PagePauseTask(this,activityName,time));
    }






    //活动或fragment页面复苏
    public void onPageResume(String pageName, long time){
        // Acts only without registered lifecycle callbacks. A resume after a background pause
        // clears pendingStart and starts or updates the session before the page itself is
        // recorded.
        if(Build.VERSION.SDK_INT < 14 || !resumed){
            //先置前台状态，再开启等待中的会话
            foreground.compareAndSet(false, true);
            if(pendingStart.compareAndSet(true,false)){
                startSession(time);
            }
            handleActivityResume(pageName, time);
        }
    }

    //活动或fragment页面暂停
    public void onPagePause(String pageName, long time){
        if(Build.VERSION.SDK_INT < 14 || !resumed){
            foreground.compareAndSet(true,false);
            // The one-second delay lets a quick switch between pages resume in time, so
            // SessionTimeoutTask sees foreground true and posts no app pause.
            ScheduledPool.scheduledExecutor.schedule(new SessionTimeoutTask(this,time),1000,TimeUnit.MILLISECONDS);
            handleActivityPause(pageName, time);
        }
    }

    final void handleActivityResume(String activityName,long time){
        try{
            // lastActivity is refreshed even when automatic page statistics are off, so
            // onPageBegin calls made by the app can still use its resume time.
            final PageRecord pageRecord = new PageRecord(activityName);
            pageRecord.setResumeTime(time);
            this.lastActivity = pageRecord;
            if(StatConfig.isEnableAutoStatActivity()){
                onPageBegin(activityName,time,null);
            }
        }catch (Exception e){
            Logger.error("handleActivityResume",e);
            ExceptionReportManager.getInstance(context).reportExceptionSimple(e,8001,"handleActivityResume error : "+e.toString());
        }
    }

    final void postAppResume(long time){
        executor.execute(new AppResumeTask(this,time));
    }

    final void startSession(long time) {
        StatController.getInstance(context).snapshotTraffic();
        // Example with a 30000 ms timeout: a last pause at 100000 and a resume at 140000 give a
        // gap of 40000, so a new session starts. A resume at 120000 only updates the current one.
        // snapshotTraffic runs first in both cases.
        if (isSessionTimedOut(time)) {
            newSession(false,time);
        }else {
            updateSession(time);
        }
    }


    private void updateSession(long time){
        try{
            // Keeps the session id but draws a fresh secondary id, and records the seconds since
            // session start. For example, a start at 60000 and a resume at 185000 give 125.
            currentSession.setSessionId2(generateSessionId());
            currentSession.setLastUpdateTime(0L);
            currentSession.setDurationAlt(TimeUnit.MILLISECONDS.toSeconds(time - currentSession.getStartTime()));
            currentSession.setSessionType(1);
            currentSession.setLaunchType(1);

            currentSession.setResumeTime(time);

            SessionEvent sessionEvent = new SessionEvent(context,currentSession.getSessionId(),currentSession);
            String eventJson =  sessionEvent.toJson();

            StatController.getInstance(context).recordEvent(eventJson, sessionEvent.getEventIndex());
        }catch (Exception e){
            Logger.error("updateSession",e);
            ExceptionReportManager.getInstance(context).reportExceptionSimple(e,8001,"updateSession error : "+e.toString());
        }
    }

    private boolean isSessionTimedOut(long time){
        return time-lastEventTime > StatConfig.getSessionTimoutMillis();
    }

    final void postAppPause(long time){
        executor.execute(new AppPauseTask(this,time));
    }
    final void handleActivityPause(String activityName,long time){
        try{
            if(lastActivity == null){
                lastActivity = new PageRecord(activityName);
                Logger.info("activity "+activityName +" no resumesd?");
            }
            lastActivity.setPauseTime(time);
            if(StatConfig.isEnableAutoStatActivity()){
                onPageEnd(activityName,time,null);
            }
        }catch (Exception e){
            Logger.error("handleActivityPause",e);
            ExceptionReportManager.getInstance(context).reportExceptionSimple(e,8001,"handleActivityPause error : "+e.toString());
        }
    }


    //页面开始事件记录
    public void onPageBegin(String pageName,long timestamp,Map properties){
        pageSeq.getAndIncrement();
        PageInfo pageInfo = new PageInfo(pageName);
        pageInfo.setStartTime(timestamp);
        pageInfo.setPageSeq(pageSeq.get());
        if(null!=currentPage){
            pageInfo.setReferrer(currentPage.getPageId());
        }
        // While in the foreground, the page's start is taken from the last activity resume, not
        // the given timestamp.
        if(null!= lastActivity && foreground.get()){
            pageInfo.setStartTime(lastActivity.getResumeTime());
        }
        currentPage = pageInfo;
    }

    //页面暂停事件记录
    public void onPageEnd(String pageName,long timestamp,Map properties){
        if(currentPage == null){
            Logger.info("no this page : "+pageName+" , maybe lost pageBegin?");
            return;
        }
        // A name mismatch drops the current page without an event. A match records the duration in
        // whole seconds: a start at 5000 and an end at 12900 give 7.
        if(!currentPage.getPageId().equals(pageName)){
            Logger.info("page : "+pageName+" end, but last resume page is "+ currentPage.getPageId());
            currentPage=null;
        }else {
            long duration = (timestamp - currentPage.getStartTime()) / 1000;
            PageViewEvent pageViewEvent = new PageViewEvent(context,currentPage,duration,properties);
            String eventJson = pageViewEvent.toJson();
            StatController.getInstance(context).recordEvent(eventJson, pageViewEvent.getEventIndex());
        }
    }

    public long getSessionId(){
        return currentSession.getSessionId();
    }

    public void newSession(boolean sendPrevSession, long time){
        // Only the false case builds a session; with true nothing happens.
        if(!sendPrevSession){
            pageSeq.set(0);
            currentPage = null;
            SessionInfo newSession = new SessionInfo();
            newSession.setSessionId(generateSessionId());
            newSession.setSessionId2(generateSessionId());
            // The gap since the last pause is stored in seconds. On the very first session
            // lastEventTime is 0, and neither duration is set.
            if (lastEventTime != 0) {
                newSession.setDuration((time - lastEventTime)/1000);
                newSession.setDurationAlt((time - lastEventTime)/1000);
            }
            newSession.setInputCount(0);
            newSession.setLastUpdateTime(0L);
            newSession.setStartTime(time);
            newSession.setResumeTime(time);
            newSession.setSessionType(1);
            newSession.setLaunchType(1);

            currentSession = newSession;
            SessionEvent sessionEvent = new SessionEvent(context,newSession.getSessionId(),newSession);
            String eventJson =  sessionEvent.toJson();

            StatController.getInstance(context).recordEvent(eventJson, sessionEvent.getEventIndex());
        }
    }


    private static long generateSessionId(){
        // Non-negative, from 0 up to Integer.MAX_VALUE - 1. Ids are random and may repeat, and
        // sessionId and sessionId2 are drawn separately.
        return random.nextInt(Integer.MAX_VALUE);
    }


}
