/*
 * Maps the key "INFO_HISTORY" to the HistoryRecord class for JSON type lookup and returns null for
 * any other key.
 */
package com.app.provider;

import com.app.kids.program.RecordDb;
import com.lib.util.classToJson.ITypeProvider;

public class InfoTypeProvider implements ITypeProvider {
    @Override
    public Class get(String keyName) {
        if ("INFO_HISTORY".equals(keyName)) {
            return RecordDb.HistoryRecord.class;
        }

        return null;
    }
}
