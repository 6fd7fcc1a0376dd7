/*
 * Records timing and outcome for one playback attempt: buffering, source parsing, phrase assembly,
 * start-up, switching and final exit. Each phase is kept as start and end times from
 * System.currentTimeMillis, with -1 meaning not yet recorded. Callers use paired calls such as
 * startPlay then endBuffer, startParse then endParse, startPhrase then endPhrase, and beginPlay
 * then endStartPlay. finishPlay, endPlay or endPlayCheck sets ended to 1, after which startPlay,
 * endBuffer, endParse, beginPlay, endStartPlay and finishPlay return early. The get...Params
 * methods turn the fields into string maps under report keys, and sessionId lets the events be
 * joined.
 */
package com.hm.playsdk.stats;

import android.text.TextUtils;

import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.util.PlayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayCase {

    // 缓冲开始时间
    public long startTime = -1;
    // 缓冲结束时间
    public long bufferEnd = -1;
    // 缓冲类型（play或startPlay）
    public String bufferType = "play";
    // 缓冲结果
    public String bufferResult = "failure";

    /**
     * buffering is true between startPlay and a successful endBuffer. sticky is copied into a
     * replacement case by PlayReport.obtainCase when the session is carried over.
     */
    public boolean buffering;
    public boolean startPlayReported;
    public boolean paused;
    public boolean sticky;
    public boolean hasError;

    // 拼接内容
    public String parseContent = "";
    // 解析开始时间
    private long parseStart = -1;
    // 解析结束时间
    private long parseEnd = -1;
    // 解析耗时
    public long parseTime = -1;
    // 组装开始时间
    private long phraseStart = -1;
    // 组装结束时间
    private long phraseEnd = -1;
    // 切换开始时间
    public long switchStart = -1;
    // 开始播放时间
    private long beginPlayTime = -1;
    // 播放开始点
    public long playStart = -1;
    // 播放结束点
    public long playEnd = -1;
    // 播放时长
    public long playDuration = -1;
    // 切换结束时间
    public long switchEnd = -1;
    // 播放器类型
    public int playerType = 0;
    // 从开始播放到起播完成的时长
    public long startPlayDuration = -1;
    // 缓冲次数
    public int bufferCount = -1;
    // 总buffer时长
    public long bufferTotal = -1;
    /**
     * Holds one entry per accepted endBuffer, each the length of that buffer in ms. bufferCount
     * and bufferTotal summarise the same entries.
     */
    public ArrayList<Long> bufferTimes = new ArrayList<Long>();
    // 结果码
    public int resultCode = -1;
    // 起播结果
    public String startResult = "failure";
    // 解析结果
    public String parseResult = "failure";
    // 拼接状态
    public String phraseResult = "failure";
    // 解析错误码
    public String parseError = "";
    // 拼接错误码
    public String phraseError = "";
    // 正在进行解析动作
    public boolean parsing = false;
    // 正在拼接中
    public boolean phrasing = false;
    // 是否已结束，结束后该实例不能再使用
    public int ended = 0;
    // 视频时间
    public int videoTime;
    // 存储时间戳
    public Map<String, Long> timestamps = new HashMap<String, Long>();
    // 播放会话的唯一标识
    public String sessionId = UUID.randomUUID().toString();
    // 清晰度
    public String definition = "";
    // 退出类型
    public String exitType = "userexit";
    // 错误码
    public String errorCode = "";
    // 是否已经起播
    public boolean started = false;
    // 是否用户手动切换
    public int userSwitch = 0;
    // 是否自动切换
    public int autoSwitch = 0;
    // 是否可续播、出错时是否直接播下一个、是否免广告
    public boolean resumable = false;
    public boolean playNextOnError = false;
    public boolean freeAd = false;
    public String playId = "";

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    /**
     * Opens a buffering interval. It is labelled startPlay before the first accepted endStartPlay
     * and play afterwards. It resets bufferEnd to -1 so the next endBuffer is accepted, and a
     * second call before endBuffer just restarts the clock.
     */
    public void startPlay() {
        if (isEnded())
            return;
        if (started) {
            bufferType = "play";
        } else {
            bufferType = "startPlay";
        }
        buffering = true;
        // All times use currentTimeMillis, which is wall-clock time, so differences hold across
        // threads.
        startTime = System.currentTimeMillis();
        bufferEnd = -1;
    }

    /**
     * 开始解析
     *
     * @param partName 分段名字
     */
    public void startParse(String partName) {
        // parseEnd is not reset here, so on one case only the first endParse records a duration.
        // Later calls are logged and dropped.
        parseStart = System.currentTimeMillis();
        definition = partName;
        parsing = true;
    }

    /**
     * 结束分段解析
     *
     * @param isExit 用户是否退出
     */
    public void endParse(boolean isExit) {
        if (isEnded())
            return;
        if (parseEnd != -1) {
            // 多次结束，数据需要丢弃
            PlayUtil.errorLog("source--> error,has endParse");
            return;
        }
        parseEnd = System.currentTimeMillis();
        parseTime = parseEnd - parseStart;
        parsing = false;
        // A non-exit end counts as success. On exit, the result is failure if the tracker holds an
        // error code and break otherwise.
        if (!isExit) {
            parseResult = "success";
        } else {
            if (!TextUtils.isEmpty(PlayBiTracker.errorCode)) {
                parseResult = "failure";
            } else {
                parseResult = "break";
            }
        }
    }

    /**
     * 结束缓冲
     */
    public void endBuffer(int videoTime, boolean isCancel) {
        if (isEnded())
            return;
        if (bufferEnd != -1) {
            // 多次结束，数据需要丢弃
            PlayUtil.errorLog("source--> error,has end buffer");
            return;
        }
        buffering = false;
        bufferEnd = System.currentTimeMillis();
        if (isCancel) {
            bufferResult = "cancel";
        } else {
            bufferResult = "success";
        }
        this.videoTime = videoTime;
        long buffer = bufferEnd - startTime;
        bufferTimes.add(buffer);
        // Example: startPlay at 1000 and endBuffer at 1450 add 450 to bufferTimes. bufferCount
        // goes from -1 through 0 to 1, and bufferTotal from -1 through 0 to 450, so -1 means no
        // buffer has ever ended.
        if (bufferCount == -1) {
            bufferCount = 0;
        }
        bufferCount++;
        if (bufferTotal == -1) {
            bufferTotal = 0;
        }
        bufferTotal += buffer;
    }

    /**
     * 解析出错
     *
     * @param error 错误码
     */
    public void markParseError(String error) {
        // Marks both start-up and parsing as failed with resultCode -2 and closes the switch and
        // parse intervals. Unlike endParse, it checks neither isEnded nor an earlier parseEnd, so
        // it overwrites parseEnd.
        resultCode = -2;
        startResult = "failure";
        exitType = "playerror";
        this.errorCode = error;
        parseResult = "failure";
        parseError = error;
        switchEnd = System.currentTimeMillis();
        parseEnd = System.currentTimeMillis();
        parsing = false;
    }

    /**
     * 播放出错
     *
     * @param error 错误码
     */
    public void markPlayError(String error) {
        // Like markParseError, but with resultCode -3 and no change to the parse fields.
        resultCode = -3;
        startResult = "failure";
        exitType = "playerror";
        this.errorCode = error;
        switchEnd = System.currentTimeMillis();
        parsing = false;
    }

    //拼接开始
    public void startPhrase(String content) {
        // The content given here is what getPhraseParams reports under the prase key.
        parseContent = content;
        phraseStart = System.currentTimeMillis();
        phrasing = true;
    }

    //结束拼接
    public void endPhrase(boolean success, boolean isExit, String phrase) {
        // resultCode -4 is set for a plain failure before the start check, so it stays even when
        // the call is rejected for a missing startPhrase. On exit, break also resets resultCode to
        // -1, which endPlayCheck later reads as a start-up break.
        if (!success && !isExit) {
            resultCode = -4;
        }
        if (phraseStart == -1) {
            PlayUtil.errorLog("phrase--> error, has not start");
            return;
        }
        if (isExit) {
            if (!TextUtils.isEmpty(PlayBiTracker.errorCode)) {
                phraseResult = "failure";
            } else {
                phraseResult = "break";
                resultCode = -1;
            }
        } else {
            if (success) {
                phraseResult = "success";
            } else {
                phraseResult = "failure";
            }
        }
        phraseEnd = System.currentTimeMillis();
        phrasing = false;
        phraseError = phrase;
    }

    /**
     * Marks when playback is requested. endStartPlay measures startPlayDuration from this moment,
     * and the switch interval starts at the same time.
     */
    public void beginPlay(int playerType) {
        if (isEnded())
            return;
        this.playerType = playerType;
        beginPlayTime = System.currentTimeMillis();
        markSwitchStart();
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /**
     * 标记切换开始点
     */
    public void markSwitchStart() {
        switchStart = System.currentTimeMillis();
    }

    /**
     * 改变清晰度
     *
     * @param def
     */
    public void setDefinition(String def) {
        definition = def;
    }

    /**
     * 结束播放起播阶段判定
     *
     * @param buffering 是否直接进入缓冲（需要根据业务判断）
     */
    public void endStartPlay(boolean buffering) {
        // playStart is set before the beginPlay check, so even a rejected call leaves finishPlay a
        // start point. Example: beginPlay at 2000 and endStartPlay at 2800 give startPlayDuration
        // 800, and resultCode becomes 200, or -4 when the player went straight into buffering.
        if (isEnded())
            return;

        playStart = System.currentTimeMillis();
        if (beginPlayTime == -1) {
            PlayUtil.errorLog("source--> error,no startPlay");
            return;
        }
        startPlayDuration = playStart - beginPlayTime;
        if (buffering) {
            resultCode = -4;
        } else {
            resultCode = 200;
        }
        startResult = "success";
        started = true;
        switchEnd = System.currentTimeMillis();
    }

    /**
     * 结束播放
     */
    public void finishPlay(int videoTime) {
        // A second call is stopped by the ended check before it reaches the playEnd check. A case
        // with neither playStart nor switchStart is rejected. playDuration is playEnd minus
        // playStart, or -1 when start-up never completed.
        if (isEnded()) {
            return;
        }
        if (playEnd != -1) {
            // 多次结束，数据需要丢弃
            PlayUtil.errorLog("source--> error, has end play");
            return;
        }
        if (playStart == -1 && switchStart == -1) {
            PlayUtil.errorLog("source--> error,no startPlay");
            return;
        }
        ended = 1;
        parsing = false;
        playEnd = System.currentTimeMillis();
        switchEnd = System.currentTimeMillis();
        this.videoTime = videoTime;
        playDuration = playStart != -1 ? playEnd - playStart : -1;
    }

    public void endPlay(int videoTime) {
        // Normal end of the video: exitType becomes playend in place of the default userexit or a
        // playerror set by markParseError or markPlayError.
        finishPlay(videoTime);
        exitType = "playend";
    }

    /**
     * 用户切换清晰度
     *
     * @param definition
     */
    public void setUserDefinition(String definition) {
        // userSwitch becomes 1 and stays 1 for this case. PlayReport.switchDefinition calls this
        // on a freshly created case.
        this.definition = definition;
        userSwitch = 1;
    }

    public void endPlayCheck(int videoTime) {
        // A resultCode still at -1 means start-up neither succeeded nor failed, so the start is
        // reported as break instead of failure.
        if (resultCode == -1) {
            startResult = "break";
        }
        finishPlay(videoTime);
    }

    /**
     * 获取播放开始参数
     */
    public Map<String, String> getStartPlayParams() {
        // Numbers are written as decimal strings, so an unset time appears as -1.
        Map<String, String> params = new HashMap<String, String>();
        params.put("definition", definition);
        params.put("buffer_type", bufferType);
        params.put("video_time", videoTime + "");
        params.put("start_time", "" + startTime);
        params.put("result", bufferResult);
        params.put("end_time", "" + bufferEnd);
        params.put("start_play_session_id", sessionId);
        return params;
    }

    /**
     * 获取完整结束播放参数
     */
    public Map<String, String> getEndPlayParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("definition", definition);
        params.put("result", startResult);
        params.put("exit_type", exitType);
        params.put("error_code", errorCode);
        params.put("video_time", videoTime + "");
        params.put("start_time", playStart + "");
        params.put("end_time", playEnd + "");
        params.put("start_play_session_id", sessionId);
        return params;
    }

    /**
     * 获取完整切换参数
     */
    public Map<String, String> getSwitchParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("definition", definition);
        params.put("user_switch", userSwitch + "");
        params.put("auto_switch", autoSwitch + "");
        params.put("result", startResult);
        params.put("error_code", errorCode);
        params.put("start_time", switchStart + "");
        params.put("end_time", switchEnd + "");
        params.put("start_play_session_id", sessionId);
        params.put("player_type", playerType + "");
        return params;
    }

    /**
     * 获取完整分段解析参数
     */
    public Map<String, String> getParseParams() {
        // Puts the fixed value parse under the prase key, where getPhraseParams puts the phrase
        // content instead.
        Map<String, String> params = new HashMap<String, String>();
        params.put("result", parseResult);
        params.put("error_code", parseError);
        params.put("start_time", parseStart + "");
        params.put("end_time", parseEnd + "");
        params.put("prase", "parse");
        return params;
    }

    /**
     * 获取拼接参数
     */
    public Map<String, String> getPhraseParams() {
        Map<String, String> phrase = new HashMap<String, String>();
        phrase.put("result", phraseResult);
        phrase.put("error_code", phraseError);
        phrase.put("start_time", phraseStart + "");
        phrase.put("end_time", phraseEnd + "");
        phrase.put("prase", this.parseContent);
        return phrase;
    }

    /**
     * 判断当前案例是否已结束，已结束则不能再使用这个实例
     */
    public boolean isEnded() {
        // Logs each time it finds the case ended, so every rejected call leaves one log line.
        if (ended == 1) {
            PlayUtil.errorLog("source--> error,this case has over,can't use");
            return true;
        }
        return false;
    }

}
