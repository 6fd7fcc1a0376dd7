/*
 * Holds the app-wide foreground and background executors in a lazily created singleton. The nested
 * holder class delays construction until getInstance is first called, and class initialization
 * makes that thread-safe. setPool can replace both executors with one caller-supplied executor,
 * and shutdown only logs.
 */
package com.tencent.adcore.utility;

import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 负责application的线程池
 *
 */
public class WorkThreadManager {
    /**
     * Holder类负责WorkThreadManager对象的初始化
     */
    private static class InstanceHolder {
        private static final WorkThreadManager instance = new WorkThreadManager();
    }
    
    /**
     * 前台任务线程池
     */
    private ThreadPoolExecutor foregroundPool;
    
    /**
     * 后台任务线程池
     */
    private ThreadPoolExecutor backgroundPool;
    
    /**
     * 用于标识线程池是否可以进行shutdown
     */
    private boolean canShutdown;
    
    /**
     * 构造函数
     */
    private WorkThreadManager() {
        canShutdown = true;
        
        initPools();
    }
    
    /**
     * 初始化配置线程池
     */
    private void initPools() {
        // Foreground gets four threads and background two, each with a 50-slot queue; when a queue
        // is full, the oldest waiting task is discarded.
        foregroundPool = new ThreadPoolExecutor(
                4, 4, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50),
                new NamedThreadFactory("AdCoreForegroundWorkThreadPool"),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        backgroundPool = new ThreadPoolExecutor(
                2, 2, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50),
                new NamedThreadFactory("AdCoreBackgroundWorkThreadPool"),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        
        // allowCoreThreadTimeOut exists from API 9; with it, idle core threads exit after the
        // 1-second keep-alive, so idle pools keep no threads.
        if (Build.VERSION.SDK_INT >= 9) {
            foregroundPool.allowCoreThreadTimeOut(true);
            backgroundPool.allowCoreThreadTimeOut(true);
        }
    }
    
    /**
     * 获取唯一实例
     */
    public static final WorkThreadManager getInstance() {
        return InstanceHolder.instance;
    }
    
    /**
     * 获取前台任务线程池
     */
    public ExecutorService getForegroundPool() {
        return foregroundPool;
    }
    
    /**
     * 获取相关的后台任务线程池
     */
    public ExecutorService getBackgroundPool() {
        return backgroundPool;
    }
    
    /**
     * 设置线程池
     */
    public void setPool(ThreadPoolExecutor pool) {
        // Both getters then return the same executor, and canShutdown becomes false with nothing
        // here setting it back.
        foregroundPool = pool;
        backgroundPool = pool;
        
        canShutdown = false;
    }
    
    /**
     * 仅输出日志，不关闭线程池
     */
    public void shutdown() {
        AdLog.debug("WorkThreadManager", "shutdown, canThreadPoolBeTerminated: " + canShutdown);
    }
}
