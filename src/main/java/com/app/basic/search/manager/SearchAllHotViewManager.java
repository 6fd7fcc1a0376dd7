/*
 * Drives a hot-search page: it binds a SearchAllHotView, fills its list from a HotSearchResult or
 * shows an empty view, and turns item clicks into routing or search requests. History items are
 * read back from a shared-preference string. Their words go to the listener and to SearchRequests,
 * whose answer returns through feedbackCallback as message 256 or 512. Item focus listeners keep
 * currentItemPosition, recyclerPosition and viewType current; onSaveBundle stores them, and
 * onRevertBundle restores them and sets cleanResume, so the next setData that shows the list moves
 * focus back to the saved item. bindView must run before setData, which uses the views it finds.
 */
package com.app.basic.search.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.app.basic.R;
import com.app.basic.search.adapter.SearchHotAdapter;
import com.app.basic.search.request.SearchRequests;
import com.app.basic.search.statistics.SearchModels;
import com.app.basic.search.statistics.SearchStatistics;
import com.app.basic.search.view.hotView.SearchAllHotView;
import com.app.basic.search.view.hotView.SearchHotProgramView;
import com.app.basic.search.view.hotView.SearchHotSubjectLayoutView;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.lib.app.model.AppConstants;
import com.lib.baseView.widget.CommonErrorView;
import com.lib.bilog.BiLogHelper;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plugin.res.ResManager;

import java.util.Arrays;
import java.util.List;

public class SearchAllHotViewManager extends BasePage {
    public static final String EMPTY_VALUE = "";
    public static final String KEY_VIEW_TYPE = "search_all_hot_view_type";
    public static final String KEY_RECYCLER_POSITION = "search_all_hot_view_recycler_position";
    private SearchAllHotView hotView;
    private Context context;
    private FocusRecyclerView recyclerView;
    private SearchHotAdapter hotAdapter;
    private SearchModels.HotSearchResult hotData = new SearchModels.HotSearchResult();
    private String contentType;
    private int currentItemPosition = 0;
    private String selectedAssociateWords;
    private int recyclerPosition = 0;
    private boolean cleanResume;
    private CommonErrorView emptyView;
    private FocusTextView topTipsView;
    private boolean buttonFocused;
    private String viewType = "";
    /**
     * Failed requests are ignored; a successful one with no result sends 256 with the selected
     * history words, and one with a result sends 512 with that result.
     */
    private final EventParams.Feedback feedbackCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int requestId, String requestUrl, boolean success, T t) {
            if (success) {
                if (t == null) {
                    listener.handleViewManager(getViewManagerId(), 256, selectedAssociateWords);
                } else {
                    listener.handleViewManager(getViewManagerId(), 512, t);
                }
            }
        }
    };

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String viewType);
    }

    public interface OnItemFocusListener {
        void onItemFocusChange(View view, boolean hasFocus, int position, String viewType, int recyclerPosition);
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // The bound view must be a SearchAllHotView; the list, the empty view and the tips view
        // are all looked up inside it.
        hotView = (SearchAllHotView) view;
        context = hotView.getContext();
        emptyView = (CommonErrorView) hotView.findViewById(R.id.search_all_hot_empty_view);
        // The empty view is configured once here and afterwards only toggled visible or invisible
        // by setData.
        emptyView.setData(0, ResManager.getInstance().getString(R.string.search_hot_normal_title), null);
        recyclerView = (FocusRecyclerView) hotView.findViewById(R.id.search_all_hot_recycler_view);
        initRecyclerView();
        topTipsView = (FocusTextView) hotView.findViewById(R.id.search_all_hot_top_tips);
        setTopTipsText();
    }

    /**
     * Colours fixed character ranges of the tips string: 0-3, 6-9, 11-20 and 26-31 in white_80,
     * and 3-6, 9-11, 20-26 and 31 to the end in the highlight colour and bold. The string must be
     * at least 31 characters long, because setSpan rejects ranges past the end of the text.
     */
    private void setTopTipsText() {
        String str = ResManager.getInstance().getString(R.string.search_hot_view_title_tips);
        Spannable spanText = new SpannableString(str);
        spanText.setSpan(new ForegroundColorSpan(ResManager.getInstance().getColor(R.color.white_80)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(ResManager.getInstance().getColor(R.color.search_item_long_poster_title)), 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(ResManager.getInstance().getColor(R.color.white_80)), 6, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(ResManager.getInstance().getColor(R.color.search_item_long_poster_title)), 9, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 9, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(ResManager.getInstance().getColor(R.color.white_80)), 11, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(ResManager.getInstance().getColor(R.color.search_item_long_poster_title)), 20, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 20, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(ResManager.getInstance().getColor(R.color.white_80)), 26, 31, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(ResManager.getInstance().getColor(R.color.search_item_long_poster_title)), 31, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 31, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        topTipsView.setText(spanText);
    }

    private void initRecyclerView() {
        LinearLayoutManager lm = new LinearLayoutManager(context, 1, false);
        recyclerView.setLayoutManager(lm);
        recyclerView.setPreviewTopLength(400);
        recyclerView.setPreviewBottomLength(15 * 8);
        recyclerView.setPreloadBottomSpace(15 * 8);
        recyclerView.setDisableVerticalParentFocusSearch(true);//禁止从上上或下下键进入导航栏
        recyclerView.getItemAnimator().setSupportsChangeAnimations(false);
        recyclerView.setOnScrollListener(new FocusRecyclerView.ScrollStateListener() {
            @Override
            public void onScrolled(FocusRecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(FocusRecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading is paused in states 1 and 2, and resumed in state 0 and in any
                // other state.
                switch (newState) {
                    case 1:
                        ImageLoader.getInstance().pause();
                        break;
                    case 0:
                        ImageLoader.getInstance().resume();
                        break;
                    case 2:
                        ImageLoader.getInstance().pause();
                        break;
                    default:
                        ImageLoader.getInstance().resume();
                }
            }
        });
    }

    /**
     * 设置可能搜的tab标识
     */
    public void setContentType(String type) {
        contentType = type;
    }

    /**
     * 为true时清空焦点恢复标志位cleanResume
     */
    public void setCleanResume(boolean mCleanResume) {
        // Only true has an effect, clearing the flag so a pending focus restore is skipped; false
        // never sets it, since only onRevertBundle does that.
        if (mCleanResume) {
            this.cleanResume = false;
        }
    }

    @Override
    public <T> void setData(T t) {
        // The list is shown only for non-null data in which at least one of details and
        // courseSubjects is non-null; otherwise the empty view replaces it.
        if (t == null) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            hotData = (SearchModels.HotSearchResult) t;
            if (hotData == null) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            } else {
                if (hotData.details == null && hotData.courseSubjects == null) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new adapter is built and attached on each call, together with fresh click
                    // and focus listeners.
                    hotAdapter = new SearchHotAdapter(hotData);
                    recyclerView.setAdapter(hotAdapter);
                    hotAdapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, String viewType) {
                            // The position is recorded first, so the click reports below send it
                            // 1-based, e.g. position 0 is reported as "1".
                            currentItemPosition = position;
                            if (viewType == "") {
                                openHistoryItem(position);
                            } else if (viewType == "") {
                                if (hotData != null && hotData.details != null) {
                                    // Routes with the stored RouterInfo for that position, after
                                    // reporting the click as an "everyone_search" location.
                                    AppConstants.RouterInfo info = hotData.details.get(position);
                                    if (info != null) {
                                        SearchStatistics.reportPageLocationClick(BiLogHelper.getInstance().getCurrentPageName(),
                                                contentType, info.linkType + "", info.linkValue,
                                                (currentItemPosition + 1) + "",
                                                "everyone_search");
                                        AppRouterUtil.routerTo(context, info);
                                    }
                                }
                            } else if (viewType == "") {
                                if (hotData != null && hotData.courseSubjects != null) {
                                    // Course subjects carry no RouterInfo, so one is built from
                                    // the item's link type, link value, content type and title.
                                    BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
                                    SearchModels.SearchItem item = hotData.courseSubjects.get(position);
                                    if (item != null) {
                                        SearchStatistics.reportPageLocationClick(BiLogHelper.getInstance().getCurrentPageName(),
                                                contentType, item.linkType + "", item.linkValue,
                                                (currentItemPosition + 1) + "",
                                                "everyone_search");
                                        builder.setLinkType(item.linkType);
                                        builder.setLinkValue(item.linkValue);
                                        builder.setContentType(item.contentType);
                                        builder.setTitle(item.title);
                                        AppRouterUtil.routerTo(context, builder.build());
                                    }
                                }
                            }
                        }
                    });
                    hotAdapter.setItemFocusListener(new OnItemFocusListener() {
                        @Override
                        public void onItemFocusChange(View view, boolean hasFocus, int position, String type, int recyclerPosition) {
                            // Position and type are recorded on focus loss as well as gain, so the
                            // saved bundle holds the last item that focus touched.
                            viewType = type;
                            currentItemPosition = position;
                            SearchAllHotViewManager.this.recyclerPosition = recyclerPosition;
                            if (hasFocus) {
                                if (type == "" && buttonFocused) {
                                    buttonFocused = false;
                                    // The flag is used once: the list is moved to
                                    // recyclerPosition, and buttonFocused stays false until
                                    // setIsButtonFocused sets it again.
                                    recyclerView.setFocusPosition(recyclerPosition, 1);
                                }
                            }
                        }
                    });
                    // After onRevertBundle, the first setData that shows the list restores focus
                    // once and clears the flag.
                    if (cleanResume) {
                        cleanResume = false;
                        focusSelectedItem();
                    }
                }
            }
        }
    }

    public boolean getAllHotViewIsHistoryRecord() {
        // False until setData has built an adapter.
        return hotAdapter != null ? hotAdapter.hasHistory() : false;
    }

    /**
     * 设置按钮是否获取焦点
     */
    public void setIsButtonFocused(boolean focused) {
        this.buttonFocused = focused;
    }

    public void setDataInit() {

    }

    private void focusSelectedItem() {
        // A no-argument Handler binds to the calling thread's Looper, so setData must run on a
        // Looper thread when cleanResume is set. The 1 ms delay defers the lookup to a later
        // message, after the adapter set in setData has had a chance to lay out its children.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Converts the saved adapter position into a child index by subtracting the
                // adapter position of the first attached child, e.g. a first child at 3 and
                // recyclerPosition 5 give child 2; a group that is not attached yields null and
                // nothing is focused.
                View view = recyclerView.getChildAt(0);
                int groupFirstIndexForRecycler = recyclerView.getChildPosition(view);
                View groupView = recyclerView.getChildAt(recyclerPosition - groupFirstIndexForRecycler);
                if (groupView != null) {
                    View itemView = null;
                    if (viewType == "") {
                        itemView = ((SearchHotSubjectLayoutView) groupView).getItemView(currentItemPosition);
                    } else if (viewType == "") {
                        itemView = ((SearchHotProgramView) groupView).getItemView(currentItemPosition);
                    }
                    // The item inside the group is chosen by currentItemPosition and focused
                    // through the page's focus manager layout.
                    if (itemView != null) {
                        hotView.findFocusManagerLayout().setFocusedView(itemView, 0);

                    }
                }
            }
        }, 1);
    }

    public String getSelectedAssociateWords() {
        return selectedAssociateWords;
    }

    /**
     * 点击历史记录项的响应事件
     */
    private void openHistoryItem(int position) {
        // Defaults for the case where no history entry is found; selectedAssociateWords then stays
        // empty and nothing is sent or requested.
        String hotWords = EMPTY_VALUE;
        String isNew = "true";
        String pageName = contentType;
        selectedAssociateWords = EMPTY_VALUE;
        // History is one string of entries separated by ";"; each entry is "words,value", where
        // value is either "hotWords&isNew" or just the hot words.
        String history = (String) CoreInitializer.getStorageManager().getSharedPreferenceData(SearchModels.historyRecordKey, EMPTY_VALUE, 2);
        if (!TextUtils.isEmpty(history)) {
            List<String> historyItemList = Arrays.asList(history.split(";"));
            if (historyItemList != null && historyItemList.size() > 0) {
                // An out-of-range position returns early, after selectedAssociateWords has already
                // been reset to empty.
                if (position >= historyItemList.size()) {
                    return;
                }
                String namePair = historyItemList.get(position);
                String[] itemArrays = namePair.split(",");
                // E.g. the entry "abc,def&false" gives selectedAssociateWords "abc", hotWords
                // "def" and isNew "false"; the entry "abc,def" gives hotWords "def" and isNew
                // "true".
                selectedAssociateWords = itemArrays[0];
                String[] valueArrays = itemArrays[1].split("&");
                if (valueArrays.length > 1) {
                    hotWords = valueArrays[0];
                    isNew = valueArrays[1];
                } else {
                    hotWords = itemArrays[1];
                    isNew = "true";
                }
                SearchStatistics.reportPageLocationClick(BiLogHelper.getInstance().getCurrentPageName(),
                        contentType, "", "", (currentItemPosition + 1) + "", "history");
                // Any request below therefore uses "launcher" as page name, since
                // selectedAssociateWords can only be non-empty after this branch has run.
                pageName = "launcher";
            }
        }
        if (!TextUtils.isEmpty(selectedAssociateWords)) {
            // The listener gets the hot words (768) and the isNew flag (1024) before the request
            // is issued.
            listener.handleViewManager(getViewManagerId(), 768, hotWords);
            listener.handleViewManager(getViewManagerId(), 1024, isNew);
            // Only an exact "false" runs a full search; any other value, including the default
            // "true", asks for associated words instead.
            if ("false".equals(isNew)) {
                SearchRequests.requestSearchResult(selectedAssociateWords, pageName, feedbackCallback);
            } else {
                SearchRequests.requestAssociateResult(selectedAssociateWords, pageName, feedbackCallback);
            }
        }
    }

    /**
     * 全部热搜页面的隐藏与显示
     */
    public void setViewVisibility(boolean isShow) {
        if (isShow) {
            hotView.setVisibility(View.VISIBLE);
        } else {
            hotView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public <T> void onSaveBundle(T t) {
        super.onSaveBundle(t);
        // Only Bundle arguments are written; the three values are the ones the focus listener
        // recorded last.
        if (t != null && t instanceof Bundle) {
            Bundle bundle = (Bundle) t;
            bundle.putInt("search_all_hot_view_current_item_position", currentItemPosition);
            bundle.putInt(KEY_RECYCLER_POSITION, recyclerPosition);
            bundle.putString(KEY_VIEW_TYPE, viewType);
        }
    }

    @Override
    public <T> void onRevertBundle(T t) {
        super.onRevertBundle(t);
        if (t != null && t instanceof Bundle) {
            // Marks focus for restoring on the next setData that shows the list; missing keys read
            // back as 0 for the positions and null for viewType.
            cleanResume = true;
            Bundle bundle = (Bundle) t;
            currentItemPosition = bundle.getInt("search_all_hot_view_current_item_position");
            recyclerPosition = bundle.getInt(KEY_RECYCLER_POSITION);
            viewType = bundle.getString(KEY_VIEW_TYPE);
        }
    }
}
