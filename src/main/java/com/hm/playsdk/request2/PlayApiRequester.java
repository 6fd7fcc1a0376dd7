/*
 * Builds the HTTP requests the play SDK sends for program, episode, video, carousel, live-channel,
 * sports, play-auth and video-source data. Each one pairs a URL with the parser class that reads
 * its response and hands both to EventExecutor with the caller's Feedback. The Flagged variants
 * and the carousel group call go through dispatchRequest, which also takes a cacheable flag; the
 * others use dispatchTask. Three calls first check memory storage or cache times. When data is
 * already held, they answer the feedback without sending any request.
 */
package com.hm.playsdk.request2;

import android.text.TextUtils;

import com.app.tools.SystemInfo;
import com.hm.playsdk.PlaySDK;
import com.hm.playsdk.event.dispatch.EventCallbackAdapter;
import com.hm.playsdk.event.dispatch.EventExecutor;
import com.hm.playsdk.parser2.ContentDetailParser;
import com.hm.playsdk.parser2.EpisodePlayInfoParser;
import com.hm.playsdk.parser2.SnmPlayAuthParser;
import com.hm.playsdk.parser2.VideoPlayInfoParser;
import com.hm.playsdk.parser2.VideoSourceParser;
import com.hm.playsdk.parser2.VodListParser;
import com.hm.playsdk.parser2.VodPlayInfoParser;
import com.hm.playsdk.parser2.WebCastPlayInfoParser;
import com.hm.playsdk.carousel.CarouselGroupParser;
import com.hm.playsdk.carousel.CarouselProgramParser;
import com.hm.playsdk.info.impl.channel.ChannelLiveParser;
import com.hm.playsdk.info.impl.cycle.define.CycleGroupInfo;
import com.hm.playsdk.util.PlayUtil;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams.Feedback;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.util.CacheTimeManager;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.StorageUtil;
import com.lib.util.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.Map;

public class PlayApiRequester extends EventCallbackAdapter {

    @Override
    public void requestDetailFlagged(String sid, Feedback feedback, boolean cacheable) {
        HttpTaskParams params = new HttpTaskParams();
        params.url = String.format("%s/v/program/detail?sid=%s&desc=%s&appVersion=%s", DomainUtil.getDomain("vodkids"), sid,
                AppShareManager.getInstance().getRiskAreaCode(),
                DeviceInfo.getAppVersion(DeviceInfo.getAppContext()));
        params.method = HttpTaskParams.HttpMethod.GET;
        VodPlayInfoParser parser = new VodPlayInfoParser(0);
        EventExecutor.dispatchRequest(PlaySDK.getContext(), params, parser, feedback, -1, cacheable);
    }

    @Override
    public void requestPairFlagged(String sid, String pairSid, boolean cacheable, Feedback feedback) {

    }

    @Override
    public void requestAlbumFlagged(String sid, Feedback feedback, boolean cacheable) {
        HttpTaskParams params = new HttpTaskParams();
        // Same shape as the program call, but the id is sent as eid and the response is read by
        // EpisodePlayInfoParser.
        params.url = String.format("%s/v/episode/detail?eid=%s&desc=%s&appVersion=%s", DomainUtil.getDomain("vodkids"), sid,
                AppShareManager.getInstance().getRiskAreaCode(),
                DeviceInfo.getAppVersion(DeviceInfo.getAppContext()));
        params.method = HttpTaskParams.HttpMethod.GET;

        EpisodePlayInfoParser parser = new EpisodePlayInfoParser();
        EventExecutor.dispatchRequest(PlaySDK.getContext(), params, parser, feedback, -1, cacheable);
    }

    @Override
    public void requestPlayFlagged(String sid, Feedback feedback, boolean cacheable) {
        HttpTaskParams params = new HttpTaskParams();
        // Video detail takes the id as vid and is read by VideoPlayInfoParser; desc, appVersion
        // and cacheable are handled as in the program call.
        params.url = String.format("%s/v/video/detail?vid=%s&desc=%s&appVersion=%s", DomainUtil.getDomain("vodkids"), sid,
                AppShareManager.getInstance().getRiskAreaCode(),
                DeviceInfo.getAppVersion(DeviceInfo.getAppContext()));
        params.method = HttpTaskParams.HttpMethod.GET;

        VideoPlayInfoParser parse = new VideoPlayInfoParser();
        EventExecutor.dispatchRequest(PlaySDK.getContext(), params, parse, feedback, -1, cacheable);
    }

    @Override
    public void requestSubscribe(String type, String sid, Feedback feedback) {

        // If the one-day carousel map already holds this sid, the feedback gets success with code
        // -1 and null data and no request is made. The data itself stays in memory storage under
        // that key.
        Map stringListMap = (Map) CoreInitializer.getStorageManager().getMemoryData("carousel_channel_one_day_data");
        if (stringListMap != null && stringListMap.containsKey(sid)) {
            if (feedback != null) {
                feedback.processFeedback(-1, "use memory data..", true, null);
            }
            return;
        }

        String queryParam = "";
        int version = 2;
        // Type "2" adds pre=1 and lowers the version to 1; any other type keeps version 2 with no
        // extra parameter.
        if (TextUtils.equals(type, "2")) {
            queryParam = "&pre=1";
            version = 1;
        }

        // playDate is month and day only, formatted as two-digit month, dash, two-digit day from
        // the time service's current time.
        String playDate = new SimpleDateFormat("MM-dd").format(Logger.getTimeService().getCurrentTime());
        HttpTaskParams params = new HttpTaskParams();
        params.url = String.format("%s/Service/findChannel?type=%s&playDate=%s&sid=%s&version=%s",
                DomainUtil.getDomain("vodkids"), type, playDate, sid, version + queryParam);
        params.method = HttpTaskParams.HttpMethod.GET;
        CarouselProgramParser parser = new CarouselProgramParser();
        EventExecutor.dispatchTask(PlaySDK.getContext(), params, parser, feedback, -1);
    }

    @Override
    public void requestPair(String sid, String pairSid, Feedback feedback) {
        // UrlBuilder carries sid and episodeSid as the paired ids. The app version here comes from
        // SystemInfo.getVersionName, not DeviceInfo.getAppVersion.
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.addParam("sid", sid);
        urlBuilder.addParam("episodeSid", pairSid);
        urlBuilder.addParam("desc", AppShareManager.getInstance().getRiskAreaCode());
        urlBuilder.addParam("appVersion", SystemInfo.getVersionName(DeviceInfo.getAppContext()));

        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), "/v/program/titbits", urlBuilder);

        HttpTaskParams detailTask = new HttpTaskParams();
        detailTask.url = url;
        detailTask.method = HttpTaskParams.HttpMethod.GET;
        EventExecutor.dispatchTask(PlaySDK.getContext(), detailTask, new VodListParser(), feedback, -1);
    }

    @Override
    public void requestDetail(String sid, Feedback feedback) {
        HttpTaskParams params = new HttpTaskParams();
        // The live program lookup sends only sids, with no desc or appVersion parameters.
        params.url = String.format("%s/Service/LiveProgram?sids=%s", DomainUtil.getDomain("vodkids"), sid);
        params.method = HttpTaskParams.HttpMethod.GET;
        WebCastPlayInfoParser parser = new WebCastPlayInfoParser(0);
        EventExecutor.dispatchTask(PlaySDK.getContext(), params, parser, feedback, -1);
    }

    @Override
    public void notifyComplete(Feedback feedback) {
        // Skips the request while group data is already in memory storage, answering the feedback
        // with code -1, success and null data.
        CycleGroupInfo groupInfo = (CycleGroupInfo) CoreInitializer.getStorageManager().getMemoryData("carousel_channel_group_data");
        if (groupInfo != null) {
            if (feedback != null) {
                feedback.processFeedback(-1, "use memory data..", true, null);
            }
            return;
        }

        // liveType is 1 only when the persisted key_show_tv_station_channel value is a Boolean
        // true. A missing or non-Boolean value leaves it at 0.
        int type = 0;
        Object cached = StorageUtil.getPersistent("key_show_tv_station_channel", false);
        if (cached instanceof Boolean) {
            boolean soureFilterEnable = (boolean) cached;
            if (soureFilterEnable) {
                type = 1;
            }
        }
        // The aop, aoc and aot parameters take these three DeviceInfo codes in this order.
        String provinceCode = DeviceInfo.getCityCode(false);
        String cityCode = DeviceInfo.getDistrictCode(false);
        String distirctCode = DeviceInfo.getStreetCode(false);
        HttpTaskParams params = new HttpTaskParams();
        params.url = String.format("%s/Service/findChannelGroup?ver=3.3&liveType=%s&aop=%s&aoc=%s&aot=%s",
                DomainUtil.getDomain("vodkids"), type, provinceCode, cityCode, distirctCode);
        params.method = HttpTaskParams.HttpMethod.GET;
        CarouselGroupParser parser = new CarouselGroupParser();
        // cacheable is always true here, whereas the Flagged calls take it from their caller.
        EventExecutor.dispatchRequest(PlaySDK.getContext(), params, parser, feedback, -1, true);
    }

    @Override
    public void requestAlbum(String sid, Feedback feedback) {
        HttpTaskParams params = new HttpTaskParams();

        // Fixed query of playDate=1, type=1, version=2 and an empty ispCode; only sid varies.
        params.url = String.format("%s/Service/findChannel?playDate=1&type=1&sid=%s&version=2&ispCode=",
                DomainUtil.getDomain("vodkids"), sid);
        params.method = HttpTaskParams.HttpMethod.GET;
        ChannelLiveParser parser = new ChannelLiveParser();
        EventExecutor.dispatchTask(PlaySDK.getContext(), params, parser, feedback, -1);
    }

    @Override
    public void requestLink(String sid, String eid, Feedback feedback) {
    }

    @Override
    public void requestFavorite(String sid, Feedback feedback) {
    }

    @Override
    public void requestPlay(String sid, Feedback feedback) {
        HttpTaskParams params = new HttpTaskParams();
        // Both sports-domain calls use ContentDetailParser. Its constructor argument, 0 here and 1
        // for the match status call, is the only difference in how they parse.
        params.url = String.format("%s/Service/liveSports?sid=%s&desc=%s", DomainUtil.getDomain("sports"), sid,
                AppShareManager.getInstance().getRiskAreaCode());
        params.method = HttpTaskParams.HttpMethod.GET;
        ContentDetailParser parser = new ContentDetailParser(0);
        EventExecutor.dispatchTask(PlaySDK.getContext(), params, parser, feedback, -1);
    }

    @Override
    public void requestDelete(String sid, Feedback feedback) {
        HttpTaskParams params = new HttpTaskParams();
        params.url = String.format("%s/Service/queryMatchStatus?sid=%s&desc=%s", DomainUtil.getDomain("sports"), sid,
                AppShareManager.getInstance().getRiskAreaCode());
        params.method = HttpTaskParams.HttpMethod.GET;
        ContentDetailParser parser = new ContentDetailParser(1);
        EventExecutor.dispatchTask(PlaySDK.getContext(), params, parser, feedback, -1);
    }

    @Override
    public void requestHistory(String params, Feedback feedback) {
        HttpTaskParams task = new HttpTaskParams();
        // Sends the caller's params string as the POST body to a fixed endpoint instead of a
        // DomainUtil domain. cacheable is set on the task params themselves.
        task.url = "https://playauth.partner.example/boss/jgauth";
        task.body = params;
        task.cacheable = true;
        task.method = HttpTaskParams.HttpMethod.POST;
        SnmPlayAuthParser parser = new SnmPlayAuthParser();
        EventExecutor.dispatchTask(PlaySDK.getContext(), task, parser, feedback, -1);
    }

    @Override
    public void notifyStatus(boolean errorDelay, Feedback feedback) {
        VideoSourceParser parser = new VideoSourceParser();
        // Set before the branch so the local and network paths both parse with the same map mode.
        parser.setMapMode(errorDelay);
        // Use the stored source data while either cache entry is still within 60.
        if (CacheTimeManager.getInstance().isFresh("key_video_source_map", 60)
                || CacheTimeManager.getInstance().isFresh("key_video_source_list", 60)) {
            PlayUtil.criticalLog("requestVideoSourceData parseLocalData!");
            // The local path fills the parser from stored data, then signals success with code -1
            // and null data; no request is sent.
            parser.loadLocalData();
            if (feedback != null) {
                feedback.processFeedback(-1, "use memory data..", true, null);
            }
        } else {
            PlayUtil.criticalLog("requestVideoSourceData parseNetData!");
            HttpTaskParams params = new HttpTaskParams();
            params.url = String.format("%s/Service/SourceGet", DomainUtil.getDomain("vodkids"));
            params.method = HttpTaskParams.HttpMethod.GET;
            EventExecutor.dispatchTask(PlaySDK.getContext(), params, parser, feedback, -1);
        }
    }
}
