/*
 * Succeeds only when the request parameters carry code 200; any exception, such as null
 * parameters, yields false.
 */
package com.app.ucenter.parser;

import com.lib.request.BaseTask;

public class StatusCheckTask extends BaseTask {

    @Override
    public boolean doTask() {

        try {
            if (requestParams.getCode() == 200) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }
}
