/*
 * Builds and runs the vertical list of recommendation rows for one site or channel page.
 * handleMessage with MSG_SHOW_DATA leads to setData, which reads the cached page for the current
 * site code and flattens it into title and module rows through buildRowList. The rows are bound to
 * a row adapter, and a PlayerDelegate and a PeriodicRefresher are set up on the same recycler
 * view. Scrolling pauses image loading, the refresher and the top player until the list is idle
 * again. onSaveBundle records the selected row and item, so that a later onRevertBundle followed
 * by setData can scroll back and restore focus.
 */
package com.app.basic.rec.manager;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.app.basic.BasicTrackReporter;
import com.app.basic.R;
import com.app.basic.rec.RecWidgetFactory;
import com.app.basic.rec.delegate.PeriodicRefresher;
import com.app.basic.rec.delegate.PlayItemHelper;
import com.app.basic.rec.delegate.PlayerDelegate;
import com.app.basic.rec.holder.RecRowHolderFactory;
import com.app.basic.rec.widget.PositionHolder;
import com.app.basic.rec.widget.RecListWidget;
import com.app.basic.rec.widget.RecPlayNoTitleWidget;
import com.app.basic.rec.widget.RecPlayWidget;
import com.app.basic.rec.widget.RecVSListWidget;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.lib.ad.define.AdDefine;
import com.lib.ad.util.AdOperationUtil;
import com.lib.baseView.rowview.resume.ResumeData;
import com.lib.app.model.AppConstants.ChannelRecord;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.lib.card.model.PageInfo;
import com.lib.card.model.TableItemInfo;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.trans.page.bus.BasePage;
import com.quadarix.rowreuse.adapter.RowRecycleAdapter;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.base.RowItemBinder;
import com.quadarix.rowreuse.baseview.FocusRowRecycleView;
import com.quadarix.rowreuse.baseview.RowView;
import com.quadarix.rowreuse.holder.RowViewHolder;
import com.quadarix.rowreuse.listener.ContentListener;
import com.quadarix.rowreuse.recycler.ItemViewPool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页行视图管理器
 */
public class RecViewManager extends BasePage {

    static final String TAG = "RecViewManager";
    /**
     * The root view given in bindView. setData and handleMessage attach the recycler view to it,
     * and its position and padding feed the focus rectangle, so bindView must run before setData.
     */
    private ViewGroup container;
    private FocusRowRecycleView recyclerView;
    RowRecycleAdapter rowAdapter;
    private FocusManagerLayout focusLayout;
    /**
     * Drives the top player. findFocusLayout recreates it each time a focus layout is known, so it
     * stays null while the container has never had a FocusManagerLayout ancestor.
     */
    private PlayerDelegate focusDelegate;
    /**
     * Periodically refreshes the race cards handed to it through addProgram. It is suspended while
     * the list scrolls and stopped on clear and on stop.
     */
    private PeriodicRefresher playDelegate;
    /**
     * The flattened rows from buildRowList. They are kept after MSG_CLEAR_DATA empties the
     * adapter, so MSG_RESUME_VIEW and MSG_SHOW_DATA can bind them again.
     */
    private List<ModuleInfo> rowList;
    /**
     * The player card of the first module, assigned only while buildRowList walks that module. Its
     * bounds give the focus rectangle.
     */
    private CardViewItem playItem;
    private CardViewItem playListItem;
    private Rect focusRect;
    private boolean stopped = false;
    /**
     * These flags describe the player cards of the first module. buildRowList sets them, clears
     * them again for unsupported combinations, and they are then passed to the focus delegate.
     */
    boolean hasPlayerNoTitle = false;
    boolean hasPlayer = false;
    boolean hasPlayerList = false;

    private String siteCode;
    private ChannelRecord.ChannelEntry channelInfo;
    /**
     * Message ids 263 and 264, distinct from MSG_SHOW_DATA (256).
     */
    public static final int MSG_CLEAR_DATA = 257 + 6;
    public static final int MSG_RESUME_VIEW = 257 + 7;
    private String siteName;
    /**
     * Set by onRevertBundle. setData consumes it once, clearing it as it starts the focus restore.
     */
    private boolean needRestoreFocus = false;//返回的时候会用到
    /**
     * Read from the restored bundle. When true, the restore task scrolls the list back but leaves
     * focus where it is.
     */
    private boolean focusSiteFocused;

    @Override
    public void bindView(View inflatView) {
        super.bindView(inflatView);
        container = (ViewGroup) inflatView;
    }

    /**
     * A single pool that creates both row holders and card views. createHolder passes this same
     * pool into every holder, so all rows draw their card views from it.
     */
    private ItemViewPool<ModuleInfo, CardViewItem> itemPool = new ItemViewPool<ModuleInfo, CardViewItem>() {

        @Override
        protected IRowItemView<CardViewItem> createItemView(ViewGroup parent, CardViewItem viewInfo) {
            return RecWidgetFactory.createWidget(parent, viewInfo);
        }

        @Override
        protected RowViewHolder<ModuleInfo, CardViewItem> createHolder(ViewGroup parent, int viewType) {
            return RecRowHolderFactory.create(parent, viewType, itemPool);
        }
    };

    private ContentListener clickListener = new ContentListener() {

        // Resolves the card from the clicked view or its direct parent and records the view as
        // last selected, so captureResumeState can find it. Player cards then go to the focus
        // delegate, and every other card is reported and routed.
        @Override
        public void onClick(View view) {
            IRowItemView itemView = null;
            if (view instanceof IRowItemView) {
                itemView = (IRowItemView) view;
            } else if (view.getParent() instanceof IRowItemView) {
                itemView = (IRowItemView) view.getParent();
            }
            recyclerView.setLastSelectedView(view);
            CardViewItem viewItem = (CardViewItem) itemView.getData();
            if ("playerNoTitle".equals(viewItem.getTag()) || "player".equals(viewItem.getTag())) {
                focusDelegate.onItemClick(viewItem);
            } else {
                if ("carousel".equals(viewItem.getTag())) {
                    // A carousel's current page is kept in card.extraInt and used as an index into
                    // subCards; for example, extraInt 2 reports and opens the third sub card. An
                    // empty subCards list ends the click without doing anything.
                    int index = viewItem.card.extraInt;
                    if (viewItem.card.subCards.isEmpty()) {
                        return;
                    }
                    CardItem carouselItem = viewItem.card.subCards.get(index);
                    BasicTrackReporter.reportElementClickIndexed(carouselItem, index);
                    AppRouterUtil.routerTo(recyclerView.getContext(), carouselItem);
                } else {
                    BasicTrackReporter.reportElementClick(viewItem.card);
                    AppRouterUtil.routerTo(recyclerView.getContext(), viewItem.card);
                }
            }
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                recyclerView.setLastSelectedView(view);
                if (view instanceof RecPlayNoTitleWidget || view instanceof RecPlayWidget) {
                    BasicTrackReporter.reportPageView();
                }
            }
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            return false;
        }
    };

    private FocusRecyclerView.ItemDecoration scrollDecorator = new FocusRecyclerView.ItemDecoration() {

        @Override
        public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent, FocusRecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            ModuleInfo currentInfo, nextInfo;
            int total = rowAdapter.getItemCount(); // 总共多少个模块
            int index = ((FocusRecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition(); // 当前模块索引
            currentInfo = (ModuleInfo) rowAdapter.getItem(index);
            if (index + 1 < total) {
                nextInfo = (ModuleInfo) rowAdapter.getItem(index + 1);
            } else {
                nextInfo = null;
            }
            if (index + 1 == total) { // 最后一行底部padding
                outRect.bottom = ScaleUtil.scale(100);
            } else if (currentInfo.getRowType() == -1) { // 如果是title,则与下方间距24
                outRect.bottom = ScaleUtil.scale(24);
            } else if (nextInfo != null && nextInfo.getRowType() == -1) { // 如果下方是title,则与下方间距48
                outRect.bottom = ScaleUtil.scale(48);
            } else {
                outRect.bottom = ScaleUtil.scale(36);
            }

        }
    };

    /**
     * Makes the downward-scroll pause fire only once per scroll. The idle state resets it.
     */
    private boolean hasScrolled = false;
    private int scrollState = 0;
    private FocusRecyclerView.ScrollStateListener onScrollListener = new FocusRecyclerView.ScrollStateListener() {
        @Override
        public void onScrollStateChanged(FocusRecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
            dispatchScrollState(newState);
            if (newState == 0) {
                playDelegate.setSuspended(false);
                hasScrolled = false;
                ImageLoader.getInstance().resume();
                if (hasPlayerNoTitle || hasPlayer) {
                    focusDelegate.onResume();
                }
            } else {
                playDelegate.setSuspended(true);
                ImageLoader.getInstance().pause();
                if (hasPlayerNoTitle || hasPlayer) {
                    focusDelegate.onPause();
                }
            }
        }

        @Override
        public void onScrolled(FocusRecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only downward movement pauses the player on its first step. Upward scrolls leave
            // pausing to onScrollStateChanged.
            if (dy > 0) {
                if (!hasScrolled) {
                    hasScrolled = true;
                    if (hasPlayerNoTitle || hasPlayer) {
                        focusDelegate.onPause();
                    }
                }
            }
        }
    };
    /**
     * buildRowList sets this to true for a channel page and false for a site name. setData
     * combines it with hasPlayerNoTitle to choose which view to bring to the front.
     */
    private boolean hasChannelPadding = true;//是否使用左边padding,true-使用，false-不使用
    /**
     * 向子View派发RecyclerView状态改变
     */
    private void dispatchScrollState(int newState) {
        // Only children currently attached to the recycler view are notified.
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = recyclerView.getChildAt(i);
            if (childView instanceof RowView) {
                RowView rowView = (RowView) childView;
                rowView.onScrollStateChanged(newState);
            }
        }
    }

    @Override
    public <T> void setData(T payload) {
        recyclerView = new FocusRowRecycleView(container.getContext());
        // The default is 132 on both sides. buildRowList replaces it for channel pages, and
        // updateFocusRect reads the final value.
        recyclerView.setPadding(ScaleUtil.scale(132), 0, ScaleUtil.scale(132), 0);
        recyclerView.setClipToPadding(false);
        recyclerView.setFocusMemoryEnabled(true);
        itemPool.setMaxRecycledSize(2);//设置RecyclerViewPool,加速同类型的布局复用
        playDelegate = new PeriodicRefresher(recyclerView);
        boolean isSwitch = false;
        rowList = buildRowList(isSwitch);
        if (rowList != null) {
            rowAdapter = new RowRecycleAdapter<ModuleInfo, CardViewItem>(rowList, clickListener, itemPool);
            recyclerView.setAdapter(rowAdapter);
            container.addView(recyclerView, new FrameLayout.LayoutParams(-1, -1));
            // This runs after buildRowList because the focus rectangle needs the player card and
            // the final padding. It also creates the focus delegate and starts the refresher.
            updateFocusRect();
            // While restoring, first-focus search is turned off so that the saved position, not
            // the first row, receives focus.
            if (needRestoreFocus && focusLayout != null) {
                focusLayout.setFindFirstFocusEnable(false);
            }
            recyclerView.setClipChildren(false);
            recyclerView.setIgnoreMoveLength(ScaleUtil.scale(20));
            recyclerView.setTag(R.id.find_focus_view, 3);
            recyclerView.setClipToPadding(false);
            recyclerView.addItemDecoration(scrollDecorator);
            recyclerView.setPreloadTopSpace(ScaleUtil.scale(540));
            recyclerView.setPreloadBottomSpace(ScaleUtil.scale(540));
            recyclerView.setPreviewTopLength(ScaleUtil.scale(200));// 从上向下滚动预显示 下方200px内容
            recyclerView.setPreviewBottomLength(ScaleUtil.scale(200));// 从下向上滚动预显示 上方200px内容
            recyclerView.setDisableVerticalParentFocusSearch(true);
            recyclerView.setOnScrollListener(onScrollListener);
            // For a channel page with a playerNoTitle top player, or any page with a player card
            // at the top, the container's parent is raised above its siblings. Otherwise only the
            // container is raised.
            if ((hasChannelPadding && hasPlayerNoTitle) || hasPlayer) {
                View parentView = (View) container.getParent();
                parentView.bringToFront();
            } else {
                container.bringToFront();
            }

            // The restore runs once per revert, because the flag is cleared before scrolling back.
            if (needRestoreFocus) {
                needRestoreFocus = false;
                restoreResumeFocus();
            }
        }
    }

    /**
     * Reads the cached page map stored under the key rec and flattens each table item's modules
     * into rows. A synthetic title row with position -1 is inserted before every module whose
     * title is shown. rowIndex counts table items, while moduleIndex counts rows added so far.
     * Both being 0 therefore means the first module with no title above it, and only that module
     * can set the player fields. Returns null when the map or the page is missing.
     */
    private List<ModuleInfo> buildRowList(boolean isSwitch) {
        Map<String, PageInfo> dataMap = (Map<String, PageInfo>) CoreInitializer.getStorageManager().getMemoryData("rec");
        if (dataMap == null) {
            return null;
        }
        PageInfo pageInfo;
        if (channelInfo != null) {
            hasChannelPadding = true;
            // Only the part before the first ^ is used as the lookup key; a siteCode of a^b looks
            // up a.
            String details[] = channelInfo.siteCode.split("\\^");
            siteCode = details[0];
            pageInfo = dataMap.get(siteCode);
            // Channel pages drop the right padding and use a left padding of 414 (132 + 30 + 252)
            // before scaling.
            recyclerView.setPadding(ScaleUtil.scale(132 + 30 + 252), 0, 0, 0);
        } else {
            hasChannelPadding = false;
            siteCode = siteName;
            pageInfo = dataMap.get(siteCode);
        }
        if (pageInfo == null) {
            return null;
        }
        List<ModuleInfo> rowList = new ArrayList<ModuleInfo>();
        int rowIndex = 0;
        int moduleIndex = 0;
        for (TableItemInfo item : pageInfo.modules) {
            for (ModuleInfo module : item.modules) {
                boolean hasPlayerNoTitleLocal = false;//是否有顶部播放器
                if (module.isTitleShown()) {
                    ModuleInfo titleInfo = new ModuleInfo();
                    titleInfo.title = module.title;
                    titleInfo.position = -1;
                    rowList.add(titleInfo);
                    moduleIndex = moduleIndex + 1;
                }

                for (CardViewItem viewItem : module.elements) {
                    // moduleIndex equals the index this module's row will take in rowList, with
                    // title rows counted.
                    viewItem.setGroupPosition(moduleIndex);
                    // chooseViewType sets the tag that the branches below compare, so it must run
                    // first.
                    RecWidgetFactory.chooseViewType(module, viewItem);
                    if (viewItem.getTag().equals("playerNoTitle")) {
                        hasPlayerNoTitleLocal = true;
                        if (rowIndex == 0 && moduleIndex == 0) {
                            playItem = viewItem;
                            playItem.setPreviewTopLength(0);//初始化播放器位置数据
                            hasPlayerNoTitle = hasPlayerNoTitleLocal;
                        }
                    } else if (viewItem.getTag().equals("player")) {
                        if (rowIndex == 0 && moduleIndex == 0) {
                            playItem = viewItem;
                            hasPlayer = true;
                        }
                    } else if (viewItem.getTag().equals("player_list")) {
                        if (rowIndex == 0 && moduleIndex == 0) {
                            playListItem = viewItem;
                            playListItem.setPreviewTopLength(0);//初始化播放器位置数据
                            hasPlayerList = true;
                            // The top player shows the image of one play-list sub card. On restore
                            // it uses the saved one (subIndex 4 gives sub card 2), on a channel
                            // switch the focused one, and otherwise the first, which is also
                            // marked visible. This requires the playerNoTitle card to come before
                            // the player_list card in the same module.
                            if (hasPlayerNoTitle) {
                                if (needRestoreFocus && resumeState != null) {
                                    if (resumeState.subIndex != -1)
                                        playItem.card.imgUrl = playListItem.card.subCards.get(resumeState.subIndex / 2).imgUrl;
                                } else if (isSwitch) {
                                    int focusIndex = PlayItemHelper.indexOfFocused(playListItem.card.subCards);
                                    playItem.card.imgUrl = playListItem.card.subCards.get(focusIndex).imgUrl;
                                } else {
                                    playItem.card.imgUrl = playListItem.card.subCards.get(0).imgUrl;
                                    playListItem.card.subCards.get(0).visible = true;
                                }
                            }
                        }
                    } else if (viewItem.getTag().equals("race")) {
                        // Race cards anywhere in the page are handed to the refresher.
                        playDelegate.addProgram(viewItem);
                    }
                }
                //修正item
                if (rowIndex == 0 && moduleIndex == 0 && hasPlayerNoTitle && hasPlayer) {//顶部有播发器，且type为player, 容错
                    hasPlayerNoTitle = false;
                    hasPlayer = false;
                    hasPlayerList = false;
                } else if (rowIndex == 0 && moduleIndex == 0 && hasPlayerNoTitle && !hasPlayerList) {//顶部有播发器,但是row为1
                    hasPlayerNoTitle = false;
                    hasPlayer = false;
                    hasPlayerList = false;
                } else if (rowIndex == 0 && moduleIndex == 0 && !hasPlayerNoTitle && hasPlayerList) {//顶部有播发器,但是row为1
                    hasPlayerNoTitle = false;
                    hasPlayer = false;
                    hasPlayerList = false;
                } else if ((rowIndex <= 0 && moduleIndex <= 0) || !hasPlayerNoTitleLocal) {
                    // 上方有播放器时，调整其下第一行的位置偏移
                    boolean hasPlayer4NoTitle = (module.isTitleShown() && (moduleIndex == 2)) && hasPlayerNoTitle;
                    boolean hasPlayer4NoTitle1 = (module.isTitleShown() && (moduleIndex == 2)) && hasPlayer && channelInfo != null;
                    boolean hasPlayer4Title = (module.isTitleShown() == false && (moduleIndex == 1)) && hasPlayerNoTitle;
                    boolean hasPlayer4TitleTest = (module.isTitleShown() == false && (moduleIndex == 1)) && hasPlayer && channelInfo != null;
                    if (hasPlayer4NoTitle || hasPlayer4Title) {
                        for (CardViewItem viewItem : module.elements) {
                            int index = 1;
                            int layoutHeight = viewItem.getBounds().height();
                            if (viewItem.layout.top == 0) {
                                // Only cards at the module's top edge change. Preview top becomes
                                // scale(1 × 70 + 80) = scale(150), and preview bottom becomes
                                // scale(930 − height), so a card 300 high gets scale(630).
                                viewItem.setPreviewTopLength(ScaleUtil.scale(index * (30 + 40) + 80));
                                viewItem.setPreviewBottomLength(ScaleUtil.scale(630 + 300 - layoutHeight));
                            }
                        }
                    }
                    if (hasPlayer4NoTitle1 || hasPlayer4TitleTest) {
                        for (CardViewItem viewItem : module.elements) {
                            int index = 1;
                            int layoutHeight = viewItem.getBounds().height();
                            if (viewItem.layout.top == 0) {
                                viewItem.setPreviewTopLength(ScaleUtil.scale(index * (30 + 40) + 80));
                                viewItem.setPreviewBottomLength(ScaleUtil.scale(630 + 300 - layoutHeight));
                            }
                        }
                    }
                    moduleIndex = moduleIndex + 1;
                    module.position = 0;
                    rowList.add(module);
                }

            }
            rowIndex = rowIndex + 1;
        }

        if (channelInfo != null && !TextUtils.isEmpty(channelInfo.contentType)) {//刷新广告数据
            AdOperationUtil.mergeChannelAdInfo(channelInfo, rowList);
        }

        return rowList;
    }

    /**
     * Computes the on-screen rectangle of playItem from the container offset, the summed paddings
     * and the card's scaled bounds. It then prepares the focus delegate with that rectangle and
     * starts the refresher. For example, x 0, a total left padding of 414 and scaled bounds left 0
     * and right 1000 give a rectangle from 414 to 1414. Without a player card, only the top-left
     * corner is set and right and bottom stay 0.
     */
    private void updateFocusRect() {
        findFocusLayout();
        int containerX, containerY;
        int paddingLeft, paddingTop;
        // When the container sits directly in the focus layout, its own offset is used. Otherwise
        // the offset comes from its parent, and the parent's padding is added as well.
        if (container.getParent() instanceof FocusManagerLayout) {
            containerX = (int) container.getX();
            containerY = (int) container.getY();
            paddingLeft = container.getPaddingLeft() + recyclerView.getPaddingLeft();
            paddingTop = container.getPaddingTop() + recyclerView.getPaddingTop();
        } else {
            View parent = (View) container.getParent();
            containerX = (int) parent.getX();
            containerY = (int) parent.getY();
            paddingLeft = parent.getPaddingLeft() + container.getPaddingLeft() + recyclerView.getPaddingLeft();
            paddingTop = parent.getPaddingTop() + container.getPaddingTop() + recyclerView.getPaddingTop();
        }
        focusRect = new Rect();
        if (playItem != null) {
            int itemLeft = ScaleUtil.scale(playItem.getBounds().left);
            int itemRight = ScaleUtil.scale(playItem.getBounds().right);
            int itemTop = ScaleUtil.scale(playItem.getBounds().top);
            int itemBottom = ScaleUtil.scale(playItem.getBounds().bottom);
            int left = containerX + paddingLeft + itemLeft;
            int top = containerY + paddingTop + itemTop;
            focusRect.set(left, top, left + (itemRight - itemLeft), top + (itemBottom - itemTop));
        } else {
            focusRect = new Rect(containerX + paddingLeft, containerY + paddingTop, 0, 0);
        }
        // findFocusLayout at the top of this method replaces the delegate whenever a focus layout
        // is known, so prepare goes to the fresh one.
        focusDelegate.prepare(focusLayout, hasPlayerNoTitle, hasPlayer, hasPlayerList, focusRect, playItem, playListItem, needRestoreFocus);
        playDelegate.startRefresh();
    }

    private void findFocusLayout() {
        // Walks up from the container to the nearest FocusManagerLayout. focusLayout is assigned
        // only when one is found, and keeps its earlier value otherwise. Whenever a layout is
        // known, the old player delegate is destroyed and a new one is bound to the current
        // channel and recycler view.
        ViewParent p = container.getParent();
        if (!(p instanceof FocusManagerLayout)) {
            while (p != null && !(p instanceof FocusManagerLayout)) {
                p = p.getParent();
                if (p instanceof FocusManagerLayout) {
                    focusLayout = (FocusManagerLayout) p;
                    break;
                }
            }
        } else {
            focusLayout = (FocusManagerLayout) p;
        }
        if (focusLayout != null) {
            if (focusDelegate != null) {
                focusDelegate.destroy();
            }
            focusDelegate = new PlayerDelegate();
            focusDelegate.setSourceInfo(channelInfo);
            focusDelegate.setRowView(recyclerView);
        }
    }

    public static final int MSG_SHOW_DATA = 0x100;

    @Override
    public <T> void handleMessage(int message, T obj) {
        super.handleMessage(message, obj);
        switch (message) {
            // Clear scrolls to the top, empties the adapter and detaches every view from the
            // container. It keeps rowList so that a resume or a later show can bind it again.
            case MSG_CLEAR_DATA:
                stopped = true;
                if ((hasPlayerNoTitle || hasPlayer) && focusDelegate != null) {
                    focusDelegate.reset();
                }
                AdOperationUtil.unRegiesterPosterCreater();
                if (recyclerView != null && rowAdapter != null) {
                    List<ModuleInfo> rowDataList = new ArrayList<ModuleInfo>();
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    rowAdapter.setData(rowDataList);
                    rowAdapter.notifyDataSetChanged();
                    container.removeAllViews();
                }

                if (playDelegate != null) {
                    playDelegate.stopRefresh();
                }
                break;
            // Resume only rebinds the kept rows and re-attaches the recycler view. It neither
            // restarts the refresher nor prepares the player.
            case MSG_RESUME_VIEW:
                if (recyclerView != null) {
                    stopped = false;
                    if (rowAdapter != null && rowList != null) {
                        rowAdapter.setData(rowList);
                        rowAdapter.notifyDataSetChanged();
                    }
                    if (recyclerView.getParent() == null) {
                        container.addView(recyclerView, new FrameLayout.LayoutParams(-1, -1));
                    }
                }
                break;
            // The first show stores the channel entry or site name from obj and builds everything
            // in setData. A later show rebuilds the rows only for a channel entry whose siteCode
            // differs from the current one. A string payload or the same channel just rebinds
            // rowList, and siteName is not updated.
            case MSG_SHOW_DATA:
                stopped = false;
                if (recyclerView == null) {
                    if (obj != null && obj instanceof ChannelRecord.ChannelEntry) {
                        channelInfo = (ChannelRecord.ChannelEntry) obj;
                    } else if (obj != null && obj instanceof String) {
                        siteName = (String) obj;
                    }
                    setData(obj);
                } else if (recyclerView != null) {
                    boolean refreshStarted = false;
                    if (obj != null && obj instanceof ChannelRecord.ChannelEntry) {
                        ChannelRecord.ChannelEntry sourceInfo = (ChannelRecord.ChannelEntry) obj;
                        // A switch starts from cleared player fields, because buildRowList only
                        // assigns them for the first module and does not reset them first. It
                        // builds with isSwitch true so the top player takes the focused play-list
                        // image. updateFocusRect restarts the refresher, which is why
                        // refreshStarted is set.
                        if (channelInfo == null || (channelInfo != null && !sourceInfo.siteCode.equals(channelInfo.siteCode))) {
                            channelInfo = (ChannelRecord.ChannelEntry) obj;
                            boolean isSwitch = true;
                            hasPlayerNoTitle = false;
                            hasPlayer = false;
                            hasPlayerList = false;
                            playItem = null;
                            playListItem = null;
                            rowList = buildRowList(isSwitch);
                            updateFocusRect();
                            refreshStarted = true;
                        }
                    }

                    if (rowList != null) {
                        // rowAdapter is still null when the first setData found no cached page, so
                        // it is created here.
                        if (rowAdapter == null) {
                            rowAdapter = new RowRecycleAdapter<ModuleInfo, CardViewItem>(rowList, clickListener, itemPool);
                            recyclerView.setAdapter(rowAdapter);
                        } else {
                            rowAdapter.setData(rowList);
                            rowAdapter.notifyDataSetChanged();
                        }
                        focusDelegate.prepare(focusLayout, hasPlayerNoTitle, hasPlayer, hasPlayerList, focusRect, playItem, playListItem, needRestoreFocus);
                        if (!refreshStarted) {
                            // stopRefresh dropped the race cards, so they are handed over again.
                            for (ModuleInfo module : rowList) {
                                for (CardViewItem viewItem : module.elements) {
                                    if ("race".equals(viewItem.getTag())) {
                                        playDelegate.addProgram(viewItem);
                                    }
                                }
                            }
                            playDelegate.startRefresh();
                        }
                        // The recycler view is unattached when setData found no page, or when
                        // MSG_CLEAR_DATA removed it, so it is added back here.
                        if (container.getChildCount() == 0) {
                            container.addView(recyclerView, new FrameLayout.LayoutParams(-1, -1));
                        }
                    }
                }
                break;
            case AdDefine.KEY_RESPONSE_CHANNEL_AD:
                // Key input is locked while ad info is merged and the rows are rebound. The unlock
                // is posted to the container's queue, so it runs only after this handler has
                // returned.
                if (rowList != null) {
                    KeyUtils.from(container).lock();
                    KeyUtils.from(container).setKeyBlocked(true);
                    AdOperationUtil.mergeChannelAdInfo(channelInfo, rowList);
                    rowAdapter.setData(rowList);
                    rowAdapter.notifyDataSetChanged();
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            KeyUtils.from(container).setKeyBlocked(false);
                            KeyUtils.from(container).unlock();
                        }
                    });
                }
                break;
        }
    }

    private void restoreResumeFocus() {
        // Scrolls the saved row to its saved top offset. It then posts the focus task to a Handler
        // on the current thread, so the task runs after this call has returned.
        if (resumeState != null) {
            recyclerView.getLayoutManager().scrollToPositionWithOffset(resumeState.rowPosition, resumeState.rowTop);
            Handler handler = new Handler();
            handler.post(restoreFocusTask);
        }
    }

    private Runnable restoreFocusTask = new Runnable() {

        @Override
        public void run() {
            View view = recyclerView.getChildAt(0);
            if (view == null) {
                return;
            }
            int pos = ((FocusRecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

            int index = resumeState != null ? resumeState.rowPosition : 0;

            int target = index - pos;
            do {
                view = recyclerView.getChildAt(target);
                target++;
            } while (target < recyclerView.getChildCount() && !(view instanceof RowView));
            if (view == null || !(view instanceof RowView)) {
                return;
            }
            RowView rowView = (RowView) view;
            int count = rowView.getChildCount();

            target = resumeState != null ? resumeState.itemIndex < count ? resumeState.itemIndex : 0 : 0;

            View targetView = rowView.getChildAt(target);
            if ((targetView instanceof IRowItemView)) {
                CardViewItem viewItem = (CardViewItem) ((IRowItemView) targetView).getData();
                // Play-list and race items restore their sub item. A RecListWidget focuses its
                // child at subIndex directly, while a RecVSListWidget is handed the index to apply
                // itself. Other items focus their own focus view. In both cases focus is not moved
                // when focusSiteFocused is set.
                if ("player_list".equals(viewItem.getTag()) || "race".equals(viewItem.getTag())) {
                    if (targetView instanceof RecListWidget) {
                        ViewGroup listPoster = (ViewGroup) targetView;
                        targetView = listPoster.getChildAt(resumeState.subIndex);
                        if (!focusSiteFocused) {
                            recyclerView.getFocusManagerLayout().setFocusedViewWithoutAnimation(targetView, View.FOCUS_DOWN);
                        }
                    } else if (targetView instanceof RecVSListWidget) {
                        RecVSListWidget vsListWidget = (RecVSListWidget) targetView;
                        vsListWidget.setFocusIndex(resumeState.subIndex);
                    }
                } else {
                    targetView = ((IRowItemView) targetView).getFocusView();
                    if (!focusSiteFocused) {
                        recyclerView.getFocusManagerLayout().setFocusedViewWithoutAnimation(targetView, View.FOCUS_DOWN);
                    }
                }
            }
        }
    };

    /**
     * Records where focus was so that restoreFocusTask can return to it. It saves the adapter
     * position of the row holding the last selected view and the row's top inside the recycler
     * view, used by scrollToPositionWithOffset. It also saves the item's index in the row and, for
     * play-list or race items, the sub item index, otherwise -1. Returns null when there is no
     * recycler view, no last selected view, no enclosing row, or the rect conversion throws.
     */
    private ResumeData captureResumeState() {
        if (recyclerView == null) {
            return null;
        }
        View lastSelectedView = recyclerView.getLastSelectedView();
        if (lastSelectedView == null) {
            return null;
        }

        View itemView = null;
        View childView = null;
        int positionInRow = 0;
        int positionInPlayList = -1;
        // A selected view that is itself a row keeps item index 0. Otherwise the loop climbs
        // parents until a view's parent is the row, and that view's index in the row becomes the
        // item index.
        if (lastSelectedView instanceof RowItemBinder) {
            itemView = lastSelectedView;
        } else {
            childView = lastSelectedView;
            while (itemView == null && childView != null) {
                if (childView.getParent() instanceof RowItemBinder) {
                    itemView = (View) childView.getParent();
                    positionInRow = ((ViewGroup) itemView).indexOfChild(childView);
                    CardViewItem viewItem = (CardViewItem) ((IRowItemView) childView).getData();
                    if ("player_list".equals(viewItem.getTag()) || "race".equals(viewItem.getTag())) {
                        // The sub item index comes from PositionHolder when the selected view
                        // implements it. Otherwise it is the selected view's place among the
                        // item's direct children.
                        if (lastSelectedView instanceof PositionHolder) {
                            positionInPlayList = ((PositionHolder) lastSelectedView).getPosition();
                        } else {
                            positionInPlayList = ((ViewGroup) childView).indexOfChild(lastSelectedView);
                        }
                    }
                } else if (childView.getParent() instanceof View) {
                    childView = (View) childView.getParent();
                } else {
                    childView = null;
                }
            }
        }
        if (itemView == null) {
            return null;
        }

        ResumeData state = new ResumeData();
        FocusRecyclerView.LayoutParams layoutParams = (FocusRecyclerView.LayoutParams) itemView.getLayoutParams();
        state.rowPosition = layoutParams.getViewAdapterPosition();
        Rect rect = new Rect();
        try {
            itemView.getDrawingRect(rect);
            recyclerView.offsetDescendantRectToMyCoords(itemView, rect);
        } catch (Exception e) {
            return null;
        }
        state.rowTop = rect.top;
        state.itemIndex = positionInRow;
        state.subIndex = positionInPlayList;
        return state;
    }

    /**
     * Set by onSaveBundle and onRevertBundle, and read by buildRowList, restoreResumeFocus and the
     * restore task. It is null when nothing was selected.
     */
    ResumeData resumeState;
    static final String RESUME_KEY = "KEY_RESUME_DATA";

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
        if (focusDelegate != null) {
            focusDelegate.destroy();
        }
        if (playDelegate != null)
            playDelegate.stopRefresh();

        //停止页面，回收所有的view
        if (recyclerView != null) {
            recyclerView.recycleAll();
        }
        AdOperationUtil.unRegiesterPosterCreater();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopped = true;
        AdOperationUtil.unRegiesterPosterCreater();
        if (channelInfo != null) {
            CoreInitializer.getStorageManager().deleteMemoryData("recVS" + channelInfo.contentType);
        }
    }

    @Override
    public <T> void onSaveBundle(T obj) {
        super.onSaveBundle(obj);
        Bundle outState = (Bundle) obj;
        resumeState = captureResumeState();
        outState.putSerializable(RESUME_KEY, resumeState);
    }

    @Override
    public <T> void onRevertBundle(T obj) {
        super.onRevertBundle(obj);
        Bundle inState = (Bundle) obj;
        needRestoreFocus = true;
        focusSiteFocused = inState.getBoolean("KEY_FOCUS_SITE_FOCUSED", false);
        resumeState = (ResumeData) inState.getSerializable(RESUME_KEY);
    }
}
