/*
 * Decides which of four user center pages is visible and routes their events and key presses.
 * addViewManager takes the pages by position, tags each with a sender id and subscribes one shared
 * listener. initViews then reads the linkValue route parameter and picks a page through showPage.
 * The stored linkValue is shared state that the listener, reportEntryClick and routeToBabyPage
 * read later, so it decides what happens after the parent lock page reports success.
 */
package com.app.ucenter.basicFunctionSet.manager;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.app.ucenter.common.StudyEventReporter;
import com.app.ucenter.manager.ContactUsViewManager;
import com.app.ucenter.manager.UpgradeViewManager;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.lib.baseView.LoadingUtil;
import com.lib.baseView.parentLock.manager.ParentLockViewManager;
import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.ExtraBackRouter;
import com.lib.service.Logger;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;

/**
 * desc: 用戶中心基本設置頁面
 */
public class UserCenterBasicFunctionSetPageManager extends BasePageManager<BasePage> {

    /**
     * Sender ids given to the pages and compared in viewManagerListener; they are a separate
     * numbering from the PAGE_ constants below.
     */
    private static final int VIEW_ID_BASIC = 1;//基本设置
    private static final int VIEW_ID_PARENT_LOCK = 2;//孩子锁
    private static final int VIEW_ID_CONTACT_US = 3;//关于我们
    private static final int VIEW_ID_UPGRADE = 4;//系统更新
    /**
     * A page selector for showPage, not a sender id, even though its value equals VIEW_ID_UPGRADE.
     */
    public static final int PAGE_CONTACT_US = 4;

    private static final int PAGE_TIME_MANAGER = 1;
    private static final int PAGE_MORE_INFO = 2;
    private static final int PAGE_BABY_SETTING = 3;
    private static final int PAGE_UPGRADE = 5;

    /**
     * Starts as an empty string, not null, so the equals checks elsewhere work when no parameter
     * was passed; it only changes when initViews finds a non-empty value.
     */
    private String linkValue = "";


    private UserCenterBasicFunctionSetViewManager basicViewManager;
    private UpgradeViewManager upgradeViewManager;
    private ParentLockViewManager parentLockViewManager;
    private ContactUsViewManager contactUsViewManager;

    @Override
    public void addViewManager(BasePage... viewManagers) {
        // The casts depend on call order; a page passed in the wrong slot throws
        // ClassCastException here.
        basicViewManager = (UserCenterBasicFunctionSetViewManager) viewManagers[0];
        parentLockViewManager = (ParentLockViewManager) viewManagers[1];
        contactUsViewManager = (ContactUsViewManager) viewManagers[2];
        upgradeViewManager = (UpgradeViewManager) viewManagers[3];

        basicViewManager.setViewManagerId(VIEW_ID_BASIC);
        parentLockViewManager.setViewManagerId(VIEW_ID_PARENT_LOCK);
        contactUsViewManager.setViewManagerId(VIEW_ID_CONTACT_US);
        upgradeViewManager.setViewManagerId(VIEW_ID_UPGRADE);

        // All four pages share one listener, and the sender id set above is how it tells them
        // apart.
        basicViewManager.registerEventListener(viewManagerListener);
        upgradeViewManager.registerEventListener(viewManagerListener);
        parentLockViewManager.registerEventListener(viewManagerListener);
        contactUsViewManager.registerEventListener(viewManagerListener);
    }

    /**
     * Nothing is kept from the activity; initViews and routeToBabyPage look up the top activity
     * through PageManager instead.
     */
    @Override
    public void bindActivity(Activity activity) {

    }

    @Override
    public void initViews() {
        LoadingUtil.hideLoading(PageManager.getInstance().getTopActivity());
        //获取页面参数
        Uri uri = AppRouterUtil.getCurrPageRouteUri();
        if (uri != null) {
            String linkValue = uri.getQueryParameter("linkValue");
            if (!TextUtils.isEmpty(linkValue)) {//根据传参展示指定页面
                this.linkValue = linkValue;
                // The three baby values and time_manager all open the parent lock page first; the
                // step after it is chosen later from linkValue when the lock reports event 256.
                // Example: time_manager shows the parent lock, then the time manager view once the
                // lock sends 256.
                if (linkValue.equals("key_set_baby") || linkValue.equals("baby_manager") || linkValue.equals("key_switch_baby") || linkValue.equals("time_manager")) {
                    showPage(PAGE_BABY_SETTING);
                } else if (linkValue.equals("more_info")) {
                    showPage(PAGE_MORE_INFO);
                } else if (linkValue.equals("contact_us")) {
                    showPage(PAGE_CONTACT_US);
                } else if (linkValue.equals("upgrade")) {
                    // A non-empty value that matches none of these branches is still stored in the
                    // field but selects no page.
                    showPage(PAGE_UPGRADE);
                }
            } else {
                // Reached for a missing or empty parameter, so the logged value is that empty or
                // null local and no page is shown.
                Logger.getInstance().warn("UserCenterBasicFunctionSetPageManager", "please confirm linkValue: " + linkValue);
            }
        }


    }

    /**
     * Makes one page visible and hides the other three; for the two basic pages it also tells the
     * basic view manager which of its sub views to show.
     */
    private void showPage(int page) {
        switch (page) {
            case PAGE_TIME_MANAGER://观影时长
                basicViewManager.setViewVisibility(true);
                basicViewManager.handleMessage(UserCenterBasicFunctionSetViewManager.MSG_SHOW_TIME_MANAGER, null);
                parentLockViewManager.setViewVisibility(false);
                upgradeViewManager.setViewVisibility(false);
                contactUsViewManager.setViewVisibility(false);
                break;
            case PAGE_MORE_INFO://更多信息
                basicViewManager.setViewVisibility(true);
                basicViewManager.handleMessage(UserCenterBasicFunctionSetViewManager.MSG_SHOW_MORE_INFO, null);
                parentLockViewManager.setViewVisibility(false);
                upgradeViewManager.setViewVisibility(false);
                contactUsViewManager.setViewVisibility(false);
                break;
            case PAGE_BABY_SETTING://宝宝管理
                reportEntryClick();
                basicViewManager.setViewVisibility(false);
                parentLockViewManager.setViewVisibility(true);
                upgradeViewManager.setViewVisibility(false);
                contactUsViewManager.setViewVisibility(false);
                break;
            case PAGE_UPGRADE://系统更新
                basicViewManager.setViewVisibility(false);
                upgradeViewManager.setViewVisibility(true);
                parentLockViewManager.setViewVisibility(false);
                contactUsViewManager.setViewVisibility(false);
                break;
            case PAGE_CONTACT_US://关于我们
                basicViewManager.setViewVisibility(false);
                contactUsViewManager.setViewVisibility(true);
                upgradeViewManager.setViewVisibility(false);
                parentLockViewManager.setViewVisibility(false);
            default:
                break;
        }
    }

    /**
     * Leaves the current screen for the baby page matching linkValue. Each value sets its own link
     * type, and baby_manager and key_switch_baby differ only in the from field. With any other
     * value only the operate mode is set before routing.
     */
    private void routeToBabyPage(){
        BasicRouterInfo.RouterInfoBuilder routerInfoBuilder = new BasicRouterInfo.RouterInfoBuilder();
        if (linkValue.equals("key_set_baby")) {
            routerInfoBuilder.setLinkType(100009);
            routerInfoBuilder.setLinkValue("key_set_baby");

        } else if (linkValue.equals("baby_manager")) {
            routerInfoBuilder.setLinkType(100008);
            routerInfoBuilder.setFrom("userCenter");
        } else if (linkValue.equals("key_switch_baby")) {
            routerInfoBuilder.setLinkType(100008);
            routerInfoBuilder.setFrom("");
        }
        routerInfoBuilder.setOperateMode("keyFinishAndStart");
        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(),
                routerInfoBuilder.build());
    }

    /**
     * Receives events from all four pages. Event 256 from basic, about us or upgrade triggers back
     * navigation. From the parent lock, 256 runs the next step chosen by linkValue, and 512 goes
     * back.
     */
    private ViewManagerListener viewManagerListener = new ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int sender, int event, T params) {
            switch (sender) {
                case VIEW_ID_BASIC:
                    if (event == 256) {
                        ExtraBackRouter.handleBackPressed();
                    }
                    break;
                case VIEW_ID_PARENT_LOCK:
                    if (event == 256) {
                        if (linkValue.equals("key_set_baby")
                                || linkValue.equals("baby_manager")
                                || linkValue.equals("key_switch_baby")) {
                            routeToBabyPage();
                        }else if (linkValue.equals("time_manager")){
                            // time_manager stays in this screen: the basic page is shown with its
                            // time manager view.
                            showPage(PAGE_TIME_MANAGER);
                        } else {
                            ExtraBackRouter.handleBackPressed();
                        }
                    } else if (event == 512) {
                        ExtraBackRouter.handleBackPressed();
                    }
                    break;
                case VIEW_ID_CONTACT_US:
                case VIEW_ID_UPGRADE:
                    if (event == 256) {
                        ExtraBackRouter.handleBackPressed();
                    }
                    break;
            }
        }
    };

    /**
     * Maps linkValue to a report tag. It is only called when showing the baby setting page, which
     * initViews selects only for these four values, so the tag is never null here.
     */
    private void reportEntryClick() {
        String originTag = null;
        if (linkValue.equals("key_set_baby")) {
            originTag = "first_set_baby_info";
        } else if (linkValue.equals("baby_manager")) {
            originTag = "click_baby_manager";
        } else if (linkValue.equals("time_manager")) {
            originTag = "click_time_manager";
        } else if (linkValue.equals("key_switch_baby")) {
            originTag = "switch_baby";
        }
        StudyEventReporter.reportParentLock("view", "UserCenterActivity", originTag);
    }

    /**
     * Priority order: the basic page while its time manager view is shown, then the upgrade page
     * while shown, then the parent lock page, then the about us page while visible, then the
     * default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (basicViewManager != null && basicViewManager.hasFocused()) {
            return basicViewManager.dispatchKeyEvent(event);
        } else if (upgradeViewManager != null && upgradeViewManager.hasShow()) {
            // Back is consumed on both down and up, so the upgrade page never sees it, and
            // navigation runs once, on release.
            if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    ExtraBackRouter.handleBackPressed();
                }
                return true;
            } else {
                return upgradeViewManager.dispatchKeyEvent(event);
            }
        } else if (parentLockViewManager != null && parentLockViewManager.hasFocused()) {
            return parentLockViewManager.dispatchKeyEvent(event);
        } else if (contactUsViewManager != null && contactUsViewManager.isVisible()){
            return contactUsViewManager.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
