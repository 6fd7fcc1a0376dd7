/*
 * Schedules tasks for background execution. addTask stamps a sequence number, records the task as
 * active and notifies listeners. It then puts the task on the priority ready queue or, if another
 * task with the same key is in flight, parks it in a per-key queue. WorkerThread drains the ready
 * queue into a cached thread pool, and onTaskFinished removes the finished task and releases the
 * next parked task for its key. start and stop rebuild the worker and the pool and wipe all queued
 * state, so tasks held before a restart are lost.
 */
package com.lib.trans.event.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskManager {

    public interface TaskFilter {

        boolean matches(Task<?, ?> task);
    }

    public interface TaskListener<I, O> {

        void onAdded(Task<I, O> task, int count);

        void onRemoved(Task<I, O> task, int count);
    }

    // 线程安全的计数器
    private final AtomicInteger counter = new AtomicInteger();
    // task集合
    private final Set<Task<?, ?>> activeTasks = new HashSet<Task<?, ?>>();
    // 正在排队的 task
    private final PriorityBlockingQueue<Task<?, ?>> readyQueue = new PriorityBlockingQueue<Task<?, ?>>();
    // request-串行各 组的Map
    private final Map<String, Queue<Task<?, ?>>> keyedQueues = new HashMap<String, Queue<Task<?, ?>>>();

    private final List<TaskListener> listeners = new ArrayList<TaskListener>();

    private ExecutorService executor;
    private WorkerThread worker;

    private final TaskDispatcher dispatcher;

    private boolean started = false;

    public TaskManager(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Calls stop first, so a second start discards the running worker, the executor and every
     * queued task before rebuilding them. If creation throws, stop runs again and started stays
     * false, which makes addTask return null.
     */
    synchronized public void start() {
        stop();
        try {
            executor = createExecutor();
            worker = new WorkerThread(readyQueue, executor, dispatcher);
            worker.start();
            started = true;
        } catch (Exception e) {
            stop();
        }
    }

    protected ExecutorService createExecutor() {
        return Executors.newCachedThreadPool();
    }

    synchronized public void stop() {
        started = false;
        if (worker != null) {
            worker.quit();
        }
        if (executor != null) {
            // shutdownNow interrupts running TaskRunnables and drops pool work that has not yet
            // started.
            executor.shutdownNow();
        }
        synchronized (activeTasks) {
            activeTasks.clear();
            readyQueue.clear();
            keyedQueues.clear();
            // Resetting the counter makes sequence numbers start again at 1 for tasks added after
            // the next start.
            counter.set(0);
        }
    }

    public int getTaskCount() {
        // Read without a lock, so the count passed to listeners is only a snapshot taken at that
        // moment.
        return activeTasks.size();
    }

    private int nextId() {
        return counter.incrementAndGet();
    }

    /**
     * Returns the same task, or returns null without touching the task when the manager is not
     * started. Sequence numbers rise by one per call; for example, the third task added after
     * start gets 3.
     */
    public <I, O> Task<I, O> addTask(Task<I, O> task) {
        if (!started) {
            return null;
        }
        task.setTaskManager(this);
        task.setSequence(nextId());

        synchronized (activeTasks) {
            activeTasks.add(task);
        }
        synchronized (listeners) {
            for (TaskListener listener : listeners) {
                listener.onAdded(task, getTaskCount());
            }
        }

        return enqueue(task);
    }

    private <I, O> Task<I, O> enqueue(Task<I, O> task) {
        // Tasks with a null or empty key skip serialization and go straight to the ready queue,
        // which orders them by the tasks' natural ordering.
        if (TextUtils.isEmpty(task.getKey())) {
            readyQueue.add(task);
        } else {
            // 如果一个请求的key存在, 只有第一个加入执行.
            // 它后面的入队等待, 前一个请求结束才会执行.
            synchronized (keyedQueues) {
                String key = task.getKey();
                // A key stays in the map from the moment its first task is released until its last
                // task finishes; a null value means nothing is waiting yet. Example: tasks A, B
                // and C with key "k" are added in turn. A goes to readyQueue and the map holds k
                // with null; B creates the staged queue and C joins it, so neither B nor C is
                // released until A finishes.
                if (keyedQueues.containsKey(key)) {
                    Queue<Task<?, ?>> stagedQueue = keyedQueues.get(key);
                    if (stagedQueue == null) {
                        // A PriorityQueue, so parked tasks leave in their natural order rather
                        // than strictly in the order they arrived.
                        stagedQueue = new PriorityQueue<Task<?,?>>();
                    }
                    stagedQueue.add(task);
                    keyedQueues.put(key, stagedQueue);
                } else {
                    keyedQueues.put(key, null);
                    readyQueue.add(task);
                }
            }
        }
        return task;
    }

    /**
     * Called when a task has finished processing.
     */
    <I, O> void onTaskFinished(Task<I, O> task) {
        synchronized (activeTasks) {
            activeTasks.remove(task);
        }
        synchronized (listeners) {
            for (TaskListener listener : listeners) {
                listener.onRemoved(task, getTaskCount());
            }
        }

        // Process the next request
        if (!TextUtils.isEmpty(task.getKey())) {
            synchronized (keyedQueues) {
                String key = task.getKey();
                Queue<Task<?, ?>> stagedQueue = keyedQueues.get(key);
                if (stagedQueue == null || stagedQueue.isEmpty()) {
                    keyedQueues.remove(key);
                } else {
                    Task<?, ?> nextTask = stagedQueue.poll();
                    readyQueue.add(nextTask);
                }
            }
        }
    }

    public List<Task<?, ?>> getAllTasks() {
        return filterTasks(new TaskFilter() {
            @Override
            public boolean matches(Task<?, ?> request) {
                return true;
            }
        });
    }

    /**
     * Builds a new list under the lock, so callers can iterate it while tasks finish and leave
     * activeTasks.
     */
    public List<Task<?, ?>> filterTasks(TaskFilter filter) {
        List<Task<?, ?>> result = new LinkedList<Task<?, ?>>();
        synchronized (activeTasks) {
            for (Task<?, ?> task : activeTasks) {
                if (filter.matches(task)) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    public List<Task<?, ?>> findTasksByTag(final Object tag) {
        return filterTasks(new TaskFilter() {
            @Override
            public boolean matches(Task<?, ?> task) {
                // Tags are compared by identity, not by equals.
                return task.getTag() == tag;
            }
        });
    }

    public List<Task<?, ?>> findTasksByKey(final String key) {
        return filterTasks(new TaskFilter() {
            @Override
            public boolean matches(Task<?, ?> task) {
                return TextUtils.equals(task.getKey(), key);
            }
        });
    }

    public void cancelAll() {
        cancelTasks(new TaskFilter() {
            @Override
            public boolean matches(Task<?, ?> request) {
                return true;
            }
        });
    }

    /**
     * This only flags matching active tasks. A flagged task is finished when WorkerThread,
     * TaskRunnable or the delivery step next checks it and sees it cancelled.
     */
    public void cancelTasks(TaskFilter filter) {
        synchronized (activeTasks) {
            for (Task<?, ?> request : activeTasks) {
                if (filter.matches(request)) {
                    request.cancel();
                }
            }
        }
    }

    public void cancelByTag(final Object tag) {
        cancelTasks(new TaskFilter() {
            @Override
            public boolean matches(Task<?, ?> task) {
                return task.getTag() == tag;
            }
        });
    }

    public void cancelByKey(final String key) {
        cancelTasks(new TaskFilter() {
            @Override
            public boolean matches(Task<?, ?> task) {
                return TextUtils.equals(task.getKey(), key);
            }
        });
    }

    public <I, O> void addListener(TaskListener<I, O> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public <I, O> void removeListener(TaskListener<I, O> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
