/*
 * Shows one course subject's content items in a four-column grid, with a header holding the title
 * and, for the task's current course, "all" and "finished" filter tabs. setData parses the route
 * query, then builds the adapter, tabs and grid layout, and finally places focus, either on the
 * saved position after a return or on the requested episode. Content arrives in 50-item pages: tab
 * clicks request page 1 and set loading, and a settled scroll requests whichever visible pages are
 * missing from the in-memory page maps the callbacks read. Clicking an item routes to playback and
 * registers a play-list helper, and onSaveBundle/onRevertBundle carry position and filter across
 * that trip. The int type (1001 all, 1002 finished) and the string dataType are always changed
 * together.
 */
package com.app.basic.myCourse.detail.manager;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.app.basic.myCourse.detail.helper.CourseContentPlayListHelper;
import com.app.basic.myCourse.detail.request.CourseRequests;
import com.app.basic.myCourse.detail.view.KidsSubjectDetailAdapter;
import com.app.basic.myCourse.detail.view.KidsSubjectDetailHeader;
import com.app.basic.myCourse.model.CourseConstants.ContentItem;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.util.PlayUtil;
import com.lib.baseView.widget.CommonErrorView;
import com.lib.baseView.widget.FocusExtGridView;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.CollectionUtils;
import com.lib.util.StorageUtil;
import com.lib.view.widget.listener.FocusScrollListener;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubjectDetailViewManager extends BasePage {
    private final String tag = SubjectDetailViewManager.class.getSimpleName();
    private FocusManagerLayout rootLayout;
    private FocusExtGridView gridView;
    private FocusTextView allTab;
    private FocusTextView finishedTab;
    public static final String TYPE_ALL = "type_all";
    public static final String TYPE_FINISHED = "type_finished";
    private CommonErrorView errorView;
    private KidsSubjectDetailHeader header;
    private KidsSubjectDetailAdapter adapter;
    /**
     * Set by onRevertBundle and consumed once by restoreSelection, which clears it and takes the
     * saved-position branch instead of the episode branch.
     */
    private boolean restoring = false;
    private String courseSid;
    private String linkValue;
    private String title;
    private int mainSubject;
    private String from;
    /**
     * Filled from the comma-separated memory value on revert, then used by markFinishedItems; each
     * revert appends, so repeated sids can accumulate.
     */
    private List<String> completedSids = new ArrayList<>();
    /**
     * Grid position from the route's episode parameter, used by focusEpisode when showing the
     * current course.
     */
    private int episode = 0;
    private String dataType = TYPE_ALL;
    private String productCode;
    /**
     * True from a tab click until 100 ms after its response; dispatchKeyEvent hands keys to
     * PlayUtil instead of the page during that window.
     */
    private boolean loading;

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        // Every view field is bound only for a FocusManagerLayout root, and setData uses them
        // without checks, so this page needs such a root.
        if (rootView instanceof FocusManagerLayout) {
            rootLayout = (FocusManagerLayout) rootView;
            rootLayout.setClipChildren(false);
            errorView = (CommonErrorView) rootView.findViewById(R.id.finished_emptyview);
            gridView = (FocusExtGridView) rootView.findViewById(R.id.subject_detail_gridview);
            gridView.setTag(R.id.find_focus_view, 1);
            // Automatic first focus is turned off; restoreSelection and focusEpisode place focus
            // explicitly after layout.
            gridView.getFocusManagerLayout().setFindFirstFocusEnable(false);
            // Created here but only attached to the grid in setupAdapter, so the grid always has
            // this header at position 0.
            header = new KidsSubjectDetailHeader(rootView.getContext());
        }
    }

    @Override
    public <T> void setData(T t) {
        Uri uri = AppRouterUtil.getCurrPageRouteUri();// 路由解析
        if (uri != null) {
            // Route parameters must be read first: the adapter takes from, and the tabs and
            // initial focus compare courseSid with the current task.
            parseRouteParams(uri);
        }
        setupAdapter();
        setupFilterTabs();
        configureGrid();
        // Runs last because it needs the adapter and header already in the grid to resolve
        // positions.
        restoreSelection();
    }

    private void setupFilterTabs() {
        View filterTabsContainer = header.findViewById(R.id.subject_filter);
        if (filterTabsContainer == null) {
            return;
        }
        // Pages opened as a finished or completed list never show the filter tabs.
        boolean isCompletedPage =
                "finished".equals(from) || "completed".equals(from);
        if (isCompletedPage) {
            // 隐藏
            filterTabsContainer.setVisibility(View.INVISIBLE);
        } else {
            // Tabs are shown only when this subject's courseSid matches the task's courseSid; a
            // null task or null courseSid also hides them.
            if (CourseTaskManager.getInstance().getTask() == null || courseSid == null
                    || !courseSid.equals(CourseTaskManager.getInstance().getTask().courseSid)) {
                // 非当前课程，隐藏 tab
                filterTabsContainer.setVisibility(View.INVISIBLE);
                return;
            }
            filterTabsContainer.setVisibility(View.VISIBLE);
            allTab = (FocusTextView) header.findViewById(R.id.tvAll);
            finishedTab = (FocusTextView) header.findViewById(R.id.tvFinished);
            allTab.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the empty-list tip that loadFinishedTab may have shown, since the
                    // finished tab never hides it itself.
                    errorView.setVisibility(View.GONE);
                    // type and dataType are switched before the request so its callback and later
                    // scroll paging use the new filter.
                    type = 1001;
                    dataType = TYPE_ALL;
                    loadAllTab();
                    header.setSelectedTab(type);
                }
            });
            finishedTab.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    type = 1002;
                    dataType = TYPE_FINISHED;
                    loadFinishedTab();
                    header.setSelectedTab(type);
                }
            });
        }
    }

    private void setupAdapter() {
        if (adapter == null) {
            adapter = new KidsSubjectDetailAdapter(from);
        }
        // A reused adapter keeps the from it was created with; only the filter type is refreshed
        // here.
        adapter.setFilterType(dataType);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnScrollListener(scrollListener);
        // The header takes grid position 0, so every grid position is one more than the adapter
        // index.
        gridView.addHeaderView(header, null, true);//添加头
        gridView.setAdapter(adapter);
        header.setTitle(title);
        markFinishedItems();
    }

    private void markFinishedItems() {
        // Keeps the tab highlight in step with type, which onRevertBundle may have restored.
        header.setSelectedTab(type);
        if (type == 1001) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof ContentItem) {
                    ContentItem contentItem = (ContentItem) item;
                    // Only unflagged today-task items get the finished label, and only those
                    // already loaded; for example an item whose linkValue appears in completedSids
                    // after returning from playback shows as finished without a new request.
                    if ("".equals(contentItem.flag) && contentItem.isTodayTask) {
                        for (String completedSid : completedSids) {
                            if (contentItem.linkValue.equals(completedSid)) {
                                contentItem.flag = ResManager.getInstance().getString(R.string.kids_content_finished);
                            }
                        }
                    }
                }
            }
        }
    }

    private void parseRouteParams(Uri uri) {
        title = uri.getQueryParameter("title");
        if (TextUtils.isEmpty(title)) {
            // A missing or empty title falls back to the title kept in memory storage.
            title = (String) CoreInitializer.getStorageManager().getMemoryData("KEY_COURSE_CONTENT_PAGE_TITLE");
        }
        linkValue = uri.getQueryParameter("linkValue");
        courseSid = uri.getQueryParameter("courseSid");
        String mainSubjectStr = uri.getQueryParameter("mainSubject");
        if (!TextUtils.isEmpty(mainSubjectStr)) {
            // Integer.valueOf throws NumberFormatException on non-numeric text and nothing here
            // catches it; an absent value leaves the default 0.
            mainSubject = Integer.valueOf(mainSubjectStr);
        }
        String episodeStr = uri.getQueryParameter("episode");
        if (!TextUtils.isEmpty(episodeStr)) {
            episode = Integer.valueOf(episodeStr);
        }
        from = uri.getQueryParameter("from");
        productCode = uri.getQueryParameter("productCode");
    }

    private void configureGrid() {
        gridView.setNumColumns(4);
        // Column width and spacing go through ScaleUtil so the layout scales with the screen.
        gridView.setColumnWidth(ScaleUtil.scale(387));
        gridView.setHasChildOverlappingRendering(true);
        gridView.setVerticalSpacing(ScaleUtil.scale(36));
        gridView.setHorizontalSpacing(ScaleUtil.scale(36));
        //预览条目配置
        gridView.setPreviewTopLength(200);
        gridView.setPreviewBottomLength(50);
        gridView.setClipChildren(false);
    }

    private void focusEpisode(int episodePosition) {
        // Episode focus applies to the all filter only; the finished list's positions do not
        // follow episode numbers.
        if (type != 1001) {
            return;
        }
        // Valid grid positions run from 0 to getCount because of the header; with 10 items,
        // episode 10 selects the last item and episode 11 is ignored.
        if (episodePosition >= adapter.getCount() + 1) {
            return;
        }
        //位置 0 为头部，改为第一项
        int selectionPosition = episodePosition == 0 ? episodePosition + 1 : episodePosition;
        // The chosen row is placed a scaled 210 pixels below the top of the grid.
        gridView.setSelectionFromTop(selectionPosition, ScaleUtil.scale(210));
        // Posted so the selected child exists after layout before focus is moved onto it.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                if (gridView.getSelectedView() != null) {
                    View focusView = gridView.resolveFocusTarget(gridView.getSelectedView());
                    if (focusView != null) {
                        rootLayout.setFocusedView(focusView, View.FOCUS_DOWN);
                    }
                }
            }
        });
    }

    private void restoreSelection() {
        if (restoring) {
            restoring = false;
            // viewPos is an adapter index, so the header count is added back to get the grid
            // position; viewTop restores the same vertical offset.
            gridView.setSelectionFromTop(viewPos + gridView.getHeaderViewsCount(), viewTop);
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    View focusView = gridView.resolveFocusTarget(gridView.getSelectedView());
                    gridView.getFocusManagerLayout().setFocusedView(focusView, View.FOCUS_DOWN);
                }
            });
        } else {
            if (CourseTaskManager.getInstance().getTask() == null || courseSid == null
                    || !courseSid.equals(CourseTaskManager.getInstance().getTask().courseSid)) {//非当前课程，定位到第一项
                // Position 1 is the first item just below the header.
                gridView.setSelectionFromTop(1, ScaleUtil.scale(210));
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gridView.getSelectedView() != null) {
                            View focusView = gridView.resolveFocusTarget(gridView.getSelectedView());
                            if (focusView != null) {
                                rootLayout.setFocusedView(focusView, View.FOCUS_DOWN);
                            }
                        }
                    }
                });
                return;
            }
            focusEpisode(episode);
        }
    }

    @Override
    public <T> void onSaveBundle(T param) {
        super.onSaveBundle(param);
        if (param instanceof Bundle) {
            // A fresh save never leaves the restore branch armed.
            restoring = false;
            Bundle bundle = (Bundle) param;
            bundle.putInt("viewPos", viewPos);
            bundle.putInt("viewTop", viewTop);
            bundle.putInt("type", type);
            bundle.putString("dataType", dataType);
        }
    }

    @Override
    public <T> void onRevertBundle(T param) {
        super.onRevertBundle(param);
        try {
            if (param instanceof Bundle) {
                // Marks the next setData as a return so the saved position is used instead of the
                // episode.
                restoring = true;
                viewPos = ((Bundle) param).getInt("viewPos");
                viewTop = ((Bundle) param).getInt("viewTop");
                type = ((Bundle) param).getInt("type");
                dataType = ((Bundle) param).getString("dataType");
                // The memory entry is deleted after parsing so completed sids are applied only
                // once.
                String completedSidsStr = (String) StorageUtil.getMemory("key_complete_play_sid");
                if (!TextUtils.isEmpty(completedSidsStr)) {
                    String[] sidsArr = completedSidsStr.split(",");
                    for (String sid : sidsArr) {
                        completedSids.add(sid);
                    }
                    CoreInitializer.getStorageManager().deleteMemoryData("key_complete_play_sid");
                }
                // The stored play index replaces the bundle's viewPos; if the key is absent,
                // unboxing null throws, the catch below runs, and viewPos keeps the bundle value.
                viewPos = (Integer) StorageUtil.getMemory("key_play_index");
                StorageUtil.removeMemory("key_play_index");
            }
        } catch (Exception e) {
            // Fields assigned before a failure keep their new values; later ones keep their
            // previous values.
            e.printStackTrace();
        }
    }

    private int viewPos = 0;
    private int viewTop = 0;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Grid position minus header count gives the adapter index; with one header, a click
            // at position 5 plays item 4.
            viewPos = position - gridView.getHeaderViewsCount();
            viewTop = view.getTop();
            Object item = adapter.getItem(viewPos);
            if (item instanceof ContentItem) {
                ContentItem contentItem = (ContentItem) item;
                playEpisode(viewPos, contentItem);
            }
        }
    };
    private FocusScrollListener scrollListener = new FocusScrollListener(true, true,
            new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        // Only scroll state 0 triggers paging; every other state does nothing.
                        case 0:
                            int totalSize = adapter.getCount();
                            int pageSize = 50;
                            // Ceiling division: 120 items give 3 pages, 100 items give 2.
                            int totalPage = totalSize % pageSize == 0 ? totalSize / pageSize
                                    : totalSize / pageSize + 1;
                            int firstPosition = gridView.getFirstVisiblePosition();
                            // Pages are 1-based; firstPosition includes the header, so grid
                            // position 0 falls in page 1.
                            int firstPage = firstPosition / pageSize + 1;
                            // Example: first visible 48, 12 children, one header gives last
                            // position 59, so firstPage 1 and lastPage 2.
                            int lastPosition = gridView.getFirstVisiblePosition() + gridView.getChildCount()
                                    - gridView.getHeaderViewsCount();
                            int lastPage = lastPosition / pageSize + 1;
                            if (firstPage > totalPage) {
                                return;
                            }
                            // Finished and completed pages, and the finished filter, read the
                            // finished page map; the all filter reads the content map.
                            String tag = "";
                            if ("finished".equals(from)
                                    || "completed".equals(from)) {//已完成课程内容
                                tag = "KEY_FINISHED_COURSE_CONTENT_DATA";
                            } else if (TYPE_FINISHED.equals(dataType)) {
                                tag = "KEY_FINISHED_COURSE_CONTENT_DATA";
                            } else if (TYPE_ALL.equals(dataType)) {
                                tag = "KEY_COURSE_CONTENT_DATA";
                            }
                            Map<Integer, List<ContentItem>> courseContentDataMap = (Map<Integer, List<ContentItem>>)
                                    CoreInitializer.getStorageManager().getMemoryData(tag);
                            // When the view spans pages, or the first page is already cached, each
                            // missing page is requested, with lastPage only if it exists; a single
                            // uncached page is requested alone.
                            if (firstPage != lastPage
                                    || courseContentDataMap.get(firstPage) != null) {
                                if (courseContentDataMap.get(firstPage) == null) {
                                    loadPage(firstPage);
                                }
                                if (courseContentDataMap.get(lastPage) == null
                                        && lastPage <= totalPage) {
                                    loadPage(lastPage);
                                }
                                //可见范围跨多页时，多加载一页
                                if (lastPage - firstPage > 1 && lastPage + 1 <= totalPage) {
                                    loadPage(lastPage + 1);
                                }
                            } else {
                                loadPage(firstPage);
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
     * Posted 100 ms after a tab response to end the key-blocking window.
     */
    private Runnable resetLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            loading = false;
        }
    };

    private void loadPage(int page) {
        // Only the all filter on a normal page uses the content request; every other case pages
        // through finished content.
        if (TYPE_ALL.equals(dataType)
                && !"finished".equals(from) && !"completed".equals(from)) {
            requestContentPage(page, 50);
        } else {
            requestFinishedPage(page, 50);
        }
    }

    private void requestContentPage(int page, int pageSize) {
        CourseRequests.requestCourseContent(productCode, courseSid, linkValue, mainSubject,
                page, pageSize, new EventParams.Feedback() {
                    @Override
                    public <T> void processFeedback(int msgType, String msg, boolean success, T t) {
                        // Only a successful response refreshes the grid; a failed one leaves it as
                        // it was.
                        if (success) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    private void requestFinishedPage(int page, int pageSize) {
        CourseRequests.requestFinishedCourseContent(productCode, from,
                courseSid, linkValue, page, pageSize,
                new EventParams.Feedback() {
                    @Override
                    public <T> void processFeedback(int msgType, String msg, boolean success, T t) {
                        if (success) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * 1001 means the all tab and 1002 the finished tab; it is saved and restored with the bundle.
     */
    private int type = 1001;

    private void loadFinishedTab() {
        // Cancels a pending reset from an earlier click so it cannot clear loading while this
        // request is running.
        gridView.removeCallbacks(resetLoadingRunnable);
        loading = true;
        CourseRequests.requestFinishedCourseContent(productCode, dataType,
                courseSid, linkValue, 1, 50, new EventParams.Feedback() {
                    @Override
                    public <T> void processFeedback(int msgType, String msg, boolean success, T t) {
                        Map<Integer, List<ContentItem>> finishedDataMap = (Map<Integer, List<ContentItem>>)
                                CoreInitializer.getStorageManager().getMemoryData("KEY_FINISHED_COURSE_CONTENT_DATA");
                        // Runs whether or not the request succeeded; an empty or missing page 1
                        // shows the no-records tip over the grid.
                        adapter.notifyDataSetChanged();
                        adapter.setFilterType(dataType);
                        if (finishedDataMap == null || CollectionUtils.isEmpty(finishedDataMap.get(1))) {
                            errorView.setVisibility(View.VISIBLE);
                            errorView.setData(1, ResManager.getInstance().getString(R.string.tip_no_finished_records), null);
                        }
                        // Keys stay blocked for 100 ms after the response while the grid
                        // refreshes.
                        gridView.postDelayed(resetLoadingRunnable, 100);
                    }
                });
    }

    private void loadAllTab() {
        gridView.removeCallbacks(resetLoadingRunnable);
        loading = true;
        CourseRequests.requestCourseContent(productCode, courseSid, linkValue, mainSubject,
                1, 50, new EventParams.Feedback() {
                    @Override
                    public <T> void processFeedback(int msgType, String msg, boolean success, T t) {
                        Map<Integer, List<ContentItem>> contentDataMap = (Map<Integer, List<ContentItem>>)
                                CoreInitializer.getStorageManager().getMemoryData("KEY_COURSE_CONTENT_DATA");
                        // The grid refreshes only when the content map exists, but loading is
                        // reset in every case.
                        if (contentDataMap != null) {
                            adapter.setFilterType(dataType);
                            adapter.notifyDataSetChanged();
                        }
                        gridView.postDelayed(resetLoadingRunnable, 100);
                    }
                });
    }

    private void playEpisode(int viewPosition, ContentItem contentItem) {
        PlayData.Builder builder = new PlayData.Builder();
        builder.vid(contentItem.linkValue);
        builder.title(contentItem.title);
        builder.isClassContent(contentItem.isTodayTask);
        // viewPosition is the adapter index, the same index space as viewPos.
        builder.playIndex(viewPosition);
        builder.isSavePlayRecord(false);
        builder.jumpType(0);
        builder.productCode(productCode);
        BasicRouterInfo.RouterInfoBuilder infoBuilder = new BasicRouterInfo.RouterInfoBuilder();
        infoBuilder.setLinkType(contentItem.linkType);
        infoBuilder.setPlayDataInfo(PlayData.UrlParser.toUri(builder.create()));
        infoBuilder.setLinkValue(contentItem.linkValue);
        infoBuilder.setSid(contentItem.linkValue);
        infoBuilder.setContentType(contentItem.contentType);
        infoBuilder.setCourseSid(courseSid);
        infoBuilder.setSubjectSid(linkValue);
        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), infoBuilder.build());
        // Playing from the finished filter of the current course passes "finished", so the
        // play-list helper gets the same source as the finished list.
        String currentFrom = from;
        if (CourseTaskManager.getInstance().getTask() != null
                && courseSid != null
                && courseSid.equals(CourseTaskManager.getInstance().getTask().courseSid)
                && dataType.equals(TYPE_FINISHED)) {
            currentFrom = "finished";
        }
        PlayInfoCenter.registPlayListHelper(new CourseContentPlayListHelper(productCode, courseSid, linkValue,
                mainSubject, currentFrom), true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isKeyConsumed = true;
        // While a tab request is loading, keys go only to PlayUtil and never reach the grid or
        // tabs.
        if (loading) {
            isKeyConsumed = PlayUtil.consumeBaseKeyEvent(event);
            return isKeyConsumed;
        }
        boolean isCompletedPage =
                "finished".equals(from) || "completed".equals(from);
        if (isCompletedPage) {
            return super.dispatchKeyEvent(event);
        }
        if (CourseTaskManager.getInstance().getTask() != null
                && courseSid != null
                && courseSid.equals(CourseTaskManager.getInstance().getTask().courseSid)) { // 是当前课程
            int keyCode = event.getKeyCode();
            // On an up-key press while the header lacks focus, the tab matching type is marked
            // selected so the highlight is ready when focus moves up.
            if (event.getAction() == android.view.KeyEvent.ACTION_DOWN
                    && KeyEvent.KEYCODE_DPAD_UP == keyCode) { // 往上导航
                if (header != null && !header.hasFocus()) { // 头部无焦点
                    if (allTab != null && 1001 == type) {
                        allTab.setSelected(true);
                    }
                    if (finishedTab != null && 1002 == type) {
                        finishedTab.setSelected(true);
                    }
                }
            }
            // Right-key events with focus in the grid go only to the grid and are reported as
            // consumed, for both press and release.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && gridView.hasFocus()) {
                // 右键仅交给 Grid 处理
                gridView.dispatchKeyEvent(event);
                return isKeyConsumed;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
