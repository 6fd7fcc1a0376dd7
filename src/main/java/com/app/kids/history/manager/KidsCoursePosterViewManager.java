/*
 * Shows the finished-course list of the study-records tab as a focusable grid and opens the chosen
 * course when an item is clicked. The grid is built when data is first bound and is rebuilt only
 * through its adapter after that. Its layout and its click routing both depend on the in-memory
 * map under "key_history_finished_course": one entry under key 1 gives a three-column subject
 * layout, more than one gives a single-column course layout. When scrolling stops, the list asks
 * its listener for any 50-item page near the visible range that is not cached yet. The click
 * position and offset are saved in the bundle and brought back when the grid is next set up.
 */
package com.app.kids.history.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.app.kids.R;
import com.app.kids.StatsReporter;
import com.app.kids.history.model.HistoryApi;
import com.app.kids.history.model.HistoryItem;
import com.app.kids.history.view.adapter.StudyRecordsAdapter;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.baseView.widget.FocusExtGridView;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.page.bus.BasePage;
import com.lib.view.widget.listener.FocusScrollListener;

import java.util.ArrayList;
import java.util.Map;

public class KidsCoursePosterViewManager extends BasePage {
    protected FocusFrameLayout contentLayout;
    private FocusExtGridView gridView;
    private StudyRecordsAdapter adapter;
    private HistoryRightViewManager rightManager;
    private HistoryItem historyData;

    /**
     * Turns the grid position into an adapter index, records it with the item's Y offset for a
     * later save, and builds a route. A single subject entry gives mode 101, with the subject id
     * as sid, the course id as course sid and a title such as "Math-Fractions". Several entries
     * give mode 100, with the course id as sid. With no entries the mode stays 0: the click is
     * still reported, but no navigation happens.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows take up the first grid positions, so they are subtracted to index the
            // adapter.
            int newPosition = position - gridView.getHeaderViewsCount();
            selectedPosition = newPosition;
            scrollY = (int) view.getY();
            HistoryApi.CourseInfo info = (HistoryApi.CourseInfo) adapter.getItem(newPosition);
            if (info != null) {
                BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
                String courseId = "";
                int mode = 0;
                Map<Integer, ArrayList<Object>> coursesMap = (Map<Integer, ArrayList<Object>>) CoreInitializer.getInstance().getMemoryData("key_history_finished_course");
                ArrayList<Object> objs = coursesMap == null ? null : coursesMap.get(1);
                if (objs != null && objs.size() > 0) {
                    if (objs.size() == 1) {
                        mode = 101;
                        builder.setSid(((HistoryApi.SubjectInfo) objs.get(0)).subjectId);
                        builder.setCourseSid(info.courseId);
                        builder.setTitle(((HistoryApi.SubjectInfo) objs.get(0)).subjectName + "-" + info.courseName);
                        builder.setFrom("finished");

                        String subjectId = ((HistoryApi.SubjectInfo) objs.get(0)).subjectId;
                        courseId = info.courseId;
                    } else {
                        mode = 100;
                        builder.setSid(info.courseId);
                        builder.setTitle(info.courseName);
                        builder.setFrom("finished");

                        courseId = info.courseId;
                    }
                }

                // The report is sent before routing, so mode and course id are sent even when mode
                // is 0 and the id is empty.
                if (null != historyData) {
                    StatsReporter.reportHistoryClick(historyData.title, historyData.extra, String.valueOf(mode), courseId);
                }

                builder.setLinkType(mode);
                if (0 != mode) {
                    AppRouterUtil.routerTo(contentLayout.getContext(), builder.build());
                }
            }
        }
    };
    /**
     * Checks for missing pages only when scrolling comes to rest (state 0); the scroll callback
     * itself does nothing.
     */
    private FocusScrollListener scrollListener = new FocusScrollListener(true, true, new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case 0:
                    int count = adapter.getCount();
                    int pageCount = 0;
                    // Rounds the page count up. For example, 120 items give 120/50 = 2 with a
                    // remainder, so 3 pages.
                    if (count % PAGE_SIZE == 0) {
                        pageCount = count / PAGE_SIZE;
                    } else {
                        pageCount = count / PAGE_SIZE + 1;
                    }
                    // Pages are 1-based. With first visible position 45, 12 children and no
                    // headers, firstPage = 45/50+1 = 1 and lastPage = 57/50+1 = 2.
                    int firstPage = (gridView.getFirstVisiblePosition() / PAGE_SIZE) + 1;
                    int lastPage = (gridView.getFirstVisiblePosition() + gridView.getChildCount() - gridView.getHeaderViewsCount()) / PAGE_SIZE + 1;
                    if (firstPage > pageCount) {
                        return;
                    }
                    // request the pages around the visible range that are not cached yet
                    Map<Integer, ArrayList<Object>> coursesMap = (Map<Integer, ArrayList<Object>>) CoreInitializer.getInstance().getMemoryData("key_history_finished_course");
                    ArrayList<Object> objs = coursesMap == null ? null : coursesMap.get(1);
                    // The single-subject layout checks the subject page map, and the course layout
                    // checks the course map itself. Both use the same request helper.
                    if (objs != null && objs.size() > 0) {
                        if (objs.size() == 1) {
                            Map<Integer, ArrayList<Object>> subjectsMap = (Map<Integer, ArrayList<Object>>) CoreInitializer.getInstance().getMemoryData("key_history_finished_course_subjects");
                            if (firstPage == lastPage && null == subjectsMap.get(firstPage)) {
                                requestSubjectPage(firstPage);
                            } else {
                                if (null == subjectsMap.get(firstPage)) {
                                    requestSubjectPage(firstPage);
                                }

                                if (null == subjectsMap.get(lastPage) && lastPage <= pageCount) {
                                    requestSubjectPage(lastPage);
                                }

                                // A look-ahead page is requested only when the visible range spans
                                // more than two pages and the next page exists.
                                if (lastPage - firstPage > 1 && lastPage + 1 <= pageCount) {
                                    requestSubjectPage(lastPage + 1);
                                }
                            }
                        } else {
                            if (firstPage == lastPage && null == coursesMap.get(firstPage)) {
                                requestSubjectPage(firstPage);
                            } else {
                                if (null == coursesMap.get(firstPage)) {
                                    requestSubjectPage(firstPage);
                                }

                                if (null == coursesMap.get(lastPage) && lastPage <= pageCount) {
                                    requestSubjectPage(lastPage);
                                }

                                if (lastPage - firstPage > 1 && lastPage + 1 <= pageCount) {
                                    requestSubjectPage(lastPage + 1);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    });

    /**
     * Bundle key for the saved Y offset of the clicked item.
     */
    static final String contentScrollKey = "KEY_CONTENT_SCROLL";
    static final String selectedPositionKey = "";
    /**
     * Set by onRevertBundle and cleared once restoreScrollPosition uses it, so a saved position is
     * applied a single time.
     */
    boolean restoringState = false;
    int scrollY = 0;
    int selectedPosition = -1;

    /**
     * Matches the page size of 50 that LearnHistoryPageManager uses in its requests, so page
     * numbers worked out here line up with the fetched pages.
     */
    public static int PAGE_SIZE = 50;

    @Override
    public void bindView(View view) {
        super.bindView(view);
        contentLayout = (FocusFrameLayout) view;
    }

    /**
     * MSG_BIND_DATA creates the grid on first use; later binds reuse it, reapply the layout and
     * jump back to the top. DETACH takes the grid out of the container and clears the adapter's
     * record, and ATTACH puts the grid back with the stored data.
     */
    @Override
    public <T> void handleMessage(int what, T data) {
        super.handleMessage(what, data);
        switch (what) {
            case HistoryRightViewManager.MSG_BIND_DATA:
                if (null == adapter) {
                    historyData = (HistoryItem) data;
                    // Clears whatever the container held before the grid is first added.
                    contentLayout.removeAllViews();
                    setupGridView();
                } else {
                    historyData = (HistoryItem) data;
                    updateGridLayout();
                    adapter.setRecord(historyData);
                    // A newly bound record always starts scrolled to the top.
                    gridView.setSelectionFromTop(0, 0);
                    adapter.notifyDataSetChanged();
                }
                break;
            case HistoryRightViewManager.MSG_DETACH_VIEW:
                if (null != adapter) {
                    adapter.setRecord(null);
                }
                if (null != gridView) {
                    contentLayout.removeView(gridView);
                    gridView.removeAllViewsInLayout();
                }
                break;
            case HistoryRightViewManager.MSG_ATTACH_VIEW:
                if (null != gridView) {
                    // adapter is not null-checked here because it is created together with
                    // gridView in setupGridView.
                    contentLayout.addView(gridView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    adapter.setRecord(historyData);
                }
                break;
        }

    }

    @Override
    public <T> void setData(T data) {
        if (data instanceof HistoryRightViewManager) {
            this.rightManager = (HistoryRightViewManager) data;
        }
    }

    /**
     * Configures the grid and picks a column layout before the adapter is attached. Restoring the
     * saved position also happens before the grid is added to the container.
     */
    private void setupGridView() {
        gridView = new FocusExtGridView(contentLayout.getContext());
        gridView.setIgnoreEdge(true);
        gridView.setClipChildren(false);
        gridView.setClipToPadding(false);
        gridView.setDisableParentFocusSearch(true);
        gridView.setStretchMode(0);
        updateGridLayout();

        adapter = new StudyRecordsAdapter(contentLayout.getContext(), historyData);
        gridView.setAdapter(adapter);
        gridView.setTag(R.id.find_focus_view, Integer.valueOf(1));
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnScrollListener(scrollListener);
        restoreScrollPosition();
        contentLayout.addView(gridView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Leaves the grid's current columns unchanged when the map or its key-1 entry is missing or
     * empty.
     */
    private void updateGridLayout() {
        Map<Integer, ArrayList<Object>> coursesMap = (Map<Integer, ArrayList<Object>>) CoreInitializer.getInstance().getMemoryData("key_history_finished_course");
        if (coursesMap != null) {
            ArrayList<Object> objs = coursesMap.get(1);
            if (objs != null && objs.size() > 0) {
                if (objs.size() == 1) {
                    applyMultiColumnLayout();
                } else {
                    applySingleColumnLayout();
                }
            }

        }
    }

    /**
     * Subject layout: three columns of 434 scaled units with 36-unit spacing and 150 units of top
     * padding.
     */
    private void applyMultiColumnLayout() {
        //GridView控件列间距
        gridView.setNumColumns(3);
        gridView.setColumnWidth(ScaleUtil.scale(434));
        gridView.setHasChildOverlappingRendering(true);
        gridView.setVerticalSpacing(ScaleUtil.scale(36));
        gridView.setHorizontalSpacing(ScaleUtil.scale(36));
        gridView.setPreviewBottomLength(ScaleUtil.scale(60));
        gridView.setPreviewTopLength(ScaleUtil.scale(210));
        gridView.setIgnoreEdgeTopLength(0);
        gridView.setPadding(0, ScaleUtil.scale(150), 0, 0);
    }

    /**
     * Course layout: one column 1374 units wide with 30-unit vertical spacing and no horizontal
     * spacing set.
     */
    private void applySingleColumnLayout() {
        //GridView控件列间距
        gridView.setNumColumns(1);
        gridView.setColumnWidth(ScaleUtil.scale(1374));
        gridView.setHasChildOverlappingRendering(true);
        gridView.setVerticalSpacing(ScaleUtil.scale(30));
        gridView.setPreviewBottomLength(ScaleUtil.scale(60));
        gridView.setPreviewTopLength(ScaleUtil.scale(210));
        gridView.setIgnoreEdgeTopLength(0);
        gridView.setPadding(0, ScaleUtil.scale(150), 0, 0);
    }

    /**
     * Scrolls the saved item back to its saved offset. After 200 ms it turns off the focus
     * layout's find-first-focus and focuses the resolved selected view with FOCUS_DOWN. It runs
     * only from setupGridView, so restoring happens only when the grid is created.
     */
    private void restoreScrollPosition() {
        if (restoringState) {
            restoringState = false;
            gridView.setSelectionFromTop(selectedPosition + gridView.getHeaderViewsCount(), scrollY);
            gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FocusManagerLayout fml = gridView.getFocusManagerLayout();
                    if (fml != null) {
                        fml.setFindFirstFocusEnable(false);
                        View view = gridView.resolveFocusTarget(gridView.getSelectedView());
                        if (view != null) {
                            fml.setFocusedView(view, View.FOCUS_DOWN);
                        }
                    }
                }
            }, 200);
        }
    }

    /**
     * Sends message 768 with the 1-based page number. LearnHistoryPageManager answers a 768 from
     * its right manager by loading that page.
     */
    private void requestSubjectPage(int page) {
        if (listener != null) {
            listener.handleViewManager(getViewManagerId(), 768, page);
        }
    }

    /**
     * Unhooks both listeners from the grid and drops them, so the grid no longer calls back into
     * this page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gridView != null) {
            gridView.setOnItemClickListener(null);
            gridView.setOnScrollListener(null);
        }
        itemClickListener = null;
        scrollListener = null;
    }

    /**
     * Stores the last clicked item's position and Y offset.
     */
    @Override
    public <T> void onSaveBundle(T data) {
        super.onSaveBundle(data);
        this.restoringState = false;
        Bundle bundle = (Bundle) data;
        bundle.putInt(contentScrollKey, scrollY);
        bundle.putInt(selectedPositionKey, selectedPosition);
    }

    /**
     * Reads the saved values back, with 0 as the default, and marks them for use the next time the
     * grid is set up.
     */
    @Override
    public <T> void onRevertBundle(T data) {
        super.onRevertBundle(data);
        this.restoringState = true;
        Bundle bundle = (Bundle) data;
        scrollY = bundle.getInt(contentScrollKey, 0);
        selectedPosition = bundle.getInt(selectedPositionKey, 0);
    }
}
