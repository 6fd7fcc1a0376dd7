/*
 * Drives an episode chooser made of two horizontal lists: a row of episodes and a row of group
 * tabs, each tab covering a range of episode indexes. bindDetail stores the program detail and
 * passes the playing episode id to setPlayingSid. setPlayingSid finds that episode's index and its
 * group's index, attaches the adapters on first use, and scrolls both lists to them. Focus, click
 * and scroll-idle callbacks keep tabIndex and episodeIndex in step, then post runnables that move
 * the selected flag onto whatever view now sits at each index. Focus changes go through
 * DetailDataManager's shared focus layout. detailData is read without null checks, so bindDetail
 * must run before any other public method or list callback.
 */
package com.app.basic.detail.module.detailInfo.episodeChoose.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.basic.R;
import com.app.basic.detail.helper.DetailUtils;
import com.app.basic.detail.helper.StatsReporter;
import com.app.basic.detail.manager.DetailDataManager;
import com.app.basic.detail.model.DetailDisplayConfig;
import com.app.basic.detail.model.ProgramDetailInfo;
import com.app.basic.detail.model.EpisodeInfo;
import com.app.basic.detail.module.detailInfo.episodeChoose.adapter.EpisodeChooseAdapter;
import com.app.basic.detail.module.detailInfo.episodeChoose.adapter.EpisodeTabAdapter;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.util.PlayUtil;
import com.lib.baseView.item.ItemListener;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.util.CollectionUtils;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

/**
 * 选集MVC中的View部分
 */
public class EpisodeViewManager {
    private static final String TAG = "EpisodeViewManage";

    /**
     * These values are the results of getVisibilityState, and the tab code also uses them as the
     * literal list positions 0 and 1.
     */
    private static final int POSITION_OUTSIDE = 0; //不可见位置
    private static final int POSITION_INSIDE = 1; //可见位置
    private static final int POSITION_EDGE = 2; //滚动边界位置

    private Context context;
    private FocusRecyclerView episodeRecycler;
    private FocusRecyclerView tabRecycler;
    private EpisodeInfoView episodeInfoView;
    private LinearLayoutManager episodeLayoutManager;
    private LinearLayoutManager tabLayoutManager;

    private EpisodeChooseAdapter episodeAdapter;
    private EpisodeTabAdapter tabAdapter;

    private ProgramDetailInfo detailData;
    private View selectedEpisodeView;
    private View selectedTabView;
    /**
     * tabIndex indexes the group list for the current order (descending or ascending per
     * detailData.reversed); episodeIndex indexes the episode list.
     */
    private int tabIndex;
    private int episodeIndex;
    private String playingSid; //记录当前播放剧集的SID
    /**
     * Set when restoreFocus cannot focus the selected episode yet; the next run of
     * episodeSelectRunnable consumes it.
     */
    private boolean pendingFocus;

    public EpisodeViewManager(Context context, EpisodeInfoView episodeInfoView, FocusRecyclerView episodeRecycler, FocusRecyclerView tabRecycler) {
        this.context = context;
        this.episodeInfoView = episodeInfoView;
        this.episodeRecycler = episodeRecycler;
        this.episodeLayoutManager = new LinearLayoutManager(this.context, 0, false);
        this.episodeRecycler.setLayoutManager(episodeLayoutManager);
        this.episodeRecycler.setOnScrollListener(episodeScrollListener);

        this.tabRecycler = tabRecycler;
        this.tabLayoutManager = new LinearLayoutManager(this.context, 0, false);
        this.tabRecycler.setLayoutManager(tabLayoutManager);
        this.tabRecycler.setOnScrollListener(tabScrollListener);
    }

    /**
     * 外部调用判断数据源中是否有分组信息
     */
    public boolean hasEpisodeGroups() {
        // Reads whichever group list matches the current order, so the answer can change after a
        // reverse toggle.
        return !CollectionUtils.isEmpty((detailData.reversed ? detailData.descendingGroups : detailData.ascendingGroups));
    }

    /**
     * 剧集列表拥有焦点
     */
    public boolean isEpisodeListFocused() {
        return episodeRecycler.hasFocus();
    }

    /**
     * 重新激活选集窗口时调用此接口恢复原先选中项的焦点
     *
     * @param isNumMode 为true时请求焦点来恢复
     */
    public void restoreFocus(boolean isNumMode) {
        // Nothing happens outside number mode. If the selected view or the focus layout is
        // missing, the request is deferred through pendingFocus instead of being dropped.
        if (isNumMode && episodeRecycler != null) {
            if (selectedEpisodeView != null && DetailDataManager.getInstance().getFocusLayout() != null) {
                DetailDataManager.getInstance().getFocusLayout().setFocusedView(selectedEpisodeView, 0);
            } else {
                pendingFocus = true;
            }
        }
    }

    /**
     * 选集列表获取焦点
     */
    public void refocusEpisode() {
        // Unlike restoreFocus, this has no deferral: if no episode view has been selected yet, the
        // call does nothing.
        if (selectedEpisodeView != null && DetailDataManager.getInstance().getFocusLayout() != null) {
            DetailDataManager.getInstance().getFocusLayout().setFocusedView(selectedEpisodeView, 0);
        }
    }

    /**
     * 绑定详情页数据源
     */
    public void bindDetail(ProgramDetailInfo detail, String currentPlaySid) {
        // The detail must be stored first because setPlayingSid reads detailData.episodes. An
        // empty sid, or one equal to the sid already recorded, leaves the lists untouched.
        this.detailData = detail;
        setPlayingSid(currentPlaySid);
    }

    /** 剧集条目监听 */
    private ItemListener<EpisodeInfo> episodeClickListener = new ItemListener<EpisodeInfo>() {
        @Override
        public void onItemClickWithFlag(View view, int position, boolean hasFocus, final EpisodeInfo item) {
            // On focus gain the position becomes the selection. The selected flag is re-marked
            // after the current frame, and the tab row follows the episode's group.
            if (hasFocus) {
                episodeIndex = position;
                episodeRecycler.post(episodeSelectRunnable);
                int indexTmp = findGroupIndex(episodeIndex);
                // The tab row is not synced for an item whose episode field is "0", when the tab
                // already matches, or when the tab row is hidden.
                if (!"0".equals(item.episode) && tabIndex != indexTmp && tabRecycler != null && tabRecycler.getVisibility() == View.VISIBLE) {
                    tabIndex = indexTmp;
                    tabRecycler.smoothScrollToPositionWithOffset(tabIndex, ScaleUtil.scale(132));
                    if (selectedTabView != null) {
                        selectedTabView.post(tabSelectRunnable);
                    }
                }
                // The brief popup is only placed while the list is idle (state 0). During a
                // scroll, episodeScrollListener shows it once scrolling stops.
                if (episodeRecycler.getScrollState() == 0) {
                    showEpisodeInfo(view);
                }
            } else {
                episodeInfoView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemClick(View view, int position, final EpisodeInfo item) {
            // A null item means there is no episode at that slot, so a toast is shown instead of
            // starting playback.
            if (item != null) {
                StatsReporter.reportLinkStyle(detailData.episodeStyle, item.eid);
                item.playing = true;
                final String sid = item.eid;
                PlayData.Builder builder = new PlayData.Builder();
                builder.sid(item.eid);
                // PlayData takes the episode's eid as sid and the program sid from
                // DetailDataManager as pid. The play index comes from
                // PlayUtil.getProgramListPosition(position).
                builder.pid(DetailDataManager.getInstance().getSid());
                builder.contentType(DetailDataManager.getInstance().getContentType());
                builder.title(item.title);
                builder.playIndex(PlayUtil.getProgramListPosition(position));
                builder.jumpType(0);
                PlayData playData = builder.create();
                DetailDataManager.getInstance().notifyPageManager(24, playData);
                // setPlayingSid runs after this callback returns. Through findPlayingIndex it
                // clears the playing flag on every other episode and re-indexes both lists.
                episodeRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPlayingSid(sid);
                    }
                });
            } else {
                ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.detail_episode_absence), ToastWidget.LENGTH_SHORT).show();
            }
        }
    };

    /** 分组条目监听 */
    private ItemListener<DetailDisplayConfig> tabClickListener = new ItemListener<DetailDisplayConfig>() {
        @Override
        public void onItemClickWithFlag(View view, int position, boolean hasFocus, DetailDisplayConfig item) {
            if (hasFocus) {
                if (selectedTabView != null) {
                    selectedTabView.post(tabSelectRunnable);
                }
                // Moving focus to another tab jumps the episode list to that group's first
                // episode, which is held in item.width. For example, a tab covering 20..39 sets
                // episodeIndex to 20.
                if (tabIndex != position) {
                    tabIndex = position;
                    episodeIndex = item.width;
                    episodeRecycler.smoothScrollToPositionWithOffset(episodeIndex, ScaleUtil.scale(132), 200);
                    episodeRecycler.post(episodeSelectRunnable);
                }
            }
        }

        @Override
        public void onItemClick(View view, int position, DetailDisplayConfig item) {
            // A tab whose visible flag is true acts as the order toggle, not a group;
            // findGroupIndex skips such entries for the same reason.
            if (item.visible) { //操作倒序
                toggleReverseOrder();
                //数据变更，需刷新UI
                episodeAdapter.reverseOrder();
                tabAdapter.loadTabs();
                // Mirrors the index so the same episode stays selected after reversal: with 50
                // episodes, index 3 becomes 46. toggleReverseOrder runs first so that
                // findGroupIndex reads the new order's groups.
                episodeIndex = CollectionUtils.size(detailData.episodes) - 1 - episodeIndex;
                tabIndex = findGroupIndex(episodeIndex);
                scrollToSelection();
                DetailDataManager.getInstance().refreshPlayInfo();
            }
        }
    };

    /**
     * 确保当前播放剧集为选中状态
     */
    private Runnable episodeSelectRunnable = new Runnable() {
        @Override
        public void run() {
            if (selectedEpisodeView != null) {
                selectedEpisodeView.setSelected(false);
            }
            // getViewByPosition can return null when the position is not laid out. Nothing is then
            // marked until a later run, for example on scroll idle.
            selectedEpisodeView = episodeRecycler.getViewByPosition(episodeIndex);
            if (selectedEpisodeView != null) {
                selectedEpisodeView.setSelected(true);
            }
            //重新获取焦点
            if (pendingFocus) {
                // The flag is cleared even when no focus layout exists, so a deferred focus
                // request is tried only once.
                pendingFocus = false;
                if (DetailDataManager.getInstance().getFocusLayout() != null) {
                    DetailDataManager.getInstance().getFocusLayout().setFocusedView(selectedEpisodeView, 0);
                }
            }
        }
    };

    /**
     * 确保当前选中的分组条目也需标记为选中状态
     */
    private Runnable tabSelectRunnable = new Runnable() {
        @Override
        public void run() {
            if (selectedTabView != null) {
                selectedTabView.setSelected(false);
            }
            selectedTabView = tabRecycler.getViewByPosition(tabIndex);
            if (selectedTabView != null) {
                selectedTabView.setSelected(true);
            }
            // When the tab index is 0 and groupSwitchEnabled is set, the item at position 1 is
            // also marked, through setSelectedStatus, if it is an EpisodeChooseTabItem.
            if (tabIndex == POSITION_OUTSIDE && detailData.groupSwitchEnabled) {
                View view = tabLayoutManager.findViewByPosition(POSITION_INSIDE);
                if (view instanceof EpisodeChooseTabItem) {
                    ((EpisodeChooseTabItem) view).setSelectedStatus(true);
                }
            }
        }
    };

    /**
     * 剧集列表滚动事件监听
     */
    private FocusRecyclerView.ScrollStateListener episodeScrollListener = new FocusRecyclerView.ScrollStateListener() {
        @Override
        public void onScrollStateChanged(FocusRecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // On idle (state 0), the selection is re-marked and, if the list has focus, the popup
            // is shown for the view at episodeIndex. Any other state hides the popup so it does
            // not stay at a stale spot.
            if (newState == 0) {
                episodeRecycler.post(episodeSelectRunnable);
                if (episodeRecycler.hasFocus()) {
                    View view = episodeRecycler.getViewByPosition(episodeIndex);
                    showEpisodeInfo(view);
                }
            } else {
                episodeInfoView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrolled(FocusRecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * 分组Tab列表滚动监听
     */
    private FocusRecyclerView.ScrollStateListener tabScrollListener = new FocusRecyclerView.ScrollStateListener() {
        @Override
        public void onScrollStateChanged(FocusRecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == 0) {
                tabRecycler.post(tabSelectRunnable);
            }
        }

        @Override
        public void onScrolled(FocusRecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * 选集区列表SID改变调用这方法重置选中剧集
     */
    public void setPlayingSid(String sid) {
        DetailUtils.removeDetailInfo(TAG, "setPlayingSid : " + sid);
        if (!TextUtils.isEmpty(sid) && !TextUtils.equals(sid, playingSid)) {
            playingSid = sid;
            // findPlayingIndex also rewrites every playing flag and may replace playingSid with
            // the first episode's eid. The episode index must be found before the group index,
            // because group lookup is a range test on it.
            episodeIndex = findPlayingIndex(playingSid);
            tabIndex = findGroupIndex(episodeIndex);

            //绑定剧集数据
            if (episodeAdapter == null) {
                episodeAdapter = new EpisodeChooseAdapter(detailData.episodeStyle);
                episodeAdapter.setItemListener(episodeClickListener);
                episodeRecycler.setAdapter(episodeAdapter);
                episodeAdapter.setEpisodes(detailData.episodes); //设置数据源
                episodeRecycler.post(episodeSelectRunnable); //激活选中状态
            } else {
                episodeAdapter.notifyDataSetChanged();
            }

            //绑定分组数据
            if (tabAdapter == null) {
                tabAdapter = new EpisodeTabAdapter();
                tabAdapter.setItemListener(tabClickListener);
                tabRecycler.setAdapter(tabAdapter);
                tabAdapter.loadTabs();
                tabRecycler.post(tabSelectRunnable); //激活选中状态
            } else {
                tabAdapter.notifyDataSetChanged();
            }
            scrollToSelection();
        }
    }

    /**
     * 清除数据源中的播放标志位
     */
    public void clearPlayingState() {
        // This assumes setPlayingSid has already created the adapter and that episodeIndex is a
        // valid position in it.
        episodeAdapter.getItem(episodeIndex).playing = false;
        if (selectedEpisodeView instanceof EpisodeChooseItemView) {
            ((EpisodeChooseItemView) selectedEpisodeView).clearPlayingAnim();
        }
    }

    /**
     * 当前选中剧集滚动至不可见时，调用该方法将其显示在可见区域，并标识为选中状态
     */
    private void scrollToSelection() {
        if (episodeRecycler != null) {
            //不可见或恰好在滚动边缘时调用
            int state = getVisibilityState(episodeLayoutManager, episodeIndex);
            // Only an INSIDE position skips the scroll. An EDGE position (first or last visible,
            // possibly clipped) is scrolled to the offset like an OUTSIDE one.
            if (POSITION_INSIDE != state) {
                episodeRecycler.scrollToPositionWithOffset(episodeIndex, ScaleUtil.scale(132));
            }
            //刷新选中状态
            episodeRecycler.post(episodeSelectRunnable);
        }

        if (tabRecycler != null && tabRecycler.getVisibility() == View.VISIBLE) {
            int positionToScroll = tabIndex;
            // With groupSwitchEnabled, tab index 1 scrolls to position 0 instead. Visibility is
            // still tested on tabIndex itself.
            if (tabIndex == POSITION_INSIDE && detailData.groupSwitchEnabled) {
                positionToScroll = POSITION_OUTSIDE;
            }
            int state = getVisibilityState(tabLayoutManager, tabIndex);
            if (POSITION_INSIDE != state) {
                tabRecycler.scrollToPositionWithOffset(positionToScroll, ScaleUtil.scale(132));
            }
            tabRecycler.post(tabSelectRunnable);
        }
    }

    /**
     * 获取指定位置在列表滚动方向上的可见性
     */
    private int getVisibilityState(LinearLayoutManager layoutManager, int position) {
        // Strict bounds decide INSIDE. With positions 4..9 visible, 5..8 are INSIDE, 4 and 9 are
        // EDGE, and anything else is OUTSIDE. An exception also yields OUTSIDE, which makes
        // callers scroll.
        int state = POSITION_OUTSIDE;
        try {
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (position > firstVisibleItemPosition && position < lastVisibleItemPosition) { //可见位置
                state = POSITION_INSIDE;
            } else if (position == firstVisibleItemPosition || position == lastVisibleItemPosition) {
                state = POSITION_EDGE;
            }
        } catch (Exception ignore) {
        }
        return state;
    }

    /**
     * 查找当前播放剧集的位置，无效时在第一项
     *
     * @param sid 当前播放剧集
     */
    private int findPlayingIndex(String sid) {
        int index = -1;
        int size = CollectionUtils.size(detailData.episodes);
        //设置剧集播放标识
        if (!TextUtils.isEmpty(sid) && CollectionUtils.size(detailData.episodes) > 0) {
            // Every episode's playing flag is rewritten. If several episodes share the eid, the
            // last match supplies the index.
            for (int i = 0; i < size; i++) {
                EpisodeInfo temp = detailData.episodes.get(i);
                if (TextUtils.equals(sid, temp.eid)) {
                    temp.playing = true;
                    index = i;
                } else {
                    temp.playing = false;
                }
            }
        }
        //设置第一项播放标识
        if (-1 == index) {
            EpisodeInfo episodeInfo = detailData.episodes.get(0);
            playingSid = episodeInfo.eid;
            episodeInfo.playing = true;
            index = 0;
        }
        return index;
    }

    /**
     * 获取剧集所在分组在列表中的索引
     */
    private int findGroupIndex(int episodeIndex) {
        int count = CollectionUtils.size((detailData.reversed ? detailData.descendingGroups : detailData.ascendingGroups));
        for (int i = 0; i < count; i++) {
            DetailDisplayConfig item = (detailData.reversed ? detailData.descendingGroups : detailData.ascendingGroups).get(i);
            // Groups hold inclusive ranges: width is the first episode index and height the last.
            // With groups 0..19 and 20..39, episode 25 gives 1. No match gives 0.
            if (!item.visible && item.width <= episodeIndex && episodeIndex <= item.height) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 切换剧集是否倒序
     */
    private void toggleReverseOrder() {
        // The new order is saved to memory storage keyed by the program sid. Without a sid,
        // nothing is flipped or saved.
        if (detailData != null && !TextUtils.isEmpty(detailData.sid)) {
            detailData.reversed = !detailData.reversed;
            CoreInitializer.getStorageManager().saveMemoryData(detailData.sid, detailData.reversed);
        }
    }

    /**
     * 显示剧集信息
     *
     * @param view 获取焦点时选集控件View
     */
    private void showEpisodeInfo(View view) {
        // The popup is only shown in "number" style and only for an episode with a non-empty
        // brief.
        if ("number".equals(detailData.episodeStyle) && view != null) {
            EpisodeInfo item = episodeAdapter.getItem(episodeIndex);
            if (item != null && !TextUtils.isEmpty(item.brief)) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int tempX = location[0];
                int tempY = location[1];
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) episodeInfoView.getLayoutParams();
                // Only the horizontal placement is set: the left margin is the item's screen x
                // minus ScaleUtil.scale(91).
                layoutParams.leftMargin = tempX - ScaleUtil.scale(91);
                episodeInfoView.setLayoutParams(layoutParams);
                episodeInfoView.setVisibility(View.VISIBLE);
                episodeInfoView.setData(item.brief);
            }
        }
    }

    /**
     * 剧集列表有焦点时按下方向键，将焦点移至选中的分组条目
     *
     * @param event 按键事件
     */
    public boolean handleKeyEvent(KeyEvent event) {
        int keyCode = KeyUtil.getKeyCode(event);
        boolean needConsume = false;
        // DPAD_DOWN is consumed for both the press and the release while the episode list has
        // focus and a tab is selected, but focus moves only on ACTION_DOWN. The default focus
        // search therefore never sees this key.
        if (episodeRecycler.hasFocus() && KeyEvent.KEYCODE_DPAD_DOWN == keyCode && selectedTabView != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && DetailDataManager.getInstance().getFocusLayout() != null) {
                DetailDataManager.getInstance().getFocusLayout().setFocusedView(selectedTabView, 0);
            }
            needConsume = true;
        }
        return needConsume;
    }
}
