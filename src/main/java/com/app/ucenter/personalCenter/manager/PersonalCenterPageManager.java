/*
 * Drives the personal center page: it binds the root views from the activity, shows the loading
 * bar and requests the page data 500 ms later. The response callback hides the loader. It then
 * tells the view manager to show content, or shows an error dialog whose dismissal navigates back.
 * The result is read from memory storage under key_personal_center_result, not from the feedback
 * data. Save and revert calls are forwarded to the single view manager. addViewManager and
 * bindActivity must run before initViews, because initViews and the callback use the fields they
 * set.
 */
package com.app.ucenter.personalCenter.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import com.app.ucenter.R;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.app.ucenter.personalCenter.data.PersonalCenterRequest;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.ExtraBackRouter;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.util.BaseTimer;
import com.lib.view.widget.NetFocusImageView;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

/**
 * 宝贝中心页面管理器。
 */
public class PersonalCenterPageManager extends BasePageManager<BasePage> {

    /**
     * Handled by PersonalCenterViewManager, which then configures the course list and fills the
     * views.
     */
    public static final int MSG_SHOW_CONTENT = 0x101;
    private PersonalCenterViewManager viewManager;

    private FocusManagerLayout focusManagerLayout;
    private NetFocusImageView backgroundView;
    private FocusRelativeLayout pageView;
    private FocusRelativeLayout loadingBar;

    /**
     * Set in onSaveBundle and never cleared here; once true, a response arriving later changes no
     * views and shows no dialog.
     */
    private boolean isBundleSaved = false;

    private EventParams.Feedback loadListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int requestType, String tag,  boolean success, T data) {
            if(!isBundleSaved) {
                loadingBar.setVisibility(View.INVISIBLE);
                if (success) {
                    pageView.setVisibility(View.VISIBLE);

                    PersonalCenterData.PersonalCenterResult result = (PersonalCenterData.PersonalCenterResult)
                        CoreInitializer.getStorageManager().getMemoryData("key_personal_center_result");
                    // Success alone is not enough. A missing result, a null course list or zero
                    // courses also shows the error dialog, e.g. a successful response with an
                    // empty course list.
                    if (result == null || result.courseList == null || result.courseList.size() <= 0) {
                        showErrorDialog();
                    } else {
                        //初始化模块
                        viewManager.handleMessage(MSG_SHOW_CONTENT, null);
                    }
                } else {
                    showErrorDialog();
                }
            }
        }
    };

    @Override
    public void addViewManager(BasePage... viewManagers) {
        // Only the first manager passed is kept, and the cast requires it to be a
        // PersonalCenterViewManager.
        this.viewManager = (PersonalCenterViewManager) viewManagers[0];
    }

    @Override
    public void bindActivity(Activity activity) {
        focusManagerLayout = activity.findViewById(R.id.personal_center_focusmanager);
        pageView = activity.findViewById(R.id.personal_center_page_view);
        loadingBar = activity.findViewById(R.id.personal_center_loading_bar);
        // The background is looked up inside the focus manager layout, so it must be a descendant
        // of that layout.
        backgroundView = focusManagerLayout.findViewById(R.id.personal_center_bg);
    }

    @Override
    public void initViews() {
        backgroundView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.app_bg, Bitmap.Config.RGB_565));

        //启动loadingbar。
        loadingBar.setVisibility(View.VISIBLE);
        // The request starts 500 ms after the loading bar is made visible.
        new BaseTimer().schedule(500, new BaseTimer.TimerCallback() {
            @Override
            public void callback() {
                PersonalCenterRequest.requestPersonalCenter(loadListener);
            }
        });

    }

    private void showErrorDialog(){
        new PopupDialog.Builder(PageManager.getInstance().getTopActivity())
                .setTitle(ResManager.getInstance().getString(com.lib.common.R.string.dialog_title_prompt))
                .setMessage(ResManager.getInstance().getString(com.lib.common.R.string.dialog_failed_get_content_try_again))
                .setButton(ResManager.getInstance().getString(com.lib.common.R.string.dialog_back_btn), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ExtraBackRouter.handleBackPressed();
                    }
                })
                .show();
    }

    @Override
    public <E> void onSaveBundle(E data) {
        super.onSaveBundle(data);
        // The view manager writes its focus and scroll state into the same bundle.
        viewManager.onSaveBundle(data);
        //证明bundle已经保存了，标记此位
        isBundleSaved = true;
    }

    @Override
    public <E> void onRevertBundle(E data) {
        super.onRevertBundle(data);
        viewManager.onRevertBundle(data);
    }
}
