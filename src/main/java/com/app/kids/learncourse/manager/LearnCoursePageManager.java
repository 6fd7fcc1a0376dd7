/*
 * Loads the course list for this screen and hands it to the single view manager it coordinates.
 * initViews shows the progress bar and starts the request; the feedback hides the bar, then reads
 * the list from the in-memory store under LEARN_COURSE_DATA and either shows an error dialog or
 * passes the list on. addViewManager and bindActivity must run before initViews, because the
 * callback uses the view manager and progress bar they set. Saving, restoring and key handling are
 * forwarded to the view manager, and onDestroy removes the stored list.
 */
package com.app.kids.learncourse.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.app.kids.R;
import com.app.kids.learncourse.model.CourseInfo;
import com.app.kids.learncourse.request.LearnCourseRequests;
import com.lib.core.CoreInitializer;
import com.lib.router.ExtraBackRouter;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

import java.util.ArrayList;

@Deprecated
public class LearnCoursePageManager extends BasePageManager<BasePage> {

    private LearnCourseViewManager viewManager;
    private Activity activity;
    private View progressBar;

    @Override
    public void addViewManager(BasePage... pages) {
        // Only the first page is kept and any others passed in are ignored; the cast fails if that
        // page is not a LearnCourseViewManager.
        viewManager = (LearnCourseViewManager) pages[0];
    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
        progressBar = activity.findViewById(R.id.learn_course_progressbar);
    }

    @Override
    public void initViews() {
        progressBar.setVisibility(View.VISIBLE);
        LearnCourseRequests.requestCourseInfo(new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int errorCode, String errorDetail, boolean success, T data) {
                // The callback's own arguments are not read; success is judged only by what the
                // store holds, so a null or empty list is treated as a failed request.
                ArrayList<CourseInfo> list = (ArrayList<CourseInfo>)
                        CoreInitializer.getStorageManager().getMemoryData("LEARN_COURSE_DATA");
                progressBar.setVisibility(View.GONE);
                if (list == null || list.size() == 0) {
                    showErrorDialog();
                    return;
                }
                viewManager.setData(list);
            }
        });
    }

    /**
     * 网络请求失败提示框
     */
    private void showErrorDialog() {
        new PopupDialog.Builder(activity)
                .setTitle(ResManager.getInstance().getString(R.string.dialog_request_error))
                .setNeutralButton(ResManager.getInstance().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK and cancel both route back, so the user leaves the screen whichever
                        // way the dialog is closed.
                        ExtraBackRouter.handleBackPressed();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ExtraBackRouter.handleBackPressed();
                    }
                }).show();
    }

    @Override
    public <E> void onSaveBundle(E bundle) {
        super.onSaveBundle(bundle);
        if (viewManager != null) {
            viewManager.onSaveBundle(bundle);
        }
    }

    @Override
    public <E> void onRevertBundle(E bundle) {
        super.onRevertBundle(bundle);
        if (viewManager != null) {
            viewManager.onRevertBundle(bundle);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The view manager sees each key first; only keys it leaves unconsumed reach the base
        // class.
        if (viewManager != null && viewManager.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the cached list so it is not kept in memory once the page is destroyed.
        CoreInitializer.getStorageManager().deleteMemoryData("LEARN_COURSE_DATA");
    }

}
