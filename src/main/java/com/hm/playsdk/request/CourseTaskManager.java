/*
 * Holds the shared state of one daily course task and turns it into play lists. Either the current
 * unit's questions or a stored recommend list becomes a one-page PlayData. Player callbacks
 * (onPlayerStateChanged, onProgress) match the playing vid back to a unit and question and mark it
 * watched. They also submit progress through PlayInfoRequester and decide when to show reward,
 * practice or exit dialogs before posting the next-episode message. todayTask, courseReward,
 * fromRecommend and the playing pair are shared by all these paths, so setTodayTask or
 * getTodayTask must have filled todayTask before a unit list can be built.
 */
package com.hm.playsdk.request;

import android.text.TextUtils;

import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.helper.vodPlayList.CachePlayListHelper;
import com.hm.playsdk.helper.vodPlayList.IPlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.api.CourseApi;
import com.hm.playsdk.parser.QuestionImageDownloadTask;
import com.hm.playsdk.callback.RequestCodes;
import com.hm.playsdk.callback.ResultCallback;
import com.hm.playsdk.callback.UpdateListener;
import com.hm.playsdk.model.CourseData;
import com.hm.playsdk.model.CourseStatus;
import com.hm.playsdk.model.LearningRecord;
import com.hm.playsdk.model.QuestionDetail;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventTask;
import com.lib.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reached only through getInstance; the private constructor keeps one shared instance for the
 * whole process.
 */
public class CourseTaskManager {
    private static final String LOG_TAG = "taskdba";
    /**
     * Mode value that lets findSubject wrap to the first unit when every unit is finished and the
     * cursor sits on the last one or on none.
     */
    private static final int MODE_FORWARD = 1;

    /**
     * Set by onCompleteNext when it rewinds to the first unit, so requestNextPlayData rebuilds
     * through requestPlayData instead of searching forward; requestPlayData clears it.
     */
    private boolean pendingRestart = false;
    /**
     * True while the playing list came from recommendList rather than a unit; prepareSubject skips
     * its checks for mode 0 while it is set, and onPlayerStateChanged treats it like being on the
     * last unit.
     */
    private boolean fromRecommend;
    /**
     * Told startRequestTaskInfo before a fetch and onUpdate after every setTodayTask; being a set,
     * adding one listener twice keeps a single entry.
     */
    private Set<UpdateListener> listeners = new HashSet<>();
    /**
     * 某个课程的学习任务
     */
    LearningRecord todayTask;
    /**
     * 阶段性奖励信息
     */
    CourseStatus courseReward;

    public int primaryCount;
    public int secondaryCount;

    /**
     * Reused between builds, so a playIndex set by selectSubject is still on it at the next
     * create(); selectSubject and reset replace it with a fresh builder to drop earlier ids and
     * list settings.
     */
    PlayData.Builder playDataBuilder = new PlayData.Builder().isClassContent(true).isFromTask(true);
    /**
     * Filled by setRecommendList; buildTaskFromRecommend plays it from index 0 and
     * buildTaskFromSubject empties it.
     */
    List<IPlayInfo> recommendList = new ArrayList<>();
    List<LearningRecord.QuestionItem> subjectItems = new ArrayList<>();

    /**
     * Last playState given to onPlayerStateChanged, -1 before any; handleRewardNext and
     * onQuestionResult post the next-episode message only while it is 2.
     */
    public int playerState = -1;

    private static CourseTaskManager INSTANCE = new CourseTaskManager();
    private final PlayInfoRequester requester;

    /**
     * Creates the requester used by the fetch, submit and query calls below, passing this instance
     * to it.
     */
    private CourseTaskManager() {
        requester = new PlayInfoRequester(this);
    }

    public static CourseTaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * prepareSubject returns false only when the current unit has questions, and then that unit's
     * list is built. When it returns true, only mode 0 falls back to the recommend list. Other
     * modes have already been answered with failure, or with nothing when callback is null.
     */
    public void requestPlayData(@RequestCodes.RetryableTag final int mode, final ResultCallback<PlayData> callback) {
        // Clearing the flag first means a rewind asked for by onCompleteNext is used up by this
        // call.
        pendingRestart = false;
        if (prepareSubject(mode, callback)) {
            if (mode == 0) {
                buildTaskFromRecommend(callback);
            }
        } else {
            buildTaskFromSubject(mode, callback);
        }
    }

    /**
     * requestPlayData answers at once and keeps no callback, so there is none to drop.
     */
    public void removePlayDataCallback(@RequestCodes.RetryableTag int mode, ResultCallback<PlayData> callback) {
    }

    /**
     * 在当前科目之后查找下一个科目并建立播放列表,找不到时改用推荐列表
     */
    public void requestNextPlayData(@RequestCodes.RetryableTag int mode, ResultCallback<PlayData> callback) {
        // After onCompleteNext rewound to the first unit, rebuild from that unit instead of moving
        // past it.
        if (pendingRestart) {
            requestPlayData(mode, callback);
        } else if (prepareSubject(mode, callback)) {
            if (mode == 0) {
                buildTaskFromRecommend(callback);
            }
        } else {
            // indexOf gives -1 when currentUnit is null or not in units, and findSubject then
            // searches from the start.
            int currentIndex = todayTask.units.indexOf(todayTask.currentUnit);
            Logger.getInstance().debug(LOG_TAG,
                    "find next subject");
            LearningRecord.UnitItem subjectItem = findSubject(mode, currentIndex);
            if (subjectItem == null) {
                buildTaskFromRecommend(callback);
            } else {
                selectSubject(subjectItem);
                buildTaskFromSubject(mode, callback);
            }
        }
    }

    /**
     * 从指定位置之后查找未完成的科目,都已完成时按位置或模式返回
     */
    private LearningRecord.UnitItem findSubject(@RequestCodes.RetryableTag int mode, int currentIndex) {
        // Example with totals [100, 40, 100] and currentIndex 1: the first loop checks index 2
        // (100), the second checks 0 and 1 and returns index 1. With all totals at 100, index 0 of
        // three gives units[1]. The last index gives units[0] in MODE_FORWARD and null otherwise.
        int size = todayTask.units.size();
        // Any negative index is clamped to -1, so the first loop starts at 0 and the wrap-around
        // loop does not run.
        if (currentIndex < 0) {
            currentIndex = -1;
        }
        LearningRecord.UnitItem subjectItem;
        // Units after the current one are tried first, then the start of the list up to and
        // including the current unit, so an unfinished current unit is picked only when no other
        // is.
        for (int i = currentIndex + 1; i < size; i++) {
            subjectItem = todayTask.units.get(i);
            if (subjectItem.total < 100) {
                return subjectItem;
            }
        }
        for (int i = 0; i <= currentIndex; i++) {
            subjectItem = todayTask.units.get(i);
            if (subjectItem.total < 100) {
                return subjectItem;
            }
        }
        // Every unit has total of at least 100 here, so just step to the following unit while one
        // exists.
        if (currentIndex >= 0 && currentIndex < size - 1) {
            return todayTask.units.get(currentIndex + 1);
        }
        if (mode == MODE_FORWARD) {
            return todayTask.units.get(0);
        }
        return null;
    }

    /**
     * Returns true when the current unit cannot supply a list, leaving the caller to fall back.
     * With a null callback, or mode 0 while the recommend list plays, nothing is checked and true
     * is returned. Failure is reported to the callback only for modes other than 0.
     */
    private boolean prepareSubject(@RequestCodes.RetryableTag int mode, ResultCallback<PlayData> callback) {
        boolean needFetch = true;
        if (callback != null && (mode != 0 || !fromRecommend)) {
            if (todayTask == null || todayTask.units == null || todayTask.units.size() == 0) {
                if (mode != 0) {
                    callback.onResult(false, null);
                }
            } else {
                // With no selected unit one is picked from the start; in mode 0 this is the first
                // unfinished unit, or the second unit when all are finished, or none.
                if (todayTask.currentUnit == null) {
                    Logger.getInstance().debug(LOG_TAG,
                            "reset cursubject to default");
                    LearningRecord.UnitItem subjectItem = findSubject(mode, -1);
                    if (subjectItem != null) {
                        Logger.getInstance().debug(LOG_TAG,
                                "reset cursubject to " + subjectItem.id);
                        selectSubject(subjectItem);
                    }
                }
                if (todayTask.currentUnit == null || todayTask.currentUnit.questions == null || todayTask.currentUnit.questions.size() == 0) {
                    if (mode != 0) {
                        callback.onResult(false, null);
                    }
                } else {
                    needFetch = false;
                }
            }
        }
        return needFetch;
    }

    private void buildTaskFromSubject(@RequestCodes.RetryableTag int mode, ResultCallback<PlayData> callback) {
        // Both queues are emptied, so a later recommend build finds recommendList empty and calls
        // resetRequest unless setRecommendList refills it.
        fromRecommend = false;
        subjectItems.clear();
        recommendList.clear();
        List<IPlayInfo> playList = new ArrayList<>();
        subjectItems.addAll(todayTask.currentUnit.questions);
        // Once contentsCount reaches 100 every item stays eligible for auto play. Otherwise items
        // with score 1 are skipped by findNextAutoIndex. Example: contentsCount 40 and scores [1,
        // 0, 1] give auto flags [false, true, false].
        boolean checkAll = todayTask.contentsCount >= 100;
        int index = 0;
        for (LearningRecord.QuestionItem item : subjectItems) {
            BasePlayInfo playInfo = new BasePlayInfo();
            playInfo.setVid(item.id);
            playInfo.setImgUrl(item.link);
            playInfo.setTitle(item.hint);
            // The play index equals the position in the list, which markCurrentWatched relies on
            // when it looks the item up by playIndex.
            playInfo.setPlayIndex(index);
            playInfo.chooseByAuto(checkAll || 1 != item.score);

            Map<String, Object> map = new HashMap<>();
            map.put("course_sid", todayTask.courseSid);
            map.put("subject_sid", todayTask.currentUnit.id);
            map.put("subject_status", item.score + "");
            map.put("subject_origin_status", item.type);

            playInfo.setExpandData(map);

            playList.add(playInfo);
            index++;
        }
        // The whole unit goes into a single page; the builder keeps any playIndex selectSubject
        // placed on it (the first question whose score is not 1).
        playDataBuilder.playListHelper(CachePlayListHelper.getInstanceByOnePage(playList));
        playDataBuilder.playFromListHelper();
        Logger.getInstance().debug(LOG_TAG,
                "build task from current subject:" + todayTask.currentUnit.id);
        // callback is non-null here, because prepareSubject returns false only after checking that
        // a callback was given.
        callback.onResult(true, playDataBuilder.create());
    }

    private void buildTaskFromRecommend(ResultCallback<PlayData> callback) {
        // Dropping currentUnit makes the next prepareSubject in a mode other than 0 choose a unit
        // again with findSubject(mode, -1).
        fromRecommend = true;
        if (todayTask != null) {
            todayTask.currentUnit = null;
            subjectItems.clear();
        }
        subjectItems.clear();
        Logger.getInstance().debug(LOG_TAG,
                "build task from recommend");
        // Play starts at the first recommended item, whose ids are copied onto the builder; an
        // empty list asks for a new play list through resetRequest and reports failure.
        if (recommendList != null && recommendList.size() > 0) {
            IPlayInfo playinfo = recommendList.get(0);
            playDataBuilder.playIndex(0);
            playDataBuilder.pid(playinfo.getPid());
            playDataBuilder.sid(playinfo.getSid());
            playDataBuilder.vid(playinfo.getVid());
            playDataBuilder.contentType(playinfo.getContentType());
            playDataBuilder.playListHelper(CachePlayListHelper.getInstanceByOnePage(recommendList));
            callback.onResult(true, playDataBuilder.create());
        } else {
            resetRequest();
            callback.onResult(false, null);
        }
    }

    /**
     * State 0 clears the reward and the playing pair, then rematches them from the new item's vid.
     * States 2, 3 and 4 mark the item watched, and only state 2 moves to the next episode when no
     * reward is pending. The callback always gets success with no data.
     */
    public void onPlayerStateChanged(@RequestCodes.CacheableTag int playState, IPlayInfo playInfo, ResultCallback<IPlayInfo> callback) {
        this.playerState = playState;
        if (playState == 0) {
            // 重置可播放状态
            courseReward = null;
            // Cleared before matching, so a vid that matches no question leaves both null and
            // markCurrentWatched then does nothing.
            playingSubject = null;
            playingItem = null;
            matchItemByVid(playInfo);
            // When the recommend list or the last unit is playing and the new item is the last in
            // the list, a fresh play list is requested ahead of time.
            if (fromRecommend || isLastSubject()) {
                if (isLastItem()) {
                    resetRequest();
                }
            }
        } else if (playState == 2 || playState == 3 || playState == 4) {
            markCurrentWatched();
            // With a reward pending, it is marked finished and onPlayFinished(true) shows it or
            // moves on to questions; without one, state 2 goes straight to the next episode.
            if (playState == 2) {
                if (courseReward == null) {
                    WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(
                            17, "completePlayerNext", null));
                } else {
                    courseReward.finished = true;
                    onPlayFinished(true);
                }
            } else {
                if (courseReward != null) {
                    courseReward.finished = true;
                    onPlayFinished(true);
                }
            }
        }

        if (callback != null) {
            callback.onResult(true, null);
        }
    }

    /**
     * Playback within 3 of the end (duration - seekable <= 3) counts as finished so the reward can
     * show before the final state. Example: seekable 597 and duration 600 give 3 and trigger it.
     * locked, set when the reward is shown, keeps this from firing again.
     */
    public void onProgress(long seekable, long duration) {
        if (seekable > 0 && duration > 0) {
            if (duration - seekable <= 3) {
                if (courseReward != null && !courseReward.locked) {
                    onPlayFinished(true);
                }
            }
        }
    }

    /**
     * 播放完毕后处理课程奖励,播放成功了再处理总体结束情况
     */
    public void onPlayFinished(boolean success) {
        // Example: contentRewards 5, completed and unlocked shows the dialog and locks the reward;
        // a later call with finished set goes to handleRewardNext instead.
        if (success) {
            if (courseReward != null) {
                // 1个课程应该只获取第一次的奖励,然后触发弹窗,
                if (!courseReward.locked && courseReward.completed
                        && courseReward.contentRewards > 0 && courseReward.contentRewards < 10) {
                    courseReward.locked = true;
                    ViewMessageSender.showReward(true, courseReward.contentRewards);
                } else if (courseReward.finished) {
                    // 如奖励弹窗已经播放完毕,准备播放题目
                    handleRewardNext();
                }
            }
        } else {
            // Failure closes the reward dialog; if the item had already finished, continue as
            // handleRewardNext decides.
            ViewMessageSender.showReward(false, 0);
            if (courseReward != null && courseReward.finished) {
                // 之前因为奖励弹窗被跳过的情况, 播放起续题
                handleRewardNext();
            }
        }
    }

    /**
     * 奖励处理完后,按需显示答题或退出弹窗,否则在播放完成时继续下一集
     */
    private void handleRewardNext() {
        // A ready question comes before the exit dialog, and the exit dialog needs the task done
        // on the last item of the last unit. Both branches return so the next-episode message is
        // not sent as well.
        if (courseReward != null) {
            if (isFromTaskParams()) {
                if (courseReward.hasQuestions && courseReward.rewardDetail != null
                        && courseReward.rewardDetail.item != null && courseReward.rewardDetail.item.ready) {
                    onQuestionResult(true, courseReward.rewardDetail.item);
                    return;
                } else if (courseReward.hasTaskDone) {
                    if (isLastSubject() && isLastItem()) {
                        ViewMessageSender.showCourseExitAfterPreload(true);
                        return;
                    }
                }
            }
        } else {
            Logger.getInstance().debug(LOG_TAG,
                    "current item has no courseReward");
        }

        // Reached when no dialog took over; only a completed playback (state 2) moves on.
        if (playerState == 2) {
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(
                    17, "completePlayerNext", null));
        }
    }

    /**
     * 显示或关闭答题弹窗,关闭时提交答案并判定是否自动下一集
     */
    public void onQuestionResult(boolean show, QuestionDetail quDetail) {
        if (show) {
            ViewMessageSender.showPractice(true, quDetail);
        } else {
            if (quDetail == null && courseReward != null && courseReward.rewardDetail != null) {
                // quDetail 为null时,使用rewardDetail中的题目
                quDetail = courseReward.rewardDetail.item;
            }
            ViewMessageSender.showPractice(false, null);
            if (courseReward != null) {
                // Submitting needs a question that asks for it plus the unit and item matched by
                // matchItemByVid.
                if (quDetail != null && quDetail.needSubmit && todayTask != null
                        && playingSubject != null && playingItem != null) {
                    requester.submitAction(quDetail,
                            todayTask,
                            playingSubject,
                            playingItem);
                }
                if (isFromTaskParams() && courseReward.hasTaskDone && isLastSubject() && isLastItem()) {
                    // 在每日任务全部结束时弹出退出提示
                    ViewMessageSender.showCourseExitAfterPreload(true);
                    return;
                }
            }

            // Same rule as handleRewardNext: the next episode follows only after state 2.
            if (playerState == 2) {
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(
                        17, "completePlayerNext", null));
            }
        }
    }

    /**
     * 当前播放的记录
     */
    public LearningRecord.UnitItem playingSubject;
    /**
     * Set together by matchItemByVid and cleared together on state 0; markCurrentWatched and
     * onQuestionResult skip their requests unless both are set.
     */
    public LearningRecord.QuestionItem playingItem;
    /**
     * The fields are read when the task runs, not when it is posted, so the query reports
     * whichever pair is playing at that moment.
     */
    private Runnable delayedUpdate = new Runnable() {
        @Override
        public void run() {
            // 处理当前的播放记录
            requester.queryDetail(todayTask, playingSubject, playingItem);
        }
    };

    /**
     * Used by buildTaskFromRecommend on an empty list and by state 0 on the last item to get a new
     * play list.
     */
    public void resetRequest() {
        requester.requestPlayList();
    }

    /**
     * 判断当前播放参数是否允许显示答题或退出弹窗
     */
    private boolean isFromTaskParams() {
        // Without play params no practice or exit dialog is shown.
        PlayStateHolder holder = PlayInfoCenter.getPlayParams();
        return holder != null && holder.isShowControls();
    }

    /**
     * 判断当前播放的是否为播放列表中的最后一集
     */
    private boolean isLastItem() {
        IPlayListHelper helper = PlayInfoCenter.getPlayListHelper();
        // Example: 5 items and playIndex 4 counts as last; any larger index does too.
        int playIndex = PlayInfoCenter.getPlayData().getPlayIndex();
        return helper != null && (playIndex >= helper.getTotalCount() - 1);
    }

    /**
     * 判断当前是否为每日任务中的最后一个科目
     */
    private boolean isLastSubject() {
        // The selected unit is compared by identity (==) with the final element, so it must be
        // that very object.
        return isPlayDataFromTask() && todayTask != null && todayTask.currentUnit != null && todayTask.currentUnit == todayTask.units.get(todayTask.units.size() - 1);
    }

    private boolean isPlayDataFromTask() {
        PlayData playData = PlayInfoCenter.getPlayData();
        return playData != null && playData.isFromTask();
    }

    /**
     * 获取自动播放的下一集位置
     */
    public int findNextAutoIndex(int playIndex, IPlayListHelper helper) {
        // Returns the next index whose item may be auto chosen; with no task it is simply
        // playIndex + 1. When none is left, -1 asks the caller to switch unit, otherwise count,
        // one past the end. Example: count 5, playIndex 1, items 2 to 4 not eligible and another
        // unit found gives -1.
        int index = playIndex + 1;
        int count = helper.getTotalCount();

        if (todayTask == null || todayTask.units == null) {
            return index;
        }

        for (; index < count; index++) {
            IPlayInfo info = helper.getItemData(index);
            if (info.canChooseByAuto()) {
                return index;
            }
        }

        // 当前科目没有可自动播放的项,但还有其他科目时返回-1
        if (isPlayDataFromTask() && (todayTask == null || todayTask.contentsCount < 100)) {
            // Mode 0 keeps findSubject from wrapping to the first unit, so only a unit after the
            // current one or an unfinished one leads to -1.
            if (findSubject(0, todayTask.units.indexOf(todayTask.currentUnit)) != null) {
                return -1;
            }
        }

        return index;
    }

    // 标记当前题目已观看
    private void markCurrentWatched() {
        // Skipped unless a question was matched and a vid is currently playing.
        if (todayTask == null || playingSubject == null || playingItem == null) {
            return;
        }
        if (TextUtils.isEmpty(PlayUtil.getCurrentVid())) {
            return;
        }

        // Score 1 is the watched value that selectSubject and buildTaskFromSubject test; it is set
        // locally before the submit.
        playingItem.score = 1;
        requester.submitRequest(todayTask, playingSubject, playingItem);

        // Turning off auto choice for the item just watched keeps findNextAutoIndex from picking
        // it again within this list.
        if (isPlayDataFromTask() && PlayInfoCenter.getPlayData() != null) {
            int playIndex = PlayInfoCenter.getPlayData().getPlayIndex();
            if (PlayInfoCenter.getPlayListHelper() != null) {
                IPlayInfo playInfo = PlayInfoCenter.getPlayListHelper().getItemData(playIndex);
                if (playInfo instanceof BasePlayInfo) {
                    ((BasePlayInfo) playInfo).chooseByAuto(false);
                }
            }
        }
    }

    /**
     * 设置当前播放的subject和title
     */
    private void matchItemByVid(IPlayInfo playInfo) {
        // break leaves only the inner loop, so a vid found in several units ends matched to the
        // last of them.
        String vid = getVidOrDefault(playInfo);
        if (todayTask != null && todayTask.units != null && !TextUtils.isEmpty(vid)) {
            for (LearningRecord.UnitItem subject : todayTask.units) {
                if (subject.questions != null) {
                    for (LearningRecord.QuestionItem item : subject.questions) {
                        if (TextUtils.equals(item.id, vid)) {
                            // 发送延迟消息，报告播放状态
                            playingSubject = subject;
                            playingItem = item;
                            WorkMsgCenter.getInstance().removeTask(delayedUpdate);
                            WorkMsgCenter.getInstance().postTaskDelayed(delayedUpdate, 1000);
                            if (isPlayDataFromTask()) {
                                // Only for task play is the unit's question pointed at the match;
                                // selectSubject clears it when the unit is chosen again.
                                subject.question = item;
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Prefers the item's vid and falls back to the current PlayData vid when that is null or
     * empty.
     */
    private String getVidOrDefault(IPlayInfo playInfo) {
        String vid = playInfo == null ? null : playInfo.getVid();
        if (TextUtils.isEmpty(vid)) {
            PlayData holder = PlayInfoCenter.getPlayData();
            vid = holder != null ? holder.getVid() : null;
        }
        return vid;
    }

    /**
     * Answers at once from the held task; otherwise listeners are told a fetch starts and the
     * requester is handed the callback.
     */
    public void getTodayTask(@RequestCodes.RetryableTag int mode, ResultCallback<LearningRecord> callback) {
        if (todayTask != null) {
            callback.onResult(true, todayTask);
        } else {
            if (listeners != null) {
                for (UpdateListener listener : listeners) {
                    listener.startRequestTaskInfo();
                }
            }
            requester.fetchTodayTask(callback);
        }
    }

    public void cancelRequests() {
        requester.cancelTodayTask();
    }

    /**
     * Codes 0 and 1 refetch the task with no callback. Any other code stores data as the current
     * reward and shows the exit dialog when isRewardReady. It also asks the requester to cache the
     * reward question by its title.
     */
    public void onCourseReward(int code, CourseStatus data) {
        if (code == 0) {
            requester.fetchTodayTask(null);
        } else if (code == 1) {
            requester.fetchTodayTask(null);
        } else {
            courseReward = data;
            if (courseReward != null) {
                Logger.getInstance().debug(LOG_TAG,
                        "get course reward: " + courseReward.toString());
            }
            if (isRewardReady()) {
                ViewMessageSender.showCourseExit(true);
            }
            if (courseReward != null && courseReward.hasQuestions && courseReward.rewardDetail != null) {
                Logger.getInstance().debug(LOG_TAG,
                        "request questions for this item");
                // bindQuestionDetail later accepts only a detail whose qid equals this title.
                requester.requestCache(courseReward.rewardDetail.title);
            }
        }
    }

    /**
     * Closes the exit dialog and, for a known course, fetches it with "1" when it is the task's
     * own course and "0" otherwise. autoNext rewinds to the first unit and sets pendingRestart.
     * The next-episode message is always sent.
     */
    public void onCompleteNext(CourseData.CourseItem courseItem, boolean autoNext) {
        ViewMessageSender.showCourseExit(false);
        if (courseItem != null && courseItem.courseSid != null && todayTask != null) {
            CourseApi.fetchMainCourseFor(courseItem,
                    courseItem.courseSid.equals(todayTask.courseSid) ? "1" : "0");
        }
        if (autoNext && todayTask != null && todayTask.units != null && todayTask.units.size() > 0) {
            selectSubject(todayTask.units.get(0));
            pendingRestart = true;
        }
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(
                17, "completePlayerNext", null));
    }

    /**
     * A task for the same courseSid is merged into the held object with copyTo, so that object
     * stays the same one. If copyTo throws or returns false, the new object replaces it. Other
     * tasks, or the first one, simply replace it.
     */
    public void setTodayTask(LearningRecord todayTask) {
        if (this.todayTask == null) {
            this.todayTask = todayTask;
            if (this.todayTask != null) {
                this.todayTask.valid = true;
            }
        } else if (todayTask != null && todayTask.courseSid != null &&
                todayTask.courseSid.equals(this.todayTask.courseSid)) {
            boolean copied = false;
            // An exception from copyTo counts the same as false.
            try {
                copied = todayTask.copyTo(this.todayTask);
            } catch (Exception e) {
            }
            if (!copied) {
                Logger.getInstance().info(LOG_TAG,
                        "todaytask has change");
                this.todayTask = todayTask;
                this.todayTask.valid = true;
            }
        } else {
            this.todayTask = todayTask;
            if (this.todayTask != null) {
                this.todayTask.valid = true;
            }
        }

        if (listeners != null) {
            for (UpdateListener listener : listeners) {
                listener.onUpdate(this.todayTask);
            }
        }

        // valid is cleared after notification, so it reads true only while listeners run onUpdate.
        if (this.todayTask != null) {
            this.todayTask.valid = false;
        }

    }

    /**
     * null leaves the list as it is; otherwise the new items are copied into this list, replacing
     * the old ones.
     */
    public void setRecommendList(List<IPlayInfo> infoList) {
        if (infoList != null) {
            if (recommendList != null) {
                recommendList.clear();
            } else {
                recommendList = new ArrayList<IPlayInfo>();
            }
            recommendList.addAll(infoList);
        }
    }

    // 记录当前选中的subject
    public void selectSubject(LearningRecord.UnitItem subjectItem) {
        // Ignored unless the unit is in todayTask.units. Example: scores [1, 1, 0, 1] set
        // playIndex 2; if every score is 1 the fresh builder carries no playIndex.
        if (todayTask != null && todayTask.units != null && todayTask.units.contains(subjectItem)) {
            playDataBuilder = new PlayData.Builder().isClassContent(true).isFromTask(true);
            todayTask.currentUnit = subjectItem;
            todayTask.currentUnit.question = null;
            for (int i = 0; subjectItem.questions != null && i < subjectItem.questions.size(); i++) {
                if (1 != subjectItem.questions.get(i).score) {
                    playDataBuilder.playIndex(i);
                    return;
                }
            }
        }
    }

    public void addListener(UpdateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    public LearningRecord.UnitItem getCurrentSubject() {
        return todayTask == null ? null : todayTask.currentUnit;
    }

    public String getCourseSid() {
        return todayTask == null ? "" : todayTask.courseSid;
    }

    /**
     * A reward is ready once both task and course are done and it was not already received.
     */
    public boolean isRewardReady() {
        return courseReward != null
                && courseReward.hasTaskDone
                && courseReward.hasCourseDone
                && !courseReward.alreadyRec;
    }

    /**
     * Accepts only the pending reward question with 2 or 3 answers and a stage from 1 to 9. It
     * then becomes rewardDetail.item and a QuestionImageDownloadTask is run for it.
     */
    public void bindQuestionDetail(QuestionDetail data) {
        if (courseReward != null
                && courseReward.rewardDetail != null && data != null
                && courseReward.rewardDetail.title.equals(data.qid)) {
            if (data.body != null && data.body.answers != null) {
                int size = data.body.answers.size();
                Logger.getInstance().debug(LOG_TAG,
                        "bind detail  to question , as.size:" + size + ":" + data.body.stage);
                if ((size == 2 || size == 3) && data.body.stage > 0 && data.body.stage < 10) {
                    courseReward.rewardDetail.item = data;
                    RequestUtils.execute(null, new EventTask[]{new QuestionImageDownloadTask(data)});
                }
            }
        }
    }

    public boolean isFromRecommend() {
        return fromRecommend;
    }

    /**
     * Clears task, reward, queues and the pending query, but leaves listeners, the playing pair,
     * counters, playerState and pendingRestart untouched.
     */
    public void reset() {
        playDataBuilder = new PlayData.Builder().isClassContent(true).isFromTask(true);
        WorkMsgCenter.getInstance().removeTask(delayedUpdate);
        todayTask = null;
        courseReward = null;
        fromRecommend = false;
        subjectItems.clear();
        recommendList.clear();
    }

    public LearningRecord getTask() {
        return todayTask;
    }

    public boolean isNoTask() {
        return todayTask == null || CollectionUtils.isEmpty(todayTask.units);
    }

    // 计数达到上限后回到100
    public void increaseCounts(boolean increasePrimary, boolean increaseSecondary) {
        // Example: primaryCount 99999 becomes 100000 and is then set to 100.
        if (increasePrimary) {
            primaryCount++;
            if (primaryCount >= 100000) {
                primaryCount = 100;
            }
        }
        if (increaseSecondary) {
            secondaryCount++;
            if (secondaryCount >= 100000) {
                secondaryCount = 100;
            }
        }
    }

    public boolean hasNoSubjects() {
        return todayTask == null || CollectionUtils.isEmpty(todayTask.units);
    }

    /**
     * True only when neither a unit list nor a recommend list is held.
     */
    public boolean isQueueEmpty() {
        return subjectItems != null && subjectItems.isEmpty()
                && recommendList != null && recommendList.isEmpty();
    }

    public boolean isRunning() {
        return requester.isTodayTaskEnabled();
    }
}
