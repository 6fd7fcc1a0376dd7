/*
 * Holds the mutable state of one playback session: position and duration, the list of play sources
 * with the current index, view references, and many player flags that other parts of the SDK read
 * and set. Most members are plain accessors. The ones with logic pick or wrap the current source,
 * join source names, broadcast ad visibility through WorkMsgCenter, or clear state. reset() clears
 * progress, lists and some flags while keeping the context and views, and release() drops the
 * context and views.
 */
package com.hm.playsdk.define;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.hm.playsdk.base.IPlayBase;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.config.PlayPrefs;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.util.PlayUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayStateHolder implements IPlayBase {

    private long floorPosition;//播放时间
    private long roundPosition;//播放时间
    private long totalDuration;//总时间
    private long lastPosition;
    public long elapsed = 0;
    public long seekPosition;

    private PlayData playData;
    private Context context;
    private List<PlaySource> items;
    /**
     * Read once from PlayPrefs when the holder is constructed; later preference changes reach it
     * only through setScaleMode.
     */
    private int scaleMode = PlayPrefs.getPlayScale();

    private int currentIndex = 0;
    private String currentId = "";
    public String tag = "";

    private boolean initialized;
    private boolean loading;
    private boolean started = false;
    private boolean showControls = true;
    private boolean muted = false;
    private boolean adShowing = false;

    private int errorCount;
    /**
     * Never reassigned, so setTags copies into it and getTags hands out this same list.
     */
    private List<String> tags = new ArrayList<>();

    public boolean autoPlay;
    private boolean fullscreen;
    private boolean locked = false;
    private boolean pending = false;
    public boolean definitionChanged = false;
    public boolean adFinished = false;
    public boolean seekEnabled = false;
    public boolean loopPlay = false;
    public boolean progressVisible = true;
    public boolean fromRecommend = false;
    public boolean playToSeeShown = false;
    private boolean blackBackground;
    private boolean idle;

    private FocusFrameLayout frameLayout;
    private Rect rect;

    public void setFrameLayout(FocusFrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    public FocusFrameLayout getFrameLayout() {
        return frameLayout;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }

    public long getFloorPosition() {
        return floorPosition;
    }

    /**
     * Keeps two whole-number views of a fractional position. Example: 12.6 gives floor 12 and
     * round 13, while 12.4 gives 12 for both. Math.round of a float returns an int, so the rounded
     * value cannot exceed Integer.MAX_VALUE.
     */
    public void setPosition(float position) {
        this.floorPosition = (long) Math.floor(position);
        this.roundPosition = Math.round(position);
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public long getRoundPosition() {
        return roundPosition;
    }

    public PlayData getPlayData() {
        return playData;
    }

    public void setPlayData(PlayData playData) {
        this.playData = playData;
    }

    public List<PlaySource> getItems() {
        return items;
    }

    /**
     * Stores the caller's list itself, not a copy, so when reset() clears items it also empties
     * that list.
     */
    public void setItems(List<PlaySource> items) {
        this.items = items;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public String getCurrentId() {
        return currentId;
    }

    /**
     * Copies the contents, so later changes to the caller's list don't show here; a null list
     * leaves the current tags as they are.
     */
    public void setTags(List<String> list) {
        if (tags != null && list != null) {
            tags.clear();
            tags.addAll(list);
        }
    }

    public List<String> getTags() {
        return tags;
    }

    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    /**
     * Points currentIndex at the first source whose getSource() equals the given string; with no
     * match, an empty string or no items, the index stays unchanged.
     */
    public void selectItem(String source) {
        if (items != null && !TextUtils.isEmpty(source)) {
            int n = items.size();
            PlaySource item;
            for (int i = 0; i < n; i++) {
                item = items.get(i);
                if (source.equals(item.getSource())) {
                    currentIndex = i;
                    break;
                }
            }
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setScaleMode(int mode) {
        scaleMode = mode;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    /**
     * Wraps an index past the end back to 0 and keeps it. Example: three items with currentIndex 5
     * set the index to 0 and return the first item. A null or empty list returns null.
     */
    public PlaySource getCurrentItem() {
        PlaySource ret = null;
        if (items != null && items.size() != 0) {
            if (currentIndex >= items.size()) {
                currentIndex = 0;
            }
            ret = items.get(currentIndex);
        }
        return ret;
    }

    /**
     * Sets all four values together, whereas setPosition derives floor and round from one float.
     */
    public void setPositions(long floorPosition, long roundPosition, long totalDuration, long lastPosition) {
        this.floorPosition = floorPosition;
        this.roundPosition = roundPosition;
        this.totalDuration = totalDuration;
        this.lastPosition = lastPosition;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public void setShowControls(boolean show) {
        this.showControls = show;
    }

    public boolean isShowControls() {
        return showControls;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setInitialized(boolean init) {
        this.initialized = init;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Each call sends a MsgPlayEvent with code 19 and the new value through WorkMsgCenter, even
     * when the value did not change.
     */
    public void setAdShowing(boolean adShowing) {
        this.adShowing = adShowing;
        WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(19, Boolean.valueOf(this.adShowing)));
    }

    public boolean isAdShowing() {
        return adShowing;
    }

    /**
     * Drops the context, detaches the play list helper from playData, removes the frame's child
     * views before letting go of the frame, and forgets the rect.
     */
    @Override
    public void release() {
        context = null;
        if (playData != null) {
            playData.setPlayListHelper(null);
        }
        if (frameLayout != null) {
            frameLayout.removeAllViews();
            frameLayout = null;
        }
        rect = null;
    }

    /**
     * Clears floorPosition, totalDuration, elapsed and the index, empties items and tags, and
     * clears definitionChanged, adFinished and started. roundPosition, lastPosition, seekPosition
     * and the other flags are kept, and the holder is marked initialized.
     */
    public void reset() {
        floorPosition = 0;
        totalDuration = 0;

        elapsed = 0;
        currentIndex = 0;

        initialized = true;
        if (items != null) {
            items.clear();
        }
        if (tags != null) {
            tags.clear();
        }

        definitionChanged = false;
        adFinished = false;
        started = false;
    }

    /**
     * Requires playData to be set; with none, this throws NullPointerException.
     */
    public int getPlayMode() {
        return playData.getPlayMode();
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setPending(boolean flag) {
        this.pending = flag;
    }

    public boolean isPending() {
        return pending;
    }

    /**
     * Joins the source names with commas by prefixing every name with one and cutting off the
     * first. Example: "a" and "b" give "a,b". A single empty name gives ",", which has length 1,
     * so "" is returned, and a null name appears as "null".
     */
    public String getSourceNames() {
        if (items != null && items.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (PlaySource source : items) {
                sb.append(",").append(source.source);
            }
            if (sb.length() > 1) {
                return sb.substring(1);
            }
        }
        return "";
    }

    /**
     * False when there is no current item; otherwise the answer comes from PlayUtil's check of
     * that item's source.
     */
    public boolean isCurrentTencent() {
        PlaySource currentPlaySource = getCurrentItem();
        return currentPlaySource == null ? false : PlayUtil.isTencentSource(currentPlaySource.source);
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setBlackBackground(boolean black) {
        blackBackground = black;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    /** No back key handler is registered on the play params; the seek bar then closes the info itself. */
    public Object getBackHandler() {
        return null;
    }
}
