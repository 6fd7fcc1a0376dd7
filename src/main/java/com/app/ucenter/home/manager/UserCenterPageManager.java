/*
 * Drives loading for the user-center page: it starts three asynchronous requests (member
 * recommendations, user info and an upgrade check), records each completion in a flag, and routes
 * every callback through one debounced handler message. refreshIfReady hides the loading bar and
 * tells the view manager to create or update its list only once all three flags are set. Events
 * from the view manager restart the loads on entry (256) or reload only user info (258).
 * addViewManager and bindActivity must both run before initViews, which uses the view manager and
 * the loading bar; lifecycle, key and bundle calls are passed on to the view manager.
 */
package com.app.ucenter.home.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.app.ucenter.R;
import com.app.ucenter.personalCenter.data.PersonalCenterRequest;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.account.AccountManager;
import com.lib.baseView.LoadingUtil;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.ota.OtaUpgradeRequest;
import com.lib.ota.VersionInfo;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;

/**
 * 用户中心
 */

public class UserCenterPageManager extends BasePageManager<BasePage> {
    //View Manager ID
    private static final int VIEW_MANAGER_ID = 1;

    //数据模块
    private UserCenterViewManager viewManager;

    /**
     * Re-read from the view manager each time it sends an event.
     */
    private boolean loggedIn;

    //各个布局加载的标识
    private boolean memberDataLoaded = false;
    private boolean userInfoLoaded = false;
    /**
     * Set by the upgrade-check callback or directly by event 256; together with the two loaded
     * flags it gates refreshIfReady.
     */
    private boolean pageReady = false;
    private boolean newVersionAvailable = false;

    private boolean needsUpdate = false;//是否需要刷新用户与会员信息
    /**
     * Set by event 258 so the next refreshIfReady waits only for user info.
     */
    private boolean refreshRequested = false;
    private boolean firstLoad = true; //第一次加载数据


    //加载Loading
    private FocusRelativeLayout loadingBar;
    private FocusManagerLayout focusLayout;


    @Override
    public void addViewManager(BasePage... args) {
        // Only the first argument is used, and it must be a UserCenterViewManager or the cast
        // fails.
        viewManager = (UserCenterViewManager) args[0];
        viewManager.setViewManagerId(VIEW_MANAGER_ID);
        viewManager.registerEventListener(eventListener);
    }

    @Override
    public void bindActivity(Activity activity) {
        focusLayout = activity.findViewById(R.id.user_center_focus_manager);
        loadingBar = focusLayout.findViewById(R.id.user_center_loading_bar);
    }


    @Override
    public void initViews() {
        //针对前面页面可能有Loading 页面的处理
        LoadingUtil.hideLoading(PageManager.getInstance().getTopActivity());
        loadingBar.setVisibility(View.VISIBLE);
        firstLoad = true;
        // Its callback sets pageReady, so the first render waits for this check as well as for the
        // two data requests.
        OtaUpgradeRequest.sendUpgradeRequest(mCheckFeedback); //检查是否有新版升级
        //获取用户信息以及推荐信息
        loggedIn = AccountManager.getInstance().isLoggedIn();

        //设置用户登陆信息
        viewManager.setCurrentLoginStatus(loggedIn);

        // false here means needsUpdate starts cleared for the first render.
        requestMemberData(false);
        requestUserInfoData();
    }

    //获取到的数据都已加载才进行刷新
    private void refreshIfReady() {

        // On a refresh after the first load, member data and the upgrade check count as done,
        // since event 258 reloads only user info; in every other case a leftover refresh request
        // is dropped.
        if (!firstLoad && refreshRequested) {
            memberDataLoaded = true;
            pageReady = true;
        } else {
            refreshRequested = false;
        }

        if (memberDataLoaded && userInfoLoaded && pageReady) {
            // Only refreshRequested and memberDataLoaded are cleared; userInfoLoaded and pageReady
            // stay true, so a later member-data callback alone is enough to trigger another
            // render.
            refreshRequested = false;
            //数据已加载，其他标志状态为false
            memberDataLoaded = false;
            loadingBar.setVisibility(View.INVISIBLE);
            // The first completed load always creates the adapter, even though the user-info and
            // upgrade callbacks set needsUpdate.
            if (firstLoad) {
                firstLoad = false;
                needsUpdate = false;
            }
            Logger.getInstance().debug("UserCenterPageManager-->", "mIsNotify:" + needsUpdate);
            if (needsUpdate) { //需要刷新显示的数据，数据可能存在变化
                viewManager.handleMessage(UserCenterViewManager.MSG_UPDATE_DATA, null);
            } else {
                //直接走绘画流程
                viewManager.handleMessage(UserCenterViewManager.MSG_CREATE_ADAPTER, null);
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this manager; message 0 means check readiness.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refreshIfReady();
                    break;
            }
        }
    };

    private void postRefresh() {
        // Removing any pending message first folds callbacks that arrive within 300 ms into one
        // check: callbacks at 0 ms and 100 ms give a single refreshIfReady at about 400 ms.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * 会员推荐
     *
     * @param isNotify
     */

    private void requestMemberData(boolean isNotify) {
        Logger.getInstance().debug("UserCenterPageManager-->", "requestUserCenterMemberData:");

        CoreInitializer.getStorageManager().deleteMemoryData("key_member_recommend");
        memberDataLoaded = false;
        //是否需要刷新
        this.needsUpdate = isNotify;
        PersonalCenterRequest.requestMemberRecommend(new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int code, String message, boolean success, T result) {
                // Set whatever the outcome, so a failed request still lets the page render.
                memberDataLoaded = true;
                postRefresh();
            }
        });
    }


    /**
     * 用户基本信息获取
     */
    private void requestUserInfoData() {
        userInfoLoaded = false;
        Logger.getInstance().debug("UserCenterPageManager-->", "setUserInfoDataMessage:");
        CoreInitializer.getStorageManager().deleteMemoryData("key_personal_center_result");
        PersonalCenterRequest.requestPersonalCenter(new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int code, String message, boolean success, T result) {
                userInfoLoaded = true;
                Logger.getInstance().debug("UserCenterPageManager-->", "requestUserInfoStatusData: mIsRequestMemberData: " + memberDataLoaded);

                // Any user-info reply marks the data as changed, so renders after the first one
                // update the list instead of recreating the adapter.
                needsUpdate = true;

                postRefresh();
            }
        });
    }

    /**
     * 检测升级
     */

    private EventParams.Feedback mCheckFeedback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int code, String message, boolean success, T result) {
            Logger.getInstance().info("UserCenterPageManager-->", "mCheckFeedback : message = " + message + " success = " + success);
            if (success) {
                // Read from shared memory storage, not from result; when it is absent,
                // newVersionAvailable keeps its previous value.
                VersionInfo mUpgradeInfo = (VersionInfo) CoreInitializer.getStorageManager().getMemoryData("com.lib.ota.CHECK_NEW_VERSION_INFO");
                if (mUpgradeInfo != null) {
                    Logger.getInstance().debug("UserCenterPageManager-->", "isUpdate = " + mUpgradeInfo.isUpdate + " updateType = " + mUpgradeInfo.updateType);
                    if (mUpgradeInfo.isUpdate == 1) {
                        newVersionAvailable = true;
                    } else {
                        newVersionAvailable = false;
                    }
                }
            } else {
                newVersionAvailable = false;
            }

            viewManager.setIsNewVersion(newVersionAvailable);

            // Set even when the check fails, so a failed upgrade check does not hold back the
            // page.
            pageReady = true;
            needsUpdate = true; //默认也是需要刷新显示的
            postRefresh();
        }
    };

    private BasePageManager.ViewManagerListener eventListener = new BasePageManager.ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int id, int event, T data) {

            switch (id) {
                case VIEW_MANAGER_ID:
                    loggedIn = viewManager.getLoginStatus();
                    if (event == 256) { //第一次进入时加载数据
                        //show loading and send request

                        Logger.getInstance().debug("UserCenterPageManager-->", "mEventListener  event == 0x100");
                        // A logged-in user skips first-load handling, and
                        // requestMemberData(loggedIn) then sets needsUpdate, so the render updates
                        // data instead of creating the adapter.
                        firstLoad = true;
                        if (loggedIn) {
                            firstLoad = false;
                        }

                        loadingBar.setVisibility(View.VISIBLE);

                        // Set here directly, so this reload does not wait for another upgrade
                        // check.
                        pageReady = true;
                        //获取用户信息以及推荐信息
                        requestMemberData(loggedIn);

                        requestUserInfoData();

                    } else if (event == 258) { //刷新数据时加载数据
                        Logger.getInstance().debug("UserCenterPageManager-->", "mEventListener  event == 0x102");
                        // Only user info is requested; if the first load is already done,
                        // refreshIfReady fills in the other two flags because this flag is set.
                        refreshRequested = true;
                        requestUserInfoData();
                    }

                    break;
            }
        }
    };

    @Override
    public <E> void onSaveBundle(E e) {
        super.onSaveBundle(e);
        viewManager.onSaveBundle(e);
    }

    @Override
    public <E> void onRevertBundle(E e) {
        super.onRevertBundle(e);
        viewManager.onRevertBundle(e);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        return viewManager.dispatchKeyEvent(e);
    }

    @Override
    public void onPause() {
        super.onPause();
        viewManager.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops the stored results for both data requests.
        CoreInitializer.getStorageManager().deleteMemoryData("key_personal_center_result");
        CoreInitializer.getStorageManager().deleteMemoryData("key_member_recommend");
    }
}
