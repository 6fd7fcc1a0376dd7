/*
 * Creates threads named from the caller's prefix, a "#" and a per-factory counter starting at 1,
 * so the prefix "odk_normal_task" yields "odk_normal_task#1", then "#2". The AtomicInteger keeps
 * numbers unique when threads are created concurrently.
 */
package com.tencent.odk.client.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ODK的命名线程工厂类.
 * 
 */
final class NamedThreadFactory implements ThreadFactory {
	final String prefix;
	private final AtomicInteger counter;

	NamedThreadFactory(final String prefix) {
		this.prefix = prefix;
		this.counter = new AtomicInteger(1);
	}

	@Override
	public Thread newThread(final Runnable runnable) {
		final StringBuilder threadName = new StringBuilder();
		threadName.append(this.prefix).append("#");
		threadName.append(this.counter.getAndIncrement());
		return new Thread(runnable, threadName.toString());
	}
}
