/*
 * Drives the right pane: a row of filter tags above a four-column content grid that is filled in
 * pages of PAGE_SIZE items. A tag click selects the tag and requests page one. When scrolling
 * stops, pages around the visible range are requested if missing from the shared page map. Loaded
 * content is not passed to the adapter here; each load only calls notifyDataSetChanged. Grid and
 * tag positions and the tag-row mode are written to a Bundle on save and read back on revert.
 * Revert sets a flag so the next setData replays them. Key handling stops focus at the grid edges
 * and moves Up from the first grid row to the selected tag.
 */
package com.app.kids.learncourse.manager;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.app.kids.R;
import com.app.kids.learncourse.model.ContentItem;
import com.app.kids.learncourse.model.SubjectInfo;
import com.app.kids.learncourse.request.LearnCourseRequests;
import com.app.kids.learncourse.util.StudyParadiseTracker;
import com.app.kids.learncourse.view.ContentTagItemView;
import com.app.kids.learncourse.view.FilteredContentHeadView;
import com.app.kids.learncourse.view.adapter.ContentTagAdapter;
import com.app.kids.learncourse.view.adapter.FilteredContentAdapter;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.widget.FocusExtGridView;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.PlayInfo;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.CollectionUtils;
import com.lib.view.widget.listener.FocusScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LearnDetailRightViewManager extends BasePage implements ContentTagAdapter.OnItemClickListener {

    private static final String TAG = "LearnDetailRightViewManager";
    /**
     * Set by onRevertBundle and consumed by the next setData, which then calls restoreViewState
     * once.
     */
    private boolean needRestoreState = false;
    private static final String KEY_CONTENT_VIEW_POS = "CONTENT_VIEW_POS"; // 右侧内容列表位Pos
    private static final String KEY_CONTENT_VIEW_TOP = "CONTENT_VIEW_TOP"; // 右侧内容列表位Pos距离Top的距离
    private static final String KEY_TAG_VIEW_POS = "TAG_VIEW_POS"; // 筛选标签列表位Pos
    private static final String KEY_TAG_VIEW_TOP = "TAG_VIEW_TOP"; // 筛选标签列表位Pos距离Top的距离
    private static final String KEY_FILTER_HEAD_SHOW = "FILTER_HEAD_SHOW"; // 是否显示筛选标签列表
    /**
     * Captured on content clicks and replayed with setSelectionFromTop when state is restored.
     */
    private int contentViewTop = 0;
    private int contentViewPos = 0;
    /**
     * Index of the selected tag and its top offset; updated by tag clicks and saved with the
     * bundle.
     */
    private int tagViewPos = 0;
    private int tagViewTop = 0;
    /**
     * True while the tag row is shown, false while only the selected-tag text is shown.
     */
    private boolean filterHeadShown = true;
    private FocusExtGridView contentGridView;
    private FilteredContentAdapter contentAdapter;
    private FilteredContentHeadView filterHeadView;
    private FocusTextView tagSelectedText;
    private FocusRecyclerView tagRecyclerView;
    private SubjectInfo subjectData;
    private String subjectSid;
    /**
     * Holds a tag's fullName, sent as the tag filter in content requests.
     */
    private String tagSid;
    private String courseSid;
    /**
     * Content is requested in blocks of 50 items, and page numbers start at 1.
     */
    public static final int PAGE_SIZE = 50;
    public static final int FIRST_PAGE = 1;
    /**
     * Total item count from memory data; key handling uses it to find the last grid item and last
     * row.
     */
    private int totalContentCount = 0;
    /**
     * Number of tags in the current subject; Right on the child at index tagCount - 1 is consumed.
     */
    private int tagCount = 0;
    /**
     * View of the currently selected tag, kept so its style survives focus loss and it can be
     * unselected when another tag is clicked.
     */
    private View tagFocusedView;

    private AdapterView.OnItemClickListener contentItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The offset is measured from inside the top padding so setSelectionFromTop can put
            // the item back at the same place.
            contentViewTop = view.getTop() - contentGridView.getPaddingTop();
            contentViewPos = position;
            String title = "";
            String sid = "";
            // A null item skips navigation, but the click is still reported with empty title and
            // sid.
            ContentItem item = (ContentItem) contentAdapter.getItem(contentViewPos);
            if (item != null) {
                routeToContentDetail(item);
                title = item.title;
                sid = item.linkValue;
            }
            // 事件Tracker
            StudyParadiseTracker.reportLinkWithTab("click", subjectSid, title, sid);
        }
    };

    private FocusScrollListener contentScrollListener = new FocusScrollListener(true, true, new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            updateFilterHeadVisibility();
            // 停止滚动时判断是否需要获取数据
            if (scrollState == 0 && contentAdapter != null) {
                int totalItemCount = contentAdapter.getCount();
                // Ceiling division: 120 items gives 2 full pages plus 1, so 3 pages; 100 items
                // gives exactly 2.
                int totalPage = totalItemCount % PAGE_SIZE == 0 ? totalItemCount / PAGE_SIZE : (totalItemCount / PAGE_SIZE + 1);
                // Pages are 1-based: visible positions 0 to 49 fall on page 1, and 50 starts page
                // 2.
                int firstPage = contentGridView.getFirstVisiblePosition() / PAGE_SIZE + 1;
                // Example: first visible 45 with 12 children and no headers gives 57 / 50 + 1 = 2,
                // so pages 1 and 2 are both on screen.
                int lastPage = (contentGridView.getFirstVisiblePosition() + contentGridView.getChildCount()
                        - contentGridView.getHeaderViewsCount()) / PAGE_SIZE + 1;
                // Also returns on an empty adapter, where totalPage is 0 and firstPage is at least
                // 1.
                if (firstPage > totalPage) {
                    return;
                }
                Map<Integer, ArrayList<ContentItem>> map = (Map<Integer, ArrayList<ContentItem>>) CoreInitializer.getStorageManager()
                        .getMemoryData("LEARN_COURSE_DETAIL_DATA");
                // When one page covers the view, that page is loaded once if it is missing.
                // Otherwise the first and last pages are loaded if missing, the last only when
                // within totalPage. When the span exceeds one page, lastPage + 1 is also requested
                // if within totalPage, whether or not it is cached.
                if (firstPage == lastPage && (map == null || map.get(firstPage) == null)) {
                    loadContentPage(firstPage);
                } else {
                    if (map == null || map.get(firstPage) == null) {
                        loadContentPage(firstPage);
                    }
                    if ((map == null || map.get(lastPage) == null) && lastPage <= totalPage) {
                        loadContentPage(lastPage);
                    }
                    if (lastPage - firstPage > 1 && lastPage + 1 <= totalPage) {
                        loadContentPage(lastPage + 1);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    });

    @Override
    public void bindView(View view) {
        super.bindView(view);
        contentGridView = (FocusExtGridView) view.findViewById(R.id.content_gridview);
        contentGridView.setOnItemClickListener(contentItemClickListener);
        tagSelectedText = (FocusTextView) view.findViewById(R.id.tag_selected);
        filterHeadView = (FilteredContentHeadView) view.findViewById(R.id.filter_headview);
        tagRecyclerView = filterHeadView.getRecyclerView();
        if (filterHeadView.getAdapter() != null) {
            filterHeadView.getAdapter().setOnItemClickListener(this);
        }
        // 内容列表的布局样式和滚动样式
        contentGridView.setOnScrollListener(contentScrollListener);
        // Four columns; the division by 4 in the focus and visibility code depends on this count.
        contentGridView.setNumColumns(4);
        contentGridView.setColumnWidth(ScaleUtil.scale(316));
        contentGridView.setVerticalSpacing(ScaleUtil.scale(36));
        contentGridView.setHorizontalSpacing(ScaleUtil.scale(36));
        contentGridView.setPreviewTopLength(200);
        contentGridView.setPreviewBottomLength(50);
        contentGridView.setFocusable(false);
        contentGridView.setTag(R.id.find_focus_view, 1);

        // The adapter starts empty; each later page load only notifies it.
        contentAdapter = new FilteredContentAdapter();
        contentGridView.setAdapter(contentAdapter);
        contentAdapter.notifyDataSetChanged();
    }

    @Override
    public <T> void setData(T data) {
        // courseSid is refreshed from the route on every call; routeToContentDetail reads it.
        Uri uri = AppRouterUtil.getCurrPageRouteUri();
        if (uri != null) {
            courseSid = uri.getQueryParameter("courseSid");
        }
        if (data instanceof SubjectInfo) {
            // 加载新的subject时侧边栏显示第一个标签样式
            if (!needRestoreState) {
                tagFocusedView = null;
                tagViewPos = 0;
                filterHeadShown = true;
                tagSelectedText.setVisibility(View.GONE);
                filterHeadView.setVisibility(View.VISIBLE);
            }
            subjectData = (SubjectInfo) data;
            subjectSid = subjectData.subjectSid;
            if (!CollectionUtils.isEmpty(subjectData.tags)) {
                tagCount = subjectData.tags.size();
                // A saved tag index past the tag count falls back to 0; for example, tagViewPos 5
                // with 3 tags picks tag 0.
                int tagPos = tagViewPos < tagCount ? tagViewPos : 0;
                if (subjectData.tags.get(tagPos) != null) {
                    // Content requests use the selected tag (the first one unless restored) until
                    // one is clicked; a null tag keeps the previous tagSid.
                    tagSid = subjectData.tags.get(tagPos).fullName;
                }
            }
            // Listeners are attached each time a subject is set; bindView attaches the click
            // listener only if the header had an adapter at bind time.
            filterHeadView.setData((SubjectInfo) data, tagViewPos);
            filterHeadView.getAdapter().setOnFocusChangeListener(tagFocusChangeListener);
            filterHeadView.getAdapter().setOnItemClickListener(this);
        } else if (data instanceof ArrayList) {
            if (contentAdapter == null) {
                contentAdapter = new FilteredContentAdapter();
                contentGridView.setAdapter(contentAdapter);
            }
            contentAdapter.notifyDataSetChanged();
        }
        // The total count is reread on every setData, whatever the data type.
        Object object = CoreInitializer.getStorageManager().getMemoryData("LEARN_COURSE_DETAIL_COUNT");
        if (object instanceof Integer) {
            totalContentCount = (int) object;
        }
        // 恢复需要恢复的状态
        if (needRestoreState) {
            // Cleared before restoring so the saved state is replayed at most once.
            needRestoreState = false;
            restoreViewState();
        }
    }

    /**
     * 恢复返回栈改变前的状态
     */
    private void restoreViewState() {
        // Shows either the tag row or the selected tag's name; the text branch needs tagViewPos to
        // be a valid index into tags.
        if (filterHeadShown) {
            tagSelectedText.setVisibility(View.GONE);
            filterHeadView.setVisibility(View.VISIBLE);
        } else {
            tagSelectedText.setVisibility(View.VISIBLE);
            tagSelectedText.setText(subjectData.tags.get(tagViewPos).name);
            filterHeadView.setVisibility(View.GONE);
        }
        // Scrolls back to the saved item and offset. Focus is then placed in a post, after layout,
        // on the target resolved from the selected view.
        contentGridView.setSelectionFromTop(contentViewPos, contentViewTop);
        contentGridView.getFocusManagerLayout().setFindFirstFocusEnable(false);
        contentGridView.post(new Runnable() {
            @Override
            public void run() {
                View targetView = contentGridView.resolveFocusTarget(contentGridView.getSelectedView());
                if (targetView != null) {
                    contentGridView.getFocusManagerLayout().setFocusedView(targetView, View.FOCUS_DOWN);
                }
            }
        });
        // Scrolls the tag list back, then marks the saved tag selected after layout so
        // tagFocusedView matches the restored selection.
        tagRecyclerView.scrollToPositionWithOffset(tagViewPos, tagViewTop);
        tagRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The attached tag view at the saved tag position, even with tags scrolled out of view.
                View tagView = tagRecyclerView.getViewByPosition(tagViewPos);
                if (tagView instanceof ContentTagItemView) {
                    tagRecyclerView.setLastSelectedView(tagView);
                    ((ContentTagItemView) tagView).applySelectedStyle();
                    tagFocusedView = tagView;
                }
            }
        });
    }

    @Override
    public <T> void onSaveBundle(T bundle) {
        super.onSaveBundle(bundle);
        // Writes five values under the KEY_ constants; onRevertBundle reads the same keys back.
        if (bundle instanceof Bundle) {
            needRestoreState = false;
            ((Bundle) bundle).putInt(KEY_CONTENT_VIEW_POS, contentViewPos);
            ((Bundle) bundle).putInt(KEY_CONTENT_VIEW_TOP, contentViewTop);
            ((Bundle) bundle).putInt(KEY_TAG_VIEW_POS, tagViewPos);
            ((Bundle) bundle).putInt(KEY_TAG_VIEW_TOP, tagViewTop);
            ((Bundle) bundle).putBoolean(KEY_FILTER_HEAD_SHOW, filterHeadShown);
        }
    }

    @Override
    public <T> void onRevertBundle(T bundle) {
        super.onRevertBundle(bundle);
        if (bundle instanceof Bundle) {
            // Bundle getters return 0 or false for missing keys, so an empty bundle restores the
            // first item and the text-only tag mode.
            needRestoreState = true;
            contentViewPos = ((Bundle) bundle).getInt(KEY_CONTENT_VIEW_POS);
            contentViewTop = ((Bundle) bundle).getInt(KEY_CONTENT_VIEW_TOP);
            tagViewTop = ((Bundle) bundle).getInt(KEY_TAG_VIEW_TOP);
            tagViewPos = ((Bundle) bundle).getInt(KEY_TAG_VIEW_POS);
            filterHeadShown = ((Bundle) bundle).getBoolean(KEY_FILTER_HEAD_SHOW);
        }
    }

    private void routeToContentDetail(ContentItem item) {
        // Navigation payload: the item's link value, content type and title, plus the course and
        // subject sids in the expand data, with both status fields left empty.
        PlayInfo.PlayInfoBuilder builder = new PlayInfo.PlayInfoBuilder();
        builder.setSid(item.linkValue);
        builder.setContentType(item.contentType);
        builder.setTitle(item.title);
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("course_sid", courseSid);
        objectMap.put("subject_sid", subjectSid);
        objectMap.put("subject_status", "");
        objectMap.put("subject_origin_status", "");
        builder.setExpandData(objectMap);
        BasicRouterInfo.RouterInfoBuilder routerInfoBuilder = new BasicRouterInfo.RouterInfoBuilder();
        routerInfoBuilder.setPlayData(builder.build());
        routerInfoBuilder.setLinkType(100033);
        // Navigation starts from the top activity held by PageManager, not from this pane's view.
        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), routerInfoBuilder.build());
    }

    /**
     * 更新标签区域显示状态
     */
    private void updateFilterHeadVisibility() {
        // Position divided by 4 gives the grid row; positions 0 to 3 keep the tag row visible. For
        // example, position 5 is row 1, so the row collapses to the selected tag's name.
        if (contentGridView.getSelectedItemPosition() / 4 == 0) {
            filterHeadView.setVisibility(View.VISIBLE);
            tagSelectedText.setVisibility(View.GONE);
            filterHeadShown = true;
        } else {
            filterHeadView.setVisibility(View.GONE);
            tagSelectedText.setVisibility(View.VISIBLE);
            if (subjectData != null && !CollectionUtils.isEmpty(subjectData.tags)) {
                tagSelectedText.setText(subjectData.tags.get(tagViewPos).name);
            }
            filterHeadShown = false;
        }
    }

    private void loadContentPage(final int page) {
        // Uses the current subjectSid and tagSid, so a tag click must set them before calling
        // this.
        LearnCourseRequests.requestFilters(subjectSid, tagSid, PAGE_SIZE, page, new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int i, String s, boolean b, T t) {
                // For page 1 the total count is reread before the success flag is checked, so it
                // updates even on a failed request.
                if (page == FIRST_PAGE) {
                    Object object = CoreInitializer.getStorageManager().getMemoryData("LEARN_COURSE_DETAIL_COUNT");
                    if (object instanceof Integer) {
                        totalContentCount = (int) object;
                    }
                }
                // The adapter is refreshed only when the flag b reports success.
                if (!b || contentAdapter == null) {
                    return;
                }
                contentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 点击筛选标签
     *
     * @param position 标签对应的列表位置
     * @param view     标签对应的view
     */
    @Override
    public void onItemClick(int position, View view) {
        // Position and top are stored before validation, so even an out-of-range click overwrites
        // them.
        tagViewPos = position;
        tagViewTop = view.getTop();
        if (subjectData == null || CollectionUtils.isEmpty(subjectData.tags)
                || position >= subjectData.tags.size() || position < 0) {
            return;
        }
        subjectSid = subjectData.subjectSid;
        tagSid = subjectData.tags.get(position).fullName;
        ((ContentTagItemView) view).applySelectedStyle();
        // The previous selected tag is set back to unselected so only one tag shows the selected
        // style.
        if (view != tagFocusedView && tagFocusedView != null) {
            ((ContentTagItemView) tagFocusedView).applyUnselectedStyle();
        }
        tagFocusedView = view;
        // Only page 1 is requested here; later pages come from the scroll listener.
        loadContentPage(FIRST_PAGE);
        StudyParadiseTracker.reportLinkAction("click", "", subjectSid);
    }

    public FocusRecyclerView getContentTagRecyclerView() {
        return tagRecyclerView;
    }

    public void removeAllData() {
        // Deletes the shared page map that the scroll listener checks to decide which pages are
        // missing.
        CoreInitializer.getStorageManager().deleteMemoryData("LEARN_COURSE_DETAIL_DATA");
    }

    /**
     * 筛选标签聚焦监听
     */
    private View.OnFocusChangeListener tagFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Focus gain highlights the tag; on focus loss a tag goes unselected unless it is the
            // selected one, which keeps its selected style.
            if (hasFocus) {
                ((ContentTagItemView) view).applyHighlightStyle();
                // 若tagFocusedView 为 null，则采用focused的标签作为tagFocusedView；一般当前focused的标签是默认
                // 选中的标签，即pos为0的标签
                if (null == tagFocusedView && tagViewPos == 0) {
                    tagFocusedView = view;
                }
            } else {
                if (tagFocusedView != view) {
                    ((ContentTagItemView) view).applyUnselectedStyle();
                }
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isDispatched = false;
        // Only key-down events are inspected; all others, and any key not consumed below, go to
        // the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (tagRecyclerView != null && tagRecyclerView.hasFocus()) {
                        View childView = tagRecyclerView.getFocusedChild();
                        // getChildAt indexes attached children, so this matches the last tag only
                        // while the first attached child is tag 0.
                        if (childView == tagRecyclerView.getChildAt(tagCount - 1)) {
                            return true;
                        }
                    }
                    if (contentGridView != null && contentGridView.hasFocus()
                            && contentGridView.getSelectedItemPosition() / 4 == 0) {
                        View view = contentGridView.getSelectedView();
                        // Example: with 3 items in total, Right on the child at index 2 is
                        // consumed, so focus does not leave the grid from the last first-row item.
                        if (contentGridView.getChildAt(totalContentCount - 1) == view) {
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (contentGridView != null && contentGridView.hasFocus()) {
                        // Down on the last row is consumed; for example, 10 items put the last row
                        // at 9 / 4 = 2, so positions 8 and 9 stop here.
                        if (contentGridView.getSelectedItemPosition() / 4 == (totalContentCount - 1) / 4) {
                            return true;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (contentGridView != null && contentGridView.hasFocus()
                            && contentGridView.getSelectedItemPosition() / 4 == 0) {
                        // Up from the first grid row sends focus to the selected tag; the key is
                        // consumed even when no tag view is found.
                        contentGridView.getFocusManagerLayout().setFindFirstFocusEnable(false);
                        View tagView = tagRecyclerView.getChildAt(tagViewPos);
                        if (tagView != null) {
                            contentGridView.getFocusManagerLayout().setFocusedView(tagView, View.FOCUS_DOWN);
                            tagFocusedView = tagView;
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        isDispatched = super.dispatchKeyEvent(event);
        return isDispatched;
    }
}
