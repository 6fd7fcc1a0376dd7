/*
 * In-memory queue of events grouped into batches of at most StatConfig.getMaxBatchReportCount
 * items. add appends to the newest batch until it is full, then opens a new one. removeBatch takes
 * the oldest batch and subtracts its size from the running total that count returns.
 */
package com.tencent.odk.client.service.dispatch;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 *  事件缓存器。
 */
public class EventCache {

	/**
	 * Deque of List batches with the oldest at the head; 10 is only the initial capacity.
	 */
	private ArrayDeque batches= new ArrayDeque(10);

	private int size = 0;

	/**
	 * Number of events in the newest batch. It is reset when the deque empties, so the next add
	 * starts a fresh list.
	 */
	private int lastBatchSize = 0;

	/**
	 * The limit is read once, when the cache is created.
	 */
	private int maxBatchSize = StatConfig.getMaxBatchReportCount();


	public void add(Object evt) {
		if (evt == null) {
			return;
		}
		List curList = null;
		// 当批次Cache满了或者第一次添加Cache时， 新直接一个批次list
		if (lastBatchSize < maxBatchSize && size != 0) {
			curList = (List) batches.getLast();
			lastBatchSize++;
		} else {
			lastBatchSize = 1;
			curList = new ArrayList(maxBatchSize);
			batches.add(curList);

		}
		size++;
		curList.add(evt);
		Logger.debug("insert cache : " + evt.toString() + " , current size :"
				+ size + " , list count : " + batches.size() + " , last list size : " + lastBatchSize);
	}

	/**
	 * 提取第一批次的缓存事件列表
	 */
	public List removeBatch() {
		List eventList = null;

		// Returns null, not an empty list, when nothing is cached.
		if (batches.size() == 0) {
			return null;

		} else {
			eventList = (List) batches.pop();

			size = size - eventList.size();
			// 全部取完重置lastBatchSize 为0;
			if(batches.size() == 0){
				lastBatchSize = 0;
			}

		}
		return eventList;

	}
	


	public int count() {
		return size;
	}
}
