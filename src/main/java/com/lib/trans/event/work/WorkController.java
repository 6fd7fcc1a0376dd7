/*
 * Single shared manager of one work pool: addWork wraps an event in DefaultWork and queues it,
 * cancelWork finds running work by event id, and shutdownGracefully stops the pool. With 4 core
 * threads over an unbounded queue, extra work waits in the queue and the pool does not grow toward
 * its maximum of 8.
 */
package com.lib.trans.event.work;

import com.lib.service.Logger;
import com.lib.trans.event.EventParams;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理类,是一个单例
 *
 */
public class WorkController {

    //单例模式
    static WorkController instance;
    static String TAG = "WorkController";

    RejectedWorkHandler rejectHandler = new RejectedWorkHandler();
    ThreadFactory threadFactory = Executors.defaultThreadFactory();
    WorkThreadPool threadPool;
    WorkMonitor monitor;

    private WorkController() {
        //使用无界的LinkedBlockingQueue作为线程池的处理队列
        threadPool = new WorkThreadPool(4, 8, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),threadFactory,rejectHandler);
        //监控任务
        monitor = new WorkMonitor(threadPool,2);
    }

    /**
     * 获取线程池管理类对象
     *
     * @return
     */
    public static WorkController getInstance() {
        if (instance == null) {
            synchronized (WorkController.class) {
                if (instance == null) {
                    instance = new WorkController();
                }
            }
        }
        return instance;
    }



    /**
     * 优雅的关闭
     */
    public void shutdownGracefully(){
        // Blocks the caller for about 35 seconds: 30 before shutdown so running work can finish,
        // then 5 before stopping the monitor; after shutdown, new work goes to the reject handler
        // while queued work still runs.
        try {
            // 30 secs,等待正在运行的任务可以执行完毕
            Thread.sleep(30000);
            threadPool.shutdown();
            Thread.sleep(5000);
            monitor.stop();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加线程任务
     *
     * @param params 事件对象
     */
    public void addWork(EventParams params) {
        Logger.getInstance().log(TAG, "addWork........");
        threadPool.execute(new DefaultWork(params));
        Logger.getInstance().log(TAG, "addWork end........");
    }

    public void addAsyncWork(EventParams params) {
        AsyncWork asyncWork = new AsyncWork(params);
        threadPool.execute(asyncWork);
    }


    /**
     * 取消线程任务
     *
     * @param params
     */
    public void cancelWork(EventParams params) {
        // Only work that has already started is found; queued work is not in the map yet, so this
        // call does nothing for it.
        threadPool.cancelWork(params.getEventId());
    }

    /**
     * 是否有任务运行
     *
     * @return true：有,false：没有
     */
    public synchronized boolean hasActiveWork() {
        return (threadPool.getActiveCount() > 0);
    }
}
