/*
 * Drives the program detail page: it reads the sid and content type from the route URI, then
 * either serves a cached entry or starts the detail, layout, recommend and watch-history loads,
 * and renders once they have all answered. Each answer sets one bit in requestFlags through
 * markRequestDone, and a full set of bits triggers setDetailPageData, which fills the shared
 * DetailDataManager state and pushes it into the main and minor view managers. Key events go to
 * the minor manager first when it grabs keys, otherwise to the main one and then the minor one.
 * Saving state or destroying the page releases the activity, the shared singleton and both view
 * managers, after which late callbacks do nothing.
 */
package com.app.basic.detail.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.app.basic.R;
import com.app.basic.detail.helper.DetailUtils;
import com.app.basic.detail.helper.StatsReporter;
import com.app.basic.detail.model.ProgramDetailInfo;
import com.app.basic.detail.model.DetailInfo;
import com.app.basic.detail.request.DetailRequests;
import com.hm.playsdk.config.TitbitsMemoryCache;
import com.hm.playsdk.util.PlayUtil;
import com.lib.ad.adInterface.IAdRequestListener;
import com.lib.ad.define.AdDefine;
import com.lib.router.AppRouterUtil;
import com.lib.router.ExtraBackRouter;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.util.StorageUtil;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;
import com.app.cache.KidsDbManager;
import com.app.kids.program.RecordDb;

import java.util.List;

public class DetailHomePageManager extends BasePageManager {

    private static final String TAG = "DetailHomePageManager";

    private static final String CACHE_URI_KEY = "detail_home_cache_uri";

    private static final int FLAG_PROGRAM_INFO = 0x01;
    private static final int FLAG_SECOND_REQUEST = 0x02;
    private static final int FLAG_THIRD_REQUEST = 0x04;
    private static final int FLAG_AD_REQUEST = 0x08;
    private static final int FLAG_HISTORY = 0x10;
    private final int ALL_REQUESTS_MASK = 0x17; // FLAG_PROGRAM_INFO | FLAG_SECOND_REQUEST | FLAG_THIRD_REQUEST | FLAG_HISTORY
    /**
     * Bits build up by OR as callbacks arrive: after program info (0x01), layout (0x02) and
     * history (0x10) it is 0x13, and the recommend answer (0x04) makes it 0x17, equal to
     * ALL_REQUESTS_MASK, which starts rendering.
     */
    private int requestFlags;

    /**
     * True on a restore from a bundle; it stops setDetailPageData from adding the restored data to
     * the cache a second time.
     */
    private boolean isResumed;

    private Activity activity;
    private DetailMainViewManager mainViewManager;
    private DetailMinorViewManager minorViewManager;

    public DetailHomePageManager() {
    }

    @Override
    public void addViewManager(BasePage[] viewManagers) {
        // Expects at least three page parts, with the main manager at index 1 and the minor one at
        // index 2; any other type there throws ClassCastException.
        mainViewManager = (DetailMainViewManager) viewManagers[1];
        minorViewManager = (DetailMinorViewManager) viewManagers[2];

    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
        // The activity is shared through the DetailDataManager singleton, so other detail code can
        // reach it without holding this manager.
        DetailDataManager.getInstance().setActivity(activity);

    }

    @Override
    public void initViews() {
        // A fresh entry, so the data loaded here will be written to the detail cache.
        isResumed = false;

        Uri uri = AppRouterUtil.getCurrPageRouteUri();
        loadDetailFromUri(uri);
    }

    @Override
    public void onRevertBundle(Object objBundle) {
        super.onRevertBundle(objBundle);
        if (objBundle != null && objBundle instanceof Bundle) {
            Bundle savedInstanceState = (Bundle) objBundle;
            mainViewManager.onRevertBundle(savedInstanceState);
            minorViewManager.onRevertBundle(savedInstanceState);

            isResumed = true;
            Uri savedUri = savedInstanceState.getParcelable(CACHE_URI_KEY);
            // The URI saved in onSaveBundle drives a second load, so the page comes back as it was
            // before the restore.
            loadDetailFromUri(savedUri);
        }
    }

    private void loadDetailFromUri(Uri uri) {
        if (uri == null) {
            // -1 is not -1404, so the user gets the generic failure text, and closing the dialog
            // leaves the page.
            showErrorDialog(-1);
            return;
        }
        DetailUtils.saveDetailInfo(TAG,uri.toString());
        String sid = uri.getQueryParameter("sid");
        final String contentType = uri.getQueryParameter("contentType");

        if (TextUtils.isEmpty(sid)) {
            // Some routes carry the id as linkValue instead of sid.
            sid = uri.getQueryParameter("linkValue");
        }

        if (TextUtils.isEmpty(sid)) {
            showErrorDialog(-1);
            return;
        }

        // Parsing comes before the history lookup, which reads the sid back from
        // DetailDataManager.
        DetailDataManager.getInstance().parseUri(uri);
        if (DetailDataCacheManager.getInstance().hasEntry(sid)) { // 命中缓存
            final DetailDataCacheManager.CacheEntry entry = DetailDataCacheManager.getInstance().getEntry(sid);
            if (entry != null && entry.detailInfo != null) {
                // For content that has a watch history, the cached data is applied only after the
                // history answer, so playingSid is already set when the views read it.
                if (!"movie".equals(contentType)) {
                    requestHistory(new EventParams.Feedback() {
                        @Override
                        public <T> void processFeedback(int event, String key, boolean isNetSuccess, T t) {
                            DetailDataManager.getInstance().setDetailInfo(entry.detailInfo);
                            setDetailPageData(entry.layouts);
                        }
                    });
                    return;
                }

                DetailDataManager.getInstance().setDetailInfo(entry.detailInfo);

                setDetailPageData(entry.layouts);
                return;
            }
        }

        minorViewManager.setLoadingViewVisibility(true);

        // Setting the history bit at once keeps the mask reachable with only three network
        // answers.
        if ("movie".equals(contentType)) {// 电影没有观看记录
            markRequestDone(FLAG_HISTORY);
        } else {
            requestHistory(null);
        }

        DetailRequests.requestDetail(sid, programInfoListener);
        DetailRequests.requestLayout(sid, contentType, secondRequestListener);
        DetailRequests.requestRecommend(sid, contentType, thirdRequestListener);
        // Runs at the same time as the three requests; it does not take part in the completion
        // flags.
        DetailDataCacheManager.getInstance().loadProgramLayouts();
    }

    private EventParams.Feedback programInfoListener = new EventParams.Feedback() {

        @Override
        public <T> void processFeedback(int event, String key, boolean isNetSuccess, T t) {
            // A null activity means resources were released, so a late answer is dropped.
            if (activity != null) {

                EventResult eventResult = (EventResult) t;

                DetailUtils.removeDetailInfo(TAG,"requestProgramInfo back : " +(eventResult == null ? " null " : eventResult.code));

                if (eventResult != null && 200 == eventResult.code && eventResult.data != null) {
                    DetailDataManager.getInstance().setDetailInfo((ProgramDetailInfo) eventResult.data);

                    markRequestDone(FLAG_PROGRAM_INFO);
                } else {

                    minorViewManager.setLoadingViewVisibility(false);
                    // A null result is shown as code 0, which gives the generic dialog text.
                    showErrorDialog(eventResult != null ? eventResult.code : 0);
                }

            }
        }
    };

    private EventParams.Feedback secondRequestListener = new EventParams.Feedback() {

        @Override
        public <T> void processFeedback(int event, String key, boolean isNetSuccess, T t) {
            // Any answer, success or failure, counts as done; only the program info answer decides
            // whether the page can open.
            markRequestDone(FLAG_SECOND_REQUEST);
        }
    };

    private EventParams.Feedback thirdRequestListener = new EventParams.Feedback() {

        @Override
        public <T> void processFeedback(int event, String key, boolean isNetSuccess, T t) {
            markRequestDone(FLAG_THIRD_REQUEST);
        }
    };

    private Runnable adTimeoutTask = new Runnable() {

        @Override
        public void run() {
            // Sets the ad bit only if no ad answer came first, so the bit is set once.
            if (!isAdRequestDone()) {
                DetailUtils.removeDetailInfo(TAG,"ad request timeout");
                markRequestDone(FLAG_AD_REQUEST);
            }
        }
    };

    private IAdRequestListener adRequestListener = new IAdRequestListener() {
        @Override
        public void onSyncRequestCallback(AdDefine.RequestStatus status, List<AdDefine.AdTypePositionInfo> adTypePositionInfos) {
            onAsyncRequestCallback(status, adTypePositionInfos);
        }

        @Override
        public void onAsyncRequestCallback(AdDefine.RequestStatus status, List<AdDefine.AdTypePositionInfo> adTypePositionInfos) {
            if (!isAdRequestDone()) {

                DetailDataManager.getInstance().setAdPositions(adTypePositionInfos);

                markRequestDone(FLAG_AD_REQUEST);
            }
        }
    };

    /**
     * Only -1404 chooses the "program offline" title and message; every other code shows the
     * generic retry prompt.
     */
    private void showErrorDialog(int resultCode) {
        if (activity != null) {
            String title = ResManager.getInstance().getString(R.string.dialog_title_prompt);
            String text = ResManager.getInstance().getString(R.string.dialog_failed_get_content_try_again);
            String btn = ResManager.getInstance().getString(R.string.dialog_back_btn);

            if (-1404 == resultCode) {
                title = ResManager.getInstance().getString(R.string.detail_program_downline_title);
                text = ResManager.getInstance().getString(R.string.detail_program_downline_message);
                btn = ResManager.getInstance().getString(R.string.dialog_back_btn);
            }

            new PopupDialog.Builder(activity).setTitle(title).setMessage(text).setPositiveButton(btn, null).setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any way the dialog closes leads back, so an error always ends the page.
                    ExtraBackRouter.handleBackPressed();
                }
            }).show();
        }
    }

    private boolean isAdRequestDone() {
        return (FLAG_AD_REQUEST == (requestFlags & FLAG_AD_REQUEST));
    }

    private void markRequestDone(int flag) {
        if (activity != null) {
            // Setting a bit that is already set changes nothing, so a repeated callback does not
            // render twice.
            requestFlags |= flag;

            DetailUtils.removeDetailInfo(TAG,"handleDetailReqCallback : " + flag);

            if (ALL_REQUESTS_MASK == requestFlags) {

                List<DetailInfo> detailInfos = DetailDataManager.getInstance().buildRecommendList();

                setDetailPageData(detailInfos);
            }
        }
    }

    private void setDetailPageData(List<DetailInfo> detailInfos) {
        // Guards the cache path as well, where the cached entry may hold no detail info.
        if (DetailDataManager.getInstance().getDetailInfo() == null) {
            showErrorDialog(0);
            return;
        }

        // Set before the views are updated so they see the current player config.
        DetailDataManager.getInstance().isHighConfig = PlayUtil.isPlayerHighConfig();
        DetailUtils.removeDetailInfo(TAG,"setDetailPageData is resume : " + isResumed + ", high config : " + DetailDataManager.getInstance().isHighConfig);

        StatsReporter.reportDetailView();

        if (!isResumed) {
            // Stored under the sid from the parsed URI; a later visit with the same sid takes the
            // cache branch in loadDetailFromUri.
            DetailDataCacheManager.getInstance().addEntry(DetailDataManager.getInstance().getSid(), detailInfos);
        }

        DetailDataManager.getInstance().getPlayInfo();

        minorViewManager.setLoadingViewVisibility(false);
        minorViewManager.setData(DetailDataManager.getInstance().getDetailInfo());
        mainViewManager.updateProgramInfo();
        // Program info goes to the main view before the recommend list, in that order.
        mainViewManager.updateRecommendData(detailInfos);
    }

    private void requestHistory(final EventParams.Feedback feedback) {
        KidsDbManager.getInstance().getHistoryRecord(DetailDataManager.getInstance().getSid(), new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int event, String key, boolean isNetSuccess, T t) {
                if (isNetSuccess && t instanceof RecordDb.HistoryRecord) {
                    RecordDb.HistoryRecord record = (RecordDb.HistoryRecord) t;
                    if (!TextUtils.isEmpty(record.episodeSid)) {
                        // playingSid later marks the episode the user last watched in the episode
                        // chooser.
                        DetailDataManager.getInstance().playingSid = record.episodeSid;

                        DetailUtils.removeDetailInfo(TAG,"history sid : " + record.episodeSid + ", index : " + record.viewEpisode + ", duration : " + record.viewDuration);
                    }
                }

                if (feedback != null) {
                    // The caller's feedback runs before the history bit is set, so cached data is
                    // applied before any completion check.
                    feedback.processFeedback(event, key, isNetSuccess, t);
                }
                markRequestDone(FLAG_HISTORY);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Returns true unless the base class handles the key, so keys taken by either view manager
        // count as consumed.
        boolean ret = true;
        if (KeyEvent.KEYCODE_VOLUME_DOWN == event.getKeyCode() || KeyEvent.KEYCODE_VOLUME_UP == event.getKeyCode()) {// 音量上下面板，事件由主框架处理
            ret = super.dispatchKeyEvent(event);
        } else if (minorViewManager.isGrabKeyEvent()) {
            // While the minor manager grabs keys it gets every key except volume, and the main
            // manager sees none.
            minorViewManager.dispatchKeyEvent(event);
        } else if (!mainViewManager.dispatchKeyEvent(event)) {
            if (!minorViewManager.dispatchKeyEvent(event)) {
                ret = super.dispatchKeyEvent(event);
            }
        }

        return ret;
    }

    @Override
    public void onSaveBundle(Object objBundle) {
        super.onSaveBundle(objBundle);

        if (objBundle != null && objBundle instanceof Bundle) {
            Bundle savedInstanceState = (Bundle) objBundle;
            mainViewManager.onSaveBundle(savedInstanceState);
            minorViewManager.onSaveBundle(savedInstanceState);

            // Saved so onRevertBundle can reload the same program.
            savedInstanceState.putParcelable(CACHE_URI_KEY, DetailDataManager.getInstance().uri);
        }

        // Resources are released right after saving, so callbacks still in flight after this point
        // are ignored.
        releaseResources();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mainViewManager != null) {
            mainViewManager.onStop();
        }

        StorageUtil.removeMemory("key_memory_detail_program_info");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sid is read before releaseResources, because that call releases DetailDataManager.
        TitbitsMemoryCache.removeCacheByPrefix(DetailDataManager.getInstance().getSid());
        DetailDataCacheManager.getInstance().releaseEntry(DetailDataManager.getInstance().getSid());

        releaseResources();
    }

    private void releaseResources() {
        // A null activity makes markRequestDone, the program info listener and showErrorDialog do
        // nothing.
        activity = null;

        StorageUtil.removeMemory("key_titbits_sid");

        DetailDataManager.release();

        if (mainViewManager != null) {
            mainViewManager.onDestroy();
        }

        if (minorViewManager != null) {
            minorViewManager.onDestroy();
        }
    }
}
