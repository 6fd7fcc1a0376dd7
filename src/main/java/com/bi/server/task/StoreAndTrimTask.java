/*
 * Chain task that stores its StrategyRow and passes it on as output; in test mode, outside a
 * schedule tick, it trims stored rows once the stored backlog reaches MAX_PENDING.
 */
package com.bi.server.task;

import com.bi.server.BIManager;
import com.bi.server.config.BiConfig;
import com.bi.server.database.BiStorage;
import com.bi.server.database.DbSchema;
import com.bi.server.database.LogQuery;
import com.lib.trans.event.http.EventTask;

public class StoreAndTrimTask extends EventTask {
	static final int MAX_PENDING = 1000;
	static final int TRIM_BATCH = 50;
	DbSchema.StrategyRow item;

	@Override
	public <Params> void inputs(Params object) {
		item = (DbSchema.StrategyRow) object;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <TResult> TResult outputs() {
		return (TResult) item;
	}

	@Override
	public boolean doTask() {
		// Saved before any check, so the row is stored even when doTask returns false.
		BiStorage.saveStrategy(item);
        BiConfig config = BIManager.getInstance().getConfigStore();
        if (ScheduleManager.getInstance().isExecuting() || !config.isTestMode()) {
            return false;
        }
        // trim the stored backlog once it reaches MAX_PENDING entries
        if(BiStorage.getStrategyVersion(new LogQuery(false, false, true,
        "")) >= MAX_PENDING){
			// The delete uses the literal "limit 50", not TRIM_BATCH; example: at 1000 rows, up to
			// 50 are removed, leaving 950.
			LogQuery logQuery = new LogQuery(false, false, false, "limit 50");
			logQuery.setUseLimit(true);
			BiStorage.deleteStrategy(logQuery);
		}
		return true;
	}
}
