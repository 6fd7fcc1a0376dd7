/*
 * Process-wide holder of the current detail screen's state: route parameters parsed from a Uri,
 * the program's detail info, focus layout, page callback, ad views and a cached VodPlayInfo for
 * playback. buildRecommendList merges layout and recommendation results held in StorageUtil memory
 * into an ordered list of rows, marked by focus index (100 persons, 300 recommend module, 400 ad,
 * 500 header). It also records where titbits will go and inserts at most one middle ad.
 * setDetailInfo has to run before the ad step of buildRecommendList, getPlayInfo and the episode
 * lookups, since they read detailInfo without a null check. release resets the holder and drops
 * it, so the next getInstance starts fresh.
 */
package com.app.basic.detail.manager;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.app.basic.detail.helper.DetailUtils;
import com.app.basic.detail.model.AdModuleInfo;
import com.app.basic.detail.model.DetailInfo;
import com.app.basic.detail.model.ProgramDetailInfo;
import com.app.basic.detail.model.EpisodeInfo;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.util.PlayUtil;
import com.lib.ad.adInterface.IAdView;
import com.lib.ad.define.AdDefine;
import com.lib.router.AppRouterUtil;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.util.CollectionUtils;
import com.lib.util.StorageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailDataManager {

    private final static String TAG = "DetailDataManager";
    public static final String MODULE_NORMAL = "normal";
    private static final String MODULE_SIMILAR = "similar";
    private static final String MODULE_THEME = "theme";
    private static final String MODULE_SUBJECT = "subject";
    private static final String MODULE_TITBITS = "titbits";
    private static final String MODULE_PERSON = "person";

    private static DetailDataManager instance;

    private Activity activity;
    private ProgramDetailInfo detailInfo;
    private List<AdDefine.AdTypePositionInfo> adPositions;
    private FocusManagerLayout focusLayout;
    private BasePageManager.ViewManagerListener pageCallback;
    public String contentType;
    public Uri uri;
    public String alg;
    public String biz;
    public String sid;
    public String productCode;
    public String playingSid;
    public boolean isInitialized = false;

    /**
     * Views notified on list scroll; becomes null after reset, after which addAdView and
     * notifyAdScroll do nothing on that instance.
     */
    private List<IAdView> adViews = new ArrayList<IAdView>();
    private VodPlayInfo playInfo;
    public boolean isHighConfig = true;
    /**
     * List position reserved for the titbits module; -1 until addTitbitsModule records one, and
     * shifted by one if the middle ad is inserted at or before it.
     */
    public int episodeIndex = -1;
    /**
     * Only ever set true, by addTitbitsModule; hasValidEpisodeIndex and the ad shift depend on it.
     */
    private boolean episodeListEnabled;

    /**
     * These three hold the titbits module's heading, title and subtitle, filled by
     * addTitbitsModule for later use.
     */
    public String pageTitle = "";
    public String pageSubtitle = "";
    public String pageMarkCode = "";

    /**
     * The unlocked null check is repeated inside the synchronized createInstance, so concurrent
     * first calls still build a single instance.
     */
    public static DetailDataManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Resets the old instance before dropping it, so any code still holding it sees cleared
     * references.
     */
    public static void release() {
        if (instance != null) {
            instance.reset();
        }
        instance = null;
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new DetailDataManager();
        }
    }

    private DetailDataManager() {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public FocusManagerLayout getFocusLayout() {
        return focusLayout;
    }

    public void setFocusLayout(FocusManagerLayout layout) {
        this.focusLayout = layout;
    }

    public void requestFocus(final View view) {
        requestFocusAt(view, 0);
    }

    public void requestFocusAt(final View view, int delay) {
        if (focusLayout != null && view != null) {
            focusLayout.setFocusedView(view, delay);
        }
    }

    /**
     * info must be non-null because info.sid is read. The player's config level is re-read on
     * every call, which decides whether refreshPlayInfo rebuilds.
     */
    public void setDetailInfo(ProgramDetailInfo info) {
        this.isHighConfig = PlayUtil.isPlayerHighConfig();
        this.detailInfo = info;
        if (!TextUtils.equals(this.sid, info.sid)) {
            this.sid = info.sid;
        }
        this.contentType = info.contentType;
    }

    public ProgramDetailInfo getDetailInfo() {
        return detailInfo;
    }

    public void setAdPositions(List<AdDefine.AdTypePositionInfo> values) {
        this.adPositions = values;
    }

    /**
     * sid falls back to the linkValue parameter when missing or empty. alg and biz become "" when
     * absent, while contentType and productCode stay null in that case.
     */
    public void parseUri(Uri uri) {
        this.uri = uri;
        sid = uri.getQueryParameter("sid");
        if (TextUtils.isEmpty(sid)) {
            sid = uri.getQueryParameter("linkValue");
        }
        contentType = uri.getQueryParameter("contentType");
        alg = uri.getQueryParameter("alg");
        if (alg == null) {
            alg = "";
        }

        biz = uri.getQueryParameter("biz");
        if (biz == null) {
            biz = "";
        }
        productCode = uri.getQueryParameter("productCode");
    }

    public String getSid() {
        return sid;
    }

    public String getContentType() {
        return contentType;
    }

    public void setPageCallback(BasePageManager.ViewManagerListener listener) {
        pageCallback = listener;
    }

    /**
     * Every notification goes out with 1000 as the first argument and passes viewType and obj
     * through.
     */
    public void notifyPageManager(int viewType, Object obj) {
        if (pageCallback != null) {
            pageCallback.handleViewManager(1000, viewType, obj);
        }
    }

    /**
     * There are three cases: both layout and recommendation results valid, layout only, or
     * neither. In the first case, each recommendation id is a pool of rows consumed in order by
     * successive layouts with the same tag; for example, a pool whose type is 10 and two layouts
     * of type 4 give rows 0-4 and 4-8, and a third layout of type 4 would need 8-12 and is
     * skipped.
     */
    public List<DetailInfo> buildRecommendList() {
        List<DetailInfo> result = new ArrayList<DetailInfo>();
        EventResult<List<DetailInfo>> layoutEventResult = (EventResult<List<DetailInfo>>) StorageUtil.getMemory("key_memory_detail_layout_info");
        EventResult<List<DetailInfo>> recmdEventResult = (EventResult<List<DetailInfo>>) StorageUtil.getMemory("key_memory_detail_recommend_info");
        if (hasValidData(layoutEventResult) && hasValidData(recmdEventResult)) {
            DetailUtils.removeDetailInfo(TAG, "combinationRcmdListData with layout and recommend data");
            Map<String, DetailInfo> map = new HashMap<String, DetailInfo>();
            Map<String, Integer> startPositionMap = new HashMap<String, Integer>();
            // Every recommendation id starts reading its rows from position 0.
            for (DetailInfo info : recmdEventResult.data) {
                map.put(info.id, info);
                startPositionMap.put(info.id, 0);
            }

            for (DetailInfo layout : layoutEventResult.data) {
                String tag = layout.id;
                // A header is produced only for layouts with hasMore, using the layout's image
                // field as the header text.
                String title = layout.hasMore ? layout.image : "";
                DetailUtils.saveDetailInfo(TAG, "module tag : " + tag + ", " + title);
                if (MODULE_NORMAL.equals(tag)) {
                    addTitleHeader(result, title);
                    result.add(layout);
                } else if (CollectionUtils.containsString(tag, new String[]{MODULE_SUBJECT, MODULE_THEME})) {
                    // subject and theme modules are skipped
                } else if (MODULE_PERSON.equals(tag)) {
                    addPersonModule(result, title, layout.title, layout.subtitle);
                } else if (MODULE_TITBITS.equals(tag)) {
                    addTitbitsModule(result, title, layout.title, layout.subtitle);
                } else {
                    int startPosition;
                    DetailInfo rcmdInfo = map.get(tag);
                    // Layout tags without matching recommendation data add nothing and are only
                    // logged.
                    if (rcmdInfo == null) {
                        DetailUtils.removeDetailInfo(TAG, "invalid module tag : " + tag);
                        continue;
                    }

                    startPosition = startPositionMap.get(tag);
                    int endPosition = startPosition + layout.type;
                    DetailUtils.removeDetailInfo(TAG, String.format("data size:%d layout range:%d-%d", rcmdInfo.type, startPosition, endPosition));
                    // rcmdInfo.type serves as the pool's row count; a range reaching past it drops
                    // this layout.
                    if (endPosition <= rcmdInfo.type) {
                        DetailInfo info = new DetailInfo();
                        info.setFocusIndex(300);
                        info.image = TextUtils.isEmpty(rcmdInfo.image) ? layout.image : rcmdInfo.image;
                        // Clearing the image when hasMore is false makes the addTitleHeader call
                        // below add no header.
                        info.image = layout.hasMore ? info.image : "";
                        info.hasMore = layout.hasMore;
                        info.id = layout.id;
                        info.title = layout.title;
                        info.subtitle = layout.subtitle;
                        info.description = rcmdInfo.description;
                        // The sub-list holds the recommendation's own row objects, so the loop
                        // below writes the padding and module fields onto those shared rows.
                        info.rows = rcmdInfo.rows.subList(startPosition, endPosition);
                        //tag info
                        for (int i = 0; i < layout.type; i++) {
                            info.rows.get(i).padding = layout.tags.get(i).padding;
                            info.rows.get(i).parentCode = tag;
                            info.rows.get(i).moduleTitle = layout.title;
                            info.rows.get(i).moduleCode = layout.subtitle;
                        }
                        addTitleHeader(result, info.image);
                        result.add(info);
                        // Advances the pool cursor so the next layout with this tag takes the
                        // following rows.
                        startPositionMap.put(tag, endPosition);
                    }
                }
            }
        } else if (hasValidData(layoutEventResult)) {
            DetailUtils.removeDetailInfo(TAG, "combinationRcmdListData with layout data");
            for (DetailInfo layout : layoutEventResult.data) {
                String tag = layout.id;
                String title = layout.hasMore ? layout.image : "";
                if (MODULE_NORMAL.equals(tag)) {
                    addTitleHeader(result, title);
                    result.add(layout);
                } else if (MODULE_TITBITS.equals(tag)) {
                    addTitbitsModule(result, title, layout.title, layout.subtitle);
                } else if (MODULE_PERSON.equals(tag)) {
                    addPersonModule(result, title, layout.title, layout.subtitle);
                }
            }
        } else {
            // With no valid layout result, the list is just the persons row, if any, and the
            // titbits slot.
            DetailUtils.removeDetailInfo(TAG, "combinationRcmdListData only detail base info");
            addPersonModule(result, "", "", "");
            addTitbitsModule(result, "", "", "");
        }

        //ad position
        if (!CollectionUtils.isEmpty(adPositions)) {
            AdDefine.AdTypePositionInfo adPosition = null;
            boolean isEpisode = !CollectionUtils.isEmpty(detailInfo.episodes);
            // Member-recommend and top-banner positions are stored on detailInfo rather than
            // inserted. Of the middle banners, the last one in the list wins, except that position
            // 2 is skipped for episodic programs; other view types are ignored.
            for (AdDefine.AdTypePositionInfo position : adPositions) {
                if (AdDefine.AdType.DETAIL_HOME_AD == position.adType) {
                    if (AdDefine.AdViewType.DETAIL_AD_MEMBER_RECOMMEND == position.adViewType) {
                        detailInfo.memberRecommendAd = position;
                        continue;
                    } else if (AdDefine.AdViewType.DETAIL_AD_TOP_BANNER == position.adViewType) {
                        detailInfo.topBannerAd = position;
                        continue;
                    } else if (AdDefine.AdViewType.DETAIL_AD_MIDDLE_BANNER == position.adViewType) {
                        if (2 == position.position && isEpisode) {
                            DetailUtils.removeDetailInfo(TAG, "Eplisode program donot support AD_CENTER_UP");
                            continue;
                        }
                    } else {
                        continue;
                    }

                    adPosition = position;
                }
            }

            if (adPosition != null) {
                DetailInfo adDetailInfo = new DetailInfo();
                adDetailInfo.setFocusIndex(400);
                adDetailInfo.ads = new ArrayList<>();
                AdModuleInfo middleAdInfo = new AdModuleInfo();
                middleAdInfo.adPosition = adPosition;
                adDetailInfo.ads.add(middleAdInfo);
                adDetailInfo.image = "";
                // Episodic programs always get the ad at the top, since 0 survives the shift
                // below.
                if (isEpisode) {
                    adPosition.position = 0;
                }
                // Shifts the position down by 2 with a floor of 0: 5 becomes 3, while 2 or 1
                // becomes 0. If index 3 then follows a header at index 2, it becomes 4 so the
                // header stays directly above its module.
                adPosition.position = adPosition.position > 2 ? (adPosition.position - 2) : 0;
                // keep the ad after a title header that occupies the preceding slot
                if (adPosition.position != 0 && adPosition.position <= result.size()
                        && result.get(adPosition.position - 1).getRowType() == 500) {
                    adPosition.position += 1;
                }
                DetailUtils.removeDetailInfo(TAG, "combinationRcmdListData add ad info with index : " + adPosition.position);
                // An index past the end of the list appends the ad instead.
                if (result.size() > adPosition.position) {
                    result.add(adPosition.position, adDetailInfo);
                    if (episodeListEnabled) {
                        // Example: titbits slot at 3 and ad inserted at 3 moves the slot to 4,
                        // keeping it on the same module.
                        if (episodeIndex >= adPosition.position) {
                            episodeIndex++;
                            DetailUtils.removeDetailInfo(TAG, "titbis index change to : " + episodeIndex);
                        }
                    }
                } else {
                    result.add(adDetailInfo);
                }
            }

            // Positions are consumed once; a later call inserts no ad unless setAdPositions is
            // called again.
            adPositions = null;
        }
        return result;
    }

    /**
     * Valid means a result with code 200 and a non-empty data list.
     */
    private boolean hasValidData(EventResult<List<DetailInfo>> eventResult) {
        return eventResult != null && 200 == eventResult.code && !CollectionUtils.isEmpty(eventResult.data);
    }

    public boolean isZongyi() {
        return "zongyi".equals(contentType);
    }

    public boolean hasValidEpisodeIndex() {
        return episodeListEnabled && episodeIndex >= 0;
    }

    /**
     * Titbits arrive later (DetailMainViewManager.applyTitbits): this keeps the module's place in
     * the list and its heading, album id and source id.
     */
    private void addTitbitsModule(List<DetailInfo> result, String moreTag, String title, String subtitle) {
        // Adds no row; it only records the current list size as the titbits slot and keeps the
        // heading texts in the page fields.
        episodeListEnabled = true;
        episodeIndex = result.size();
        pageTitle = moreTag;
        pageSubtitle = title;
        pageMarkCode = subtitle;
    }

    /** The program's persons as one actor row (type 100) under its heading; none, no row. */
    private void addPersonModule(List<DetailInfo> result, String moreTag, String title, String subtitle) {
        if (detailInfo != null && !CollectionUtils.isEmpty(detailInfo.persons)) {
            addTitleHeader(result, moreTag);
            DetailInfo persons = new DetailInfo();
            persons.setFocusIndex(100);
            persons.actors = detailInfo.persons;
            persons.title = title;
            persons.subtitle = subtitle;
            result.add(persons);
        }
    }


    /**
     * An empty moreTag adds no header row, which is how modules without hasMore end up with no
     * header.
     */
    public void addTitleHeader(List<DetailInfo> result, String moreTag) {
        if (!TextUtils.isEmpty(moreTag)) {
            DetailInfo tempHeaderTitle = new DetailInfo();
            tempHeaderTitle.setFocusIndex(500);
            tempHeaderTitle.image = moreTag;
            result.add(tempHeaderTitle);
        }
    }

    /**
     * Duplicates are ignored, as are all additions after reset has nulled the list.
     */
    public void addAdView(IAdView iAdView) {
        if (adViews != null && !adViews.contains(iAdView)) {
            adViews.add(iAdView);
        }
    }

    public void notifyAdScroll() {
        if (adViews != null) {
            for (IAdView iAdView : adViews) {
                iAdView.onInteractEvent(AdDefine.AdInteractEvent.SCROLLER);
            }
        }
    }

    /**
     * Keeps the stored playingSid only when it matches an episode eid; otherwise it switches to
     * the first episode's eid, or "" when there are no episodes. detailInfo must be set.
     */
    public String getPlayingEpisodeSid() {
        if (TextUtils.isEmpty(playingSid)) {
            playingSid = getFirstEpisodeSid();
        } else {
            boolean isVailid = false;
            if (!CollectionUtils.isEmpty(detailInfo.episodes)) {
                for (EpisodeInfo episode : detailInfo.episodes) {
                    if (TextUtils.equals(playingSid, episode.eid)) {
                        isVailid = true;
                        break;
                    }
                }
            }
            if (!isVailid) {
                playingSid = getFirstEpisodeSid();
            }
        }
        DetailUtils.removeDetailInfo(TAG, "playingEpisodeSid : " + playingSid);
        return playingSid;
    }

    public String getFirstEpisodeSid() {
        return CollectionUtils.isEmpty(detailInfo.episodes) ? "" : detailInfo.episodes.get(0).eid;
    }

    /**
     * Built once and cached, so later changes to detailInfo are not reflected until
     * refreshPlayInfo or release clears it. Movies play the program sid, while other content types
     * play the current episode sid.
     */
    public VodPlayInfo getPlayInfo() {
        if (playInfo == null) {
            VodPlayInfo info = new VodPlayInfo();
            info.pid = detailInfo.sid;
            info.sid = detailInfo.sid;
            info.contentType = detailInfo.contentType;
            if (!"movie".equals(info.contentType)) {
                info.sid = getPlayingEpisodeSid();
            }
            info.title = detailInfo.title;
            info.imgUrl = detailInfo.verticalIcon;
            info.score = detailInfo.doubanScore;
            info.markCode = detailInfo.markCode;
            info.productCode = detailInfo.productCode;
            info.duration = detailInfo.duration;
            info.episode = detailInfo.validEpisode;
            info.episodeCount = detailInfo.episodeCount;
            info.episodeStyle = detailInfo.episodeStyle;
            info.isTimeItem = detailInfo.isTimeItem;
            info.episodeList = new ArrayList<>();
            if (!CollectionUtils.isEmpty(detailInfo.episodes)) {
                fillEpisodeList(info.episodeList, detailInfo.episodes);
            }
            playInfo = info;
        }
        return playInfo;
    }

    /**
     * Only a non-high-config player rebuilds; with a high config the cached info is kept as is.
     */
    public void refreshPlayInfo() {
        if (!isHighConfig) {
            playInfo = null;
            getPlayInfo();
        }
    }

    /**
     * The course and subject sids come from the current route Uri and are "" when there is none.
     * They are copied into every episode's expand data, and may be null when the Uri lacks those
     * parameters.
     */
    private void fillEpisodeList(List<IPlayInfo> episodes, List<EpisodeInfo> details) {
        if (!CollectionUtils.isEmpty(details)) {
            Uri uri = AppRouterUtil.getCurrPageRouteUri();
            String courseSid = "";
            String subjectSid = "";
            if (uri != null) {
                courseSid = uri.getQueryParameter("courseSid");
                subjectSid = uri.getQueryParameter("subjectSid");
            }
            for (EpisodeInfo info : details) {
                BasePlayInfo playInfo = new BasePlayInfo();
                playInfo.pid = detailInfo.sid;
                playInfo.sid = info.eid;
                playInfo.title = info.title;
                playInfo.episode = info.episode;
                playInfo.episodeTitle = info.episodeTitle;
                playInfo.imgUrl = info.horizontalIcon;
                playInfo.markCode = info.markCode;
                playInfo.tagIconCode = info.tagIconCode;
                HashMap<String, Object> map = new HashMap<>();
                map.put("course_sid", courseSid);
                map.put("subject_sid", subjectSid);
                playInfo.setExpandData(map);
                episodes.add(playInfo);
            }
        }
    }

    /**
     * Only references and the identifying fields are cleared; uri, alg, biz, the episode fields
     * and the page texts keep their values on the dropped instance.
     */
    private void reset() {
        this.activity = null;
        this.contentType = "";
        this.sid = "";
        this.detailInfo = null;
        this.focusLayout = null;
        this.pageCallback = null;
        if (adViews != null) {
            adViews.clear();
            adViews = null;
        }
        playInfo = null;
    }
}
