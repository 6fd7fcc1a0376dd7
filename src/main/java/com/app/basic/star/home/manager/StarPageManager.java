/*
 * Drives a star profile page by reading the star's title and sid from the route URI or a restored
 * Bundle, requesting the star's details and follow count through StarApi, and passing the results
 * to the single StarInfoViewManager it owns. addViewManager and bindActivity must run before
 * initViews, since initViews and the callbacks use both the view manager and the activity. A
 * missing title, a failed load or an empty detail opens a dialog whose button navigates back.
 * Entering and leaving are reported to StarStatistics, with the stay measured from initViews to
 * onDestroy.
 */
package com.app.basic.star.home.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.app.basic.star.detail.StarApi;
import com.app.basic.star.home.analytics.StarDetailInfo;
import com.app.basic.star.home.analytics.StarStatistics;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.ExtraBackRouter;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

public class StarPageManager extends BasePageManager<BasePage> {
    private final int TYPE_NET_ERROR = 1;
    private final int TYPE_DATA_ERROR = 2;
    private long startTime;
    private StarInfoViewManager infoViewManager;
    private Context activity;
    private String starTitle;
    private String starSid;
    private boolean isRestored = false;

    private String KEY_NAME_NAME = "KEY_STAR_NAME";
    private String KEY_SID_NAME = "KEY_STAR_SID";

    /**
     * Handles the star detail load: a successful result is cast to StarDetailInfo.StarDetailData,
     * and only a non-null detail reaches the view manager; otherwise the loading bar is hidden and
     * the data-error or network-error dialog is shown.
     */
    private EventParams.Feedback feedbackListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int eventCode, String message, boolean result, T data) {
            if (result && data != null) {
                if (((StarDetailInfo.StarDetailData) data).detail != null) {
                    infoViewManager.setData(data);
                } else {
                    showErrorDialog(TYPE_DATA_ERROR);
                    infoViewManager.loadingBar.setVisibility(View.INVISIBLE);
                }
            } else {
                showErrorDialog(TYPE_NET_ERROR);
                infoViewManager.loadingBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void addViewManager(BasePage... basePages) {
        // Only the first page is kept, and it must be a StarInfoViewManager or the cast throws.
        infoViewManager = (StarInfoViewManager) basePages[0];
    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initViews() {
        // After onRevertBundle has run, the restored title and sid are used instead of reading the
        // route URI again.
        if (!isRestored) {
            Uri uri = AppRouterUtil.getCurrPageRouteUri();
            if (uri != null) {
                starTitle = uri.getQueryParameter("title");
                starSid = uri.getQueryParameter("sid");
            }

        }
        // Without a title nothing is requested; the network-error dialog is shown and the loading
        // bar is hidden.
        if (TextUtils.isEmpty(starTitle)) {
            showErrorDialog(TYPE_NET_ERROR);
            infoViewManager.loadingBar.setVisibility(View.INVISIBLE);
        } else {
            infoViewManager.loadingBar.setVisibility(View.VISIBLE);

            StarApi.loadStar(starTitle, starSid, feedbackListener);
            // The follow count is requested only when a sid exists; its callback ignores the
            // result arguments, reads the count from the in-memory store, skips negative values
            // and prints any failure, such as a missing or non-Integer entry.
            if (!TextUtils.isEmpty(starSid)) {
                StarApi.loadAttention(starTitle, starSid, new EventParams.Feedback() {
                    @Override
                    public <T> void processFeedback(int eventCode, String message, boolean result, T data) {
                        try {
                            int followCount = (Integer) CoreInitializer.getStorageManager().getMemoryData("com.app.detail.star.manager.STAR_FOLLOW_DATA");
                            if (followCount >= 0) {
                                infoViewManager.setFollowNum(followCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // Uptime is used so the stay length is not shifted by wall-clock changes; it is recorded
        // even on the error path.
        startTime = SystemClock.uptimeMillis();
        StarStatistics.reportInterview("enter", "");
    }

    @Override
    public <E> void onSaveBundle(E data) {
        super.onSaveBundle(data);

        // Title and sid are saved under fixed keys so that onRevertBundle can read them back
        // before initViews runs.
        Bundle savedInstanceState = (Bundle) data;
        savedInstanceState.putString(KEY_NAME_NAME, starTitle);
        savedInstanceState.putString(KEY_SID_NAME, starSid);
        infoViewManager.onSaveBundle(data);
    }

    @Override
    public <E> void onRevertBundle(E data) {
        super.onRevertBundle(data);

        isRestored = true;

        Bundle savedInstanceState = (Bundle) data;
        starTitle = savedInstanceState.getString(KEY_NAME_NAME);
        starSid = savedInstanceState.getString(KEY_SID_NAME);

        infoViewManager.onRevertBundle(data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return infoViewManager.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onDestroy() {
        infoViewManager.onDestroy();

        // Clears the shared in-memory entries so that a later star page does not start with this
        // page's data.
        CoreInitializer.getStorageManager().deleteMemoryData("com.app.basic.star.manager.Detail_STAR_ALL_DATA");
        CoreInitializer.getStorageManager().deleteMemoryData("com.app.detail.star.manager.STAR_FOLLOW_DATA");

        // Stay length in whole seconds, truncated: 125400 ms of uptime since initViews gives
        // "125".
        StarStatistics.reportInterview("exit", String.valueOf((SystemClock.uptimeMillis() - startTime) / 1000));
    }

    private void showErrorDialog(int type) {
        // The stored context is cast to Activity, so bindActivity must have received one.
        PopupDialog.Builder build = new PopupDialog.Builder((Activity) activity);
        switch (type) {
            // For a network error, both the OK button and cancelling the dialog navigate back.
            case TYPE_NET_ERROR:
                build.setMessage(ResManager.getInstance().getString(R.string.common_net_error));
                build.setNeutralButton(ResManager.getInstance().getString(R.string.common_ok_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ExtraBackRouter.handleBackPressed();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ExtraBackRouter.handleBackPressed();
                    }
                }).show();
                break;
            // The data-error dialog has no cancel listener, so only its OK button navigates back.
            case TYPE_DATA_ERROR:
                build.setMessage(ResManager.getInstance().getString(R.string.star_data_failure));
                build.setNeutralButton(ResManager.getInstance().getString(R.string.common_ok_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ExtraBackRouter.handleBackPressed();
                    }
                }).show();
                break;
            default:
        }
    }
}
