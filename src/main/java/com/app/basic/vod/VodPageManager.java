/*
 * Runs a channel page of video-on-demand sites, with a left list of sites and a right content area
 * whose child view depends on the chosen site. initViews reads the current route's link
 * parameters, unless the page is being restored, and then requests the site tree. The shared
 * feedback listener receives the load results: it fills the left list from the in-memory site map
 * and switches the right side between content, empty and failure states. Selections made in the
 * left list come back through handleEvent, which records the current site and requests its
 * content. Key events go first to the collect-site menu, then to the left and right managers, and
 * all keys are blocked for a short time after state is reverted.
 */
package com.app.basic.vod;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.BasicTrackReporter;
import com.app.basic.vod.menu.VodRightEditManager;
import com.app.basic.vod.normal.VodRightNormalViewManager;
import com.app.basic.vod.parser.VodSiteLoader;
import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.lib.ad.util.AdOperationUtil;
import com.lib.baseView.LoadingUtil;
import com.lib.baseView.channel.ChannelPageManager;
import com.lib.baseView.widget.CommonErrorView;
import com.lib.common.R;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.app.model.AppConstants.ChannelRecord;
import com.lib.router.AppRouterUtil;
import com.lib.router.ExtraBackRouter;
import com.lib.trans.event.EventParams;
import com.lib.view.widget.dialog.PopupDialog;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;
import com.app.kids.program.RecordDb;

import java.util.Map;

public class VodPageManager extends ChannelPageManager {

    /**
     * Bundle keys under which onSaveBundle stores the site code, content type and tree site, and
     * from which onRevertBundle reads them back.
     */
    static final String SITECODE_TYPE_KEY = "KEY_SITECODE_TYPE";
    static final String CONTENT_TYPE_KEY = "KEY_CONTENT_TYPE";
    static final String TREESITE_TYPE_KEY = "KEY_TREESITE_TYPE";

    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_EMPTY = 3;

    private static final int STATE_ERROR = 4;
    private static final int STATE_RETRY = 5;
    private static final int STATE_CANCEL = 6;


    private View loadingBar;
    private View emptyLayout;
    private CommonErrorView errorView;
    /**
     * Page number of the last content request. It is set to 1 on each new left selection, and to
     * the number the right list sends when it asks for another page. Feedback type 2 shows the
     * empty layout on failure only while this is 1 or less.
     */
    private int pageIndex;
    private Activity mActivity;

    /**
     * Set by onRevertBundle. It is cleared by onSaveBundle, or 800 ms after a successful type 2
     * load while restoring. While it is set, initViews keeps the restored values instead of
     * parsing the route.
     */
    boolean mIsRestoring = false;
    /**
     * Focus that was held before the collect menu opened; switchFocusState puts it back when the
     * menu closes.
     */
    View savedFocusedView;

    /**
     * Site last selected in the left list. It is null until the first selection, and while it is
     * null, key events skip the left and right managers.
     */
    private ChannelRecord.ChannelEntry currentSiteInfo;
    /**
     * These start empty; initViews falls back to "movie" for contentType when neither the route
     * nor a revert sets it.
     */
    private String contentType = "";
    private String siteCode = "";
    private String treeSite = "";


    /**
     * True while the collect menu is open. It makes BACK close the menu and lets the menu manager
     * see keys first.
     */
    private boolean mCanListenBack = false;
    /**
     * Set in onDestroy so that results arriving after destruction are ignored.
     */
    private boolean destroyed = false;

    /**
     * Receives loader results. Type 1 answers the site tree request from loadContentList, and the
     * numbers 2 and 3 passed to openContent match the cases below.
     */
    private EventParams.Feedback mFeedbackListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int type, String message, boolean success, T obj) {
            if(destroyed)return;

            switch (type) {
                case 1:
                    if (success) {
                        // The site tree is read back from memory storage rather than from obj,
                        // keyed by contentType plus treeSite. With the restore defaults, for
                        // example, the key is "moviemovie_site". A missing map or record ends in
                        // the failure dialog.
                        Map<String, ChannelRecord> siteMaps = (Map<String, ChannelRecord>) CoreInitializer.getStorageManager().getMemoryData("KEY_PROGSITE_LIST");
                        if (siteMaps == null) {
                            showFailedDialog();
                            break;
                        } else {
                            ChannelRecord record = siteMaps.get(contentType + treeSite);
                            if (record == null) {
                                showFailedDialog();
                                break;
                            } else {
                                if (record != null && !TextUtils.isEmpty(record.background)) {
                                    posterBgView.setImageUrl(record.background);
                                }
                                // The left manager receives the three values in a fixed order:
                                // content type, site code, tree site.
                                leftManager.setData(new String[]{contentType, siteCode, treeSite});
                            }
                        }

                    } else {//请求失败
                        showFailedDialog();
                    }
                    // Reached on success and on request failure. The missing-map and
                    // missing-record paths break out of the switch first, so they do not reach
                    // this line.
                    LoadingUtil.hideLoading(mActivity);

                    break;

                case 2:
                    //处理更多
                    if (null != obj) {
                        if (obj instanceof String) {
                            if (!((String) obj).equals(currentSiteInfo.siteCode))
                                break;
                        } else if (obj instanceof ChannelRecord.ChannelEntry) {
                            if (!currentSiteInfo.siteCode.equals(((ChannelRecord.ChannelEntry) obj).siteCode)) {
                                break;
                            }
                        }
                    }
                    loadingBar.setVisibility(View.INVISIBLE);
                    if (success) {//请求成功
                        emptyLayout.setVisibility(View.INVISIBLE);
                        rightManager.handleMessage(VodRightViewManager.MSG_SHOW_CONTENT, currentSiteInfo);
                        // Does anything only while restoring; see scheduleRestoreReset.
                        scheduleRestoreReset();
                    } else {
                        // A failed later page leaves what is already shown; only a failure on the
                        // first page replaces it with the empty layout.
                        if (pageIndex <= 1) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            rightManager.handleMessage(VodRightViewManager.MSG_PAGE_HIDE, null);
                        }
                    }
                    break;
                // Same as type 2, except there is no site check and any failure shows the empty
                // state.
                case 3:
                    loadingBar.setVisibility(View.INVISIBLE);
                    if (success) {//请求成功
                        emptyLayout.setVisibility(View.INVISIBLE);
                        rightManager.handleMessage(VodRightViewManager.MSG_SHOW_CONTENT, currentSiteInfo);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        rightManager.handleMessage(VodRightViewManager.MSG_PAGE_HIDE, null);
                    }
                    break;
                // Unlike type 3, a failure here shows the empty layout without hiding the right
                // page.
                case 4:
                    loadingBar.setVisibility(View.INVISIBLE);
                    if (success) {//请求成功
                        emptyLayout.setVisibility(View.INVISIBLE);
                        rightManager.handleMessage(VodRightViewManager.MSG_SHOW_CONTENT, currentSiteInfo);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Offers only a back button. Dismissing the dialog in any way runs the router's back handling,
     * so the page is left after a failed load.
     */
    private void showFailedDialog() {
        new PopupDialog.Builder(PageManager.getInstance().getTopActivity())
                .setTitle(ResManager.getInstance().getString(R.string.dialog_title_prompt))
                .setMessage(ResManager.getInstance().getString(R.string.dialog_failed_get_content_try_again))
                .setNegativeButton(ResManager.getInstance().getString(R.string.dialog_back_btn), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ExtraBackRouter.handleBackPressed();
                    }
                })
                .show();
    }

    @Override
    public void bindActivity(Activity activity) {
        super.bindActivity(activity);
        // Kept so that the feedback listener can call LoadingUtil.hideLoading.
        this.mActivity = activity;
    }

    @Override
    public void initViews() {
        super.initViews();
        loadingBar = rootLayout.findViewById(com.app.basic.R.id.poster_loading_bar);
        emptyLayout = rootLayout.findViewById(com.app.basic.R.id.poster_right_content_empty_layout);
        errorView = (CommonErrorView) rootLayout.findViewById(com.app.basic.R.id.view_right_error_view);
        errorView.setData(1, ResManager.getInstance().getString(com.app.basic.R.string.content_empty), null);
        posterBgView.setImageDrawable(ResManager.getInstance().getDrawable(com.app.basic.R.drawable.app_bg, Bitmap.Config.RGB_565));

        // A fresh open reads the link parameters of the current route; a restored page already has
        // its values from onRevertBundle.
        if (!mIsRestoring) {
            //解析跳转参数
            String linkValue = AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkValue");
            Map<String, String> params = AppRouterUtil.speAttributeConveToMap(linkValue);
            // With key-value link parameters, each one overrides its field only when it is
            // non-empty. Otherwise a plain link value becomes the tree site, and its second
            // underscore-separated part becomes the content type; for example, "a_b_c" gives
            // contentType "b".
            if (params.keySet().size() > 0) {
                String treeSite = params.get("treeSite");
                String cType = params.get("contentType");
                String siteC = params.get("siteCode");
                if (!TextUtils.isEmpty(cType)) {
                    contentType = cType;
                }
                if (!TextUtils.isEmpty(treeSite)) {
                    this.treeSite = treeSite;
                }
                if (!TextUtils.isEmpty(siteC)) {
                    this.siteCode = siteC;
                }
            } else if (!TextUtils.isEmpty(linkValue)) {
                treeSite = linkValue;
                String[] linkParts = linkValue.split("_");
                if (linkParts.length > 1) {
                    contentType = linkParts[1];
                }
            }
            // Default used when neither link form supplied a content type.
            if (TextUtils.isEmpty(contentType)) {
                contentType = "movie";
            }
            // These reporter statics describe the page for tracking; onDestroy clears
            // pageIdentify.
            BasicTrackReporter.channelType = contentType;
            BasicTrackReporter.pageIdentify = treeSite;
        } else {
            // On restore, the layout is stopped from choosing a first focus on its own.
            rootLayout.setFindFirstFocusEnable(false);
        }
        BasicTrackReporter.reportSpecialAreaView(contentType, treeSite, false, true);
        // Starts the type 1 site tree request; the left list is filled from its result.
        loadContentList();
    }

    @Override
    public <T> void handleEvent(int type, int what, T obj) {
        // Type 1 events carry left-list view types, type 2 events carry right-content actions, and
        // type 3 events carry edit-menu actions, judged by the constants each case matches.
        switch (type) {
            case 1:
                switch (what) {
                    // Each left selection sets the player title's visibility and records the site.
                    // The first two view types then restart at page 1 with feedback type 2 or 3,
                    // while the third calls showReservation instead of requesting content.
                    case VodLeftViewManager.VIEW_TYPE_ONE:
                        rightManager.handleMessage(VodRightViewManager.MSG_SET_PLAYER_VISIBLE, false);
                        handleSiteSelected(obj);
                        pageIndex = 1;
                        openContent(pageIndex, 2);
                        break;
                    case VodLeftViewManager.VIEW_TYPE_TWO:
                        rightManager.handleMessage(VodRightViewManager.MSG_SET_PLAYER_VISIBLE, true);
                        handleSiteSelected(obj);
                        pageIndex = 1;
                        openContent(pageIndex, 3);
                        break;
                    case VodLeftViewManager.VIEW_TYPE_THREE:
                        rightManager.handleMessage(VodRightViewManager.MSG_SET_PLAYER_VISIBLE, false);
                        handleSiteSelected(obj);
                        showReservation();
                        break;
                }
                break;
            case 2:
                switch (what) {
                    case VodRightNormalViewManager.LOAD_PAGE_ACTION:
                        // The right list asks for a specific page number, and the reply is handled
                        // as feedback type 2.
                        pageIndex = (Integer) obj;
                        openContent(pageIndex, 2);
                        break;
                    case VodRightViewManager.MSG_SHOW_EMPTY:
                        emptyLayout.setVisibility(View.VISIBLE);
                        // An empty result is also passed to the left list as VIEW_TYPE_FOUR.
                        leftManager.handleMessage(VodLeftViewManager.VIEW_TYPE_FOUR, null);
                        break;
                }
                break;
            case 3:
                // Any edit action ends the menu state, so BACK no longer reaches switchFocusState.
                mCanListenBack = false;
                switch (what) {
                    case VodRightEditManager.DELETE_ACTION:
                        mCanListenBack = false;
                        rightManager.handleMessage(VodRightViewManager.MSG_ACTION_PRIMARY, currentSiteInfo);
                        break;
                    // Deleting everything also tells the left list with VIEW_TYPE_FOUR, as an
                    // empty result does.
                    case VodRightEditManager.DELETE_ALL_ACTION:
                        rightManager.handleMessage(VodRightViewManager.MSG_ACTION_SECONDARY, currentSiteInfo);
                        leftManager.handleMessage(VodLeftViewManager.VIEW_TYPE_FOUR, null);
                        break;

                }
                break;
        }
    }

    /**
     * Shows the loading bar and hides the empty layout before the request. It may hide the old
     * right page when a previous site exists, then stores the entry as current and as the tracked
     * channel.
     */
    private void handleSiteSelected(Object obj) {
        loadingBar.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);

        ChannelRecord.ChannelEntry entry = (ChannelRecord.ChannelEntry) obj;
        if (currentSiteInfo != null && entry.siteCode != currentSiteInfo.siteCode) {
            rightManager.handleMessage(VodRightViewManager.MSG_PAGE_HIDE, false);
        }
        currentSiteInfo = entry;
        BasicTrackReporter.contentChannel = currentSiteInfo.siteCode;
    }

    private void openContent(int pageIndex, int type) {
        if (currentSiteInfo != null) {
            // Reservation-template sites are loaded only for the three item types that
            // isReservable accepts. For any other item type, the page goes straight to the empty
            // layout and no request is sent.
            if ("template_league_reservation".equals(currentSiteInfo.templateCode)) {
                if (!isReservable()) {//不可预约时显示空页面
                    loadingBar.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }

        VodSiteLoader.dispatchSite(rootLayout.getContext(), contentType, currentSiteInfo, pageIndex, mFeedbackListener, type);
    }

    private boolean isReservable() {
        boolean result = false;
        if (currentSiteInfo != null) {
            if (37 == currentSiteInfo.itemType || 44 == currentSiteInfo.itemType || 35 == currentSiteInfo.itemType) {
                result = true;
            }
        }
        return result;
    }

    private void loadContentList() {
        VodSiteLoader.loadSiteTree(contentType, mFeedbackListener, 1);
    }

    private void showReservation() {
        RecordDb.ReservationType resType = RecordDb.ReservationType.RESERVATION_GAME;
        if ("sports".equals(contentType)) {
            resType = RecordDb.ReservationType.RESERVATION_SPORT;
        }
    }

    /**
     * obj must be a Boolean. Opening the menu passes the flag to the menu manager and remembers
     * the focused view; closing it restores that view and asks the right page to clear its focus.
     */
    private <T> void switchFocusState(T obj) {
        boolean collect = (Boolean) obj;
        menuManager.handleMessage(0, obj);
        if (collect) {//打开菜单
            savedFocusedView = rootLayout.getFocusedView();
        } else {//关闭菜单
            rootLayout.setFocusedView(savedFocusedView, -1);
            rightManager.handleMessage(VodRightViewManager.MSG_CLEAR_FOCUS, false);
        }
    }

    /**
     * Runs at most once per restore. The first successful type 2 load while restoring schedules
     * both flags to clear after 800 ms, and while restoreScheduled is set, dispatchKeyEvent
     * swallows every key.
     */
    private void scheduleRestoreReset() {
        if (!mIsRestoring || restoreScheduled || rootLayout == null) {
            return;
        }
        restoreScheduled = true;
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsRestoring = false;
                restoreScheduled = false;
            }
        }, 800);
    }

    /**
     * True while the delayed restore reset is pending.
     */
    boolean restoreScheduled = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys are consumed without action until the restore reset runs.
        if (restoreScheduled) {
            return true;
        }
        int action = event.getAction();
        int keyCode = KeyUtil.getKeyCode(event);

        // On the collect site, MENU down opens the edit menu only if the loader reports something
        // to open; otherwise it shows a toast. BACK closes an open menu, and other keys reach the
        // open menu first.
        if (currentSiteInfo != null && "collect".equals(currentSiteInfo.siteCode)) {//当前页面为收藏页面
            //判断是否按下菜单键
            if (KeyEvent.KEYCODE_MENU == keyCode && action == KeyEvent.ACTION_DOWN) {
                if (!VodSiteLoader.canOpenSite(currentSiteInfo)) {//不存在已收藏，不执行动作。
                    ToastWidget.makeText(PageManager.getInstance().getTopActivity(),"当前无任何收藏", ToastWidget.LENGTH_LONG).show();
                    return true;
                }
                mCanListenBack = true;
                switchFocusState(true);
                return true;
            } else if (KeyEvent.KEYCODE_BACK == KeyUtil.getKeyCode(event)) {//返回
                if (mCanListenBack) {
                    switchFocusState(false);
                    mCanListenBack = false;
                    return true;
                }
            }
            if (menuManager != null && mCanListenBack) {
                if (menuManager.dispatchKeyEvent(event)) {
                    return true;
                }
            }
        }
        // Before any site is chosen, only the base class handles keys.
        if (currentSiteInfo == null) {
            return super.dispatchKeyEvent(event);
        }
        // After that, the left list, the right content and the base class are tried in that order,
        // and the first one that handles the key wins.
        if (leftManager != null && leftManager.dispatchKeyEvent(event)) {
            return true;
        }
        if (rightManager != null && rightManager.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public <E> void onSaveBundle(E bundle) {
        super.onSaveBundle(bundle);
        // Saving clears the restore flag; only onRevertBundle sets it again.
        mIsRestoring = false;
        ((Bundle) bundle).putString(CONTENT_TYPE_KEY, contentType);
        ((Bundle) bundle).putString(TREESITE_TYPE_KEY, treeSite);
        ((Bundle) bundle).putString(SITECODE_TYPE_KEY, siteCode);
        leftManager.onSaveBundle(bundle);
        rightManager.onSaveBundle(bundle);
        FocusNavigator.reset();
    }

    @Override
    public <E> void onRevertBundle(E bundle) {
        super.onRevertBundle(bundle);
        mIsRestoring = true;
        // Defaults used when the bundle lacks a key: "movie", "movie_site" and an empty site code.
        contentType = ((Bundle) bundle).getString(CONTENT_TYPE_KEY, "movie");
        treeSite = ((Bundle) bundle).getString(TREESITE_TYPE_KEY, "movie_site");
        siteCode = ((Bundle) bundle).getString(SITECODE_TYPE_KEY, "");

        // Child managers revert after the page fields, in the same order in which they were saved.
        leftManager.onRevertBundle(bundle);
        rightManager.onRevertBundle(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        rightManager.onStop();
        AdOperationUtil.releaseChannelAdData();
        // The listener is kept on stop so requests made after the page is shown again still get
        // their feedback; it is dropped in onDestroy.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        rightManager.onDestroy();
        // Dropping the listener, together with the destroyed flag, keeps late results from
        // touching released views.
        mFeedbackListener = null;
        FocusNavigator.reset();
        // Clears shared memory entries, including the site map read by feedback type 1, so a later
        // page does not see this page's map.
        CoreInitializer.getStorageManager().deleteMemoryData("yuyue");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_PROGSITE_LIST");
        AdOperationUtil.releaseChannelAdData();
        BasicTrackReporter.pageIdentify = "";
        BasicTrackReporter.contentChannel = "";
        // Removes from the shared "rec" map every code listed in BasicTrackReporter.pathList, if
        // that map exists.
        Map history = (Map) CoreInitializer.getStorageManager().getMemoryData("rec");
        if (history != null) {
            for (String code :
                    BasicTrackReporter.pathList) {
                history.remove(code);
            }
        }
    }
}
