/*
 * Runs a filter page for course content: a head widget of two- or three-level filter choices, a
 * one-line summary text that replaces it after scrolling, and a 4-column grid of results loaded in
 * pages of 50. setData reads the filter choices from memory storage, builds the selected indices
 * and request parameters, creates the views and requests page 1. feedbackListener takes the total
 * count from page 1 under "key_filter_results", refreshes the grid adapter and reports data (273)
 * or no data (272) to the listener. Changing the head selection rebuilds the parameters, clears
 * cached results and refetches, and scrolling loads missing visible pages. onSaveBundle and
 * onRevertBundle keep the selection, clicked position, scroll offset and head visibility, and the
 * next setData uses them through needsRestore.
 */
package com.app.basic.myCourse.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.app.basic.R;
import com.app.basic.myCourse.adapter.FilterResultAdapter;
import com.app.basic.myCourse.model.CourseConstants;
import com.app.basic.myCourse.network.CourseHttpRequest;
import com.app.basic.myCourse.report.TrackingReporter;
import com.app.basic.myCourse.view.KidsSubjectItemView;
import com.app.basic.myCourse.view.filter.KidsFilterHeadWidget;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusGridView;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.PlayInfo.PlayInfoBuilder;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.view.widget.scroll.FocusScrollListener;
import com.plugin.res.ResManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KidsCourseFilterViewManager extends BasePage {
    /**
     * Bundle keys shared by onSaveBundle and onRevertBundle.
     */
    static final String headPositionsKey = "KEY_HEAD_SELECTED_POSITIONS";
    static final String bodyClickPositionKey = "KEY_BODY_CLICK_POSITION";
    static final String scrollYKey = "KEY_SCROLL_Y";
    static final String isHeadViewShowKey = "KEY_IS_HEAD_VIEW_SHOW";
    /**
     * Used only for page math in the scroll listener, while requests pass a literal 50, so the two
     * must agree.
     */
    public static int PAGE_SIZE = 50;
    protected FocusFrameLayout rootLayout;
    /**
     * Head widget view that had focus when focus left through the left edge; restored once on
     * MSG_RELEASE.
     */
    private View pendingFocusView;
    /**
     * 是否需要恢复
     */
    private boolean needsRestore = false;
    /**
     * One index per filter level: [group, option] in two-level mode, [course, group, option] in
     * three-level mode.
     */
    private List<Integer> selectedIndices;
    private List<String> filterNames;
    private ArrayList<CourseConstants.FilterResult> filterChoices;
    private KidsFilterHeadWidget headWidget;
    private FocusTextView filterTextView;
    private FocusGridView gridView;
    private FilterResultAdapter gridAdapter;
    private int totalCount;// 内容总数
    // 栏目id=subjectSid&标签(URL编码)=contentTag
    private String requestParams;
    private String courseSid;
    private String subjectSid;
    /**
     * Clicked item's top within the grid minus 140 scaled pixels, saved so a restored grid can
     * reopen at the same offset.
     */
    private int scrollTop = 0;
    private boolean multiLevel;// 是否三级筛选
    private boolean headVisible;// 头部是否显示
    private int clickPosition = -1;// 网格里跳转点击位置
    /**
     * First-row grid position to return to when DOWN is pressed from the head's third line.
     */
    private int savedGridPosition;

    public KidsCourseFilterViewManager() {
        scrollTop = 0;
        selectedIndices = new ArrayList<Integer>();
        filterNames = new ArrayList<String>();
        requestParams = "";
        courseSid = "";
        subjectSid = "";
        headVisible = true;
        needsRestore = false;
        savedGridPosition = 0;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // The bound view must be a FocusFrameLayout, because every child view is added to it.
        rootLayout = (FocusFrameLayout) view;

    }

    @Override
    public <T> void handleMessage(int msgType, T obj) {
        super.handleMessage(msgType, obj);
        switch (msgType) {
            // With no adapter, as after MSG_STOP, the whole page is rebuilt from scratch;
            // otherwise only the count is reapplied.
            case KidsCourseRightViewManager.MSG_BIND_VIEW:
                if (gridAdapter == null) {
                    rootLayout.removeAllViews();
                    headWidget = null;
                    filterTextView = null;
                    setData(null);
                } else {
                    gridAdapter.setCount(totalCount);
                    gridAdapter.notifyDataSetChanged();
                }
                break;
            // Dropping the views and the adapter makes the next MSG_BIND_VIEW rebuild everything
            // through setData.
            case KidsCourseRightViewManager.MSG_STOP:
                if (rootLayout != null) {
                    rootLayout.removeAllViews();
                }
                if (gridAdapter != null) {
                    gridAdapter = null;
                }
                headWidget = null;
                filterTextView = null;
                break;
            case KidsCourseRightViewManager.MSG_RELEASE:
                // Returns focus to the head item remembered when the user left with the LEFT key.
                restoreFocusedView();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                // 上键处理
                case KeyEvent.KEYCODE_DPAD_UP:
                    // With 4 columns, position/4 is the row; e.g. position 2 is in row 0, so UP
                    // moves focus to the head's third line and remembers column 2 for the way
                    // back.
                    if (gridView != null && gridView.hasFocus()) {
                        final int selectIndex = gridView.getSelectedItemPosition();
                        if ((selectIndex / 4) == 0) {
                            savedGridPosition = selectIndex;
                            peekFocusManagerLayout().setFocusedView(headWidget.getThirdLinearLayoutFocusView(), 0);
                            return true;
                        }
                    }
                    break;
                // 下键处理
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Consumes DOWN on the last row: with totalCount 10 the last row is (10-1)/4 =
                    // 2, so positions 8 and 9 keep focus.
                    if (gridView != null && gridView.hasFocus() &&
                            (gridView.getSelectedItemPosition() / 4) == ((totalCount - 1) / 4)) {
                        return true;
                    } else if (headWidget != null && headWidget.hasFocus() && headWidget.getIsFocusInThirdLine()) {
                        if (gridView != null) {
                            KidsSubjectItemView view = (KidsSubjectItemView) gridView.getChildAt(savedGridPosition);
                            if (view != null) {
                                peekFocusManagerLayout().setFocusedView(view.getFocusView(), 0);
                            }
                        }
                        return true;
                    }
                    break;
                // 右键处理
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // RIGHT is consumed on the last item and in the rightmost column (index%4 ==
                    // 3), so focus does not leave the grid sideways.
                    if (gridView != null && gridView.hasFocus()) {
                        int selectIndex = gridView.getSelectedItemPosition();
                        if (selectIndex == gridAdapter.getCount() - 1) {    //最后一个 直接消费
                            return true;
                        } else if (selectIndex % 4 == 3) {
                            return true;
                        }
                    }
                    break;
                // 左键处理
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Only at the start of a head line does LEFT leave the page: the head focus is
                    // remembered and action 274 is sent to the listener.
                    if (headWidget.hasFocus()) {
                        if (headWidget.isFocusAtLineStart()) {
                            rememberFocusedView();
                            listener.handleViewManager(KidsCourseLeftViewManager.ACTION_MODE, 274, null);
                            return true;
                        }
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public <T> void setData(T data) {
        // Order matters: the choices must be read before initSelectedIndices sets multiLevel, the
        // head widget must exist before initFilterTextView toggles its visibility, and the grid
        // must exist before the request's callback calls refreshGrid.
        filterChoices = (ArrayList<CourseConstants.FilterResult>) CoreInitializer.getStorageManager().getMemoryData("key_filter_choices");
        initSelectedIndices();
        disableFindFirstFocus();
        updateRequestParams();
        initHeadWidget();
        initFilterTextView();
        updateFilterText();
        initGridView();
        // Requests page 1 with a page size of 50; the callback reads page 1 to learn the total
        // count.
        CourseHttpRequest.requestFilterResults(rootLayout.getContext(), feedbackListener, 0, requestParams, 50, 1);
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The head is shown only while the selection is in the first grid row; otherwise the
            // compact filter text replaces it.
            int selectPos = gridView.getSelectedItemPosition();
            if (selectPos / 4 == 0) {
                headWidget.setVisibility(View.VISIBLE);
                filterTextView.setVisibility(View.INVISIBLE);
                headVisible = true;
            } else {
                headWidget.setVisibility(View.INVISIBLE);
                filterTextView.setVisibility(View.VISIBLE);
                headVisible = false;
            }
            // 滚动停止
            if (scrollState == 0) {
                // Runs on scroll state 0 (idle). Page count rounds up: 120 items gives 120/50 = 2
                // with remainder 20, so 3 pages.
                int mAllDataCount = gridAdapter.getCount();
                int mAllCountPage;
                if (mAllDataCount % PAGE_SIZE == 0) {
                    mAllCountPage = mAllDataCount / PAGE_SIZE;
                } else {
                    mAllCountPage = mAllDataCount / PAGE_SIZE + 1;
                }
                // Example: first visible position 45 with 12 children and no header views gives
                // firstVisible page 45/50+1 = 1 and lastVisible page (45+12)/50+1 = 2.
                int firstVisible = (gridView.getFirstVisiblePosition() / PAGE_SIZE) + 1;
                int lastVisible = (gridView.getFirstVisiblePosition() + gridView.getChildCount() - gridView.getHeaderViewsCount()) / PAGE_SIZE + 1;
                if (firstVisible <= mAllCountPage) {
                    Map<Integer, CourseConstants.CourseDetailData> dataMap = (Map<Integer, CourseConstants.CourseDetailData>) CoreInitializer.getStorageManager().getMemoryData("key_filter_results");
                    if (firstVisible == lastVisible && dataMap.get(firstVisible) == null) {
                        loadPage(firstVisible);
                    } else {
                        if (dataMap.get(firstVisible) == null) {
                            //如果当前页没有请求，当前页优先请求
                            loadPage(firstVisible);
                        }
                        // When the visible rows span two pages, the later page is also requested
                        // if it exists and is missing.
                        if (dataMap.get(lastVisible) == null && lastVisible <= mAllCountPage) {
                            //第一页和第二页跨页显示的处理方式
                            loadPage(lastVisible);
                        }
                        // When firstVisible and lastVisible differ by more than one, the page
                        // after lastVisible is also requested, provided it is within the page
                        // count.
                        if (lastVisible - firstVisible > 1 && lastVisible + 1 <= mAllCountPage) {
                            //第一页和第三页跨页显示的处理方式
                            loadPage(lastVisible + 1);
                        }
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Saved together with clickPosition so refreshGrid can call setSelectionFromTop after
            // the page is restored.
            scrollTop = (int) view.getY() - ScaleUtil.scale(140);
            clickPosition = position;
            CourseConstants.ContentItem item = (CourseConstants.ContentItem) gridAdapter
                    .getItem(position);
            if (item != null) {
                // 封装播放信息
                PlayInfoBuilder playInfoBuilder = new PlayInfoBuilder();
                // linkValue is used both as the play id and as the router link value.
                playInfoBuilder.setVid(item.linkValue);
                playInfoBuilder.setContentType(item.contentType);
                playInfoBuilder.setTitle(item.title);
                Map<String, Object> extraMap = new HashMap<String, Object>();
                extraMap.put("course_sid", courseSid);
                extraMap.put("subject_sid", subjectSid);
                extraMap.put("subject_status", "");
                extraMap.put("subject_origin_status", "");
                playInfoBuilder.setExpandData(extraMap);
                // 封装路由信息
                BasicRouterInfo.RouterInfoBuilder routerInfoBuilder = new BasicRouterInfo.RouterInfoBuilder();
                // The router info carries the play data plus the link type and value; the tab name
                // is set for tracking before routing.
                routerInfoBuilder.setPlayData(playInfoBuilder.build());
                routerInfoBuilder.setLinkType(item.linkType);
                routerInfoBuilder.setLinkValue(item.linkValue);
                TrackingReporter.setTabName("filter");
                AppRouterUtil.routerTo(rootLayout.getContext(), routerInfoBuilder.build());
            }
        }
    };

    /**
     * 分页请求数据
     */
    private void loadPage(int pageNo) {
        // Each page is requested with the current requestParams and a size of 50; the shared
        // feedbackListener then reads the stored results.
        CourseHttpRequest.requestFilterResults(rootLayout.getContext(), feedbackListener, 0, requestParams, 50, pageNo);
    }

    /**
     * 数据回调
     */
    private EventParams.Feedback feedbackListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int requestId, String desc, boolean success, T data) {
            if (success) {
                // Every successful response, for any page, re-reads the total from page 1's
                // summary; if page 1 is absent the count stays 0 and no data (272) is reported.
                totalCount = 0;
                Map<Integer, CourseConstants.CourseDetailData> dataMap = (Map<Integer, CourseConstants.CourseDetailData>) CoreInitializer
                        .getStorageManager().getMemoryData("key_filter_results");
                if (dataMap != null && dataMap.size() > 0) {
                    CourseConstants.CourseDetailData courseData = dataMap.get(1);
                    if (courseData != null && courseData.summary != null) {
                        totalCount = courseData.summary.totalCount;
                    }
                }
                refreshGrid();
                if (listener != null) {
                    // 273 tells the listener there are results and 272 that there are none; a
                    // failed request also reports 272.
                    if (totalCount > 0) {
                        // 有数据
                        listener.handleViewManager(KidsCourseLeftViewManager.ACTION_MODE, 273, null);
                    } else {
                        // 无数据
                        listener.handleViewManager(KidsCourseLeftViewManager.ACTION_MODE, 272, null);
                    }
                }
            } else {
                if (listener != null) {
                    // 无数据
                    listener.handleViewManager(KidsCourseLeftViewManager.ACTION_MODE, 272, null);
                }
            }
        }
    };

    /**
     * 栏目点击通知回调
     */
    private KidsFilterHeadWidget.SelectionListener headItemClickListener = new KidsFilterHeadWidget.SelectionListener() {
        @Override
        public void onSelectionChanged(List<Integer> indexes) {
            // Parameters are compared before and after the rebuild, so a selection that yields the
            // same parameters triggers no refetch.
            String temp = requestParams;
            selectedIndices = indexes;
            updateRequestParams();
            if (!temp.equals(requestParams)) {
                updateFilterText();
                // Cached pages belong to the old filter, so they are deleted before page 1 is
                // requested again, and the grid is emptied until the new count arrives.
                CoreInitializer.getStorageManager().deleteMemoryData("key_filter_results");
                CourseHttpRequest.requestFilterResults(rootLayout.getContext(), feedbackListener, 0, requestParams,
                        50, 1);
                if (gridAdapter != null) {
                    gridAdapter.setCount(0);
                    gridAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 记录当前焦点View
     */
    private void rememberFocusedView() {
        // Only views inside the head widget are remembered, so restoreFocusedView always returns
        // focus to the head.
        FocusManagerLayout focusManagerLayout = peekFocusManagerLayout();
        if (focusManagerLayout != null) {
            View focusView = focusManagerLayout.getFocusedView();
            if (isChildOf(focusView, headWidget)) {
                pendingFocusView = focusView;
            }
        }
    }

    /**
     * 恢复焦点View
     */
    private void restoreFocusedView() {
        if (pendingFocusView != null) {
            // The pending view is cleared after use, so each remember is restored once.
            peekFocusManagerLayout().setFocusedView(pendingFocusView, View.FOCUS_RIGHT);
            pendingFocusView = null;
        }
    }

    /**
     * 判断页面包含关系
     */
    private boolean isChildOf(View child, View parent) {
        // Walks up from the child's parent, so a view is never reported as a child of itself.
        if (child == null || parent == null) {
            return false;
        }
        ViewParent vp = child.getParent();
        while (vp != parent) {
            if (vp == null) {
                return false;
            }
            vp = vp.getParent();
        }
        return vp == parent;
    }

    /**
     * 初始化栏目选中状态
     */
    private void initSelectedIndices() {
        // When restoring, the bundle's indices are kept; otherwise each level starts at index 0.
        // One choice means two-level mode with two zeros, more means three-level with three; with
        // null or empty choices the list stays empty and multiLevel is unchanged.
        if (!needsRestore) {
            selectedIndices.clear();
        }
        if (filterChoices != null && filterChoices.size() > 0) {
            if (filterChoices.size() == 1) {//如果是二级筛选
                multiLevel = false;
                if (!needsRestore) {
                    selectedIndices.add(0);
                    selectedIndices.add(0);
                }
            } else {//如果是三级筛选
                multiLevel = true;
                if (!needsRestore) {
                    selectedIndices.add(0);
                    selectedIndices.add(0);
                    selectedIndices.add(0);
                }
            }
        }
    }

    /**
     * 初始化内容列表
     */
    private void initGridView() {
        int itemGapHor = ScaleUtil.scale(36);
        int itemGapVer = ScaleUtil.scale(36);
        // 生成内容GridView
        gridView = new FocusGridView(rootLayout.getContext());
        // Four columns of fixed 316 scaled width with 36 scaled gaps; the 4 here matches the /4
        // and %4 row and column math in dispatchKeyEvent and the scroll listener.
        gridView.setStretchMode(0);
        gridView.setTag(R.id.find_focus_view, 1);
        gridView.setNumColumns(4);
        gridView.setColumnWidth(ScaleUtil.scale(316));
        gridView.setHasChildOverlappingRendering(true);
        gridView.setVerticalSpacing(itemGapVer);
        gridView.setHorizontalSpacing(itemGapHor);
        gridView.setClipToPadding(false);
        gridView.setClipChildren(false);
        if (multiLevel) {//如果是三级筛选
            gridView.setPreviewTopLength(ScaleUtil.scale(145));
        } else {//如果是二级筛选
            gridView.setPreviewTopLength(ScaleUtil.scale(220));
        }
        gridView.setPreviewBottomLength(ScaleUtil.scale(0));
        gridView.setOffsetPreViewLength(false);
        gridView.setOnItemClickListener(gridItemClickListener);
        // The grid's scroll events reach onScrollListener through a FocusScrollListener wrapper,
        // which drives head visibility and page loading.
        gridView.setOnScrollListener(new FocusScrollListener(true, true, onScrollListener));
        FocusLinearLayout gridLayout = new FocusLinearLayout(rootLayout.getContext());
        FrameLayout.LayoutParams gridParent = new FrameLayout.LayoutParams(
                ScaleUtil.scale(1564),
                ViewGroup.LayoutParams.MATCH_PARENT);
        gridParent.leftMargin = ScaleUtil.scale(354);
        // Three-level mode has a taller head, so the grid is placed lower and uses a larger top
        // padding.
        if (multiLevel) {//如果是三级筛选
            gridParent.topMargin = ScaleUtil.scale(190);
        } else {//如果是二级筛选
            gridParent.topMargin = ScaleUtil.scale(175);
        }
        rootLayout.addView(gridLayout, gridParent);
        if (multiLevel) {//如果是三级筛选
            gridView.setPadding(ScaleUtil.scale(60), ScaleUtil.scale(130), 0, ScaleUtil.scale(106));
        } else {
            gridView.setPadding(ScaleUtil.scale(60), ScaleUtil.scale(70), 0, ScaleUtil.scale(106));
        }
        gridLayout.addView(gridView);
    }

    /**
     * 初始化头部栏目布局
     */
    private void initHeadWidget() {
        // Created once per build; MSG_BIND_VIEW and MSG_STOP null it so that the next setData
        // creates a new one.
        if (headWidget == null) {
            headWidget = new KidsFilterHeadWidget(rootLayout.getContext());
            headWidget.setFilterData(filterChoices, selectedIndices, needsRestore);
            // 布局设置
            FrameLayout.LayoutParams headWidgetParent = new FrameLayout.LayoutParams(
                    ScaleUtil.scale(1564),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            headWidgetParent.leftMargin = ScaleUtil.scale(384);
            headWidgetParent.topMargin = ScaleUtil.scale(50);
            rootLayout.addView(headWidget, headWidgetParent);
            headWidget.setOnItemClickListener(headItemClickListener);
        }
    }

    /**
     * 初始化头部栏目文字布局
     */
    private void initFilterTextView() {
        if (filterTextView == null) {
            filterTextView = new FocusTextView(rootLayout.getContext());
            filterTextView.setSingleLine(true);
            filterTextView.setEllipsize(TextUtils.TruncateAt.END);
            filterTextView.setTextColor(ResManager.getInstance().getColor(R.color.white_40));
            filterTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(48));
            // 布局设置
            FrameLayout.LayoutParams filterTextParent = new FrameLayout.LayoutParams(
                    ScaleUtil.scale(1564),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            filterTextParent.leftMargin = ScaleUtil.scale(414);
            filterTextParent.topMargin = ScaleUtil.scale(100);
            rootLayout.addView(filterTextView, filterTextParent);
            // A restored page reuses the saved head visibility; a fresh page starts with the head
            // shown and the text hidden.
            if (needsRestore) {
                if (headVisible) {
                    headWidget.setVisibility(View.VISIBLE);
                    filterTextView.setVisibility(View.INVISIBLE);
                } else {
                    headWidget.setVisibility(View.INVISIBLE);
                    filterTextView.setVisibility(View.VISIBLE);
                }
            } else {
                filterTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 更新头部栏目文字
     */
    private void updateFilterText() {
        // Example: names ["A", "B"] give "筛选：A/B"; the final deleteCharAt drops the trailing
        // slash, or the last prefix character when there are no names.
        StringBuilder builder = new StringBuilder();
        builder.append("筛选：");
        for (String name : filterNames) {
            builder.append(name + "/");
        }
        builder.deleteCharAt(builder.length() - 1);
        if (filterTextView != null) {
            filterTextView.setText(builder.toString());
        }
    }

    /**
     * 刷新内容列表
     */
    private void refreshGrid() {
        // The first call creates the adapter with the total count and a page size of 50; later
        // calls only update the count.
        savedGridPosition = 0;
        if (gridAdapter == null) {
            gridAdapter = new FilterResultAdapter(totalCount, 50);
            gridView.setAdapter(gridAdapter);
            if (needsRestore) {
                // In two-level mode the saved offset gets an extra 70 scaled pixels before the
                // clicked position is reselected.
                int scrollY = scrollTop;
                if (!multiLevel) {
                    scrollY = scrollTop + ScaleUtil.scale(70);
                }
                gridView.setSelectionFromTop(clickPosition, scrollY);
                // Posting waits until the grid has laid out the selected view; it then re-enables
                // the automatic first focus that disableFindFirstFocus turned off and focuses the
                // restored item.
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        peekFocusManagerLayout().setFindFirstFocusEnable(true);
                        View view = gridView.findItemFocusView(gridView.getSelectedView());
                        peekFocusManagerLayout().setFocusedView(view, 0);
                    }
                });
                // Cleared so later refreshes do not repeat the restore.
                needsRestore = false;
            }
        } else {
            gridAdapter.setCount(totalCount);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新内容搜索条件
     */
    private void updateRequestParams() {
        // Rebuilds requestParams and filterNames from selectedIndices; e.g. group "g1" with option
        // "t 1" yields "&subjectSid=g1&contentTag=t+1", the tag URL-encoded. courseSid and
        // subjectSid keep earlier values when nothing matches.
        requestParams = "";
        filterNames.clear();
        //如果是三级筛选
        if (multiLevel) {
            // Three-level mode: index 0 picks the course, index 1 its group and index 2 that
            // group's option, each level only when the previous one matched.
            if (filterChoices != null && filterChoices.size() > 0) {
                CourseConstants.FilterResult result = filterChoices.get(selectedIndices.get(0));
                courseSid = result.name;
                filterNames.add(result.code);
                if (result.groups != null && 1 < selectedIndices.size() && selectedIndices.get(1) < result.groups.size() && selectedIndices.get(1) >= 0) {
                    CourseConstants.FilterResult.FilterGroup group = result.groups.get(selectedIndices.get(1));
                    subjectSid = group.name;
                    requestParams += String.format("&%s=%s", "subjectSid", group.name);
                    filterNames.add(group.code);
                    if (group.options != null && 2 < selectedIndices.size() && selectedIndices.get(2) < group.options.size()) {
                        CourseConstants.FilterResult.FilterGroup.FilterOption option = group.options.get(selectedIndices.get(2));
                        requestParams += String.format("&%s=%s", "contentTag", URLEncoder.encode(option.name));
                        filterNames.add(option.code);
                    }
                }
            }
        } else {//如果是二级筛选
            // Two-level mode always uses the first choice, with index 0 picking the group and
            // index 1 the option.
            if (filterChoices != null && filterChoices.size() > 0) {
                CourseConstants.FilterResult result = filterChoices.get(0);
                courseSid = result.name;
                if (result.groups != null && selectedIndices.size() > 0 && selectedIndices.get(0) < result.groups.size()) {
                    CourseConstants.FilterResult.FilterGroup group = result.groups.get(selectedIndices.get(0));
                    subjectSid = group.name;
                    requestParams += String.format("&%s=%s", "subjectSid", group.name);
                    filterNames.add(group.code);
                    if (group.options != null && 1 < selectedIndices.size() && selectedIndices.get(1) < group.options.size()) {
                        CourseConstants.FilterResult.FilterGroup.FilterOption option = group.options.get(selectedIndices.get(1));
                        requestParams += String.format("&%s=%s", "contentTag", URLEncoder.encode(option.name));
                        filterNames.add(option.code);
                    }
                }
            }
        }
    }

    /**
     * 不自动获取焦点
     */
    private void disableFindFirstFocus() {
        // Turned off only when restoring; refreshGrid turns it back on after focusing the restored
        // item.
        if (needsRestore) {
            peekFocusManagerLayout().setFindFirstFocusEnable(false);
        }
    }

    /**
     * 获取焦点管理器
     */
    public FocusManagerLayout peekFocusManagerLayout() {
        // Climbs the parent chain from the root layout and returns null when no FocusManagerLayout
        // encloses it.
        ViewParent p = rootLayout.getParent();
        while (p != null && !(p instanceof FocusManagerLayout)) {
            p = p.getParent();
        }
        return (p instanceof FocusManagerLayout) ? (FocusManagerLayout) p : null;
    }

    @Override
    public <T> void onSaveBundle(T info) {
        super.onSaveBundle(info);
        Bundle savedInstanceState = (Bundle) info;
        // putIntegerArrayList needs an ArrayList, so selectedIndices is cast.
        savedInstanceState.putIntegerArrayList(headPositionsKey,
                (ArrayList<Integer>) selectedIndices);
        savedInstanceState.putInt(bodyClickPositionKey, clickPosition);
        savedInstanceState.putInt(scrollYKey, scrollTop);
        savedInstanceState.putBoolean(isHeadViewShowKey, headVisible);
    }

    @Override
    public <T> void onRevertBundle(T info) {
        super.onRevertBundle(info);
        // Makes the next setData keep these values instead of resetting the selection, focus and
        // scroll position.
        needsRestore = true;
        Bundle savedInstanceState = (Bundle) info;
        selectedIndices = savedInstanceState.getIntegerArrayList(headPositionsKey);
        clickPosition = savedInstanceState.getInt(bodyClickPositionKey);
        scrollTop = savedInstanceState.getInt(scrollYKey, 0);
        headVisible = savedInstanceState.getBoolean(isHeadViewShowKey);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The grid's click and scroll listeners are cleared along with the event listener.
        unRegistEventListener();
        if (gridView != null) {
            gridView.setOnItemClickListener(null);
            gridView.setOnScrollListener(null);
        }
    }

}
