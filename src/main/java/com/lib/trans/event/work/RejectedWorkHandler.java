/*
 * Rejection policy that logs the rejected task's toString and drops it; unlike the default abort
 * policy, no exception reaches the caller of execute, so the task never runs.
 */
package com.lib.trans.event.work;

import com.lib.service.Logger;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 *
 * 默认的拒绝任务处理器类
 */
public class RejectedWorkHandler implements RejectedExecutionHandler {

    private static final String TAG = RejectedWorkHandler.class.getName();

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        String content = r.toString() + " is rejected";
        Logger.getInstance().log(TAG, content);
    }
}
