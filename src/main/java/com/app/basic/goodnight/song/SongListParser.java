/*
 * Parses the song-list HTTP response into RouterInfo entries and keeps them in memory for reuse.
 * doTask accepts the response only when both the HTTP code and the JSON "status" field equal 200;
 * outputs then hands over the parsed list. A parse error inside parseSongList yields a null list
 * while doTask still returns true, and KidsGoodNightPageManager's null check turns that into its
 * toast.
 */
package com.app.basic.goodnight.song;

import com.lib.app.model.AppConstants;
import com.lib.core.CoreInitializer;
import com.lib.request.BaseTask;
import com.lib.service.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongListParser extends BaseTask {
    private String tag = "KidsGoodNightSongListParser";

    ArrayList<AppConstants.RouterInfo> songs;

    @Override
    public <TResult> TResult outputs() {
        // Returns null until doTask has stored a list.
        return (TResult) songs;
    }

    @Override
    public boolean doTask() {
        try {
            // A body that is not valid JSON makes the JSONObject constructor below throw, and the
            // catch turns that into false.
            String result = requestParams.getMessage();

            int responseCode = requestParams.getCode();
            // The && short-circuits, so the JSON body is read only when the HTTP code is already
            // 200.
            if (responseCode == 200 && new JSONObject(result).getInt("status") == 200) {
                songs = parseSongList(result);
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    private ArrayList<AppConstants.RouterInfo> parseSongList(String result) {
        ArrayList<AppConstants.RouterInfo> songs = null;
        try {
            JSONObject root = new JSONObject(result);
            // If "data" or "positionItems" is missing, the null from optJSONObject or optJSONArray
            // causes a NullPointerException, the catch below returns null, and nothing is cached.
            JSONObject data = root.optJSONObject("data");
            Logger.getInstance().debug(tag, "parseGoodnightSongList --> data: " + data);
            JSONArray itemsArr = data.optJSONArray("positionItems");
            songs = new ArrayList<>();
            for (int index = 0; index < itemsArr.length(); index++) {
                AppConstants.RouterInfo mm = new AppConstants.RouterInfo();
                // A non-object entry gives null here, which fails the whole parse rather than
                // skipping the entry.
                JSONObject itemObjs = itemsArr.optJSONObject(index);

                AppConstants.RouterInfo routerInfo = new AppConstants.RouterInfo();
                // Missing fields take the org.json defaults: 0 from optInt and "" from optString,
                // with "" passed explicitly for parentSid and itemRefreshTimestamp.
                routerInfo.dataSource = itemObjs.optInt("dataSource");
                routerInfo.title = itemObjs.optString("title");
                routerInfo.subType = itemObjs.optInt("subType");
                routerInfo.tagIconCode = itemObjs.optString("tagIconCode");
                routerInfo.linkType = itemObjs.optInt("linkType");
                routerInfo.linkValue = itemObjs.optString("linkValue");
                routerInfo.contentType = itemObjs.optString("contentType");
                routerInfo.imgUrl = itemObjs.optString("horizontalIcon");
                routerInfo.score = itemObjs.optString("score");
                routerInfo.programInfo = itemObjs.optString("programInfo");
                routerInfo.recommendType = itemObjs.optInt("recommendType");
                routerInfo.recommendInfo = itemObjs.optString("recommandInfo");
                routerInfo.markCode = itemObjs.optString("markCode");
                routerInfo.parentSid = itemObjs.optString("parentSid", "");
                routerInfo.itemRefreshTimestamp = itemObjs.optString("itemRefreshTimestamp", "");
                // sid repeats linkValue, the value the page manager later uses as the video id.
                routerInfo.sid = routerInfo.linkValue;

                songs.add(routerInfo);
            }

            // The list is cached only after every item is parsed, so a list that failed partway is
            // never stored.
            CoreInitializer.getStorageManager().saveMemoryData("kids_good_night_song_list", songs);
        } catch (Exception e) {
            e.printStackTrace();
            songs = null;
        }

        return songs;
    }
}
