/*
 * Wraps the params, optional feedback and tasks, in their given order, into NORMAL-priority
 * EventParams and hands them to the shared EventHelper as linked work.
 */
package com.bi.server.dispatch;

import com.lib.trans.event.EventHelper;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;

public class EventLauncher {

	public static void launch(Object params, EventParams.Feedback feedback,
			EventTask... tasks) {
		EventParams eventParams = new EventParams(params, feedback,
				EventParams.Priority.NORMAL, tasks);
		EventHelper.getInstance().executeLinkedWork(eventParams);
	}
}
