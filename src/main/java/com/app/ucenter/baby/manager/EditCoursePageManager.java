/*
 * Loads recommended courses for the current baby and hands them to a course recommendation view
 * manager. addViewManager must run before initViews, because the request's feedback writes into
 * that view manager, and bindActivity supplies the activity used to hide the loading indicator. On
 * success the result is read from memory storage under "key_course_recommend_result" rather than
 * from the feedback's data argument, and onDestroy removes that entry. Key events go first to the
 * view manager and fall back to the base manager when it does not handle them.
 */
package com.app.ucenter.baby.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.app.ucenter.R;
import com.app.ucenter.common.UcenterHttpHelper;
import com.app.ucenter.baby.manager.addbabymanager.CourseRecommendViewManager;
import com.lib.account.BabyLearnManager;
import com.lib.baseView.LoadingUtil;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.app.model.DataConstants.AccountInfo;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

public class EditCoursePageManager extends BasePageManager<BasePage> {

    public static final int EVENT_SHOW_COURSE = 0x10001;
    public static final int EVENT_RECOMMEND_COURSE = 0x10002;

    /**
     * Set by bindActivity and used only to hide the loading indicator when the course request
     * returns.
     */
    private Activity activity;

    private CourseRecommendViewManager courseRecommendViewManager;

    private ViewManagerListener viewManagerListener = new ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int viewManagerId, int eventId, T data) {
            switch (eventId) {
                case EVENT_SHOW_COURSE:
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void addViewManager(BasePage... baseViewManagers) {
        courseRecommendViewManager = (CourseRecommendViewManager) baseViewManagers[0];
        courseRecommendViewManager.registerEventListener(viewManagerListener);
    }

    @Override
    public void bindActivity(Activity uiActivity) {
        this.activity = uiActivity;
    }

    @Override
    public void initViews() {
        loadCourseRecommend();
    }

    /**
     * 请求打开推荐课程的网络请求
     */
    private void loadCourseRecommend() {
        // Stays null when neither the current nor the default baby has a non-empty name, and the
        // request is then made with null.
        String babyName = null;
        AccountInfo accountInfo = BabyLearnManager.getInstance().getCurrentBabyInfo();
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.name)) {
            babyName = accountInfo.name;
        } else {
            // Falls back to the default baby when the current baby is missing or has no name.
            accountInfo = BabyLearnManager.getInstance().getDefaultBabyInfo();
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.name)) {
                babyName = accountInfo.name;
            }
        }
        // feedbackListener is a field set during construction, so it is already non-null when this
        // request is made.
        UcenterHttpHelper.requestCourseInfo(babyName, feedbackListener);
    }

    /**
     * 推荐课程的请求反馈监听器
     */
    private EventParams.Feedback feedbackListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int result, String msg, boolean success, T data) {
            // The loading indicator is hidden on both success and failure.
            LoadingUtil.hideLoading(activity);
            if (success) {
                //返回成功后，取出推荐的课程列表信息，传给推荐编辑模块去展示
                Object courseInfo = CoreInitializer.getStorageManager().getMemoryData("key_course_recommend_result");
                //可能为null
                courseRecommendViewManager.setData(courseInfo);
            } else {
                // On failure the stored baby age entry is removed and a short toast shows the
                // failure text, and the view manager gets no data.
                CoreInitializer.getStorageManager().deleteMemoryData("KEY_UC_BABY_AGE");
                ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.user_center_request_course_fail_title) + "", ToastWidget.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (courseRecommendViewManager != null) {
            boolean handled = courseRecommendViewManager.dispatchKeyEvent(event);
            if (handled) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CoreInitializer.getStorageManager().deleteMemoryData("key_course_recommend_result");
    }
}
