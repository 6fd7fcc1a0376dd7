/*
 * Runs an inline preview player for the first row of a focus row list, either over a single play
 * widget or over a no-title widget paired with a program list. prepare records the mode flags and
 * cards, adds one PlayerView to the container and picks the item to play. playProgram either
 * starts that item directly or asks SubjectHelper or AlbumPlayHelper to load it, and their results
 * come back through the handler tagged with the selected index. startPlayData starts the player
 * only while the first row sits at adapter position 0 and at baseY, then schedules a message that
 * hides the cover image. Player events, list focus, pause, resume and clicks switch between cover
 * and video; reset allows a new prepare, and destroy frees the player.
 */
package com.app.basic.rec.delegate;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.app.basic.BasicTrackReporter;
import com.app.basic.rec.widget.RecListWidget;
import com.app.basic.rec.widget.RecPlayNoTitleWidget;
import com.app.basic.rec.widget.RecPlayWidget;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.base.AbstractPlayerEventListener;
import com.hm.playsdk.base.IPlayerEventListener;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.define.PlayDefine;
import com.lib.ad.define.AdDefine;
import com.lib.ad.util.AdOperationUtil;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.app.model.AppConstants.ChannelRecord.ChannelEntry;
import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;
import com.lib.service.Logger;
import com.lib.view.widget.toast.ToastWidget;
import com.quadarix.rowreuse.baseview.FocusRowRecycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单视频/列表页 播放代理
 *
 */

public class PlayerDelegate {
    private static final String TAG = "PlayerDelegate";
    /**
     * Lets showPreviewAt run once per preparation: it clears this flag before posting, and only
     * reset sets it back to true.
     */
    private boolean pendingRefresh = true;
    private FocusRowRecycleView rowView;

    private RecPlayWidget playWidget;
    private RecPlayNoTitleWidget noTitleWidget;
    private RecListWidget listWidget;

    /*列表或播放单个**/
    private CardViewItem singleData;
    /*列表*/
    private CardViewItem listData;

    private Rect playRect;

    /**
     * Y position the first row holder must have for video to start or be revealed; nothing in this
     * class changes it from 0.
     */
    private int baseY = 0;

    private FrameLayout container;

    private PlayerView playerView;
    private boolean noTitleEnabled;
    private boolean playWidgetEnabled;
    private boolean listEnabled;

    /*是否采用新的播放布局*/
    private boolean useNewLayout = true;

    /**
     * Most recent delayed focus task; each new list focus removes it from the queue, so only the
     * last focus within 200 ms is acted on.
     */
    private PositionTask pendingTask;


    private ChannelEntry sourceInfo;

    /*是否开始播放而不是只加载图片*/
    private boolean playStarted = false;
    /**
     * Index into the list card's sub-cards; it is also sent as arg1 with each load so the handler
     * can drop results for an item that is no longer selected.
     */
    private volatile int selectedIndex = 0;
    /*是否是反向查找*/
    private boolean sortReverse;
    /*节目播放是否停播(用户看完或其他原因)*/
    private boolean playEnded = false;

    /*是否播放成功*/
    private volatile boolean playSucceeded = false;
    /**
     * Set by reset and cleared by prepare; while set, startPlayData does nothing and a
     * STARTPLAY_SUCCESS event stops the player again.
     */
    private boolean released = false;
    /**
     * Link values passed to SubjectHelper.loadSubject, kept without duplicates so that destroy
     * removes each cached subject once.
     */
    private List<String> cachedLinks = new ArrayList<>();

    public PlayerDelegate() {
        useNewLayout = true;
    }

    public void setSourceInfo(ChannelEntry sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public void setRowView(FocusRowRecycleView rowView) {
        this.rowView = rowView;
    }

    /**
     * 当MSG=1或3时将数据转换成PlayData对象
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both video cases turn msg.obj into PlayData (AlbumPlayHelper for
            // MSG_STARTVIDEO_HTTP, SubjectHelper for MSG_STARTVIDEO_LOCAL); if that yields null,
            // list mode moves on to the next item and other modes keep the cover image shown.
            switch (msg.what) {
                case MSG_STARTVIDEO_HTTP: //video http
                    // Stale result guard: a load started for index 2 that arrives after focus
                    // moved to 3 is ignored.
                    if (msg.arg1 == selectedIndex) {
                        CardItem item = null;
                        if (noTitleEnabled && listEnabled) {
                            item = listData.getCard().subCards.get(selectedIndex);

                        } else if (playWidgetEnabled) {
                            item = singleData.getCard();
                        }
                        PlayData data = AlbumPlayHelper.createPlayData(item, msg.obj, playRect);
                        if (data != null) {
                            startPlayData(data);
                        } else if (noTitleEnabled && listEnabled) {
                            loadNextItemPreview();
                        } else {
                            setPlayVisible(true);
                        }
                    }
                    break;

                case MSG_PICTURE_FAILED://failed msg
                    if (noTitleEnabled && listEnabled) {
                        loadNextItemPreview();
                    } else {
                        setPlayVisible(true);
                    }
                    break;

                // Sent with a delay by startPlayData or onResume once playback has been started.
                case MSG_PICTURE_SUCCESS://success
                    handlePlaySuccess();
                    break;
                case MSG_STARTVIDEO_LOCAL://video local
                    if (msg.arg1 == selectedIndex) {
                        PlayData data = SubjectHelper.buildPlayData(msg.obj, playRect);
                        if (data != null) {
                            startPlayData(data);
                        } else if (noTitleEnabled && listEnabled) {
                            loadNextItemPreview();
                        } else {
                            setPlayVisible(true);
                        }
                    }
                    break;
            }
        }

    };


    /**
     * 播放事件监听
     */
    private IPlayerEventListener playerEventListener = new AbstractPlayerEventListener() {
        @Override
        public void onPlayInfoReady(IPlayInfo playInfo, IPlayInfo nextPlayInfo, int index) {
            super.onPlayInfoReady(playInfo, nextPlayInfo, index);
            if (playWidgetEnabled && TextUtils.isEmpty(playInfo.getTitle())) {
            }
        }

        @Override
        public void onPlayTimeChanged(long allTime, long currentTime, long bufferTime) {
            super.onPlayTimeChanged(allTime, currentTime, bufferTime);
        }

        @Override
        public Object onPlayEvent(MsgPlayEvent event) {
            if (event == null) {
                return super.onPlayEvent(event);
            }
            // A start that completes after reset is stopped again at once.
            if (event.getMsgId() == MsgPlayEvent.STARTPLAY_SUCCESS) {
                playEnded = false;
                if (released) {
                    stopPlayer();
                }
            } else if (event.getMsgId() == MsgPlayEvent.SCALE_MODE) {//退出全屏
                playerView.setFocusable(false);
                if (noTitleEnabled) {
                    ((View) rowView.getParent().getParent()).bringToFront();
                } else if (playWidgetEnabled) {
                    ((View) rowView.getParent()).bringToFront();
                }
                BasicTrackReporter.reportWindowEvent("window");

            } else if (event.getMsgId() == MsgPlayEvent.FULLSCREEN_MODE) {//进入全屏
                playerView.setFocusable(true);
                BasicTrackReporter.reportWindowEvent("full");


            } else if (event.getMsgId() == MsgPlayEvent.LIVE_END) {
                if (listEnabled) {
                    loadNextItemPreview();
                }
                if (playWidgetEnabled) {
                    playEnded = true;
                    showPreview();
                }
            } else if (event.getMsgId() == MsgPlayEvent.LIVE_BEFORE) {

            } else if (event.getMsgId() == MsgPlayEvent.PRE_AD_START) {
                playEnded = false;
            } else if (event.getMsgId() == MsgPlayEvent.NEED_SHOW_SWITCH_TOAST) {
                return false;
            } else if (event.getMsgId() == MsgPlayEvent.SCALE_NEED_ENTERVIEW) {
                return true;
            }
            return super.onPlayEvent(event);
        }

        @Override
        public void exit(String exitExplain) {
            super.exit(exitExplain);
            Logger.getInstance().info(TAG, "exit");
            // Exit and player errors are handled the same way: mark playback ended, advance the
            // list if there is one, and restore the single widget's cover; handPlayerError then
            // returns true.
            playEnded = true;
            if (listEnabled) {
                loadNextItemPreview();
            }
            showPreview();
        }

        @Override
        public boolean handPlayerError(int what) {
            Logger.getInstance().info(TAG, "handPlayerError");
            playEnded = true;
            if (listEnabled) {
                loadNextItemPreview();
            }
            showPreview();
            return true;
        }
    };

    private void showPreview() {
        // Only the single play widget has this cover; cancelling MSG_PICTURE_SUCCESS keeps a
        // pending timer from hiding the cover again right after it is restored.
        if (!playWidgetEnabled || playWidget == null) {
            return;
        }

        if (playWidget == null || playerView == null) {
            return;
        }

        if (handler != null) {
            handler.removeMessages(MSG_PICTURE_SUCCESS);
        }

        playerView.setFocusable(false);
        // Returns the player to its small window before the cover image is reloaded and shown over
        // it.
        playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, false);

        playWidget.loadImg(playWidget.getData().card.imgUrl);

        setViewVisible(playWidget.imageView, true);
    }

    /**
     * Must run before any playback: it clears released and stores the flags and cards, then
     * creates the player before updatePlayerRect uses it to set the window and start the first
     * item.
     */
    public void prepare(FrameLayout container, boolean noTitleEnabled, boolean playWidgetEnabled, boolean listEnabled, Rect playRect,
                        CardViewItem singleData, CardViewItem listData, boolean sortReverse) {

        this.released = false;
        this.container = container;
        this.noTitleEnabled = noTitleEnabled;
        this.playWidgetEnabled = playWidgetEnabled;
        this.listEnabled = listEnabled;

        this.singleData = singleData;
        this.listData = listData;
        this.sortReverse = sortReverse;

        createPlayer(playRect);
        updatePlayerRect(playRect);
    }

    private void createPlayer(Rect playRect) {
        if (useNewLayout) { //新布局才有播放器
            if (noTitleEnabled || playWidgetEnabled) {
                // Created only once and reused across reset and prepare until destroy; it starts
                // invisible and unfocusable, fills the container, and uses the play rect as its
                // small window.
                if (playerView == null) {
                    playerView = new PlayerView(container.getContext());
                    playerView.setSmallBackground(playRect);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    playerView.setFocusable(false);
                    playerView.setPlayEventListener(playerEventListener);
                    playerView.setVisibility(View.INVISIBLE);
                    container.addView(playerView, params);
                }
            }
        }
    }

    /*新布局需要按照传进来的位置尺寸来确定播放位置*/
    private void updatePlayerRect(Rect playRect) {
        if (useNewLayout) {
            this.playRect = new Rect();
            // With the play widget the window is 73 scaled units shorter than the given rect, e.g.
            // bottom 500 becomes 500 minus ScaleUtil.scale(73); other modes use the caller's Rect
            // object itself.
            if (playWidgetEnabled) {
                this.playRect.set(playRect.left,
                        playRect.top,
                        playRect.right,
                        playRect.bottom - ScaleUtil.scale(73));
            } else {
                this.playRect = playRect;
            }
            if (playerView != null) {
                playerView.setSmallBackground(this.playRect);
            }
            if (noTitleEnabled && listEnabled) {
                // List mode starts from whichever sub-card is marked as focused instead of the
                // previous index.
                selectedIndex = PlayItemHelper.indexOfFocused(listData.getCard().subCards);
            }
            showPreviewAt(selectedIndex);
            tryPlayItem(this.playRect, selectedIndex);
            // sortReverse is honoured only for this first search; every later tryPlayItem call
            // passes false.
            sortReverse = false;
        } else {
            showPreviewAt(selectedIndex);
        }
    }

    /**
     * 尝试查找可播放的节目进行播放
     *
     * @param playRect 播放Rect
     * @param targetPos 目标播放位置
     * @return 找到可播放节目返回ture；反之false
     */
    private boolean tryPlayItem(Rect playRect, int targetPos) {
        CardItem item = null;
        boolean result = true;

        if (noTitleEnabled && listEnabled) {
            // Targets past the end wrap to the first item, e.g. target 5 in a five-item list
            // becomes 0.
            if (targetPos >= listData.getCard().subCards.size()) {
                targetPos = 0;
            }
            item = PlayItemHelper.getPlayableItem(listData.getCard().subCards, targetPos, sortReverse);
            if (item != null) {
                // selectedIndex is set from where the found item sits in the list, which can
                // differ from targetPos when the target itself was not picked.
                selectedIndex = PlayItemHelper.indexOfMatching(listData.getCard().subCards, item, targetPos);
                if (null != listWidget) {
                    listWidget.setSelected(selectedIndex);
                }
            }
        } else if (playWidgetEnabled) {
            item = singleData.getCard();
            // A single card with no window link value has nothing to play.
            if (TextUtils.isEmpty(item.windowLinkValue)) {
                item = null;
            }
        }

        // On failure selectedIndex still moves to the target, possibly wrapped, and callers get
        // false.
        if (null == item) {
            selectedIndex = targetPos;
            result = false;
        } else {
            playProgram(item, playRect);
        }
        return result;
    }

    private void playProgram(CardItem item, Rect playRect) {
        // Window link type 4 (when not a player ad) loads through SubjectHelper and types 95, 96
        // and 1 through AlbumPlayHelper, both answering via the handler; any other type is turned
        // into PlayData here and started straight away.
        if (isPlayableVideo(item)) {
            // With an empty window link and a player that has already started, store() is called
            // on the player instead of loading anything.
            if (TextUtils.isEmpty(item.windowLinkValue) && null != playerView && playStarted) {
                playerView.store();
            } else {
                SubjectHelper.loadSubject(item.windowLinkValue, handler, selectedIndex);
                if (!cachedLinks.contains(item.windowLinkValue)) {
                    cachedLinks.add(item.windowLinkValue);
                }
            }
        } else if (isLiveProgram(item)) {
            if (TextUtils.isEmpty(item.windowLinkValue) && null != playerView && playStarted) {
                playerView.store();
            } else {
                AlbumPlayHelper.loadAlbumForPlay(item, handler, selectedIndex);
            }
        } else {
            PlayData data = PlayItemHelper.createPlayData(item, playRect);
            // Playback statistics get the channel type and, when a source is set, its page id
            // before the direct start.
            PlayBiTracker.channelType = BasicTrackReporter.channelType;
            if (null != this.sourceInfo) {
                PlayBiTracker.pageIdentify = sourceInfo.pageId;
            }
            PlayInfoCenter.registPlayListHelper(null);
            startPlayData(data);
        }
    }

    private boolean isPlayableVideo(CardItem item) {
        return !AdOperationUtil.checkIsPlayerAd(item) && item.windowLinkType == 4;
    }

    private boolean isLiveProgram(CardItem item) {
        return item.windowLinkType == 95
                || item.windowLinkType == 96
                || item.windowLinkType == 1
        ;

    }

    /**
     * 查找列表中合适位置播放
     */
    private void loadNextItemPreview() {
        // Example: with selectedIndex 3 in a four-item list, tryPlayItem wraps 4 to 0 and searches
        // from there for a playable item.
        int nextIndex = selectedIndex + 1;
        boolean nextReady = tryPlayItem(playRect, nextIndex);
        // When a new item was found, its cover is shown on the no-title widget and an ad SHOW
        // event is reported for it.
        if (nextReady && noTitleWidget != null) {
            CardItem item = listData.getCard().subCards.get(selectedIndex);
            String imgUrl = item.imgUrl;
            noTitleWidget.loadNetImg(imgUrl);
            setViewVisible(noTitleWidget.imageView, true);
            AdOperationUtil.checkIfNeedNofityPlayerAdEvent(
                    AdDefine.AdInteractEvent.SHOW, item, 0);
        } else {
            if (listEnabled && playerView != null && noTitleWidget != null) {
                // Nothing playable: tryPlayItem has moved selectedIndex to the target, so it is
                // set back to the previous item, whose cover is shown while the player returns to
                // its small window.
                selectedIndex = nextIndex - 1;
                CardItem item = listData.getCard().subCards.get(selectedIndex);
                String imgUrl = item.imgUrl;
                noTitleWidget.loadNetImg(imgUrl);
                playerView.setFocusable(false);
                playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, false);
                setViewVisible(noTitleWidget.imageView, true);
            }
        }
    }

    /**
     * Message.what codes for the handler; arg1 of the video messages carries the index the load
     * was made for.
     */
    private static final int MSG_PICTURE_SUCCESS = 2;
    private static final int MSG_PICTURE_FAILED = 4;
    private static final int MSG_STARTVIDEO_LOCAL = 1;
    private static final int MSG_STARTVIDEO_HTTP = 3;

    private void handlePlaySuccess() {
        Logger.getInstance().info(TAG, "handleSuccessPlay");
        if (rowView != null) {
            // The video is revealed only if the first child is at adapter position 0 and at baseY;
            // if the row has scrolled, the player is stored instead. playSucceeded is set in both
            // cases once a holder exists.
            ViewGroup holder = (ViewGroup) rowView.getChildAt(0);
            if (holder != null) {
                int position = ((FocusRecyclerView.LayoutParams) holder.getLayoutParams()).getViewLayoutPosition();
                playSucceeded = true;
                if (playerView != null) {
                    if (position == 0 && holder.getY() == baseY) {
                        setPlayVisible(false);//显示视频
                    } else {
                        playerView.store();
                    }
                }
            }
        }
    }

    /**
     * 开始播放视频
     */
    private void startPlayData(final PlayData data) {
        Logger.getInstance().info("play-", "PlayerDelegate startPlayData....");

        // Returns early after reset or before a player exists, so late async results cannot
        // restart playback.
        if (playerView == null || released) {
            return;
        }

        // Posted to the row view; the position and Y checks run when the post executes, not when
        // the data arrived.
        rowView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup holder = (ViewGroup) rowView.getChildAt(0);
                //播放时必须保证播放view不滚动出界外
                if (holder == null
                        || playerView == null
                        || ((FocusRecyclerView.LayoutParams) holder.getLayoutParams()).getViewLayoutPosition() != 0
                        || data == null
                        || handler == null) {
                    return;
                }
                playEnded = false;
                int y = (int) holder.getY();
                // If the row is not at baseY, the data is dropped without starting.
                if (baseY == y) {
                    playStarted = true;
                    boolean isPicReady = true;
                    int position = 0;
                    CardItem item = null;
                    if (listEnabled) {
                        if (null != listWidget) {
                            listWidget.setSelected(selectedIndex);
                        }
                        item = listData.card.subCards.get(selectedIndex);
                        isPicReady = !TextUtils.isEmpty(item.imgUrl);
                        // The report position is 1-based with the group index in the hundreds,
                        // e.g. selectedIndex 2 in group 1 gives 103.
                        position = selectedIndex + item.groupIndex * 100 + 1;
                    } else if (playWidgetEnabled) {
                        item = singleData.card;
                    }
                    playerView.startPlay(data);
                    if (null != item) {
                        BasicTrackReporter.setChannelInfo(item.displayText, item.windowLinkValue, position);
                    }
                    Message message = handler.obtainMessage();
                    message.what = MSG_PICTURE_SUCCESS;

                    // The cover is hidden 3000 ms after start when the item has an image URL and
                    // after 1000 ms when it has none; the single widget always takes the 3000 ms
                    // path.
                    if(isPicReady){
                        handler.sendMessageDelayed(message, 3000);
                    }else {
                        handler.sendMessageDelayed(message, 1000);
                    }
                }

            }
        });
    }

    /**
     * 显示视频预览至{@link #selectedIndex}位
     */
    private void showPreviewAt(final int index) {
        // Runs once per preparation; if bindWidgets fails in the posted task the flag stays
        // cleared, so there is no retry until reset.
        if (!pendingRefresh || rowView == null) {
            return;
        }
        pendingRefresh = false;
        rowView.post(new Runnable() {

            @Override
            public void run() {
                // Widgets are looked up only when the post runs, when the first row's views can be
                // found by tag.
                int rc = bindWidgets(index);
                if (rc != 0) {
                    return;
                }
                if (listEnabled && listWidget != null) {
                    CardItem program = listWidget.getData().card.subCards.get(index);
                    if (null != noTitleWidget) {
                        noTitleWidget.loadNetImg(program.imgUrl);
                        AdOperationUtil.checkIfNeedNofityPlayerAdEvent(AdDefine.AdInteractEvent.SHOW, program, index);
                    }
                }
            }
        });
    }

    /**
     * Returns -1 when the first child is missing or is not at adapter position 0, otherwise 0.
     * Widgets are found by tag in that holder and kept until reset, and the row's ancestor is
     * raised the first time each one is found.
     */
    private int bindWidgets(int index) {
        ViewGroup holder = (ViewGroup) rowView.getChildAt(0);
        if (holder == null
                || ((FocusRecyclerView.LayoutParams) holder.getLayoutParams()).getViewLayoutPosition() != 0) {
            return -1;
        }
        if (noTitleEnabled && noTitleWidget == null) {
            noTitleWidget = (RecPlayNoTitleWidget) (holder.findViewWithTag("VIEW_NO_TITLE_TAG"));
            ((View) rowView.getParent().getParent()).bringToFront();
        }
        if (playWidgetEnabled && playWidget == null) {
            playWidget = (RecPlayWidget) (holder.findViewWithTag("VIEW_TAG"));
            ((View) rowView.getParent()).bringToFront();
        }
        if (listEnabled && listWidget == null) {
            listWidget = (RecListWidget) (holder.findViewWithTag("VIEW_LIST_TAG"));

            if (noTitleWidget != null) {
                // A negative selectedIndex falls back to the requested index before the cover is
                // loaded.
                if (selectedIndex < 0) {
                    selectedIndex = index;
                }
                CardItem item = listData.card.subCards.get(selectedIndex);
                String imgUrl = item.imgUrl;
                noTitleWidget.loadNetImg(imgUrl);
            }
        }

        if (listEnabled && listWidget != null && noTitleWidget != null) {
            // The focus listener is installed again on every successful call; each focus change
            // cancels the previous pending task and posts a PositionTask 200 ms later, so only a
            // settled focus switches programs.
            listWidget.setListenerProxy(new RecListWidget.ItemFocusListener() {
                @Override
                public void onItemFocus(View view, boolean hasFocus, int position, CardItem item) {
                    if (pendingTask != null) {
                        listWidget.removeCallbacks(pendingTask);
                    }
                    if (noTitleWidget.getData() != null) {
                        pendingTask = new PositionTask(noTitleWidget.getData(), listWidget.getData(), position);
                        listWidget.postDelayed(pendingTask, 200);

                    }
                }
            });
        }
        return 0;
    }

    private void setPlayVisible(boolean show) {
        // Covers are only toggled while the first row is at adapter position 0; true shows the
        // cover images over the player, false hides them to reveal the video.
        if (getFirstChildPosition() != 0) { //不在首行
            return;
        }
        if (this.noTitleEnabled && null != noTitleWidget) {
            setViewVisible(noTitleWidget.imageView, show);
        }
        if (this.playWidgetEnabled && null != playWidget) {
            setViewVisible(playWidget.imageView, show);
        }

    }

    /**
     * Applies a settled list focus. In the new layout a change of index selects the item, shows
     * its cover and cancels any pending hide. An item with a sid is played; otherwise a running
     * player is stored and the search moves on from the next index. Refocusing the same index only
     * redraws the cover while nothing has started.
     */
    class PositionTask implements Runnable {
        private int index;
        private CardViewItem currentData;
        private CardViewItem listData;

        public PositionTask(CardViewItem currentData, CardViewItem listData, int index) {
            this.currentData = currentData;
            this.listData = listData;
            this.index = index;
        }

        @Override
        public void run() {
            if (useNewLayout) {
                if (noTitleEnabled && listEnabled) {
                    if (selectedIndex != index) {
                        selectedIndex = index;
                        CardItem item = listData.getCard().subCards.get(index);
                        showPreview(item);
                        if (null != handler) {
                            handler.removeMessages(MSG_PICTURE_SUCCESS);
                        }
                        if (PlayItemHelper.hasSid(item)) {
                            playSucceeded = false;
                            playProgram(item, playRect);
                        } else if (playStarted && null != playerView) {
                            playStarted = false;
                            playerView.store();
                            // Example: focus settles on index 2 with no sid while playing, so the
                            // search for a playable item starts at 3.
                            selectedIndex = selectedIndex + 1;
                            tryPlayItem(playRect, selectedIndex);
                        }
                    } else if (!playStarted) {
                        CardItem item = listData.getCard().subCards.get(index);
                        showPreview(item);
                    }
                }
            } else {
                // The old layout only swaps covers; it reads the no-title widget's own card when
                // no list is shown.
                if (noTitleEnabled && listEnabled) {
                    CardItem item = listData.getCard().subCards.get(index);
                    showPreview(item);
                } else if (noTitleEnabled) {
                    CardItem item = currentData.getCard().subCards.get(index);
                    showPreview(item);
                }
            }
        }
    }

    /**
     * -1 means there is no first child; otherwise it is the adapter position of the first visible
     * holder.
     */
    private int getFirstChildPosition() {
        ViewGroup holder = (ViewGroup) rowView.getChildAt(0);
        if (holder == null) {
            return -1;
        }

        return ((FocusRecyclerView.LayoutParams) holder.getLayoutParams()).getViewLayoutPosition();
    }

    private void setViewVisible(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void onItemClick(CardViewItem itemCard) {
        // A click in group 0 while the first row is in place acts on the program currently
        // selected in the player area and takes the clicked card's group index; every other click
        // routes to the clicked card.
        if (getFirstChildPosition() == 0 && itemCard.getGroupPosition() == 0) {
            CardItem program = getCurrentProgram();
            program.groupIndex = itemCard.card.groupIndex;
            if (useNewLayout) {
                onEnterProgram(program);
            } else {
                routeTo(program);
            }

        } else {
            routeTo(itemCard.card);
        }

    }

    /**
     * Picks the selected sub-card in list or no-title mode, the play widget's card otherwise, and
     * null when no mode is set.
     */
    private CardItem getCurrentProgram() {
        if (noTitleEnabled && listEnabled) {
            return listWidget.getData().card.subCards.get(selectedIndex);
        } else if (noTitleEnabled) {
            return noTitleWidget.getData().card.subCards.get(selectedIndex);
        } else if (playWidgetEnabled) {
            return playWidget.getData().card;
        }
        return null;
    }

    private void routeTo(CardItem item) {
        AppRouterUtil.routerTo(rowView.getContext(), item);
    }

    /*进入节目详情*/
    private void onEnterProgram(CardItem card) {
        // With a non-zero click behaviour and a window link, the click enlarges the running video
        // instead of leaving the page.
        if (card.clickBehavior != 0
                && !TextUtils.isEmpty(card.windowLinkValue)) {
            resumePlayOrToast();

        } else {
            // The window link is copied into the regular link fields so the router opens what the
            // window was showing.
            card.linkType = card.windowLinkType;
            card.linkValue = card.windowLinkValue;
            if (handler != null) {
                handler.removeMessages(MSG_PICTURE_SUCCESS);
            }
            BasicTrackReporter.reportElementClick(card);

            AdOperationUtil.checkIfNeedNofityPlayerAdEvent(AdDefine.AdInteractEvent.CLICKED, card, 0);
            //跳转进入
            AppRouterUtil.routerTo(rowView.getContext(), card);
        }
    }

    private void resumePlayOrToast() {
        //显示播放动画
        if (playEnded) {
            ToastWidget.makeText(PageManager.getInstance().getTopActivity(),
                    "播放结束", Toast.LENGTH_SHORT).show();
        } else if (playSucceeded) {
            playerView.bringToFront();
            playerView.setFocusable(true);
            playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, true);
        }
    }


    public void onPause() {
        Logger.getInstance().info("play-", "PlayerDelegate onPause....");
        //获取播放数据 实行暂存
        int rc = bindWidgets(selectedIndex);
        ViewGroup holder = (ViewGroup) rowView.getChildAt(0);
        if (holder == null) {
            return;
        }
        int y = (int) holder.getY();

        // Acts when the first row has moved away from baseY. A started player has its pending hide
        // cancelled and the list cover reloaded, and it is stored for an item with a sid. The
        // covers are then shown.
        if (rc > 0 || y != baseY) {
            if (playerView != null && playStarted) {
                if (handler != null) {
                    handler.removeMessages(MSG_PICTURE_SUCCESS);
                }
                CardItem item = null;
                if (listEnabled && noTitleWidget != null) {
                    item = listData.card.subCards.get(selectedIndex);
                    String imgUrl = item.imgUrl;
                    noTitleWidget.loadNetImg(imgUrl);
                } else if (playWidgetEnabled && playerView != null) {
                    item = singleData.card;
                }


                if (PlayItemHelper.hasSid(item)) {
                    playerView.store();
                }
                playSucceeded = false;
            }

            setPlayVisible(true);
        }
    }

    public void onResume() {
        Logger.getInstance().info("play-", "PlayerDelegate onResume....");
        int rc = bindWidgets(selectedIndex);
        // rc 0 means a first-row holder at position 0 exists, so holder is non-null here; any
        // other result goes to onPause.
        if (rc == 0) {
            ViewGroup holder = (ViewGroup) rowView.getChildAt(0);
            float y = holder.getY();

            if (baseY == y) {
                CardItem item = null;
                // Not yet playing: an item with a sid is loaded again, otherwise its cover is
                // shown.
                if (!playStarted || playerView == null) { //未播放
                    if (listEnabled) {
                        item = listData.card.subCards.get(selectedIndex);
                    } else if (playWidgetEnabled) {
                        item = singleData.card;
                    }

                    if (PlayItemHelper.hasSid(item)) {
                        playSucceeded = false;
                        playProgram(item, playRect);
                    } else if (listEnabled) {
                        showPreview(item);
                    } else {
                        showPreview();
                    }

                } else {
                    if (handler != null) {
                        handler.removeMessages(MSG_PICTURE_SUCCESS);
                    }
                    if (listEnabled) {
                        item = listData.card.subCards.get(selectedIndex);
                    } else if (playWidgetEnabled) {
                        item = singleData.card;
                    }

                    // Already playing: the cover is hidden as soon as the handler runs (0 ms
                    // either way) and the player resumes.
                    if (PlayItemHelper.hasSid(item)) {
                        Message message = handler.obtainMessage();
                        message.what = MSG_PICTURE_SUCCESS;

                        boolean hasImage = !TextUtils.isEmpty(item.imgUrl);
                        if (hasImage) {
                            handler.sendMessageDelayed(message, 0);
                        } else {
                            handler.sendMessageDelayed(message, 0);
                        }
                        playerView.resume();
                    }
                }
            }
        } else {    //控件和传入的背景比较不相符，认为不应该播放
            onPause();
        }

    }

    /**
     * 显示预览
     */
    private void showPreview(CardItem item) {
        // Requires noTitleWidget to be bound; shows the item's cover and reports an ad SHOW event
        // for it.
        String imgUrl = item.imgUrl;
        noTitleWidget.loadNetImg(imgUrl);
        setViewVisible(noTitleWidget.imageView, true);

        AdOperationUtil.checkIfNeedNofityPlayerAdEvent(AdDefine.AdInteractEvent.SHOW, item, 0);

    }

    /**
     * 释放播放的资源，但可以进行重新准备
     */
    public void reset() {
        // released is set first so any start still in flight is discarded, and setPlayVisible runs
        // before the flags are cleared because it reads them.
        this.released = true;
        setPlayVisible(true);
        this.noTitleEnabled = false;
        this.playWidgetEnabled = false;
        this.listEnabled = false;
        // Lets the next prepare show its preview again; widget references are dropped so
        // bindWidgets looks them up afresh, while the PlayerView itself is kept.
        this.pendingRefresh = true;

        this.playStarted = false;
        this.playSucceeded = false;

        stopPlayer();

        if (null != playWidget) {
            this.playWidget = null;
        }

        if (null != noTitleWidget) {
            this.noTitleWidget = null;
        }

        if (null != listWidget) {
            this.listWidget = null;
        }
    }

    private void stopPlayer() {
        if (null != playerView) {
            // All four message types are cleared so a late load or delayed hide cannot act on the
            // stopped player.
            if (null != handler) { //移除所有信息，不再播放
                handler.removeMessages(MSG_STARTVIDEO_LOCAL);
                handler.removeMessages(MSG_STARTVIDEO_HTTP);
                handler.removeMessages(MSG_PICTURE_SUCCESS);
                handler.removeMessages(MSG_PICTURE_FAILED);
            }

            playerView.setVisibility(View.INVISIBLE);
            playerView.clearPlay();
        }
    }

    public void destroy() {
        if (null != playerView) {
            playerView.finishPlay();
            container.removeView(playerView);
            playerView = null;
        }
        if (handler != null) {
            handler.removeMessages(MSG_STARTVIDEO_LOCAL);
        }
        // From here on the handler is null; the null checks on handler elsewhere keep later calls
        // from using it.
        handler = null;
        // Each subject cached through loadSubject is removed from SubjectHelper's cache.
        for (String cachedLink : cachedLinks) {
            SubjectHelper.removeCachedSubject(cachedLink);
        }
    }

}
