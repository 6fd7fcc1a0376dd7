/*
 * Renders the course detail grid: a header showing course info or a title, above a three-column
 * grid of subjects that loads pages of 50 on demand. setData fills the header from the route uri
 * and the shared memory store, then attaches the adapter and listeners and focuses either a saved
 * position or the first item. When the scroll state is 0, the scroll listener works out which
 * pages are on screen and requests the ones missing from the source's memory map; the feedback
 * only refreshes the adapter. Item clicks either start a membership charge or route to the subject
 * page, and rights updates clear the memory store and reload page 1.
 */
package com.app.basic.myCourse.detail.manager;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.app.basic.myCourse.detail.request.CourseRequests;
import com.app.basic.myCourse.detail.view.CourseAdapter;
import com.app.basic.myCourse.detail.view.KidsCourseDetailHeader;
import com.app.basic.myCourse.report.TrackingReporter;
import com.app.basic.myCourse.model.CourseConstants;
import com.app.basic.myCourse.network.CourseHttpRequest;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.baseView.widget.FocusExtGridView;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.DefaultValues;
import com.lib.view.widget.scroll.FocusScrollListener;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

import java.util.Map;

public class CourseDetailViewManager extends BasePage implements KidsCourseDetailHeader.EventClickListener, MemberTypes.RightsListener {
    public final String TAG = "CourseDetailViewManager";
    private FocusManagerLayout focusLayout;
    private KidsCourseDetailHeader header;
    private FocusExtGridView gridView;
    private CourseAdapter adapter;
    private CourseConstants.Course courseData;
    /**
     * Set by onRevertBundle and cleared by restoreFocus, so a saved position is applied once, on
     * the next setData.
     */
    private boolean needRestore = false;
    /**
     * Recomputed on each scroll check from the adapter count; pages above it are never requested
     * by the scroll listener.
     */
    private int pageLimit = 1;
    /**
     * Must equal the page size used for requests, or the page numbers derived from grid positions
     * would not line up with the stored pages.
     */
    private int pageSize = 50;
    private String linkValue = "";
    private String from;
    private String title;

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // All setup, the rights listener included, happens only when the root is a
        // FocusManagerLayout; otherwise header and gridView stay unset, and the later calls assume
        // they are set.
        if (view instanceof FocusManagerLayout) {
            focusLayout = (FocusManagerLayout) view;
            focusLayout.setClipChildren(false);
            header = new KidsCourseDetailHeader(view.getContext());
            header.setOnEventClickListener(this);
            gridView = (FocusExtGridView) view.findViewById(R.id.course_detail_recyclerview);
            configureGrid();
            // Registered here and removed in onSaveBundle and onDestroy.
            MemberManager.getInstance().addRightsListener(this);
        }
    }

    private void configureGrid() {
        // Widths and spacings go through ScaleUtil.scale; the 260 top preview length is the same
        // offset that focusFirstItem uses.
        gridView.setNumColumns(3);
        gridView.setColumnWidth(ScaleUtil.scale(528));
        gridView.setHasChildOverlappingRendering(true);
        gridView.setVerticalSpacing(ScaleUtil.scale(36));
        gridView.setHorizontalSpacing(ScaleUtil.scale(36));
        gridView.setPreviewTopLength(ScaleUtil.scale(260));
        gridView.setPreviewBottomLength(ScaleUtil.scale(50));
        gridView.setIgnoreEdgeTopLength(0);
        gridView.setClipChildren(false);
    }

    @Override
    public <T> void setData(T data) {
        Uri uri = AppRouterUtil.getCurrPageRouteUri();
        if (uri != null) {
            // This linkValue comes from the linkValue query parameter, and loadData and the
            // change-course request both send it.
            linkValue = uri.getQueryParameter("linkValue");
            from = uri.getQueryParameter("from");
            // For finished sources the VIP entry is hidden and the header shows only the route
            // title, which item clicks later prefix to subject names.
            if ("completed".equals(from) || "finished".equals(from)) {
                header.setVipVisible(false);
                title = uri.getQueryParameter("title");
                header.setData(title);
            } else if ("current".equals(from)) {
                // A missing store entry leaves courseData null, which turns off charging, setting
                // the current course and the course-based routing further down.
                courseData = (CourseConstants.Course) CoreInitializer.getStorageManager().getMemoryData("key_current_course_data");
                header.setData(courseData);
            } else {
                courseData = (CourseConstants.Course) CoreInitializer.getStorageManager().getMemoryData("KEY_NORMAL_COURSE_DATA");
                header.setData(courseData);
            }
        }
        adapter = new CourseAdapter(from);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnScrollListener(scrollListener);
        // The header becomes grid position 0, which is why item positions are shifted by
        // getHeaderViewsCount and why focusFirstItem selects position 1.
        gridView.addHeaderView(header, null, true);
        gridView.setAdapter(adapter);
        // Runs after the adapter is set, so the selection refers to real rows.
        restoreFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On a DPAD_UP press the header is marked selected if it lacks focus, but the event is
        // still passed on, so this method never consumes the key itself.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) {
                if (header != null && !header.hasFocus()) {
                    header.setSelected(true);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private FocusScrollListener scrollListener = new FocusScrollListener(true, true, new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Pages are checked only for scroll state 0; other states do nothing.
            if (scrollState == 0) {
                // Page numbers start at 1. With pageSize 50, first visible position 48, 9 children
                // and 1 header, firstPage is 48/50+1 = 1 and lastPage is (48+9-1)/50+1 = 2; the
                // header count is subtracted only for lastPage.
                int firstPage = gridView.getFirstVisiblePosition() / pageSize + 1;
                int lastPage = (gridView.getFirstVisiblePosition() + gridView.getChildCount() - gridView.getHeaderViewsCount()) / pageSize + 1;
                // pageLimit is the number of pages that the course's subjects fill.
                pageLimit = (adapter.getCount() + pageSize - 1) / pageSize;
                // Ceiling division: 120 subjects give (120+49)/50 = 3 pages. An empty adapter
                // gives 0, so every firstPage returns here.
                if (firstPage > pageLimit) {
                    return;
                }
                Map memoryData;
                // Reads the same store key the page manager uses for this source; when there is no
                // map at all nothing is requested.
                if ("completed".equals(from) || "finished".equals(from)) {
                    memoryData = (Map) CoreInitializer.getStorageManager().getMemoryData("key_finished_course_subjects");
                } else if ("current".equals(from)) {
                    memoryData = (Map) CoreInitializer.getStorageManager().getMemoryData("KEY_COURSE_SUBJECT_DATA");
                } else {
                    memoryData = (Map) CoreInitializer.getStorageManager().getMemoryData("KEY_NORMAL_COURSE_SUBJECT_DATA");
                }
                if (memoryData != null) {
                    // When one page fills the screen only that page is fetched. Otherwise the
                    // missing first page is requested, then the missing last page if it is within
                    // pageLimit, and, when the range spans three or more pages, the page after the
                    // last one if it is within pageLimit.
                    if (firstPage == lastPage && memoryData.get(firstPage) == null) {
                        loadData(firstPage);
                    } else {
                        if (memoryData.get(firstPage) == null) {
                            loadData(firstPage);
                        }
                        if (memoryData.get(lastPage) == null
                                && lastPage <= pageLimit) {
                            loadData(lastPage);
                        }
                        if (lastPage - firstPage > 1
                                && (lastPage + 1) <= pageLimit) {
                            loadData(lastPage + 1);
                        }
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    });

    /**
     * Chooses the request the same way as the page manager's loadData but sends this class's
     * linkValue; replies go to the listener below, not back to the page manager.
     */
    public void loadData(int page) {
        if ("completed".equals(from) || "finished".equals(from)) {
            CourseRequests.requestFinishedCourseSubjects(from, linkValue, page, pageSize, feedbackListener);//已完课调此接口
        } else if ("current".equals(from)) {  //当前课
            CourseHttpRequest.requestCurrentCourse(null, feedbackListener, -1, page, pageSize);
        } else {  //正常课调此接口
            CourseHttpRequest.requestSubjectList(linkValue, page, pageSize, feedbackListener);
        }
    }

    private EventParams.Feedback feedbackListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int code, String msg, boolean isCache, T data) {
            // Only cached results refresh the grid; all other results are ignored here.
            if (isCache && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Grid position and top offset of the last clicked item, saved to the bundle and read back
     * from it.
     */
    private int firstPos = 0;
    private int offset = 0;

    private void restoreFocus() {
        if (needRestore) {
            needRestore = false;
            // The focus step is posted so the child lookup runs after the grid has laid out the
            // restored position.
            gridView.setSelectionFromTop(firstPos, offset);
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // The child index is the adapter position minus the first visible position:
                    // firstPos 12 with position 9 at the top gives child 3. If that child is not
                    // on screen, focus is left as it is.
                    View anchorView = gridView.getChildAt(firstPos - gridView.getFirstVisiblePosition());
                    if (null != anchorView) {
                        focusLayout.setFocusedView(anchorView, View.FOCUS_DOWN);
                    }
                }
            });
        } else {
            focusFirstItem();
        }
    }

    private void focusFirstItem() {
        // Position 1 is the first subject because the header holds position 0; it is placed 260
        // scaled pixels from the top.
        gridView.setSelectionFromTop(1, ScaleUtil.scale(260));
        gridView.post(new Runnable() {
            @Override
            public void run() {
                if (gridView.getSelectedView() != null) {
                    // The selected row is resolved to the view that should take focus before it is
                    // handed to the focus layout.
                    View view = gridView.resolveFocusTarget(gridView.getSelectedView());
                    if (null != view) {
                        focusLayout.setFocusedView(view, View.FOCUS_DOWN);
                    }
                }
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position and top are stored before routing so that a later save and restore returns
            // to this item.
            firstPos = position;
            offset = view.getTop();
            if (gridView.getLastSelectedView() != view) {
                gridView.setLastSelectedView(view);
            }
            // The adapter index leaves out the header: position 4 with one header reads item 3.
            CourseConstants.CourseSubject data = (CourseConstants.CourseSubject) adapter.getItem(position - gridView.getHeaderViewsCount());
            if (data != null) {
                // memberStatus -1 or 0 starts a charge for the subject's product code instead of
                // opening it; any other status, or no member info, opens the subject.
                if (data.memberInfo != null && (-1 == data.memberInfo.memberStatus || 0 == data.memberInfo.memberStatus)) {
                    MemberTypes.ChargeParams chargeParams = new MemberTypes.ChargeParams();
                    chargeParams.memberCode = data.productCode;
                    MemberManager.getInstance().charge(chargeParams);
                    TrackingReporter.reportLinkClick(58, data.productCode);
                } else {
                    BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
                    // For finished sources the title and course sid come from the route and the
                    // link type is fixed at 101; otherwise they come from courseData, and with
                    // null courseData only the main subject and link value are set.
                    if ("completed".equals(from)
                            || "finished".equals(from)) {
                        builder.setTitle(title + "-" + data.name);
                        builder.setCourseSid(linkValue);
                        builder.setProductCode(data.productCode);
                        builder.setLinkType(101);
                    } else if (courseData != null) {
                        builder.setTitle(courseData.name + "-" + data.name);
                        builder.setCourseSid(courseData.courseSid);
                        builder.setLinkType(data.linkType);
                        builder.setProductCode(data.productCode);
                    }
                    builder.setMainSubject(data.mainSubject);
                    builder.setLinkValue(data.courseSubjectSid);
                    // Routes from the top activity, not from this page's view.
                    AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());
                    TrackingReporter.reportLinkClick(data.linkType, data.courseSubjectSid);
                }
            }
        }
    };


    @Override
    public <T> void onSaveBundle(T bundle) {
        super.onSaveBundle(bundle);
        if (bundle instanceof Bundle) {
            ((Bundle) bundle).putInt("firstPos", firstPos);
            ((Bundle) bundle).putInt("offset", offset);
        }
        // The rights listener is removed on save, and only bindView adds it back.
        MemberManager.getInstance().removeRightsListener(this);
    }

    @Override
    public <T> void onRevertBundle(T bundle) {
        super.onRevertBundle(bundle);
        if (bundle instanceof Bundle) {
            // This only marks the position for restoreFocus, and nothing moves until setData runs;
            // missing keys read as 0.
            needRestore = true;
            firstPos = ((Bundle) bundle).getInt("firstPos");
            offset = ((Bundle) bundle).getInt("offset");
        }
    }

    @Override
    public void onVipChargeClicked() {
        // Does nothing when the course or its member info is missing.
        if (courseData != null && courseData.memberInfo != null) {
            MemberTypes.ChargeParams chargeParams = new MemberTypes.ChargeParams();
            chargeParams.memberCode = courseData.memberInfo.code;
            MemberManager.getInstance().charge(chargeParams);
            TrackingReporter.reportLinkClick(0, chargeParams.memberCode);
        }
    }

    @Override
    public void onCourseSetCurrentClicked() {
        if (courseData != null) {
            // vipType 0 or 1 goes straight to the confirmation dialog. Any other type needs member
            // info, and the dialog opens only when its code is empty or supported by
            // MemberManager; otherwise the check-error toast is shown.
            if (courseData.vipType != 0 && 1 != courseData.vipType) {
                if (courseData.memberInfo != null) {
                    String memberCode = courseData.memberInfo.code;
                    if (!TextUtils.isEmpty(memberCode)
                            && !MemberManager.getInstance().isSupported(memberCode)) {
                        DefaultValues.showToast(R.string.member_subject_detail_changed_course_check_error);
                    } else {
                        showChangeCourseDialog();
                    }
                } else {
                    DefaultValues.showToast(R.string.member_subject_detail_changed_course_check_error);
                }
            } else {//非vip课
                showChangeCourseDialog();
            }
        }
    }

    private void showChangeCourseDialog() {
        // The message is filled with the course name, or with an empty string when courseData is
        // null.
        new PopupDialog.Builder(PageManager.getInstance().getTopActivity())
                .setTitle(ResManager.getInstance().getString(R.string.dialog_title_prompt))
                .setMessage(String.format(ResManager.getInstance().getString(R.string.member_subject_detail_changed_course_dialog), courseData != null ? courseData.name : ""))
                .setNegativeButton(ResManager.getInstance().getString(R.string.common_cancel_btn), null)
                .setPositiveButton(ResManager.getInstance().getString(R.string.common_ok_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming sends the main course request with linkValue and "0", and
                        // reports the click at once, before any reply arrives.
                        CourseRequests.requestMainCourse(linkValue, "0", new EventParams.Feedback() {
                            @Override
                            public <T> void processFeedback(int code, String msg, boolean isCache, T data) {
                                // A reply that arrives with no top activity is only logged.
                                // Otherwise status 200 shows the success toast, 4501 and 4502 the
                                // check-error toast, and any other status the failure toast;
                                // replies whose data is not an EventResult show nothing.
                                if (PageManager.getInstance().getTopActivity() == null) {
                                    Logger.getInstance().log(TAG, "Change course back with page finished");
                                } else if (data != null && data instanceof EventResult) {
                                    int eStatus = ((EventResult) data).status;
                                    if (eStatus == 200) {
                                        DefaultValues.showToast(R.string.member_subject_detail_changed_course_sucess_toast);
                                    } else if (eStatus == 4501 || eStatus == 4502) {
                                        DefaultValues.showToast(R.string.member_subject_detail_changed_course_check_error);
                                    } else {
                                        DefaultValues.showToast(R.string.member_subject_detail_changed_course_failed_toast);
                                    }
                                }
                            }
                        });
                        TrackingReporter.reportLinkClick(0, "设为当前课程");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only cancelling shows the set-failed toast; the negative button has no
                        // listener.
                        DefaultValues.showToast(R.string.kids_course_set_failed);
                    }
                }).setFocusIndex(0).show();
    }

    /**
     * Set by rights event 2, cleared by event 3, and read by handleAccountResume.
     */
    private boolean needsReload;//账号恢复时是否刷新头部数据

    /**
     * 权益变化后刷新数据
     *
     * @param right  权益事件
     */
    @Override
    public void onRightsUpdate(int right) {
        // Event 3 hides the member status, refocuses the first item and reloads page 1 with no
        // later header refresh. Event 2 leaves the header refresh to handleAccountResume and
        // reloads page 1. Other values are ignored.
        if (3 == right) {
            needsReload = false;
            header.setMemberStatusVisible(false);
            focusFirstItem();
            // The cache is cleared before loading, so the scroll listener treats every page as
            // missing again.
            clearCourseCache();
            loadData(1);
        } else if (2 == right) {
            needsReload = true;
            clearCourseCache();
            loadData(1);
        }

    }

    private void clearCourseCache() {
        // Current-course entries are dropped only for the current source and the others always
        // are, matching the page manager's onDestroy.
        if ("current".equals(from)) {
            CoreInitializer.getStorageManager().deleteMemoryData("KEY_COURSE_SUBJECT_DATA");
            CoreInitializer.getStorageManager().deleteMemoryData("key_current_course_data");
        }
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_NORMAL_COURSE_SUBJECT_DATA");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_NORMAL_COURSE_DATA");
        CoreInitializer.getStorageManager().deleteMemoryData("key_finished_course_subjects");
        CoreInitializer.getStorageManager().deleteMemoryData("key_total_count_subject");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gridView != null) {
            // Listeners are detached from the grid before the fields are nulled.
            gridView.setOnScrollListener(null);
            gridView.setOnItemClickListener(null);
        }
        itemClickListener = null;
        scrollListener = null;
        if (header != null) {
            header.setOnEventClickListener(null);
        }
        MemberManager.getInstance().removeRightsListener(this);
    }

    public void handleAccountResume() {
        // Runs only after rights event 2. The header is reloaded from the store for current or
        // normal sources only, and is left unchanged when the entry is missing.
        if (needsReload) {
            focusFirstItem();
            CourseConstants.Course course = null;
            if ("current".equals(from)) {
                course = (CourseConstants.Course) CoreInitializer.getStorageManager().getMemoryData("key_current_course_data");
            } else if ("normal".equals(from)) {
                course = (CourseConstants.Course) CoreInitializer.getStorageManager().getMemoryData("KEY_NORMAL_COURSE_DATA");
            }
            if (course != null) {
                header.setData(course);
            }
        }
    }
}
