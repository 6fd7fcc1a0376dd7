/*
 * Forwards every engine call to the shared WorkController singleton, so all DispatchEngine
 * instances feed one controller, and calling stop on any of them shuts that controller down for
 * all of them.
 */
package com.lib.trans.event.engine;

import com.lib.trans.event.EventParams;
import com.lib.trans.event.work.WorkController;

/**
 * 任务分发引擎
 *
 */
public class DispatchEngine implements EventEngine {
    @Override
    public void executeLinked(EventParams params) {
        WorkController.getInstance().addAsyncWork(params);
    }

    @Override
    public void execute(EventParams params) {
        WorkController.getInstance().addWork(params);
    }

    @Override
    public void cancel(EventParams params) {
        WorkController.getInstance().cancelWork(params);
    }

    @Override
    public void stop() {
        WorkController.getInstance().shutdownGracefully();
    }
}
