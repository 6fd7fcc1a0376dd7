/*
 * Runs an AdTask's work: it sets taskStarted, runs doInBackground with the inherited params, and
 * returns whatever postResult gives back.
 */
package com.tencent.ads.common.utils;

class TaskCallable extends AdTask.WorkerCallable {
    final AdTask task;

    TaskCallable(AdTask task) {
        this.task = task;
    }

    @Override
    public Object call() {
        task.taskStarted.set(true);
        return task.postResult(task.doInBackground(params));
    }

}
