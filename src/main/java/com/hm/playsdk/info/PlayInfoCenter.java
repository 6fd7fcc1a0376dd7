/*
 * Keeps one PlayInfoCenter per player id in a static SparseArray and routes every static call to
 * the center of mCurrentPlayerId, creating that center on first use. Callers register into it a
 * requester, a play-list helper, a layout, a message center and detail info. The info manager is
 * created lazily as a DefaultPlayInfoManager unless one was set. Registrations made with
 * cacheOrNot=true are held in static fields and applied by setCurrentPlayView once the player id
 * is known. release tears down the current center's parts, removes it from the map and resets the
 * current id to -1.
 */
package com.hm.playsdk.info;

import android.support.annotation.Keep;
import android.util.SparseArray;

import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.hm.playsdk.base.IPlayBase;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.helper.vodPlayList.IPlayListHelper;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.base.IPlayInfoManager;
import com.hm.playsdk.info.base.IPlayInfoRequest;
import com.hm.playsdk.info.impl2.DefaultPlayInfoManager;
import com.hm.playsdk.message.WorkMsgCenter;

import java.util.UUID;

@Keep
public class PlayInfoCenter implements IPlayBase {
    /**
     * Starts true. setInfoManager and a non-cached registInfoRequester set it to false, and
     * release sets it back to true. DefaultPlayInfoManager checks it through isRelease() to drop
     * callbacks that arrive after release.
     */
    private boolean mIsRelease = true; // 用于标记是否播放或预播,release时设置为true

    /**
     * Keyed by player id; getInstance adds entries and release removes the entry for the current
     * id.
     */
    private static SparseArray<PlayInfoCenter> mInfoCenters = new SparseArray<>(); //每一个播放器都有一个对应的信息控制器
    private IPlayInfoManager mInfoManager;
    private IPlayInfoRequest mInfoRequester;
    private IPlayListHelper mPlayListHelper;

    private FocusManagerLayout mManagerLayout;
    private WorkMsgCenter mMsgCenter;
    private String mDisPlayID = "";
    //播放对象
    private IPlayInfo mDetailInfo;

    /**
     * Holds -1 before any view is set and after release; getInstance still creates and stores a
     * center under -1 in that state.
     */
    public static int mCurrentPlayerId = -1;//当前注册的播放器ID

    /**
     * Filled by the cacheOrNot=true overloads; setCurrentPlayView applies each non-null holder and
     * then clears it.
     */
    private static IPlayListHelper mWaitingRegistListHelper = null;
    private static IPlayInfoRequest mWaitingRegistRequester = null;
    private static IPlayInfo mWaitingSetDetailInfo = null;

    /**
     * Looks up by the current id, not the caller's, so the same static call reaches a different
     * center after setCurrentPlayView. Example: with id 3 current, setMsgCenter stores into center
     * 3; after switching to 5, getMsgCenter returns center 5's value, which is null if none was
     * set.
     */
    private static PlayInfoCenter getInstance() {
        int currentId = mCurrentPlayerId; //每一个播放器都有一个对应的信息控制器
        PlayInfoCenter controller = mInfoCenters.get(currentId);
        if (controller == null) {
            controller = new PlayInfoCenter();
            mInfoCenters.put(currentId, controller);
        }
        return controller;
    }

    /**
     * The id is set before the cached values are applied so they land in the new id's center; they
     * are applied in the order list helper, requester, detail info.
     */
    public static void setCurrentPlayView(int id) {
        mCurrentPlayerId = id;
        if (mWaitingRegistListHelper != null) {
            registPlayListHelper(mWaitingRegistListHelper);
            mWaitingRegistListHelper = null;
        }
        if (mWaitingRegistRequester != null) {
            registInfoRequester(mWaitingRegistRequester);
            mWaitingRegistRequester = null;
        }
        if (mWaitingSetDetailInfo != null) {
            setDetailInfo(mWaitingSetDetailInfo);
            mWaitingSetDetailInfo = null;
        }
    }

    public static boolean isCurrentPlayView(int id) {
        return mCurrentPlayerId == id;
    }

    /**
     * Falls back to a new DefaultPlayInfoManager, so getManager never returns null and the null
     * check in getPlayParams always passes.
     */
    public IPlayInfoManager getInfoManager() {
        if (mInfoManager == null)
            mInfoManager = new DefaultPlayInfoManager();
        return mInfoManager;
    }

    public static void setInfoManager(IPlayInfoManager manager) {
        PlayInfoCenter.getInstance().mInfoManager = manager;
        PlayInfoCenter.getInstance().mIsRelease = false;
    }

    public IPlayInfoRequest getInfoRequester() {
        return mInfoRequester;
    }

    public static void registInfoRequester(IPlayInfoRequest requester) {
        registInfoRequester(requester, false);
    }

    /**
     * With cacheOrNot the requester is only held until setCurrentPlayView. Otherwise the previous
     * requester receives onDetachedFromInfoManager before it is replaced, and the center is marked
     * as not released.
     */
    public static void registInfoRequester(IPlayInfoRequest requester, boolean cacheOrNot) {
        if (cacheOrNot) {
            PlayInfoCenter.mWaitingRegistRequester = requester;
        } else {
            if (getInstance().mInfoRequester != null)
                getInstance().mInfoRequester.onDetachedFromInfoManager();
            getInstance().mInfoRequester = requester;
            getInstance().mIsRelease = false;
        }
    }

    public static void setReleaseStatus(boolean isRelease) {
        PlayInfoCenter.getInstance().mIsRelease = isRelease;
    }

    public static IPlayInfoRequest getRequester() {
        return getInstance().getInfoRequester();
    }

    /**
     * Each getter in this chain returns null when the step before it is missing.
     */
    public static IPlayInfo getPlayInfo() {
        return getRequester() != null ? getRequester().getPlayInfo() : null;
    }

    public static IPlayInfoManager getManager() {
        return getInstance().getInfoManager();
    }

    /**
     * With the default manager this is null until setPlayerParams has been called on it.
     */
    public static PlayStateHolder getPlayParams() {
        return getManager() != null ? getManager().getPlayerParams() : null;
    }

    public static PlayData getPlayData() {
        return getPlayParams() != null ? getPlayParams().getPlayData() : null;
    }

    public static void registPlayListHelper(IPlayListHelper playListHelper) {
        registPlayListHelper(playListHelper, false);
    }

    public static void registPlayListHelper(IPlayListHelper playListHelper, boolean cacheOrNot) {
        if (cacheOrNot) {
            PlayInfoCenter.mWaitingRegistListHelper = playListHelper;
        } else {
            getInstance().mPlayListHelper = playListHelper;
        }
    }

    public static IPlayListHelper getPlayListHelper() {
        return getInstance().mPlayListHelper;
    }

    public static void reset() {
        getInstance().release();
    }

    public static boolean isRelease() {
        return getInstance().mIsRelease;
    }

    public static FocusManagerLayout getManagerLayout() {
        return getInstance().mManagerLayout;
    }

    public static void setManagerLayout(FocusManagerLayout managerLayout) {
        getInstance().mManagerLayout = managerLayout;
    }

    public static WorkMsgCenter getMsgCenter() {
        return getInstance().mMsgCenter;
    }

    public static void setMsgCenter(WorkMsgCenter msgCenter) {
        getInstance().mMsgCenter = msgCenter;
    }

    public static void creatDisPlayID() {
        getInstance().mDisPlayID = UUID.randomUUID().toString();
    }

    public static String getDisPlayID() {
        return getInstance().mDisPlayID;
    }

    public static void setDetailInfo(IPlayInfo info) {
        getInstance().mDetailInfo = info;
    }

    public static void setDetailInfo(IPlayInfo info, boolean cacheOrNot) {
        if (cacheOrNot) {
            PlayInfoCenter.mWaitingSetDetailInfo = info;
        } else {
            getInstance().mDetailInfo = info;
        }
    }

    public static IPlayInfo getDetailInfo() {
        return getInstance().mDetailInfo;
    }

    /**
     * Releases the requester, manager, list helper and message center in that order and nulls
     * them; the layout and detail info are only dropped. It removes the map entry for
     * mCurrentPlayerId and sets the id to -1, so it must run on the current id's center, as reset
     * does. The next static call then creates a new empty center under -1.
     */
    @Override
    public void release() {
        mIsRelease = true;
        if (mInfoRequester != null) {
            mInfoRequester.release();
            mInfoRequester = null;
        }
        if (mInfoManager != null) {
            mInfoManager.release();
            mInfoManager = null;
        }
        if (mPlayListHelper != null) {
            mPlayListHelper.release();
            mPlayListHelper = null;
        }
        if (mMsgCenter != null) {
            mMsgCenter.release();
            mMsgCenter = null;
        }
        mManagerLayout = null;
        mWaitingRegistListHelper = null;
        mInfoCenters.remove(mCurrentPlayerId);
        mCurrentPlayerId = -1;
        mDetailInfo = null;
    }
}
