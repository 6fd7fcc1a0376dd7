/*
 * Shows a list of recommended courses and then, depending on the mode string, either routes
 * straight to a default-baby page or shows a course introduction whose confirm action saves the
 * choice. In "default" mode an item click routes away at once. In "edit_course" mode confirming
 * changes the main course and closes the page. In other modes confirming saves the baby's learning
 * info, shows a toast and reports a result to the page listener, sometimes after a merge dialog.
 * The requesting flag is shared by the click, key and message handlers to block repeat saves.
 * focusedIndex carries the list position through setData, the bundle save and restore, and BACK
 * handling.
 */
package com.app.ucenter.baby.manager.addbabymanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.app.ucenter.R;
import com.app.ucenter.common.StudyEventReporter;
import com.app.ucenter.common.UcenterHttpHelper;
import com.app.ucenter.baby.view.CourseIntroduceView;
import com.app.ucenter.baby.view.CourseRecommendView;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.account.BabyLearnManager;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.account.http.AccountHttpRequests;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.app.model.DataConstants.AccountInfo;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.DefaultValues;
import com.lib.util.BaseTimer;
import com.lib.util.CollectionUtils;
import com.lib.view.widget.dialog.Builder;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

public class CourseRecommendViewManager extends BasePage {
    public static final String CLASS_TAG = "CourseRecommendViewManager";

    /**
     * Message id handled in handleMessage, which makes the list visible again and clears the
     * requesting flag.
     */
    public static final int MSG_SHOW_LIST = 1281;

    private CourseRecommendView courseRecommendView;//推荐课程列表 view
    private CourseIntroduceView courseIntroduceView; //推荐课程介绍 view

    /**
     * 通过保存列表获取focus
     */
    private static final String LIST_FOCUS_KEY = "list_focused_index";
    /**
     * Latest list delivered through setData. Item clicks, the introduce confirm and routing all
     * index into its courseList, so it must be set before any of them run.
     */
    private PersonalCenterData.CourseRecommendResult recommendData;
    /**
     * Set once a saved bundle is restored, so setData keeps the restored focus index instead of
     * computing the default course position.
     */
    private boolean restoredFromBundle = false;

    //是否编辑宝贝信息
    private boolean isEditBaby = false;
    // 是否正在请求中的标志，避免发起多次请求
    private boolean requesting = false;
    // 点亮列表焦点
    private int focusedIndex;
    // 当前宝贝的性别
    private String currentSexPosition;
    // 当前宝贝的出生日期
    private String currentBirthday;
    //被选中的课程id
    private String selectedCourseId;
    //当前宝贝的年龄
    private String currentAge;
    //页面来源标识
    private String mode = "";
    /**
     * The root view cast in bindView. Both child views share it for focus handling.
     */
    private FocusManagerLayout focusManagerLayout;
    /**
     * Index of the clicked course. introduceClickListener reads it to pick the course being
     * confirmed.
     */
    private int selectedPosition;
    private BaseTimer timeoutHandler;

    private String targetBabyName = "";
    private String targetBabyId = "";
    private String resultMessage;

    /**
     * 课程推荐列表的点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // Ignores positions outside the current data and items without a course id. For a valid
        // item it hides the list, records the id and position, then routes directly in "default"
        // mode or opens the introduction otherwise.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 避免对空数据的处理
            if (recommendData != null && !CollectionUtils.isEmpty(recommendData.courseList)
                    && position < recommendData.courseList.size()) {
                // 是否所选的列表项可用
                if (!isItemValid(recommendData.courseList.get(position))) {
                    return;
                }

                courseRecommendView.setVisibility(View.INVISIBLE);
                selectedCourseId = recommendData.courseList.get(position).courseSid;
                selectedPosition = position;
                if ("default".equals(mode)) {
                    routeToDefaultBaby(position);
                } else {
                    showCourseIntroduce(position);
                }
            }
        }
    };

    /**
     * Prefers the current baby account's name, falls back to the default baby account's name, and
     * returns null when neither has a non-empty name.
     */
    private String getCurrentBabyName() {
        AccountInfo accountInfo = BabyLearnManager.getInstance().getCurrentBabyAccount();
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.name)) {
            return accountInfo.name;
        } else {
            accountInfo = BabyLearnManager.getInstance().getDefaultBabyAccount();
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.name)) {
                return accountInfo.name;
            }
        }
        return null;
    }

    /**
     * 点击课程介绍页面的完成，添加宝贝
     */
    private View.OnClickListener introduceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A second click while a save or charge is still pending is dropped, and the flag
            // stays set until the save result, a failed charge, MSG_SHOW_LIST or the timeout path
            // ends it.
            if (!requesting) {
                requesting = true;
                // A fresh BaseTimer is made on each accepted click. saveCourse and
                // onBabySaved use this field, so it must exist before saveCourse runs.
                timeoutHandler = new BaseTimer();
                PersonalCenterData.CourseInfo courseInfo = recommendData.courseList.get(selectedPosition);
                String accountId = courseInfo.productCode;
                // Courses with vipType 0 or 1 are saved directly. Other types go through a charge
                // only when a productCode is present and the member lacks that right. With an
                // empty code or an existing right, the course is saved straight away.
                if (courseInfo.vipType == 0 || 1 == courseInfo.vipType) {
                    saveCourse();
                } else if (!TextUtils.isEmpty(accountId) && !MemberManager.getInstance().hasMemberRight(accountId)) {
                    MemberTypes.ChargeParams params = new MemberTypes.ChargeParams();
                    params.memberCode = accountId;
                    params.resultListener = saveCallback;
                    MemberManager.getInstance().charge(params);
                } else {
                    saveCourse();
                }
            }
        }
    };
    /**
     * Set by either merge dialog button so the dismiss listener can tell a button choice from the
     * dialog being closed another way.
     */
    boolean mergeChosen = false;

    private MemberTypes.ResultListener saveCallback = new MemberTypes.ResultListener() {
        // Only result code 102 continues to saveCourse. Any other code clears requesting so the
        // user can confirm again.
        @Override
        public void onResult(int resultCode, Object resultData) {
            if (102 == resultCode) {
                saveCourse();
            } else {
                requesting = false;
            }
        }
    };

    public CourseRecommendViewManager() {
    }

    /**
     * The mode chosen here can be overwritten later by setCurrentBirthdayData.
     */
    public CourseRecommendViewManager(String mode) {
        this.mode = mode;
    }

    @Override
    public void bindView(View root) {
        super.bindView(root);
        focusManagerLayout = (FocusManagerLayout) root;
        focusManagerLayout.setFindFirstFocusEnable(false);
        courseRecommendView = (CourseRecommendView) root.findViewById(R.id.view_course_recommend);
        if ("default".equals(mode)) {
            courseRecommendView.showOkImage();
        }
        courseRecommendView.setFocusManageLayout(focusManagerLayout);
        courseRecommendView.setOnListClickListener(itemClickListener);

        courseIntroduceView = (CourseIntroduceView) root.findViewById(R.id.view_course_introduce);
        courseIntroduceView.setFocusManagerLayout(focusManagerLayout);
        courseIntroduceView.setOnClickListener(introduceClickListener);

        currentBirthday = getCurrentBabyName();
    }

    /**
     * Replaces mode and resets isEditBaby each call. "edit_baby" turns on edit saving and blanks
     * the sex value sent with the save request.
     */
    public void setCurrentBirthdayData(String name, String mode, String currentSexPosition, String currentAge) {
        currentBirthday = name;

        this.currentSexPosition = currentSexPosition;
        this.mode = mode;

        isEditBaby = false;
        if ("edit_baby".equals(mode)) {
            this.currentSexPosition = "";
            isEditBaby = true;
        }

        this.currentAge = currentAge;
    }

    @Override
    public <T> void setData(T data) {
        // 设置数据
        if (data instanceof PersonalCenterData.CourseRecommendResult) {
            recommendData = (PersonalCenterData.CourseRecommendResult) data;

            if (!restoredFromBundle) {// 未恢复列表焦点时取默认课程位置
                focusedIndex = findDefaultIndex(recommendData);
            }
            courseRecommendView.setVisibility(View.VISIBLE);
            courseRecommendView.setData(recommendData, restoredFromBundle, focusedIndex);
        }
    }

    @Override
    public <T> void handleMessage(int what, T param) {
        super.handleMessage(what, param);
        switch (what) {
            case MSG_SHOW_LIST:
                courseRecommendView.setVisibility(View.VISIBLE);
                requesting = false;
                break;
        }
    }

    @Override
    public <T> void onSaveBundle(T outState) {
        super.onSaveBundle(outState);
        if (outState != null && outState instanceof Bundle) {
            // 保存列表焦点
            ((Bundle) outState).putInt(LIST_FOCUS_KEY, courseRecommendView.getSelectedItemPosition());
        }
    }

    @Override
    public <T> void onRevertBundle(T savedState) {
        super.onRevertBundle(savedState);
        if (savedState != null && savedState instanceof Bundle) {
            restoredFromBundle = true;
            // 恢复列表焦点
            focusedIndex = ((Bundle) savedState).getInt(LIST_FOCUS_KEY);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (KeyUtil.getKeyCode(event)) {
                case KeyEvent.KEYCODE_BACK:
                    if ("default".equals(mode)) {
                        PageManager.getInstance().finishCurrentPage();
                        return true;
                    }
                    if (requesting) { // 避免多次点击遥控键修改数据标志
                        return true;
                    }

                    if (courseIntroduceView != null && courseIntroduceView.getVisibility() == View.VISIBLE) {
                        courseIntroduceView.setVisibility(View.INVISIBLE);
                        courseRecommendView.setVisibility(View.VISIBLE);
                        // focusedIndex was captured in showCourseIntroduce, so focus returns to
                        // the item that was opened.
                        courseRecommendView.setFocusOnList(focusedIndex);
                        requesting = false;
                        return true;
                    }
                    if (courseRecommendView != null && courseRecommendView.getVisibility() == View.VISIBLE) {
                        if (!"edit_course".equals(mode)) {
                            courseRecommendView.setVisibility(View.INVISIBLE);
                            listener.handleViewManager(getViewManagerId(), 773, null);
                            return true;
                        }

                    }
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 查找列表中第一个默认的item的位置
     *
     * @param data 推荐课程数据
     * @return 返回第一个默认课程的位置，如果没有默认课程则返回0.
     */
    private int findDefaultIndex(PersonalCenterData.CourseRecommendResult data) {
        // Example: recCourse values [0, 1, 1] give 1. With no flag set, or an empty or null
        // list, the result is 0.
        int targetIndex = 0;
        if (data == null || CollectionUtils.isEmpty(data.courseList)) {
            return targetIndex;
        }

        for (int i = 0; i < data.courseList.size(); i++) {
            if (data.courseList.get(i).recCourse == 1) {
                targetIndex = i;
                break;
            }
        }
        return targetIndex;
    }

    /**
     * 判断列表项是否可用
     *
     * @param courseInfo 课程信息
     * @return true=可用；false=不可用
     */
    private boolean isItemValid(PersonalCenterData.CourseInfo courseInfo) {
        // A course is usable only when it is non-null and has a non-empty courseSid. Clicks on
        // other items do nothing.
        if (courseInfo == null || TextUtils.isEmpty(courseInfo.courseSid)) {
            return false;
        }
        return true;
    }

    /**
     * Runs at most once per save, from either the server reply or the timeout. On edit success the
     * birthday and age are kept in memory storage. randKey 1 shows the merge dialog before
     * finishing. Every other outcome sets a success or failure message and finishes at once.
     */
    private void onBabySaved(boolean result, int randKey) {
        timeoutHandler.cancel();

        if (result) {
            if (isEditBaby) {
                CoreInitializer.getStorageManager().saveMemoryData("KEY_UC_BABY_BIRTHDAY", currentBirthday);
                CoreInitializer.getStorageManager().saveMemoryData("KEY_UC_BABY_AGE", currentAge);
                Logger.getInstance().log("babyViewManager-->", CLASS_TAG + " setRequestResultEvent: mCurrentBirthday: " + currentBirthday + " / mCurrentAge: " + currentAge);
                resultMessage = ResManager.getInstance().getString(R.string.uset_center_edit_baby_info_success_title);
                if (randKey == 1) {
                    showMergeDialog();
                } else {
                    finishWithResult();
                }
            } else {
                resultMessage = ResManager.getInstance().getString(R.string.uset_center_add_baby_success_title);
                finishWithResult();
            }

        } else {
            if (isEditBaby) {
                resultMessage = ResManager.getInstance().getString(R.string.uset_center_edit_baby_info_fail_title);
            } else {
                resultMessage = ResManager.getInstance().getString(R.string.uset_center_add_baby_fail_title);
            }
            finishWithResult();
        }
    }

    /**
     * Shows resultMessage as a toast on the top activity, then reports id 12304 to the page
     * listener.
     */
    private void finishWithResult() {

        ToastWidget.makeText(PageManager.getInstance().getTopActivity(), resultMessage + "", Toast.LENGTH_SHORT).show();

        listener.handleViewManager(getViewManagerId(), 12304, null);
    }

    /**
     * Merge sends a course-data merge request for targetBabyId before finishing. Unmerge finishes
     * without a request. Both report the popup action first.
     */
    private void showMergeDialog() {

        Builder builder = new Builder(PageManager.getInstance().getTopActivity());
        builder.setTitle(ResManager.getInstance().getString(R.string.user_center_edit_baby_account_data_merge))
                .setMessage(buildMergeMessage())
                .setPositiveButton(ResManager.getInstance().getString(R.string.dialog_btn_merge), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StudyEventReporter.reportPopupAction("merge");
                        mergeChosen = true;
                        UcenterHttpHelper.requestBabyCourseDataMerge(targetBabyId, null);
                        finishWithResult();
                    }
                }).setNegativeButton(ResManager.getInstance().getString(R.string.dialog_btn_unmerge), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StudyEventReporter.reportPopupAction("unmerge");
                mergeChosen = true;
                finishWithResult();
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Finishes here only when the dialog was dismissed without a button choice, so a
                // button press does not finish twice.
                if (!mergeChosen) {
                    StudyEventReporter.reportPopupAction("menu_back");
                    finishWithResult();
                }
            }
        }).show();
    }

    private String buildMergeMessage() {
        // targetBabyName is filled from the save reply in saveCourse.
        return String.format("是否将本地「小王子」与「 %s 」宝贝学习号的数据合并？", targetBabyName);
    }

    /**
     * Sends the default-baby update and moves on at once without waiting for its reply. On success
     * the reply only triggers an account info refresh. The route copies the current page's "from"
     * query parameter and the chosen course's name and keyword when the position is in range.
     */
    private void routeToDefaultBaby(int position) {
        AccountHttpRequests.setDefaultBabyAccountInfo(currentBirthday, selectedCourseId, new EventParams.Feedback() {
            @Override
            public <T extends Object> void processFeedback(int code, String info, boolean result, T data) {
                if (result) {
                    AccountHttpRequests.requestBabyAccountInfo(null);
                }
            }
        });

        BasicRouterInfo routerInfo = new BasicRouterInfo();
        routerInfo.linkType = 61;
        routerInfo.linkValue = "key_default_baby";
        Uri routerUri = AppRouterUtil.getCurrPageRouteUri();
        if (routerUri != null) {
            routerInfo.from = routerUri.getQueryParameter("from");
        }
        if (recommendData != null && !CollectionUtils.isEmpty(recommendData.courseList) && position < recommendData.courseList.size()) {
            routerInfo.title = recommendData.courseList.get(position).name;
            routerInfo.keyword = recommendData.courseList.get(position).keyword;
        }
        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), routerInfo);
    }

    /**
     * Records the list's selected position so BACK from the introduction can restore focus there.
     */
    private void showCourseIntroduce(int position) {
        courseIntroduceView.setData(recommendData, position);
        courseIntroduceView.setVisibility(View.VISIBLE);

        focusedIndex = courseRecommendView.getSelectedItemPosition();
    }

    private void saveCourse() {
        // "edit_course" changes the main course and closes the page with a toast. It does not
        // start timeoutHandler. When the reply arrives after the top activity is gone, it is only
        // logged.
        if ("edit_course".equals(mode)) {
            UcenterHttpHelper.requestMainCourse(selectedCourseId, "0", new EventParams.Feedback() {
                @Override
                public <T extends Object> void processFeedback(int code, String info, boolean result, T data) {

                    Activity activity = PageManager.getInstance().getTopActivity();
                    if (activity == null) {
                        Logger.getInstance().log(CLASS_TAG, "Change course back with page finished");
                    } else {
                        int toastRes = R.string.member_changed_course_sucess_toast;
                        if (!result) {
                            toastRes = R.string.member_changed_course_failed_toast;
                        }
                        DefaultValues.showToast(toastRes);
                        PageManager.getInstance().finishCurrentPage();
                    }
                }
            });
        } else {
            // Reads the baby id to edit from memory storage. A one-element array is used because
            // the anonymous callbacks below can only capture effectively final locals, yet both
            // must see and set the same reported flag.
            String babyId = (String) CoreInitializer.getStorageManager().getMemoryData("KEY_UC_EDIT_BABY_ID");
            final boolean[] reported = new boolean[1];
            AccountHttpRequests.saveBabyLearnInfo(isEditBaby, babyId, currentSexPosition, currentBirthday, selectedCourseId,
                    new EventParams.Feedback() {

                        @Override
                        public <T extends Object> void processFeedback(int code, String info, boolean result, T data) {
                            Logger.getInstance().log("babyViewManager-->", CLASS_TAG
                                    + " OnClickListener: result: " + result
                                    + " / mIsEditBaby: " + isEditBaby
                                    + " / babyId:" + babyId
                                    + " / mCurrentSexPosition:" + currentSexPosition);
                            // randKey stays 0 unless the reply is an EventResult carrying an
                            // AccountInfo. So a missing or other reply never shows the merge
                            // dialog.
                            int randKey = 0;
                            if (data != null && data instanceof EventResult) {
                                if (((EventResult) data).data != null && ((EventResult) data).data instanceof AccountInfo) {
                                    AccountInfo accountInfo = (AccountInfo) ((EventResult) data).data;
                                    if (accountInfo != null) {
                                        randKey = accountInfo.randKey;
                                        if (!TextUtils.isEmpty(accountInfo.accessToken)) {
                                            targetBabyName = accountInfo.accessToken;
                                        }
                                        if (!TextUtils.isEmpty(accountInfo.userId)) {
                                            targetBabyId = accountInfo.userId;
                                        }
                                    }
                                }
                            }
                            // Whichever of the reply and the timer comes first calls onBabySaved.
                            // The later one returns here. For example, a reply at 4000 ms after
                            // the timer fired at 3000 ms is dropped.
                            if (reported[0]) {
                                return;
                            }
                            reported[0] = true;
                            onBabySaved(result, randKey);
                        }
                    });

            // After 3000 ms with no reply, the save is treated as failed with randKey 0.
            timeoutHandler.start(3000, new BaseTimer.TimerCallback() {
                @Override
                public void callback() {
                    if (reported[0]) {
                        return;
                    }
                    reported[0] = true;
                    onBabySaved(false, 0);
                }
            });
        }

    }

}
