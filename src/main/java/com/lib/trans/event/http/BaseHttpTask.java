/*
 * Declares a single abstract step, doTask, that maps one input to one result and shares no state.
 */
package com.lib.trans.event.http;

/**
 * Base for one-shot tasks that turn a Params value into a TResult; SUCCESS and ERROR are the
 * status constants subclasses use.
 */
public abstract class BaseHttpTask<Params,TResult> {
	protected static final int SUCCESS = 200;
	protected static final int ERROR = -1;

	public abstract TResult doTask(Params params);
}
