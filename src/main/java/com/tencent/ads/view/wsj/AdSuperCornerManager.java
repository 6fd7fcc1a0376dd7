/*
 * Shows time-bound overlay ads in a corner of a playing video and reports what happened to each
 * one. loadAd sends a type-9 live request to the data service. The data service calls back through
 * fetch, onRequestFinish and onRequestFailed. handleRequestFinish turns the VideoInfo into an
 * AdResponse, and handleAdResponse turns that into one PlayInfo2 per anchor, each holding a time
 * window and placement ratios. handlerAdPlay compares a movie position with each window to add,
 * expose or remove overlay views, while a background TimerRunnable posts work to the main thread
 * every 500 ms unless paused. Overlays are resumed only after requestFinished is set, and destroy
 * ends everything by aborting the request, stopping the timer and dropping adView.
 */
package com.tencent.ads.view.wsj;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.adcore.utility.AdCoreSetting;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.ads.common.CommonServices;
import com.tencent.ads.common.dataservice.DataRequest;
import com.tencent.ads.common.dataservice.DataResponse;
import com.tencent.ads.common.dataservice.lives.AdDataFetcher;
import com.tencent.ads.common.dataservice.lives.LiveRequest;
import com.tencent.ads.common.dataservice.lives.LiveResponse;
import com.tencent.ads.common.dataservice.lives.ResponseDataFetcher;
import com.tencent.ads.common.dataservice.lives.impl.LiveRequestImpl;
import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.AnchorBindingItem;
import com.tencent.ads.data.AnchorRuleItem;
import com.tencent.ads.data.CreativeItem;
import com.tencent.ads.data.ReportItem;
import com.tencent.ads.data.VideoInfo;
import com.tencent.ads.service.AdMonitor;
import com.tencent.ads.service.AdMonitorService;
import com.tencent.ads.service.AdResponse;
import com.tencent.ads.service.PingManager;
import com.tencent.ads.service.PingRequest;
import com.tencent.ads.utility.ImageUtils;
import com.tencent.ads.view.AdPlayController;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdVideoPlayerFactory;
import com.tencent.ads.view.AdView;
import com.tencent.ads.view.ErrorCode;
import com.tencent.tads.main.AppAdConfig;
import com.tencent.tads.service.AdConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for layout changes so overlays can be placed again when the player view is resized. It
 * also serves as the data-service handler for request start, finish and failure, and for the
 * cached-material lookup in fetch.
 */
public class AdSuperCornerManager implements
        View.OnLayoutChangeListener, ResponseDataFetcher, AdDataFetcher {
    /**
     * Creative items keyed by cid. Nothing in this class clears this map or the two below, so
     * entries from an earlier response stay, and a later entry with the same key replaces the
     * older one.
     */
    private Map<String, CreativeItem> creativeItems = new HashMap<String, CreativeItem>();
    /**
     * Rules keyed by rule id. Bindings find their rule here, including rules cached from earlier
     * responses.
     */
    private Map<String, AnchorRuleItem> anchorRules = new HashMap<String, AnchorRuleItem>();
    /**
     * Anchors from every rule, keyed only by anchor id. A binding's anchor is looked up here
     * whichever rule it belongs to.
     */
    private Map<String, AnchorRuleItem.Anchor> anchors
            = new HashMap<String, AnchorRuleItem.Anchor>();

    /**
     * Chooses between TvSuperCornerView and MobileSuperCornerView in addAdSuperCornerView2.
     */
    private boolean tvMode = true;

    /**
     * The request last sent by loadAd. reportPlayError and fetch write into its report info, so
     * they depend on loadAd having run first.
     */
    private LiveRequestImpl liveRequest;
    private AdResponse adResponse;
    private AdRequest adRequest;
    /**
     * Created lazily by start3. When it is non-null, its thread has already been started, so later
     * calls only pause or resume it.
     */
    private TimerRunnable timerRunnable;

    /**
     * TimerRunnable keeps looping only while this value is above zero.
     */
    int countDown = 5;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by handleRequestFinish and handleRequestFailed on every exit path. resume(boolean) will
     * not resume overlay views until it is true.
     */
    boolean requestFinished;

    /**
     * Holds at most one entry per anchor id, because addPlayInfo refuses duplicates.
     */
    List<PlayInfo2> playInfoList = new ArrayList<PlayInfo2>();
    AdView adView;
    private int viewWidth;
    private int viewHeight;
    /**
     * -1 means no position has been seen yet. handlerAdPlay uses this to skip the first call and
     * any repeated position.
     */
    private long lastPosition = -1;
    private AdVideoPlayerFactory playerFactory;

    /**
     * Does nothing when the WSJ config is off. Any earlier request is aborted first so its
     * callbacks cannot mix with the new one. The new request's report info is the request's
     * AdMonitor, which later gathers every error event for this load.
     */
    public void loadAd(AdRequest adRequest) {
        AdLog.info("AdSuperCornerManager", "loadAd: " + adRequest);
        if (!AdConfig.getInstance().isWsjEnabled()) {
            AdLog.warn("AdSuperCornerManager", "cancel loadAd because config 'enableWSJ' is false");
            return;
        }

        if (liveRequest != null) {
            CommonServices.getDataService().abort(liveRequest, this, true);
        }
        this.adRequest = adRequest;

        // Type 9 is the same ad type passed to onAdPlay in addAdSuperCornerView2 and to
        // onReceiveAd in handleRequestFinish.
        liveRequest = new LiveRequestImpl(9);
        liveRequest.setParams(AdMonitorService.getRequestParams(adRequest, true));
        liveRequest.setReportInfo(adRequest.getAdMonitor());
        liveRequest.setRequestId(adRequest.getRequestId());
        liveRequest.setHandler(this);
        liveRequest.setContinuePlay(isContinuePlay(adRequest));
        liveRequest.setPrefetch(false);
        CommonServices.getDataService().exec(liveRequest, this);
    }

    /**
     * Returns true only when a play record exists for the vid and its expiry date lies between 1
     * second and the configured interval in the past. The live interval is used when getLive() is
     * 1. For example, with a 60 s interval the accepted range is 1000 < diff < 60000 ms: a diff of
     * 30000 gives true, a diff of 500 gives false, and an expiry in the future gives a negative
     * diff and so false.
     */
    private boolean isContinuePlay(AdRequest request) {
        boolean isLive = request.getLive() == 1;
        boolean flag = false;
        AdPlayController.AdPlayInfo info = AdPlayController.getInstance().getPlayInfo(request.getVid());
        if (info != null) {
            int duration;
            if (isLive) {
                duration = AdConfig.getInstance().getLiveVidPlayInterval();
            } else {
                duration = AdConfig.getInstance().getVidPlayInterval();
            }

            long diff = System.currentTimeMillis() - info.getExpDate().getTime();
            AdLog.debug("AdSuperCornerManager", "isContinuePlay - diff: "
                    + diff
                    + ", expDuration: "
                    + duration * 1000
            );
            if (diff > 1000 && diff < duration * 1000) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Caches rules and anchors first, so that bindings can find them. Then, for each unexpired
     * item, it builds one PlayInfo2 per binding and checks the rule, anchor, timing and creative
     * in that order. Any exception ends processing at that point, but entries already added to
     * playInfoList stay.
     */
    public void handleAdResponse(AdResponse adResponse) {
        AdLog.info("AdSuperCornerManager", "handlerAdResponse start");
        this.adResponse = adResponse;

        // Returns early for a null or empty array.
        if (adResponse.getAdItems() == null || adResponse.getAdItems().length == 0) {
            AdLog.info("AdSuperCornerManager", "handlerAdResponse with no adItem");
            return;
        }

        try {
            // 缓存规则
            AnchorRuleItem anchorRuleItems[] = adResponse.getAnchorRules();
            if (anchorRuleItems != null) {
                for (AnchorRuleItem item : anchorRuleItems) {
                    // If two rules share an id, the later one replaces the earlier.
                    anchorRules.put(item.getRuleId(), item);

                    AnchorRuleItem.Anchor anchorItems[] = item.getAnchors();
                    if (anchorItems != null) {
                        for (AnchorRuleItem.Anchor anchorItem : anchorItems) {
                            anchors.put(anchorItem.getAnchorId(), anchorItem);
                        }
                    }
                }
            }

            // 遍历广告item
            AdItem adItems[] = adResponse.getAdItems();
            if (adItems != null) {
                for (AdItem adItem : adItems) {

                    // 排除已过期的
                    if (!isAdItemValid(adItem)) {
                        AdLog.warn("AdSuperCornerManager", "handlerAdResponse adItem is not valid, continue");
                        continue;
                    }

                    // 缓存素材
                    CreativeItem creativeItemArray[] = adItem.getCreativeItems();
                    if (creativeItemArray != null) {
                        for (CreativeItem item : creativeItemArray) {
                            // Creatives are cached before the bindings are walked, so a binding
                            // can use a creative defined earlier in the same item.
                            creativeItems.put(item.getCid(), item);
                        }
                    }

                    // 遍历绑定item
                    AnchorBindingItem bindingItems[] = adItem.getAnchorBindings();
                    if (bindingItems != null) {
                        for (AnchorBindingItem bindingItem : bindingItems) {
                            PlayInfo2 playInfo2 = new PlayInfo2();
                            playInfo2.setAdItem(adItem);

                            // 校验规则Id是否正确
                            String ruleId = bindingItem.getRuleId();
                            String anchorId = bindingItem.getAnchorId();
                            String cId = bindingItem.getCid();
                            // These bindings are dropped with only an error message; no ErrorEvent
                            // is added, because reportPlayError needs an anchor.
                            if (ruleId == null || anchorId == null || cId == null) {
                                AdLog.warn("AdSuperCornerManager", "Create playinfo failed because ruleId(anchorId, cid) is null!");
                                AdMonitorService.reportErrorMessage("Create playinfo failed because ruleId(anchorId, cid) is null!");
                                continue;
                            }

                            // 获取Rule
                            AnchorRuleItem ruleItem = anchorRules.get(ruleId);
                            if (ruleItem == null) {
                                AdLog.warn("AdSuperCornerManager", "Create playinfo failed because ruleItem is null!");
                                AdMonitorService.reportErrorMessage("Create playinfo failed because ruleItem is null!");
                                continue;
                            }

                            playInfo2.setRuleType(ruleItem.getRuleType());

                            // 获取Anchor
                            ErrorCode errorCode = null;

                            // The anchor is set before the null check; a skipped entry is simply
                            // discarded.
                            AnchorRuleItem.Anchor anchor = anchors.get(bindingItem.getAnchorId());
                            playInfo2.setAnchor(anchor);
                            // reportPlayError reads the anchor id, so a binding with no anchor can
                            // only be logged and skipped.
                            if (anchor == null) {
                                AdLog.warn("AdSuperCornerManager", "continue, Create playinfo failed because anchor is null!");
                                continue;
                            }

                            // 规则类型"1": 结束时间由视频时长计算
                            if ("1".equals(ruleItem.getRuleType())) {
                                // For rule type 1 the end is the video duration in milliseconds
                                // minus the anchor's end offset. Example: a duration of 120 s and
                                // an end offset of 15000 give end 105000. With a begin time of
                                // 110000 that end is before the begin, so the entry gets error
                                // 252.
                                long end = adResponse.getVideoDuration() * 1000 - anchor.getEndOffset();
                                if (end < 0 || end < anchor.getBeginTime()) {
                                    AdLog.warn("AdSuperCornerManager", "Create playinfo failed because anchor end time is error! start("
                                            + anchor.getBeginTime() + ") end(" + end + ")");
                                    errorCode = new ErrorCode(252, "super corner ad has no achor item.");
                                } else {
                                    playInfo2.setEndTime(end);
                                }
                            } else {
                                // For other rule types only the begin time is checked: a begin
                                // time equal to the video length passes, and one beyond it gets
                                // error 252.
                                if (anchor.getBeginTime() > adResponse.getVideoDuration() * 1000L) {
                                    AdLog.warn("AdSuperCornerManager", "Create playinfo failed because anchor begin time is error! start("
                                            + anchor.getBeginTime() + ") videoDuration(" + adResponse.getVideoDuration() * 1000L + ")");
                                    errorCode = new ErrorCode(252, "super corner ad has no achor item.");
                                }
                            }

                            // 获取Creative, 并对细节字段进行检查
                            CreativeItem creativeItem = null;
                            // The creative is looked up only when the timing checks passed. After
                            // a timing error, creativeItem stays null and the resource fields
                            // below are left unset.
                            if (errorCode == null) {
                                creativeItem = creativeItems.get(bindingItem.getCid());
                                if (creativeItem == null) {
                                    AdLog.warn("AdSuperCornerManager", "Create playinfo failed because creative item is null! cid: " + bindingItem.getCid());
                                    errorCode = new ErrorCode(253, "super corner ad has no creative item.");
                                } else if (creativeItem.getDuration() == 0) {
                                    AdLog.warn("AdSuperCornerManager", "Create playinfo failed because creative item's duration is 0!");
                                    errorCode = new ErrorCode(254, "super corner ad with error creative item.");
                                } else {
                                    // The creative is attached before the readiness check, so an
                                    // entry that is not ready still reports its material load cost
                                    // through reportPlayError.
                                    playInfo2.setCreativeItem(creativeItem);
                                    // 检测creative就绪情况
                                    if (!creativeItem.isReady()) {
                                        AdLog.warn("AdSuperCornerManager", "Create playinfo failed because creative item is not ready!");
                                        errorCode = new ErrorCode(220, "Failed loading ad image or video failed.");
                                    }
                                }
                            }

                            if (creativeItem != null) {
                                playInfo2.setResourceUrl(creativeItem.getResourceUrl());
                                playInfo2.setResourceMd5(creativeItem.getResourceMd5());
                                playInfo2.setResourceType(creativeItem.getResourceType());
                            }
                            playInfo2.setExtraInfo(bindingItem.getExtraInfo());
                            playInfo2.setReportUrl(bindingItem.getReportUrl());
                            // The inner report made from the binding's report URL is the one
                            // doExposurePing2 sends first.
                            ReportItem reportItem = new ReportItem(bindingItem.getReportUrl(), 0);
                            playInfo2.setInnerReport(reportItem);
                            playInfo2.setExposureReports(adItem.getExposureReports());
                            playInfo2.setMmaReports(adItem.getMmaReports());
                            playInfo2.setClickInfo(adItem.getClickInfo());

                            // oid为1的广告不播放, 只上报
                            if (adItem.getOid() == 1) {
                                reportPlayError(playInfo2, new ErrorCode(101, "no ad for this vid."));
                                adItem.setInnerReport(playInfo2.getInnerReport());
                                playInfo2.setDuration(2000L);
                            } else {
                                // Entries with an error are reported and dropped. Playable entries
                                // first record 301 ("not played"); a later successful add records
                                // a null code.
                                if (errorCode != null) {
                                    reportPlayError(playInfo2, errorCode);
                                    continue;
                                }
                                reportPlayError(playInfo2, new ErrorCode(301, "ad not played."));
                            }
                            addPlayInfo(playInfo2);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AdLog.error("AdSuperCornerManager", ex);
        }

        AdLog.info("AdSuperCornerManager", "handlerAdResponse end playInfoList size is " + playInfoList.size());
    }

    /**
     * Ignores null entries and entries without an anchor. Because the list is never cleared here,
     * the first entry for an anchor id wins, even across several responses.
     */
    private void addPlayInfo(PlayInfo2 playInfo2){
        if (playInfo2 == null || playInfo2.getAnchor() == null) {
            return;
        }
        for (PlayInfo2 tempPlayInfo2 : playInfoList){
            if (tempPlayInfo2.getAnchor().getAnchorId().equals(playInfo2.getAnchor().getAnchorId())){
                AdLog.info("AdSuperCornerManager", "addPlayInfo same anchor:" + playInfo2.getAnchor().getAnchorId());
                return;
            }
        }
        playInfoList.add(playInfo2);
    }

    /**
     * The expire time is in seconds; zero or a negative value means it never expires. Example: an
     * expire time of 1700000000 becomes Date(1700000000000), and the item is invalid once now is
     * at or after that instant.
     */
    private boolean isAdItemValid(AdItem adItem) {
        long endTime = adItem.getExpireTime();
        if (endTime > 0 && new Date(endTime * 1000).compareTo(new Date()) <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Only entries that currently have a view are moved. A null layout, which happens for a zero
     * size or a missing anchor, leaves the view where it was.
     */
    public void notifyPlayerSizeChanged(int width, int height) {
        AdLog.info("AdSuperCornerManager", "notifyPlayerSizeChanged w:" + width + " h:" + height);

        for (PlayInfo2 playInfo2 : playInfoList) {
            if (playInfo2.getView() == null) {
                continue;
            }

            FrameLayout.LayoutParams lp = computeAdLayoutParams(width, height, playInfo2);
            if (lp != null) {
                playInfo2.getView().setLayoutParams(lp);
                playInfo2.getView().invalidate();
                AdLog.info("AdSuperCornerManager", "notifyPlayerSizeChanged "
                        + "lp - leftMargin:" + lp.leftMargin
                        + ", h:" + lp.topMargin
                        + ", width:" + lp.width
                        + ", height:" + lp.height);
            }
        }
    }

    /**
     * Shows or hides overlays for each entry based on the movie position in milliseconds. Entries
     * with an end time use the open interval (begin, end). Other entries use [begin, begin +
     * duration): for example, begin 10000 and duration 5000 show the overlay from 10000 to 14999.
     * State 0 means no view, 1 means playing, and 2 means paused by pause().
     */
    private void handlerAdPlay(AdView adView, long moviePos) {
        // 第一次或位置未变化时只记录位置
        if (lastPosition == -1 || moviePos == lastPosition) {
            lastPosition = moviePos;
            return;
        }

        lastPosition = moviePos;
        for (PlayInfo2 playInfo : playInfoList) {
            // 区间有确定的结束时间
            if (playInfo.hasEndTime()) {
                // 处于确定区间内
                if (moviePos > playInfo.getBeginTime() && moviePos < playInfo.getEndTime()) {
                    // Oid 1 entries only send the empty-ad ping while they are not exposed, and
                    // are marked in-section without a view.
                    if (playInfo.getAdItem().getOid() == 1) {
                        if (!playInfo.isExposed()) {
                            AdMonitorService.pingEmptyAd(adResponse, playInfo.getAdItem());
                        }
                        playInfo.setInSection(true);
                        continue;
                    }

                    // 初始化状态
                    if (playInfo.getState() == 0) {
                        // play
                        if (addAdSuperCornerView2(adView, playInfo, 0)) {
                            sendShowBroadcast(true);

                            // 上报播放成功
                            reportPlayError(playInfo, null);
                            playInfo.setState(1);
                            playInfo.setPlaying(true);
                            if (!playInfo.isExposed()) {
                                doExposurePing2(playInfo);
                            }
                            AdLog.info("AdSuperCornerManager", "handlerAdPlay: addAdSuperCornerView success, anchor("
                                + playInfo.getAnchor().getAnchorId()
                                + ") moviwPos: " + moviePos);
                        } else {
                            // 上报播放失败
                            reportPlayError(playInfo, new ErrorCode(204, "player played ad failed."));
                            AdLog.warn("AdSuperCornerManager", "handlerAdPlay: addAdSuperCornerView failed, anchor("
                                    + playInfo.getAnchor().getAnchorId()
                                    + ") moviwPos: " + moviePos);
                        }
                    }

                    // 填充状态
                    playInfo.setInSection(true);

                    continue;
                }

                // 处于超出区间
                if (playInfo.isPlaying()) {
                    if (playInfo.getView() != null) {
                        playInfo.getView().stopAd();
                        playInfo.setState(0);
                        playInfo.setPlaying(false);
                        adView.removeView(playInfo.getView().getView());
                        playInfo.setView((AdSuperCornerView)null);
                        AdLog.info("AdSuperCornerManager", "handlerAdPlay: out of time section, stop ad, anchor("
                                + playInfo.getAnchor().getAnchorId()
                                + ") moviwPos: " + moviePos);
                    }
                }
                // At position 0 the inSection flag is left unchanged.
                if (moviePos > 0) {
                    playInfo.setInSection(false);
                }
                continue;
            }

            // 区间没有确定的结束时间
            long realDuration = playInfo.getDuration();
            // The end is exclusive: with begin 10000 and duration 2000, position 12000 counts as
            // outside.
            if (moviePos < playInfo.getBeginTime() || moviePos >= realDuration + playInfo.getBeginTime()) {
                // 超出区间, 且正在播放
                if (playInfo.isPlaying()) {
                    playInfo.getView().stopAd();
                    playInfo.setState(0);
                    playInfo.setPlaying(false);
                    adView.removeView(playInfo.getView().getView());
                    playInfo.setView((AdSuperCornerView)null);
                    AdLog.info("AdSuperCornerManager", "handlerAdPlay: out of time section, stop ad, anchor("
                            + playInfo.getAnchor().getAnchorId()
                            + ") moviwPos: " + moviePos);
                }
                if (moviePos > 0) {
                    playInfo.setInSection(false);
                }
                continue;
            }

            AdLog.info("AdSuperCornerManager", "handlerAdPlay: " + moviePos);

            if (playInfo.getAdItem().getOid() == 1) {
                if (!playInfo.isExposed()) {
                    AdMonitorService.pingEmptyAd(adResponse, playInfo.getAdItem());
                }
                playInfo.setInSection(true);
                continue;
            }

            // 上一时间点未显示的状态下, play
            if (playInfo.getState() == 0) {
                // play
                if (addAdSuperCornerView2(adView, playInfo, (int) (moviePos - playInfo.getBeginTime()))) {
                    sendShowBroadcast(false);

                    // 上报播放成功
                    reportPlayError(playInfo, null);
                    playInfo.setState(1);
                    playInfo.setPlaying(true);
                    if (!playInfo.isExposed()) {
                        doExposurePing2(playInfo);
                    }
                    AdLog.info("AdSuperCornerManager", "handlerAdPlay: addAdSuperCornerView success, anchor("
                            + playInfo.getAnchor().getAnchorId()
                            + ") moviwPos: " + moviePos);
                } else {
                    // 上报播放失败
                    reportPlayError(playInfo, new ErrorCode(204, "player played ad failed."));
                    AdLog.warn("AdSuperCornerManager", "handlerAdPlay: addAdSuperCornerView failed, anchor("
                            + playInfo.getAnchor().getAnchorId()
                            + ") moviwPos: " + moviePos);
                }
            }

            // 填充状态
            playInfo.setInSection(true);
        }
    }

    /**
     * Builds a TV or mobile overlay view, sizes it from adView's current size, attaches it to
     * playInfo, starts it, and then adds it to adView. Returns false when the layout cannot be
     * computed, which happens before anything is attached, or when playAd or addView throws.
     */
    private boolean addAdSuperCornerView2(AdView adView, PlayInfo2 playInfo, int offset) {
        AdLog.info("AdSuperCornerManager", "addAdSuperCornerView(anchor: " + playInfo.getAnchor().getAnchorId() + ") begin: " + offset);

        AdSuperCornerView adSuperCornerView;
        if (tvMode) {
            adSuperCornerView = new TvSuperCornerView(adView.getContext(), adView, playerFactory);
        } else {
            adSuperCornerView = new MobileSuperCornerView(adView.getContext());
        }

        // Uses adView's current size, so a view that has not been laid out yet, with width or
        // height 0, makes this add fail.
        FrameLayout.LayoutParams lp = computeAdLayoutParams(
                adView.getWidth(),
                adView.getHeight(),
                playInfo);
        if (lp == null) {
            return false;
        }
        adSuperCornerView.setLayoutParams(lp);
        playInfo.setView(adSuperCornerView);

        // 传递必要参数
        adSuperCornerView.setPlayInfo(playInfo);
        adSuperCornerView.setStartPosition(offset);

        // 订阅定制消息
        adSuperCornerView.setCallback(new SuperCornerLayoutCallback(this, playInfo, adView, adSuperCornerView));
        try {
            adSuperCornerView.playAd();
            adView.addView(adSuperCornerView.getView());
            // The host app is told only after the view has been added without error.
            if (AppAdConfig.getInstance().getAdServiceHandler() != null) {
                AppAdConfig.getInstance().getAdServiceHandler().onAdPlay(playInfo.getAdItem().getOid(), 9);
            }
        } catch (Throwable ex) {
            AdLog.error("AdSuperCornerManager", "addAdSuperCornerView - playAd failed", ex);
            return false;
        }
        return true;
    }

    /**
     * Sends a local broadcast on adView's context, so adView must still be set. iswhole is true
     * from the end-time path and false from the duration path.
     */
    private void sendShowBroadcast(boolean isWhole) {
        Intent intent = new Intent();
        intent.setAction("superconer_show");
        intent.putExtra("iswhole", isWhole);
        LocalBroadcastManager.getInstance(adView.getContext()).sendBroadcast(intent);
    }

    /**
     * Finds the area the video really fills inside the player, using the anchor's video ratio,
     * then places the ad by the anchor's width, height, x and y ratios. Example: a 1920x1080
     * player with ratio 4/3 is wider (1.78 > 1.33), so realW = 1440, realX = 240 and realH = 1080.
     * A width ratio of 0.2 then gives adW = 288, and an x ratio of 0.5 gives adX = 240 + 720 =
     * 960. As a side effect it also stores the size and position on playInfo.
     */
    private FrameLayout.LayoutParams computeAdLayoutParams(int videoWidth, int videoHeight, PlayInfo2 playInfo) {
        FrameLayout.LayoutParams lp = null;

        AnchorRuleItem.Anchor anchor = playInfo.getAnchor();
        if (anchor == null || videoWidth == 0 || videoHeight == 0) {
            return null;
        }

        // 计算视频实际显示在播放器view中的宽高
        int realVideoWidth;
        int realVideoHeight;
        int realVideoX = 0;
        int realVideoY = 0;
        // 播放器比视频更宽时按高度适配
        if ((double) videoWidth / videoHeight > anchor.getVideoRatio()) {
            realVideoWidth = (int) (videoHeight * anchor.getVideoRatio());
            realVideoX = (videoWidth - realVideoWidth) / 2;
            realVideoHeight = videoHeight;
        } else {
            realVideoHeight = (int) (videoWidth / anchor.getVideoRatio());
            realVideoY = (videoHeight - realVideoHeight) / 2;
            realVideoWidth = videoWidth;
        }

        int adWidth = (int) (realVideoWidth * anchor.getWidthRatio());
        int adHeight = (int) (realVideoHeight * anchor.getHeightRatio());
        int adX = realVideoX + (int) (realVideoWidth * anchor.getXRatio());
        int adY = (int) (anchor.getYRatio() * realVideoHeight) + realVideoY;

        playInfo.setAdWidth(adWidth);
        playInfo.setAdHeight(adHeight);
        playInfo.setAdX((float) adX);
        playInfo.setAdY((float) adY);

        lp = new FrameLayout.LayoutParams(adWidth, adHeight);
        lp.setMargins(adX, adY, 0, 0);

        AdLog.info("AdSuperCornerManager", "computeAdLayoutParams - playerW[" + videoWidth + "]playerH[" + videoHeight + "]adW[" + adWidth + "]adH[" + adHeight + "]adX[" + adX + "]adY[" + adY + "]");

        return lp;
    }

    /**
     * Sends the inner exposure ping, then the tracking reports, then the MMA reports, and marks
     * the entry exposed only at the end. The early returns leave it unexposed, so a later
     * successful add will try again.
     */
    private void doExposurePing2(PlayInfo2 playInfo2) {
        AdLog.info("AdSuperCornerManager", "doExposurePing playInfo:");

        AdItem adItem = playInfo2.getAdItem();
        if (adItem == null) {
            AdLog.warn("AdSuperCornerManager", "doExposurePing fail because adItem is null");
            return;
        }

        ReportItem inner = playInfo2.getInnerReport();
        // Uses the response that handleRequestFinish stored on adView's request, so this depends
        // on that method having run.
        AdResponse response = adView.getAdRequest().getAdResponse();
        if (response == null) {
            AdLog.warn("AdSuperCornerManager", "doExposurePing(inner ping) fail because response is null");
            return;
        }
        inner.setPinged(true);
        PingRequest request = new PingRequest();
        request.setInnerPing(true);
        Map<String, String> params = AdMonitorService.getPingParams(response, adItem.getPingData());
        // The inner ping adds t=0 to the standard ping parameters and is sent to the response's
        // server URL with retry on.
        params.put("t", "0");
        request.setPingUrl(inner.getUrl());
        request.setParams(params);
        request.setNeedRetry(true);
        request.url = response.getServerUrl();
        PingManager.getInstance().doPing(request);

        // ping追踪信息
        List<ReportItem> exposureReports = playInfo2.getExposureReports();
        if (exposureReports != null){
            for (ReportItem exposureReport : exposureReports){
                pingReport(exposureReport);
            }
        }

        // ping mma
        // 这里不检查ping结果, 直接标记为已ping
        if (AdConfig.getInstance().isUseMma() && AppAdConfig.getInstance().isUseMma()) {
            List<ReportItem> mmaReports = playInfo2.getMmaReports();
            if (mmaReports != null) {
                for (ReportItem mmaReport : mmaReports){
                    if (mmaReport == null){
                        continue;
                    }
                    mmaReport.setPinged(true);
                    if (TextUtils.isEmpty(mmaReport.getUrl())){
                        mmaReport.setPinged(true);
                    } else {
                        AdMonitorService.pingMma(mmaReport.getUrl());
                    }
                }
            }
        }
        playInfo2.setExposed(true);
    }

    /**
     * Sends a plain ping with no extra parameters to the report's URL and marks the report pinged
     * before the request is handed to PingManager.
     */
    private void pingReport(ReportItem report){
        if (report == null){
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        String reportUrl = report.getUrl();
        report.setPinged(true);
        PingRequest request = new PingRequest();
        request.setPingUrl(reportUrl);
        request.setParams(params);
        PingManager.getInstance().doPing(request);
    }

    /**
     * Sends the monitor built up for the current request, if loadAd has set one.
     */
    private void sendAdMonitor() {
        if (adRequest != null) {
            AdMonitorService.sendMonitor(adRequest.getAdMonitor());
        }
    }

    /**
     * Adds one ErrorEvent to the current request's monitor: the oid, the error code or null for
     * success, the material load cost or -1, and the anchor id. This requires liveRequest to be
     * set and the entry to have an anchor and an ad item.
     */
    private void reportPlayError(PlayInfo2 playInfo, ErrorCode errorCode) {
        long position = -1;
        if (playInfo.getCreativeItem() != null && playInfo.getCreativeItem().getMaterial() != null) {
            position = playInfo.getCreativeItem().getMaterial().getLoadCost();
        }
        liveRequest.getReportInfo().addErrorEvent(new AdMonitor.ErrorEvent(
                String.valueOf(playInfo.getAdItem().getOid()),
                errorCode == null ? null : (String.valueOf(errorCode.getCode())),
                position,
                playInfo.getAnchor().getAnchorId()
        ));
    }

    /**
     * Needs an adView with a context. The first call starts the timer thread; later calls go
     * through resume(false). That cannot loop back here, because timerRunnable is already
     * non-null.
     */
    public void start3() {
        AdLog.debug("AdSuperCornerManager", "start");
        if (adView == null || adView.getContext() == null) {
            return;
        }

        if (timerRunnable != null) {
            resume(false);
        } else {
            timerRunnable = new TimerRunnable(adView);
            new Thread(timerRunnable).start();
        }
    }

    /**
     * Stops timer posts, pauses each playing overlay and moves it to state 2, which is the only
     * state resume brings back. disableForDemo also hides the overlay.
     */
    public void pause(boolean disableForDemo) {
        AdLog.debug("AdSuperCornerManager", "pause");
        if (timerRunnable != null) {
            timerRunnable.pauseTimer();
        }

        for (PlayInfo2 playInfo2 : playInfoList) {
            if (!playInfo2.isPlaying()) {
                continue;
            }
            if (playInfo2.getView() == null) {
                continue;
            }
            playInfo2.getView().pauseAd();

            if (disableForDemo) {
                try {
                    playInfo2.getView().getView().setVisibility(View.INVISIBLE);
                } catch (Throwable ex) {
                    AdLog.error("hide supercrner: " + ex);
                }
            }

            playInfo2.setState(2);
        }
    }

    /**
     * Resumes or starts the timer first, so ticks continue even before the request is done.
     * Overlays are resumed only after requestFinished, and only those in state 2, which return to
     * state 1.
     */
    public void resume(boolean disableForDemo) {
        AdLog.debug("AdSuperCornerManager", "resume");

        if (timerRunnable == null) {
            start3();
        } else {
            timerRunnable.resumeTimer();
        }

        if (!requestFinished) {
            AdLog.warn("AdSuperCornerManager", "resume fail");
            return;
        }

        for (PlayInfo2 playInfo2 : playInfoList) {
            if (playInfo2.getState() != 2) {
                continue;
            }
            if (playInfo2.getView() == null) {
                continue;
            }
            if (disableForDemo) {
                try {
                    playInfo2.getView().getView().setVisibility(View.VISIBLE);
                } catch (Throwable ex) {
                    AdLog.error("hide supercrner: " + ex);
                }
            }
            playInfo2.getView().resumeAd();
            playInfo2.setState(1);
        }
    }

    /**
     * Before the request has finished, only the timer is resumed and overlay views are left alone.
     */
    public void resume() {
        if (requestFinished) {
            resume(false);
        } else {
            if (timerRunnable != null) {
                timerRunnable.resumeTimer();
            }
            AdLog.warn("AdSuperCornerManager", "resume fail");
        }
    }

    /**
     * Ends the timer loop, unhooks the layout listener and posts StopLayoutRunnable to the main
     * thread. This runs only while adView is still set.
     */
    public void stop() {
        AdLog.debug("AdSuperCornerManager", "stop");

        if (timerRunnable != null) {
            timerRunnable.cancel();
        }

        // 移除lisenner
        if (adView != null) {
            adView.removeOnLayoutChangeListener(this);
            new Handler(Looper.getMainLooper()).post(new StopLayoutRunnable(this));
        }
    }

    public void onDestroyed() {
    }

    /**
     * Sends the monitor first, so it goes out before teardown. After this, adView is null, and the
     * request callbacks take their adView-null branches.
     */
    public void destroy() {
        AdLog.debug("AdSuperCornerManager", "destroy");
        sendAdMonitor();
        if (liveRequest != null) {
            CommonServices.getDataService().abort(liveRequest, this, true);
        }
        stop();
        adView = null;
    }

    /**
     * Acts only when the size differs from the last one stored. Both start at 0, so the first
     * layout with a real size always places the overlays.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        AdLog.info("AdSuperCornerManager", "onLayoutChange: left(" + left + ") top(" + top + ") right(" + right + ") bottom(" + bottom + ") oldLeft("
                + oldLeft + ") oldTop(" + oldTop + ") oldRight(" + oldRight + ") + oldBottom(" + oldBottom + ")");

        AdLog.warn("AdSuperCornerManager", "onLayoutChange: view width(" + v.getWidth() + ") height(" + v.getHeight() + ")");

        if (viewWidth != v.getWidth() || viewHeight != v.getHeight()) {
            viewWidth = v.getWidth();
            viewHeight = v.getHeight();
            notifyPlayerSizeChanged(viewWidth, viewHeight);
        }
    }

    /**
     * Requires a non-null adView, because the layout listener is registered on it immediately.
     */
    public AdSuperCornerManager(AdView adView, AdVideoPlayerFactory playerFactory) {
        if (AdCoreSetting.getApp() == AdCoreSetting.APP.TV) {
            this.tvMode = true;
        }

        this.playerFactory = playerFactory;
        this.adView = adView;
        this.adView.addOnLayoutChangeListener(this);
    }

    /**
     * The argument is not used; this only flags the current adRequest, which loadAd must already
     * have set.
     */
    public void markLviewRequested(LiveRequest req) {
        adRequest.setLviewRequested(true);
    }

    @Override
    public void onRequestStart(DataRequest req) {
        LiveRequest request = (LiveRequest) req;
        markLviewRequested(request);
    }

    @Override
    public void onRequestFinish(DataRequest req, DataResponse resp) {
        LiveRequest request = (LiveRequest) req;
        LiveResponse response = (LiveResponse) resp;
        handleRequestFinish(request, response);
    }

    /**
     * Builds an AdResponse from the VideoInfo and copies its ids onto adRequest and its monitor.
     * It then builds the play list, notifies the listener, marks the monitor empty if nothing is
     * playable, and finally sets requestFinished. A missing result or a missing adView ends early,
     * but still marks the request finished.
     */
    public void handleRequestFinish(LiveRequest request, LiveResponse response) {
        AdLog.debug("AdSuperCornerManager", "onRequestFinish");
        if (response.getResponseData() == null) {
            AdLog.warn("AdSuperCornerManager", "onRequestFinish: resp.result() is null");
            requestFinished = true;
            return;
        }

        if (adView == null) {
            AdLog.warn("AdSuperCornerManager", "onRequestFinish: adView is null");
            requestFinished = true;
            return;
        }

        VideoInfo responseData = response.getResponseData();
        AdResponse adResponse = new AdResponse(adRequest, null, null, adRequest.getAdType());
        adRequest.setAdResponse(adResponse);
        adRequest.setAid(responseData.getAid());
        adRequest.setRequestId(request.getRequestId());

        // The vid from the response is used only when the request did not have one.
        if (TextUtils.isEmpty(adRequest.getVid()) && !TextUtils.isEmpty(responseData.getVid())) {
            adRequest.setVid(responseData.getVid());
        }

        adResponse.setTpid(adRequest.getSingleRequestInfo("tpid"));
        adResponse.setAid(responseData.getAid());
        adResponse.setOaid(responseData.getOaid());
        adResponse.setExtra(responseData.getExtra());
        adResponse.setSessionInfo(responseData.getSessionInfo());
        adResponse.setTraceInfo(responseData.getTraceInfo());
        // The duration is set only when numeric. Otherwise it keeps the AdResponse default, which
        // the timing checks in handleAdResponse then use.
        if (AdCoreUtils.isNumeric(responseData.getDuration())) {
            adResponse.setVideoDuration(Integer.valueOf(responseData.getDuration()));
        }
        adResponse.setAdItems(responseData.getAdItems());

        if (adRequest.getAdMonitor() != null) {
            adRequest.getAdMonitor().setMonitorInfo(adResponse.getMonitorInfo());

            // The soid for the monitor comes from the report URL of the first binding of the first
            // ad item only.
            if (responseData.getAdItems() != null && responseData.getAdItems().length > 0) {
                AnchorBindingItem bindingItems[] = responseData.getAdItems()[0].getAnchorBindings();
                if (bindingItems != null && bindingItems.length > 0) {
                    adRequest.getAdMonitor().setSoid(AdCoreUtils.getUrlParam(bindingItems[0].getReportUrl(), "soid"));
                }
            }
        }
        // The play list is built before the listener's onReceiveAd call, so the list is complete
        // when the listener is told.
        handleAdResponse(adResponse);

        if (adView != null) {
            adView.setAdResponse(adResponse);
            if (adView.getAdListener() != null) {
                adView.getAdListener().onReceiveAd(null, 9);
            }
        }


        if (playInfoList.size() == 0 && adRequest.getAdMonitor() != null) {
            // Like the check above, only marks an ad monitor that is present.
            adRequest.getAdMonitor().setAdEmpty(true);
        }

        requestFinished = true;
    }

    @Override
    public void onRequestFailed(DataRequest req, DataResponse resp) {
        LiveRequest request = (LiveRequest) req;
        LiveResponse response = (LiveResponse) resp;
        handleRequestFailed(request, response);
    }

    /**
     * Records the request id. On a prefetch that failed with code 202 it marks the monitor empty,
     * and otherwise passes the error code to the monitor and to adView's failure event.
     */
    public void handleRequestFailed(LiveRequest request, LiveResponse response) {
        AdLog.warn("AdSuperCornerManager", "onRequestFailed");
        adRequest.setRequestId(request.getRequestId());

        if (request.isPrefetch() && response != null && response.getErrorCode() != null && response.getErrorCode().getCode() == 202 && liveRequest.getReportInfo() != null) {
            liveRequest.getReportInfo().setAdEmpty(true);
        }

        if (adView == null) {
            AdLog.warn("AdSuperCornerManager", "onRequestFailed: adView is null");
            requestFinished = true;
            return;
        }

        if (response != null) {
            if (liveRequest.getReportInfo() != null) {
                liveRequest.getReportInfo().setErrorCode(response.getErrorCode());
            }

            adView.fireFailedEvent(response.getErrorCode());
        }

        requestFinished = true;
    }

    @Override
    public ErrorCode fetch(VideoInfo videoInfo) {
        AdItem adItems[] = videoInfo.getAdItems();
        if (adItems == null || adItems.length == 0) {
            return null;
        }

        liveRequest.getReportInfo().setMaterialLoadCost(-1L);

        if (adItems != null && adItems.length > 0) {
            for (AdItem adItem : adItems) {
                if (adItem.getOid() == 1) {
                    continue;
                }
                CreativeItem creativeItems[] = adItem.getCreativeItems();
                if (creativeItems == null || creativeItems.length == 0) {
                    continue;
                }
                for (CreativeItem creativeItem : creativeItems) {
                    CreativeItem.MaterialItem materialItem = creativeItem.getMaterial();
                    if (materialItem != null) {
                        materialItem.setLoadCost(-1L);
                        String url = materialItem.getUrl();
                        String md5 = materialItem.getMd5();
                        long start = SystemClock.elapsedRealtime();
                        File file = ImageUtils.getCachedFile(url, md5);
                        if (file != null) {
                            materialItem.setFile(file);
                            materialItem.setLoadCost(SystemClock.elapsedRealtime() - start);
                        }
                    }
                }
            }
        } else {
            return new ErrorCode(101, "no ad for this vid.");
        }

        return null;
    }

    /**
     * Background loop that posts a main-thread frame task every 500 ms. It stops on cancel, when
     * countDown is not above zero, or when the view has been collected; the weak reference keeps
     * this thread from holding the view alive.
     */
    class TimerRunnable implements Runnable {
        private volatile boolean running;
        private volatile boolean paused;
        private final WeakReference<AdView> viewRef;

        TimerRunnable(AdView view) {
            viewRef = new WeakReference<AdView>(view);
        }


        @Override
        public void run() {
            running = true;

            try {
                while (running) {
                    if (countDown > 0) {
                        AdView view = viewRef.get();
                        if (view != null) {
                            this.postLayoutUpdate(view);
                        } else {
                            running = false;
                            AdLog.warn("AdSuperCornerManager", "TimerRunnable cancel because adView is null");
                            break;
                        }
                        // The sleep runs even while paused, so a paused timer keeps its 500 ms
                        // rhythm without posting anything.
                        Thread.sleep(500);
                    } else {
                        break;
                    }
                }
                AdLog.debug("CountDownRunnable FINISH");
            } catch (Exception ex) {
                AdMonitorService.reportException(ex, "CountDownRunnable");
                ex.printStackTrace();
            }
        }

        /**
         * While paused, nothing is posted, but the loop keeps going, so resumeTimer takes effect
         * on the next tick.
         */
        protected void postLayoutUpdate(final AdView adView) {
            if (paused) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new PostFrameRunnable(this, adView));
        }

        public synchronized void pauseTimer() {
            paused = true;
        }

        public synchronized void resumeTimer() {
            paused = false;
        }

        /**
         * Only clears the running flag; the thread exits after its current sleep ends.
         */
        public synchronized void cancel() {
            running = false;
        }
    }
}
