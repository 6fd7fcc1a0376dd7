/*
 * Runs a recommendation page. It reads a content id from the current route and asks RecPageLoader
 * for that id's page data, keyed by the id plus "HomePage4". The result reaches a single page view
 * through a feedback callback. Lifecycle, key and save/restore calls are passed on to that one
 * view after the base class handles them. The content id survives state loss through the saved
 * Bundle.
 */
package com.app.basic.normal;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.app.basic.BasicTrackReporter;
import com.app.basic.normal.parser.RecPageLoader;
import com.lib.baseView.LoadingUtil;
import com.lib.common.R;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.ExtraBackRouter;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.trans.page.bus.BasePage;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

import java.util.Map;

public class RecPageManager extends BasePageManager<BasePage> {
    Activity activity;
    /**
     * The only view that receives forwarded calls; it stays null until addViewManager runs.
     */
    private BasePage pageViewManager;
    private String contentId = "";
    static final String CONTENT_TYPE_KEY = "KEY_CONTENT_TYPE";
    /**
     *利用此标志位，解决页面回退，状态丢失时保护
     */
    private boolean restored = false;

    @Override
    public void addViewManager(BasePage... pageViewManagers) {
        // Only the first argument is kept, further views are ignored, and an empty array throws.
        pageViewManager = pageViewManagers[0];
    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initViews() {
        // When onRevertBundle has already restored contentId, the route is not read again and
        // page-stay tracking does not start again; loading below still happens.
        if (restored == false) {
            Uri uri = AppRouterUtil.getCurrPageRouteUri();
            String id = uri.getQueryParameter("linkValue");
            if (!TextUtils.isEmpty(id)) {
                // linkValue is split on "_" and only the second piece is kept; a value with no
                // underscore, or an empty or missing value, leaves contentId as "".
                String[] ids = id.split("_");
                // For example "x_42_y" gives contentId "42" and the cache key "42HomePage4".
                if (ids.length > 1) {
                    contentId = ids[1];
                }
            }
            BasicTrackReporter.channelType =contentId;
            BasicTrackReporter.reportPageStay(contentId, true);

        }
        // If the "rec" memory map already holds this key, the feedback runs synchronously inside
        // this call.
        RecPageLoader.loadRecPage(contentId, activity.getString(com.app.basic.R.string.page_detail), feedbackListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        pageViewManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        pageViewManager.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        pageViewManager.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pageViewManager.onDestroy();
        // Only this page's entries are removed; other keys in the shared "rec" map stay, and the
        // end of page-stay tracking is reported only when that map exists.
        Map map = (Map) CoreInitializer.getStorageManager().getMemoryData("rec");
        if (map != null) {
            map.remove(contentId+"HomePage4");
            CoreInitializer.getStorageManager().deleteMemoryData("recVS" + contentId);
            BasicTrackReporter.reportPageStay(contentId, false);
            feedbackListener = null;

        }
    }

    private EventParams.Feedback feedbackListener = new EventParams.Feedback() {

        @Override
        public <T> void processFeedback(int requestFlag, String msg, boolean success, T data) {
            if (success) {
                // Message 256 carries the key under which the PageInfo sits in the "rec" memory
                // map.
                pageViewManager.handleMessage(256,contentId+"HomePage4");
            } else {
                // The failure prompt has a single back button, and dismissing it in any way leaves
                // the page through the back router.
                new PopupDialog.Builder(PageManager.getInstance().getTopActivity())
                        .setTitle(ResManager.getInstance().getString(R.string.dialog_title_prompt))
                        .setMessage(ResManager.getInstance().getString(R.string.dialog_failed_get_content_try_again))
                        .setNeutralButton(ResManager.getInstance().getString(R.string.dialog_back_btn), null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ExtraBackRouter.handleBackPressed();
                            }
                        })
                        .show();
            }
            // Runs for success and failure alike, so the loading indicator is hidden either way.
            LoadingUtil.hideLoading(activity);
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // The page view gets each key first; the base manager only sees keys the view does not
        // consume.
        if (pageViewManager.dispatchKeyEvent(keyEvent)) {
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public <E> void onRevertBundle(E saveBundle) {
        super.onRevertBundle(saveBundle);
        Bundle bundle = (Bundle) saveBundle;
        // saveBundle must be a Bundle or the cast above throws; a missing key falls back to "".
        restored = true;
        contentId = bundle.getString(CONTENT_TYPE_KEY, "");
        pageViewManager.onRevertBundle(saveBundle);
    }

    @Override
    public <E> void onSaveBundle(E saveBundle) {
        super.onSaveBundle(saveBundle);
        Bundle bundle = (Bundle) saveBundle;
        bundle.putString(CONTENT_TYPE_KEY, contentId);
        pageViewManager.onSaveBundle(saveBundle);
    }
}
