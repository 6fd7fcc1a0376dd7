/*
 * Runs the add-baby and edit-baby flow across two pages: a baby-info page that collects sex and
 * birthday, and a course-recommendation page. initViews reads the current route's "linkValue"
 * query parameter to pick an entry mode. It stores that mode in a static field, which the baby
 * page also reads, and then passes the mode to the baby page. Both pages report actions through
 * one shared listener. A submitted birthday starts a course request, and on success the callback
 * hides the picker, gives the stored course data to the recommendation page and makes that page
 * the target for key events. addViewManager must run before initViews because it wires both pages.
 */
package com.app.ucenter.baby.manager.addbabymanager;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.app.ucenter.R;
import com.app.ucenter.common.UcenterHttpHelper;
import com.lib.baseView.LoadingUtil;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.ExtraBackRouter;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

/**
 * 添加宝贝PageManager
 */

public class AddBabyPageManager extends BasePageManager<BasePage> {

    /**
     * Public so that both pages can tag their messages with the same page ids and action codes.
     */
    public static final int COURSE_PAGE_ID = 0x30002;
    public static final int ACTION_BACK = 0x3010;
    public static final int ACTION_CONFIRM = 0x3011;
    public static final int ACTION_SUBMIT_BIRTHDAY = 0x3012;

    private static final int BABY_PAGE_ID = 0x30001;
    private AddBabyViewManager addBabyViewManager;
    private CourseRecommendViewManager courseRecommendViewManager;
    private BasePage currentViewManager;
    /**
     * This field is static, so its value lasts past one page instance and is shared with
     * AddBabyViewManager, which checks it in its click and back-key logic.
     */
    public static int entryMode = AddBabyViewManager.MODE_SEX_SELECT;

    /** 上次编辑保存的孩子生日信息 */
    private String birthday = "2004-1-1";

    @Override
    public void bindActivity(Activity activity) {
    }

    @Override
    public void addViewManager(BasePage... pages) {
        // Expects at least two pages, in this order: the baby page at index 0 and the course page
        // at index 1. Any other type makes the cast throw.
        addBabyViewManager = (AddBabyViewManager) pages[0];
        courseRecommendViewManager = (CourseRecommendViewManager) pages[1];
        addBabyViewManager.setViewManagerId(BABY_PAGE_ID);
        addBabyViewManager.registerEventListener(viewManagerListener);
        courseRecommendViewManager.setViewManagerId(COURSE_PAGE_ID);
        courseRecommendViewManager.registerEventListener(viewManagerListener);
        // Key events go to the baby page first, until a course request succeeds.
        currentViewManager = addBabyViewManager;
    }

    @Override
    public void initViews() {
        // 加载 View 之前先隐藏 loading
        LoadingUtil.hideLoading(PageManager.getInstance().getTopActivity());
        // Reset on every visit, because the static field may still hold the mode from an earlier
        // visit.
        entryMode = AddBabyViewManager.MODE_SEX_SELECT;
        Uri routerUri = AppRouterUtil.getCurrPageRouteUri();
        if (null != routerUri) {
            String entryKeyText = routerUri.getQueryParameter("linkValue");
            // For example, linkValue=key_set_baby gives MODE_WELCOME. A missing or unknown value
            // keeps MODE_SEX_SELECT.
            if (!TextUtils.isEmpty(entryKeyText) && entryKeyText.equals("key_edit_baby")) {
                // 编辑状态，可以独立返回
                entryMode = AddBabyViewManager.MODE_EDIT_BIRTHDAY;
            } else if (!TextUtils.isEmpty(entryKeyText) && entryKeyText.equals("key_set_baby")) {
                entryMode = AddBabyViewManager.MODE_WELCOME;
            } else if (!TextUtils.isEmpty(entryKeyText) && entryKeyText.equals("key_default_baby")) {
                entryMode = AddBabyViewManager.MODE_DEFAULT;
            }
        }
        // The entry mode is also used as the message id that tells the baby page which panel to
        // show.
        addBabyViewManager.handleMessage(entryMode, null);
    }

    /**
     * 将按键事件交给当前的ViewManager处理
     *
     * @param keyEvent
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Returns false when there is no target, so the key is left unconsumed.
        return currentViewManager != null && currentViewManager.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sorts messages first by the id of the page that sent them, then by action.
     */
    private BasePageManager.ViewManagerListener viewManagerListener = new BasePageManager.ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int viewManageId, int msgId, T data) {
            switch (viewManageId) {
                 case BABY_PAGE_ID:
                     switch (msgId) {
                         case ACTION_BACK:
                             ExtraBackRouter.handleBackPressed();
                             break;
                         case ACTION_SUBMIT_BIRTHDAY:
                             // If the data is not a String, the birthday from the last submission
                             // is kept, which starts as "2004-1-1".
                             if (data instanceof String) {
                                 birthday = (String) data;
                             }
                            // 请求获取课程接口
                            UcenterHttpHelper.requestCourseInfo(birthday, feedbackListener);
                            break;
                         default:
                             break;
                     }
                     break;
                case COURSE_PAGE_ID:
                    switch (msgId) {
                        case ACTION_BACK:
                            ExtraBackRouter.handleBackPressed();
                            break;
                        // The recommendation page asks to edit the birthday again. The key target
                        // is switched back before the message is sent, so the picker receives
                        // keys.
                        case AddBabyViewManager.MSG_SHOW_BIRTHDAY_PICKER:
                            currentViewManager = addBabyViewManager;
                            addBabyViewManager.handleMessage(msgId, null);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 请求获取课程数据网络回调
     */
    private EventParams.Feedback feedbackListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int eventId, String msg, boolean isSuccess, T info) {
            // The info argument is not used. The course data is read from memory storage under a
            // fixed key after a successful request.
            if (isSuccess) {
                /** 跳转到recommend View Manager了, 隐藏birthday picker */
                addBabyViewManager.handleMessage(AddBabyViewManager.MSG_HIDE_BIRTHDAY_PICKER, null);
                /** 这里就已经拿到存储在内存中的课程数据，塞给Recommend ViewManager */
                Object object = CoreInitializer.getStorageManager().getMemoryData("key_course_recommend_result");
                courseRecommendViewManager.setData(object);
                String pageType = "add_baby";
                // The page type sent along is "edit_baby" for edit mode, "default" for default
                // mode, and "add_baby" for any other mode.
                if (AddBabyPageManager.entryMode == AddBabyViewManager.MODE_EDIT_BIRTHDAY) {
                    pageType = "edit_baby";
                } else if (AddBabyPageManager.entryMode == AddBabyViewManager.MODE_DEFAULT) {
                    pageType = "default";
                }
                // The sex status goes as a string, "1" for boy or "2" for girl, together with the
                // age text computed by the picker.
                courseRecommendViewManager.setCurrentBirthdayData(birthday, pageType, addBabyViewManager.getBabySexStatus() + "", addBabyViewManager.getBabyAge());
                courseRecommendViewManager.handleMessage(CourseRecommendViewManager.MSG_SHOW_LIST, null);
                // Only after the list is shown do key events move to the recommendation page.
                currentViewManager = courseRecommendViewManager;
            } else {
                // On failure, the stored baby age is cleared and a toast is shown. The baby page
                // stays the key target, so the user can pick again.
                CoreInitializer.getStorageManager().deleteMemoryData("KEY_UC_BABY_AGE");
                String failContent = ResManager.getInstance().getString(R.string.user_center_request_course_fail_title);
                ToastWidget.makeText(PageManager.getInstance().getTopActivity(),
                    "" + failContent, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
