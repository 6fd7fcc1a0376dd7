/*
 * Runs a full-screen live channel page: a player plus a hideable menu holding a category list and
 * a program list, with a playing-info overlay. Category data comes in through setCategoryData.
 * Program lists come in through setProgramData; the first call starts playback and later calls
 * only refill the menu. Key events go through dispatchKeyEvent, which either routes them to the
 * player or posts messages to a single Handler. That Handler hides the menu after 5 s without
 * keys, hides the overlay after 2 s, switches channels on up/down, and forwards a category change
 * after a 300 ms pause. Browsing indices (focused*) and playing indices (playing*) are kept apart,
 * and the menu is reset to the playing position whenever it reopens or closes.
 */
package com.app.basic.play.liveChannel;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.app.basic.play.liveChannel.adapter.ChannelCategoryAdapter;
import com.app.basic.play.liveChannel.adapter.ChannelProgramAdapter;
import com.app.basic.play.liveChannel.view.LiveChannelProgramItemView;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.base.AbstractPlayerEventListener;
import com.hm.playsdk.base.IPlayerEventListener;
import com.hm.playsdk.define.PlayData;
import com.lib.app.model.AppConstants;
import com.lib.baseView.channel.view.ChannelLeftListItemView;
import com.lib.baseView.widget.CommonErrorView;
import com.lib.baseView.widget.ProgressBar;
import com.lib.control.PageManager;
import com.lib.router.ExtraBackRouter;
import com.lib.service.Logger;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.CollectionUtils;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

import java.util.ArrayList;

public class LiveChannelViewManager extends BasePage {

    private final String logTag = "LiveChannelViewManager";
    /**
     * Root focus container; focus is moved explicitly between the player and the lists through
     * setFocusedView rather than by first-focus search.
     */
    private FocusManagerLayout rootLayout;
    private PlayerView playerView;
    private View menuLayout;
    private FocusRecyclerView channelList, programList;
    private ProgressBar programProgressBar;
    private CommonErrorView errorView;

    private LiveChannelPlayingProgramViewManager playingProgramManager;

    private ChannelCategoryAdapter channelAdapter;
    private ChannelProgramAdapter programAdapter;

    /**
     * List shown in the program menu; it is replaced each time a category's programs arrive, even
     * while another list is playing.
     */
    private ArrayList<AppConstants.RouterInfo> programs;
    /**
     * Snapshot of the list that is actually playing, taken in playProgram; channel up/down steps
     * through this list, not through programs.
     */
    private ArrayList<AppConstants.RouterInfo> currentPrograms;
    private int playingProgramIndex;

    private final int previewLength = ScaleUtil.scale(200);
    /**
     * Marker for "no item", used both for the initial focused indices and to tell the adapter that
     * no row is playing.
     */
    private final int noSelection = -1;
    private final int menuHideDelay = 5000;
    private final int playingInfoHideDelay = 2000;
    private final int categorySwitchDelay = 300;
    private final int firstItemTopOffset = ScaleUtil.scale(48);

    /**
     * True until the first setProgramData(list, index) call, which starts playback instead of just
     * refreshing the menu.
     */
    private boolean initPending = true;
    /**
     * When false, a list losing focus keeps its last item marked as selected; left/right moves set
     * it false so the highlight stays on the row being left.
     */
    private boolean restoreSelection = true;

    /**
     * Focused indices follow what the user is browsing in the menu, while playingCategoryIndex and
     * playingProgramIndex follow what is on screen; isPlayingItemFocused compares the two pairs.
     */
    private int focusedCategoryIndex = noSelection;
    private int focusedProgramIndex = noSelection;
    private int playingCategoryIndex;

    @Override
    public void bindView(View view) {
        super.bindView(view);
        rootLayout = (FocusManagerLayout) view.findViewById(R.id.live_channel_rootview);
        rootLayout.setFindFirstFocusEnable(false);

        playerView = (PlayerView) view.findViewById(R.id.live_channel_playerview);
        playerView.setPlayEventListener(playerEventListener);
        playerView.setFocusable(true);

        menuLayout = view.findViewById(R.id.live_channel_menu_layout);

        channelList = (FocusRecyclerView) view.findViewById(R.id.live_channel_channel_list);
        programList = (FocusRecyclerView) view.findViewById(R.id.live_channel_program_list);
        programProgressBar = (ProgressBar) view.findViewById(R.id.live_channel_program_pb);
        errorView = (CommonErrorView) view.findViewById(R.id.live_channel_program_error_notice);
        // Preloads the message shown when a category has no programs; setProgramData only toggles
        // its visibility.
        errorView.setData(0, ResManager.getInstance().getString(R.string.live_channel_category_empty), "");

        playingProgramManager = new LiveChannelPlayingProgramViewManager();
        playingProgramManager.bindView(view);
        channelAdapter = new ChannelCategoryAdapter(categoryListener);
        channelList.setTag(R.id.find_focus_view, Integer.valueOf(1));
        setupRecyclerView(channelList, channelAdapter);
        programAdapter = new ChannelProgramAdapter(programListener);
        programList.setTag(R.id.find_focus_view, Integer.valueOf(5));
        setupRecyclerView(programList, programAdapter);
    }

    /**
     * Shared setup for both menu lists: linear layout, preload and preview margins, focus memory,
     * and an extra top gap on the first row only.
     */
    private void setupRecyclerView(FocusRecyclerView recyclerView, FocusRecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        recyclerView.setPreloadTopSpace(ScaleUtil.scale(100));
        recyclerView.setPreloadBottomSpace(ScaleUtil.scale(100));
        recyclerView.setPreviewTopLength(previewLength);
        recyclerView.setPreviewBottomLength(previewLength);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setDisableVerticalParentFocusSearch(true);
        recyclerView.setFocusMemoryEnabled(true);
        recyclerView.addItemDecoration(new FocusRecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent, FocusRecyclerView.State state) {
                FocusRecyclerView.LayoutParams lp = (FocusRecyclerView.LayoutParams) view.getLayoutParams();
                // Only position 0 gets firstItemTopOffset, so the list starts below its top edge
                // without adding space between other rows.
                int position = lp.getViewPosition();
                if (position == 0) {
                    outRect.top = firstItemTopOffset;
                }
            }
        });
    }

    @Override
    public <T> void setData(T data) {

    }

    /**
     * defaultIndex must be a valid index into categories, or the log call's get throws; it seeds
     * both the focused and the playing category, so the two match at start.
     */
    public void setCategoryData(ArrayList<AppConstants.ChannelRecord.ChannelEntry> categories, int defaultIndex) {
        focusedCategoryIndex = defaultIndex;
        playingCategoryIndex = defaultIndex;
        Logger.getInstance().debug(logTag, "Init category : " + categories.get(defaultIndex).name + " : " + defaultIndex);
        channelAdapter.setCategories(categories);
        channelList.setSelectionWithOffset(playingCategoryIndex, previewLength);
    }

    /**
     * On the first call, the index is found by matching sid: with sids [a, b, c], "c" gives 2,
     * while "x" runs the loop to 3 and is reset to 0. Later calls open at the playing row only
     * when the shown category is the playing one, and at the top otherwise.
     */
    public void setProgramData(ArrayList<AppConstants.RouterInfo> programs, String sid) {
        Logger.getInstance().debug(logTag, "program list update : sid = " + sid);
        if (initPending) {
            int defaultIndex = 0;
            boolean found = false;
            for (AppConstants.RouterInfo info : programs) {
                if (TextUtils.equals(info.sid, sid)) {
                    found = true;
                    break;
                }
                defaultIndex++;
            }
            // 未找到对应节目时从第一个开始播放
            if (!found) {
                defaultIndex = 0;
            }
            setProgramData(programs, defaultIndex);
        } else {
            setProgramData(programs, (focusedCategoryIndex == playingCategoryIndex) ? playingProgramIndex : 0);
        }
    }

    /**
     * index is the row to play on the first call and the row to scroll to on later calls.
     */
    public void setProgramData(ArrayList<AppConstants.RouterInfo> programs, int index) {
        Logger.getInstance().debug(logTag, "program list update : initStatus = " + initPending + ", changeIndex = " + index);

        this.programs = programs;
        // The playing marker is drawn only when the menu shows the playing category, so the same
        // row number in another category is not highlighted.
        programAdapter.setPlayingPosition((focusedCategoryIndex == playingCategoryIndex) ? playingProgramIndex : noSelection);
        programAdapter.setPrograms(programs);
        if (initPending) {
            initPending = false;
            // First load: plays the chosen row, shows the overlay and gives focus to the player,
            // leaving the menu hidden.
            selectAndShowProgram(index);
            rootLayout.setFocusedView(playerView, 0);
        } else {
            // Later loads end the loading state begun by showProgramLoading and show either the
            // empty notice or the list.
            programProgressBar.setVisibility(View.GONE);
            if (CollectionUtils.isEmpty(programs)) {
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
                programList.setVisibility(View.VISIBLE);
            }
            programList.setSelectionWithOffset(index, firstItemTopOffset);

            // 将上次选中的条目恢复为普通状态
            if (programList.getLastSelectedView() != null) {
                LiveChannelProgramItemView viewHolder = (LiveChannelProgramItemView)programList.getLastSelectedView();
                viewHolder.setSelected(false);
                viewHolder.resetItemState();
            }
        }
    }

    /**
     * Shown while a category's programs are fetched; the next non-initial setProgramData hides the
     * bar again.
     */
    public void showProgramLoading() {
        programProgressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        programList.setVisibility(View.GONE);
    }

    /**
     * Plays the row and restarts the 2 s overlay timer, so quick channel changes keep the overlay
     * up until 2 s after the last one.
     */
    private void selectAndShowProgram(int index) {
        playProgram(index);
        playingProgramManager.showView();
        handler.removeMessages(MSG_HIDE_PLAYING_INFO);
        handler.sendEmptyMessageDelayed(MSG_HIDE_PLAYING_INFO, playingInfoHideDelay);
    }

    /**
     * Copies the browsed list and focused category into the playing fields before looking up the
     * row, so the indices change even when the adapter returns no item for index.
     */
    private void playProgram(int index) {
        currentPrograms = programs;
        playingProgramIndex = index;
        playingCategoryIndex = focusedCategoryIndex;

        AppConstants.RouterInfo info = programAdapter.getProgram(index);
        if (info != null) {
            playingProgramManager.setData(info);
            playerView.setVisibility(View.VISIBLE);
            PlayData.Builder data = new PlayData.Builder();
            data.sid(info.sid);
            // Playback parameters are passed through unchanged from this call.
            data.playMode(5);
            data.contentType("webcast");
            data.title(info.title);
            playerView.startPlay(data.create());
        }
    }

    /**
     * If the focused pair still equals the playing pair, the menu already shows the playing row
     * and focus just returns to it. Otherwise the playing list is reloaded and focus is restored
     * in a posted Runnable, so the view holders exist after the list has laid out again.
     */
    private void showMenu() {
        menuLayout.setVisibility(View.VISIBLE);
        if (isPlayingItemFocused()) {
            Logger.getInstance().debug(logTag, "playing item focus donot changed");
            if (channelList.getLastSelectedView() != null) {
                ((ChannelLeftListItemView) channelList.getLastSelectedView()).setSelectedStatus(true);
            }
            rootLayout.setFocusedView(programList.getLastSelectedView(), 0);
            playerView.setFocusable(false);
        } else {
            setProgramData(currentPrograms, playingProgramIndex);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FocusRecyclerView.ViewHolder categoryHolder, programHolder;
                    // The category row is reselected when focus was on another category, or when
                    // no row has been selected yet.
                    if (playingCategoryIndex != focusedCategoryIndex || channelList.getLastSelectedView() == null) {
                        if (channelList.getLastSelectedView() != null) {
                            ((ChannelLeftListItemView)channelList.getLastSelectedView()).setSelectedStatus(false);
                            ((ChannelLeftListItemView)channelList.getLastSelectedView()).resetFocusState();
                        }
                        categoryHolder = channelList.findViewHolderForPosition(playingCategoryIndex);
                        Logger.getInstance().debug(logTag, "category viewHolder：" + categoryHolder);
                        if (categoryHolder != null) {
                            channelList.setLastSelectedView(categoryHolder.itemView);
                            ((ChannelLeftListItemView)channelList.getLastSelectedView()).setSelectedStatus(true);
                        }
                        // Realigns browsing with playback so later checks see the playing category
                        // as focused.
                        focusedCategoryIndex = playingCategoryIndex;
                    }

                    // With no programs, focus stays on the category list, since there is no row to
                    // land on.
                    if (programAdapter.getItemCount() == 0) {
                        Logger.getInstance().debug(logTag, "program data list is empty");
                        rootLayout.setFocusedView(channelList.getLastSelectedView(), 0);
                        playerView.setFocusable(false);
                    } else {
                        // findViewHolderForPosition gives null when the row is not laid out; focus
                        // is then left unchanged.
                        programHolder = programList.findViewHolderForPosition(playingProgramIndex);
                        Logger.getInstance().debug(logTag, "program viewHolder：" + programHolder);
                        if (programHolder != null) {
                            programList.setLastSelectedView(programHolder.itemView);
                            if (programHolder.itemView instanceof LiveChannelProgramItemView) {
                                rootLayout.setFocusedView(programList.getLastSelectedView(), 0);
                                playerView.setFocusable(false);
                                ((LiveChannelProgramItemView) programHolder.itemView).setPlayingDrawable(programAdapter.getPlayingDrawable());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * With the menu open, every key first cancels the auto-hide timer; it is restarted on key-up,
     * or for edge keys at once, so the menu hides 5 s after the last key. With the menu closed,
     * ENTER/UP/DOWN go to the player first and reach menu logic only if it declines them.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        boolean keyResult = true;
        int keyCode = KeyUtil.getKeyCode(event);
        if (menuLayout.getVisibility() == View.VISIBLE) {
            handler.removeMessages(MSG_HIDE_MENU);
            // Left on the category list or right on the program list would leave the menu, so
            // these keys are consumed here.
            if ((channelList.hasFocus() && KeyEvent.KEYCODE_DPAD_LEFT == keyCode) ||
                    (programList.hasFocus() && KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)) {
                handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, menuHideDelay);
                return keyResult;
            } else {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                        restoreSelection = false;
                        if (programList.hasFocus()) {
                            // Moving left from programs marks the remembered category row as
                            // selected, giving the list focus returns to a visible highlight.
                            View view = channelList.getLastSelectedView();
                            if (view != null) {
                                view.setSelected(true);
                            }
                        }
                    } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                        restoreSelection = false;
                        if (channelList.hasFocus()) {
                            View view = programList.getLastSelectedView();
                            if (view != null) {
                                view.setSelected(true);
                            }
                        }
                    } else if (KeyEvent.KEYCODE_DPAD_UP == keyCode || KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                        // Vertical moves inside a list let the row that loses focus drop its
                        // selected look.
                        restoreSelection = true;
                    }
                } else {
                    // Key-up branch: BACK closes the menu at once; any other key restarts the
                    // timer and logs the focused view.
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        handler.sendEmptyMessage(MSG_HIDE_MENU);
                        return keyResult;
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, menuHideDelay);
                        handler.sendEmptyMessage(MSG_DEBUG_FOCUS);
                    }
                }
            }
        } else {
            if ((KeyEvent.KEYCODE_ENTER == keyCode) ||
                    (KeyEvent.KEYCODE_DPAD_UP == keyCode) ||
                    (KeyEvent.KEYCODE_DPAD_DOWN == keyCode)) {
                boolean handled = playerView.dispatchKeyEvent(event);
                Logger.getInstance().debug(logTag, "playerview : " + handled + " : " + keyCode + " : " + event.getAction());
                if (!handled) {
                    // Only the key-up of an unhandled key is acted on, and only while the menu is
                    // hidden, so one press gives one channel change or one menu opening.
                    if ((KeyEvent.ACTION_UP == event.getAction()) && (View.GONE == menuLayout.getVisibility())) {
                        Message message = Message.obtain();
                        message.what = MSG_HANDLE_KEY;
                        // The key code is boxed into an Integer; handleMenuKey checks for that
                        // type before reading it.
                        message.obj = keyCode;
                        handler.sendMessage(message);
                    }
                }
            } else {
                // BACK first dismisses the playing overlay and is consumed; a second BACK then
                // reaches the player and the page.
                if (playingProgramManager.isShowing()
                        && (KeyEvent.ACTION_UP == event.getAction()) && (KeyEvent.KEYCODE_BACK == keyCode)) {
                    handler.sendEmptyMessage(MSG_HIDE_PLAYING_INFO);
                    return keyResult;
                }
                result = playerView.dispatchKeyEvent(event);
            }
        }
        // Keys not handled here fall through to the page's default handling; note that
        // ENTER/UP/DOWN always reach this line, because result stays false on that path.
        if (!result) {
            keyResult = super.dispatchKeyEvent(event);
        }

        return keyResult;
    }

    /**
     * True only when the menu's focused category and row both equal what is playing.
     */
    private boolean isPlayingItemFocused() {
        return (focusedCategoryIndex == playingCategoryIndex) && (focusedProgramIndex == playingProgramIndex);
    }

    /**
     * Channel up/down from the hidden-menu state: UP plays the previous row and DOWN the next,
     * within currentPrograms. For example, at index 3 of 10, UP plays 2; at 0, UP only shows a
     * toast, and at 9, DOWN does. Any other key, in practice ENTER, opens the menu with the
     * overlay and starts the hide timer.
     */
    private void handleMenuKey(Object object) {
        // An empty or absent playing list leaves every key without effect apart from the log.
        if (CollectionUtils.isEmpty(currentPrograms)) {
            Logger.getInstance().error(logTag, "handleShowMenuAndPlayingInfo -> program list is empty");
        } else {
            if (object instanceof Integer) {
                int value = (Integer) object;
                // Puts the playing category's list back in place before switching when the menu
                // was left on another category.
                if ((KeyEvent.KEYCODE_DPAD_UP == value || KeyEvent.KEYCODE_DPAD_DOWN == value)
                        && (focusedCategoryIndex != playingCategoryIndex || programs != currentPrograms)) {
                    focusedCategoryIndex = playingCategoryIndex;
                    setProgramData(currentPrograms, playingProgramIndex);
                }
                if (KeyEvent.KEYCODE_DPAD_UP == value) {
                    if (playingProgramIndex == 0) {
                        ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.live_channel_no_program_to_switch), ToastWidget.LENGTH_SHORT).show();
                        return;
                    }
                    selectAndShowProgram(--playingProgramIndex);
                    return;
                } else if (KeyEvent.KEYCODE_DPAD_DOWN == value) {
                    if (playingProgramIndex == currentPrograms.size() - 1) {
                        ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.live_channel_no_program_to_switch), ToastWidget.LENGTH_SHORT).show();
                        return;
                    }
                    selectAndShowProgram(++playingProgramIndex);
                    return;
                }
            }
            showMenu();
            playingProgramManager.showView();
            handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, menuHideDelay);
        }
    }

    private final int MSG_HIDE_MENU = 100;
    private final int MSG_HANDLE_KEY = 200;
    private final int MSG_HIDE_PLAYING_INFO = 300;
    private final int MSG_CATEGORY_CHANGED = 400;
    private final int MSG_DEBUG_FOCUS = 500;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops further queued messages of the same kind, so a burst of identical posts runs
            // once.
            removeMessages(msg.what);
            // Closing the menu hides the overlay, scrolls the category list back to the playing
            // category if the user browsed away, and returns focus to the player.
            if (MSG_HIDE_MENU == msg.what) {
                menuLayout.setVisibility(View.GONE);
                playingProgramManager.hideView();
                if (playingCategoryIndex != focusedCategoryIndex) {
                    channelList.setSelectionWithOffset(playingCategoryIndex, previewLength);
                }
                playerView.setFocusable(true);
                rootLayout.setFocusedView(playerView, 0);
            } else if (MSG_HANDLE_KEY == msg.what) {
                // Timers are cancelled before handling the key, so a channel switch or menu
                // opening is not cut short by an older hide.
                removeMessages(MSG_HIDE_PLAYING_INFO);
                removeMessages(MSG_HIDE_MENU);
                handleMenuKey(msg.obj);
            } else if (MSG_HIDE_PLAYING_INFO == msg.what) {
                playingProgramManager.hideView();
            } else if (MSG_CATEGORY_CHANGED == msg.what) {
                // msg.obj is the category position set in the focus listener; the entry is handed
                // on to the page listener to load that category's programs.
                AppConstants.ChannelRecord.ChannelEntry category = channelAdapter.getItem(((Integer) msg.obj).intValue());
                listener.handleViewManager(0, 100, category);
            } else if (MSG_DEBUG_FOCUS == msg.what) {
                Logger.getInstance().debug(logTag, "focusView : " + rootLayout.getFocusedView());
            }
        }
    };

    /**
     * Category rows only react to focus; the click callback is empty.
     */
    private LiveChannelCallbacks.ItemFocusListener categoryListener = new LiveChannelCallbacks.ItemFocusListener() {

        @Override
        public void onItemClick(View view, int position) {

        }

        @Override
        public void onItemFocusChanged(View view, int position, boolean hasFocus) {
            Logger.getInstance().debug(logTag, "categoryMenu, position : " + position + ", focus : " + hasFocus);
            if (hasFocus) {
                if (channelList.getLastSelectedView() != view) {
                    channelList.setLastSelectedView(view);
                }
                // Focus on a new category is debounced: each move cancels the pending message and
                // reposts it 300 ms later, so passing rows 2 to 3 to 4 quickly asks only for row
                // 4.
                if (focusedCategoryIndex != position) {
                    focusedCategoryIndex = position;
                    handler.removeMessages(MSG_CATEGORY_CHANGED);
                    Message msg = handler.obtainMessage(MSG_CATEGORY_CHANGED);
                    msg.obj = position;
                    handler.sendMessageDelayed(msg, categorySwitchDelay);
                }
            } else {
                // Clears the selected look on blur unless a left/right move asked to keep it.
                if (restoreSelection && channelList.getLastSelectedView() != null) {
                    channelList.getLastSelectedView().setSelected(false);
                }
            }
        }
    };

    private LiveChannelCallbacks.ItemFocusListener programListener = new LiveChannelCallbacks.ItemFocusListener() {

        @Override
        public void onItemClick(View view, int position) {
            // Clicking the row that is already playing does nothing; any other row starts playing
            // and becomes the playing position.
            if (!isPlayingItemFocused()) {
                playProgram(position);
            }
        }

        @Override
        public void onItemFocusChanged(View view, int position, boolean hasFocus) {
            Logger.getInstance().debug(logTag, "programMenu, position : " + position + ", focus : " + hasFocus);
            if (hasFocus) {
                // Focused row index used by isPlayingItemFocused to decide whether showMenu must
                // reload the list.
                focusedProgramIndex = position;
                if (programList.getLastSelectedView() != view) {
                    programList.setLastSelectedView(view);
                }
            } else {
                if (restoreSelection && programList.getLastSelectedView() != null) {
                    programList.getLastSelectedView().setSelected(false);
                }
            }
        }
    };

    /**
     * When the player reports exit, the page leaves through the shared back-press handling.
     */
    private IPlayerEventListener playerEventListener = new AbstractPlayerEventListener() {
        @Override
        public void exit(String message) {
            ExtraBackRouter.handleBackPressed();
        }
    };

}
