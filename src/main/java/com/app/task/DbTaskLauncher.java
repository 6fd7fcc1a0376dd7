/*
 * Hands a DbTask to the inherited execute, optionally with a feedback callback and a delay. The
 * overload without feedback passes null in its place.
 */
package com.app.task;

import com.lib.request.RequestUtils;
import com.lib.trans.event.EventParams;

public class DbTaskLauncher extends RequestUtils {

    // 数据库操作
    //-------------------------------------------------------------------------------
    public static void run(final EventParams.Feedback feedback,
                           final DbTask dbTask) {
        execute(feedback, dbTask);
    }

    public static void run(final DbTask dbTask) {
        execute(null, dbTask);
    }

    public static void run(final EventParams.Feedback feedback,
                           final int delay,
                           final DbTask task) {
        execute(feedback, delay, task);
    }
}
