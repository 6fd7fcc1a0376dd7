/*
 * Shows a kids' course page as a focusable grid inside a vertical scroll layout, with a header
 * above the grid and, on the current-course site only, a banner footer below it. The site code in
 * pageInfo, delivered by the bind message in handleMessage, chooses the header content, the
 * adapter and the grid style, and decides where a clicked course, subject, package or lesson is
 * routed and how the click is reported. When scrolling goes idle, visible positions become 1-based
 * pages of PAGE_SIZE items, and any uncached page is requested through the listener. Focus area,
 * clicked row and scroll offsets are saved to a Bundle and restored on resume, and member-rights
 * updates clear cached data so the next bind redraws the page. pageInfo must be set before setData
 * runs, because setData reads its code.
 */
package com.app.basic.myCourse.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.app.basic.R;
import com.app.basic.myCourse.adapter.MyLessonCourseAdapter;
import com.app.basic.myCourse.adapter.PackageAdapter;
import com.app.basic.myCourse.adapter.SubjectAdapter;
import com.app.basic.myCourse.model.CourseConstants;
import com.app.basic.myCourse.report.TrackingReporter;
import com.app.basic.myCourse.view.KidsSubjectFooterView;
import com.app.basic.myCourse.view.KidsSubjectHeadView;
import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusScrollLinearLayout;
import com.hm.playsdk.request.CourseTaskManager;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.baseView.widget.FocusExtGridView;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.CollectionUtils;
import com.lib.util.StorageUtil;
import com.lib.view.widget.dialog.PopupDialog;
import com.lib.view.widget.scroll.FocusScrollListener;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements the footer-click, header VIP-charge and rights-update callbacks, so the footer, the
 * header and MemberManager all report back into this page.
 */
public class KidsCoursePosterViewManager extends BasePage implements
        KidsSubjectFooterView.OnFooterEventListener, KidsSubjectHeadView.VipChargeListener, MemberTypes.RightsListener {
    public static final String TAG = "KidsCoursePosterViewManager";
    /**
     * Passed as the first argument of listener.handleViewManager; MSG_LOAD_PAGE and
     * MSG_RIGHTS_CHANGED go as the second.
     */
    public static final int MSG_VIEW_UPDATE = 258;

    /**
     * Sent by loadPage, with the 1-based page number as the payload.
     */
    public static final int MSG_LOAD_PAGE = 517; // 拉取我的课程页面数据
    public static final int MSG_LOAD_COURSE = 518;
    /**
     * Sent by onRightsUpdate with false for a full rights change and true for a partial one.
     */
    public static final int MSG_RIGHTS_CHANGED = 519; // 会员权益更新后刷新页面

    /**
     * Captured in bindView; used to build the footer and to route finished-course subjects.
     */
    private Context context;

    /**
     * 根布局
     */
    protected FocusFrameLayout rootLayout;

    /**
     * Grid适配器
     */
    private BaseAdapter adapter;

    /**
     * Items per page; the scroll listener divides adapter positions by this value to get 1-based
     * page numbers.
     */
    public static int PAGE_SIZE = 50;

    private FocusScrollLinearLayout scrollLayout;
    private FocusExtGridView gridView;

    /**
     * Area that held focus when the page was left (header, content or footer tag); handleOnResume
     * branches on it to choose what to refocus.
     */
    private String focusTag = CONTENT_TAG;
    /**
     * 头部视图
     */
    private KidsSubjectHeadView headView;

    /**
     * 底部视图
     */
    private KidsSubjectFooterView footerView;
    /**
     * Index of the last clicked footer banner, used to focus that banner again on restore.
     */
    private int footerPosition = 0;
    /**
     * Current site filter, replaced on each bind message; its code string selects the header,
     * adapter, grid style, routing and key handling.
     */
    private CourseConstants.FilterChoice pageInfo;

    private static final String HEADER_TAG = "TAG_HEADER";
    private static final String FOOTER_TAG = "TAG_FOOTER";
    private static final String CONTENT_TAG = "TAG_CONTENT";

    /**
     * Bundle keys for the restore state written in onSaveBundle and read in onRevertBundle;
     * clickedPosition is stored under EMPTY_KEY.
     */
    static final String EMPTY_KEY = "";
    static final String CONTENT_SCROLL_KEY = "KEY_CONTENT_SCROLL";
    static final String CONTENT_CLICK_KEY = "KEY_CONTENT_CLICK";
    static final String FRAME_SCROLL_KEY = "KEY_FRAME_SCROLL";
    static final String FOOTER_POS_KEY = "KEY_FOOTER_POS";

    /**
     * 点击课程后的路由，已完结页跳转课程详情，其他页按课程链接跳转
     */
    private void routeToCourse(CourseConstants.Course course) {
        if (null == course) {
            return;
        }

        if ("site_course_done".equals(pageInfo.code)) {
            BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
            builder.setFrom("completed");
            builder.setTitle(course.name);
            builder.setSid(course.courseSid);
            builder.setLinkType(100);
            AppRouterUtil.routerTo(rootLayout.getContext(), builder.build());
        } else {
            BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
            builder.setSid(course.linkValue);
            builder.setLinkType(course.linkType);
            // The source is "current" only when a course task exists and its courseSid matches
            // this course; otherwise it is "normal".
            if (!(CourseTaskManager.getInstance().getTask() == null) && course.courseSid.equals(CourseTaskManager.getInstance().getTask().courseSid)) {
                builder.setFrom("current");
            } else {
                builder.setFrom("normal");
            }

            AppRouterUtil.routerTo(rootLayout.getContext(), builder.build());

            // 埋点
            TrackingReporter.reportCourseClick(course.courseSid, getSiteTypeLabel(pageInfo.code), course.linkValue, course.linkType);
        }
    }

    /**
     * Routes a subject tile. On the current-course site, a subject whose memberInfo status is -1
     * or 0 opens a member charge for its productCode instead of navigating; any other status
     * navigates with the parent course id, the title "course-subject" and the subject's episode
     * and link data. For example, a course "Math" and a subject "Lesson 1" give the title
     * "Math-Lesson 1". Every other site routes with fixed link type 101 and source "completed".
     */
    private void routeToSubject(CourseConstants.CourseSubject subject) {
        if (null == subject) {
            return;
        }

        if ("site_course_curr".equals(pageInfo.code)) {
            BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
            if (subject.memberInfo != null && (-1 == subject.memberInfo.memberStatus || subject.memberInfo.memberStatus == 0)) {
                MemberTypes.ChargeParams params = new MemberTypes.ChargeParams();
                params.memberCode = subject.productCode;
                MemberManager.getInstance().charge(params);
                // 埋点上报(会员信息)
                TrackingReporter.reportCourseClick(currentCourseId(), getSiteTypeLabel(pageInfo.code), subject.productCode, 58);
            } else {
                builder.setCourseSid(currentCourseId());
                builder.setTitle(currentCourseName() + "-" + subject.name);
                builder.setMainSubject(subject.mainSubject);
                builder.setEpisode(subject.episode);
                builder.setSid(subject.courseSubjectSid);
                builder.setProductCode(subject.productCode);
                builder.setLinkType(subject.linkType);
                AppRouterUtil.routerTo(rootLayout.getContext(), builder.build());

                // 埋点
                TrackingReporter.reportCourseClick(currentCourseId(), getSiteTypeLabel(pageInfo.code), subject.linkValue, subject.linkType);
            }
        } else {
            BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
            builder.setTitle(currentCourseName() + "-" + subject.name);
            builder.setFrom("completed");
            builder.setLinkType(101);
            builder.setSid(subject.courseSubjectSid);
            builder.setProductCode(subject.productCode);
            builder.setCourseSid(currentCourseId());
            AppRouterUtil.routerTo(context, builder.build());
        }
    }

    /**
     * Finds the course that owns the subject list. The current-course site reads the cached
     * current course. The finished site uses page 1 of finished courses only when it holds exactly
     * one course. Every other case returns null.
     */
    private String currentCourseId() {
        CourseConstants.Course course = null;
        if ("site_course_curr".equals(pageInfo.code)) {
            course = (CourseConstants.Course) CoreInitializer.getStorageManager().getMemoryData("key_current_course_data");
        } else if ("site_course_done".equals(pageInfo.code)) {
            Map<Integer, ArrayList<CourseConstants.Course>> courseMap = (Map<Integer, ArrayList<CourseConstants.Course>>)
                    CoreInitializer.getStorageManager().getMemoryData("key_finished_course");
            ArrayList<CourseConstants.Course> dataList = courseMap.get(1);
            // The size > 0 and size == 1 tests together accept exactly one finished course, which
            // is the single-course case that shows subjects.
            if (dataList != null && dataList.size() > 0 && dataList.size() == 1) {
                course = dataList.get(0);
            }
        }
        return course == null ? null : course.courseSid;
    }


    /**
     * Uses the same lookup as currentCourseId but returns the course name; routeToSubject builds
     * its "course-subject" title from it.
     */
    private String currentCourseName() {
        CourseConstants.Course course = null;
        if ("site_course_curr".equals(pageInfo.code)) {
            course = (CourseConstants.Course) CoreInitializer.getStorageManager().getMemoryData("key_current_course_data");
        } else if ("site_course_done".equals(pageInfo.code)) {
            Map<Integer, ArrayList<CourseConstants.Course>> courseMap = (Map<Integer, ArrayList<CourseConstants.Course>>)
                    CoreInitializer.getStorageManager().getMemoryData("key_finished_course");
            ArrayList<CourseConstants.Course> dataList = courseMap.get(1);
            if (dataList != null && dataList.size() > 0 && dataList.size() == 1) {
                course = dataList.get(0);
            }
        }
        return course == null ? null : course.name;
    }

    /**
     * 底部栏条目点击后跳转
     */
    private void routeToLesson(CourseConstants.CourseSubjectDetail lesson) {
        if (null == lesson) {
            return;
        }

        BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
        builder.setLinkType(lesson.changeFlag);
        builder.setSid(lesson.lastCourse);
        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());

        // 埋点
        TrackingReporter.reportCourseClick(lesson.courseSid, getSiteTypeLabel(pageInfo.code), lesson.lastCourse, lesson.changeFlag);
    }

    /**
     * 跳转课程包
     */
    private void routeToPackage(CourseConstants.CourseBrief brief) {
        if (null == brief) {
            return;
        }

        BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
        builder.setLinkType(brief.courseType);
        builder.setSid(brief.markCode);
        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());

        // 埋点
        TrackingReporter.reportCourseClick("", getSiteTypeLabel(pageInfo.code), brief.markCode, brief.courseType);
    }

    /**
     * 按可见页加载未缓存的课程数据
     */
    public void loadDataOfCourse(Map<Integer, ArrayList<CourseConstants.Course>> dataList, int firstPage, int lastPage, int maxPageSize) {
        // A single visible page is loaded only if missing, with no prefetch.
        if (firstPage == lastPage && null == dataList.get(firstPage)) {
            loadPage(firstPage);
        } else {
            if (null == dataList.get(firstPage)) {
                loadPage(firstPage);
            }
            if (null == dataList.get(lastPage)) {
                if (lastPage <= maxPageSize) loadPage(lastPage);
            }
            if ((lastPage - firstPage) > 1) {
                if (lastPage + 1 <= maxPageSize) loadPage(lastPage + 1);
            }
        }
    }

    /**
     * 加载更多课程内容
     */
    public void loadDataOfSubject(Map<Integer, ArrayList<CourseConstants.CourseSubject>> dataList, int firstPage, int lastPage, int maxPageSize) {
        if (firstPage == lastPage && null == dataList.get(firstPage)) {
            loadPage(firstPage);
        } else {
            if (null == dataList.get(firstPage)) {
                loadPage(firstPage);
            }
            if (null == dataList.get(lastPage)) {
                if (lastPage <= maxPageSize) loadPage(lastPage);
            }
            if ((lastPage - firstPage) > 1) {
                if (lastPage + 1 <= maxPageSize) loadPage(lastPage + 1);
            }
        }
    }

    /**
     * Grid条目点击事件监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Grid positions count header rows, so the header count is subtracted to get the
            // adapter index; with one header, position 4 is item 3.
            int index = position - gridView.getHeaderViewsCount();
            clickedPosition = index;

            // The row's current top offset is later passed to setSelectionFromTop, which puts the
            // row back at the same height on screen.
            contentScrollY = (int) view.getY();
            focusTag = CONTENT_TAG;
            // Items that are not a Course, CourseSubject or CourseBrief are ignored after the
            // restore state is recorded.
            Object object = adapter.getItem(index);
            if (object instanceof CourseConstants.Course) {
                routeToCourse((CourseConstants.Course) object);
            } else if (object instanceof CourseConstants.CourseSubject) {
                routeToSubject((CourseConstants.CourseSubject) object);
            } else if (object instanceof CourseConstants.CourseBrief) {//课程包
                routeToPackage((CourseConstants.CourseBrief) object);
            }
        }
    };

    /**
     * 滚动停止时按可见页加载未缓存的数据
     */
    private FocusScrollListener scrollListener = new FocusScrollListener(true,
            true, new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Works only when the scroll state becomes 0, so one burst of scrolling leads to at
            // most one set of page requests.
            if (scrollState == 0) {
                int totalItemCount = adapter.getCount();
                // Rounds up the page count: 120 items with PAGE_SIZE 50 give 3 pages, 100 give 2
                // and 0 give 0.
                int totalPageCount = totalItemCount % PAGE_SIZE == 0 ? totalItemCount
                        / PAGE_SIZE
                        : totalItemCount / PAGE_SIZE + 1;

                // The first visible position is 0-based; position 55 is on page 55 / 50 + 1 = 2.
                int firstPage = (gridView.getFirstVisiblePosition() / PAGE_SIZE) + 1;
                // Adds the number of visible children minus the headers; first position 45 with 12
                // children and 1 header gives (45 + 11) / 50 + 1 = 2.
                int lastPage = (gridView.getFirstVisiblePosition()
                        + gridView.getChildCount() - gridView.getHeaderViewsCount()
                ) / PAGE_SIZE + 1;

                // With an empty adapter the total is 0, so page 1 is already past the end and
                // nothing is requested.
                if (firstPage > totalPageCount) return;
                // Each site's cache is chosen to match its adapter. The finished site pages
                // subjects when it has one course and pages courses when it has several. The
                // package site requests no pages here.
                if ("site_course_curr".equals(pageInfo.code)) {
                    Map<Integer, ArrayList<CourseConstants.CourseSubject>> dataList = (Map<Integer, ArrayList<CourseConstants.CourseSubject>>) CoreInitializer.getStorageManager().getMemoryData("KEY_COURSE_SUBJECT_DATA");
                    loadDataOfSubject(dataList, firstPage, lastPage, totalPageCount);
                } else if ("site_course_done".equals(pageInfo.code)) {
                    Map<Integer, ArrayList<CourseConstants.Course>> dataMap = (Map<Integer, ArrayList<CourseConstants.Course>>) CoreInitializer.getStorageManager().getMemoryData("key_finished_course");
                    ArrayList<CourseConstants.Course> dataList = dataMap.get(1);
                    if (dataList != null && dataList.size() > 0) {
                        if (dataList.size() == 1) {
                            Map<Integer, ArrayList<CourseConstants.CourseSubject>> subjectMap = (Map<Integer, ArrayList<CourseConstants.CourseSubject>>) CoreInitializer.getStorageManager().getMemoryData("key_finished_course_subjects");
                            loadDataOfSubject(subjectMap, firstPage, lastPage, totalPageCount);
                        } else {
                            loadDataOfCourse(dataMap, firstPage, lastPage, totalPageCount);
                        }
                    }
                } else if ("site_course_all".equals(pageInfo.code)) {
                    Map<Integer, ArrayList<CourseConstants.Course>> dataList = (Map<Integer, ArrayList<CourseConstants.Course>>) CoreInitializer.getStorageManager().getMemoryData("KEY_COURSE_DATA");
                    loadDataOfCourse(dataList, firstPage, lastPage, totalPageCount);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    });

    /**
     * Set by onRevertBundle and onRightsUpdate and cleared by handleOnResume, so each save and
     * restore cycle restores focus only once.
     */
    boolean needRestoreFocus = false;
    /**
     * Top offset of the clicked row or footer banner, passed to setSelectionFromTop on restore.
     */
    int contentScrollY = 0;
    /**
     * Scroll position of the outer scrollLayout restored on resume; onSaveBundle reads the live
     * value.
     */
    int frameScrollY = 0;
    /**
     * Adapter index of the clicked item, with headers excluded; restoreFocusPosition adds the
     * header count back.
     */
    int clickedPosition = 0;

    @Override
    public void bindView(View view) {
        // The root must be a FocusFrameLayout; any other view fails the cast with a
        // ClassCastException.
        super.bindView(view);
        this.rootLayout = (FocusFrameLayout) view;
        this.context = view.getContext();
    }

    //全量更新 true, 部分更新 false
    private boolean fullRightsChanged = false;
    //更新过后进入页面需要显示最新数据
    private boolean rightsUpdated = false;

    /**
     * Builds the page once: an outer scroll layout with its own key fallback, then the header, the
     * grid and the footer, in that order. initGridView adds headView as a grid header, so
     * refreshHeader must run first. updateFooter reads adapter.getCount(), so it must follow
     * initGridView. The restore is posted so it runs on a later pass of the UI queue. The data
     * argument is not used.
     */
    @Override
    public <T> void setData(T data) {
        scrollLayout = new FocusScrollLinearLayout(rootLayout.getContext()) {
            private View lastSelectedView;

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {

                // Children handle the key first; the code below runs only for keys they left
                // unhandled.
                boolean isProcessed = super.dispatchKeyEvent(event);

                if (!isProcessed) {
                    int keyCode = KeyUtil.getKeyCode(event);

                    switch (keyCode) {
                        // Unhandled up or down keys move focus to the next view found by
                        // FocusNavigator inside scrollLayout. Both key-down and key-up are
                        // consumed, so vertical focus never leaves the scroll layout through this
                        // path.
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                FocusManagerLayout manager = peekFocusManagerLayout();
                                if (manager != null && manager.getFocusedView() != null) {
                                    int direction = KeyUtils.keyCodeToDirection(keyCode);
                                    View nextView = FocusNavigator.getInstance().findNextFocus(
                                            scrollLayout, manager.getFocusedView(),
                                            direction);
                                    if (nextView != null) {
                                        manager.setFocusedView(nextView, direction);
                                    }
                                }
                            }
                            isProcessed = true;
                            break;
                        // Left is not consumed: the focused view is only marked selected, so it
                        // stays highlighted after focus moves to the left.
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            FocusManagerLayout manager = peekFocusManagerLayout();
                            if (manager != null) {
                                setLastSelectedView(manager.getFocusedView());
                            }
                            break;
                        default:
                            break;
                    }
                }

                return isProcessed;
            }

            /**
             * 上一次聚焦的item保持选中状态
             */
            public void setLastSelectedView(View lastSelectedView) {
                if (this.lastSelectedView != null) {
                    this.lastSelectedView.setSelected(false);
                }
                this.lastSelectedView = lastSelectedView;
                if (this.lastSelectedView != null) {
                    this.lastSelectedView.setSelected(true);
                }
            }
        };
        // The container never takes focus itself, and children may draw outside its bounds.
        scrollLayout.setFocusable(false);
        scrollLayout.setClipChildren(false);
        scrollLayout
                .setTag(R.id.find_focus_view, 5);
        scrollLayout.setPreviewBottomLength(ScaleUtil.scale(60));
        scrollLayout.setPreviewTopLength(ScaleUtil.scale(220));
        scrollLayout.setScrollMode(3);
        scrollLayout.setScrollIngoreEdge(true);
        scrollLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flp.leftMargin = ScaleUtil.scale(414);
        rootLayout.addView(scrollLayout, flp);

        // Creates or refreshes headView before initGridView adds it to the grid as a header row.
        refreshHeader(pageInfo.code);
        //初始化GridView组件
        initGridView();
        updateFooter(pageInfo.code);
        // Posting defers the restore until the views just added have been queued for layout.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                handleOnResume();
            }
        });
        // 注册会员权益监听器
        MemberManager.getInstance().addRightsListener(this);
    }

    /**
     * 初始化GridView组件
     */

    private void initGridView() {
        gridView = new FocusExtGridView(rootLayout.getContext());
        gridView.setIgnoreEdge(true);
        gridView.setClipChildren(false);
        gridView.setClipToPadding(false);
        gridView.setStretchMode(0);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnScrollListener(scrollListener);

        gridView.setPreviewTopLength(ScaleUtil.scale(220));
        // headView must already exist here, which setData ensures by calling refreshHeader first.
        gridView.addHeaderView(headView);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScaleUtil.screenHeight);
        this.scrollLayout.addView(gridView, lp);
        setupAdapter(pageInfo.code);
    }

    /**
     * 刷新头部布局
     */
    private void refreshHeader(String code) {
        if (null == headView) {
            headView = new KidsSubjectHeadView(rootLayout.getContext());
            headView.setHeaderEventListener(this);
        }
        if ("site_course_curr".equals(code)) {
            CourseConstants.Course course = (CourseConstants.Course) CoreInitializer.getStorageManager().getMemoryData("key_current_course_data");
            if (null != course) {
                headView.setData(course);
                headView.setVisibility(View.VISIBLE);
            }
        } else if ("site_course_done".equals(code)) {
            Map<Integer, ArrayList<CourseConstants.Course>> dataMap = (Map<Integer, ArrayList<CourseConstants.Course>>)
                    CoreInitializer.getStorageManager().getMemoryData("key_finished_course");
            if (dataMap != null) {
                ArrayList<CourseConstants.Course> dataList = dataMap.get(1);
                if (dataList != null && dataList.size() > 0) {
                    if (dataList.size() == 1) {
                        headView.setData(dataList.get(0));
                        headView.setMemberVisible(false);
                        headView.setProgressLayoutVisibility(View.INVISIBLE);
                        headView.setVisibility(View.VISIBLE);
                    } else {
                        headView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    headView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            headView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 提示课程切换弹窗
     */
    private void showCourseChangedDialog(CourseConstants.FilterChoice filter) {
        if (filter != null && "site_course_curr".equals(filter.code)) {
            Boolean o = (Boolean) CoreInitializer.getStorageManager().getMemoryData("KEY_CURRENT_COURSE_CHANGED");
            if (o != null && o) return;
            CourseConstants.Course course = (CourseConstants.Course) CoreInitializer.getStorageManager()
                    .getMemoryData("key_current_course_data");
            if (course != null && 1 == course.changeFlag) {
                String currentCourseExpired = (String) StorageUtil.getPersistent("KEY_CURRENT_COURSE_EXPIRED", (Object) "");
                if (TextUtils.isEmpty(currentCourseExpired) || !currentCourseExpired.equals(course.lastCourseSid)) {
                    StorageUtil.putPersistent("KEY_CURRENT_COURSE_EXPIRED", course.lastCourseSid);
                    // Builds a message of the form 《old course》 tip1 《new course》 tip2 from the
                    // two string resources.
                    StringBuilder sb = new StringBuilder();
                    sb.append("《");
                    sb.append(course.lastCourse);
                    sb.append("》");
                    sb.append(ResManager.getInstance().getString(R.string.kids_current_course_changed_tip1));
                    sb.append("《");
                    sb.append(course.name);
                    sb.append("》");
                    sb.append(ResManager.getInstance().getString(R.string.kids_current_course_changed_tip2));

                    new PopupDialog.Builder(PageManager.getInstance().getTopActivity())
                            .setTitle(ResManager.getInstance().getString(R.string.dialog_title_prompt)).setMessage(sb.toString())
                            .setPositiveButton(ResManager.getInstance().getString(R.string.common_ok_btn), null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {

                                    CoreInitializer.getStorageManager().saveMemoryData("KEY_CURRENT_COURSE_CHANGED", true);
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * 刷新底部视图
     */
    private void updateFooter(String code) {
        @SuppressWarnings("unchecked")
        Map<Integer, ArrayList<CourseConstants.CourseSubject>> dataMap = (Map<Integer, ArrayList<CourseConstants.CourseSubject>>)
                CoreInitializer.getStorageManager().getMemoryData("KEY_COURSE_SUBJECT_DATA");
        if (dataMap == null) {
            return;
        }
        ArrayList<CourseConstants.CourseSubject> dataList = dataMap.get(1);
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }

        //会员 隐藏底部广告
        if (MemberManager.getInstance().hasRights()) {
            if (footerView != null) {
                footerView.setVisibility(View.GONE);
            }

            return;
        }

        boolean isFocused = false;
        //底部广告之前已经被添加过了
        if (null != footerView) {
            scrollLayout.removeView(footerView);
            isFocused = footerView.hasFocus();
        }

        //仅当前课程页显示底部栏
        if ("site_course_curr".equals(code)) {
            footerView = new KidsSubjectFooterView(context);
            //底部栏点击
            footerView.setOnFooterEventListener(this);
            LinearLayout.LayoutParams lpf = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int size = adapter.getCount();
            // A negative top margin pulls the footer up when the grid holds few items: 3 or fewer
            // items use -503 scaled units, 4 to 6 use -158, and more items use no offset. Five
            // subjects therefore get -158.
            if (size <= 3) {
                lpf.topMargin = -ScaleUtil.scale(503);
            } else if (size <= 6) {
                lpf.topMargin = -ScaleUtil.scale(158);
            } else {
                lpf.topMargin = 0;
            }
            scrollLayout.addView(footerView, lpf);

            // The focus move is posted so it runs after the new footer has been added, aiming at
            // the banner at footerPosition.
            if (isFocused) {
                scrollLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        FocusManagerLayout manager = peekFocusManagerLayout();
                        View view = footerView.getBannerFocusView(footerPosition);
                        if (manager != null && null != view) {
                            manager.setFocusedView(view, 0);
                        }
                    }
                });
            }
        }
    }


    /**
     * 初始化Adapter
     */
    private void setupAdapter(String code) {
        if ("site_course_curr".equals(code)) {
            applyCurrentGridStyle();
            adapter = new SubjectAdapter(pageInfo);
        } else if ("site_course_all".equals(code)) {
            applyAllGridStyle();
            adapter = new MyLessonCourseAdapter(pageInfo);
        } else if ("site_course_package".equals(code)) {
            applyPackageGridStyle();
            adapter = new PackageAdapter();
        } else if ("site_course_done".equals(code)) {//已完结的，分单课与多课，单课是引用当前课程的列表
            @SuppressWarnings("unchecked")
            Map<Integer, ArrayList<CourseConstants.Course>> dataMap = (Map<Integer, ArrayList<CourseConstants.Course>>)
                    CoreInitializer.getStorageManager().getMemoryData("key_finished_course");
            if (null == dataMap) return;
            ArrayList<CourseConstants.Course> dataList = dataMap.get(1);
            if (dataList != null && dataList.size() > 0) {
                if (dataList.size() == 1) {
                    applyCurrentGridStyle();
                    adapter = new SubjectAdapter(pageInfo);
                } else {
                    applyAllGridStyle();
                    adapter = new MyLessonCourseAdapter(pageInfo);
                }
            } else {
                adapter = new SubjectAdapter(pageInfo);
            }
        }

        gridView.setAdapter(adapter);
    }

    /**
     * Two columns; dispatchKeyEvent's position / 2 top-row test and its modulo-2 last-row count
     * depend on this.
     */
    private void applyPackageGridStyle() {
        gridView.setNumColumns(2);
        gridView.setColumnWidth(ScaleUtil.scale(669));
        gridView.setHasChildOverlappingRendering(true);

        gridView.setHorizontalSpacing(ScaleUtil.scale(36));
        gridView.setVerticalSpacing(ScaleUtil.scale(36));
        gridView.setPreviewBottomLength(ScaleUtil.scale(60));
    }


    /**
     * Three columns, matching the position / 3 and modulo-3 row arithmetic in dispatchKeyEvent and
     * handleOnResume.
     */
    private void applyCurrentGridStyle() {
        gridView.setNumColumns(3);
        gridView.setColumnWidth(ScaleUtil.scale(434));
        gridView.setHasChildOverlappingRendering(true);
        gridView.setVerticalSpacing(ScaleUtil.scale(36));
        gridView.setHorizontalSpacing(ScaleUtil.scale(36));
        gridView.setPreviewBottomLength(ScaleUtil.scale(60));
        gridView.setIgnoreEdgeTopLength(0);
        gridView.setPadding(0, ScaleUtil.scale(0), 0, 0);
    }

    /**
     * One column, so only position 0 is the top row and each row holds one item.
     */
    private void applyAllGridStyle() {
        gridView.setNumColumns(1);
        gridView.setColumnWidth(ScaleUtil.scale(1374));
        gridView.setHasChildOverlappingRendering(true);
        gridView.setVerticalSpacing(ScaleUtil.scale(36));
        gridView.setPreviewBottomLength(ScaleUtil.scale(60));
        gridView.setIgnoreEdgeTopLength(0);
        gridView.setPadding(0, ScaleUtil.scale(0), 0, 0);
    }


    /**
     * Always resets fullRightsChanged. When a restore is pending it clears the flag, scrolls the
     * outer layout back to frameScrollY after a post, and refocuses by focusTag. Content and
     * header both restore the grid row. Footer scrolls the grid to its last item and focuses the
     * saved banner after 200 ms. A null focusTag, which a Bundle without the key gives, restores
     * only the scroll.
     */
    public void handleOnResume() {
        fullRightsChanged = false;
        if (needRestoreFocus) {
            needRestoreFocus = false;
            scrollLayout.post(new Runnable() {
                @Override
                public void run() {
                    scrollLayout.scrollTo(0, frameScrollY);
                }
            });

            if (CONTENT_TAG.equals(focusTag)) {
                restoreFocusPosition();
            } else if (HEADER_TAG.equals(focusTag)) {
                restoreFocusPosition();
            } else if (FOOTER_TAG.equals(focusTag) && footerView != null) {
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the item count is a multiple of three, the header count is not
                        // added to the target position.
                        if (adapter.getCount() % 3 == 0) {
                            gridView.setSelectionFromTop(adapter.getCount() - 1, ScaleUtil.scale(711));
                        } else {
                            gridView.setSelectionFromTop(adapter.getCount() - 1 + gridView.getHeaderViewsCount(), ScaleUtil.scale(711));
                        }

                    }
                });
                View bannerView = footerView.getBannerFocusView(footerPosition);
                if (bannerView != null) {
                    final FocusManagerLayout manager = peekFocusManagerLayout();
                    if (manager != null) {
                        // Find-first-focus is turned off on the manager before the delayed
                        // setFocusedView to the saved banner.
                        manager.setFindFirstFocusEnable(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                manager.setFocusedView(footerView.getBannerFocusView(footerPosition), 0);
                            }
                        }, 200);
                    }
                }
            }
        }
    }

    /**
     * Walks up the parents of the root until it finds a FocusManagerLayout; returns null when it
     * reaches the top of the hierarchy without one.
     */
    public FocusManagerLayout peekFocusManagerLayout() {
        android.view.ViewParent parent = rootLayout.getParent();

        while (!(parent instanceof FocusManagerLayout)) {
            if (parent == null) {
                return null;
            }
            parent = parent.getParent();
        }
        if (parent instanceof FocusManagerLayout) {
            return (FocusManagerLayout) parent;
        }
        return null;
    }

    /**
     * Puts the saved row back at its saved offset, such as adapter index 7 with one header
     * becoming grid position 8 at contentScrollY. After 200 ms the selected view's focus target
     * gets focus. A header restore lands on the first item, because onVipChargeClicked zeroes
     * clickedPosition.
     */
    private void restoreFocusPosition() {

        gridView.setSelectionFromTop(clickedPosition + gridView.getHeaderViewsCount(), contentScrollY);
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                FocusManagerLayout manager = KeyUtils.findFocusManagerLayout(gridView);
                if (manager != null) {
                    manager.setFindFirstFocusEnable(false);
                    View view = gridView.resolveFocusTarget(gridView.getSelectedView());
                    if (null != view) {
                        manager.setFocusedView(view, View.FOCUS_DOWN);
                    }
                }
            }
        }, 200);
    }

    /**
     * Page requests go only through the listener; without one, nothing is loaded.
     */
    private void loadPage(int page) {
        if (listener != null) {
            listener.handleViewManager(MSG_VIEW_UPDATE, MSG_LOAD_PAGE, page);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void handleMessage(int type, T data) {
        super.handleMessage(type, data);
        switch (type) {
            case KidsCourseRightViewManager.MSG_BIND_VIEW://刷新
                pageInfo = (CourseConstants.FilterChoice) data;
                showCourseChangedDialog(pageInfo);
                // A null adapter means the page has not been built, so the root is emptied and
                // setData builds everything; later binds rebuild only the header, the adapter and
                // the footer.
                if (adapter == null) {
                    rootLayout.removeAllViews();
                    setData(null);
                } else {
                    refreshHeader(pageInfo.code);
                    setupAdapter(pageInfo.code);
                    updateAdapter(pageInfo);
                    updateFooter(pageInfo.code);
                    if (null != gridView) {
                        // Each rebind starts at the top of the grid before any rights-driven
                        // restore below moves the selection.
                        gridView.setSelectionFromTop(0, 0);
                    }
                    adapter.notifyDataSetChanged();
                    if (rightsUpdated) {
                        // A full rights change resets the restore target to the first content
                        // item. A partial change restores the saved position.
                        if (fullRightsChanged) {
                            clickedPosition = 0;
                            contentScrollY = 0;
                            needRestoreFocus = true;
                            focusTag = CONTENT_TAG;
                            handleOnResume();
                        } else if (partialRightsChanged) {
                            handleOnResume();
                        }
                    }
                }
                // An empty adapter after a bind is reported to the listener.
                if (adapter != null && adapter.getCount() == 0 && listener != null) {
                    listener.handleViewManager(MSG_VIEW_UPDATE, 263, null);
                }
                break;
            case KidsCourseRightViewManager.MSG_STOP://清空页面数据
                if (adapter != null) {
                    // A null category is passed to clear the adapter's data before the views are
                    // removed.
                    updateAdapter((CourseConstants.FilterChoice) null);
                    adapter.notifyDataSetChanged();
                }
                if (rootLayout != null) {
                    rootLayout.removeAllViews();
                    rootLayout.scrollTo(0,0);
                }
                if (scrollLayout != null) {
                    scrollLayout.scrollTo(0, 0);
                }
                break;
            case KidsCourseRightViewManager.MSG_SWITCH_STYLE: //刷新页面数据
                if (null != gridView) {
                    updateAdapter(pageInfo);
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ScaleUtil.scale(1564), ViewGroup.LayoutParams.WRAP_CONTENT);
                    flp.leftMargin = ScaleUtil.scale(414);
                    // Relies on an earlier stop message having removed scrollLayout from the root,
                    // because addView rejects a child that already has a parent; this time the
                    // width is fixed rather than matching the parent.
                    rootLayout.addView(scrollLayout, flp);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the course and subject adapters take the filter; a PackageAdapter is left unchanged.
     */
    private void updateAdapter(CourseConstants.FilterChoice data) {
        if (adapter != null) {
            if (adapter instanceof MyLessonCourseAdapter) {
                ((MyLessonCourseAdapter) adapter).setCategory(data);
            } else if (adapter instanceof SubjectAdapter) {
                ((SubjectAdapter) adapter).setCategory(data);
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Dropping the cached subject pages makes the next visit reload them; until then
        // updateFooter finds no data and leaves the footer alone.
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_COURSE_SUBJECT_DATA");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the grid, header, footer and rights listeners, so no callback reaches this page
        // after it is destroyed.
        if (null != gridView) {
            gridView.setOnItemClickListener(null);
            gridView.setOnScrollListener(null);
        }
        unRegistEventListener();
        itemClickListener = null;
        scrollListener = null;
        if (headView != null) {
            headView.setHeaderEventListener(null);
        }
        if (footerView != null) {
            footerView.setOnFooterEventListener(null);
        }
        MemberManager.getInstance().removeRightsListener(this);
    }

    @Override
    public <T> void onSaveBundle(T data) {
        super.onSaveBundle(data);
        Bundle savedState = (Bundle) data;
        // A saved state is restored only through onRevertBundle, which turns the flag back on.
        needRestoreFocus = false;
        savedState.putInt(CONTENT_SCROLL_KEY, contentScrollY);
        savedState.putInt(EMPTY_KEY, clickedPosition);
        savedState.putInt(FOOTER_POS_KEY, footerPosition);
        savedState.putString(CONTENT_CLICK_KEY, focusTag);
        // scrollLayout must exist here, since its live scroll offset is saved.
        savedState.putInt(FRAME_SCROLL_KEY, scrollLayout.getScrollY());
    }

    @Override
    public <T> void onRevertBundle(T data) {
        super.onRevertBundle(data);
        Bundle saveState = (Bundle) data;
        // The values are applied by the next handleOnResume; focusTag is null when the Bundle has
        // no value for its key.
        needRestoreFocus = true;
        contentScrollY = saveState.getInt(CONTENT_SCROLL_KEY, 0);
        clickedPosition = saveState.getInt(EMPTY_KEY, 0);
        focusTag = saveState.getString(CONTENT_CLICK_KEY);
        frameScrollY = saveState.getInt(FRAME_SCROLL_KEY, 0);
        footerPosition = saveState.getInt(FOOTER_POS_KEY, 0);
    }


    /**
     * Set when an up key-down on the footer is handled, so the matching key-up is swallowed and
     * clears it.
     */
    private boolean footerScrolledUp;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                if (gridView != null && gridView.hasFocus()) {
                    //顶部焦点越界处理
                    if (pageInfo != null) {
                        int position = gridView.getSelectedItemPosition() - gridView.getHeaderViewsCount();
                        // With 3 columns, position / 3 == 0 holds for positions 0 to 2; position 4
                        // is on row 1, so the key is passed on.
                        if ("site_course_curr".equals(pageInfo.code) && position / 3 == 0) {
                            if (headView.getMemberStatus().getVisibility() == View.VISIBLE)
                                KeyUtils.findFocusManagerLayout(scrollLayout).setFocusedView(headView.getMemberStatus(), View.FOCUS_DOWN);
                            return true;
                        } else if ("site_course_all".equals(pageInfo.code)) {
                            if (position == 0) {
                                return true;
                            }
                        } else if ("site_course_package".equals(pageInfo.code) && position / 2 == 0) { // 课程包焦点越界处理
                            return true;
                        } else if ("site_course_done".equals(pageInfo.code)) {
                            Map<Integer, ArrayList<CourseConstants.Course>> dataMap = (Map<Integer, ArrayList<CourseConstants.Course>>)
                                    CoreInitializer.getStorageManager().getMemoryData("key_finished_course");
                            if (null == dataMap) return false;
                            ArrayList<CourseConstants.Course> dataList = dataMap.get(1);
                            if (dataList != null && dataList.size() > 0) {
                                if (dataList.size() == 1) {
                                    if (position / 3 == 0) return true;
                                } else {
                                    if (position == 0) return true;
                                }
                            }
                        }
                    }
                } else if (footerView != null && footerView.hasFocus()) { //广告位焦点向上滚动
                    final FocusManagerLayout manager = peekFocusManagerLayout();
                    View parent = peekFocusManagerLayout().getFocusedView();
                    ViewParent ptOfParent = parent.getParent();
                    if (ptOfParent instanceof ViewGroup) {
                        // Only a focused view whose parent has id 0 triggers the jump: a fresh
                        // upward search from it, then a 300 ms scroll of the outer layout back to
                        // its top.
                        if (((ViewGroup) ptOfParent).getId() == 0) {
                            FocusNavigator.getInstance().resetSearch();
                            View nextView = FocusNavigator.getInstance().findFocusInDirection(
                                    scrollLayout, manager.getFocusedView(),
                                    View.FOCUS_UP, false);
                            manager.setFocusedView(nextView, View.FOCUS_UP);
                            scrollLayout.smoothScrollBy(0, -scrollLayout.getScrollY(), 300);
                            footerScrolledUp = true;
                            return true;
                        }
                    }
                }
            } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                if (gridView != null && gridView.hasFocus() && pageInfo != null) {
                    int position = gridView.getSelectedItemPosition() - gridView.getHeaderViewsCount();
                    int itemCount = gridView.getAdapter().getCount() - gridView.getHeaderViewsCount();
                    // Counts the items in the last row: 7 items in 3 columns give 1 and 9 give 3;
                    // single-column sites always give 1.
                    int lastLineCount = 1;
                    if ("site_course_curr".equals(pageInfo.code)) {
                        if (itemCount % 3 == 0) lastLineCount = 3;
                        else lastLineCount = itemCount % 3;
                    } else if ("site_course_done".equals(pageInfo.code) || "site_course_all".equals(pageInfo.code)) {
                        lastLineCount = 1;
                    } else if ("site_course_package".equals(pageInfo.code)) {
                        if (itemCount % 2 == 0) lastLineCount = 2;
                        else lastLineCount = itemCount % 2;
                    }

                    // With 7 items, position 6 gives 7 - 1 - 6 = 0 < 1, so it is on the last row;
                    // the key is consumed even when no footer is shown.
                    if ((itemCount - 1 - position < lastLineCount)) {// 如果焦点在最后一行
                        if (footerView != null && footerView.isShown()) {
                            View view = footerView.getBannerFocusView(0);
                            if (view != null) {
                                peekFocusManagerLayout().setFocusedView(view, View.FOCUS_DOWN);
                                // Scrolls the outer layout down 500 scaled units over 300 ms, so
                                // the footer banner comes into view.
                                scrollLayout.smoothScrollBy(0, ScaleUtil.scale(500), 300);
                            }
                        }
                        return true;
                    }
                }
            }

            // Key-downs not handled above go directly to a focused grid and skip the default
            // dispatch.
            if (gridView != null && gridView.hasFocus()) {
                if (gridView != null) {
                    return gridView.dispatchKeyEvent(event);
                }
            }
        } else {
            // Swallows the key-up that matches a footer-to-grid jump, so the up key does not act
            // twice.
            if (KeyEvent.KEYCODE_DPAD_UP == keyCode && footerScrolledUp) {
                footerScrolledUp = false;
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 站点编码转换为埋点类型
     *
     * @param codeTag 站点编码
     */

    private String getSiteTypeLabel(String codeTag) {
        String type = "";
        if ("site_filter".equals(codeTag)) {
            type = "filter";
        } else if ("site_course_curr".equals(codeTag)) {
            type = "current_class";
        } else if ("site_course_done".equals(codeTag)) {
            type = "done_class";
        } else if ("site_course_all".equals(codeTag)) {
            type = "all_calss";
        } else if ("site_course_package".equals(codeTag)) {
            type = "package_class";
        }
        return type;
    }

    /**
     * 底部栏点击回调
     *
     * @param view     点击的View
     * @param position 位置
     */
    @Override
    public void onFooterItemClick(View view, int position) {
        if (null == view) {
            return;
        }

        routeToLesson(footerView.getBannerData(position));
        footerPosition = position;
        focusTag = FOOTER_TAG;
        contentScrollY = (int) view.getY();
    }


    /**
     * The header's charge button uses the cached current course's member code. The restore target
     * becomes the header tag with clickedPosition 0, so returning focuses the first grid item;
     * without a course or memberInfo, nothing happens.
     */
    @Override
    public void onVipChargeClicked(View view) {
        CourseConstants.Course course = (CourseConstants.Course) CoreInitializer.getStorageManager().getMemoryData("key_current_course_data");
        if (null != course && null != course.memberInfo) {
            MemberTypes.ChargeParams params = new MemberTypes.ChargeParams();
            params.memberCode = course.memberInfo.code;
            MemberManager.getInstance().charge(params);
            clickedPosition = 0;
            focusTag = HEADER_TAG;
        }
    }

    /**
     * Set by type-2 rights updates; makes the next bind with rightsUpdated set restore the saved
     * position.
     */
    private boolean partialRightsChanged;

    /**
     * Type 3 marks a full change and type 2 a partial one, and a full change is never downgraded
     * until handleOnResume resets it. Either kind clears the site's cached data, marks the page
     * for refresh and tells the listener: false for a full change, true for a partial one. Other
     * types repeat that path only while a previous flag is still set.
     */
    @Override
    public void onRightsUpdate(int memberType) {
        //3 全量，2部分
        if (3 == memberType && !fullRightsChanged) {
            fullRightsChanged = true;
            needRestoreFocus = true;
        } else if (2 == memberType && !fullRightsChanged) {
            needRestoreFocus = true;
            partialRightsChanged = true;
        }
        if (fullRightsChanged) {
            clearCachedData();
            rightsUpdated = true;
            listener.handleViewManager(MSG_VIEW_UPDATE, MSG_RIGHTS_CHANGED, false);
        } else if (partialRightsChanged) {
            clearCachedData();
            rightsUpdated = true;
            listener.handleViewManager(MSG_VIEW_UPDATE, MSG_RIGHTS_CHANGED, true);
        }
    }

    //会员权益如果有更新，则清空缓存数据
    private void clearCachedData() {
        if ("site_course_all".equals(pageInfo.code)) {
            CoreInitializer.getStorageManager().deleteMemoryData("KEY_COURSE_DATA");
            CoreInitializer.getStorageManager().deleteMemoryData("KEY_COURSE_TOTAL_COUNT");
        } else if ("site_course_package".equals(pageInfo.code)) {
            CoreInitializer.getStorageManager().deleteMemoryData("KEY_MEMBER_PACKAGE_DATA");
        } else if ("site_course_curr".equals(pageInfo.code)) {
            CoreInitializer.getStorageManager().deleteMemoryData("KEY_MEMBER_BANNER_DATA");
            CoreInitializer.getStorageManager().deleteMemoryData("key_current_course_data");
            CoreInitializer.getStorageManager().deleteMemoryData("KEY_COURSE_SUBJECT_DATA");
        }
    }
}
