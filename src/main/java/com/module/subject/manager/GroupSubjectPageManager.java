/*
 * Runs a grouped-subject page with two panes, a left pane and a navigation list pane, which report
 * events through one shared listener that routes them by pane id and event type. Picking a nav
 * code schedules a delayed loader that requests the subject page and a sequence ad together. Each
 * callback sets its own received flag, and once both have arrived the ads are merged into the
 * first group and refreshPage pushes the result to both panes. The played and shown nav codes are
 * mirrored into the PlayNavState singleton and saved to and restored from a Bundle. addViewManager
 * binds the panes to rootView, so bindActivity must run first, and initViews needs the panes and
 * linkValue that addViewManager sets.
 */
package com.module.subject.manager;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.ad.subject.SequenceAdItemStruct;
import com.lib.ad.util.AdAccess;
import com.lib.ad.util.RequestCallback;
import com.lib.app.model.AppConstants;
import com.lib.core.CoreInitializer;
import com.lib.hostbusiness.R;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.util.CollectionUtils;
import com.module.subject.common.SubjectCache;
import com.module.subject.common.SubjectDimens;
import com.module.subject.common.SubjectUtils;
import com.module.subject.data.SubjectRequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSubjectPageManager extends BasePageManager {
    private static final String TAG = "GroupSubjectPageManager";

    /**
     * Pane ids that the shared listener checks to tell which pane sent an event.
     */
    public static final int VIEW_MANAGER_LEFT_ID = 1;
    public static final int VIEW_MANAGER_LIST_ID = 2;

    /**
     * Message codes sent between this manager and the panes in both directions, so each value must
     * stay distinct.
     */
    public static final int MSG_ITEM_CLICK = 0x100; // 点击专题item
    public static final int MSG_PLAY_LIST_STATUS = 0x200; // 刷新左侧selection
    public static final int MSG_NAV_SWITCH_DONE = 0x300; // 切换下一个code
    public static final int MSG_AUTO_SWITCH = 0x400; // 自动切换下一个code
    public static final int MSG_NAV_CODE_SELECTED = 0x500; // 某个nav code被选中
    public static final int MSG_PLAY_NAV_ITEM = 0x600; // 播放nav item
    public static final int MSG_FOCUS_NAV_ITEM = 0x700; // 获取焦点nav item

    public static final int MSG_LOADING_STATE = 0x800; // 改变右侧loading状态
    public static final int MSG_LIST_DATA_STATE = 0x900; // 右侧是否获取到了数据
    public static final int MSG_INIT_DATA = 0x1000; //navigation初始化数据
    public static final int MSG_SET_LIST_DATA = 0x1100; // 点击某个navigation item后更新列表数据源

    public static final int MSG_REFRESH_DATA = 0x1200; // 刷新左侧视图
    public static final int MSG_PLAY_LIST_SELECT = 0x1300; // 选中左右两侧的播放状态

    /**
     * Bundle keys for the played nav code and the shown nav code.
     */
    private static final String PLAY_NAV_CODE_KEY = "play_nav_code_key";
    private static final String SHOW_NAV_CODE_KEY = "show_nav_code_key";

    private Activity activity;
    private View rootView;
    private FocusManagerLayout rootLayout;
    /**
     * Panes in the order they were added; save, revert and destroy are forwarded to each one in
     * this order. The list stays empty when no router params were found.
     */
    private ArrayList<BasePage> viewManagers = new ArrayList<BasePage>();
    private String linkValue;
    // 上一次播放的navCode
    private String playNavCode = "";
    // 当前正在显示的navCode
    private String selectedNavCode = "";
    // 上次记录的navCode
    private String savedNavCode;
    private GroupLeftViewManager leftViewManager;
    private ListWithNaviViewManager listViewManager;
    private ArrayList<AppConstants.NaviItem> navList;
    /**
     * Each request callback sets its own flag, and mergeAdData runs only once both are true, then
     * clears both.
     */
    private boolean adDataReceived = false;
    private boolean subjectDataReceived = false;
    private boolean isRevertingBundle;
    /**
     * Starts true and is set true again after a nav switch finishes; the list pane can turn it off
     * through MSG_AUTO_SWITCH, which disables auto-advance after a failed load.
     */
    private boolean autoRequest = true;
    private Map<String, Integer> navIndexMap;//记录NaviItem和index映射关系;
    private AppConstants.ProgramInfo currentSubject;
    private ArrayList<SequenceAdItemStruct> adItems;
    /**
     * Last scheduled loader, kept so that a newer selection can cancel it before it runs.
     */
    private NavCodeLoader pendingNavCodeLoader;

    /**
     * Single event sink for both panes. Some branches call it again from inside, to reuse the
     * debounced selection path.
     */
    private ViewManagerListener viewManagerListener = new ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int viewManagerId, int eventType, T data) {
            if (VIEW_MANAGER_LIST_ID == viewManagerId) {
                if (eventType == MSG_ITEM_CLICK) {
                    // 列表item点击,交给左侧处理
                    if (data instanceof SubjectDimens.Selection) {
                        SubjectDimens.Selection selection = (SubjectDimens.Selection) data;
                        // Passes the clicked index and its enabled flag on to the left pane's
                        // episode click handler.
                        leftViewManager.getListItemClickListener().onEpisodeClick(selection.index, selection.enabled);
                    }
                } else if (eventType == MSG_AUTO_SWITCH) {
                    if (data instanceof Boolean) {
                        autoRequest = (Boolean) data;
                        // 状态发生了变化，需要将UI根据当前状态改变
                        listViewManager.updateAutoSwitch(autoRequest);
                    }
                } else if (eventType == MSG_NAV_CODE_SELECTED) {
                    if (data instanceof String) {
                        String navCode = (String) data;
                        Logger.getInstance().log(TAG, "EVENT_REQUEST_DATA -- navCode -- " + navCode + " mCurSelectedNavCode = " + selectedNavCode);
                        // Picking the code that is already shown does nothing, so no second
                        // request is made for it.
                        if (!navCode.equals(selectedNavCode)) {
                            selectedNavCode = navCode;
                            PlayNavState.getInstance().setFocusedNavCode(navCode);
                            // The loader keeps the code from the moment it is created, so a later
                            // change to selectedNavCode does not change what it requests.
                            NavCodeLoader loader = new NavCodeLoader(selectedNavCode);
                            // The earlier pending loader is removed, so only the latest
                            // selection fires its delayed request after 500 ms.
                            rootLayout.removeCallbacks(pendingNavCodeLoader);
                            pendingNavCodeLoader = loader;
                            rootLayout.postDelayed(loader, 500);
                        }
                    }
                } else if (eventType == 1383) {
                    // 重置左侧焦点
                    leftViewManager.setRestFocusView();
                }
            } else if (VIEW_MANAGER_LEFT_ID == viewManagerId) {
                if (eventType == MSG_PLAY_LIST_STATUS) {
                    if (data instanceof Integer) {
                        int index = (Integer) data;
                        // 1.获取播放列表在navigation中的位置
                        int playNavIndex = navIndexMap.get(playNavCode);

                        // 2.通知右侧刷新播放状态
                        if (PlayNavState.getInstance().isSelectionConfirmed()
                                && (index != playNavIndex)) {
                            // The play status is reset only after the selection is confirmed and
                            // the pane differs from the playing nav. For example, with navs at
                            // index 2 playing, a report of 2 is skipped and a report of 0 calls
                            // setPlayListStatus(0).
                            listViewManager.setPlayListStatus(index);
                        }
                        // 3.告诉右侧刷新
                        listViewManager.handleMessage(MSG_PLAY_LIST_SELECT, index);
                    }
                } else if (eventType == MSG_NAV_SWITCH_DONE) {
                    // 切换到下一个栏目
                    autoRequest = true;
                    if (data instanceof String) {
                        String navCode = (String) data;
                        // Index of the nav that just finished, taken from the map built in
                        // initViews.
                        int index = navIndexMap.get(navCode);
                        // The last nav wraps to the first. With 4 navs, finishing index 3 focuses
                        // and selects navList.get(0) and re-enters the selection path. Any earlier
                        // index just moves the list pane on to the next nav and selects item 0.
                        if (index == navList.size() - 1) {
                            // 切换到第一个
                            PlayNavState.getInstance().setFocusedNavCode(navList.get(0).cover);
                            PlayNavState.getInstance().setSelectedNavCode(navList.get(0).cover);
                            viewManagerListener.handleViewManager(GroupSubjectPageManager.VIEW_MANAGER_LIST_ID, GroupSubjectPageManager.MSG_NAV_CODE_SELECTED, navList.get(0).cover);
                        } else {
                            listViewManager.switchNavi(true, true, false);

                            listViewManager.handleMessage(GroupSubjectPageManager.MSG_PLAY_LIST_SELECT, 0);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void addViewManager(BasePage[] pages) {
        // Panes are created only when router params are in memory storage, and linkValue comes
        // from their linkValue query parameter.
        Object obj = CoreInitializer.getStorageManager().getMemoryData("com.app.main.router.params");
        if (obj != null) {
            Uri data = (Uri) obj;
            linkValue = data.getQueryParameter("linkValue");
            // PlayNavState is reset for this linkValue first, and its last map key then becomes
            // savedNavCode, which initViews uses to choose the nav to play.
            PlayNavState.getInstance().resetNavCode(linkValue);
            savedNavCode = PlayNavState.getInstance().getLastMapKey();
            leftViewManager = new GroupLeftViewManager();
            leftViewManager.registerEventListener(viewManagerListener);
            leftViewManager.bindView(rootView);
            leftViewManager.setViewManagerId(VIEW_MANAGER_LEFT_ID);
            viewManagers.add(leftViewManager);

            listViewManager = new ListWithNaviViewManager();
            listViewManager.registerEventListener(viewManagerListener);
            listViewManager.bindView(rootView);
            listViewManager.setViewManagerId(VIEW_MANAGER_LIST_ID);
            viewManagers.add(listViewManager);
        }
    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
        // The root layout serves both as the view the panes bind to and as the poster of the
        // delayed NavCodeLoader runnables.
        rootLayout = (FocusManagerLayout) this.activity.findViewById(R.id.group_subject_root_layout);
        rootView = rootLayout;
    }

    @Override
    public void initViews() {
        // 分组专题数据
        AppConstants.ProgramInfo programInfo = SubjectCache.getSubjectInfo(linkValue);
        // The instanceof check is also false for null, so a subject that is not cached leaves the
        // page uninitialized.
        if (programInfo instanceof AppConstants.ProgramInfo) {
            currentSubject = programInfo;

            navList = currentSubject.relateSubjects;
            // 初始化navigation数据
            buildNavIndexMap();
            // The nav list goes to the list pane only after the index map is built, because later
            // selection logic looks codes up in that map.
            listViewManager.handleMessage(GroupSubjectPageManager.MSG_SET_LIST_DATA, navList);
            // 恢复bundle时,如果和linkValue相同,则直接还原数据,否则使用code切换
            if (isRevertingBundle) {
                // When restoring, a shown code that differs from linkValue is loaded through the
                // selection path. Otherwise the cached subject is put straight into both panes.
                if (!TextUtils.isEmpty(selectedNavCode) && !selectedNavCode.equals(linkValue)) {
                    // 使用code切换navigation
                    if (viewManagerListener != null) {
                        viewManagerListener.handleViewManager(GroupSubjectPageManager.VIEW_MANAGER_LIST_ID, GroupSubjectPageManager.MSG_NAV_CODE_SELECTED, selectedNavCode);
                    }
                } else {
                    // 还原上次的缓存数据
                    leftViewManager.setData(currentSubject);
                    listViewManager.setData(currentSubject);
                }
            } else {
                // 确定播放的navCode
                if (!TextUtils.isEmpty(this.savedNavCode) && navIndexMap.containsKey(this.savedNavCode) && !this.savedNavCode.equals(linkValue)) {
                    // The saved code is played only when it is non-empty, present in the nav map
                    // and different from linkValue. For example, with navs A, B, C, a saved code
                    // of B and a linkValue of A, B is played. In any other case the first related
                    // subject's cover is used.
                    playNavCode = this.savedNavCode;
                } else {
                    playNavCode = currentSubject.relateSubjects.get(0).cover;
                }

                // The chosen code is marked as selected before any request, so refreshPage can
                // later compare against it.
                PlayNavState.getInstance().setSelectedNavCode(playNavCode);

                // 首次进入页面,如果和linkValue不同,则使用code切换,否则直接设置数据
                if (TextUtils.isEmpty(playNavCode) || playNavCode.equals(linkValue)) {
                    // 右边nav聚焦的navcode
                    listViewManager.handleMessage(MSG_FOCUS_NAV_ITEM, playNavCode);

                    // When the play code matches linkValue (or is empty), the subject already
                    // loaded for linkValue is shown with no new request.
                    leftViewManager.setData(currentSubject);

                    listViewManager.setData(currentSubject);
                } else {
                    // 使用code切换navigation
                    if (viewManagerListener != null) {
                        // A different code goes through the 500 ms debounced loader, which fetches
                        // its page and ad.
                        viewManagerListener.handleViewManager(GroupSubjectPageManager.VIEW_MANAGER_LIST_ID, GroupSubjectPageManager.MSG_NAV_CODE_SELECTED, playNavCode);
                    }
                }
            }
        }
    }

    @Override
    public void onSaveBundle(Object object) {
        // The base state is saved first, then each pane, then this manager's two nav codes.
        super.onSaveBundle(object);
        for (BasePage viewManger : viewManagers) {
            viewManger.onSaveBundle(object);
        }
        if (object instanceof Bundle) {
            Bundle bundle = (Bundle) object;
            bundle.putString(PLAY_NAV_CODE_KEY, playNavCode);
            bundle.putString(SHOW_NAV_CODE_KEY, selectedNavCode);
        }

    }

    @Override
    public void onRevertBundle(Object object) {
        super.onRevertBundle(object);
        if (object instanceof Bundle) {
            Bundle bundle = (Bundle) object;
            // initViews and refreshPage read this flag to choose the restore branches.
            isRevertingBundle = true;
            // Bundle.get returns null for a missing key, so either code can come back as null.
            playNavCode = (String) bundle.get(PLAY_NAV_CODE_KEY);
            selectedNavCode = (String) bundle.get(SHOW_NAV_CODE_KEY);
            // 恢复播放的navCode
            PlayNavState.getInstance().setSelectedNavCode(playNavCode);
            // 恢复当前显示的navCode
            PlayNavState.getInstance().setFocusedNavCode(selectedNavCode);
        }

        // Panes are restored after PlayNavState has been updated, so any state they read there is
        // already the restored state.
        for (BasePage viewManger : viewManagers) {
            viewManger.onRevertBundle(object);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (BasePage viewManger : viewManagers) {
            viewManger.onDestroy();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isHandled = false;
        // Keys go to the list pane while it holds focus, and otherwise to the base manager.
        if (listViewManager.hasFocus()) {
            isHandled = listViewManager.dispatchKeyEvent(event);
        } else {
            isHandled = super.dispatchKeyEvent(event);
        }

        return isHandled;
    }

    /*************************************handle subject fill****************************************/
    private EventParams.Feedback requestListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int command, String errorMsg, boolean success, T bean) {
            // The flag is set on every outcome, success or not, so a failed subject load still
            // counts as received.
            subjectDataReceived = true;

            listViewManager.handleMessage(GroupSubjectPageManager.MSG_LOADING_STATE, false);
            Logger.getInstance().log(TAG, "sub data request back result = " + success + " mCurSelectedNavCode = " + selectedNavCode);
            // The subject is read by the current selectedNavCode, which may have changed since the
            // request was sent.
            currentSubject = SubjectCache.getSubjectInfo(selectedNavCode);
            if (success) {
                if (currentSubject != null) {
                    if (SubjectUtils.hasSubjectItems(currentSubject)) {
                        // With items present, the page refreshes only once the ad half has also
                        // arrived.
                        if (mergeAdData()) {
                            refreshPage();
                        }
                    } else {
                        Logger.getInstance().log(TAG, "mRequestFeedback  --  success -- else 1");
                        // A subject with no items reports the list-data state as true, whereas
                        // refreshPage reports false after a real load.
                        listViewManager.handleMessage(MSG_LIST_DATA_STATE, true);
                    }
                } else {
                    Logger.getInstance().log(TAG, "mRequestFeedback  --  success -- else 2");
                    listViewManager.handleMessage(MSG_LIST_DATA_STATE, true);
                }
            } else {
                // The index defaults to 0 when the shown code is missing from the map.
                int index = 0;
                if (navIndexMap != null && navIndexMap.get(selectedNavCode) != null) {
                    index = navIndexMap.get(selectedNavCode);
                }
                Logger.getInstance().log(TAG, "mRequestFeedback  --  mIsAutoRequest -- " + autoRequest);
                // In auto mode, a failure on the last nav wraps to the first. With 3 navs, a
                // failure at index 2 selects navList.get(0).
                if (autoRequest && index == navList.size() - 1) {
                    // 自动切换到第0个页面
                    if (viewManagerListener != null) {
                        // 聚焦到第一个nav
                        PlayNavState.getInstance().setFocusedNavCode(navList.get(0).cover);
                        PlayNavState.getInstance().setSelectedNavCode(navList.get(0).cover);
                        viewManagerListener.handleViewManager(GroupSubjectPageManager.VIEW_MANAGER_LIST_ID, GroupSubjectPageManager.MSG_NAV_CODE_SELECTED, navList.get(0).cover);
                    }
                } else {
                    // This reduces to not auto mode or shown code different from the playing one.
                    // In either case the list pane shows the data state and focuses the failed
                    // nav.
                    if (!autoRequest || (autoRequest && !PlayNavState.getInstance().isSameCode(playNavCode, selectedNavCode))) {
                        Logger.getInstance().log(TAG, "mRequestFeedback  --  fail -- else 3");
                        listViewManager.handleMessage(MSG_LIST_DATA_STATE, true);

                        listViewManager.handleMessage(MSG_FOCUS_NAV_ITEM, selectedNavCode);
                    }

                    if (autoRequest) {
                        // When the failed nav is the one playing, play moves on to the next nav.
                        // For example, index 1 of 3 sends MSG_PLAY_NAV_ITEM with
                        // navList.get(2).cover.
                        if (PlayNavState.getInstance().isSameCode(playNavCode, selectedNavCode)) {
                            // 获取到当前selectedNavCode位于index

                            index = navIndexMap.get(selectedNavCode);
                            // 播放右侧navigation list的下一个
                            if (index < (navList.size() - 1)) {
                                // 如果比最后一项少,继续向下播放,否则停留在最后一项
                                index++;
                            }
                            listViewManager.handleMessage(MSG_PLAY_NAV_ITEM, navList.get(index).cover);
                        } else if (null != navIndexMap && null != navList) {
                            // Otherwise the next nav's page is requested with no callback,
                            // wrapping from the last index to 0. Its result is not handled here.
                            index = navIndexMap.get(selectedNavCode);
                            // 请求下一个栏目的数据,最后一项之后回到第一项
                            if (index < (navList.size() - 1)) {
                                index++;
                            } else {
                                index = 0;
                            }

                            SubjectRequestManager.requestSubjectPersonalizedPage(navList.get(index).cover, navList.get(index).sortOrder, 0, null);
                        }
                    }
                }
            }
        }
    };

    private RequestCallback<List<SequenceAdItemStruct>> adRequestCallback = new RequestCallback<List<SequenceAdItemStruct>>() {
        @Override
        public void onFinish(boolean flag, List<SequenceAdItemStruct> list) {
            // Ad results go to handleAdResult whether they succeeded or not.
            handleAdResult(flag, list);
        }

        public void handleAdResult(boolean success, List<SequenceAdItemStruct> list) {
            Logger.getInstance().log(TAG, "squence ad back -- " + success + "--data--" + list);
            // The ad half is marked received even on failure.
            adDataReceived = true;
            if (success && list != null) {
                adItems = (ArrayList<SequenceAdItemStruct>) list;
                currentSubject = SubjectCache.getSubjectInfo(selectedNavCode);
                if (mergeAdData()) {
                    refreshPage();
                }
            } else {
                // If the ad load fails after the subject has arrived with items, the page
                // refreshes without ads and clears both flags itself. If the subject has not
                // arrived yet, adDataReceived stays true, so mergeAdData succeeds when the subject
                // arrives.
                if (subjectDataReceived && SubjectUtils.hasSubjectItems(SubjectCache.getSubjectInfo(selectedNavCode))) {
                    currentSubject = SubjectCache.getSubjectInfo(selectedNavCode);
                    adDataReceived = false;
                    subjectDataReceived = false;
                    refreshPage();
                }
            }
        }
    };

    // ********************填充数据view
    private boolean mergeAdData() {
        // Both halves are required. Clearing both flags means the next selection has to collect a
        // fresh pair.
        boolean isSuccess = adDataReceived && subjectDataReceived;
        if (isSuccess) {
            if (currentSubject != null && SubjectUtils.hasSubjectItems(currentSubject) && !CollectionUtils.isEmpty(adItems)) {

                // Ads are merged into the first group only, and its items are replaced only when
                // the merge returns a non-empty list.
                ArrayList<AppConstants.RouterInfo> routerList = SubjectUtils.mergeAdItems(adItems, currentSubject.groups.get(0).items);
                if (routerList != null && routerList.size() > 0) {
                    currentSubject.groups.get(0).items.clear();
                    currentSubject.groups.get(0).items.addAll(routerList);
                }
                // The ad list is emptied so the same ads cannot be merged into a later subject.
                adItems.clear();
            }
            adDataReceived = false;
            subjectDataReceived = false;
        }
        Logger.getInstance().log(TAG, "mergeData --- " + isSuccess);
        return isSuccess;
    }

    private void refreshPage() {
        // Loading is hidden and the data state is set to false before any pane receives data.
        listViewManager.handleMessage(GroupSubjectPageManager.MSG_LOADING_STATE, false);
        listViewManager.handleMessage(GroupSubjectPageManager.MSG_LIST_DATA_STATE, false);

        // The && binds tighter than ||, so on first entry the nav is focused unless a restore is
        // under way and the list pane declines to resume focus.
        if (leftViewManager.getIsFirstEnterPage()) {
            // 如果是第一次进入页面
            leftViewManager.setData(currentSubject);
            if (isRevertingBundle && listViewManager.isResumeFocusList() || !isRevertingBundle) {
                listViewManager.handleMessage(GroupSubjectPageManager.MSG_FOCUS_NAV_ITEM, PlayNavState.getInstance().getFocusedNavCode());
            }
            listViewManager.setData(currentSubject);
        } else {
            // The play code is reloaded from PlayNavState, which other branches may have updated.
            playNavCode = PlayNavState.getInstance().getSelectedNavCode();

            // In auto mode, when the shown nav is the playing one, the loaded subject's code
            // becomes the new play code, and play state, focus and both panes are refreshed.
            if (autoRequest && PlayNavState.getInstance().isSameCode(playNavCode, selectedNavCode)) {
                // 获取完更新这个code
                playNavCode = currentSubject.code;
                // 刷新播放状态
                PlayNavState.getInstance().setSelectedNavCode(playNavCode);
                // 刷新UI
                leftViewManager.setData(currentSubject);

                listViewManager.handleMessage(GroupSubjectPageManager.MSG_PLAY_LIST_SELECT, 0);
                // 设置焦点
                listViewManager.handleMessage(GroupSubjectPageManager.MSG_FOCUS_NAV_ITEM, selectedNavCode);

                listViewManager.setData(currentSubject);

            } else {
                // Otherwise only a subject whose code matches the focused nav is applied, so a
                // late response for a nav no longer focused is dropped.
                if (null != currentSubject && !TextUtils.isEmpty(currentSubject.code) && currentSubject.code.equals(PlayNavState.getInstance().getFocusedNavCode())) {
                    listViewManager.setData(currentSubject);
                    leftViewManager.handleMessage(GroupSubjectPageManager.MSG_REFRESH_DATA, currentSubject);
                }
            }
        }
    }

    private void buildNavIndexMap() {
        // The map is built only once, and later calls keep it as it is. Keys are covers, so if two
        // navs share a cover the later index wins.
        if (navIndexMap == null) {
            navIndexMap = new HashMap<>();
            if (navList != null) {
                for (int i = 0; i < navList.size(); ++i) {
                    navIndexMap.put(navList.get(i).cover, i);
                }
            }
        }
    }

    /*************************************handle subject fill end****************************************/

    private class NavCodeLoader implements Runnable {
        /**
         * Nav code this loader requests, fixed when the loader is created.
         */
        String navCode = "";

        public NavCodeLoader(String navCode) {
            this.navCode = navCode;
        }

        @Override
        public void run() {
            // The request takes the nav's sortOrder rather than its position, or 0 for an unknown
            // code. The subject page and the ad are then requested together, and both feed the
            // received flags.
            int index = 0;
            if (navIndexMap != null && navIndexMap.get(navCode) != null) {
                index = navIndexMap.get(navCode);
                index = navList.get(index).sortOrder;
            }
            SubjectRequestManager.requestSubjectPersonalizedPage(navCode, index, 0, requestListener);
            AdAccess.ins().requestSubjectSequenceAd(adRequestCallback, navCode);
        }
    }
}
