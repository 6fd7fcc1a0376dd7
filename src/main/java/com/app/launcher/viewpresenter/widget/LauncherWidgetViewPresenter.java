/*
 * Drives the home page's widget area: it loads the CMS page through a LauncherWidgetPresenter,
 * keeps the latest page in cmsPage and draws it through HomeWidgetPresenter via a main-thread
 * handler. New data arrives through the loader's callbacks into dealWithData, while
 * long-connection messages, network reconnects, the poll timer, the first-step check and the
 * resume check each issue requestCMSData. lifecycleState, set by onShow, onHide and onDestroy,
 * decides whether work runs at once or is parked in a pending flag that onShow replays. Card
 * clicks are routed through AppRouterUtil and reported with HomeReporter.
 */
package com.app.launcher.viewpresenter.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.launcher.cms.CmsDataManager;
import com.app.launcher.cms.item.CmsItem;
import com.app.launcher.theme.LauncherThemeManager;
import com.app.launcher.data.HomeReporter;
import com.app.launcher.data.LauncherInitHelper;
import com.app.launcher.data.TimeText;
import com.app.launcher.model.CardExtraInfo;
import com.app.launcher.model.LauncherConfig;
import com.app.launcher.model.LauncherConstants;
import com.app.launcher.model.LauncherPageInfo;
import com.app.launcher.viewpresenter.LauncherPresenter;
import com.app.launcher.viewpresenter.base.BaseViewPresenter;
import com.app.launcher.viewpresenter.base.DataCallback;
import com.app.launcher.viewpresenter.base.FocusLostListener;
import com.app.launcher.viewpresenter.base.HomeItemStyle;
import com.app.launcher.viewpresenter.base.ItemCallback;
import com.app.launcher.viewpresenter.base.LauncherRootLayout;
import com.app.tools.AppNetUtil;
import com.lib.account.AccountManager;
import com.lib.baseView.rowview.contentupdate.UpdateListener;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.lib.card.model.TableItemInfo;
import com.lib.card.model.ThemeData;
import com.lib.control.PageManager;
import com.lib.entry.R;
import com.lib.monitor.MonitorListeners.NetworkListener;
import com.lib.monitor.NetworkStatusMonitor;
import com.lib.router.AppRouterUtil;
import com.lib.service.Logger;
import com.lib.util.CollectionUtils;
import com.lib.util.LongConnectionManager;
import com.lib.view.widget.toast.ToastWidget;
import com.quadarix.rowreuse.data.ItemData;
import com.hm.playsdk.model.LearningRecord;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts at once as CMS data listener, theme listener, focus-lost listener and data callback, so all
 * these events meet in one object and share its fields.
 */
public class LauncherWidgetViewPresenter extends BaseViewPresenter implements CmsDataManager.CmsDataListener, LauncherThemeManager.ThemeListener, FocusLostListener, DataCallback {
    /**
     * Message codes for uiHandler; each is handled in handleMessage below.
     */
    private static final int MSG_REFRESH_DATA = 0;
    private static final int MSG_STYLE_UPDATE = 1;
    private static final int MSG_RESUME_CHECK = 3;
    private static final int MSG_SCHEDULE_REFRESH = 4;
    private static final int MSG_REFRESH_UI = 5;
    private static String TAG = "LauncherWidgetPresenter";
    /**
     * Told whenever loaded or cached data arrives; it is set through setCmsDataListener and may be
     * null.
     */
    private com.app.launcher.viewpresenter.base.DataReceiveListener onReceiveListener;

    private HomeWidgetPresenter widgetView;

    /**
     * The current page: a full load replaces it, consumption updates merge into it, and showData,
     * onShow and the theme and UI refresh messages read it.
     */
    private LauncherPageInfo cmsPage;
    private CmsItem primaryRecommend;
    private CmsItem secondaryRecommend;
    /**
     * Set when a full reload arrives while hidden or destroyed; onShow clears the element codes,
     * redraws and then resets it.
     */
    private boolean pendingRefresh;

    private int firstStepRequestCount;
    /**
     * The only source of page data; the resume check, reconnects, long messages, polls and the
     * first-step check all call its requestCMSData with a type and a time or timestamp argument.
     */
    private LauncherWidgetPresenter dataLoader;

    /**
     * The timer and its task are created and cleared as a pair, and either being non-null blocks a
     * new start.
     */
    private PollTask pollTask;
    private Timer pollTimer;
    private int pollIntervalMs = 5 * 60 * 1000;
    private boolean cmsPollPending;
    /**
     * The id returned by addListener, which removeNetworkListener needs to unregister.
     */
    private int networkListenerId;

    /**
     * Starts true, so polling does nothing until the connection reports itself unavailable.
     */
    private boolean longConnectionAvailable = true;

    private LongMessageListener longConnectionListener;
    /**
     * Read and cleared in onShow, where a set flag restarts the poll timer.
     */
    private boolean pendingTimerRestart;

    /**
     * Set by showData when a theme load must wait for the shown state; cleared only when
     * MSG_SCHEDULE_REFRESH runs while shown.
     */
    private boolean pendingSchedule;
    /**
     * The context from attach, used for theme loading and routing.
     */
    private Context context;
    /**
     * Set by showData after each draw and cleared when MSG_REFRESH_UI is sent, either at once
     * while shown or later from onShow.
     */
    private boolean pendingDataRefresh;

    private int toastShownCount;

    /**
     * 0 until the first onShow, then 1 after onShow, 2 after onHide and 4 after onDestroy; every
     * deferral in this class keys off these values.
     */
    private int lifecycleState;

    /**
     * Created on the main looper, so every case below runs on the UI thread, whatever thread sent
     * the message.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_DATA:
                    // showData checks isDataReady and cmsPage itself, so a queued refresh with no
                    // page draws nothing.
                    showData();
                    break;
                case MSG_STYLE_UPDATE:
                    // msg.obj is the CardViewItem sent by onItemClick, the only path here that
                    // sends this code.
                    handleStyleUpdate((CardViewItem) msg.obj);
                    break;
                case MSG_RESUME_CHECK:
                    // Runs 200 ms after onHide. The background is reset only if the presenter is
                    // still hidden, so a quick hide and show skips the reset.
                    if (lifecycleState == 2) {
                        LauncherInitHelper.getInstance().resetBackground();
                    }
                    break;
                case MSG_SCHEDULE_REFRESH:
                    // The theme is applied only while shown. If the state changed during the 2 s
                    // delay, pendingSchedule stays set for the next onShow.
                    if (lifecycleState == 1) {
                        pendingSchedule = false;
                        if (cmsPage != null) {
                            // The theme is loaded from the page as it is when the message runs,
                            // not as it was when the message was queued.
                            LauncherThemeManager.getInstance(context).loadTheme(cmsPage);
                        }
                    }
                    break;
                case MSG_REFRESH_UI:
                    try {
                        // A failing callback is swallowed, so widget data is not pushed when the
                        // callback throws.
                        if (getRefreshCallback() != null) {
                            getRefreshCallback().refreshUICallback(LauncherConstants.PresenterType.LAUNCHERWIDGETPRESENTER);
                        }
                        if (cmsPage != null) {
                            // The widget data is pushed after the base refresh callback, using the
                            // page as it stands when the message runs.
                            LauncherPresenter.getInstance().setWidgetData(cmsPage);
                        }
                    } catch (Exception ignored) {
                    }
                    break;
            }
        }
    };

    /**
     * The widget view comes from the caller, and nothing else happens until attach.
     */
    public LauncherWidgetViewPresenter(HomeWidgetPresenter widgetView) {
        this.widgetView = widgetView;
    }

    @Override
    public void attach(Context context, View view) {
        // attach must run before the presenter is shown: it creates the data loader, wires the
        // widget view to the root view and starts every data source through initEvents.
        super.attach(context, view);
        // Item style stays disabled until the first onShow, so clicks before that are ignored.
        HomeItemStyle.getInstance().setEnabled(false);
        this.context = context;
        // dataLoader is null before attach, and the null checks elsewhere guard that window.
        dataLoader = new LauncherWidgetPresenter();
        // The cast assumes the attached view is a ViewGroup.
        widgetView.attachTo((ViewGroup) view);
        widgetView.setPosterClickListener(this);
        initEvents();
        // Only a LauncherRootLayout root can report lost focus; other views get no listener.
        if (view instanceof LauncherRootLayout) {
            ((LauncherRootLayout) view).setFocusLostListener(this);
        }
    }

    /**
     * The callback is attached before loadData so that results from the load have a receiver, and
     * the long connection, network listener, CMS listener and timer start after it.
     */
    private void initEvents() {
        Logger.getInstance().debug(TAG,"initEvent onStart");
        widgetView.initView();
        // The loader's ItemCallback methods serve as data events, named by their log lines:
        // onItemFocusChanged is onSuccess, onItemRemoved is cache data, onItemFocus is consumption
        // and onItemClick is a style element update.
        dataLoader.attachView(new ItemCallback() {
            @Override
            public void onItemFocusChanged(Object data, int code, boolean source) {
                Logger.getInstance().debug(TAG,"initEvent onSuccess");
                if (onReceiveListener != null) {
                    Logger.getInstance().debug(TAG,"initEvent onSuccess onReceive");
                    // The listener is told before the data is applied, so at that moment cmsPage
                    // still holds the previous page.
                    onReceiveListener.onReceive();
                }
                // Applied as a full load, after which tryRequestCMSData may issue the single
                // first-step request.
                dealWithData((LauncherConfig) data, false);
                tryRequestCMSData();
            }

            @Override
            public void onItemRemoved(Object data) {
                Logger.getInstance().debug(TAG,"initEvent onSuccessCacheData");
                if (onReceiveListener != null) {
                    Logger.getInstance().debug(TAG,"initEvent onSuccessCacheData onReceive");
                    onReceiveListener.onReceive();
                    // Cached data is used only when a receive listener is set. Without one, the
                    // cached config is ignored.
                    dealWithData((LauncherConfig) data, false);
                    tryRequestCMSData();
                }
            }

            @Override
            public void onDataLoaded(CardExtraInfo data) {
                // Only recycles the widget view; the extra info is not read.
                widgetView.recycle();
            }

            @Override
            public void onItemFocus(Object data, int type) {
                Logger.getInstance().debug(TAG,"initEvent onConsumption");
                if (data != null) {
                    try {
                        // Consumption data is merged only when its page has at least one element
                        // code. An empty or invalid payload is dropped silently.
                        if (data instanceof LauncherConfig &&
                                ((LauncherConfig) data).getLauncherPage() != null &&
                                ((LauncherConfig) data).getLauncherPage().elementCodes != null &&
                                ((LauncherConfig) data).getLauncherPage().elementCodes.size() > 0) {
                            Logger.getInstance().debug(TAG,"initEvent onConsumption dealWithData");
                            dealWithData((LauncherConfig) data, true);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onItemClick(Object data) {
                try {
                    if (data instanceof CardViewItem) {
                        Logger.getInstance().debug(TAG,"initEvent onStyleTypeElementUpdate" + ((CardViewItem) data).card.styleType);
                        Message message = Message.obtain();
                        message.what = MSG_STYLE_UPDATE;
                        message.obj = data;
                        // Style updates are delayed 200 ms and applied on the main thread.
                        uiHandler.sendMessageDelayed(message, 200);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        dataLoader.loadData();
        initLongConnection();
        initNetworkListener();
        registerDataListener();
        startPolling();
        onPostInit();
        Logger.getInstance().debug(TAG,"initEvent end");
    }

    /**
     * Needs a page from an earlier load; while cmsPage is null nothing happens, even offline.
     */
    private void checkDataOnResume() {

        // On resume, pages with statusCode 1 or 2 are refreshed. When offline, the failure toast
        // appears only once per presenter, because toastShownCount is never reset.
        if (cmsPage != null && (cmsPage.statusCode == 1 || cmsPage.statusCode == 2)) {
            // Without a loader, attach never ran and the check is skipped.
            if (dataLoader != null) {
                if (AppNetUtil.isNetworkConnected(PageManager.getInstance().getTopActivity())) {
                    // TimeText.getTimeMinutes supplies the second argument, as it does on
                    // reconnect and in the first step.
                    dataLoader.requestCMSData(2, TimeText.getTimeMinutes());
                    Logger.getInstance().debug(TAG,"checkDataOnResume requestCMSData");
                } else {
                    if (toastShownCount == 0) {
                        // The toast uses the top activity, not the context from attach.
                        ToastWidget.makeText(PageManager.getInstance().getTopActivity(), R.string.dialog_failed_get_content, Toast.LENGTH_SHORT).show();
                        toastShownCount = toastShownCount + 1;
                        Logger.getInstance().debug(TAG,"checkDataSource ToastWidget");
                    }
                }
            }
        }
    }

    /**
     * Public entry that asks the loader to read its cache in the background; it does nothing
     * before attach.
     */
    public void loadCacheForSpecialScenario() {
        Logger.getInstance().debug(TAG, "loadCacheForSpecialScenario from LauncherWidgetPresenter");
        if (dataLoader != null) {
            dataLoader.loadCacheInBackground();
        }
    }

    /**
     * Registers the message listener at once and assumes the connection is available; the
     * connection listener then flips both as the connection drops and returns.
     */
    private void initLongConnection() {
        longConnectionListener = new LongMessageListener();
        // Registration uses the listener just created, and onUnavailable removes that same
        // instance.
        setLongConnectionRegistered(true);
        longConnectionAvailable = true;
        LongConnectionManager.getInstance().addConnectionListener(new LongConnectionManager.ConnectionListener() {
            @Override
            public void onUnavailable() {
                Logger.getInstance().debug(TAG,"LongConnectionListener unAvailable");
                // On a drop the message listener is removed, and PollTask takes over once
                // longConnectionAvailable is false.
                setLongConnectionRegistered(false);
                longConnectionAvailable = false;
            }

            @Override
            public void onAvailable() {
                Logger.getInstance().debug(TAG,"LongConnectionListener available");
                // After onDestroy a reconnect is ignored, so no listener is registered again.
                if (lifecycleState == 4) {
                    return;
                }
                // The message listener is removed and a new instance is registered on every
                // reconnect, so the manager holds only the current listener.
                setLongConnectionRegistered(false);
                longConnectionListener = new LongMessageListener();
                setLongConnectionRegistered(true);
                longConnectionAvailable = true;
            }
        });
    }

    private void setLongConnectionRegistered(boolean enable) {
        // Add and remove both use the same listener field. The field must not be replaced between
        // them, or the old listener stays registered.
        if (enable) {
            LongConnectionManager.getInstance().addMessageListener("kids_cms_2_all_homepage", longConnectionListener);
        } else {
            LongConnectionManager.getInstance().removeMessageListener("kids_cms_2_all_homepage", longConnectionListener);
        }
    }

    private void initNetworkListener() {
        networkListenerId = NetworkStatusMonitor.getInstance().addListener(new NetworkListener() {
            @Override
            public void onNetworkStatus(boolean isConnected) {
                if (isConnected) {
                    Logger.getInstance().debug(TAG,"onNetworkStatusChanged requestCMSData");
                    // Every reconnect triggers a type 2 request, with no check of the lifecycle
                    // state.
                    dataLoader.requestCMSData(2, TimeText.getTimeMinutes());
                }
            }
        });
    }

    private void removeNetworkListener() {
        // Removes by the id stored in initNetworkListener.
        NetworkStatusMonitor.getInstance().removeListener(networkListenerId);
    }

    /**
     * Called from CmsDataManager.dispatch, on whatever thread posts the item.
     */
    @Override
    public void onCmsDataReceived(CmsItem item) {
        if (item == null) {
            return;
        }
        // Status 0 with display text sets the primary recommend only once, and later items do not
        // replace it. Status 3 replaces the secondary recommend when its id differs.
        if (item.getCardItem() != null && !TextUtils.isEmpty(item.getCardItem().displayText) && item.getState() == 0) {
            if (primaryRecommend != null) {
                if (primaryRecommend.getCardItem() != null && !primaryRecommend.getCardItem().displayText.equals(item.getCardItem().displayText)) {
                }
            } else {
                primaryRecommend = item;
            }
            // Any state-0 item with display text clears launcherReady, whether or not it became
            // the primary recommend.
            LauncherInitHelper.getInstance().launcherReady = false;
        } else if (item.getState() == 3 && item.getTableItemInfo() != null && !TextUtils.isEmpty(item.getTableItemInfo().code)) {
            if (secondaryRecommend != null) {
                // secondaryRecommend's table info is read without a null check; it was only ever
                // set from an item that passed the test above.
                if (!secondaryRecommend.getTableItemInfo().code.equals(item.getTableItemInfo().code)) {
                    secondaryRecommend = item;
                }
            } else {
                secondaryRecommend = item;
            }
        }

        // A status 0 item with a recommend item marks the launcher ready again, after the branch
        // above has cleared the flag.
        if (!LauncherInitHelper.getInstance().launcherReady && item.getState() == 0 && item.getTableItemInfo() != null) {
            // Example: a state-0 item with display text and table info clears the flag above and
            // sets it true again here.
            LauncherInitHelper.getInstance().launcherReady = true;
        }
    }

    /**
     * Any exception, including one from a null config or page, is logged and leaves the remaining
     * steps undone.
     */
    private void dealWithData(LauncherConfig config, boolean update) {
        try {
            if (!update) {
                // An updated page replaces cmsPage and is then handled as an update, so a hidden
                // presenter does not set pendingRefresh for it. A non-updated page is a full reset
                // that empties the old element set and codes.
                if (config.getLauncherPage().updated) {
                    cmsPage = config.getLauncherPage().copy();
                    // elementCodes is filled from the copied page's own elements, so an update
                    // keeps its codes while a full reset below starts with none.
                    cmsPage.elementCodes = cmsPage.getElementCodes();
                    Logger.getInstance().debug(TAG,"dealWithData update");
                    update = true;
                } else {
                    Logger.getInstance().debug(TAG,"dealWithData refresh");
                    // clearRecommend runs on every full reset here and on every merge in fuseData.
                    dataLoader.clearRecommend();
                    if (cmsPage != null && cmsPage.elementCodes != null) {
                        // The old page's element set is cleared before cmsPage is replaced.
                        cmsPage.elementCodes.clear();
                    }
                    cmsPage = config.getLauncherPage().copy();
                    if (cmsPage.elementCodes != null) {
                        // A full reset starts with no element codes, so showData will schedule the
                        // theme load.
                        cmsPage.elementCodes.clear();
                    }
                }
            } else {
                // A merge needs an existing page. Consumption data that arrives before the first
                // full page is dropped.
                if (cmsPage == null) {
                    return;
                }
                fuseData(cmsPage, config.getLauncherPage());
            }
            // Example: a full load while hidden sets pendingRefresh and skips drawing, while the
            // same load while shown sends MSG_REFRESH_DATA at once.
            boolean refresh = shouldRefresh(update);
            if (refresh) {
                // showFooter marks that this page was sent for drawing. onShow redraws any page
                // whose flag is still false.
                cmsPage.showFooter = true;
                // Drawing always goes through the handler, so it runs on the main thread after the
                // current call returns.
                uiHandler.sendEmptyMessage(MSG_REFRESH_DATA);
            }


        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().debug(TAG,"checkRefresh Exception");
        }
    }

    private boolean shouldRefresh(boolean consumptionData) {
        // States 0 and 1 both draw, so data that arrives between attach and the first onShow is
        // drawn immediately.
        boolean refresh=true;
        Logger.getInstance().debug("checkRefresh","mPresenterLifeCycle:"+ lifecycleState);
        // While hidden (2) or destroyed (4) nothing is drawn. A full reload (consumptionData
        // false) is remembered in pendingRefresh and replayed by onShow. A merge (true) is
        // dropped, because cmsPage already holds the merged data.
        if (lifecycleState == 2||lifecycleState == 4) {
            if (!consumptionData) {
                pendingRefresh = true;
            }
            refresh=false;
        }
        return refresh;
    }

    private void fuseData(LauncherPageInfo target, LauncherPageInfo source) {
        if (target == null || source == null) {
            return;
        }
        // The target keeps only the codes present in the source. Images are copied for codes the
        // target already has. Codes that are new to the target are still added to the code set,
        // even though they have no element there to copy into.
        Set<String> ids = source.elementCodes;
        Set<String> rel = new HashSet<>();
        for (String id : ids) {
            Logger.getInstance().debug(TAG,"fusionData code:" + id);
            ModuleInfo te = target.findElement(id);
            if (te != null) {
                target.copyImages(te, source.findElement(id));
            }
            rel.add(id);
        }
        target.elementCodes = rel;
        dataLoader.clearRecommend();
    }


    /**
     * Runs only through MSG_REFRESH_DATA on the main thread; isDataReady comes from the base
     * presenter.
     */
    private void showData() {
        if (isDataReady()) {
            if (cmsPage != null) {
                // An empty code set schedules the page theme 2 s later when shown. When not shown,
                // the request is kept in pendingSchedule for onShow.
                if (cmsPage.elementCodes == null || cmsPage.elementCodes.size() == 0) {
                    if (1 == lifecycleState) {
                        Message message = Message.obtain();
                        message.what = MSG_SCHEDULE_REFRESH;
                        uiHandler.sendMessageDelayed(message, 2000);
                    } else {
                        pendingSchedule = true;
                    }
                }
                Logger.getInstance().debug(TAG,"showData");
                // The page is drawn whatever its element codes, after any theme scheduling.
                widgetView.dispatchContent(cmsPage, getDataParams());

                Logger.getInstance().debug(TAG,"showData finish");
                widgetView.recycle();
                // The UI refresh callback is always marked pending, and is sent at once only in
                // the shown state. Otherwise onShow sends it.
                pendingDataRefresh = true;

                if (1 == lifecycleState) {
                    pendingDataRefresh = false;
                    uiHandler.sendEmptyMessage(MSG_REFRESH_UI);
                }
            }
        }
    }

    /**
     * Applies one card's style change to the widget view and ignores null.
     */
    private void handleStyleUpdate(CardViewItem info) {
        if (info != null) {
            widgetView.updateItem(info);
        }
    }

    @Override
    public void start() {
        // Visibility follows start and stop, while drawing and the data flags follow onShow and
        // onHide.
        super.start();
        widgetView.setVisibility(View.VISIBLE);
    }

    @Override
    public void stop() {
        super.stop();
        widgetView.setVisibility(View.INVISIBLE);
    }

    private void onPostInit() {
    }


    @Override
    public void onThemeChanged(ThemeData themeData, boolean isTop) {
        // Ignored for null theme data or when there is no widget view.
        if (themeData != null && widgetView != null) {
            widgetView.onThemeChanged(themeData, isTop);
        }
    }


    /**
     * Replays everything deferred while hidden, in this order: a redraw (cleared first if
     * pending), the missed poll request, the timer restart, the theme schedule and the UI
     * callback. Focus is refreshed at the end.
     */
    @Override
    public void onShow() {
        // The image loader is resumed before super.onShow.
        ImageLoader.getInstance().resume();
        super.onShow();
        HomeItemStyle.getInstance().setEnabled(true);
        if (dataLoader != null) {
            // The loader's listeners are registered again on each show.
            dataLoader.registerListeners();
        }
        if (widgetView != null) {
            // Any playback the widget view holds is released on each show.
            widgetView.releasePlayback();
        }
        checkDataOnResume();
        // State 1 is set only after checkDataOnResume, so the checks below see the shown state
        // while checkDataOnResume itself runs with the previous state.
        lifecycleState = 1;
        if (cmsPage != null) {
            if (!cmsPage.showFooter || pendingRefresh) {
                // A refresh deferred while hidden clears the element codes first, so the redraw
                // starts from an empty code set rather than the codes of the older page.
                cmsPage.showFooter = true;
                if (pendingRefresh) {
                    if (cmsPage.elementCodes != null) {
                        cmsPage.elementCodes.clear();
                    }
                    pendingRefresh = false;
                }
                uiHandler.sendEmptyMessage(MSG_REFRESH_DATA);
            }
        }

        if (cmsPollPending) {
            cmsPollPending = false;
            // The type 4 request goes out once here, and the flag is cleared first so a repeat
            // onShow does not send it again.
            dataLoader.requestCMSData(4, "");
        }

        if (pendingTimerRestart) {
            pendingTimerRestart = false;
            // stopPolling clears both fields first; without it, the guard in startPolling would
            // return early.
            stopPolling();
            startPolling();
        }

        // pendingSchedule is not cleared here; MSG_SCHEDULE_REFRESH clears it when it runs while
        // shown.
        if (pendingSchedule) {
            Message message = Message.obtain();
            message.what = MSG_SCHEDULE_REFRESH;
            uiHandler.sendMessageDelayed(message, 2000);
        }
        // Queued after any MSG_REFRESH_DATA above; that redraw, running in the shown state, queues
        // one more MSG_REFRESH_UI of its own.
        if (pendingDataRefresh) {
            pendingDataRefresh = false;
            uiHandler.sendEmptyMessage(MSG_REFRESH_UI);
        }
        // Focus is refreshed last, after all replay messages are queued.
        refreshFocus();
    }

    /**
     * onFocusLost uses this too, so the widget view reassigns focus after it is lost.
     */
    public void refreshFocus() {
        if (widgetView != null) {
            widgetView.refreshFocus();
        }
    }

    @Override
    public void onFocusLost(View view) {
        Logger.getInstance().debug(TAG,"focus has lost,find one for focus");
        refreshFocus();
    }


    @Override
    public void onHide() {
        super.onHide();
        if (widgetView != null) {
            widgetView.reload();
        }
        HomeItemStyle.getInstance().setEnabled(false);
        // State 2 is set after super.onHide and the widget reload, so those still run while the
        // presenter counts as shown.
        lifecycleState = 2;
        // Theme data is cleared on every hide; in this class a theme is loaded again only through
        // MSG_SCHEDULE_REFRESH.
        LauncherInitHelper.getInstance().clearThemeData();
        Message message = Message.obtain();
        message.what = MSG_RESUME_CHECK;
        uiHandler.sendMessageDelayed(message, 200);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // State 4 makes reconnects, first-step requests, refreshes and polls take their hidden or
        // skipped paths.
        lifecycleState = 4;
        // The CMS listener is removed first, so dispatches after destroy no longer reach this
        // presenter.
        unregisterDataListener();
        // Only the message listener is removed here. The connection listener added in
        // initLongConnection stays with the manager.
        setLongConnectionRegistered(false);
        if (dataLoader != null) {
            // The loader is released but kept in the field, so later callbacks still find a
            // non-null loader.
            dataLoader.onRelease();
        }
        // The timer is cancelled, so PollTask stops running on its thread.
        stopPolling();
        // The network listener is removed by id, so a reconnect after this no longer issues
        // requests.
        removeNetworkListener();
        if (view != null && view instanceof LauncherRootLayout) {
            ((LauncherRootLayout) view).setFocusLostListener(null);
        }
    }


    @Override
    public void onDataLoaded(CardItem cardItem) {

        // Clicks are handled only while the item style is enabled. onShow enables it and onHide
        // and attach disable it, so clicks made while hidden are ignored.
        if (HomeItemStyle.getInstance().isEnabled()) {
            if (cardItem == null) {
                // A null card routes to the placeholder with linkType -1000.
                AppRouterUtil.routerTo(context, createPlaceholderItem());
            } else {
                // Example: a todayTaskLayout card with units gets linkType 87, is routed and is
                // not reported again below.
                if (!handleTodayTask(cardItem)) {
                    AppRouterUtil.routerTo(context, cardItem);
                    // Today-task cards are not reported here, because handleTodayTask already
                    // reported its own event with linkType 87.
                    if (!"todayTaskLayout".equals(cardItem.styleType)) {
                        HomeReporter.reportEvent(cardItem, 0);
                    }
                }
            }
        }
    }

    @Override
    public void onBindItem(ItemData itemData, int position, Object extra) {
        try {
            // Builds a minimal report card from a bound CardViewItem's link type, code and group
            // index, with linkValue "window".
            CardItem card = new CardItem();
            if (itemData != null && itemData instanceof CardViewItem) {
                if (((CardViewItem) itemData).card != null) {
                    card.linkType = ((CardViewItem) itemData).card.linkType;
                    card.code = ((CardViewItem) itemData).card.code;
                    card.groupIndex = ((CardViewItem) itemData).card.groupIndex;
                    card.linkValue = "window";
                    // Position 0 reports type 3 and position 1 reports type 0. Other positions are
                    // not reported.
                    switch (position) {
                        case 0:
                            HomeReporter.reportEvent(card, 3);
                            break;
                        case 1:
                            HomeReporter.reportEvent(card, 0);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // An exception while reporting is printed, and binding goes on.
            e.printStackTrace();
        }
    }

    private boolean handleTodayTask(CardItem card) {
        // Returns true only when routing must be skipped. The card's linkType is rewritten in
        // place before it is routed.
        boolean isTodayTaskCard = "todayTaskLayout".equals(card.styleType);
        if (isTodayTaskCard) {
            CardItem card2 = new CardItem();
            // The report uses a separate card with linkType 87, so reporting leaves the routed
            // card's own fields untouched.
            card2.linkType = 87;
            card2.linkValue = card.linkValue;
            card2.code = card.code;
            card2.groupIndex = card.groupIndex;
            HomeReporter.reportEvent(card2, 0);
            // The payload is cast to LearningRecord, so today-task cards must carry one or null.
            LearningRecord tasks = (LearningRecord) card.payload;
            if (tasks != null && !CollectionUtils.isEmpty(tasks.units)) {
                card.linkType = 87;
                // Example: a payload with at least one unit returns false here, so the card is
                // routed with type 87 and no toast is shown.
                return false;
            } else if (!AccountManager.getInstance().isLoggedIn()) {
                // Example: logged out with no units gives 61, and routing goes on.
                card.linkType = 61;
            } else if (AccountManager.getInstance().isLoggedIn() && CollectionUtils.isEmpty(AccountManager.getInstance().getBabyAccountList())) {
                // Logged in with an empty baby list gives 100039, and routing goes on.
                card.linkType = 100039;
            } else if (!AccountManager.getInstance().isLoggedIn() || CollectionUtils.isEmpty(AccountManager.getInstance().getBabyAccountList())) {
                card.linkType = 87;
            } else {
                // The remaining case is logged in with baby accounts but no units. Routing is
                // skipped, a toast is shown and the task is reloaded.
                card.linkType = 87;
                // request failed
                ToastWidget.makeText(PageManager.getInstance().getTopActivity(), R.string.get_task_fail, Toast.LENGTH_SHORT).show();
                dataLoader.reloadLearnTask();
                return true;
            }
        }
        return false;
    }

    private CardItem createPlaceholderItem() {
        CardItem item = new CardItem();
        item.linkType = -1000;
        return item;
    }

    private void registerDataListener() {
        // CmsDataManager ignores a second add of the same instance.
        CmsDataManager.registerListener(this);
    }

    private void unregisterDataListener() {
        CmsDataManager.unregisterListener(this);
    }

    private void tryRequestCMSData() {
        // Called after each loaded or cached config has been applied.
        if (cmsPage == null) {
            return;
        }
        // Only statusCode 2 triggers the first-step request. Hidden and destroyed states skip it,
        // and the request is not retried later.
        if (cmsPage.statusCode != 2 || dataLoader == null) {
            return;
        }
        if (lifecycleState == 2 || lifecycleState == 4) {
            return;
        }
        Logger.getInstance().debug(TAG,"tryRequestCMSData firstStep");
        // At most one first-step request is made per presenter, and only while a network is
        // connected. The counter is never reset.
        if (firstStepRequestCount >= 1 || !AppNetUtil.isNetworkConnected(PageManager.getInstance().getTopActivity())) {
            return;
        }
        firstStepRequestCount = firstStepRequestCount + 1;

        dataLoader.requestCMSData(2, TimeText.getTimeMinutes());
        Logger.getInstance().debug(TAG,"tryRequestCMSData finish");
    }

    private void startPolling() {
        // The guard stops a second Timer thread from starting if startPolling is called again.
        if (pollTimer != null || pollTask != null) {
            return;
        }
        pollTimer = new Timer();
        pollTask = new PollTask();
        // The first delay is 0, so one poll runs at once. With the default interval of 5 * 60 *
        // 1000 ms, later polls run every 300 000 ms.
        pollTimer.schedule(pollTask, 0, pollIntervalMs);
    }

    private void stopPolling() {
        // Both fields are nulled together so that startPolling can create a new timer.
        if (pollTimer != null && pollTask != null) {
            pollTask.cancel();
            pollTimer.cancel();
            pollTask = null;
            pollTimer = null;
        }
    }

    private class PollTask extends TimerTask {
        @Override
        public void run() {
            // Polling only fills in while the long connection is down. It runs on the Timer thread
            // and reads fields that are written on the main thread.
            if (!longConnectionAvailable) {
                // While hidden or destroyed, the poll is deferred. onShow sends the type 4 request
                // once, however many ticks were missed.
                if (lifecycleState == 2|| lifecycleState == 4) {
                    cmsPollPending = true;
                    Logger.getInstance().debug(TAG,"set mCMSPolling true");
                } else {
                    Logger.getInstance().debug(TAG,"LongConnection unAvailable polling CMS");
                    dataLoader.requestCMSData(4, "");
                }
            }
        }
    }

    /**
     * A new instance is created on each reconnect; message types other than
     * kids_cms_2_all_homepage are only logged.
     */
    private class LongMessageListener implements LongConnectionManager.MessageListener {
        @Override
        public void onReceiveLongMessage(String type, String message) {
            Logger.getInstance().debug(TAG,"LongMessageListener type:" + type);
            if ("kids_cms_2_all_homepage".equals(type)) {
                try {
                    Logger.getInstance().debug(TAG,"LongMessageListener msg:" + message);
                    JSONObject jsonObject = new JSONObject(message);
                    // The payload nests JSON inside the string "data". The inner "timestamp" is
                    // passed with request type 3. A missing field gives an empty string, and bad
                    // JSON is caught and logged.
                    String data = jsonObject.optString("data");
                    JSONObject jsonObject2 = new JSONObject(data);
                    String timeStamp = jsonObject2.optString("timestamp");
                    // Example: when the inner object has timestamp "42", the call is
                    // requestCMSData(3, "42").
                    dataLoader.requestCMSData(3, timeStamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Despite its name, this hands the callback to the widget view as its scroll listener.
     */
    public void setRefreshCallback(UpdateListener callback) {
        if (widgetView != null) {
            widgetView.setScrollListener(callback);
        }
    }

    /**
     * Logs the card titles of each table's first coded module: every card when dataType is 2,
     * otherwise only cards with recommendType 1.
     */
    private void logCardInfo() {
        if (cmsPage == null || cmsPage.modules == null) {
            return;
        }
        for (TableItemInfo table : cmsPage.modules) {
            for (ModuleInfo te : table.modules) {
                if (te != null) {
                    if (!TextUtils.isEmpty(te.code)) {
                        if (!CollectionUtils.isEmpty(te.getCards())) {
                            if (te.dataType == 2) {
                                for (CardItem card : te.getCards()) {
                                    Logger.getInstance().debug(TAG,"cardInfo:" + card.title + "| dataType:" + te.dataType + "| recommendContentInfo name:" + te.title);
                                }
                            } else {
                                for (CardItem card : te.getCards()) {
                                    if (card.recommendType == 1) {
                                        Logger.getInstance().debug(TAG,"cardInfo:" + card.title + "| tag:" + card.tag + "| recommendContentInfo name:" + te.title);
                                    }
                                }
                            }

                        }
                        // only the first module with a code is logged per table
                        break;
                    }
                }
            }
        }
    }


    /**
     * Replaces any earlier listener; null turns notification off.
     */
    public void setCmsDataListener(com.app.launcher.viewpresenter.base.DataReceiveListener cmsDataListener) {
        this.onReceiveListener = cmsDataListener;
    }

    @Override
    public void setData(LauncherPageInfo data) {
        // Besides the base handling, updates the widget view's status from the page.
        super.setData(data);
        if (widgetView != null) {
            widgetView.updateStatus(data);
        }
    }
}
