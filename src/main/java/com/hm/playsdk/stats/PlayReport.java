/*
 * Holds the list of PlayCase records for one playback, plus fields shared by all of them such as
 * source and sourceArea. Only the last case is live. obtainCase creates one when the list is empty
 * and, when asked to discard, marks the last one ended and appends a fresh case, carrying over its
 * sessionId and sticky flag if requested. The build...Params methods take the matching map from
 * the current case and add the shared fields.
 */
package com.hm.playsdk.stats;

import com.hm.playsdk.util.PlayUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 播放过程上报数据，管理一组播放案例
 */
public class PlayReport {

    // 播放地址
    public String playUrl = "";
    // 当前播放的数据来源
    public String source;
    // 进入源区域
    public String sourceArea = "";
    // 当前播放器类型
    public int playerType;

    // 清晰度
    public String definition = "0";
    //播放场景
    public int flags;

    // 一组播放过程的段落
    private ArrayList<PlayCase> cases = new ArrayList<PlayCase>();

    public PlayReport(String sourceArea) {
        this.sourceArea = sourceArea;
    }

    public void flush() {

    }

    /**
     * 返回当前播放的案例
     */
    public PlayCase currentCase() {
        return getCase(false);
    }

    /**
     * 切换了清晰度
     *
     * @param definition
     */
    public void switchDefinition(String definition) {
        // A definition change closes the current case and continues the same session in a new case
        // flagged as a user switch.
        PlayCase playCase = obtainCase(true, true);
        playCase.setUserDefinition(definition);
    }

    /**
     * 获取播放的案例
     *
     * @param usless 当前playcase废弃，更新为新的data
     */
    public PlayCase getCase(boolean usless) {
        return obtainCase(usless, false);
    }

    /**
     * 获取当前播放案例
     *
     * @param usless  标记当前不合法
     * @param sticker 新的案例是否粘连到当前已失效案例
     */
    public PlayCase obtainCase(boolean usless, boolean sticker) {
        // Example: with cases [A], obtainCase(true, true) sets A.ended to 1 and returns a new B
        // with A's sessionId. obtainCase(true, false) gives B a fresh UUID instead. With usless
        // false, the last case is returned even if it has ended.
        PlayCase playCase;
        if (cases.isEmpty()) {
            playCase = new PlayCase();
            cases.add(playCase);
            PlayUtil.criticalLog("cases is empty,new");
        } else {
            int size = cases.size();
            playCase = cases.get(size - 1);
            if (usless) {
                playCase.ended = 1;
                String sessionId = playCase.sessionId;
                boolean sticky = playCase.sticky;
                playCase = new PlayCase();
                if (sticker){
                    playCase.sessionId = sessionId;
                    playCase.sticky = sticky;
                }
                cases.add(playCase);
                PlayUtil.criticalLog("mark the last has use");
            }
        }
        return playCase;
    }

    /**
     * Stays -1 until setMaxRetryTimes is called, and is reported as max_retry_times.
     */
    private int maxRetryTimes = -1;

    public void setMaxRetryTimes(int maxRetry) {
        this.maxRetryTimes = maxRetry;
    }

    public boolean hasCases() {
        return cases != null && cases.size() > 0;
    }

    private Map<String, String> startPlayMap() {
        // currentCase creates a case when none exists, so it never returns null, and calling it
        // makes hasCases true.
        return currentCase() != null ? currentCase().getStartPlayParams() : null;
    }

    private Map<String, String> endPlayMap() {
        return currentCase() != null ? currentCase().getEndPlayParams() : null;
    }

    private Map<String, String> retryMap() {
        Map<String, String> map = null;
        if (currentCase() != null) {
            map = currentCase().getSwitchParams();
            if (map != null) {
                // retry_times is the number of cases created so far, including the first attempt.
                map.put("retry_times", "" + cases.size());
                map.put("max_retry_times", "" + maxRetryTimes);
            }
        }
        return map;
    }

    private Map<String, String> parseMap() {
        return currentCase() != null ? currentCase().getParseParams() : null;
    }

    private Map<String, String> phraseMap() {
        return currentCase() != null ? currentCase().getPhraseParams() : null;
    }

    public boolean isReady() {
        return hasCases();
    }

    public Map<String, String> buildStartPlayParams() {
        Map<String, String> map = startPlayMap();
        if (map != null) {
            map.put("source", source);
        }
        return map;
    }

    public Map<String, String> buildEndPlayParams() {
        Map<String, String> map = endPlayMap();
        if (map != null) {
            map.put("source", source);
            map.put("source_area", sourceArea);
        }
        return map;
    }

    public Map<String, String> buildRetryParams() {
        Map<String, String> map = retryMap();
        if (map != null) {
            map.put("source", source);
            map.put("play_url", sourceArea);
            map.put("source_area", sourceArea);
        }
        return map;
    }

    public Map<String, String> buildParseParams() {
        Map<String, String> map = parseMap();
        if (map != null) {
            map.put("source", source);
            map.put("source_area", sourceArea);
        }
        return map;
    }

    public Map<String, String> buildPhraseParams() {
        Map<String, String> map = phraseMap();
        if (map != null) {
            map.put("source", source);
            map.put("source_area", sourceArea);
        }
        return map;
    }


}
