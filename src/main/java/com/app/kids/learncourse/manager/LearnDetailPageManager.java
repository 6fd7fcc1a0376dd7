/*
 * Runs a course detail screen made of a left and a right pane. Both panes report events to one
 * shared listener, but only right-pane events are acted on. initViews requests the subject list
 * and hands it to the left pane; the subject at the left pane's current position goes to the right
 * pane. When the right pane reports a loaded subject, page one of its content is requested for the
 * subject's first tag. Request callbacks ignore their arguments and read results from the storage
 * manager's in-memory data by string key. Those keys are deleted again in onDestroy.
 */
package com.app.kids.learncourse.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.app.kids.R;
import com.app.kids.learncourse.model.ContentItem;
import com.app.kids.learncourse.model.SubjectInfo;
import com.app.kids.learncourse.request.LearnCourseRequests;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.baseView.widget.ProgressBar;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.ExtraBackRouter;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.Map;

public class LearnDetailPageManager extends BasePageManager<BasePage> {

    private static final String TAG = "LearnDetailPageManager";
    private LearnDetailLeftViewManager leftViewManager;
    private LearnDetailRightViewManager rightViewManager;
    /**
     * Ids assigned in addViewManager; the listener switches on them to tell which pane sent an
     * event.
     */
    public static final int LEFT_VIEW_MANAGER_ID = 17;
    public static final int RIGHT_VIEW_MANAGER_ID = 18;
    /**
     * Event codes the listener switches on for the right pane.
     */
    public static final int EVENT_DATA_LOADED = 100000; // 数据加载完成
    public static final int EVENT_FOCUS_FIRST_TAG = 100001; // 侧边栏聚焦第一个筛选标签
    public static final int EVENT_REMOVE_ALL_DATA = 24; // 清除所有数据
    private Activity activity;
    private ProgressBar progressBar;
    private FocusManagerLayout focusManagerLayout;

    /**
     * Left-pane events and unknown ids fall through without effect.
     */
    private BasePageManager.ViewManagerListener viewManagerListener = new BasePageManager.ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int uniqueId, int event, T object) {
            switch (uniqueId) {
                case RIGHT_VIEW_MANAGER_ID:
                    switch (event) {
                        case EVENT_REMOVE_ALL_DATA:
                            rightViewManager.removeAllData();
                            break;
                        case EVENT_DATA_LOADED:
                            // A loaded subject is shown at once, then page FIRST_PAGE of its
                            // content is requested with the first tag's fullName. A subject with
                            // no tags, or a null first tag, triggers no content request.
                            if (object instanceof SubjectInfo) {
                                final SubjectInfo subjectInfo = (SubjectInfo) object;
                                rightViewManager.setData(subjectInfo);
                                if (subjectInfo.tags != null && subjectInfo.tags.size() > 0
                                        && subjectInfo.tags.get(0) != null) {
                                    loadCourseDetail(subjectInfo.subjectSid, subjectInfo.tags.get(0).fullName,
                                            LearnDetailRightViewManager.FIRST_PAGE, LearnDetailRightViewManager.PAGE_SIZE);
                                }
                            }
                            break;
                        case EVENT_FOCUS_FIRST_TAG:
                            final FocusRecyclerView recyclerView = rightViewManager.getContentTagRecyclerView();
                            // Posted so the lookup of position 0 runs after the tag list has
                            // handled pending layout, rather than during the event.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    View tagView = recyclerView.getViewByPosition(0);
                                    focusManagerLayout.setFocusedView(tagView, View.FOCUS_DOWN);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    break;
                case LEFT_VIEW_MANAGER_ID:
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void addViewManager(BasePage... views) {
        // Callers must pass the left pane first and the right pane second. Any other order fails
        // the cast, and fewer than two views throws an index exception.
        leftViewManager = (LearnDetailLeftViewManager) views[0];
        rightViewManager = (LearnDetailRightViewManager) views[1];
        leftViewManager.setViewManagerId(LEFT_VIEW_MANAGER_ID);
        rightViewManager.setViewManagerId(RIGHT_VIEW_MANAGER_ID);
        leftViewManager.registerEventListener(viewManagerListener);
        rightViewManager.registerEventListener(viewManagerListener);
    }

    @Override
    public void bindActivity(Activity act) {
        activity = act;
        // Must run before initViews, which shows and hides this progress bar.
        progressBar = (ProgressBar) activity.findViewById(R.id.progress_bar);
        focusManagerLayout = (FocusManagerLayout) activity.findViewById(R.id.course_root);
        // Automatic first-focus is turned off; focus is placed explicitly through setFocusedView,
        // as in the focus-first-tag event.
        focusManagerLayout.setFindFirstFocusEnable(false);
    }

    @Override
    public void initViews() {
        Uri uri = AppRouterUtil.getCurrPageRouteUri();
        // Without a route URI nothing is requested and the progress bar is never shown.
        if (uri == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        String params = uri.getQueryParameter("courseSid");
        LearnCourseRequests.requestSubjectInfo(params, new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int i, String s, boolean b, T t) {
                progressBar.setVisibility(View.GONE);
                // Results come from memory data, not the callback parameters; a missing or empty
                // list shows the error dialog.
                ArrayList<SubjectInfo> subjectInfos = (ArrayList<SubjectInfo>) CoreInitializer.getStorageManager()
                        .getMemoryData("LEARN_COURSE_SUBJECT_DATA");
                if (subjectInfos == null || subjectInfos.size() == 0) {
                    showRequestErrorDialog();
                    return;
                }
                leftViewManager.setData(subjectInfos);
                // The left pane's position picks the subject for the right pane. A position past
                // the list end, or a null entry, leaves the right pane unset.
                int pos = leftViewManager.getViewPos();
                if (pos < subjectInfos.size() && subjectInfos.get(pos) != null) {
                    rightViewManager.setData(subjectInfos.get(pos));
                }
            }
        });
    }

    @Override
    public <E> void onSaveBundle(E e) {
        super.onSaveBundle(e);
        // Null checks let save and restore run even if addViewManager was never called.
        if (leftViewManager != null) {
            leftViewManager.onSaveBundle(e);
        }
        if (rightViewManager != null) {
            rightViewManager.onSaveBundle(e);
        }
    }

    @Override
    public <E> void onRevertBundle(E e) {
        super.onRevertBundle(e);
        if (leftViewManager != null) {
            leftViewManager.onRevertBundle(e);
        }
        if (rightViewManager != null) {
            rightViewManager.onRevertBundle(e);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isDispatched = false;
        if (leftViewManager != null) {
            isDispatched = leftViewManager.dispatchKeyEvent(event);
        }
        if (isDispatched) {
            return true;
        }

        if (rightViewManager != null) {
            isDispatched = rightViewManager.dispatchKeyEvent(event);
        }
        if (isDispatched) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Confirming and cancelling the dialog both route back, so the page is left either way.
     */
    private void showRequestErrorDialog() {
        PopupDialog.Builder dialogBuilder = new PopupDialog.Builder(activity);
        dialogBuilder.setTitle(ResManager.getInstance().getString(R.string.dialog_request_error))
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

    /**
     * page is final because the callback uses it as the key into the page map. The tagSid argument
     * carries a tag's fullName.
     */
    private void loadCourseDetail(String subjectSid, String tagSid, final int page, int pageSize) {
        progressBar.setVisibility(View.VISIBLE);
        LearnCourseRequests.requestFilters(subjectSid, tagSid, pageSize, page, new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int i, String s, boolean b, T t) {
                progressBar.setVisibility(View.GONE);
                Map<Integer, ArrayList<ContentItem>> map = (Map<Integer, ArrayList<ContentItem>>) CoreInitializer
                        .getStorageManager().getMemoryData("LEARN_COURSE_DETAIL_DATA");
                // The progress bar is hidden even when the requested page is missing, and in that
                // case the right pane is left as it was.
                if (map == null || map.get(page) == null) {
                    return;
                }
                rightViewManager.setData(map.get(page));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every cached key so a later visit to the screen starts without this visit's
        // data.
        CoreInitializer.getStorageManager().deleteMemoryData("LEARN_COURSE_DETAIL_DATA");
        CoreInitializer.getStorageManager().deleteMemoryData("LEARN_COURSE_DETAIL_COUNT");
        CoreInitializer.getStorageManager().deleteMemoryData("LEARN_COURSE_SUBJECT_DATA");
        CoreInitializer.getStorageManager().deleteMemoryData("LEARN_COURSE_TITLE_DATA");
    }
}
