/*
 * Drives overlay ads for one playback. loadAd records the request's media ids and resets its
 * monitor; getAd selects an item from the manager and keeps one WidgetAd per item;
 * informAdExposure sends the exposure pings; destroy reports every known ad to the monitor and
 * then starts a cleanup task. loadAd must run first, because it sets the request, ids, monitor and
 * response that the later calls read. widgetAds is shared by getAd, addAd and the monitoring pass,
 * and every ad created here gets the same response object.
 */
package com.tencent.ads.view.widget;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.adcore.strategy.AdStrategyManager;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.DeviceInfo;
import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.ReportItem;
import com.tencent.ads.data.VideoInfo;
import com.tencent.ads.service.AdMonitor;
import com.tencent.ads.service.AdMonitorService;
import com.tencent.ads.service.AdResponse;
import com.tencent.ads.service.PingManager;
import com.tencent.ads.service.PingRequest;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.ErrorCode;
import com.tencent.tads.main.AppAdConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浮层广告控制器.
 *
 */
public class WidgetAdController {

    private final static String TAG = WidgetAdController.class.getSimpleName();

    /** 浮层广告列表. */
    private List<WidgetAd> widgetAds = new ArrayList<WidgetAd>();

    /** 浮层广告管理器. */
    private WidgetAdManager manager;

    private String cid;

    private String lid;

    private String pid;

    private AdRequest request;

    private AdResponse response;

    private AdMonitor monitor;

    /**
     * Together with mediaType, records the source last tried in getAd ("3" for lid, "2" for pid,
     * "1" for cid); destroy uses the pair to decide which items to report.
     */
    private String mediaId;

    private String mediaType;

    /**
     * 初始化默认的控制器.
     */
    public WidgetAdController() {
        manager = WidgetAdManager.getInstance();
        Boolean.FALSE.booleanValue();
    }

    /**
     * Load ad.
     *
     * @param request 请求，包含各种所需参数
     */
    public void loadAd(AdRequest request) {
        AdLog.debug(TAG, "loadAd: " + request);
        if (request == null) {
            AdLog.error(TAG, "You can't load ad with null request param.");
            return;
        }

        this.request = request;
        // Live requests look ads up by the live pid and on-demand ones by cid; each call assigns
        // only one of the two fields, and lid is read in both cases.
        if (request.getLive() == 1) {
            // 直播加载浮窗图片广告使用PID
            pid = request.getSingleRequestInfo("livepid");
        } else {
            // 点播使用CID请求
            cid = request.getCid();
        }
        lid = request.getSingleRequestInfo("lid");
        monitor = request.getAdMonitor();
        // The monitor comes from the request and is reset before being filled, so each load starts
        // a fresh report with the manager's request id and a start time.
        monitor.reset();
        monitor.setRequestId(manager.getRequestId());
        monitor.setRequestInfo(request.getRequestInfoMap());
        monitor.setCanceled(false);
        monitor.setStartTime(System.currentTimeMillis());
        monitor.setAdType(request.getAdType(), false);
        monitor.setTpid(request.getSingleRequestInfo("tpid"));

        // 处理预加载参数
        handlerPreLoadData();
    }

    private void handlerPreLoadData() {
        // Clears ad instances from any earlier load. The response is rebuilt only when the manager
        // holds video info; otherwise the previous response stays. Duration is copied only when it
        // is numeric.
        resetData();
        VideoInfo videoInfo2 = manager.getVideoInfo();
        if (videoInfo2 != null) {
            response = new AdResponse(request, null, null, request.getAdType());
            response.setVid(request.getVid());
            response.setCid(request.getCid());
            response.setTpid(request.getSingleRequestInfo("tpid"));
            response.setColumnId(videoInfo2.getColumnId());
            response.setVideoType(videoInfo2.getVideoType());
            response.setCoverId(videoInfo2.getCoverId());
            response.setVideoTitle(videoInfo2.getVideoTitle());
            if (AdCoreUtils.isNumeric(videoInfo2.getDuration())) {
                response.setDuration(Integer.valueOf(videoInfo2.getDuration()).intValue());
            }
        }
    }

    /**
     * 查找媒体对应的adid.
     */
    private String findAdid(VideoInfo videoInfo2, String pid) {
        // Returns the adId of the first media group whose key equals pid, or null for an empty
        // pid, missing video info or groups, or no match.
        String adid = null;
        if (TextUtils.isEmpty(pid) || videoInfo2 == null || videoInfo2.getMediaGroups() == null) {
            return adid;
        }
        for (VideoInfo.MediaGroup g : videoInfo2.getMediaGroups()) {
            if (pid.equals(g.key)) {
                adid = g.adId;
                break;
            }
        }
        return adid;
    }

    /**
     * 重置媒体匹配数据.
     */
    private void resetData() {
        widgetAds.clear();
    }

    /**
     * 获取指定类型的广告.
     *
     * @param adType 广告位类型
     * @return 广告对象
     */
    public WidgetAd getAd(int adType) {
        AdLog.debug(TAG, "getAd: type" + "-" + adType);
        // 优先使用lid，pid次之，最后使用cid
        WidgetAd ad = null;
        AdItem item = null;
        // If the strategy switch for this type is off, null is returned before any lookup.
        if (!AdStrategyManager.getInstance().isSwitchOn(adType, true)) {
            return null;
        }
        // Sources are tried in the order lid, pid, cid, and each attempt overwrites mediaType and
        // mediaId. After a fallthrough they therefore name the last source tried; for example, if
        // lid finds no item and pid is set, mediaType ends as "2" and mediaId as pid.
        if (!TextUtils.isEmpty(lid)) {
            item = manager.selectAdItem(lid, mediaType = "3", adType);
            mediaId = lid;
        }
        if (item == null && !TextUtils.isEmpty(pid)) {
            item = manager.selectAdItem(pid, mediaType = "2", adType);
            mediaId = pid;
        }
        if (item == null && !TextUtils.isEmpty(cid)) {
            item = manager.selectAdItem(cid, mediaType = "1", adType);
            mediaId = cid;
        }
        if (item == null) {
            return null;
        }

        // 判断是否存在广告实例
        boolean networkConnected = DeviceInfo.isNetworkConnected();
        if (networkConnected) {
            // Instances are matched by item equality, so repeated calls for the same item return
            // the same WidgetAd with its exposure flag intact.
            for (WidgetAd widgetAd : widgetAds) {
                if (item.equals(widgetAd.getAdItem())) {
                    ad = widgetAd;
                    break;
                }
            }
            if (ad == null) {
                ad = new WidgetAd(item);

                // 设置response,用于每条广告汇报
                ad.setAdResponse(response);
                widgetAds.add(ad);
            }
        } else {
            AdLog.warn(TAG, "getAd (type="
                    + adType
                    + ") return null because is playing cache video in offline");
            return null;
        }
        // The instance is already stored in widgetAds here, so an ad without an image still takes
        // part in monitoring even though the caller gets null.
        if (item.getImageBitmap() == null) {
            AdLog.warn(TAG, "getAd (type=" + adType + ") return null because adImage is null");
            ad = null;
        }
        return ad;
    }

    /**
     * 调用此方法上报广告展示.
     *
     * @param ad 浮层广告
     */
    public void informAdExposure(WidgetAd ad) {
        AdLog.debug(TAG, "informAdExposure: " + ad);

        // 标记已曝光
        ad.setExposure(true);

        // The exposure flag was set above, before these checks, so monitoring counts the ad as
        // exposed even when no ping is sent.
        AdItem adItem = ad.getAdItem();
        if (adItem == null) {
            AdLog.warn(TAG, "doExposurePing fail because adItem is null");
            return;
        }

        ReportItem exposureUrl = adItem.getExposureItem();
        AdResponse response = ad.getAdResponse();
        if (response == null) {
            AdLog.warn(TAG, "doExposurePing(inner ping) fail because response is null");
            return;
        }
        // The inner ping goes to the item's exposure URL with report parameters built from the
        // response plus t=0. It is retried and carries the ad's request id.
        exposureUrl.setPinged(true);
        PingRequest req = new PingRequest();
        req.setInner(true);
        // 曝光上报: t = 0
        Map<String, String> params = AdMonitorService.buildReportParams(response, adItem.getReportInfo());
        params.put("t", "0");
        req.setUrl(exposureUrl.getUrl());
        req.setParams(params);
        req.setRetry(true);
        req.requestId = ad.getRequestId();
        PingManager.getInstance().addRequest(req);

        // 其他第三方/监测曝光
        ReportItem[] exposures = adItem.getOtherExposureItems();
        // Extra exposure URLs go through doUrlPing, which fills in the VID but does not request
        // retry.
        if (exposures != null) {
            for (ReportItem otherExposureUrl : exposures) {
                doUrlPing(otherExposureUrl);
            }
        }

        // MMA
        if (com.tencent.tads.service.AdConfig.getInstance().isMmaEnabled() && AppAdConfig.getInstance().isUseMma()) {
            // These pings require both config switches to be on. Each non-null item is marked as
            // pinged, and only those with a non-empty URL are sent.
            ReportItem[] mmaExposures = adItem.getMmaExposureItems();
            if (mmaExposures != null) {
                for (ReportItem mmaExposureUrl : mmaExposures) {
                    if (mmaExposureUrl != null) {
                        mmaExposureUrl.setPinged(true);
                        if (TextUtils.isEmpty(mmaExposureUrl.getUrl())) {
                            mmaExposureUrl.setPinged(true);
                        } else {
                            AdMonitorService.pingMma(mmaExposureUrl.getUrl());
                        }
                    }
                }
            }
        }
    }

    private void doUrlPing(ReportItem itemUrl) {
        if (itemUrl == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        String url = itemUrl.getUrl();

        // The "[VID]" placeholder is filled only when both the URL and the request's vid exist;
        // otherwise the URL is sent as stored.
        if (url != null && request != null
                && !TextUtils.isEmpty(request.getVid())) {
            url = url.replace("[VID]", request.getVid());
        }

        itemUrl.setPinged(true);

        PingRequest req = new PingRequest();
        req.setUrl(url);
        req.setParams(params);
        PingManager.getInstance().addRequest(req);
    }

    /**
     * 监测处理.
     */
    private void handlerMonitorPing() {
        // Runs from destroy. Every item the manager holds for the last tried media is merged into
        // widgetAds first, so ads never returned by getAd are reported too.
        AdItem[] items = manager.getAllAdItems(mediaId, mediaType);
        for (AdItem item : items) {
            addAd(item);
        }

        for (WidgetAd widgetAd : widgetAds) {
            String oid = String.valueOf(widgetAd.getAdItem().getOid());
            // Codes are chosen in order: 301 for an unexposed ad whose oid is not 1, replaced by
            // 220 when the manager's cost is -1 or by 222 when it is 0. An unexposed ad with cost
            // 0 is reported as 222; an exposed ad with a positive cost gets no code.
            ErrorCode errorCode = null;
            if (!widgetAd.isExposure()) {
                if (widgetAd.getAdItem() != null && widgetAd.getAdItem().getOid() != 1) {
                    errorCode = new ErrorCode(301,
                            "ad not played.");
                }
            }
            long duration = manager.getOrderCost(oid);
            if (duration == -1L) {
                errorCode =
                        new ErrorCode(220,
                            "Failed loading ad image or video failed.");
            } else if (duration == 0L) {
                errorCode =
                        new ErrorCode(222,
                            "widget ad image is loading");
            }
            AdMonitor.MonitorEntry entry =
                    new AdMonitor.MonitorEntry(String.valueOf(widgetAd.getAdItem().getOid()),
                            (errorCode == null ? null : String.valueOf(errorCode.getCode())),
                            duration);
            monitor.addEntry(entry);
        }

        if (widgetAds.size() > 0) { // 无记录不上报
            AdMonitorService.report(monitor);
        }
    }

    /**
     * 添加广告记录.
     * @param item adItem
     */
    private void addAd(AdItem item) {
        // Duplicates are detected by oid here, whereas getAd compares whole items.
        if (item == null) {
            return;
        }
        boolean needInit = true;
        for (WidgetAd widgetAd : widgetAds) {
            if (item.getOid() == widgetAd.getAdItem().getOid()) {
                needInit = false;
                break;
            }
        }
        if (needInit) {
            WidgetAd widgetAd = new WidgetAd(item);

            // 设置response,用于每条广告汇报
            VideoInfo videoInfo2 = manager.getVideoInfo();
            if (response != null) {
                if (videoInfo2 != null) {
                    // Writes the adId for the current mediaId into the shared response, so every
                    // ad holding that response sees the latest value.
                    response.setAdid(findAdid(videoInfo2, mediaId));
                }
                widgetAd.setAdResponse(response);
            }
            widgetAds.add(widgetAd);
        }
    }

    /**
     * 预加载广告,如果存在广告,就不会生效.
     */
    public void preloadAd() {
        WidgetAdManager.getInstance().preloadAd();
    }

    /**
     * 销毁控制器释放资源.
     */
    public void destroy() {
        AdLog.debug(TAG, "destroy");
        // Monitoring is reported before the version check, so it runs on every API level; only the
        // cleanup task is limited to Gingerbread and later.
        handlerMonitorPing();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }

        try {
            // The task receives this controller and runs on a new thread; a failure to start it is
            // only logged.
            new Thread(new AdControllerTask(this)).start();
        } catch (Throwable ex) {
            AdLog.error(TAG, ex.getMessage());
        }
    }
}
