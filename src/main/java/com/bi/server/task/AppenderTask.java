/*
 * Takes one stored strategy row through inputs, sends it to the outputs picked by its output code
 * in doTask, and hands the network response back through outputs. After an upload, the response
 * decides whether the batch rows named in the row's tags are deleted. If nothing was confirmed,
 * and the row has no tags but an immediate schedule, its data is rebased and saved back for a
 * later batch. inputs must run before doTask, because item is set only there and a null item skips
 * all work.
 */
package com.bi.server.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.bi.server.BIManager;
import com.bi.server.appender.Appender;
import com.bi.server.appender.HttpAppender;
import com.bi.server.config.BiConfig;
import com.bi.server.database.BiStorage;
import com.bi.server.database.DbSchema;
import com.bi.server.database.LogQuery;
import com.bi.server.strategy.OutputType;
import com.bi.server.strategy.StrategyDispatcher;
import com.bi.server.strategy.StrategyType;
import com.lib.net.NetResponse;
import com.lib.trans.event.http.EventTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one row to its outputs and, on a confirmed upload, deletes the batch rows named in its
 * tags.
 */
public class AppenderTask extends EventTask {

	private static final String TAG = "AppenderTask";
	/**
	 * Stays null unless an HTTP output ran, so outputs gives null for rows sent only to file or
	 * console.
	 */
	private NetResponse result;
	private DbSchema.StrategyRow item;

	@Override
	public <Params> void inputs(Params object) {
		// Any other input type fails here with ClassCastException.
		item = (DbSchema.StrategyRow) object;
	}

	@Override
	public <TResult> TResult outputs() {
		return (TResult) result;
	}

	@Override
	public boolean doTask() {
		if (item != null) {
			BiConfig config = BIManager.getInstance().getConfigStore();
			// The output code is read from the row's maxCount field.
			OutputType outputType = OutputType.fromCode(item.maxCount);

			// A null output type makes this switch throw NullPointerException.
			switch (outputType) {
			case HTTP:
				result = postHttp();
				if (config.isDebug()) {
					writeConsole();
				}
				break;
			case FILE:
				writeFile();
				break;
			case HTTP_FILE:
				result = postHttp();
				writeFile();
				break;
			case CONSOLE:
				writeConsole();
				break;
			case HTTP_CONSOLE:
				result = postHttp();
				Log.v(TAG, "result: " + (result == null ? "" : result.getStatus()));
				writeConsole();
				break;
			case FILE_CONSOLE:
				writeFile();
				writeConsole();
				break;
			case HTTP_FILE_CONSOLE:
				result = postHttp();
				writeFile();
				writeConsole();
				break;
			}
			if (config.isDebug()) {
				flush();
			}
			// Stays false for a missing or non-200 code, a body that is not JSON, or a body status
			// other than "200".
			boolean deleteSuccess = false;
			// Success needs both HTTP 200 and a JSON body whose "status" is "200".
			if (result != null && result.getCode() != null
					&& result.getCode().getValue() == 200) {
				try {
					JSONObject res = new JSONObject(result.getMessage());
					String status = res.optString("status");
					if (!TextUtils.isEmpty(status) && "200".equals(status)) {
						deleteSuccess = true;
						if (item.tags != null && item.tags.size() > 0) {
							// The tags list holds the type values of the rows merged into this
							// upload, so only those stored rows are removed.
							LogQuery logQuery = new LogQuery(false, true, false, item.tags);
							BiStorage.deleteStrategy(logQuery);
						}
					} else {
						if (item.tags != null && item.tags.size() != 0) {
							deleteSuccess = false;
						} else {
							deleteSuccess = false;
						}
					}
                } catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage());
				}
			}
			// an unsent immediate log is stored for a later batch upload
			if (!deleteSuccess && (item.tags == null || item.tags.size() == 0) && (item.schedule == StrategyType.toCode(StrategyType.IMMEDIATELY)
					|| item.schedule == StrategyType.toCode(StrategyType.IMMEDIATELY_PERSISTENCE))){
				// An empty rebase result skips the save, so the row is not stored again.
				String changed = StrategyDispatcher.rebaseBi(item.data);
				if (!TextUtils.isEmpty(changed)) {
					item.data = changed;
					BiStorage.saveStrategy(item);
				}
			}
			if (config.isDebug()) {
				Log.v(TAG,
						result == null ? "" : "appender http result: " + result.getMessage());
			}
		}
		// Always reports success, so the chain continues whatever the upload result.
		return true;
	}

	private NetResponse postHttp() {
		return new HttpAppender(item).send();
	}

	private void writeFile() {
	}

	private void writeConsole() {
	}

	private void flush() {
	}

	/**
	 * Runs an Appender's append on a background thread and returns nothing from it.
	 */
	class AppenderAsyncTask extends AsyncTask<Void, Void, Void> {

		Appender uploader;

		public AppenderAsyncTask(Appender uploader) {
			this.uploader = uploader;
		}

		@Override
		protected Void doInBackground(Void... params) {
			uploader.append();
			return null;
		}
	}

}
