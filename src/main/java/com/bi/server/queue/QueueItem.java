/*
 * Queue trigger; its type decides how QueueCountTask picks stored rows.
 */
package com.bi.server.queue;

public class QueueItem {
    public enum TriggerType {
		SCHEDULE, COUNT;
	}
	public TriggerType type;
	public int logCount;
	public String payload;
	
	public QueueItem() {		
	}
}
