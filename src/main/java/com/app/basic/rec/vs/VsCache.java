/*
 * Static helpers over in-memory match lists stored under "recVS" plus the id, the same key VsTask
 * writes after a successful parse.
 */
package com.app.basic.rec.vs;

import com.lib.core.CoreInitializer;
import com.lib.request.RequestUtils;
import com.lib.trans.event.EventParams;

public class VsCache extends RequestUtils {
	
	/**
	 * Calls feedback synchronously with status 1 only on a cache hit; on a miss it does nothing.
	 */
	public static void loadVsFeedback(String vsId, String vsUrl, EventParams.Feedback feedback) {
		String vsKey = "recVS" + vsId;
		Object vsObj = CoreInitializer.getStorageManager().getMemoryData(vsKey);
		if (vsObj != null) {
			feedback.processFeedback(1, "", true, vsObj);
		}
	}

	public static void fetchVsData(String vsId, String vsUrl, EventParams.Feedback feedback) {
	}

	public static Object getVsData(String vsId) {
		String vsKey = "recVS" + vsId;
		return CoreInitializer.getStorageManager().getMemoryData(vsKey);
	}

	public static void clearVsData(String vsId) {
		String vsKey = "recVS" + vsId;
		CoreInitializer.getStorageManager().deleteMemoryData(vsKey);
	}


}
