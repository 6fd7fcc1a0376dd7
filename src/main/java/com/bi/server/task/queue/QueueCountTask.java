/*
 * Builds one upload batch from stored rows when QueueManager takes a trigger. doTask needs
 * network, selects rows by trigger type, then merges them into the first row, which becomes the
 * output that QueueManager passes to AppenderTask. It returns false when there is nothing to send
 * or on any exception, and the output is then not used.
 */
package com.bi.server.task.queue;

import android.util.Log;

import com.app.tools.AppNetUtil;
import com.bi.server.BIManager;
import com.bi.server.database.BiStorage;
import com.bi.server.database.DbSchema;
import com.bi.server.database.DbSchema.StrategyRow;
import com.bi.server.database.LogQuery;
import com.bi.server.queue.QueueItem;
import com.lib.trans.event.http.EventTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueueCountTask extends EventTask {
    static final String TAG = "QueueCountTask";
    private QueueItem item;
    private StrategyRow result;

    @SuppressWarnings("unchecked")
    @Override
    public <Params> void inputs(Params object) {
        item = (QueueItem) object;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <TResult> TResult outputs() {
        return (TResult) result;
    }

    @Override
    public boolean doTask() {
        try {
            List<StrategyRow> orig = null;
            if (!AppNetUtil.isNetworkAvailable(BIManager.getInstance().getContext())) {
                return false;
            }
            // The config's log max count is the batch size for COUNT triggers.
            int limit = BIManager.getInstance().getConfigStore().getLogMaxCount();
            switch (item.type) {
                case COUNT:
                    orig = BiStorage.getStrategies(new LogQuery(true, false, false, ""));
                    // Example with limit 30: 12 stored rows return false; 45 rows send only the
                    // first 30.
                    if (orig.size() < limit) {
                        return false;
                    }
                    orig = orig.subList(0, limit);
                    break;
                case SCHEDULE:
                    orig = BiStorage.getStrategies(new LogQuery(true, false, false, ""));
                    if (orig == null || orig.size() == 0){
                        return false;
                    }
                    // Schedule ticks send whatever is stored, capped at 200 rows.
                    int maxtag = 200;
                    if (orig.size() > maxtag) {
                        orig = orig.subList(0, maxtag);
                    }
                    break;
            }
            Log.v(TAG, "message type: " + item.type + " count: " + orig.size());
            // The first row is reused as the carrier: its priority picks the merge format, and its
            // name is overwritten with the merged body.
            result = orig.get(0);
            JSONArray data = new JSONArray();
            switch (DbSchema.SdkVersion.fromCode(result.priority)) {
                case BISDK_2:
                    // Keeps the first row's other fields and replaces its logs with an array of
                    // every row's log; each row's logs may be an object or, from the immediate
                    // path, an array whose first entry is taken, and rows matching neither are
                    // skipped.
                    JSONObject d2 = new JSONObject(result.data);
                    List<String> tags = new ArrayList<String>();
                    for (StrategyRow sr : orig) {
                        // tags gets one entry per selected row, even when that row's log is
                        // skipped.
                        tags.add(String.valueOf(sr.type));
                        JSONObject info = null;
                        info = new JSONObject(sr.data);
                        try {
                            data.put(info.getJSONObject("logs"));
                        } catch (Exception e) {
                            try {
                                data.put(info.getJSONArray("logs").getJSONObject(0));
                            } catch (Exception e1) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    }
                    d2.put("logs", data);
                    result.tags = tags;
                    result.name = d2.toString();
                    break;
                case BISDK_DEF:
                    // BISDK_DEF rows are sent as a JSON array of their full data objects; other
                    // formats leave name unchanged.
                    JSONObject d1 = null;
                    for (StrategyRow sr : orig) {
                    	d1 = new JSONObject(sr.data);
                    	data.put(d1);
                    }
                    result.name = data.toString();
                    break;
            }
            return true;
        } catch (Exception e) {
        	e.printStackTrace();
        	Log.e(TAG, e.getMessage());
        }
        return false;
    }
}
