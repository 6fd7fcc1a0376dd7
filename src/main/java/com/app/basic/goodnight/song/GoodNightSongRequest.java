/*
 * Supplies the good-night song list, either from an in-memory cache or through an HTTP GET whose
 * response SongListParser parses. SongListParser fills the cache under the key
 * "kids_good_night_song_list" after a successful parse, and KidsGoodNightPageManager.onDestroy
 * removes it.
 */
package com.app.basic.goodnight.song;

import com.lib.app.model.AppConstants;
import com.lib.core.CoreInitializer;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.quadarix.android.App;

import java.util.ArrayList;

public class GoodNightSongRequest extends RequestUtils {
    public static void loadSongList(EventParams.Feedback feedback) {
        ArrayList<AppConstants.RouterInfo> songList = (ArrayList<AppConstants.RouterInfo>) CoreInitializer.getStorageManager().getMemoryData("kids_good_night_song_list");

        // Serve the cached list if it was already loaded
        if (songList != null && songList.size() > 0) {
            // The cached path answers synchronously, with event id -1 and status "success",
            // passing the list in the same form the parser produces.
            feedback.processFeedback(-1, "success", true, songList);
        } else {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.addParam("code", "kids_wanan");
            // Asks for the first page of at most 50 items only, so a longer list arrives cut to
            // its first 50 entries.
            urlBuilder.addParam("pageSize", "50");
            urlBuilder.addParam("pageIndex", "1");
            urlBuilder.addParam("desc", AppShareManager.getInstance().getRiskAreaCode());
            urlBuilder.addParam("appVersion", DeviceInfo.getAppVersion(App.instance));
            String url = UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), "/v/position/item/list", urlBuilder);

            HttpTaskParams taskParams = new HttpTaskParams();
            taskParams.url = url;
            taskParams.method = HttpTaskParams.HttpMethod.GET;

            Logger.getInstance().debug("KidsGoodNightRequest", "requestGoodNightSongList --> url: " + url);
            // SongListParser is given as the task that runs on the response, and it is what fills
            // the memory cache.
            getRequest(url, feedback, new EventTask[]{new SongListParser()});
        }
    }
}
