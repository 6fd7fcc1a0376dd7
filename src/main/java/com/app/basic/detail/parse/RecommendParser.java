/*
 * Turns a recommendation response into a list of DetailInfo groups, each holding DetailCard rows.
 * doTask requires HTTP code 200 and body status 200; parseRecommendGroups then maps each group,
 * and parseRecommendItems maps the group's items, stamping the group's alg and biz onto every
 * card. The result goes to mJsonResult and is also put into memory storage.
 */
package com.app.basic.detail.parse;

import com.app.basic.detail.model.DetailCard;
import com.app.basic.detail.model.DetailInfo;
import com.app.basic.detail.helper.DetailUtils;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.JsonTask;
import com.lib.util.CollectionUtils;
import com.lib.util.StorageUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 猜你喜欢的数据解析
 */
public class RecommendParser extends JsonTask {

    @Override
    public boolean doTask() {
        EventResult<List<DetailInfo>> result = new EventResult<List<DetailInfo>>();
        try {
            // A non-200 HTTP code leaves status as the new EventResult had it and data null; that
            // result is still stored below.
            if (200 == mHttpTaskResult.getCode()) {
                JSONObject jsonObj = new JSONObject(mHttpTaskResult.getMessage());
                result.status = jsonObj.optInt("status");
                if (200 == result.status) {
                    result.data = parseRecommendGroups(jsonObj.optJSONArray("data"));
                }
            }
        } catch (Exception e) {
            result.status = -1;
        }
        mJsonResult = result;
        // Stored in memory whether or not parsing succeeded.
        StorageUtil.putMemory("key_memory_detail_recommend_info", result);
        return true;
    }

    private List<DetailInfo> parseRecommendGroups(JSONArray jsonArray) {

        return CollectionUtils.parseObjects(jsonArray,
                new CollectionUtils.Mapper<JSONObject, DetailInfo>() {
                    @Override
                    public DetailInfo map(JSONObject ele) {
                        DetailInfo dInfo = new DetailInfo();
                        // Fields are reused: title holds biz, description holds alg, id holds tag
                        // and image holds the group title.
                        dInfo.title = ele.optString("biz");
                        dInfo.description = ele.optString("alg");
                        dInfo.id = ele.optString("tag");
                        dInfo.image = ele.optString("title");

                        // Argument order matters: description is passed as alg and title as biz,
                        // matching the parameter order.
                        dInfo.rows = parseRecommendItems(ele.optJSONArray("items"),
                                dInfo.description, dInfo.title);
                        // Groups with no items are dropped and type records how many items remain.
                        if (CollectionUtils.isEmpty(dInfo.rows)) {
                            dInfo = null;
                        } else {
                            dInfo.type = dInfo.rows.size();
                        }
                        return dInfo;
                    }
                });

    }

    private List<DetailCard> parseRecommendItems(JSONArray jsonArray, final String alg,
            final String biz) {
        return CollectionUtils.parseObjects(jsonArray,
                new CollectionUtils.Mapper<JSONObject, DetailCard>() {
                    // The counter lives in this one mapper, so each group numbers its items from
                    // 0.
                    private int index = 0;

                    @Override
                    public DetailCard map(JSONObject ele) {
                        DetailCard gInfo = DetailUtils.parseItem(ele);
                        gInfo.alg = alg;
                        gInfo.biz = biz;
                        // Post-increment gives the first mapped item index 0.
                        gInfo.index = index++;
                        return gInfo;
                    }
                });
    }
}
