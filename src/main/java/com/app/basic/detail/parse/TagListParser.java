/*
 * Turns a tag list response into a list of TagInfo, each with an id, a name and a fixed view type,
 * stored in mJsonResult.
 */
package com.app.basic.detail.parse;

import com.app.basic.detail.model.TagInfo;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.JsonTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagListParser extends JsonTask {

    @Override
    public boolean doTask() {
        // The result is always replaced; a non-200 HTTP code leaves status at its default and data
        // unset.
        mJsonResult = new EventResult<List<TagInfo>>();
        if (200 == mHttpTaskResult.getCode()) {
            try {
                JSONObject jsonObj = new JSONObject(mHttpTaskResult.getMessage());
                int status = jsonObj.optInt("status");
                // Any positive status is accepted here, unlike the other parsers that need exactly
                // 200.
                if (status > 0) {
                    JSONArray array = jsonObj.optJSONArray("data");
                    // A positive status without a data array leaves data null and status as the
                    // new EventResult had it.
                    if (array != null) {
                        int count = array.length();
                        ArrayList<TagInfo> list = new ArrayList<TagInfo>();
                        JSONObject obj;
                        TagInfo tagInfo;
                        for (int i = 0; i < count; i++) {
                            // A non-object element makes obj null and the next call throws; the
                            // partial list is then discarded and status becomes -1.
                            obj = array.optJSONObject(i);
                            tagInfo = new TagInfo();
                            tagInfo.tagId = obj.optString("tagId");
                            tagInfo.tagName = obj.optString("tagName");
                            // Every tag is given view type 5.
                            tagInfo.viewType = 5;
                            list.add(tagInfo);
                        }
                        ((EventResult<List<TagInfo>>) mJsonResult).data = list;
                        // Status is set to 200 only after the whole array parsed, whatever
                        // positive status the body carried.
                        mJsonResult.status = 200;
                    }
                }
            } catch (Exception e) {
                mJsonResult.status = -1;
            }
        }
        return true;
    }

}
