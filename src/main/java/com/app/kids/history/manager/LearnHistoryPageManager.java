/*
 * Runs the learning-history screen by joining a left tab list, a right content area and a pop-up
 * menu. All three are registered under ids 1 to 3 and share one callback. Choosing a tab stores it
 * as currentTab, shows the loading bar, and loads its records from the local database (types 1 to
 * 3) or from the finished-course HTTP request (type 4). The feedback callbacks then either bind
 * currentTab to the right manager or show the tab's empty tip. Key handling opens and closes the
 * menu, and save/restore is passed on to the left and right managers.
 */
package com.app.kids.history.manager;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.app.kids.StatsReporter;
import com.app.kids.history.HistoryConverter;
import com.app.kids.history.db.HistoryDbTasks;
import com.app.kids.history.course.KidsCourseHttpRequest;
import com.app.kids.history.model.HistoryItem;
import com.app.kids.program.RecordDb;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.account.AccountManager;
import com.lib.baseView.widget.CommonErrorView;
import com.lib.common.R;
import com.lib.core.CoreInitializer;
import com.lib.app.model.DataConstants.AccountInfo;
import com.lib.router.AppRouterUtil;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LearnHistoryPageManager extends BasePageManager {
    /**
     * Each course request asks for this many items; page 1 is fetched when the tab loads and later
     * pages on request.
     */
    public static final int PAGE_SIZE = 50;
    /**
     * Ids given to the three managers in addViewManager; the shared callback switches on them to
     * tell senders apart.
     */
    public final int LEFT_MANAGER_ID = 1;
    public final int RIGHT_MANAGER_ID = 2;
    public final int MENU_MANAGER_ID = 3;

    private Activity activity;

    private FocusManagerLayout rootLayout;
    private NetFocusImageView backgroundImage;
    private HistoryLeftViewManager leftManager;
    private HistoryRightViewManager rightManager;
    private HistoryMenuViewManager menuManager;
    private View loadingBar;
    private View emptyView;
    private CommonErrorView errorView;

    /**
     * Set when the left manager reports a tab choice, before any load starts. Both feedback
     * callbacks and the menu actions read it.
     */
    private HistoryItem currentTab;
    /**
     * Turned on and off by the menu key, and cleared by back and by every message from the menu
     * manager.
     */
    private boolean menuVisible = false;
    private String pageTitle = "";
    /**
     * Set by onRevertBundle so that initViews ignores the route's linkValue and the left manager's
     * restored state is kept.
     */
    boolean restoringState = false;

    private BasePageManager.ViewManagerListener viewManagerCallback = new BasePageManager.ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int viewManager, int message, T data) {
            // 1: left tabs, 2: right content, 3: menu
            switch (viewManager) {
                // Left message 1 means a new tab was chosen and its load begins here; message 2
                // detaches the right content.
                case LEFT_MANAGER_ID:
                    switch (message) {
                        case 1:
                            rightManager.handleMessage(HistoryRightViewManager.MSG_SET_TITLE_VISIBLE, false);
                            currentTab = (HistoryItem) data;
                            loadingBar.setVisibility(View.VISIBLE);
                            loadCurrentTab();
                            break;
                        case 2:
                            rightManager.handleMessage(HistoryRightViewManager.MSG_DETACH_VIEW, false);
                            break;
                    }
                    break;
                case RIGHT_MANAGER_ID:
                    switch (message) {
                        // When focus moves back to the left tabs, the right title is hidden and
                        // the empty layout is shown.
                        case HistoryRightViewManager.MSG_FOCUS_LEFT:
                            leftManager.handleMessage(3, null);
                            rightManager.handleMessage(HistoryRightViewManager.MSG_SET_TITLE_VISIBLE, false);
                            emptyView.setVisibility(View.VISIBLE);
                            showEmptyTip();
                            break;
                        // A course page request raised by the grid after scrolling.
                        case 768:
                            int page = (Integer) data;
                            loadCoursePage(page);
                            break;
                    }
                    break;
                case MENU_MANAGER_ID:
                    // Every menu message closes the menu before the action is passed to the right
                    // manager.
                    menuVisible = false;
                    switch (message) {
                        case HistoryMenuViewManager.ACTION_MENU_DELETE_ALL:
                            menuVisible = false;
                            rightManager.handleMessage(HistoryRightViewManager.MSG_DELETE_ITEM, currentTab);
                            break;
                        case HistoryMenuViewManager.ACTION_DIALOG_DELETE:
                            menuVisible = false;
                            rightManager.handleMessage(HistoryRightViewManager.MSG_CANCEL_COLLECT, currentTab);
                            leftManager.handleMessage(3, null);
                            break;
                        case HistoryMenuViewManager.ACTION_DIALOG_CANCEL:
                            menuVisible = false;
                            rightManager.handleMessage(HistoryMenuViewManager.ACTION_DIALOG_CANCEL, currentTab);
                            break;
                        case HistoryMenuViewManager.ACTION_MENU_CANCEL:
                            menuVisible = false;
                            rightManager.handleMessage(HistoryRightViewManager.MSG_RESTORE_FOCUS_ALT, currentTab);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Completes a database load for tab types 1 to 3. When data exists, it shows the title, checks
     * for updates on a tab the user has not entered yet, and binds the tab. When there is no data,
     * it resets the left side, pauses the list and shows the empty tip. A failure only shows the
     * empty tip.
     */
    private EventParams.Feedback historyCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int resultCode, String message, boolean succeed, T data) {
            loadingBar.setVisibility(View.INVISIBLE);
            if (succeed) {
                if (HistoryConverter.hasHistoryData(currentTab.type)) {
                    rightManager.handleMessage(HistoryRightViewManager.MSG_SET_TITLE_VISIBLE, true);
                    emptyView.setVisibility(View.INVISIBLE);
                    if (!currentTab.selected) {
                        refreshUpdateTip(currentTab.type);
                    }
                    rightManager.handleMessage(HistoryRightViewManager.MSG_BIND_DATA, currentTab);
                } else {
                    leftManager.handleMessage(3, null);
                    rightManager.handleMessage(HistoryRightViewManager.MSG_SET_TITLE_VISIBLE, false);
                    rightManager.handleMessage(HistoryRightViewManager.MSG_PAUSE_LIST, null);
                    emptyView.setVisibility(View.VISIBLE);
                    showEmptyTip();
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                showEmptyTip();
            }
        }
    };

    /**
     * Completes every finished-course request, whether for the first page or a later one, so each
     * page result binds currentTab to the right manager again. Unlike historyCallback, it keeps
     * the title hidden and never checks for updates.
     */
    private EventParams.Feedback courseCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int resultCode, String message, boolean succeed, T data) {
            loadingBar.setVisibility(View.INVISIBLE);
            if (succeed) {
                if (HistoryConverter.hasHistoryData(currentTab.type)) {
                    rightManager.handleMessage(HistoryRightViewManager.MSG_SET_TITLE_VISIBLE, false);
                    emptyView.setVisibility(View.INVISIBLE);
                    rightManager.handleMessage(HistoryRightViewManager.MSG_BIND_DATA, currentTab);
                } else {
                    leftManager.handleMessage(3, null);
                    rightManager.handleMessage(HistoryRightViewManager.MSG_SET_TITLE_VISIBLE, false);
                    rightManager.handleMessage(HistoryRightViewManager.MSG_PAUSE_LIST, null);
                    emptyView.setVisibility(View.VISIBLE);
                    showEmptyTip();
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                showEmptyTip();
            }
        }
    };

    /**
     * The array order is fixed as left, right, menu, and each cast depends on it. Ids and the
     * shared listener must be set here before any message can be sent.
     */
    @Override
    public void addViewManager(BasePage[] viewManagers) {
        this.leftManager = (HistoryLeftViewManager) viewManagers[0];
        this.rightManager = (HistoryRightViewManager) viewManagers[1];
        this.menuManager = (HistoryMenuViewManager) viewManagers[2];
        this.leftManager.setViewManagerId(LEFT_MANAGER_ID);
        this.rightManager.setViewManagerId(RIGHT_MANAGER_ID);
        this.menuManager.setViewManagerId(MENU_MANAGER_ID);
        this.leftManager.registerEventListener(viewManagerCallback);
        this.rightManager.registerEventListener(viewManagerCallback);
        this.menuManager.registerEventListener(viewManagerCallback);
    }

    /**
     * Only caches view references; the root comes from the common R class and its children from
     * the app's R class.
     */
    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
        this.rootLayout = (FocusManagerLayout) this.activity.findViewById(R.id.poster_root);
        this.backgroundImage = (NetFocusImageView) this.rootLayout.findViewById(R.id.poster_bg_img);
        this.loadingBar = rootLayout.findViewById(com.app.kids.R.id.poster_loading_bar);
        this.emptyView = rootLayout.findViewById(com.app.kids.R.id.poster_right_content_empty_layout);
        this.errorView = (CommonErrorView) rootLayout.findViewById(com.app.kids.R.id.view_right_error_view);
    }

    @Override
    public void initViews() {
        AccountInfo info = AccountManager.getInstance().getBabyAccountInfo();
        if (info != null) {
            pageTitle = info.accessToken;
        }
        // A restored page keeps the left manager's saved tab by passing an empty link value
        // instead of the route parameter.
        String linkValue = restoringState ? "" : AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkValue");
        leftManager.setData(linkValue);
    }

    /**
     * Handles only key-down events. Right from the tab list marks the current tab as entered,
     * clears its update icon and reports the event, then still passes the key on. Menu toggles the
     * menu when focus is not on the tabs, but tab type 4 swallows it. Back closes an open menu and
     * consumes the key.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatched = false;
        final int keyCode = KeyUtil.getKeyCode(event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (leftManager.hasFocus()) {
                        HistoryItem item = leftManager.getCurTabInfo();
                        if (item != null && currentTab != null) {
                            currentTab.selected = true;
                            leftManager.setUpdateTipIcon(false);
                            StatsReporter.reportHistoryCollectEvent("tabview", item.title);
                        }
                        leftManager.setSelectStatus(true);
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    Logger.getInstance().debug("LearnHistoryPageManager", "keyCode=menu, leftViewManager hasFocus=" + leftManager.hasFocus());
                    if (event.getAction() == KeyEvent.ACTION_DOWN && !leftManager.hasFocus()) {
                        HistoryItem item = leftManager.getCurTabInfo();
                        if (item != null && 4 == item.type) {
                            return true;
                        }

                        if (menuVisible) {
                            menuVisible = false;
                            toggleMenu(false);
                        } else {
                            menuVisible = true;
                            toggleMenu(true);
                        }

                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    if (menuVisible) {
                        menuVisible = false;
                        toggleMenu(false);
                        return true;
                    }
                    break;
            }
        }
        dispatched = super.dispatchKeyEvent(event);
        return dispatched;
    }

    /**
     * Saves the right list's position before the menu appears and restores focus when it closes;
     * the menu gets the current tab before its visibility message 0.
     */
    private void toggleMenu(boolean visible) {
        if (visible) {
            rightManager.handleMessage(HistoryRightViewManager.MSG_SAVE_POSITION, false);
        } else {
            rightManager.handleMessage(HistoryRightViewManager.MSG_RESTORE_FOCUS, false);
        }
        menuManager.setData(currentTab);
        menuManager.handleMessage(0, visible);
    }

    /**
     * Tab types 1 to 3 are read from the database; type 4 requests the first page of finished
     * courses. Other types start no load.
     */
    private void loadCurrentTab() {
        switch (currentTab.type) {
            case 1:
            case 2:
            case 3:
                HistoryDbTasks.queryRecords(currentTab.type, historyCallback);
                break;
            case 4:
                KidsCourseHttpRequest.requestFinishedCourses(rootLayout.getContext(), courseCallback, 1, PAGE_SIZE);
                break;
        }
    }

    /**
     * Uses the same key-1 check as the grid: a single subject entry asks for the subject page,
     * more than one asks for the course page.
     */
    private void loadCoursePage(int page) {
        Map<Integer, ArrayList<Object>> coursesMap = (Map<Integer, ArrayList<Object>>) CoreInitializer.getInstance().getMemoryData("key_history_finished_course");
        ArrayList<Object> objs = coursesMap.get(1);
        if (objs != null && objs.size() > 0) {
            if (objs.size() == 1) {
                KidsCourseHttpRequest.requestFinishedSubjects(rootLayout.getContext(), courseCallback, page, PAGE_SIZE);
            } else {
                KidsCourseHttpRequest.requestFinishedCourses(rootLayout.getContext(), courseCallback, page, PAGE_SIZE);
            }
        }
    }

    /**
     * Picks the empty message for the current tab's type and shows it in the error view with mode
     * 1.
     */
    private void showEmptyTip() {
        if (currentTab != null) {
            String message = "";
            switch (currentTab.type) {
                case 1:
                    message = ResManager.getInstance().getString(com.app.kids.R.string.tip_no_program_history);
                    break;
                case 2:
                    message = ResManager.getInstance().getString(com.app.kids.R.string.tip_no_program_collect);
                    break;
                case 3:
                    message = ResManager.getInstance().getString(com.app.kids.R.string.tip_no_subject_collect);
                    break;
                case 4:
                    message = ResManager.getInstance().getString(com.app.kids.R.string.tip_no_study_records);
                    break;
            }
            this.errorView.setData(1, message, null);
        }
    }

    /**
     * Only collection types 2 and 3 are checked. The scan stops at the first record that is
     * flagged as updated or whose update episode is newer than the browsed one. This method only
     * ever turns the icon on.
     */
    private void refreshUpdateTip(int type) {
        boolean hasUpdate = false;
        switch (type) {
            case 2:
            case 3:
                List<RecordDb.HistoryRecord> records = HistoryConverter.loadHistoryList(type);
                if (records != null && records.size() > 0) {
                    for (int i = 0; i < records.size(); i++) {
                        RecordDb.HistoryRecord record = records.get(i);
                        if (record.updateFlag) {
                            hasUpdate = true;
                            break;
                        } else {
                            if (record.browseEpisode != null && record.updateEpisode != null) {
                                if (isNewerVersion(record.browseEpisode, record.updateEpisode)) {
                                    hasUpdate = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        if (hasUpdate) {
            leftManager.setUpdateTipIcon(true);
        }
    }

    /**
     * Compares the episodes as integers; "12" browsed and "15" updated gives true. Equal numbers
     * or any value that is not a number give false.
     */
    private boolean isNewerVersion(String browseEpisode, String updateEpisode) {
        try {
            int browsed = Integer.valueOf(browseEpisode);
            int updated = Integer.valueOf(updateEpisode);
            if (updated > browsed) {
                return true;
            }
        } catch (NumberFormatException e) {
        }
        return false;
    }

    /**
     * Clears the restore flag and passes the bundle to the left and right managers; the menu keeps
     * no state.
     */
    @Override
    public void onSaveBundle(Object data) {
        this.restoringState = false;
        if (null != this.leftManager) {
            leftManager.onSaveBundle(data);
        }
        if (null != this.rightManager) {
            rightManager.onSaveBundle(data);
        }
    }

    /**
     * Marks the page as restoring so initViews skips the route link, then lets both managers read
     * their saved state.
     */
    @Override
    public void onRevertBundle(Object data) {
        this.restoringState = true;
        if (null != this.leftManager) {
            leftManager.onRevertBundle(data);
        }
        if (null != this.rightManager) {
            rightManager.onRevertBundle(data);
        }
    }

    /**
     * Drops the history data that HistoryConverter holds whenever the page stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        HistoryConverter.clearAllHistory();
    }
}
