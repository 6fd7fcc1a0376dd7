/*
 * Loads today's course record and passes it to the course view manager, or shows an error dialog
 * that leaves the page. bindActivity and addViewManager must run before initViews, because the
 * callback uses the stored view manager and the dialog needs the stored activity. Key events go to
 * the view manager first and reach the base class only when it does not consume them.
 */
package com.app.kids.learnreward.course.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.app.kids.R;
import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.callback.ResultCallback;
import com.hm.playsdk.model.LearningRecord;
import com.lib.router.ExtraBackRouter;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

public class TodayCoursePageManager extends BasePageManager {

    private Activity activity;
    private TodayCourseViewManager courseViewManager;

    @Override
    public void addViewManager(BasePage[] pages) {
        // Only the first page is kept; the activity passes exactly one.
        courseViewManager = (TodayCourseViewManager) pages[0];
    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (courseViewManager != null && courseViewManager.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void initViews() {
        // A failed request and a successful one with a null record are handled the same way: both
        // end in the error dialog.
        CourseTaskManager.getInstance().getTodayTask(1, new ResultCallback<LearningRecord>() {
            @Override
            public void onResult(boolean success, LearningRecord learningRecord) {
                if (success) {
                    if (learningRecord == null) {
                        showRequestErrorDialog();
                    } else {
                        courseViewManager.setData(learningRecord);
                    }
                } else {
                    showRequestErrorDialog();
                }
            }
        });
    }

    private void showRequestErrorDialog() {
        // The OK button and cancelling the dialog both call handleBackPressed, so either way of
        // closing the dialog also leaves the page.
        new PopupDialog.Builder(activity)
                .setTitle(ResManager.getInstance().getString(R.string.dialog_request_error))
                .setNeutralButton(ResManager.getInstance().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExtraBackRouter.handleBackPressed();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ExtraBackRouter.handleBackPressed();
                    }
                })
                .show();
    }
}
