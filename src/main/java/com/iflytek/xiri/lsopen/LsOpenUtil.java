/*
 * Parses a JSON array string into a list of LsOpenStruct records. The first array element must
 * carry a "ret" string equal to "0", otherwise the method returns null. Each later element yields
 * one record built from its "focus" and "score" and from the first two pairs of its "info" array.
 * Missing fields become empty strings, while a malformed array or element ends parsing and returns
 * the records collected so far.
 */
package com.iflytek.xiri.lsopen;

import com.iflytek.xiri.utility.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LsOpenUtil {

	private static final String TAG = LsOpenUtil.class.getSimpleName();

	/**
	 * Returns null only for a bad status and an empty or partial list for a JSON failure, so
	 * callers must handle both.
	 */
	public List anyLsopenStr(String lsopenstr) {
		// These locals are declared outside the loop, but every iteration reassigns each one, so
		// no value carries over from a previous element.
		List fin_result_list = new ArrayList();
		String ret = "";
		String focus = "";
		String score = "";
		String id_key = "";
		String id_value = "";
		String return_key = "";
		String return_value = "";

		JSONArray nlr;
		try {
			nlr = new JSONArray(lsopenstr);

			// the first element carries the overall return code
			JSONObject json_ret = nlr.getJSONObject(0);
			try {
				ret = json_ret.getString("ret");
			} catch (Exception e) {
				// A missing or non-string "ret" becomes "", which the check below rejects with
				// null.
				ret = "";
			}

			if (!"0".equals(ret)) {
				return null;
			}

			// Index 0 is the status element, so records start at index 1; an array holding only
			// the status returns an empty list.
			for (int i = 1; i < nlr.length(); i++) {
				LsOpenStruct lso_result = new LsOpenStruct();
				JSONObject json_foucs = nlr.getJSONObject(i);
				try {
					focus = json_foucs.getString("focus");
				} catch (Exception e) {
					focus = "";
				}

				// No local catch here: an element without "info" throws JSONException, which ends
				// the whole loop.
				JSONArray jarray_info = json_foucs.getJSONArray("info");

				try {
					// For info [["id","42"],["url","x"]], id_key is "id", id_value "42",
					// return_key "url" and return_value "x".
					id_key = jarray_info.getJSONArray(0).getString(0);
				} catch (Exception e) {
					id_key = "";
				}

				try {
					id_value = jarray_info.getJSONArray(0).getString(1);
				} catch (Exception e) {
					id_value = "";
				}

				try {
					return_key = jarray_info.getJSONArray(1).getString(0);
				} catch (Exception e) {
					return_key = "";
				}

				try {
					return_value = jarray_info.getJSONArray(1).getString(1);
				} catch (Exception e) {
					return_value = "";
				}

				try {
					score = json_foucs.getString("score");
				} catch (Exception e) {
					score = "";
				}

				lso_result.setFocus(focus);
				lso_result.setId_key(id_key);
				lso_result.setId_value(id_value);
				// ret is always "0" at this point, because any other value returned earlier.
				lso_result.setRet(ret);
				lso_result.setReturn_key(return_key);
				lso_result.setReturn_value(return_value);
				lso_result.setScore(score);

				MyLog.logD(TAG, "ret : " + ret + " focus : " + focus
						+ " score : " + score + " id_key : " + id_key
						+ " id_value : " + id_value + " return_key : "
						+ return_key + " return_value : " + return_value);
				fin_result_list.add(lso_result);

			}

		} catch (JSONException e) {
			// The exception is only printed, and the list built before the failure is still
			// returned.
			e.printStackTrace();
		}
		return fin_result_list;
	}

	/**
	 * Inner, non-static class, so constructing one needs an enclosing LsOpenUtil instance; the
	 * constructor starts every field as an empty string.
	 */
	public class LsOpenStruct {
		private String ret;
		private String focus;
		private String score;
		private String id_key;
		private String id_value;
		private String return_key;
		private String return_value;

		public LsOpenStruct() {
			this.ret = "";
			this.focus = "";
			this.score = "";
			this.id_key = "";
			this.id_value = "";
			this.return_key = "";
			this.return_value = "";
		}

		public String getFocus() {
			return focus;
		}

		public String getId_key() {
			return id_key;
		}

		public String getId_value() {
			return id_value;
		}

		public String getRet() {
			return ret;
		}

		public String getReturn_key() {
			return return_key;
		}

		public String getReturn_value() {
			return return_value;
		}

		public String getScore() {
			return score;
		}

		public void setFocus(String focus) {
			this.focus = focus;
		}

		public void setId_key(String id_key) {
			this.id_key = id_key;
		}

		public void setId_value(String id_value) {
			this.id_value = id_value;
		}

		public void setRet(String ret) {
			this.ret = ret;
		}

		public void setReturn_key(String return_key) {
			this.return_key = return_key;
		}

		public void setReturn_value(String return_value) {
			this.return_value = return_value;
		}

		public void setScore(String score) {
			this.score = score;
		}

	}
}
