/*
 * Runs the learn-task content: a small video player, an introduction panel and a horizontal unit
 * list. setData fills them from a LearningRecord and asks CourseTaskManager for play data, whose
 * callback highlights the playing unit, fits the video into playRect and resumes it. Player events
 * drive a title tip and an idle timer that, like a click on the player, enlarges the video;
 * picking another unit selects it in CourseTaskManager and requests play data again. Task updates
 * arrive through taskListener, saved list position and star focus wait for the next setData, and
 * onStop ends playback, removes the listener and drops both timers.
 */
package com.app.kids.learnreward.home.manager;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.app.kids.R;
import com.app.kids.StatsReporter;
import com.app.kids.learnreward.home.view.LearnIntroduceInfoView;
import com.app.kids.learnreward.home.view.SubjectItemView;
import com.app.kids.learnreward.home.view.SubjectListAdapter;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.PlayerView;
import com.hm.playsdk.base.AbstractPlayerEventListener;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.callback.ResultCallback;
import com.hm.playsdk.callback.UpdateListener;
import com.hm.playsdk.model.LearningRecord;
import com.hm.playsdk.define.PlayDefine;
import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.ExtraBackRouter;
import com.lib.service.Logger;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.BaseTimer;
import com.lib.view.widget.dialog.PopupDialog;
import com.plugin.res.ResManager;

import java.util.List;

public class LearnTaskViewManager extends BasePage {
    private final String TAG = "LearnTaskViewManager";
    /**
     * 30 * 1000 = 30000 is the delay given to idleTimer before resumePlayback runs; TIP_HIDE_DELAY
     * gives 5000 to tipTimer before the title tip is hidden.
     */
    private static final int IDLE_PLAY_DELAY = 30 * 1000;
    private static final int TIP_HIDE_DELAY = 5 * 1000;

    private FocusManagerLayout managerLayout;
    private FocusRelativeLayout playerLayout;
    private PlayerView playerView;
    private FocusRelativeLayout playTipLayout;
    private FocusTextView playTipInfoView;
    private LearnIntroduceInfoView introduceView;
    private FocusTextView titleView;
    private FocusListView listView;

    private SubjectListAdapter adapter;

    private LearningRecord taskInfo;
    /**
     * Index of the unit treated as selected; item clicks compare against it, and it is reset from
     * CourseTaskManager's current subject whenever play data arrives.
     */
    private int selectedIndex = 0;
    /**
     * Set together with savedBundle by onRevertBundle and consumed once by the next setData, which
     * restores list position and focus from savedBundle.
     */
    private boolean restorePending = false;
    /**
     * Starts true and is only ever set false, by player message 3; once false, no idle timer
     * starts and setData stops reporting view stats.
     */
    private boolean autoPlayEnabled = true;
    private Rect playRect;
    private BaseTimer tipTimer;
    private BaseTimer idleTimer;
    /**
     * tipHidden is set when the tip timer fires and playEnded by message 23; while either holds,
     * message 4 does not show the tip again, and message 10 clears both.
     */
    private boolean tipHidden = false;
    private Bundle savedBundle;
    private boolean playEnded = false;

    @Override
    public void bindView(View root) {
        // The root must be a FocusManagerLayout; the player, title and introduction stay invisible
        // until setData receives a usable record.
        super.bindView(root);
        managerLayout = (FocusManagerLayout) root;
        managerLayout.setClipChildren(false);

        playerLayout = root.findViewById(R.id.learn_task_player_layout_view);
        playerLayout.setVisibility(View.INVISIBLE);
        playerView = root.findViewById(R.id.learn_task_player_view);
        playTipLayout = root.findViewById(R.id.learn_task_play_tip_layout_view);
        playTipLayout.setBackgroundResource(R.drawable.player_title_bg);
        playTipInfoView = root.findViewById(R.id.learn_task_play_tip_info_view);
        introduceView = root.findViewById(R.id.learn_task_introduce_view);
        introduceView.setVisibility(View.INVISIBLE);
        titleView = root.findViewById(R.id.learn_task_title_txt_view);
        titleView.setVisibility(View.INVISIBLE);
        listView = root.findViewById(R.id.learn_task_list_view);
        setupViews();
    }

    @Override
    public <T> void setData(T data) {
        // Anything other than a LearningRecord, or a record with a null or empty unit list, shows
        // the error dialog and leaves the content hidden.
        if (!(data instanceof LearningRecord)) {
            showRequestError();
            return;
        }
        taskInfo = (LearningRecord) data;
        if (taskInfo.units == null || taskInfo.units.size() <= 0) {
            showRequestError();
            return;
        }
        playerLayout.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        introduceView.setVisibility(View.VISIBLE);
        managerLayout.setFocusedView(playerLayout, View.FOCUS_DOWN);
        // The adapter is created once and reused, so repeated setData calls from taskListener only
        // replace its items.
        if (adapter == null) {
            adapter = new SubjectListAdapter();
        }
        adapter.setItems(taskInfo.units);
        listView.setAdapter(adapter);

        introduceView.setData(taskInfo.courseSubjectSid, taskInfo.durationTotal, taskInfo.contentsCount,
                taskInfo.contentStatus, taskInfo.unitCount, taskInfo.unitId);
        // Restores the saved state: firstPos and offset go to setSelectionFromLeft, and focus is
        // moved in a posted runnable so it runs after this pass, once the new adapter and
        // selection are applied; isFocusedStar picks the star or the image as target.
        if (restorePending) {
            restorePending = false;
            int firstPos = savedBundle.getInt("firstPos");
            int offset = savedBundle.getInt("offset");
            boolean isFocusedStar = savedBundle.getBoolean("isFocusedStar");
            listView.setSelectionFromLeft(firstPos, offset);
            managerLayout.post(new Runnable() {
                @Override
                public void run() {
                    managerLayout.setFocusedView(introduceView.getFocusTarget(isFocusedStar), View.FOCUS_DOWN);
                }
            });
        }
        // Each setData registers for play data again, so the player resumes on the current subject
        // after every full refresh.
        registerPlayCallback();
        if (autoPlayEnabled) {
            reportViewStats();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        boolean handle = false;
        // Only key-down events are checked: left is swallowed while the player holds focus and
        // right while the introduction image does, so focus cannot leave past those edges; key-up
        // and other keys go to the base handling.
        if (ev.getAction() == KeyEvent.ACTION_DOWN) {
            int code = KeyUtil.getKeyCode(ev);
            switch (code) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (playerLayout != null && playerLayout.hasFocus()) {
                        handle = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (introduceView != null && introduceView.isImageFocused()) {
                        handle = true;
                    }
                    break;
            }
        }
        if (handle) {
            return true;
        }
        return super.dispatchKeyEvent(ev);
    }

    private void setupViews() {
        introduceView.setIntroduceClickListener(introduceClickListener);
        // Player area in scaled coordinates, left 132, top 150, right 986, bottom 630 before
        // scaling, that is 854 by 480; resumePlayCallback applies it to each PlayData.
        playRect = new Rect(ScaleUtil.scale(132), ScaleUtil.scale(150), ScaleUtil.scale(986), ScaleUtil.scale(630));
        playerView.setPlayEventListener(playerEventListener);
        playerLayout.setFocusable(true);
        playerLayout.setDrawFocusAboveContent(true);
        FocusParams params = new FocusParams(1.0f, 1.0f, 0f, 1.0f,
                new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.video_task_video_focused_shadow)));
        playerLayout.setFocusParams(params);
        playerLayout.setFocusPadding(24, 12, 24, 48);
        playerLayout.setOnClickListener(playerClickListener);

        listView.setOrientation(0);
        listView.setDividerWidth(ScaleUtil.scale(36));
        listView.setIgnoreEdge(true);
        listView.setClipChildren(false);
        listView.setClipToPadding(false);
        listView.setPreviewLeftLength(0);
        listView.setPreviewRightLength(40);
        listView.setDisableParentFocusSearch(true);
        listView.setOnItemClickListener(itemClickListener);

        // Registered here, once per bindView, and removed in onStop.
        CourseTaskManager.getInstance().addListener(taskListener);
    }

    private void registerPlayCallback() {
        CourseTaskManager.getInstance().requestPlayData(1, resumePlayCallback);
    }

    private View.OnClickListener playerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resumePlayback();
        }
    };

    private LearnIntroduceInfoView.IntroduceClickListener introduceClickListener = new LearnIntroduceInfoView.IntroduceClickListener() {
        @Override
        public void onStarClick() {
            BasicRouterInfo routerInfo = new BasicRouterInfo();
            routerInfo.linkType = 100040;
            AppRouterUtil.routerTo(managerLayout.getContext(), routerInfo);
        }

        @Override
        public void onImageClick() {
            BasicRouterInfo routerInfo = new BasicRouterInfo();
            routerInfo.linkType = 100041;
            AppRouterUtil.routerTo(managerLayout.getContext(), routerInfo);
        }
    };

    private AbstractPlayerEventListener playerEventListener = new AbstractPlayerEventListener() {
        @Override
        public void exit(String keyCode) {
            super.exit(keyCode);
            Logger.getInstance().log(TAG, "exit, type=" + keyCode);
            // On exit and on player error the play-data callback is removed with the same first
            // argument 1 and callback instance that registerPlayCallback passes.
            CourseTaskManager.getInstance().removePlayDataCallback(1, resumePlayCallback);
        }

        @Override
        public void onPreparePlayInfo(String controlModel, IPlayInfo preparePlayInfo, int startPosition) {
            // The tip shows the title of the item being prepared, and each preparation restarts
            // the idle countdown, subject to startIdleTimer's checks.
            if (preparePlayInfo != null) {
                playTipInfoView.setText(preparePlayInfo.getTitle());
            }
            startIdleTimer();
            super.onPreparePlayInfo(controlModel, preparePlayInfo, startPosition);
        }

        @Override
        public void onPlayInfoReady(IPlayInfo prePlayInfo, IPlayInfo nextInfo, int status) {
            super.onPlayInfoReady(prePlayInfo, nextInfo, status);
            if (nextInfo != null) {
                playTipInfoView.setText(nextInfo.getTitle());
            }
        }

        @Override
        public Object onPlayEvent(MsgPlayEvent msg) {
            if (msg == null) {
                return super.onPlayEvent(msg);
            }
            // Message 3 turns off auto play for the rest of this instance, hides the tip and
            // cancels a pending idle timer; message 4 shows the tip again unless it timed out or
            // playback ended.
            if (msg.getMsgId() == 3) {
                autoPlayEnabled = false;
                playTipLayout.setVisibility(View.INVISIBLE);
                if (idleTimer != null) {
                    idleTimer.cancel();
                }
            } else if (msg.getMsgId() == 4) {
                if (!tipHidden && !playEnded) {
                    playTipLayout.setVisibility(View.VISIBLE);
                }
            }
            // Message 10 resets both flags, shows the tip when not full screen and starts a 5000
            // countdown that hides it and marks it hidden; message 23 marks playback ended and
            // hides the tip.
            if (msg.getMsgId() == 10) {
                playEnded = false;
                tipHidden = false;
                if (!isFullScreen()) {
                    playTipLayout.setVisibility(View.VISIBLE);
                }
                if (tipTimer == null) {
                    tipTimer = new BaseTimer();
                }
                tipTimer.start(TIP_HIDE_DELAY, new BaseTimer.TimerCallback() {
                    @Override
                    public void callback() {
                        tipHidden = true;
                        playTipLayout.setVisibility(View.INVISIBLE);
                        tipTimer.cancel();
                    }
                });
            } else if (msg.getMsgId() == 23) {
                playEnded = true;
                playTipLayout.setVisibility(View.INVISIBLE);
            }
            // Message 28 is answered with true here and never reaches the base listener; every
            // other message, including those handled above, still does.
            if (msg.getMsgId() == 28) {
                return true;
            }
            return super.onPlayEvent(msg);
        }

        @Override
        public boolean handPlayerError(int error) {
            // The scale mode is set to false, the state isFullScreen reports as not full screen,
            // and true is returned.
            playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, false);
            Logger.getInstance().log(TAG, "handPlayerError, errorType=" + error);
            CourseTaskManager.getInstance().removePlayDataCallback(1, resumePlayCallback);
            return true;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions past the unit list are ignored. Clicking the selected unit only reports
            // the click; a different unit is selected in CourseTaskManager, stored as
            // selectedIndex and followed by a new play-data request. Example: with selectedIndex
            // 0, clicking position 2 selects units[2] and requests play data.
            if (taskInfo == null || taskInfo.units == null || position >= taskInfo.units.size()) {
                return;
            }
            LearningRecord.UnitItem selectItem = taskInfo.units.get(position);
            if (position != selectedIndex) {
                CourseTaskManager.getInstance().selectSubject(selectItem);
                selectedIndex = position;
                registerPlayCallback();
            }
            if (selectItem != null) {
                reportClick(selectItem.score);
            }
        }
    };

    private ResultCallback<PlayData> resumePlayCallback = new ResultCallback<PlayData>() {
        @Override
        public void onResult(boolean isSuc, PlayData playData) {
            // Failures and null data are ignored, leaving the player as it was.
            if (!isSuc || playData == null) {
                return;
            }
            // selectedIndex follows CourseTaskManager's current subject rather than the clicked
            // position.
            selectedIndex = indexOfPlayingItem();
            highlightItem(selectedIndex);
            playData.changeRect(playRect);
            Logger.getInstance().log(TAG, "Begin to change play rect: " + playRect);
            playerView.resume(playData);
        }
    };

    private void resumePlayback() {
        // Only a Boolean false scale mode is switched to true, the state isFullScreen reports as
        // full screen; any other value, including true, leaves the player unchanged.
        Object playStatus = playerView.getPlayStatus(PlayDefine.PLAY_STATUS.GET_SCALEMODE);
        if (playStatus instanceof Boolean && !((boolean) playStatus)) {
            if (playerView != null) {
                playerView.setPlayStatus(PlayDefine.PLAY_STATUS.SET_SCALEMODE, true);
            }
        }
    }

    private void startIdleTimer() {
        // No countdown while already full screen or once auto play is off; otherwise the single
        // timer is reused, and 30000 after preparation the video is enlarged through
        // resumePlayback.
        if (isFullScreen() || !autoPlayEnabled) {
            return;
        }
        if (idleTimer == null) {
            idleTimer = new BaseTimer();
        }
        idleTimer.start(IDLE_PLAY_DELAY, new BaseTimer.TimerCallback() {
            @Override
            public void callback() {
                resumePlayback();
            }
        });
    }

    private void highlightItem(int position) {
        // Missing views or data and positions outside the units are ignored. The playing id goes
        // to the adapter and the stats reporter, then each attached child whose String tag equals
        // it starts its playing state and every other stops; children must be SubjectItemView with
        // a String tag or the casts fail.
        if (listView == null || taskInfo == null || taskInfo.units == null) {
            return;
        }
        if (position < 0 || position >= taskInfo.units.size()) {
            return;
        }
        LearningRecord.UnitItem unitItem = taskInfo.units.get(position);
        if (unitItem == null) {
            return;
        }
        String id = unitItem.id;
        if (adapter != null) {
            adapter.setPlayingId(id);
        }
        StatsReporter.setReportTabName(id);
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = listView.getChildAt(i);
            if (childView == null) {
                continue;
            }
            String tag = (String) childView.getTag();
            SubjectItemView itemView = (SubjectItemView) childView;
            if (TextUtils.equals(tag, id)) {
                itemView.startPlaying();
            } else {
                itemView.stopPlaying();
            }
        }
    }

    private int indexOfPlayingItem() {
        // Returns the position in taskInfo.units whose id matches the current subject, or 0 when
        // there is no subject, no units or no match; for ids a, b, c with current subject b it
        // gives 1.
        LearningRecord.UnitItem playingSubject = CourseTaskManager.getInstance().getCurrentSubject();
        if (playingSubject == null) {
            return 0;
        }
        int index = 0;
        if (taskInfo == null || taskInfo.units == null || taskInfo.units.size() <= 0) {
            return 0;
        }
        List<LearningRecord.UnitItem> units = taskInfo.units;
        for (int i = 0; i < units.size(); i++) {
            if (TextUtils.equals(playingSubject.id, units.get(i).id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public boolean isFullScreen() {
        if (playerView != null) {
            // Full screen is read as the player's scale-mode Boolean; a missing player or a
            // non-Boolean value counts as not full screen.
            Object playStatus = playerView.getPlayStatus(PlayDefine.PLAY_STATUS.GET_SCALEMODE);
            if (playStatus instanceof Boolean) {
                return (boolean) playStatus;
            }
        }
        return false;
    }

    private void showRequestError() {
        // Built on PageManager's top activity rather than a bound one; OK and cancel both call
        // handleBackPressed.
        PopupDialog.Builder pb = new PopupDialog.Builder(PageManager.getInstance().getTopActivity())
                .setTitle(ResManager.getInstance().getString(R.string.dialog_request_error))
                .setPositiveButton(ResManager.getInstance().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ExtraBackRouter.handleBackPressed();
                    }
                })//退出
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ExtraBackRouter.handleBackPressed();
                    }
                });
        pb.show();

    }

    @Override
    public <T> void onSaveBundle(T outState) {
        if (outState instanceof Bundle) {
            Bundle bundle = (Bundle) outState;
            // Saves the selected position, the selected child's left edge and whether the star had
            // focus, under the keys setData reads back; non-Bundle arguments are ignored.
            int firstPos = listView.getSelectedItemPosition();
            // With no selected view the offset is saved as 0.
            View selectedView = listView.getSelectedView();
            int offset = selectedView != null ? selectedView.getLeft() : 0;
            boolean isFocusedStar = false;
            if (introduceView != null) {
                isFocusedStar = introduceView.isStarFocused();
            }
            bundle.putInt("firstPos", firstPos);
            bundle.putInt("offset", offset);
            bundle.putBoolean("isFocusedStar", isFocusedStar);
        }
    }

    @Override
    public <T> void onRevertBundle(T savedBundle) {
        // Only stores the bundle and sets the pending flag; nothing is applied until setData next
        // runs, because the restore needs the adapter and data set there.
        if (savedBundle instanceof Bundle) {
            restorePending = true;
            this.savedBundle = (Bundle) savedBundle;
        }
    }

    private UpdateListener taskListener = new UpdateListener() {
        @Override
        public void onUpdate(LearningRecord record) {
            // A null record shows the error dialog. A valid record repaints everything through
            // setData; otherwise only progress and the list items are refreshed, keeping the
            // current selection and player.
            if (record == null) {
                showRequestError();
            } else {
                if (introduceView == null || record == null) {
                    return;
                }
                if (record.valid) {
                    setData(record);
                } else {
                    introduceView.updateProgress(record.contentsCount, record.contentStatus);
                    if (adapter != null) {
                        adapter.setItems(record.units);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void startRequestTaskInfo() {
        }

    };

    @Override
    public void onStop() {
        // Timers are cancelled and nulled so startIdleTimer and message 10 create fresh ones; the
        // task listener is removed, and only bindView adds it again.
        super.onStop();
        if (playerView != null) {
            playerView.finishPlay();
        }
        CourseTaskManager.getInstance().removeListener(taskListener);
        if (tipTimer != null) {
            tipTimer.cancel();
            tipTimer = null;
        }
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
    }

    //统计
    private void reportViewStats() {
        // Called from setData only while auto play is still enabled.
        StatsReporter.reportTodayTaskEvent("view", "", "");
    }

    private void reportClick(String score) {
        StatsReporter.reportTodayTaskEvent("click", "button", score);
    }
}
