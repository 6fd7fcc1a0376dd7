/*
 * Contract implemented by TaskPoolEngine and DispatchEngine, so that EventHelper can submit,
 * cancel and stop work without knowing which backend runs it.
 */
package com.lib.trans.event.engine;

import com.lib.trans.event.EventParams;

public interface EventEngine {
    /**
     * 队列执行任务, 串行执行
     */
    public void executeLinked(EventParams params);

    /**
     * 并发执行任务
     */
    public void execute(EventParams params);

    /**
     * 取消执行任务
     */
    public void cancel(EventParams params);

    /**
     * 关闭引擎
     */
    public void stop();
}
