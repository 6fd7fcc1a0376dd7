/*
 * Builds a list of BasePlayInfo recommendations from "data.items", and stamps each one with the
 * response-level "alg" and "biz" values. A missing "data" or "items" yields an empty list with
 * code 200.
 */
package com.hm.playsdk.parser;

import com.hm.playsdk.info.base.BasePlayInfo;
import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendListParser extends JsonResponseTask{
    @Override
    protected EventResult<?> handResponse(JSONObject response) {
        EventResult<List<BasePlayInfo>> result = new EventResult<>();

        // A missing "data" or "items" is treated as empty, giving an empty list.
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        String alg = data.optString("alg");
        String biz = data.optString("biz");
        JSONArray itemArray = data.optJSONArray("items");
        if (itemArray == null) {
            itemArray = new JSONArray();
        }
        List<BasePlayInfo> recommendList = new ArrayList<>();//推荐的列表


        //下边我们开始填充数据
        for(int i=0;i < itemArray.length();i++){
            BasePlayInfo playInfo = new BasePlayInfo();
            playInfo.setAlgorithmType(alg);//外层算法
            playInfo.setModuleCode(biz);
            // Every entry of "items" must be a JSON object, because the result of optJSONObject is
            // used without a null check.
            JSONObject item = itemArray.optJSONObject(i);
            playInfo.setTitle(item.optString("title"));
            playInfo.setContentType(item.optString("contentType"));
            playInfo.setVid(item.optString("linkValue"));//这个其实是vid

            // The horizontal icon is used as the image, and any vertical image is not read.
            playInfo.setImgUrl(item.optString("horizontalIcon"));
            recommendList.add(playInfo);
        }

        result.code = 200;
        result.data = recommendList;

        return result;
    }
}
