/*
 * Drives the learn-task page: initViews requests today's task and passes a non-null result to the
 * view manager, while a failed or null result shows an error dialog that leaves the page. Key
 * events, saved-state calls, onStop and onDestroy are forwarded to that same view manager, which
 * stays null until addViewManager runs, hence the null checks. bindActivity must run before an
 * error can be shown, since the dialog is built on the stored activity.
 */
package com.app.kids.learnreward.home.manager;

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

public class LearnTaskPageManager extends BasePageManager {
    private LearnTaskViewManager viewManager;
    private Activity activity;

    @Override
    public void addViewManager(BasePage[] pages) {
        // Only the first page is kept, and the cast fails with a ClassCastException if it is not a
        // LearnTaskViewManager.
        viewManager = (LearnTaskViewManager) pages[0];
    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initViews() {
        //请求数据
        CourseTaskManager.getInstance().getTodayTask(1, new ResultCallback<LearningRecord>() {
            @Override
            public void onResult(boolean isSuc, LearningRecord taskInfoBean) {
                if (isSuc) {
                    if (taskInfoBean == null) {
                        showRequestError();
                    } else {
                        viewManager.setData(taskInfoBean);
                    }
                } else {
                    showRequestError();
                }
            }
        });
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        // The view manager gets the first chance at a key; only keys it does not consume reach the
        // base handling.
        if (viewManager != null && viewManager.dispatchKeyEvent(ev)) {
            return true;
        }
        return super.dispatchKeyEvent(ev);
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
     * Confirming and cancelling both call handleBackPressed, so the page is left whichever way the
     * dialog closes.
     */
    private void showRequestError() {
        PopupDialog.Builder pb = new PopupDialog.Builder(activity)
                .setTitle(ResManager.getInstance().getString(R.string.dialog_request_error))
                .setPositiveButton(ResManager.getInstance().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ExtraBackRouter.handleBackPressed();
                    }
                })//退出
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ExtraBackRouter.handleBackPressed();
                    }
                });
        pb.show();

    }

    @Override
    public void onStop() {
        super.onStop();
        if (viewManager != null) {
            viewManager.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewManager != null) {
            viewManager.onDestroy();
        }
    }
}
