/*
 * Coordinates the course page: it wires the left tab list and the right content manager to one
 * listener, fetches data for whichever tab the left side reports, and switches between the loading
 * bar, an empty-state view and the right content as results arrive. Each request reports to one of
 * four feedback callbacks, which hide the loading bar and either tell the right manager to bind
 * the selected tab or show an empty message. The right side asks for further pages and empty-state
 * changes through the same listener. Tab state is saved and restored through a Bundle together
 * with both child managers, and shared in-memory results are deleted on destroy.
 */
package com.app.basic.myCourse.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.app.basic.myCourse.report.TrackingReporter;
import com.app.basic.myCourse.model.CourseConstants;
import com.app.basic.myCourse.network.CourseHttpRequest;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.ad.util.AdOperationUtil;
import com.lib.account.AccountManager;
import com.lib.account.MemberManager;
import com.lib.app.model.DataConstants;
import com.lib.baseView.widget.CommonErrorView;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.ExtraBackRouter;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.NetFocusImageView;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.Map;

public class KidsCoursePageManager extends BasePageManager<BasePage> {
    public static final int TYPE_CURRENT = 1;
    public static final int TYPE_DONE = 2;
    public static final int TYPE_ALL = 3;

    static final String CHANNEL_TYPE_KEY = "KEY_CHANNEL_TYPE";
    static final String TREESITE_TYPE_KEY = "KEY_TREESITE_TYPE";
    static final String SITECODE_TYPE_KEY = "KEY_SITECODE_TYPE";

    protected FocusManagerLayout focusLayout;
    protected NetFocusImageView bgImage;
    protected NetFocusImageView titleImage;

    private View loadingBar;
    private CommonErrorView emptyView;
    private NetFocusImageView backgroundImage;

    /**
     * Set in addViewManager, which has to run before initViews or any callback uses them.
     */
    protected KidsCourseLeftViewManager leftManager;
    protected KidsCourseRightViewManager rightManager;

    private Activity activity;
    /**
     * 0 right after a tab is chosen, the page number while a later page loads; the failure paths
     * show the empty view only while it is at most 1, so a failed later page leaves shown content
     * in place.
     */
    private int totalCount;

    private String subjectName = "";
    /**
     * Entry last reported by the left list; until it is set, dispatchKeyEvent forwards nothing to
     * the child managers.
     */
    private CourseConstants.FilterChoice selectedSite;

    private static final int STATE_EMPTY = 1;
    private static final int STATE_ERROR = 2;
    private static final int STATE_LOADING = 5;
    private static final int EVENT_SHOW_LIST = 3;
    private static final int EVENT_HIDE_LIST = 4;
    private static final int EVENT_REFRESH = 5;
    private static final int EVENT_RELOAD = 6;

    private String channelType = "";
    private String treeSiteType = "";
    private String siteCode = "";
    
    /**
     * True after onRevertBundle and false again after onSaveBundle; initViews reads the route
     * query only while it is false.
     */
    boolean restoring = false;

    /**
     * Result handler for the first page of the filter, all-courses and finished tabs and for every
     * later page. Example: a first load fails with totalCount 0, so the empty view shows the
     * finished-course text or the generic one; a failure loading page 3 has set totalCount to 3,
     * so nothing is shown.
     */
    private EventParams.Feedback courseCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int feedType, String content, boolean isSuccess, T t) {
            loadingBar.setVisibility(View.INVISIBLE);
            if (isSuccess) {
                emptyView.setVisibility(View.INVISIBLE);
                rightManager.handleMessage(KidsCourseRightViewManager.MSG_BIND_VIEW, selectedSite);
            } else {
                if (totalCount <= 1) {
                    if ("site_course_done".equals(selectedSite.code)) {
                        emptyView.setData(STATE_EMPTY,
                                subjectName + ResManager.getInstance().getString(R.string.kids_edu_my_course_finished_no_data), null);
                    } else {
                        emptyView.setData(STATE_EMPTY, "该分类暂无内容", null);
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    rightManager.handleMessage(KidsCourseRightViewManager.MSG_STOP, null);
                }
            }
        }
    };

    /**
     * Ignores isSuccess and decides only by the list stored in memory under
     * KEY_MEMBER_PACKAGE_DATA; a missing, non-list or empty value shows the no-package message and
     * stops the right side.
     */
    private EventParams.Feedback packageCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int feedType, String content, boolean isSuccess, T t) {
            loadingBar.setVisibility(View.INVISIBLE);
            ArrayList<?> packages = null;
            Object obj = CoreInitializer.getStorageManager().getMemoryData("KEY_MEMBER_PACKAGE_DATA");
            if (obj instanceof ArrayList<?>) {
                packages = (ArrayList<?>) obj;
            }
            if (packages != null && packages.size() > 0) {
                emptyView.setVisibility(View.INVISIBLE);
                rightManager.handleMessage(KidsCourseRightViewManager.MSG_BIND_VIEW, selectedSite);
            } else {
                emptyView.setData(STATE_EMPTY, ResManager.getInstance().getString(R.string.kids_tip_no_package), null);
                emptyView.setVisibility(View.VISIBLE);
                rightManager.handleMessage(KidsCourseRightViewManager.MSG_STOP, null);
            }
        }
    };

    /**
     * First load of the current-course tab; after binding, members without rights also get a
     * member-banner request, whose allCoursesCallback binds the right side a second time.
     */
    private EventParams.Feedback currentCourseCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int feedType, String content, boolean isSuccess, T t) {
            loadingBar.setVisibility(View.INVISIBLE);
            if (isSuccess) {
                emptyView.setVisibility(View.INVISIBLE);
                rightManager.handleMessage(KidsCourseRightViewManager.MSG_BIND_VIEW, selectedSite);
               if(!MemberManager.getInstance().hasRights()){
                   CourseHttpRequest.requestMemberBanner(allCoursesCallback, 5);
               }
            } else {
                if (totalCount <= 1) {
                    emptyView.setData(STATE_EMPTY, "该分类暂无内容", null);
                    emptyView.setVisibility(View.VISIBLE);
                    rightManager.handleMessage(KidsCourseRightViewManager.MSG_STOP, null);
                }
            }
        }
    };

    /**
     * Both outcomes bind the right side with the selected tab; no empty state is shown from here.
     */
    private EventParams.Feedback allCoursesCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int feedType, String content, boolean isSuccess, T t) {
            loadingBar.setVisibility(View.INVISIBLE);
            if (isSuccess) {
                rightManager.handleMessage(KidsCourseRightViewManager.MSG_BIND_VIEW, selectedSite);
            } else {
                rightManager.handleMessage(KidsCourseRightViewManager.MSG_BIND_VIEW, selectedSite);
            }
        }
    };

    private void showErrorDialog() {
        new PopupDialog.Builder(PageManager.getInstance().getTopActivity())
                .setTitle(ResManager.getInstance().getString(R.string.dialog_title_prompt))
                .setMessage(ResManager.getInstance().getString(R.string.dialog_failed_get_content_try_again))
                .setNeutralButton(ResManager.getInstance().getString(R.string.dialog_back_btn), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ExtraBackRouter.handleBackPressed();
                    }
                }).show();

    }

    /**
     * Single listener for both child managers; the outer switch is on the tag, the inner on the
     * event code.
     */
    private BasePageManager.ViewManagerListener viewManagerListener = new ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int tag, int event, T bean) {
            switch (tag) {
                case KidsCourseLeftViewManager.FILTER_MODE:
                    switch (event) {
                        // Tab change: reset paging, show loading, hide the right content and start
                        // the first request for the new tab.
                        case 1:
                            selectedSite = (CourseConstants.FilterChoice) bean;
                            totalCount = 0;
                            loadingBar.setVisibility(View.VISIBLE);
                            rightManager.handleMessage(KidsCourseRightViewManager.MSG_HIDE_VIEW, null);
                            loadCoursesForSite(selectedSite.code);
                            break;
                        // Sent by the left list when a right key follows its event-1 focus move.
                        case KidsCourseLeftViewManager.ACTION_MODE:
                            rightManager.handleMessage(KidsCourseRightViewManager.MSG_RELEASE, null);
                            break;
                        // Resets the left index to 0, but unless a restore is pending
                        // handleOnResume does not use it and selects entry 2.
                        case 2:
                            leftManager.setFocusPosition(0);
                            leftManager.handleOnResume();
                            break;
                    }
                    break;
                // Tag 2 equals COURSE_MODE and the id given to the right manager; any event under
                // it shows the empty message matching the selected tab and stops the right side.
                case KidsCourseLeftViewManager.COURSE_MODE:
                    if ("site_course_done".equals(selectedSite.code)) {
                        emptyView.setData(STATE_EMPTY,
                                subjectName + ResManager.getInstance().getString(R.string.kids_edu_my_course_finished_no_data), null);
                    } else if ("site_course_package".equals(selectedSite.code)) {
                        emptyView.setData(STATE_EMPTY, ResManager.getInstance().getString(R.string.kids_tip_no_package), null);
                    } else {
                        emptyView.setData(STATE_EMPTY, "该分类暂无内容", null);
                    }
                    emptyView.setVisibility(View.VISIBLE);
                    rightManager.handleMessage(KidsCourseRightViewManager.MSG_STOP, null);
                    break;
                case KidsCourseLeftViewManager.ACTION_MODE:
                    switch (event) {
                        // Hands focus back to the first row of the left list.
                        case 274:
                            leftManager.handleMessage(1, null);
                            break;
                        case 2:
                            // Reuses the FILTER_MODE event-2 path to reset the left list.
                            viewManagerListener.handleViewManager(KidsCourseLeftViewManager.FILTER_MODE, 2, null);
                            break;
                        // Events 272 and 273 show and hide the generic empty message without
                        // touching the right side.
                        case 272:
                            emptyView.setData(STATE_EMPTY, "该分类暂无内容", null);
                            emptyView.setVisibility(View.VISIBLE);
                            break;
                        case 273:
                            emptyView.setVisibility(View.INVISIBLE);
                            break;
                    }
                    break;
                case KidsCoursePosterViewManager.MSG_VIEW_UPDATE:
                    switch (event) {
                        case KidsCoursePosterViewManager.MSG_LOAD_PAGE:
                            // load the requested page of the selected tab
                            int page = (Integer) bean;
                            // Storing the page number here is what stops failure callbacks from
                            // blanking content for pages above 1.
                            totalCount = page;
                            loadCoursesForPage(page);
                            break;
                        // Reloads the current tab from its first page without resetting totalCount
                        // or showing the loading bar.
                        case KidsCoursePosterViewManager.MSG_RIGHTS_CHANGED:
                            loadCoursesForSite(selectedSite.code);
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    public void addViewManager(BasePage... manages) {
        // Expects the left manager at index 0 and the right manager at index 1; other types or
        // fewer entries fail here.
        leftManager = (KidsCourseLeftViewManager) manages[0];
        rightManager = (KidsCourseRightViewManager) manages[1];
        leftManager.setViewManagerId(KidsCourseLeftViewManager.FILTER_MODE);
        rightManager.setViewManagerId(2);
        leftManager.registerEventListener(viewManagerListener);
        rightManager.registerEventListener(viewManagerListener);
    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
        // Must run before initViews, which looks up its views inside focusLayout.
        focusLayout = (FocusManagerLayout) activity.findViewById(R.id.kids_course_manager_layout);
        bgImage = (NetFocusImageView) focusLayout.findViewById(R.id.kids_course_bg_img);
        titleImage = (NetFocusImageView) focusLayout.findViewById(R.id.kids_course_title_img);
        titleImage.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.title_my_course));
    }

    @Override
    public void initViews() {
        DataConstants.AccountInfo info = AccountManager.getInstance().getBabyAccountInfo();
        if (info != null && !TextUtils.isEmpty(info.accessToken)) {
            subjectName = info.accessToken;
        }
        loadingBar = focusLayout.findViewById(R.id.kids_course_loading_bar);
        emptyView = (CommonErrorView) focusLayout.findViewById(R.id.kids_course_right_content_empty_view);
        // The empty view starts with the generic message; callbacks overwrite it per tab before
        // showing it.
        emptyView.setData(STATE_EMPTY, "该分类暂无内容", null);
        // Same view id as bgImage, so this RGB_565 background lands on that view too.
        backgroundImage = (NetFocusImageView) focusLayout.findViewById(R.id.kids_course_bg_img);
        backgroundImage.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.learn_task_bg, Bitmap.Config.RGB_565));

        if(!restoring){
            AppRouterUtil.getCurrPageRouteUri().getQueryParameter("linkValue");
        }
        initState();
        loadLeftTab();
    }

    private void initState() {
    }

    private void loadLeftTab() {
        // Event 0 fills and binds the left list; the tab-view report then reads the selected
        // entry, falling back to the list's selected position if no selection was reported yet.
        leftManager.handleMessage(0, null);
        TrackingReporter.reportTabView(leftManager.getTabNameBySiteCode());
    }

    /**
     * Starts the first-page request for a tab, 50 entries per page where a size is passed; an
     * unmatched code starts nothing, so the loading bar stays visible.
     */
    private void loadCoursesForSite(String siteCode) {
        if ("site_filter".equals(siteCode)) {
            CourseHttpRequest.requestFilterChoices(focusLayout.getContext(), courseCallback, 3);
        } else if ("site_course_done".equals(siteCode)) {
            CourseHttpRequest.requestFinishedCourse(focusLayout.getContext(), courseCallback, 2, 1, 50);
        } else if ("site_course_all".equals(siteCode)) {
            CourseHttpRequest.requestCourseList(1, 50, courseCallback);
        } else if ("site_course_package".equals(siteCode)) {
            CourseHttpRequest.requestMemberPackage(packageCallback, 6);
        } else if ("site_course_curr".equals(siteCode)) {
            CourseHttpRequest.requestCurrentCourse(focusLayout.getContext(), currentCourseCallback, 1, 1, 50);
        }
    }

    /**
     * Later pages exist only for the current, finished and all tabs; the filter and package tabs
     * request nothing.
     */
    private void loadCoursesForPage(int page) {
        if (selectedSite == null) {
            return;
        }
        if ("site_course_curr".equals(selectedSite.code)) {
            // Later current-course pages go to courseCallback, so they bind without the
            // member-banner request.
            CourseHttpRequest.requestCurrentCourse(focusLayout.getContext(), courseCallback, 5,
                    page, 50);
        } else if ("site_course_done".equals(selectedSite.code)) {
            // The finished tab picks its request by the list under key 1 of the
            // key_finished_course map: one entry requests by subject, more than one requests the
            // finished list, none requests nothing.
            Map<?, ?> data = (Map<?, ?>) CoreInitializer.getStorageManager().getMemoryData("key_finished_course");
            ArrayList<?> list = (ArrayList<?>) data.get(1);
            if (list != null && list.size() > 0) {
                if (list.size() == 1){
                    CourseHttpRequest.requestFinishedCourseSubject(focusLayout.getContext(), courseCallback, 5,
                            page, 50);
                }else {
                    CourseHttpRequest.requestFinishedCourse(focusLayout.getContext(), courseCallback, 2, page, 50);
                }

            }

        } else if ("site_course_all".equals(selectedSite.code)) {
            CourseHttpRequest.requestCourseList(page, 50, courseCallback);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The left manager gets the key first; the right manager sees it only if the left one did
        // not consume it.
        if (selectedSite != null) {
            if ((leftManager != null && leftManager.dispatchKeyEvent(event))
                    || (rightManager != null && rightManager.dispatchKeyEvent(event))) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the right manager receives onStop.
        if (rightManager != null) {
            rightManager.onStop();
        }
    }

    @Override
    public void onDestroy() {
        // Children are destroyed before their listeners are removed, and shared memory data is
        // deleted before the base-class teardown.
        AdOperationUtil.releaseChannelAdData();
        rightManager.onDestroy();
        leftManager.onDestroy();
        if (leftManager != null) {
            leftManager.unRegistEventListener();
        }

        if (rightManager != null) {
            rightManager.unRegistEventListener();
        }
        courseCallback = null;
        clearMemoryData();
        super.onDestroy();
    }

    /**
     * Deletes the in-memory keys the page's requests and callbacks share, including the package
     * list and finished-course map read above, so a later page instance starts without this one's
     * results.
     */
    private void clearMemoryData(){
        Logger.getInstance().log("deleteMemoryData", "deleteMemoryData");
        CoreInitializer.getStorageManager().deleteMemoryData("key_filter_choices");
        CoreInitializer.getStorageManager().deleteMemoryData("key_filter_results");

        CoreInitializer.getStorageManager().deleteMemoryData("key_current_course_data");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_CURRENT_COURSE_CHANGED");

        CoreInitializer.getStorageManager().deleteMemoryData("key_finished_course");

        CoreInitializer.getStorageManager().deleteMemoryData("key_finished_course_subjects");
        CoreInitializer.getStorageManager().deleteMemoryData("key_finished_course_count");

        CoreInitializer.getStorageManager().deleteMemoryData("key_total_count_course");
        CoreInitializer.getStorageManager().deleteMemoryData("key_total_count_subject");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_COURSE_TOTAL_COUNT");

        CoreInitializer.getStorageManager().deleteMemoryData("KEY_COURSE_DATA");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_MEMBER_PACKAGE_DATA");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_MEMBER_BANNER_DATA");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_COURSE_SUBJECT_DATA");
    }

    @Override
    public <E> void onSaveBundle(E data) {
        super.onSaveBundle(data);
        // Saving clears restoring; the three site strings go into the same Bundle the child
        // managers then write to.
        restoring = false;
        Bundle bundle = (Bundle) data;
        bundle.putString(CHANNEL_TYPE_KEY, channelType);
        bundle.putString(TREESITE_TYPE_KEY, treeSiteType);
        bundle.putString(SITECODE_TYPE_KEY, siteCode);

        leftManager.onSaveBundle(data);
        rightManager.onSaveBundle(data);
    }

    @Override
    public <E> void onRevertBundle(E data) {
        super.onRevertBundle(data);
        // Defaults apply when a key is absent; restoring makes initViews skip the route query, and
        // the children restore their own state, including the left list's index.
        restoring = true;
        Bundle bundle = (Bundle) data;
        channelType = bundle.getString(CHANNEL_TYPE_KEY, "kids");
        treeSiteType = bundle.getString(TREESITE_TYPE_KEY, "kids_site");
        siteCode = bundle.getString(SITECODE_TYPE_KEY, "");

        leftManager.onRevertBundle(data);
        rightManager.onRevertBundle(data);
    }

}
