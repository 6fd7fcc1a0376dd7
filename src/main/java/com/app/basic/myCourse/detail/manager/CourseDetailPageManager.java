/*
 * Drives the course detail page. On start it reads from and sid from the current route uri, shows
 * the loading bar and requests the first page of subjects through one of three request paths
 * chosen by from. The feedback listener does not use its callback arguments. It looks up a
 * per-source map in the shared memory store, hides the loading bar, and either hands one page of
 * the map to CourseDetailViewManager or shows an error dialog that runs the back handling. Key
 * events and bundle save and restore go to the view manager first, and onDestroy clears the course
 * and subject entries from the memory store.
 */
package com.app.basic.myCourse.detail.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.app.basic.myCourse.detail.request.CourseRequests;
import com.app.basic.myCourse.network.CourseHttpRequest;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.ExtraBackRouter;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

import java.util.Map;

public class CourseDetailPageManager extends BasePageManager {
    private Activity activity;
    private View loadingBar;
    private CourseDetailViewManager viewManager;
    private String from;
    private String linkValue;
    /**
     * Page whose entry the feedback listener passes to the view manager; loadData's own page
     * parameter shadows it and does not change it, so results read entry 1.
     */
    private int page = 1;
    /**
     * Page size sent with every subject request; it matches the view manager's pageSize, which
     * that class uses to turn grid positions into page numbers.
     */
    private int pageSize = 50;

    @Override
    public void addViewManager(BasePage[] basePage) {
        // Only the first page object is used, and it must be a CourseDetailViewManager or the cast
        // throws ClassCastException.
        viewManager = (CourseDetailViewManager) basePage[0];
    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
        // Must run before initViews, which shows this view.
        loadingBar = activity.findViewById(R.id.course_detail_loading_bar);
    }

    @Override
    public void initViews() {
        Uri uri = AppRouterUtil.getCurrPageRouteUri();
        // Without a route uri nothing is requested and the loading bar is left as it is.
        if (uri != null) {
            loadingBar.setVisibility(View.VISIBLE);
            from = uri.getQueryParameter("from");
            linkValue = uri.getQueryParameter("sid");
            loadData(from, linkValue, 1);
        }
    }

    /**
     * Picks the request by from: completed or finished go to the finished-course subjects call,
     * current goes to the current-course call, and any other value, null included, goes to the
     * plain subject list keyed by linkValue; every path reports to feedbackListener.
     */
    public void loadData(String from, String linkValue, int page) {
        if ("completed".equals(from) || "finished".equals(from)) {
            CourseRequests.requestFinishedCourseSubjects(from, linkValue, page, pageSize, feedbackListener);//已完课调此接口
        } else if ("current".equals(from)) {  //当前课
            CourseHttpRequest.requestCurrentCourse(null, feedbackListener, -1, page, pageSize);
        } else {  //正常课调此接口
            CourseHttpRequest.requestSubjectList(linkValue, page, pageSize, feedbackListener);
        }
    }

    private EventParams.Feedback feedbackListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int code, String msg, boolean isCache, T data) {
            // The store key must match the source chosen in loadData, because the result is read
            // from the memory store and not from data.
            String key = "";
            if ("completed".equals(from) || "finished".equals(from)) {
                key = "key_finished_course_subjects";
            } else if ("current".equals(from)) {
                key = "KEY_COURSE_SUBJECT_DATA";
            } else {
                key = "KEY_NORMAL_COURSE_SUBJECT_DATA";
            }
            Map subjectsMap = (Map) CoreInitializer.getStorageManager().getMemoryData(key);
            loadingBar.setVisibility(View.GONE);
            // A missing or empty map counts as a failed request whatever code was passed.
            if (subjectsMap == null
                    || subjectsMap.size() == 0) {
                showRequestErrorDialog();
            } else {
                // Map keys are page numbers, so this passes the entry stored under the page field.
                viewManager.setData(subjectsMap.get(page));
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The view manager gets the key first; only keys it leaves unhandled reach the base class.
        boolean handled = false;
        if (viewManager != null) {
            handled = viewManager.dispatchKeyEvent(event);
            if (handled) {
                return handled;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onSaveBundle(Object bundle) {
        super.onSaveBundle(bundle);
        if (viewManager != null) {
            viewManager.onSaveBundle(bundle);
        }
    }

    @Override
    public void onRevertBundle(Object bundle) {
        super.onRevertBundle(bundle);
        if (viewManager != null) {
            viewManager.onRevertBundle(bundle);
        }
    }

    /**
     * Both the OK button and cancelling the dialog run the back handling, so the error dialog
     * always ends by going back.
     */
    private void showRequestErrorDialog() {
        new PopupDialog.Builder(activity).setTitle(ResManager.getInstance().getString(R.string.dialog_request_error))
                .setNeutralButton(ResManager.getInstance().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExtraBackRouter.handleBackPressed();
                    }

                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ExtraBackRouter.handleBackPressed();
            }
        }).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewManager != null) {
            viewManager.onDestroy();
        }
        // Current-course entries are removed only when the page was opened for the current course;
        // the other entries are cleared whatever from is.
        if ("current".equals(from)) {
            CoreInitializer.getStorageManager().deleteMemoryData("key_current_course_data");
            CoreInitializer.getStorageManager().deleteMemoryData("KEY_COURSE_SUBJECT_DATA");
        }
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_NORMAL_COURSE_DATA");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_NORMAL_COURSE_SUBJECT_DATA");
        CoreInitializer.getStorageManager().deleteMemoryData("key_finished_course_subjects");
        CoreInitializer.getStorageManager().deleteMemoryData("key_total_count_subject");
    }

    /**
     * Forwards to the view manager, which refreshes only after a rights change has flagged a
     * reload.
     */
    public void handleAccountLogin() {
        if (viewManager != null) {
            viewManager.handleAccountResume();
        }
    }

}
