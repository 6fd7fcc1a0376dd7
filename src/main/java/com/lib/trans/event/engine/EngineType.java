/*
 * Names the two kinds of engine as plain constants that carry no data.
 */
package com.lib.trans.event.engine;

/**
 * The engines EngineFactory builds: the task pool, or the dispatching work pool.
 */
public enum EngineType {
    TASKPOOL,
    TRANS
}
