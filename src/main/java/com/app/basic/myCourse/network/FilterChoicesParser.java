/*
 * Parses a three-level filter tree from the response message and exposes it through outputs():
 * results hold groups, and groups hold options. doTask hands the message to parseChoices and
 * reports success whenever a list comes back, even an empty one. The parsed list is kept in memory
 * under "key_filter_choices". Once a non-empty list is there, later calls return it and ignore the
 * data in the new response. Groups without options and results without groups are dropped.
 */
package com.app.basic.myCourse.network;

import com.app.basic.myCourse.model.CourseConstants.FilterResult;
import com.app.basic.myCourse.model.CourseConstants.FilterResult.FilterGroup;
import com.app.basic.myCourse.model.CourseConstants.FilterResult.FilterGroup.FilterOption;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;
import com.lib.service.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterChoicesParser extends BaseTask {
    private static final String TAG = "KidsFilterChoicesParser";

    /**
     * Null until doTask runs, and null again after a failed parse; outputs() returns it cast to
     * whatever type the caller asks for.
     */
    protected ArrayList<FilterResult> choices;

    @Override
    public <TResult> TResult outputs() {
        return (TResult) choices;
    }

    @Override
    public boolean doTask() {
        boolean success = false;
        try {
            // parseChoices catches its own exceptions and returns null instead, so success here
            // depends only on whether a list came back.
            choices = parseChoices(requestParams.getMessage());
            if (choices != null) {
                success = true;
            }
        } catch (Exception e) {
        }

        return success;
    }

    private ArrayList<FilterResult> parseChoices(String body) {
        ArrayList<FilterResult> results = null;
        try {
            JSONObject jsonObject = new JSONObject(body);
            final int status = jsonObject.optInt("status");
            // optInt yields 0 when "status" is absent or not numeric, so only an explicit negative
            // status is treated as an error; 0, 200 and the like all go on to parsing.
            if (status < 0) {
                Logger.getInstance().error(TAG, "response data error");
                return results;
            } else {
                final JSONArray array = jsonObject.optJSONArray("data");
                // The cache is checked after reading "data" but before parsing it: a non-empty
                // cached list wins over the response, while a missing or empty one falls through
                // and is rebuilt from this response.
                results = (ArrayList<FilterResult>) CoreInitializer.getStorageManager().getMemoryData("key_filter_choices");
                if (results != null && results.size() > 0) {
                    return results;
                } else {
                    results = new ArrayList<FilterResult>();

                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // A non-object element gives null here, and the optString call below
                            // then throws; the outer catch turns that into a null result for the
                            // whole response, and nothing is cached.
                            final JSONObject object = array.optJSONObject(i);
                            //filter result
                            FilterResult filterResult = new FilterResult();
                            // The JSON "courseSid" goes into name and "name" into code; groups
                            // below follow the same pattern with "subjectSid".
                            filterResult.name = object.optString("courseSid");
                            filterResult.code = object.optString("name");

                            final JSONArray subjectArray = object.optJSONArray("subjectTags");
                            ArrayList<FilterGroup> groupList = new ArrayList<>();
                            if (subjectArray != null) {
                                for (int j = 0; j < subjectArray.length(); j++) {
                                    final JSONObject subObject = subjectArray.optJSONObject(j);
                                    //filter group
                                    FilterGroup filterGroup = new FilterGroup();
                                    filterGroup.name = subObject.optString("subjectSid");
                                    filterGroup.code = subObject.optString("name");

                                    final JSONArray contentArray = subObject.optJSONArray("contentTags");
                                    ArrayList<FilterOption> optionList = new ArrayList<>();
                                    if (contentArray != null) {
                                        for (int k = 0; k < contentArray.length(); k++) {
                                            final JSONObject contentObject = contentArray.optJSONObject(k);
                                            //filter option
                                            FilterOption filterOption = new FilterOption();
                                            // Options go the other way round: "name" becomes code
                                            // and "fullName" becomes name.
                                            filterOption.code = contentObject.optString("name");
                                            filterOption.name = contentObject.optString("fullName");
                                            optionList.add(filterOption);
                                        }

                                    }

                                    // For example, a subject with an empty or missing
                                    // "contentTags" array yields no options and is left out, so a
                                    // course whose subjects all lack content tags ends up with no
                                    // groups and is left out too.
                                    if (optionList != null && optionList.size() > 0) {
                                        filterGroup.options = optionList;
                                        groupList.add(filterGroup);
                                    }
                                }
                            }

                            if (groupList != null && groupList.size() > 0) {
                                filterResult.groups = groupList;
                                results.add(filterResult);
                            }
                        }
                    }
                    // Saved even when empty; an empty cached list fails the size check above, so
                    // the next call parses again instead of reusing it.
                    CoreInitializer.getStorageManager().saveMemoryData("key_filter_choices", results);
                }
            }

        } catch (Exception e) {
            results = null;
            Logger.getInstance().error(TAG, e.getMessage());
        }
        return results;
    }
}
