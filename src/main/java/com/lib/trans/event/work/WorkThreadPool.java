/*
 * Thread pool that tracks each CancellableWork while it runs, keyed by its id, so the work can be
 * cancelled by id. beforeExecute adds the entry on the worker thread just before run, and
 * afterExecute removes it once run returns or throws; other Runnables pass through untracked.
 */
package com.lib.trans.event.work;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池类
 * 记录正在执行的任务,以便取消
 *
 */
public class WorkThreadPool extends ThreadPoolExecutor {

    /**
     * A ConcurrentHashMap, because entries are added and removed from several worker threads and
     * read from the cancelling thread. Two works with the same id share one slot: the later put
     * replaces the earlier, and whichever finishes first removes the entry.
     */
    Map<String, RunningWork> runningWorks = new ConcurrentHashMap<>();

    public WorkThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public WorkThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }

    public WorkThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public WorkThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if(r instanceof CancellableWork){
            CancellableWork work = (CancellableWork)r;
            runningWorks.remove(work.getId());
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        if(r instanceof CancellableWork){
            CancellableWork work = (CancellableWork)r;
            runningWorks.put(work.getId(), new RunningWork(t,work));
        }
    }

    /**
     * 取消执行的任务
     * @param id
     */
    public void cancelWork(String id){
        // Asks the work to cancel itself through cancel(); the worker thread is not interrupted,
        // and an unknown or finished id does nothing.
        RunningWork runningWork = runningWorks.get(id);
        if(runningWork != null){
            CancellableWork work = runningWork.work;
            work.cancel();
        }
    }
    /**
     * Pairs a running work with the worker thread executing it.
     */
    class RunningWork {
        Thread thread;
        CancellableWork work;
        public RunningWork(Thread thread, CancellableWork work){
            this.thread = thread;
            this.work = work;
        }
    }
}
