/*
 * Serves as the base class for the account parsers. doTask logs the raw body, delegates parsing to
 * parseResponse and stores the result in mJsonResult. It returns true only when the result's code,
 * after syncCodes, is 200. Subclasses supply parseResponse and a name used for logging.
 */
package com.lib.am.account.parser;

import com.lib.member.util.AccountMemberLog;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.trans.event.http.JsonTask;

public abstract class BaseParser extends JsonTask {
    protected static final int SUCCESS_CODE = 200;
    protected static final int ERROR_CODE = -1;

    @Override
    public boolean doTask() {
        boolean bSyncResult = false;
        try {
            AccountMemberLog.logInfo(getParserName(), mHttpTaskResult.getMessage());
            mJsonResult = parseResponse(mHttpTaskResult);
            // The member parsers give the answer's status, the account parsers a code: either counts.
            if (mJsonResult != null) {
                mJsonResult.syncCodes();
            }
            // A null result or any exception gives false.
            if (mJsonResult != null && SUCCESS_CODE == mJsonResult.code) {
                bSyncResult = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bSyncResult;
    }

    protected abstract EventResult<?> parseResponse(HttpTaskResult result);

    public abstract String getParserName();
}
