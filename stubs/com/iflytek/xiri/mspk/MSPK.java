// Stand-in for the native MSPK arbiter library: it picks the candidate result with the best score.
package com.iflytek.xiri.mspk;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSPK {
	public static int mspkInit(String cfgPath) {
		return 0;
	}

	/** Input: a JSON array of {type, scope, score, result}; output: {"index": best} or "{}". */
	public static String mspkProcess(String candidates) {
		try {
			JSONArray array = new JSONArray(candidates);
			int best = -1;
			double bestScore = Double.NEGATIVE_INFINITY;
			for (int i = 0; i < array.length(); i++) {
				double score = array.getJSONObject(i).optDouble("score", 0);
				if (score > bestScore) {
					bestScore = score;
					best = i;
				}
			}
			return best < 0 ? "{}" : new JSONObject().put("index", String.valueOf(best)).toString();
		} catch (Exception e) {
			return "{}";
		}
	}

	public static int mspkFini() {
		return 0;
	}
}
