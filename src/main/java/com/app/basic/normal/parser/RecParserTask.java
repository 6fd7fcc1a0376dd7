/*
 * Checks a recommendation page response and, if it is valid, builds a PageInfo from it. It stores
 * the PageInfo in the shared "rec" memory map under the key given at construction, where
 * RecPageLoader finds it on later loads.
 */
package com.app.basic.normal.parser;

import android.text.TextUtils;

import com.lib.card.model.PageInfo;
import com.lib.card.model.TableDataHelper;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;
import com.lib.service.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description 推荐页的请求task
 */
public class RecParserTask extends BaseTask {
    static final String TAG = "RecParserTask";
    @Override
    public <TResult> TResult outputs() {
        return null;
    }

    /**
     * Memory-map key such as "42HomePage4", as built by RecPageLoader.
     */
    private   String cacheKey;

    public RecParserTask(String tag) {
        cacheKey = tag;
    }

    @Override
    public boolean doTask() {
        boolean ret = false;
        try {
            // Success needs HTTP 200, a non-empty body and a JSON "status" of 200; a missing
            // status reads as 0 and fails.
            if (requestParams.getCode() == 200 && !TextUtils.isEmpty(requestParams.getMessage())) {
                JSONObject result = new JSONObject(requestParams.getMessage());
                int status = result.optInt("status");
                if (status == 200) {
                    PageInfo pageInfo = new PageInfo(requestParams.getMessage());
                    TableDataHelper.getInstance().checkPageData(pageInfo, Integer.MAX_VALUE, false);
                    Object hasRefData = CoreInitializer.getStorageManager().getMemoryData("rec");
                    Map reMap;
                    // The map is created on the first success and saved back, so entries for other
                    // keys in an existing map are kept.
                    if (hasRefData == null) {
                        reMap = new HashMap();
                    } else {
                        reMap = (Map) hasRefData;
                    }
                    reMap.put(cacheKey, pageInfo);
                    CoreInitializer.getStorageManager().saveMemoryData("rec", reMap);

                    ret = true;
                }
            }
        } catch (Exception e) {
            // Any exception, such as malformed JSON, is logged and doTask returns false.
            Logger.getInstance().log(TAG, e.getMessage());
        }
        return ret;
    }

}
