/*
 * Runs the right-hand pane of a learning page: a five-column grid of course items whose header
 * view holds VIP recommendations and a row of subject tags. A course banner arrives through
 * setData, and handleMessage then reads shared memory data from CoreInitializer to fill a
 * LongVideoAdapter that is created on first use. Tag clicks and scroll stops ask the page listener
 * to load 50-item pages of the selected subject, while item and VIP clicks route to a course and
 * report a tracking event. Scroll, tag and focus state is written to a Bundle and put back once
 * setData runs after a revert. D-pad handling keeps focus within grid edges and moves it between
 * tags and content, and the nested grid view scrolls the header in or out as focus moves
 * vertically.
 */
package com.app.kids.learncourse.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import com.app.kids.R;
import com.app.kids.learncourse.model.LearnParkModels;
import com.app.kids.learncourse.util.StudyParadiseTracker;
import com.app.kids.learncourse.view.ContentTagItemView;
import com.app.kids.learncourse.view.NewLearnParkHeaderView;
import com.app.kids.learncourse.view.adapter.ContentTagAdapter;
import com.app.kids.learncourse.view.adapter.LongVideoAdapter;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusGridView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.app.model.AppConstants;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.service.Logger;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.CollectionUtils;
import com.lib.view.widget.listener.FocusScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the tag click callback so the header's tag adapter reports clicks to onItemClick,
 * which switches the subject and reloads page 1.
 */
public class NewLearnParkRightViewManger extends BasePage implements ContentTagAdapter.OnItemClickListener {
    /**
     * Each Bundle key holds one field; onSaveBundle writes them all and onRevertBundle reads them
     * all back.
     */
    private static final String BUNDLE_KEY_CONTENT_POS = "CONTENT_VIEW_POS";
    private static final String BUNDLE_KEY_CONTENT_TOP = "CONTENT_VIEW_TOP";
    private static final String BUNDLE_KEY_FIRST_FOCUS_RIGHT = "IS_FIRST_FOCUS_TO_RIGHT";
    private static final String BUNDLE_KEY_HEADER_SHOWING = "IS_HEADER_SHOWING";
    private static final String BUNDLE_KEY_TAG_LAST_FOCUS_POS = "TAG_VIEW_LAST_FOCUS_POS";
    private static final String BUNDLE_KEY_TAG_LEFT = "TAG_VIEW_LEFT";
    private static final String BUNDLE_KEY_TAG_SELECTED_POS = "TAG_VIEW_SELECTED_POS";
    private static final String BUNDLE_KEY_VIP_POS = "VIP_REC_VIEW_POS";
    /**
     * Used both for the grid layout and for the row and column math in dispatchKeyEvent, so these
     * must stay in step.
     */
    public static final int COLUMN_COUNT = 5;
    public static final int DEFAULT_STATE = 1;
    private static final String LOG_TAG = "NewLearnParkRightViewManger";
    /**
     * Codes that the page manager sends to handleMessage.
     */
    public static final int MSG_FOCUS_CONTENT = 16;
    public static final int MSG_REFRESH_TAGS = 3;
    public static final int MSG_SUBJECT_LIST = 2;
    public static final int MSG_VIP_REC = 1;
    /**
     * Number of items per page request; the paging listener maps grid positions to 1-based pages
     * of this size.
     */
    public static final int PAGE_SIZE = 50;
    private LearnParkModels.CourseBanner courseData;
    private LongVideoAdapter mAdapter;
    /**
     * A grid position that includes the header rows, set from the clicked item; a value of 0 means
     * no content item is restored.
     */
    private int mContentPos;
    /**
     * Top offset of the clicked item, passed with mContentPos to setSelectionFromTop when the view
     * is restored.
     */
    private int mContentTop;
    private HeaderFocusGridView mGridView;
    private NewLearnParkHeaderView mHeaderView;
    private FocusManagerLayout mLayout;
    private String mSubjectSid;
    /**
     * Adapter position and left offset of the last focused tag, kept by tagFocusChangeListener and
     * used to return focus to the tags and to scroll the tag row back after a restore.
     */
    private int mTagLastFocusPos;
    private int mTagLeft;
    private FocusRecyclerView mTagRecyclerView;
    private ArrayList<LearnParkModels.SubjectItem> mTagS;
    /**
     * Set by onRevertBundle and consumed by the next setData, which then calls restoreViewState.
     */
    private boolean pendingRestore = false;
    /**
     * While true, the next MSG_FOCUS_CONTENT scrolls to the selected tag and focuses it; later
     * messages leave focus alone.
     */
    private boolean firstFocusToRight = true;
    /**
     * Grid descendant that had focus when left was pressed; a later right press gives focus back
     * to it.
     */
    private View currentFocusV = null;
    /**
     * Index of the clicked VIP item, or -1 when none; a grid click clears it so a restore focuses
     * the grid item instead.
     */
    private int vipRecPos = -1;
    private boolean headerShowing = true;
    /**
     * Index of the selected subject tag in mTagS, or -1 when none is selected.
     */
    private int tagSelectedPos = -1;
    private NewLearnParkHeaderView.OnVipClickListener onVipClickListener = new NewLearnParkHeaderView.OnVipClickListener() {
        @Override
        public void onVipClick(AppConstants.RouterInfo info, int pos) {
            if (info == null) {
                return;
            }
            // mContentPos is reset to 0 so a restore focuses this VIP item and not an old grid
            // selection, and landIdx -1 keeps the item label out of the tracking event.
            NewLearnParkRightViewManger.this.vipRecPos = pos;
            NewLearnParkRightViewManger.this.mContentPos = 0;
            NewLearnParkRightViewManger.this.openCourse(info, -1);
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position and top are stored before opening the course so restoreViewState can scroll
            // back to this item.
            NewLearnParkRightViewManger.this.mContentTop = view.getTop();
            NewLearnParkRightViewManger.this.mContentPos = position;
            NewLearnParkRightViewManger.this.vipRecPos = -1;
            // The adapter index is the grid position minus the header rows: position 6 with one
            // header reads adapter item 5 and reports landIdx 6.
            AppConstants.RouterInfo info = (AppConstants.RouterInfo) NewLearnParkRightViewManger.this.mAdapter.getItem(NewLearnParkRightViewManger.this.mContentPos - NewLearnParkRightViewManger.this.mGridView.getHeaderViewsCount());
            if (info == null) {
                return;
            }
            NewLearnParkRightViewManger.this.openCourse(info, (NewLearnParkRightViewManger.this.mContentPos - NewLearnParkRightViewManger.this.mGridView.getHeaderViewsCount()) + 1);
        }
    };
    private FocusScrollListener mPagingListener = new FocusScrollListener(true, true, new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            Logger.getInstance().log(NewLearnParkRightViewManger.LOG_TAG, "onScrollStateChanged " + scrollState);
            // When scrolling stops, request the visible pages of 50 items that are not cached yet
            if (scrollState == 0 && NewLearnParkRightViewManger.this.mAdapter != null) {
                int totalCount = NewLearnParkRightViewManger.this.mAdapter.getCount();
                int totalPage = totalCount % PAGE_SIZE == 0 ? totalCount / PAGE_SIZE : (totalCount / PAGE_SIZE) + 1;
                // Pages are 1-based: a first visible position of 0 to 49 maps to page 1, 50 to 99
                // to page 2. The header rows are not subtracted here, unlike endPageIndex below.
                int startPage = (NewLearnParkRightViewManger.this.mGridView.getFirstVisiblePosition() / PAGE_SIZE) + 1;
                // Last visible item index divided by PAGE_SIZE; e.g. first 45, 12 children and 1
                // header give (45 + 12 - 1) / 50 = 1, so endPage becomes page 2.
                int endPageIndex = ((NewLearnParkRightViewManger.this.mGridView.getFirstVisiblePosition() + NewLearnParkRightViewManger.this.mGridView.getChildCount()) - NewLearnParkRightViewManger.this.mGridView.getHeaderViewsCount()) / PAGE_SIZE;
                int endPage = endPageIndex + 1;
                if (startPage > totalPage) {
                    return;
                }
                Object objData = CoreInitializer.getInstance().getMemoryData("KEY_NEW_LEARN_PARK_LIST_PROG");
                Map progDataMap = objData != null ? (Map) ((Map) objData).get(NewLearnParkRightViewManger.this.mSubjectSid) : null;
                if (startPage == endPage && (progDataMap == null || progDataMap.get(Integer.valueOf(startPage)) == null)) {
                    NewLearnParkRightViewManger.this.requestContentPage(startPage);
                } else {
                    if (progDataMap == null || progDataMap.get(Integer.valueOf(startPage)) == null) {
                        NewLearnParkRightViewManger.this.requestContentPage(startPage);
                    }
                    // With no progress map at all, endPage is requested even when it is past
                    // totalPage; the totalPage bound only applies once the map exists.
                    if (progDataMap == null || (progDataMap.get(Integer.valueOf(endPage)) == null && endPage <= totalPage)) {
                        NewLearnParkRightViewManger.this.requestContentPage(endPage);
                    }
                    // This extra page after endPage is requested without checking the cache.
                    if (endPage - startPage > 1 && endPage + 1 <= totalPage) {
                        NewLearnParkRightViewManger.this.requestContentPage(endPage + 1);
                    }
                }
            }
            // The grid's isScrolling override reads this value to tell whether the scroll listener
            // has gone idle.
            NewLearnParkRightViewManger.this.mGridView.scrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    });
    private View.OnFocusChangeListener tagFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // For a focused tag its left offset and position are recorded; on focus loss the
            // selected tag keeps its selected style and any other tag takes the unselected one.
            int pos = NewLearnParkRightViewManger.this.mTagRecyclerView.getChildPosition(v);
            if (hasFocus) {
                NewLearnParkRightViewManger.this.mTagLeft = v.getLeft();
                ((ContentTagItemView) v).applyHighlightStyle();
                NewLearnParkRightViewManger.this.mTagLastFocusPos = pos;
            } else if (pos != NewLearnParkRightViewManger.this.tagSelectedPos) {
                ((ContentTagItemView) v).applyUnselectedStyle();
            } else {
                ((ContentTagItemView) v).applySelectedStyle();
            }
        }
    };

    @Override
    public void bindView(View view) {
        super.bindView(view);
        this.mLayout = (FocusManagerLayout) view;
        this.mGridView = (HeaderFocusGridView) view.findViewById(R.id.content_gridview);
        this.mGridView.setOnItemClickListener(this.itemClickListener);
        this.mHeaderView = new NewLearnParkHeaderView(view.getContext());
        this.mTagRecyclerView = this.mHeaderView.getRecyclerView();
        if (this.mHeaderView.getAdapter() != null) {
            this.mHeaderView.getAdapter().setOnItemClickListener(this);
        }
        this.mGridView.setOnScrollListener(this.mPagingListener);
        // The row math in dispatchKeyEvent divides by the same COLUMN_COUNT.
        this.mGridView.setNumColumns(COLUMN_COUNT);
        this.mGridView.setStretchMode(0);
        this.mGridView.setColumnWidth(ScaleUtil.scale(246));
        this.mGridView.setVerticalSpacing(ScaleUtil.scale(36));
        this.mGridView.setHeaderViewVerticalSpacing(ScaleUtil.scale(30));
        this.mGridView.setHorizontalSpacing(ScaleUtil.scale(36));
        this.mGridView.setPreviewBottomLength(ScaleUtil.scale(60));
        this.mGridView.setHasChildOverlappingRendering(true);
        this.mGridView.setFocusable(false);
        this.mGridView.setTag(R.id.find_focus_view, 1);
        // With the header added, every adapter index in this class is the grid position minus
        // getHeaderViewsCount().
        this.mGridView.addHeaderView(this.mHeaderView);
        this.mHeaderView.setOnVipClickListener(this.onVipClickListener);
    }

    @Override
    public <T> void setData(T data) {
        // A new banner clears the selection and focus flags unless a restore is pending. The
        // adapter is dropped so the next message builds a fresh one through ensureContentAdapter.
        if (data != null && (data instanceof LearnParkModels.CourseBanner)) {
            if (!this.pendingRestore) {
                this.tagSelectedPos = -1;
                this.firstFocusToRight = true;
                this.currentFocusV = null;
            }
            this.mAdapter = null;
            this.courseData = (LearnParkModels.CourseBanner) data;
            this.mHeaderView.getAdapter().setOnFocusChangeListener(this.tagFocusChangeListener);
            this.mHeaderView.getAdapter().setOnItemClickListener(this);
        }
        // The restore runs after courseData is set, because restoreViewState reads courseData
        // through handleMessage.
        if (this.pendingRestore) {
            this.pendingRestore = false;
            restoreViewState();
        }
    }

    @Override
    public <T> void handleMessage(int what, T data) {
        switch (what) {
            case MSG_VIP_REC:
                Map vipRecData = (Map) CoreInitializer.getInstance().getMemoryData("KEY_NEW_LEARN_PARK_VIP_DATA");
                // VIP data is a map keyed by the banner's layoutPositionCode; with no entry
                // nothing changes.
                if (vipRecData != null && vipRecData.containsKey(this.courseData.layoutPositionCode)) {
                    ensureContentAdapter();
                    this.mHeaderView.setVipRecData((List) vipRecData.get(this.courseData.layoutPositionCode));
                    this.mAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            case MSG_SUBJECT_LIST:
                this.tagSelectedPos = ((Integer) data).intValue();
                // If the shared map is missing, mTagS keeps its earlier list.
                Map<String, ArrayList<LearnParkModels.SubjectItem>> subjectData = (Map) CoreInitializer.getInstance().getMemoryData("KEY_NEW_LEARN_PARK_COURSE_SUBJECT_LIST_DATA");
                if (subjectData != null) {
                    this.mTagS = subjectData.get(this.courseData.courseSid);
                }
                ensureContentAdapter();
                // With tags and a selection, the header shows the tags and page 1 of that subject
                // is requested; otherwise the content is cleared with loadCourse(null).
                if (this.mTagS != null && this.mTagS.size() > 0 && this.tagSelectedPos >= 0) {
                    this.mSubjectSid = this.mTagS.get(this.tagSelectedPos).subjectSid;
                    this.mHeaderView.setData(this.mTagS, this.tagSelectedPos);
                    requestContentPage(1);
                } else {
                    this.mAdapter.loadCourse(null);
                }
                this.mAdapter.notifyDataSetChanged();
                return;
            case MSG_REFRESH_TAGS:
                ensureContentAdapter();
                // Reloads the grid content for the current subject id.
                this.mAdapter.loadCourse(this.mSubjectSid);
                this.mAdapter.notifyDataSetChanged();
                return;
            case MSG_FOCUS_CONTENT:
                if (this.firstFocusToRight) {
                    this.firstFocusToRight = false;
                    // The tag focus only happens when tags are laid out and the header top is not
                    // above the grid (top >= 0). The focus request is posted so that it runs after
                    // the scroll has placed the tag view.
                    if (this.mTagRecyclerView.getChildCount() > 0 && this.mHeaderView.getTop() >= 0) {
                        this.mTagRecyclerView.scrollToPositionWithOffset(this.tagSelectedPos, NewLearnParkHeaderView.PREVIEW_LENGTH);
                        this.mTagRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                View item = NewLearnParkRightViewManger.this.mTagRecyclerView.getViewByPosition(NewLearnParkRightViewManger.this.tagSelectedPos);
                                NewLearnParkRightViewManger.this.mLayout.setFocusedView(item, View.FOCUS_DOWN);
                            }
                        });
                        return;
                    }
                    return;
                } else if (this.mHeaderView == null || !this.mHeaderView.hasFocus()) {
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    private void restoreViewState() {
        // Replays the subject-list handling with the saved tag index, which rebuilds the header
        // tags and requests page 1 again.
        handleMessage(MSG_SUBJECT_LIST, Integer.valueOf(this.tagSelectedPos));
        if (this.mContentPos > 0) {
            this.mGridView.setSelectionFromTop(this.mContentPos, this.mContentTop);
        }
        this.mLayout.setFindFirstFocusEnable(false);
        // The saved header state is given back so the grid's requestChildFocus scroll logic starts
        // from it.
        this.mGridView.setHeadShowing(this.headerShowing);
        // Posted so it runs after layout. A saved VIP index takes priority, and a grid item is
        // focused only when mContentPos > 0 and its focus view is found.
        this.mGridView.post(new Runnable() {
            @Override
            public void run() {
                if (NewLearnParkRightViewManger.this.vipRecPos >= 0) {
                    View vipChild = NewLearnParkRightViewManger.this.mHeaderView.getVipChildAt(NewLearnParkRightViewManger.this.vipRecPos);
                    if (vipChild != null) {
                        NewLearnParkRightViewManger.this.mLayout.setFocusedView(vipChild, View.FOCUS_DOWN);
                        return;
                    }
                    return;
                }
                View selectedItemV = null;
                if (NewLearnParkRightViewManger.this.mContentPos > 0) {
                    selectedItemV = NewLearnParkRightViewManger.this.mGridView.findItemFocusView(NewLearnParkRightViewManger.this.mGridView.getSelectedView());
                }
                if (selectedItemV != null) {
                    NewLearnParkRightViewManger.this.mLayout.setFocusedView(selectedItemV, View.FOCUS_DOWN);
                }
            }
        });
        // Scrolls the tag row so the selected tag sits at its saved left offset, then marks that
        // tag as the selected view once it is laid out.
        this.mTagRecyclerView.scrollToPositionWithOffset(this.tagSelectedPos, this.mTagLeft);
        this.mTagRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The attached tag view at the selected adapter position.
                View itemV = NewLearnParkRightViewManger.this.mTagRecyclerView.getViewByPosition(NewLearnParkRightViewManger.this.tagSelectedPos);
                if (itemV instanceof ContentTagItemView) {
                    NewLearnParkRightViewManger.this.mTagRecyclerView.setLastSelectedView(itemV);
                    ((ContentTagItemView) itemV).applySelectedStyle();
                }
            }
        });
    }

    /**
     * setData sets the adapter to null for each new banner, so a new one is created here and
     * attached to the grid on the next message.
     */
    private void ensureContentAdapter() {
        if (this.mAdapter == null) {
            this.mAdapter = new LongVideoAdapter(this.mLayout.getContext());
            this.mGridView.setAdapter(this.mAdapter);
        }
    }

    @Override
    public <T> void onSaveBundle(T outState) {
        super.onSaveBundle(outState);
        if (outState instanceof Bundle) {
            this.pendingRestore = false;
            Bundle outBundle = (Bundle) outState;
            outBundle.putInt(BUNDLE_KEY_CONTENT_POS, this.mContentPos);
            outBundle.putInt(BUNDLE_KEY_CONTENT_TOP, this.mContentTop);
            outBundle.putInt(BUNDLE_KEY_VIP_POS, this.vipRecPos);
            outBundle.putInt(BUNDLE_KEY_TAG_SELECTED_POS, this.tagSelectedPos);
            outBundle.putInt(BUNDLE_KEY_TAG_LAST_FOCUS_POS, this.mTagLastFocusPos);
            outBundle.putInt(BUNDLE_KEY_TAG_LEFT, this.mTagLeft);
            outBundle.putBoolean(BUNDLE_KEY_HEADER_SHOWING, this.mGridView.isHeadShowing());
            outBundle.putBoolean(BUNDLE_KEY_FIRST_FOCUS_RIGHT, this.firstFocusToRight);
        }
    }

    @Override
    public <T> void onRevertBundle(T saved) {
        super.onRevertBundle(saved);
        if (saved instanceof Bundle) {
            this.pendingRestore = true;
            this.mContentPos = ((Bundle) saved).getInt(BUNDLE_KEY_CONTENT_POS);
            this.mContentTop = ((Bundle) saved).getInt(BUNDLE_KEY_CONTENT_TOP);
            this.vipRecPos = ((Bundle) saved).getInt(BUNDLE_KEY_VIP_POS);
            this.headerShowing = ((Bundle) saved).getBoolean(BUNDLE_KEY_HEADER_SHOWING);
            this.mTagLeft = ((Bundle) saved).getInt(BUNDLE_KEY_TAG_LEFT);
            this.tagSelectedPos = ((Bundle) saved).getInt(BUNDLE_KEY_TAG_SELECTED_POS);
            this.mTagLastFocusPos = ((Bundle) saved).getInt(BUNDLE_KEY_TAG_LAST_FOCUS_POS);
            this.firstFocusToRight = ((Bundle) saved).getBoolean(BUNDLE_KEY_FIRST_FOCUS_RIGHT);
        }
    }

    private void openCourse(AppConstants.RouterInfo info, int landIdx) {
        // The course and subject ids are copied into the route info before routing, so the opened
        // page knows where it came from.
        if (info != null) {
            info.courseSid = this.courseData.courseSid;
            info.subjectSid = this.mSubjectSid;
        }
        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), info);
        if (this.courseData != null) {
            String lable = null;
            String courseLinkValue = null;
            String courseTitle = null;
            // Only grid clicks pass a positive landIdx. They add the 1-based position label, the
            // item title and the item sid to the event, and VIP clicks leave these null.
            if (landIdx > 0) {
                lable = "" + landIdx;
                courseTitle = info.title;
                courseLinkValue = info.sid;
            }
            StudyParadiseTracker.reportEvent("click", this.courseData.courseSid, this.courseData.name, "" + info.linkType, info.linkValue, lable, courseLinkValue, courseTitle, true);
        }
    }

    /**
     * The page number goes to the page manager as ACTION_LOAD_SUBJECT, which does the loading.
     */
    private void requestContentPage(int page) {
        this.listener.handleViewManager(getViewManagerId(), NewLearnParkPageManager.ACTION_LOAD_SUBJECT, Integer.valueOf(page));
    }

    @Override
    public void onItemClick(int position, View view) {
        if (this.tagSelectedPos == position) {
            return;
        }
        int oldSelectPos = this.tagSelectedPos;
        this.tagSelectedPos = position;
        if (this.courseData == null || CollectionUtils.isEmpty(this.mTagS) || position >= this.mTagS.size() || position < 0) {
            return;
        }
        LearnParkModels.SubjectItem subject = this.mTagS.get(position);
        if (subject == null) {
            return;
        }
        this.mSubjectSid = subject.subjectSid;
        ((ContentTagItemView) view).applySelectedStyle();
        this.mHeaderView.getAdapter().clearSelectedPosition(oldSelectPos);
        this.mHeaderView.getAdapter().setSelectedPosition(this.tagSelectedPos);
        if (this.mAdapter != null) {
            this.mAdapter.loadCourse(null);
            this.mAdapter.notifyDataSetChanged();
        }
        requestContentPage(1);
        if (this.courseData != null) {
            StudyParadiseTracker.reportEvent("click", this.courseData.courseSid, this.courseData.name, "", subject.subjectSid, null, null, null, false);
        }
    }

    public String getSubjectSid() {
        return this.mSubjectSid;
    }

    public int getTagViewSelectedPos() {
        return this.tagSelectedPos;
    }

    public void removeAllData() {
        // mSubjectSid, mTagS, firstFocusToRight and pendingRestore are not reset here.
        this.mHeaderView.clearData();
        this.mContentTop = 0;
        this.mContentPos = 0;
        this.vipRecPos = -1;
        this.tagSelectedPos = -1;
        this.mTagLastFocusPos = 0;
        this.mTagLeft = 0;
        this.courseData = null;
        if (this.mAdapter != null) {
            this.mAdapter.loadCourse(null);
            this.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // This tells the grid that the coming focus move is vertical, so
                    // requestChildFocus scrolls the header.
                    this.mGridView.setCanScrollVertical(true);
                    if (this.mGridView.hasFocus()) {
                        int cur = this.mGridView.getSelectedItemPosition() - this.mGridView.getHeaderViewsCount();
                        // Only the first content row (indices 0 to 4) jumps to the tags. With one
                        // header, position 3 gives cur 2 and moves focus to the tags (33 is
                        // View.FOCUS_UP), while position 7 gives cur 6, which is row 1 and goes to
                        // the default handling.
                        if (cur < 0 || cur / COLUMN_COUNT != 0) {
                            return super.dispatchKeyEvent(event);
                        }
                        if ((this.mGridView.getChildAt(0) instanceof NewLearnParkHeaderView) && event.getAction() == KeyEvent.ACTION_DOWN) {
                            focusHeadTag(33);
                            return true;
                        }
                        // Up on the first row is consumed even when the header is not the first
                        // child, so focus stays put.
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    this.mGridView.setCanScrollVertical(true);
                    if (!this.mHeaderView.hasFocus() && this.mGridView.hasFocus()) {
                        // Down on the last row is consumed. With 23 items the last row is (23 - 1)
                        // / 5 = 4, and with one header, position 21 gives index 20, which is row
                        // 4, so the key stops there.
                        int row = (this.mGridView.getSelectedItemPosition() - this.mGridView.getHeaderViewsCount()) / COLUMN_COUNT;
                        int last = (this.mAdapter.getCount() - 1) / COLUMN_COUNT;
                        if (row == last) {
                            return true;
                        }
                        return super.dispatchKeyEvent(event);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    rememberContentFocus();
                    // When the header has focus and its canMoveFocusRight returns false, the page
                    // manager is asked to move focus to the left pane.
                    if (this.mHeaderView != null && this.mHeaderView.hasFocus() && !this.mHeaderView.canMoveFocusRight()) {
                        this.listener.handleViewManager(getViewManagerId(), NewLearnParkPageManager.ACTION_FOCUS_LEFT, null);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (this.mHeaderView != null && this.mHeaderView.hasFocus()) {
                        // When the header has focus and its canMoveFocusLeft returns false, the
                        // key is consumed.
                        if (!this.mHeaderView.canMoveFocusLeft()) {
                            return true;
                        }
                    } else if (this.mGridView != null) {
                        if (this.mGridView.hasFocus()) {
                            if (this.mAdapter.getCount() > 0) {
                                int index = this.mGridView.getSelectedItemPosition() - this.mGridView.getHeaderViewsCount();
                                // The rightmost column (index % 5 == 4, such as 4 or 9) and the
                                // last item consume the key, so focus does not leave the grid.
                                if (index >= 0 && (index % COLUMN_COUNT == 4 || index == this.mAdapter.getCount() - 1)) {
                                    return true;
                                }
                            }
                        } else if (this.currentFocusV != null) {
                            this.mLayout.setFocusedView(this.currentFocusV, View.FOCUS_RIGHT);
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void rememberContentFocus() {
        // Only a focused view inside the grid is remembered, so focus in the header or tags does
        // not replace it.
        View focus = this.mLayout.getFocusedView();
        if (focus != null && isDescendantOf(this.mLayout.getFocusedView(), this.mGridView)) {
            this.currentFocusV = this.mLayout.getFocusedView();
        }
    }

    /**
     * Walks up the parent chain from child and returns true only when targetParent is reached; a
     * null on either side gives false.
     */
    private boolean isDescendantOf(View child, View targetParent) {
        if (child == null || targetParent == null) {
            return false;
        }
        ViewParent parent = child.getParent();
        while (parent != targetParent) {
            if (parent == null) {
                return false;
            }
            parent = parent.getParent();
        }
        return parent == targetParent;
    }

    private boolean focusHeadTag(int dico) {
        // Returns true whenever the header is attached, even when the last focused tag has no
        // attached view and focus does not move.
        if (this.mHeaderView.getParent() != null) {
            View lastFocus = this.mTagRecyclerView.getViewByPosition(this.mTagLastFocusPos);
            if (lastFocus != null) {
                Logger.getInstance().log(LOG_TAG, "focusToHeadTag " + lastFocus);
                this.mLayout.setFocusedView(lastFocus, dico);
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Grid that scrolls its header in and out as focus moves vertically. It also stops a scroll
     * that is left hanging while the header holds focus.
     */
    public static class HeaderFocusGridView extends FocusGridView {
        /**
         * Target top offset for the header when it scrolls back into view, and the point from
         * which isScrolling treats the header as settled.
         */
        private static final int HEADER_SCROLL_OFFSET = ScaleUtil.scale(90);
        private static final int MSG_SCROLL_CHECK = 1;
        private static final int SCROLL_DURATION_MS = 300;
        /**
         * True while the header is considered on screen; requestChildFocus updates it on vertical
         * moves.
         */
        private boolean headShowing;
        /**
         * Set to true only while an up or down key is dispatched, either here or by the manager's
         * dispatchKeyEvent, so focus changes from other sources do not scroll.
         */
        private boolean keyScrollVertical;
        /**
         * Written by the manager's paging listener; 0 means the scroll listener reports idle.
         */
        public int scrollState;
        @SuppressLint({"HandlerLeak"})
        private Handler scrollHandler;

        public HeaderFocusGridView(Context context) {
            super(context);
            this.headShowing = true;
            this.scrollState = 0;
            // The no-argument Handler binds to the constructing thread's looper. Each of the three
            // constructors sets up the same state and handler.
            this.scrollHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_SCROLL_CHECK:
                            HeaderFocusGridView.this.smoothScrollByDistance(0, 0);
                            return;
                        default:
                            return;
                    }
                }
            };
        }

        public HeaderFocusGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.headShowing = true;
            this.scrollState = 0;
            this.scrollHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_SCROLL_CHECK:
                            HeaderFocusGridView.this.smoothScrollByDistance(0, 0);
                            return;
                        default:
                            return;
                    }
                }
            };
        }

        public HeaderFocusGridView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            this.headShowing = true;
            this.scrollState = 0;
            this.scrollHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_SCROLL_CHECK:
                            HeaderFocusGridView.this.smoothScrollByDistance(0, 0);
                            return;
                        default:
                            return;
                    }
                }
            };
        }

        public void setCanScrollVertical(boolean keyScrollVertical) {
            this.keyScrollVertical = keyScrollVertical;
        }

        // On vertical key moves, scroll the header back into view when it takes focus and away when content does
        @Override
        public void requestChildFocus(View child, View focused) {
            if (this.keyScrollVertical) {
                // When the hidden header takes focus it scrolls so its top lands at
                // HEADER_SCROLL_OFFSET. A header top of -200 with an offset of 90 scrolls by -290.
                if (child != null && (child instanceof NewLearnParkHeaderView) && !this.headShowing && child.getParent() != null) {
                    this.headShowing = true;
                    if (child.getTop() != HEADER_SCROLL_OFFSET) {
                        smoothScrollByDistance(child.getTop() - HEADER_SCROLL_OFFSET, 300);
                    }
                } else if (child != null && this.headShowing && !(child instanceof NewLearnParkHeaderView) && child.getParent() != null) {
                    int top = child.getTop();
                    int offy = top - ScaleUtil.scale(60);
                    this.headShowing = false;
                    if (offy > 0) {
                        smoothScrollByDistance(offy, 300);
                    }
                }
            }
            super.requestChildFocus(child, focused);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Any key other than up or down clears the flag, so horizontal moves leave the header
            // state alone.
            this.keyScrollVertical = true;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    break;
                default:
                    this.keyScrollVertical = false;
                    break;
            }
            return super.dispatchKeyEvent(event);
        }

        public void setHeadShowing(boolean headShowing) {
            this.headShowing = headShowing;
        }

        public boolean isHeadShowing() {
            return this.headShowing;
        }

        @Override
        public boolean isScrolling() {
            // If the base grid reports scrolling while the listener is idle and the header holds
            // focus, a header at or below its target offset stops the scroll at once. Otherwise
            // the same stop is retried after 100 ms through MSG_SCROLL_CHECK. The base result is
            // still returned.
            if (super.isScrolling() && this.scrollState == 0) {
                View headerV = getChildAt(0);
                if (headerV != null && (headerV instanceof NewLearnParkHeaderView)) {
                    if (headerV.getTop() >= HEADER_SCROLL_OFFSET && headerV.hasFocus()) {
                        smoothScrollByDistance(0, 0);
                    } else if (headerV.hasFocus()) {
                        this.scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL_CHECK, 100L);
                    }
                }
                Logger.getInstance().log(LOG_TAG, "isScrolling not normal");
            }
            return super.isScrolling();
        }
    }
}
