/*
 * Parses the association (suggestion) response for a keyword into an AssociateResult and keeps it
 * in the in-memory store. SearchRequests.requestAssociate creates the task and sets contentType
 * before issuing the request. doTask then parses the request message into the result field, and
 * outputs hands that object back.
 */
package com.app.basic.search.request;

import com.app.basic.search.statistics.SearchModels;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssociateTask extends BaseTask {
    private static final String TAG = AssociateTask.class.getName();

    /**
     * Holds what the last doTask call parsed, or null when the response code was not 200.
     */
    SearchModels.AssociateResult result;
    /**
     * Set directly by requestAssociate before the request and copied into the result, so the cache
     * check can compare content types.
     */
    String contentType;

    @Override
    public <TResult> TResult outputs() {
        return (TResult) result;
    }

    @Override
    public boolean doTask() {
        // parseAssociate catches its own parse errors, so false comes only from an exception while
        // reading the message itself.
        try {
            result = parseAssociate(requestParams.getMessage());
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    public SearchModels.AssociateResult parseAssociate(String content) {
        SearchModels.AssociateResult associateResult = null;
        try {
            JSONObject mJSONObject = new JSONObject(content);
            // A code other than 200 ends parsing with null and caches nothing; a missing code
            // field counts as 0 here, because optInt reads it that way.
            if (mJSONObject.optInt("code") != 200) {
                return null;
            }
            JSONObject dataJsonObject = mJSONObject.getJSONObject("data");
            associateResult = new SearchModels.AssociateResult();
            associateResult.keyword = dataJsonObject.getString("searchKey");
            associateResult.contentType = contentType;

            // biz and alg are optional. A missing biz throws before alg is read, leaving both
            // null, and the exception is swallowed.
            try {
                associateResult.biz = dataJsonObject.getString("biz");
                associateResult.alg = dataJsonObject.getString("alg");
            } catch (Exception e) {
            }

            List<SearchModels.AssociateResult.AssociateItem> associateList = new ArrayList<>();
            // results is required. If it is absent, or any item lacks title or highLight, the
            // outer catch throws away the partial object.
            JSONArray resultsArray = dataJsonObject.getJSONArray("results");
            for (int i = 0; i < resultsArray.length(); i++) {
                JSONObject item = resultsArray.getJSONObject(i);
                SearchModels.AssociateResult.AssociateItem associate = new SearchModels.AssociateResult.AssociateItem();
                associate.title = item.getString("title");
                associate.highLight = item.getString("highLight");
                associateList.add(associate);
            }
            associateResult.results = associateList;

            // Caches the parsed result so requestAssociate can answer a repeat keyword of the same
            // content type without another request.
            CoreInitializer.getStorageManager().saveMemoryData("KEY_ASSOCIATE_RESULT", associateResult);
        } catch (Exception e) {
            // On a malformed body the method returns whatever the result field already held, not
            // null.
            associateResult = result;
        }
        return associateResult;
    }
}
