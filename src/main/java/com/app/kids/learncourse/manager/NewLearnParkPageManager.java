/*
 * Coordinates the course page. It wires the left list and the right content manager to one
 * listener, starts the course list request, and turns request results into calls on the two
 * managers. Results arrive in eventListener by request code (1 course list, 2 course subjects, 3
 * subject programs, 4 VIP list), and the handlers read the data from shared memory storage by key
 * rather than from the callback. A course chosen on the left triggers requests 4 and 2. Subjects
 * are applied at once if the VIP result came first, otherwise 500 ms after the subject result, and
 * subjectLoaded and focusPending track this. Bundles are forwarded to both managers, and a static
 * page counter decides when the shared keys are deleted.
 */
package com.app.kids.learncourse.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.app.kids.R;
import com.app.kids.learncourse.model.LearnParkModels;
import com.app.kids.learncourse.request.LearnCourseRequests;
import com.app.kids.learncourse.util.StudyParadiseTracker;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.account.AccountManager;
import com.lib.app.model.DataConstants;
import com.lib.baseView.LoadingUtil;
import com.lib.baseView.widget.CommonErrorView;
import com.lib.baseView.widget.ProgressBar;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.ExtraBackRouter;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.Map;

public class NewLearnParkPageManager extends BasePageManager<BasePage> {

    /**
     * Ids given to the two managers; the listener switches on them before switching on the action.
     */
    public static final int LEFT_VIEW_ID = 0;
    public static final int RIGHT_VIEW_ID = 1;
    /**
     * Actions 0x10 to 0x12 come from the left manager, and 0x20 and 0x21 from the right one.
     */
    public static final int ACTION_SHOW_DATA = 0x10;
    public static final int ACTION_RIGHT_REFRESH = 0x11;
    public static final int ACTION_RESET = 0x12;
    public static final int ACTION_LOAD_SUBJECT = 0x20;
    public static final int ACTION_FOCUS_LEFT = 0x21;

    private static final String TAG = "NewLearnParkPageManager";

    private static final int MSG_LOAD_SUBJECT = 0;

    private Activity activity;
    private LearnParkModels.CourseBanner currentCourse;
    private CommonErrorView errorView;
    private View emptyLayout;

    private NewLearnParkLeftViewManager leftManager;
    private NewLearnParkRightViewManger rightManager;

    private FocusManagerLayout rootLayout;
    private ProgressBar progressBar;
    /**
     * True from onRevertBundle until applySubjectData runs. While it is set, showing a course
     * replays results already in storage instead of requesting them again, and the subject tab
     * comes from the right manager.
     */
    private boolean resumed;
    /**
     * Set once applySubjectData has run for the current course, so the VIP result can apply
     * immediately.
     */
    private boolean subjectLoaded;
    /**
     * Set when the VIP result arrives before the subjects are applied. The subject result then
     * applies without the delay and also asks for VIP recommendations.
     */
    private boolean focusPending;

    /**
     * Shared by every instance. It is incremented when a page saves its bundle and decremented on
     * revert. For example, opening page A and moving on to page B gives 1. When B is destroyed, 1
     * is above zero, so the shared data stays. Returning to A gives 0, so destroying A clears the
     * data.
     */
    private static int pageCount = 0;

    private ViewManagerListener viewManagerListener = new ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int id, int action, T data) {
            switch (id) {
                case LEFT_VIEW_ID:
                    switch (action) {
                        case ACTION_SHOW_DATA:
                            if ((data != null) && (data instanceof LearnParkModels.CourseBanner)) {
                                // Shows progress and hides the empty layout before the results
                                // arrive; the result handlers hide or show them again.
                                progressBar.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                currentCourse = (LearnParkModels.CourseBanner) data;

                                rightManager.setData(currentCourse);

                                // On resume the data is already stored, so the handler is called
                                // directly, VIP (4) before subjects (2). If subjects are not yet
                                // applied, this sets focusPending and the subject result applies
                                // without waiting.
                                if (resumed) {
                                    eventListener.processFeedback(4, "onResume", true, null);
                                    eventListener.processFeedback(2, "onResume", true, null);
                                } else {
                                    LearnCourseRequests.requestCourseVipList(currentCourse.courseSid, eventListener, 4);
                                    LearnCourseRequests.requestCourseDetail(currentCourse.courseSid, eventListener, 2);
                                }
                            }
                            break;
                        case ACTION_RIGHT_REFRESH:
                            rightManager.handleMessage(NewLearnParkRightViewManger.MSG_FOCUS_CONTENT, null);
                            break;
                        case ACTION_RESET:
                            // Clearing both flags and any delayed apply stops a result for the old
                            // course from being applied to the next one.
                            subjectLoaded = false;
                            focusPending = false;
                            handler.removeMessages(MSG_LOAD_SUBJECT);
                            rightManager.removeAllData();
                            break;
                    }
                    break;
                case RIGHT_VIEW_ID:
                    switch (action) {
                        case ACTION_LOAD_SUBJECT:
                            // The data is the page number to load; only page 1 shows the progress
                            // bar.
                            int pos =  (Integer) data;
                            if (pos == 1) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            emptyLayout.setVisibility(View.GONE);
                            requestSubjects(rightManager.getSubjectSid(), pos,NewLearnParkRightViewManger.PAGE_SIZE);
                            break;
                        case ACTION_FOCUS_LEFT:
                            leftManager.handleMessage(NewLearnParkLeftViewManager.LEFT_REFOCUS_TYPE, null);
                            break;
                    }
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SUBJECT:
                    applySubjectData();
                    break;
            }
        }
    };

    private EventParams.Feedback eventListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int req, String params, boolean isSuccess, T data) {
            switch (req) {
                case 1: // course list
                    // A missing or empty stored list opens the error dialog, which leaves the
                    // page; otherwise the left list is filled. Loading is hidden in both cases.
                    ArrayList<LearnParkModels.CourseBanner> courseList =
                            (ArrayList<LearnParkModels.CourseBanner>) CoreInitializer.getStorageManager().getMemoryData("KEY_NEW_LEARN_PARK_COURSE_DATA");
                    if ((courseList == null) || (courseList.size() == 0)) {
                        showRequestErrorDialog();
                    } else {
                        leftManager.setData(courseList);
                    }
                    LoadingUtil.hideLoading(activity);
                    break;
                case 2: // course subject list
                    // If the VIP result already arrived, subjects are applied now; otherwise after
                    // 500 ms, unless a VIP result in the meantime cancels the delay and applies
                    // them first.
                    if (focusPending) {
                        applySubjectData();
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_LOAD_SUBJECT, 500);
                    }
                    break;
                case 3: // programs of the selected subject
                    // Only handled for the course still focused. A success must carry the current
                    // subject's sid, so a late reply for another subject is ignored, while a
                    // failure always clears the progress bar.
                    if (isCurrentCourseValid()) {
                        if (!isSuccess || ((data != null) && TextUtils.equals((String) data, rightManager.getSubjectSid()))) {
                            Object o = CoreInitializer.getStorageManager().getMemoryData("KEY_NEW_LEARN_PARK_LIST_PROG");
                            if (o != null) {
                                // The stored map is keyed by subject sid; a missing key shows the
                                // empty layout.
                                boolean isEmptySubject = !((Map) o).containsKey(rightManager.getSubjectSid());
                                if (isEmptySubject) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            rightManager.handleMessage(NewLearnParkRightViewManger.MSG_REFRESH_TAGS, null);
                        }
                    }
                    break;
                case 4: // course vip list
                    if (isCurrentCourseValid()) {
                        if (subjectLoaded) {
                            // Subjects are already applied, so the pending delayed apply is
                            // dropped and they are applied again now, followed by the VIP
                            // recommendations.
                            handler.removeMessages(MSG_LOAD_SUBJECT);
                            applySubjectData();
                            rightManager.handleMessage(NewLearnParkRightViewManger.MSG_VIP_REC, null);
                        } else {
                            focusPending = true;
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void addViewManager(BasePage... views) {
        // Expects the left manager first and the right manager second.
        leftManager = (NewLearnParkLeftViewManager) views[0];
        rightManager = (NewLearnParkRightViewManger) views[1];
        leftManager.setViewManagerId(LEFT_VIEW_ID);
        rightManager.setViewManagerId(RIGHT_VIEW_ID);

        leftManager.registerEventListener(viewManagerListener);
        rightManager.registerEventListener(viewManagerListener);
    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
        progressBar = (ProgressBar) activity.findViewById(R.id.progress_bar);
        emptyLayout =activity.findViewById(R.id.poster_right_content_empty_layout);
        errorView = (CommonErrorView) activity.findViewById(R.id.view_right_error_view);
        errorView.setData(1, ResManager.getInstance().getString(R.string.content_empty), null);

        rootLayout = (FocusManagerLayout) activity.findViewById(R.id.course_root);
        rootLayout.setFindFirstFocusEnable(false);
    }

    @Override
    public void initViews() {
        if (AppRouterUtil.getCurrPageRouteUri() != null) {
            // The course list is requested only when the router reports a current page URI.
            LearnCourseRequests.requestCourseList(eventListener, 1);
        }
        StudyParadiseTracker.reportEvent("view", null, null, null, null, null, null,null, false);
    }

    @Override
    public <E> void onSaveBundle(E bundle) {
        super.onSaveBundle(bundle);
        resumed = false;
        if (leftManager != null) {
            leftManager.onSaveBundle(bundle);
        }
        if (rightManager != null) {
            rightManager.onSaveBundle(bundle);
        }
        pageCount++;
    }

    @Override
    public <E> void onRevertBundle(E bundle) {
        super.onRevertBundle(bundle);
        resumed = true;
        if (leftManager != null) {
            leftManager.onRevertBundle(bundle);
        }
        if (rightManager != null) {
            rightManager.onRevertBundle(bundle);
        }
        pageCount--;
    }

    @Override
    public void onDestroy() {
        Logger.getInstance().log(TAG, "onDestroy pageCount=" + pageCount);
        // Zero or below means no saved page of this kind is waiting to come back, so all five
        // shared keys are deleted.
        if (pageCount <= 0) {
            CoreInitializer.getStorageManager().deleteMemoryData("KEY_NEW_LEARN_PARK_COURSE_DATA");
            CoreInitializer.getStorageManager().deleteMemoryData("KEY_NEW_LEARN_PARK_LIST_PROG");
            CoreInitializer.getStorageManager().deleteMemoryData("KEY_NEW_LEARN_PARK_LIST_INFO");
            CoreInitializer.getStorageManager().deleteMemoryData("KEY_NEW_LEARN_PARK_VIP_DATA");
            CoreInitializer.getStorageManager().deleteMemoryData("KEY_NEW_LEARN_PARK_COURSE_SUBJECT_LIST_DATA");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        boolean handled = false;
        if (leftManager != null) {
            // Because of ||, the right manager gets the key only when the left one returned false,
            // and the base class only when neither handled it.
            handled = handled || leftManager.dispatchKeyEvent(e);
        }
        if (rightManager != null) {
            handled = handled || rightManager.dispatchKeyEvent(e);
        }
        handled = handled || super.dispatchKeyEvent(e);
        return handled;
    }

    private void requestSubjects(String sid, int pageNum, int limit) {
        // The page size is passed before the page number in this call.
        LearnCourseRequests.requestCourseSubjectList(sid, limit,pageNum, eventListener, 3);
    }

    private void applySubjectData() {
        if (isCurrentCourseValid()) {
            Map<String, ArrayList<LearnParkModels.SubjectItem>> mapItems = (Map<String, ArrayList<LearnParkModels.SubjectItem>>)
                    CoreInitializer.getStorageManager().getMemoryData("KEY_NEW_LEARN_PARK_COURSE_SUBJECT_LIST_DATA");
            subjectLoaded = true;
            // applySubjectData marks the subjects loaded even when the course has no entry, in
            // which case the empty layout is shown instead.
            if ((mapItems != null) && mapItems.containsKey(currentCourse.courseSid)) {
                ArrayList<LearnParkModels.SubjectItem> subjects = mapItems.get(currentCourse.courseSid);
                // After a resume, the tab saved in the right manager is used; otherwise the
                // subject matching the child's age is chosen.
                int pos = resumed ? rightManager.getTagViewSelectedPos() : findAgeSubjectIndex(subjects);
                rightManager.handleMessage(NewLearnParkRightViewManger.MSG_SUBJECT_LIST, pos);
            }  else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            if (focusPending) {
                rightManager.handleMessage(NewLearnParkRightViewManger.MSG_VIP_REC, null);
            }
            // Cleared so later course changes request data again and use the age match.
            resumed = false;
            updateEmptyState();
        }
    }

    private void updateEmptyState() {
        Map<String, ArrayList<LearnParkModels.SubjectItem>> mapItems = (Map<String, ArrayList<LearnParkModels.SubjectItem>>)
                CoreInitializer.getStorageManager().getMemoryData("KEY_NEW_LEARN_PARK_COURSE_SUBJECT_LIST_DATA");
        ArrayList<LearnParkModels.SubjectItem> subjects=null;
        if (mapItems != null) {
           subjects = mapItems.get(currentCourse.courseSid);
        }
        Map<String, ArrayList<?>> mapVipItems = (Map<String, ArrayList<?>>)
                CoreInitializer.getStorageManager().getMemoryData("KEY_NEW_LEARN_PARK_VIP_DATA");
        ArrayList<?> vips = null;
        if (mapVipItems != null) {
             vips = mapVipItems.get(currentCourse.courseSid);
        }

        // Hides both the empty layout and the progress bar only when the course has no subjects
        // but does have VIP items.
        if((subjects == null || subjects.size() == 0)
                && vips != null && vips.size() > 0){
            emptyLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private boolean isCurrentCourseValid() {
        int pos = leftManager.getViewPos();
        ArrayList<LearnParkModels.CourseBanner> courseList =
                (ArrayList<LearnParkModels.CourseBanner>) CoreInitializer.getStorageManager().getMemoryData("KEY_NEW_LEARN_PARK_COURSE_DATA");
        // True only when a course is being shown, the left position is within the stored list, and
        // that entry has the same sid. Result handlers use this to drop replies that arrive after
        // focus has moved.
        return (courseList != null) && (currentCourse != null) && (pos < courseList.size())
                && (courseList.get(pos) != null) && TextUtils.equals(currentCourse.courseSid, courseList.get(pos).courseSid);
    }

    // picks the subject whose age range (given in months) contains the child's age in years
    private int findAgeSubjectIndex(ArrayList<LearnParkModels.SubjectItem> subjects) {
        int pos = 0;
        if (subjects != null) {
            DataConstants.AccountInfo info = AccountManager.getInstance().getBabyAccountInfo();
            int age = -1;
            if (info != null) {
                // Only the text before the first occurrence of the years string is parsed. If the
                // text starts with that string, end is 0 and age stays -1. A non-numeric prefix
                // throws, which is caught and leaves -1.
                String strAge = info.mail;
                try {
                    if (strAge.contains(ResManager.getInstance().getString(com.hm.playsdk.R.string.age_years))) {
                        int end = strAge.indexOf(ResManager.getInstance()
                                .getString(com.hm.playsdk.R.string.age_years));
                        if (end > 0) {
                            age = Integer.valueOf(strAge.substring(0, end));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    age = -1;
                }
            }

            // An unknown age falls through and returns 0.
            if (age >= 0) {
                for (int i = 0; i < subjects.size(); i++) {
                    LearnParkModels.SubjectItem subject = subjects.get(i);
                    // A subject with both bounds 0 ends the search and returns 0, not its own
                    // index.
                    if ((subject.ageBegin == 0) && (subject.ageEnd == 0)) {
                        return pos;
                    }

                    // Integer division turns months into whole years, and the upper bound is
                    // exclusive. For example, ageBegin 36 and ageEnd 72 give years 3 to 6,
                    // matching ages 3, 4 and 5. If no subject matches, 0 is returned.
                    int startAge = subject.ageBegin / 12;
                    int endAge = subject.ageEnd / 12;
                    if ((age >= startAge) && (age < endAge)) {
                        return i;
                    }
                }
            }
        }
        return pos;
    }

    private void showRequestErrorDialog() {
        // Pressing OK and cancelling the dialog both go back from the page.
        new PopupDialog.Builder(activity)
                .setMessage(ResManager.getInstance().getString(R.string.dialog_request_error))
                .setPositiveButton(ResManager.getInstance().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExtraBackRouter.goBack();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ExtraBackRouter.goBack();
                    }
                }).show();
    }
}
