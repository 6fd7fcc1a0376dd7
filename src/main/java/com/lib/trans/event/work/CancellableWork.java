/*
 * Adds an id, a timing and a cancel call to a plain Runnable.
 */
package com.lib.trans.event.work;

/**
 * A work for WorkThreadPool that can be found by its id and cancelled while it runs.
 */
public interface CancellableWork extends Runnable {
    String getId();

    long getElapsedTime();

    boolean cancel();
}
