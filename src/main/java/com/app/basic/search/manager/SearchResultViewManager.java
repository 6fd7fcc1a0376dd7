/*
 * Turns a SearchModels.SearchResult into a column of group tabs beside a FocusRecyclerView of
 * result rows. Program sections come first, then a subject group, then a course group, and each
 * tab maps to the list position of its group's first row through categoryFirstPositions. Selecting
 * a tab schedules a delayed scroll. Adapter focus callbacks keep currentCategory,
 * selectedTabIndex, focusPosition and specialColumnPosition in step and write the search history
 * whenever an item gains focus. dispatchKeyEvent uses the last key code and these fields to move
 * focus between tabs and list. onRevertBundle, then setIsAssociateResult, then setData restore the
 * saved row when the keyword matches.
 */
package com.app.basic.search.manager;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import com.app.basic.R;
import com.app.basic.detail.helper.DetailUtils;
import com.app.basic.search.adapter.SearchResultAdapter;
import com.app.basic.search.adapter.SearchResultCategoryAdapter;
import com.app.basic.search.format.ScoreFormatter;
import com.app.basic.search.statistics.SearchModels;
import com.app.basic.search.statistics.SearchStatistics;
import com.app.basic.search.view.resultView.SearchItemLongView;
import com.app.basic.search.view.resultView.SearchItemSubjectView;
import com.app.basic.search.view.resultView.SearchResultView;
import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.lib.baseView.widget.CommonErrorView;
import com.lib.baseView.widget.ProgressBar;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.DeviceInfo;
import com.lib.view.widget.tab.TabListView;
import com.lib.view.widget.tab.item.TabItemWidget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Page controller bound to a SearchResultView; the listener it reports to and the default key
 * dispatch come from BasePage.
 */
public class SearchResultViewManager extends BasePage {

    /**
     * Bundle keys written by onSaveBundle and read back by onRevertBundle, each holding one field
     * that the next setData uses to restore focus.
     */
    public static final String KEY_RESULT_TYPE = "search_result_type_key";
    public static final String KEY_FOCUS_POSITION = "search_result_recyclerView_focus_position";
    public static final String KEY_FOCUS_OFFSET = "search_result_recyclerView_focus_offset";
    public static final String KEY_ASSOCIATE_WORDS = "search_result_associate_words";
    public static final String KEY_SPECIAL_COLUMN_POSITION = "search_result_special_column_current_position";

    // 数据
    private final List<String> categoryNames = new ArrayList<>();  // 分组标签名称
    /**
     * Row count per tab, in tab order: the item count for a program section, or the
     * ScoreFormatter.pageCount value for the subject and course groups; the first-position offsets
     * are running sums of these, so they must match the rows the adapter lays out.
     */
    private final List<Integer> categoryCounts = new ArrayList<>(); // 每个分组占用的列表项数
    /**
     * The result last passed to setData; prepareCategoryData reads its sections, subjectGroup and
     * courseGroup.
     */
    private SearchModels.SearchResult resultData;
    /**
     * All items of the non-empty program sections concatenated in section order, so an adapter
     * position below its size indexes it directly.
     */
    private List<SearchModels.SearchResult.SearchResultItem> itemList;  // 节目分组的结果项
    private List<SearchModels.SearchItem> subjectList;   // 专题
    private List<SearchModels.SearchItem> categoryList;  // 科目
    /**
     * Also filled from the bundle by onRevertBundle, so setIsAssociateResult can compare the
     * restored keyword with the new one.
     */
    private String associateWords = "";  // 当前搜索关键词
    private String associateInitials = "";  // 当前搜索关联字母
    /**
     * Passed through unchanged to the click statistics.
     */
    private boolean associateInitialsFlag;
    // UI
    private Context context;
    private SearchResultView resultView;
    private TabListView categoryTabList;
    private FocusRecyclerView resultRecyclerView;
    private ProgressBar progressBar;
    private CommonErrorView emptyErrorView;

    /**
     * Handed to resultView in bindAdapters; setResultShowFocused forces it false while a restore
     * is pending.
     */
    private boolean listNeedFocus;
    private Handler handler;
    /**
     * The row view that last gained focus; setData clears it, and the left key and
     * setResetFocusedView return focus to it.
     */
    private View lastFocusedView;

    // 统计
    private String searchWord;          // 搜索词
    private String resTextTips;         // 结果分组标签
    /**
     * Category before the latest focus change, compared only to decide whether the tab list needs
     * reselecting.
     */
    private String lastResultType;
    private String resultItemAlg;       // 统计用结果参数
    private String resultItemBiz;       // 统计用结果参数

    private FocusManagerLayout focusManagerLayout;
    /**
     * Set when a tab is selected and cleared when a list item gains focus or the delayed left-key
     * jump runs, so a left press can tell a fresh tab choice from a plain return.
     */
    public boolean categoryChanged;     // 标记是否切换了结果分组
    /**
     * Armed by bindAdapters; the first item to gain focus after a rebind is forwarded to the
     * FocusManagerLayout once, then this drops to false.
     */
    private boolean needFirstFocus;
    public boolean isItemFocused;
    public boolean isListFocused;
    /**
     * Set by onRevertBundle and cleared by the setData restore path, onSaveBundle and
     * setViewVisibility(false), so a restore is attempted at most once.
     */
    private boolean restoring;          // 是否正在恢复保存状态
    /**
     * True only when both the new and the previous keyword are non-empty and equal; setData
     * restores the saved position only in that case.
     */
    private boolean sameAssociateWord;  // 栈恢复的搜索词是否与当前更新的关键词相同
    private boolean isAssociateResult = true;
    /**
     * Recorded on each key down before the key is dispatched, so the focus callbacks that this key
     * triggers can tell a right-key move apart.
     */
    private int lastKeyCode;

    // 焦点位置
    private SearchResultAdapter resultAdapter;
    private SearchResultCategoryAdapter categoryAdapter;
    /**
     * Index of the selected tab; the right key and the right-key focus loss send focus to the tab
     * child at this index.
     */
    private int selectedTabIndex = 0;
    private boolean resetFlag = false;
    /**
     * Either a tab name or one of the literal group labels; any program item gaining focus sets it
     * back to the program label.
     */
    private String currentCategory = "节目";  // 当前焦点所在分组
    /**
     * List position of each tab's first row, in tab order; counts [5, 3, 2] give [0, 5, 8].
     */
    private List<Integer> categoryFirstPositions = new ArrayList<>();
    private static final int NO_POSITION = -1;
    /**
     * Adapter position of the last focused or clicked row; saved in the bundle and used as the
     * scroll target on restore.
     */
    private int focusPosition;
    /**
     * Target row after a tab change, or NO_POSITION when there is none; the focus callbacks
     * redirect focus to it and then clear it.
     */
    private int pendingFocusPosition = 0;  // 待聚焦的位置（用于点击后切换）
    /**
     * Set when a program callback redirects focus into a subject or course row, so the subject
     * focus callback takes that first event as the redirect landing.
     */
    private boolean focusMovedToSubject = false; // 是否从短视频/节目移动到专题区域
    /**
     * When false, the next setSaveSearchHistoryRecord call only sets it back to true, so exactly
     * one history write is skipped.
     */
    public boolean saveHistoryEnabled = true;       //是否保存历史

    /**
     * Pixel offset from the bundle, passed to scrollToPositionWithOffset with focusPosition on
     * restore.
     */
    private int focusOffset;
    /**
     * Index within the subject or course items; its parity picks the poster column on restore and
     * decides whether left or right leaves the row.
     */
    private int specialColumnPosition;

    @Override
    public void bindView(View view) {
        // The view must be a SearchResultView, and the context for adapters and routing is taken
        // from it.
        resultView = (SearchResultView) view;
        context = resultView.getContext();

        // 初始化空状态视图
        emptyErrorView = (CommonErrorView) resultView.findViewById(R.id.search_result_empty_view);
        emptyErrorView.setData(0, ResManager.getInstance().getString(R.string.search_result_normal_title), null);

        // 初始化进度条
        progressBar = (ProgressBar) resultView.findViewById(R.id.search_result_progressbar);

        // 初始化结果列表
        resultRecyclerView = (FocusRecyclerView) resultView.findViewById(R.id.search_result_recycler_view);
        // Lets rows draw beyond their own bounds instead of being clipped by the list.
        resultRecyclerView.setClipChildren(false);
        LinearLayoutManager resultItemLayoutManager = new LinearLayoutManager(
                context, 1, false);
        resultRecyclerView.setLayoutManager(resultItemLayoutManager);
        resultRecyclerView.setHasFixedSize(true);
        // The same scaled 310 distance is used for preview and preload at both edges, so rows near
        // a focus target are laid out before focus reaches them.
        resultRecyclerView.setPreviewTopLength(ScaleUtil.scale(310));
        resultRecyclerView.setPreviewBottomLength(ScaleUtil.scale(310));
        resultRecyclerView.setPreloadTopSpace(ScaleUtil.scale(310));
        resultRecyclerView.setPreloadBottomSpace(ScaleUtil.scale(310));
        // Keeps vertical focus search inside the list, so up and down at the ends do not jump to
        // other views.
        resultRecyclerView.setDisableVerticalParentFocusSearch(true);
        //移除recycleView焦点切换动画
        resultRecyclerView.getItemAnimator().setSupportsChangeAnimations(false);
        // 添加滚动监听，控制图片加载
        resultRecyclerView.setOnScrollListener(new FocusRecyclerView.ScrollStateListener() {
            @Override
            public void onScrolled(FocusRecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(FocusRecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pausing the ImageLoader only defers loading; resuming once scrolling stops lets
                // posters for the rows that came to rest load.
                switch (newState) {
                    case 0: // 滚动停止，恢复图片加载
                        ImageLoader.getInstance().resume();
                        break;
                    case 1: // 拖拽中，暂停图片加载
                        ImageLoader.getInstance().pause();
                        break;
                    case 2: // 惯性滚动中，暂停图片加载
                        ImageLoader.getInstance().pause();
                        break;
                    default:
                        ImageLoader.getInstance().resume();
                        break;
                }
            }
        });
        // The main-thread handler that debounces tab-driven scrolling through scrollRunnable.
        handler = DeviceInfo.getMainHandler();

        // 初始化分组标签列表
        categoryTabList = (TabListView) resultView.findViewById(R.id.search_res_catelist);
        // Keeps focus search from leaving the tab list through its parents.
        categoryTabList.setDisableParentFocusSearch(true);
        categoryTabList.setDividerHeight(4);
        // 设置列表选择监听器
        categoryTabList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // Reselecting the current tab or a position beyond categoryNames does nothing, so
                // only a real tab change rearms the scroll and marks categoryChanged.
                if (categoryNames != null && position < categoryNames.size() && selectedTabIndex != position) {
                    categoryChanged = true;
                    selectedTabIndex = position;
                    resTextTips = categoryNames.get(position);
                    currentCategory = resTextTips;
                    //  当前选中的tab对应跳转到items的index数
                    pendingFocusPosition = getCurrentCategoryFirstSelectedPosition(position);

                    // 取消之前的延迟任务
                    handler.removeCallbacks(scrollRunnable);
                    // 延迟执行滚动任务，合并快速切换
                    handler.postDelayed(scrollRunnable, 350);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // 滚动任务
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads pendingFocusPosition when it runs, so only the last tab chosen within 350 ms
            // is scrolled to; tabs 1 then 2 chosen 200 ms apart give one scroll, to tab 2's first
            // position.
            resultRecyclerView.scrollToItemPosition(pendingFocusPosition, 1);
        }
    };


    /**
     * 设置是否为关联结果
     */
    public void setIsAssociateResult(boolean isAssociateResult, String words) {
        // Call after onRevertBundle and before setData: associateWords then still holds the
        // restored keyword, which is what the comparison below needs.
        this.isAssociateResult = isAssociateResult;
        // 记录本次关键词是否与上次相同
        if (TextUtils.isEmpty(words) || TextUtils.isEmpty(associateWords)) {
            this.sameAssociateWord = false;
        } else {
            this.sameAssociateWord = words.equals(associateWords);
        }
        associateWords = words;
    }

    /**
     * 设置关键词的关联字母
     */
    public void setAssociateInitials(String initials, boolean associateInitialsFlag) {
        // Both values go into the history record and the click statistics.
        this.associateInitials = initials;
        this.associateInitialsFlag = associateInitialsFlag;
    }

    /**
     * 保存搜索历史记录；saveHistoryEnabled 为 false 时本次只复位该标志
     */
    public void setSaveSearchHistoryRecord() {
        // The restore path turns this off so the first focus after returning to the page does not
        // reorder the history.
        if (!saveHistoryEnabled) {
            this.saveHistoryEnabled = true;
            return;
        }

        try {
            // A record is written only when both the keyword and its initials are non-empty.
            if (!TextUtils.isEmpty(associateWords) && !TextUtils.isEmpty(associateInitials)) {
                // History is one string of records separated by ';', each shaped
                // "words,initials&flag".
                String prefHistoryRecord = (String) CoreInitializer.getStorageManager().getSharedPreferenceData(SearchModels.historyRecordKey, "", 2);
                List<String> listHistoryRecord = new ArrayList();
                new ArrayList();
                List<String> split = null;
                if (!TextUtils.isEmpty(prefHistoryRecord)) {
                    split = Arrays.asList(prefHistoryRecord.split(";"));
                }
                if (split != null && !split.isEmpty()) {
                    listHistoryRecord = new ArrayList<>(split);
                }

                if (listHistoryRecord != null && listHistoryRecord.size() > 0) {
                    int size = listHistoryRecord.size();
                    // Removes the first record whose text before its first comma equals the
                    // keyword, so a repeated search moves to the front instead of appearing twice;
                    // with "a,x&true;b,y&false" and keyword b the result is "b,...;a,x&true".
                    for (int i = 0; i < size; i++) {
                        String recordItem = listHistoryRecord.get(i);
                        String recordWords = recordItem.split(",")[0];
                        if (recordWords.equals(associateWords)) {
                            listHistoryRecord.remove(i);
                            size = listHistoryRecord.size();
                            break;
                        }
                    }

                    // After the duplicate is removed, a full list drops its last record before the
                    // new one goes in front, keeping at most ten: ten records plus a new keyword
                    // stay at ten.
                    int recordMaxCount = 10;
                    if (size >= recordMaxCount) {
                        listHistoryRecord.remove(size - 1);
                    }
                }

                // The newest record goes to index 0, so the stored string is newest first.
                listHistoryRecord.add(0, associateWords + "," + associateInitials + "&" + this.isAssociateResult);
                String saveStr = DetailUtils.joinWithSeparator(listHistoryRecord, ";");
                CoreInitializer.getStorageManager().saveSharedPreferenceData(SearchModels.historyRecordKey, saveStr, 2);
            }
        } catch (Exception e) {
            // 保存失败时忽略
        }

    }

    public void setProgressShow() {
        // Skips the call when the progress bar is already showing.
        if (progressBar != null && !progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置结果列表是否需要获取焦点，恢复状态时不获取
     */
    public void setResultShowFocused(boolean showFocused) {
        // A pending restore decides focus itself, so the list is not asked to take focus while
        // restoring.
        if (restoring) {
            listNeedFocus = false;
        } else {
            listNeedFocus = showFocused;
        }
    }

    /**
     * A null result shows the empty state; data of any other type is ignored, apart from clearing
     * lastFocusedView.
     */
    @Override
    public <T> void setData(T data) {
        // 刷新数据时清除记录的焦点view
        lastFocusedView = null;

        if (data == null) {
            showEmptyState();
            return;
        }

        // 处理正常结果
        if (data instanceof SearchModels.SearchResult) {
            resultData = (SearchModels.SearchResult) data;
            if (resultData != null) {
                // Each new result starts in the program group and takes the statistics parameters
                // from the result.
                currentCategory = "节目";
                resultItemAlg = resultData.alg;
                resultItemBiz = resultData.biz;
            }

            // 准备分组数据
            prepareCategoryData();

            // No tab exists when every section is empty and both the subject and course groups are
            // absent or empty, which shows the empty state.
            if (categoryNames.size() > 0) {
                // 隐藏进度条
                progressBar.setVisibility(View.INVISIBLE);

                // 通知显示结果
                listener.handleViewManager(getViewManagerId(), 512, null);

                // 绑定分组标签和内容
                categoryFirstPositions.clear();
                HashMap<String, String> groupHeader = new HashMap<>();
                // 设置标签数据
                List<String> labels = new ArrayList<>();
                int tempIndex = 0;
                // Each tab's first position is the running sum of earlier counts: counts [4, 2, 3]
                // give 0, 4 and 6, so the header keys are title0, title4 and title6.
                for (int i = 0; i < categoryNames.size(); i++) {
                    String name = categoryNames.get(i);
                    String count = categoryCounts.get(i).toString();  // 获取分组下的item数量
                    labels.add(name);
                    if (i == 0) {
                        tempIndex = 0;
                    } else if (i >= 1) {
                        tempIndex = tempIndex + categoryCounts.get(i - 1);
                    }
                    // The header shows the count in parentheses; the subject and course branches
                    // use the group's item count rather than the row count held in categoryCounts.
                    String txtCount = name + "(" +
                            (("专题" == name) ? resultData.subjectGroup.items.size() :
                                    (("科目" == name) ? resultData.courseGroup.items.size() : count)) + ")";
                    groupHeader.put("title" + tempIndex, txtCount);
                    groupHeader.put("index" + tempIndex, "index" + tempIndex);
                    categoryFirstPositions.add(tempIndex);
                }
                categoryTabList.setVisibility(View.VISIBLE);
                // Clears the tab list before the new adapter is attached.
                categoryTabList.reset();
                categoryAdapter = new SearchResultCategoryAdapter(
                        context,
                        labels
                );
                categoryTabList.setAdapter(categoryAdapter);
                categoryAdapter.notifyDataSetChanged();

                // The tab adapter's focus sets both flags, so isListFocused true means the tab
                // list, not the result list, has focus.
                categoryAdapter.setFocusListener(new OnAdapterFocusListener() {
                    @Override
                    public void onAdapterFocusChanged(View view, boolean hasFocus) {
                        isItemFocused = hasFocus;
                        isListFocused = hasFocus;
                    }
                });

                // 延迟同步tab选中状态
                categoryTabList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TabItemWidget selectedView = (TabItemWidget) categoryTabList.getChildAt(indexOfCategory(currentCategory));
                        if (selectedView != null) {
                            ((TabItemWidget) categoryTabList.getChildAt(indexOfCategory(currentCategory))).setSelectedStatus(true);
                        }
                    }
                }, 100); // 延迟100ms，等待UI刷新


                // Automatic first focus is turned off because focus is placed by the adapter
                // callbacks through needFirstFocus or by the restore runnable.
                getFocusManagerLayout().setFindFirstFocusEnable(false);
                resultRecyclerView.setTag(R.id.find_focus_view, 1);

                categoryTabList.setSelectionFromTop(indexOfCategory(currentCategory));


                // 绑定结果列表
                bindAdapters(groupHeader);

                setResTextTips(indexOfCategory(currentCategory));


                // Restores only when a bundle was reverted and the keyword is unchanged; restoring
                // is cleared here so it happens once, and one history write is skipped.
                if (restoring && sameAssociateWord) {
                    restoring = false;
                    this.saveHistoryEnabled = false;
                    // Scrolls the saved row back to its saved offset before any child is looked
                    // up.
                    resultRecyclerView.getLayoutManager().scrollToPositionWithOffset(focusPosition, focusOffset);
                    // Posted so the rows exist after the scroll; the child index is focusPosition
                    // minus the first visible adapter position, e.g. 12 minus 9 gives child 3.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 恢复返回前聚焦的view
                            View firstChildView = resultRecyclerView.getChildAt(0);
                            int firstChildPosition = resultRecyclerView.getChildPosition(firstChildView);
                            View focusView = null;
                            View targetChildView = resultRecyclerView.getChildAt(focusPosition - firstChildPosition);
                            if (targetChildView instanceof SearchItemLongView) {
                                SearchItemLongView child = ((SearchItemLongView) targetChildView);
                                focusView = child.getFocusView();
                            } else if (targetChildView instanceof SearchItemSubjectView) {
                                SearchItemSubjectView child = ((SearchItemSubjectView) targetChildView);
                                // On a subject or course row the parity of specialColumnPosition
                                // picks which poster gets focus.
                                focusView = child.getPosterView(specialColumnPosition % 2);
                            }

                            //执行完焦点重置后，清空待定位置
                            pendingFocusPosition = NO_POSITION;

                            if (focusView != null) {
                                getFocusManagerLayout().setFocusedView(focusView, View.FOCUS_DOWN);
                            }
                        }
                    }, 1);
                } else {
                    // 非节目分组时滚动到该分组
                    if (currentCategory != "节目") {
                        // Scrolls to the first row of the current tab when it is not the program
                        // group.
                        resultRecyclerView.scrollToItemPosition(getCurrentCategoryFirstSelectedPosition(indexOfCategory(currentCategory)), NO_POSITION);
                    }
                }

            } else {
                showEmptyState();
                categoryTabList.setVisibility(View.INVISIBLE);
                return;
            }
        }
    }

    /**
     * 返回分组名称在标签列表中的下标，找不到时返回0
     */
    private int indexOfCategory(String currentCategory) {
        // Linear search by equals; an unknown name gives 0, the first tab, e.g. the program label
        // when no section carries that title.
        for (int i = 0; i < categoryNames.size(); i++) {
            if (currentCategory.equals(categoryNames.get(i))) {
                return i;
            }
        }
        return 0;
    }


    /**
     * 记录当前分组标签
     */
    public void setResTextTips(int position) {
        // The position must be a valid tab index; setData passes indexOfCategory, which is in
        // range whenever tabs exist.
        resTextTips = categoryNames.get(position);
    }

    /**
     * 显示空状态
     */
    private void showEmptyState() {
        // Needs bindView to have run, since it uses the views found there; reports code 256 and
        // hides everything except the empty view.
        listener.handleViewManager(getViewManagerId(), 256, null);
        progressBar.setVisibility(View.INVISIBLE);
        resultRecyclerView.setVisibility(View.INVISIBLE);
        categoryTabList.setVisibility(View.INVISIBLE);
        emptyErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * 准备分组数据
     * 按固定顺序：节目分组、专题、科目
     */
    private void prepareCategoryData() {
        // Rebuilt on every result in a fixed order that the tab list, categoryCounts and
        // categoryFirstPositions all share: sections, then subjects, then courses.
        categoryNames.clear();
        categoryCounts.clear();
        subjectList = new ArrayList<>();
        categoryList = new ArrayList<>();
        itemList = new ArrayList<>();

        // 节目分组
        if (resultData.sections != null && resultData.sections.size() > 0) {
            for (int i = 0; i < resultData.sections.size(); i++) {
                // Sections with no items get no tab and add no rows.
                if (resultData.sections.get(i).items.size() > 0) {
                    itemList.addAll(resultData.sections.get(i).items);
                    categoryCounts.add(resultData.sections.get(i).items.size());
                    categoryNames.add(resultData.sections.get(i).title);
                }
            }
        }

        // 专题
        if (resultData.subjectGroup != null && resultData.subjectGroup.items != null &&
                resultData.subjectGroup.items.size() > 0) {
            if (subjectList == null) {
                subjectList = new ArrayList<SearchModels.SearchItem>();
            } else {
                subjectList.clear();
            }
            subjectList.addAll(resultData.subjectGroup.items);
            categoryNames.add(resultData.subjectGroup.title);
            // Subject items are counted with 2 per page and course items with 3, matching how
            // pageCount is called for each group.
            categoryCounts.add(ScoreFormatter.pageCount(resultData.subjectGroup.items.size(), 2));
        }
        // 科目
        if (resultData.courseGroup != null && resultData.courseGroup.items != null &&
                resultData.courseGroup.items.size() > 0) {
            if (categoryList == null) {
                categoryList = new ArrayList<SearchModels.SearchItem>();
            } else {
                categoryList.clear();
            }
            categoryList.addAll(resultData.courseGroup.items);
            categoryNames.add(resultData.courseGroup.title);
            categoryCounts.add(ScoreFormatter.pageCount(resultData.courseGroup.items.size(), 3));
        }

    }

    /**
     * 绑定适配器到视图
     */
    private void bindAdapters(HashMap<String, String> map) {
        // A new adapter is built on every result, so earlier row views and callbacks are dropped.
        resultRecyclerView.setVisibility(View.VISIBLE);

        resultAdapter = new SearchResultAdapter(context, itemList, map, subjectList, categoryList);
        resultRecyclerView.setAdapter(resultAdapter);
        emptyErrorView.setVisibility(View.INVISIBLE);
        resultView.setListNeedFocus(listNeedFocus);
        // 更新状态
        needFirstFocus = true;

        resultAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(View view, SearchModels.SearchResult.SearchResultItem item, int itemRealPosition) {
                // 节目点击事件
                if (itemList != null && itemRealPosition < itemList.size()) {
                    SearchModels.SearchResult.SearchResultItem data = itemList.get(itemRealPosition);
                    // The reported position is 1-based.
                    SearchStatistics.reportSearchResultClick(data.sid, itemRealPosition + 1 + "", associateWords, associateInitials, associateInitialsFlag, currentCategory, data.linkType + "", resultItemAlg, resultItemBiz);
                    routeToDetail(data);
                }
            }
        });

        // 项目获取焦点事件
        resultAdapter.setItemFocusListener(new OnItemKeyListener() {
            @Override
            public boolean onItemKey(View view, boolean hasFocus, SearchModels.SearchResult.SearchResultItem item, int position, View mGridItemTitleView) {
                // A right-key move into a subject or course group is left unhandled and the
                // callback returns false.
                if (((lastKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (currentCategory == "专题" || currentCategory == "科目"))) {
                    // 右键进入专题/科目时不处理
                } else {
                    isItemFocused = hasFocus;

                    if (hasFocus) {
                        if (view != null) {
                            // 切换分组后，焦点需落到目标分组
                            if (pendingFocusPosition != NO_POSITION) {
                                if (pendingFocusPosition != position) {
                                    if (currentCategory == "专题" || currentCategory == "科目") {
                                        // 聚焦到首个可见的专题/科目行
                                        View firstSubjectView = null;
                                        // Looks at up to five visible children and focuses the
                                        // first subject row found.
                                        for (int i = 0; i < 5; i++) {
                                            View childView = resultRecyclerView.getChildAt(i);
                                            if (resultRecyclerView.getChildAt(i) instanceof SearchItemSubjectView) {
                                                SearchItemSubjectView child = ((SearchItemSubjectView) childView);
                                                firstSubjectView = child.getFocusView();
                                                break;
                                            }
                                        }
                                        focusMovedToSubject = true;
                                        if (firstSubjectView != null) {
                                            getFocusManagerLayout().setFocusedView(firstSubjectView, 0);
                                        }
                                        return true;
                                    } else {
                                        // 聚焦到节目分组的目标项
                                        View firstChildView = resultRecyclerView.getChildAt(0);
                                        int firstChildPosition = resultRecyclerView.getChildPosition(firstChildView);
                                        View targetView = null;
                                        // The target child index is pendingFocusPosition minus the
                                        // first visible adapter position; nothing is focused if
                                        // that row is not laid out or is not a long row.
                                        View targetChildView = resultRecyclerView.getChildAt(pendingFocusPosition - firstChildPosition);
                                        if (targetChildView instanceof SearchItemLongView) {
                                            SearchItemLongView child = ((SearchItemLongView) targetChildView);
                                            targetView = child.getFocusView();
                                        }

                                        //执行完焦点重置后，清空待定位置
                                        pendingFocusPosition = NO_POSITION;

                                        if (targetView != null) {
                                            getFocusManagerLayout().setFocusedView(targetView, View.FOCUS_DOWN);
                                        }
                                        // Returns true only on the branches that moved focus
                                        // themselves.
                                        return true;
                                    }
                                } else {
                                    pendingFocusPosition = NO_POSITION;
                                }
                            }
                            view.setSelected(true);
                        }

                        // The first focus after a rebind is handed to the FocusManagerLayout once.
                        if (needFirstFocus) {
                            if (null != view) {
                                needFirstFocus = false;
                                getFocusManagerLayout().setFocusedView(view, 0);
                            }
                        }

                        // Any program row gaining focus selects the program label's tab, or tab 0
                        // when no section carries that title.
                        lastResultType = currentCategory;
                        currentCategory = "节目";
                        // 分组变化时同步左侧标签
                        if (!lastResultType.equalsIgnoreCase(currentCategory)) {
                            categoryTabList.selectItem(indexOfCategory(currentCategory));
                        }
                        selectedTabIndex = indexOfCategory(currentCategory);

                        // 记录焦点位置并保存历史记录
                        focusPosition = position;
                        // Each focus on a program row rewrites the history, subject to the
                        // one-shot saveHistoryEnabled skip.
                        setSaveSearchHistoryRecord();
                        categoryChanged = false;
                        lastFocusedView = view;
                    } else {
                        if (view != null) view.setSelected(false);
                        // 右键离开时焦点回到左侧分组
                        if (lastKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            // When a right press takes focus off a program row, the tab at
                            // selectedTabIndex is focused after a 1 ms post.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (subjectList != null || categoryList != null) {
                                        getFocusManagerLayout().setFocusedView(
                                                categoryTabList.getChildAt(selectedTabIndex), 0);
                                    }
                                }
                            }, 1);
                        }
                    }
                }
                return false;
            }
        });

        // 专题和科目点击事件
        resultAdapter.setSubjectClickListener(new OnSubjectClickListener() {
            @Override
            public void onSubjectClicked(View view, int specialColumnCurrentPosition, int position) {
                // The row position and the index within the group are both kept so a later restore
                // can return to this poster.
                focusPosition = position;
                // 更新滚动位置记录
                specialColumnPosition = specialColumnCurrentPosition;

                // 专题点击事件
                if (currentCategory == "专题") {
                    if (subjectList != null && specialColumnCurrentPosition < subjectList.size()) {
                        SearchModels.SearchItem data = subjectList.get(specialColumnCurrentPosition);
                        SearchStatistics.reportSearchResultClick(data.sid, specialColumnCurrentPosition + 1 + "", associateWords, associateInitials, associateInitialsFlag, currentCategory, data.linkType + "", resultItemAlg, resultItemBiz);
                        routeToDetail(data);
                    }
                } else {
                    // 科目点击事件
                    if (categoryList != null && specialColumnCurrentPosition < categoryList.size()) {
                        SearchModels.SearchItem data = categoryList.get(specialColumnCurrentPosition);
                        SearchStatistics.reportSearchResultClick(data.sid, specialColumnCurrentPosition + 1 + "", associateWords, associateInitials, associateInitialsFlag, currentCategory, data.linkType + "", resultItemAlg, resultItemBiz);
                        routeToDetail(data);
                    }
                }
            }
        });

        // 专题和科目 所有item项的焦点事件
        resultAdapter.setSubjectFocusListener(new OnSubItemFocusListener() {
            @Override
            public void onSubItemFocused(View view, int specialColumnCurrentPosition, boolean hasFocus, View contentView, String num, int position) {
                isItemFocused = hasFocus;
                // Any subject or course focus change cancels a pending program target.
                pendingFocusPosition = NO_POSITION;
                if (hasFocus) {
                    if (view != null) {
                        // The first focus after a redirect from a program row only records the
                        // view and confirms focus, skipping the tab and history updates.
                        if (focusMovedToSubject && view != null) {
                            focusMovedToSubject = false;
                            lastFocusedView = view;
                            // 确保焦点设置到目标视图
                            getFocusManagerLayout().setFocusedView(view, 0);
                        } else {
                            if (needFirstFocus && view != null) {
                                needFirstFocus = false;
                                getFocusManagerLayout().setFocusedView(view, 0);
                            }

                            // 获取焦点的item所属的分组
                            lastResultType = currentCategory;
                            // The group name comes from the adapter, and the tab is reselected
                            // only when it differs from the previous group.
                            currentCategory = num;

                            if (!lastResultType.equalsIgnoreCase(currentCategory)) {
                                categoryTabList.selectItem(indexOfCategory(currentCategory));
                            }
                            categoryChanged = false;
                            selectedTabIndex = indexOfCategory(currentCategory);

                            // 记录焦点位置和滚动位置
                            specialColumnPosition = specialColumnCurrentPosition;
                            focusPosition = position;
                            setSaveSearchHistoryRecord();
                            lastFocusedView = view;
                        }
                    }
                } else {
                    // Leaving a subject or course row with the right key sets the pending target
                    // to the first row of the current group.
                    if (lastKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        try {
                            int itemCurrentCategory = indexOfCategory(currentCategory);
                            pendingFocusPosition = getCurrentCategoryFirstSelectedPosition(itemCurrentCategory);
                        } catch (Exception e) {
                            // 忽略异常
                        }
                    }
                    if (view != null) {
                        view.setSelected(false);
                    }
                }
            }
        });
    }

    /**
     * Used only by onSaveBundle; every other focus call finds the layout by walking up the
     * parents.
     */
    public void setFocusManagerLayoutView(FocusManagerLayout layoutView) {
        focusManagerLayout = layoutView;
    }

    public String getResultItemAlg() {
        return resultItemAlg;
    }

    public String getResultItemBiz() {
        return resultItemBiz;
    }

    /**
     * 重新定位结果列表的焦点
     */
    public void setResetFocusedView() {
        // Posted 1 ms so the list has laid out; it prefers the last focused row, otherwise the
        // current tab's first row, using poster 0 on a subject or course row, and does nothing if
        // that row is not laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pendingFocusPosition = NO_POSITION;
                if (lastFocusedView != null) {
                    getFocusManagerLayout().setFocusedView(lastFocusedView, View.FOCUS_DOWN);
                } else {
                    // 没有记录的焦点时，聚焦到当前分组的第一项
                    View firstChildView = resultRecyclerView.getChildAt(0);
                    // 第一个可见子view在列表中的位置
                    int firstChildPosition = resultRecyclerView.getChildPosition(firstChildView);
                    View targetView = null;
                    View targetChildView = resultRecyclerView.getChildAt(getCurrentCategoryFirstSelectedPosition(indexOfCategory(currentCategory)) - firstChildPosition);
                    if (targetChildView instanceof SearchItemLongView) {
                        SearchItemLongView child = ((SearchItemLongView) targetChildView);
                        targetView = child.getFocusView();
                    } else if (targetChildView instanceof SearchItemSubjectView) {
                        SearchItemSubjectView child = ((SearchItemSubjectView) targetChildView);
                        targetView = child.getPosterView(0);
                    }
                    if (targetView != null) {
                        getFocusManagerLayout().setFocusedView(targetView, View.FOCUS_DOWN);
                    }
                }

            }
        }, 1);
    }

    /**
     * 当前分组（专题，科目， 节目分组）的第一个item的位置
     *
     * @param currentCategory 分组下标
     */
    public int getCurrentCategoryFirstSelectedPosition(int currentCategory) {
        // The argument is a tab index; an empty list or an index out of range gives 0, so with [0,
        // 4, 6] index 2 gives 6 and index 5 gives 0.
        int result = 0;
        try {
            if (categoryFirstPositions != null && categoryFirstPositions.size() > 0) {
                result = categoryFirstPositions.get(currentCategory);
            }
        } catch (Exception e) {
            // 下标越界时返回0
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 只处理按下事件
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Any pending focus move is cancelled first, and lastKeyCode is set before dispatch so
            // the focus callbacks this key triggers see it.
            FocusNavigator.getInstance().cancelPendingMove();
            lastKeyCode = KeyUtil.getKeyCode(event);
            // 处理左右方向键
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // A left press on the tab list returns focus to the result list, and the key is
                // consumed.
                if (isListFocused) {
                    // After a tab change, the 350 ms wait matches the scroll debounce, so the
                    // scroll has run and the target row can be found as a child.
                    if (categoryChanged) {
                        // 标签切换后目标项可能还未布局，需要延时获取
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                categoryChanged = false;
                                View firstChildView = resultRecyclerView.getChildAt(0);
                                int firstChildPosition = resultRecyclerView.getChildPosition(firstChildView);
                                View targetView = null;
                                View targetChildView = resultRecyclerView.getChildAt(pendingFocusPosition - firstChildPosition);
                                if (targetChildView instanceof SearchItemLongView) {
                                    SearchItemLongView child = ((SearchItemLongView) targetChildView);
                                    targetView = child.getFocusView();
                                } else if (targetChildView instanceof SearchItemSubjectView) {
                                    SearchItemSubjectView child = ((SearchItemSubjectView) targetChildView);
                                    targetView = child.getFocusView();
                                }

                                //执行完焦点重置后，清空待定位置
                                pendingFocusPosition = NO_POSITION;

                                if (targetView != null) {
                                    getFocusManagerLayout().setFocusedView(targetView, View.FOCUS_DOWN);
                                }
                            }
                        }, 350);
                    } else {
                        getFocusManagerLayout().setFocusedView(lastFocusedView, View.FOCUS_DOWN);
                    }
                    SearchStatistics.reportTabView(searchWord, currentCategory);
                    return true;
                }
                // In the subject and course groups only an even index, the left poster, hands
                // focus to the page manager; an odd index falls through to the default dispatch so
                // focus moves within the row.
                if (currentCategory == "专题" || currentCategory == "科目") {
                    // 针对当前分组，判断item所在的列是奇数还是偶数
                    if (currentCategory == "专题" || currentCategory == "科目") {
                        if (specialColumnPosition % 2 == 0) {
                            listener.handleViewManager(SearchPageManager.ACTION_FOCUS, 0, null);
                            return true;
                        }
                    }
                } else {
                    listener.handleViewManager(SearchPageManager.ACTION_FOCUS, 0, null);
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // A right press from the result list goes to the tabs from any program row, from a
                // group with fewer than two items, or from an odd index: index 3 gives (3+1)%2 ==
                // 0 and jumps, while index 2 falls through.
                if (!isListFocused) {
                    if ((currentCategory == "专题" || currentCategory == "科目")) {
                        if (currentCategory == "专题" && subjectList.size() < 2) {
                            setSpecialCateListViewFocused();
                            return true;
                        }
                        if (currentCategory == "科目" && categoryList.size() < 2) {
                            setSpecialCateListViewFocused();
                            return true;
                        }
                        if ((specialColumnPosition + 1) % 2 == 0) {
                            setSpecialCateListViewFocused();
                            return true;
                        }
                    } else {
                        setSpecialCateListViewFocused();
                        return true;
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void setSpecialCateListViewFocused() {
        // Focuses the tab child at selectedTabIndex.
        getFocusManagerLayout().setFocusedView(categoryTabList.getChildAt(selectedTabIndex), 0);
    }

    /**
     * 根据LinkType跳转到相应详情页
     */
    private void routeToDetail(Object data) {
        // Copies the link fields from either result type into the router; a SearchItem also gets
        // data source 0.
        if (data != null) {
            BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
            if (data instanceof SearchModels.SearchResult.SearchResultItem) {
                SearchModels.SearchResult.SearchResultItem resultItem = (SearchModels.SearchResult.SearchResultItem) data;
                builder.setLinkType(resultItem.linkType);
                builder.setLinkValue(resultItem.linkValue);
                builder.setContentType(resultItem.contentType);
                builder.setSid(resultItem.sid);
            } else if (data instanceof SearchModels.SearchItem) {
                SearchModels.SearchItem item = (SearchModels.SearchItem) data;
                builder.setLinkType(item.linkType);
                builder.setLinkValue(item.linkValue);
                builder.setSid(item.sid);
                builder.setContentType(item.contentType);
                builder.setDataSource(0);
            }
            // 路由跳转
            AppRouterUtil.routerTo(context, builder.build());
        }
    }

    /**
     * 设置视图可见性
     */
    public void setViewVisibility(boolean visible) {
        // Hiding the view cancels a pending restore, so the next setData opens normally.
        if (visible) {
            if (!resultView.isShown()) {
                resultView.setVisibility(View.VISIBLE);
            }
        } else {
            restoring = false;
            resultView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Walks up from resultView to the nearest FocusManagerLayout ancestor, or returns null when
     * there is none.
     */
    FocusManagerLayout getFocusManagerLayout() {
        ViewParent p = resultView.getParent();
        while (!(p instanceof FocusManagerLayout)) {
            if (p == null) {
                return null;
            } else {
                p = p.getParent();
            }
        }
        return p instanceof FocusManagerLayout ? (FocusManagerLayout) p : null;
    }

    /**
     * Program row clicks; the position indexes itemList.
     */
    public interface OnItemClickListener {
        void onItemClicked(View view, SearchModels.SearchResult.SearchResultItem item, int position);
    }


    // 子项焦点事件接口
    public interface OnItemKeyListener {
        /**
         * Focus changes on program rows; returns true when the listener moved focus itself.
         */
        boolean onItemKey(View mGridLayoutView, boolean hasFocus, SearchModels.SearchResult.SearchResultItem item, int itemPosition, View mGridItemTitleView);
    }

    /**
     * 专题和科目点击事件接口
     */
    public interface OnSubjectClickListener {
        /**
         * The first int is the index within the subject or course items, the second is the list
         * row.
         */
        void onSubjectClicked(View itemView, int specialColumnCurrentPosition, int position);
    }

    /**
     * 专题和科目 所有item项的焦点事件接口
     */
    public interface OnSubItemFocusListener {
        /**
         * The cateName argument becomes currentCategory when the item gains focus.
         */
        void onSubItemFocused(View itemView, int specialColumnCurrentPosition, boolean hasFocus, View view, String cateName, int position) ;
    }

    /**
     * 列表焦点变化事件接口
     */
    public interface OnAdapterFocusListener {
        /**
         * Focus changes on the tab list.
         */
        void onAdapterFocusChanged(View itemView, boolean hasFocus);
    }

    /**
     * 记录当前位置
     */
    @Override
    public <T> void onSaveBundle(T bundle) {
        super.onSaveBundle(bundle);
        // Saving means the page is being left, so any pending restore is dropped; non-Bundle
        // arguments write nothing.
        restoring = false;
        if (bundle == null || !(bundle instanceof Bundle)) {
            return;
        }

        Bundle savedInstanceState = (Bundle) bundle;
        savedInstanceState.putString(KEY_RESULT_TYPE, currentCategory);
        savedInstanceState.putString(KEY_ASSOCIATE_WORDS, associateWords);
        savedInstanceState.putInt(KEY_FOCUS_POSITION, focusPosition);
        savedInstanceState.putInt(KEY_SPECIAL_COLUMN_POSITION, specialColumnPosition);

        // 保存位置偏移
        View focusedChild = focusManagerLayout.getFocusedView();
        if (null == focusedChild) return;
        Rect rect = new Rect();
        // Offsetting an empty rect into the focused view's coordinates makes its top the negative
        // of that view's distance from the layout top, so the absolute value is that distance.
        focusManagerLayout.offsetRectIntoDescendantCoords(focusedChild, rect);
        int offset = Math.abs(rect.top);
        // A margin of scale(115) is taken off on subject and course rows and scale(20) on others;
        // a distance smaller than the margin stores scale(130) instead.
        if (currentCategory == "专题" || currentCategory == "科目") {
            offset -= ScaleUtil.scale(115);
        } else {
            offset -= ScaleUtil.scale(20);
        }
        if (offset < 0) offset = ScaleUtil.scale(130);
        savedInstanceState.putInt(KEY_FOCUS_OFFSET, offset);
    }

    // 恢复列表状态
    @Override
    public <T> void onRevertBundle(T bundle) {
        // Only an android Bundle arms a restore; the fields read here are used by the next
        // setData, and only when setIsAssociateResult finds the same keyword.
        super.onRevertBundle(bundle);
        if (bundle != null && bundle instanceof Bundle) {
            restoring = true;
            Bundle savedInstanceState = (Bundle) bundle;
            currentCategory = savedInstanceState.getString(KEY_RESULT_TYPE);
            associateWords = savedInstanceState.getString(KEY_ASSOCIATE_WORDS);
            focusPosition = savedInstanceState.getInt(KEY_FOCUS_POSITION);
            focusOffset = savedInstanceState.getInt(KEY_FOCUS_OFFSET);
            specialColumnPosition = savedInstanceState.getInt(KEY_SPECIAL_COLUMN_POSITION);
        }
    }

}
