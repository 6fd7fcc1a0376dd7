/*
 * Drives the subject detail page. initViews clears two play-state entries from the memory store,
 * reads courseSid, sid, from, mainSubject and productCode from the route uri, shows the loading
 * bar and requests page 1 of the content, using the finished-content request for finished sources
 * and the regular one for all others. The feedback listener ignores its arguments and reads the
 * matching map from the memory store. It then passes the map's page-1 entry to
 * SubjectDetailViewManager, or shows an error dialog that runs the back handling. Key events and
 * bundle calls go to the view manager first, and onDestroy clears the content and play-state
 * entries.
 */
package com.app.basic.myCourse.detail.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.app.basic.myCourse.detail.request.CourseRequests;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.ExtraBackRouter;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

import java.util.Map;

public class SubjectDetailPageManager extends BasePageManager {
    private Activity activity;
    private View loadingBar;
    private SubjectDetailViewManager viewManager;
    /**
     * Only page 1 is requested with this value, and the feedback always reads entry 1.
     */
    private int page = 1;
    private int pageSize = 50;
    private String from;

    @Override
    public void addViewManager(BasePage[] basePage) {
        viewManager = (SubjectDetailViewManager) basePage[0];
    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
        loadingBar = activity.findViewById(R.id.kids_subject_loading_bar);
    }

    @Override
    public void initViews() {
        // Play-state entries are cleared before loading so none of them carry over into this page.
        CoreInitializer.getStorageManager().deleteMemoryData("key_complete_play_sid");
        CoreInitializer.getStorageManager().deleteMemoryData("key_play_index");
        Uri uri = AppRouterUtil.getCurrPageRouteUri();
        String courseSid = uri.getQueryParameter("courseSid");
        String linkValue = uri.getQueryParameter("sid");
        from = uri.getQueryParameter("from");
        // Requires a route uri whose mainSubject is a decimal integer, since Integer.valueOf
        // throws NumberFormatException otherwise.
        Integer mainSubject = Integer.valueOf(uri.getQueryParameter("mainSubject"));
        loadingBar.setVisibility(View.VISIBLE);
        loadContent(uri.getQueryParameter("productCode"), from, courseSid, linkValue, mainSubject);

    }

    /**
     * Completed and finished sources use the finished-content request, which takes from but no
     * mainSubject; every other source uses the regular request with mainSubject.
     */
    private void loadContent(String productCode, String from, String courseSid, String linkValue, Integer mainSubject) {
        if ("completed".equals(from) || "finished".equals(from)) {
            CourseRequests.requestFinishedCourseContent(productCode, from, courseSid, linkValue, page, pageSize, feedbackListener);
        } else {
            CourseRequests.requestCourseContent(productCode, courseSid, linkValue, mainSubject, page, pageSize, feedbackListener);
        }
    }

    private EventParams.Feedback feedbackListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int code, String msg, boolean isCache, T data) {
            // The loading bar is hidden before the result is checked, so it goes away on both
            // success and failure.
            loadingBar.setVisibility(View.GONE);
            String key = "";
            if ("completed".equals(from) || "finished".equals(from)) {
                key = "KEY_FINISHED_COURSE_CONTENT_DATA";
            } else {
                key = "KEY_COURSE_CONTENT_DATA";
            }
            Map result = (Map) CoreInitializer.getStorageManager().getMemoryData(key);
            // Only a missing map counts as an error; a map without entry 1 leaves the page empty
            // and shows no dialog.
            if (result == null) {
                showRequestErrorDialog();
            } else if (result.get(1) != null) {
                viewManager.setData(result.get(1));
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // The view manager gets the key first; only unhandled keys reach the base class.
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
     * Both OK and cancel run the back handling.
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
        // Clears both the finished and the regular content keys whatever from is, plus the
        // play-state entries also cleared in initViews.
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_FINISHED_COURSE_CONTENT_COUNT");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_FINISHED_COURSE_CONTENT_DATA");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_COURSE_CONTENT_DATA");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_COURSE_CONTENT_COUNT");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_COURSE_CONTENT_PAGE_TITLE");
        CoreInitializer.getStorageManager().deleteMemoryData("key_complete_play_sid");
        CoreInitializer.getStorageManager().deleteMemoryData("key_play_index");
    }
}
