/*
 * Requests the reward progress and passes the stored CourseInfo to its single view manager, or
 * shows an error dialog that leaves the page. initViews uses both the activity and the view
 * manager, so bindActivity and addViewManager must be called before it. Key events and saved-state
 * calls go to the base class and are also forwarded to the view manager when one is set.
 */
package com.app.kids.learnreward.reward.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.app.kids.R;
import com.app.kids.learnreward.request.RewardProgressRequests;
import com.hm.playsdk.model.CourseInfo;
import com.lib.core.CoreInitializer;
import com.lib.router.ExtraBackRouter;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

public class LearnRewardPageManager extends BasePageManager {

    private LearnRewardViewManager viewManager;
    private Activity activity;

    @Override
    public void addViewManager(BasePage[] viewManagers) {
        // Only the first element is kept, and it must be a LearnRewardViewManager or the cast
        // fails.
        viewManager = (LearnRewardViewManager) viewManagers[0];
    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initViews() {
        RewardProgressRequests.requestRewardProgress(activity, new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int code, String msg, boolean success, T res) {
                // The data is read from shared memory storage under KIDS_REWARD_DATA rather than
                // from res. The error dialog appears if the request failed or nothing is stored
                // there.
                CourseInfo courseInfo = (CourseInfo) CoreInitializer.getStorageManager().getMemoryData("KIDS_REWARD_DATA");
                if (success) {
                    if (courseInfo != null) {
                        viewManager.setData(courseInfo);
                    } else {
                        showLoadError();
                    }
                } else {
                    showLoadError();
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The view manager sees every key first so it can record the key direction, but it stops
        // the base handling only when it returns true.
        if (viewManager != null && viewManager.dispatchKeyEvent(event)) {
            return true;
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
     * Both the OK button and cancelling the dialog go back through ExtraBackRouter, so the error
     * can only be dismissed by leaving the page.
     */
    private void showLoadError() {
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
