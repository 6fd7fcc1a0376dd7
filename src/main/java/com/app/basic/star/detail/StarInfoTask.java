/*
 * Turns the star detail JSON into a StarDetailData that holds a Detail (profile fields, stills and
 * year labels) and one flat list of RouterInfo videos. On success it stores a new single-entry map
 * under ALL_DATA_KEY in memory storage, keyed by sid or by name when sid is empty. That map is the
 * cache StarApi.loadStar reads before it sends a request. The constructor's name and sid are used
 * only to build that key, and a failed parse ends in a null output rather than an exception.
 */
package com.app.basic.star.detail;

import android.text.TextUtils;

import com.app.basic.star.home.analytics.StarDetailInfo.Detail;
import com.app.basic.star.home.analytics.StarDetailInfo.StarDetailData;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;
import com.lib.service.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StarInfoTask extends BaseTask {

    public static final String ALL_DATA_KEY = "com.app.basic.star.manager.Detail_STAR_ALL_DATA";

    /**
     * Holds the parsed result handed out by outputs(); it is null when the status isn't 200, the
     * metadata is missing or parsing throws.
     */
    StarDetailData starInfo;

    private String name;
    private String sid;
    private String tag = "StarInfoParser";

    public StarInfoTask(String name, String sid) {
        this.name = name;
        this.sid = sid;
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) starInfo;
    }

    /**
     * Returns true whenever getMessage succeeds, because parseStarInfo catches its own exceptions;
     * check outputs() for null instead.
     */
    @Override
    public boolean doTask() {
        boolean isOK = false;
        try {
            String jsonStr = requestParams.getMessage();
            starInfo = parseStarInfo(jsonStr);
            isOK = true;
        } catch (Exception e) {
        }
        return isOK;
    }

    public StarDetailData parseStarInfo(String json) {
        StarDetailData detailData = null;
        try {
            JSONObject jsRoot = new JSONObject(json);
            int status = jsRoot.optInt("status");
            // A non-200 status returns before anything is cached, leaving memory storage
            // untouched.
            if (status != 200) {
                return detailData;
            }
            // Built fresh on each parse, so the saved map holds only this star's entry.
            Map<String, StarDetailData> allInfo = new HashMap<>();
            detailData = new StarDetailData();
            JSONObject jsData = jsRoot.optJSONObject("data");
            JSONObject jsDataMetadata = jsData.optJSONObject("metadata");
            if (jsDataMetadata == null) {
                return null;
            }

            String actor = jsDataMetadata.optString("actor");
            Detail detail = new Detail();
            detail.name = actor;
            detail.sid = jsDataMetadata.optString("sid");
            detail.actorEn = jsDataMetadata.optString("actor_en");
            // optString gives "" for a missing key, so every Detail text field read here is
            // non-null.
            detail.subTitle3 = jsDataMetadata.optString("hometown");//籍贯
            detail.summary = jsDataMetadata.optString("intro");//介绍
            detail.avatarUrl = jsDataMetadata.optString("image");//头像
            detail.largeAvatarUrl = jsDataMetadata.optString("squareImage");//头像
            detail.subTitle1 = jsDataMetadata.optString("job");//工作
            detail.subTitle2 = jsDataMetadata.optString("birthday");//生日
            detail.weiboId = jsDataMetadata.optString("weiboId");//微博id
            detail.constellation = jsDataMetadata.optString("constellation");//星座

            detail.bgImageUrl = jsDataMetadata.optString("background_image");//背景图url
            detail.posterUrl = jsDataMetadata.optString("douban_image");//豆瓣海报

            detail.stagePhotos = new ArrayList<String>();
            detail.years = new ArrayList<String>();

            JSONArray jsArray = jsDataMetadata.optJSONArray("stills");
            for (int i = 0; i < jsArray.length(); i++) {
                detail.stagePhotos.add(jsArray.optString(i));
            }
            ArrayList<RouterInfo> videos = new ArrayList<>();
            // Each element of items is a year group that carries its own items array of videos.
            JSONArray jsItems = jsData.optJSONArray("items");
            detail.videoCount = 0;
            for (int i = 0; i < jsItems.length(); i++) {
                JSONObject _child = jsItems.optJSONObject(i);
                String year = _child.optString("year");
                // A year of "0" is shown as "未知" (unknown).
                if ("0".equals(year)) {
                    year = "未知";
                }
                detail.years.add(year);
                // Videos from all groups go into one list, so years and videos don't line up by
                // index. For example, groups of 3 and 2 videos give two years and five videos.
                videos.addAll(parseVideos(_child.optJSONArray("items")));
            }
            // videoCount was reset to 0 above, so it ends as the total number of flattened videos,
            // 5 in that example.
            detail.videoCount += videos.size();

            //存放数据
            detailData.detail = detail;
            detailData.videos = videos;

            allInfo.put(TextUtils.isEmpty(sid) ? name : sid, detailData);

            CoreInitializer.getStorageManager().saveMemoryData(ALL_DATA_KEY, allInfo);

            Logger.getInstance().log(tag, "PARSE SUCCESS！");

            return detailData;
        } catch (Exception e) {
            Logger.getInstance().log(tag, "PARSE FAILED!");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps each array element to a RouterInfo in order; missing string keys give "" and a missing
     * linkType gives 0.
     */
    public ArrayList<RouterInfo> parseVideos(JSONArray json) {
        ArrayList<RouterInfo> infos = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject _child = json.optJSONObject(i);
            RouterInfo info = new RouterInfo();
            info.title = _child.optString("title");
            info.imgUrl = _child.optString("imgUrl");
            info.sid = _child.optString("sid");
            info.linkType = _child.optInt("linkType");
            info.linkValue = _child.optString("linkValue");
            info.score = _child.optString("score");
            info.contentType = _child.optString("contentType");
            info.recommendInfo = _child.optString("recommandInfo");
            info.programInfo = _child.optString("programInfo");
            info.markCode = _child.optString("markCode");
            info.markUrl = _child.optString("markUrl");
            info.tagIconCode = _child.optString("tagIconCode");
            info.tagUrl = _child.optString("tagUrl");
            info.imgType = _child.optString("imgType");
            info.gifUrl = _child.optString("gifUrl");
            info.gifFirstImg = _child.optString("gifFirstImg");
            info.isImgOrGif = _child.optString("isImgOrGif");
            // location is set only when the key exists; otherwise RouterInfo keeps its own
            // default.
            if (_child.has("location")) {
                info.location = _child.optString("location");
            }
            infos.add(info);
        }

        return infos;

    }
}
