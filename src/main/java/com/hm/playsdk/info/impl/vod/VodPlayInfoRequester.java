/*
 * Supplies on-demand video play information to a play-info manager in stages. prePareInfo reuses
 * matching detail data and resolves the episode item, either from a titbits cache or from a
 * play-list helper. requestInfo gets the playable item from URLs already in the play data or from
 * an HTTP request, then buildPlayList hands over its sources and processInfo checks them.
 * requestDB restores source, definition, scale and position from a stored history record. Most
 * stages report an outcome code through a hasXxx call on the manager, often from an asynchronous
 * feedback, and they share state through the static PlayInfoCenter, the inherited mPlayInfo and
 * this class's mDetailInfo and mPlayRecord.
 */
package com.hm.playsdk.info.impl.vod;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.kids.program.RecordDb;
import com.app.kids.program.RecordDb.HistoryRecord;
import com.hm.playsdk.PlaySDK;
import com.hm.playsdk.config.TitbitsMemoryCache;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.helper.CrashRecordHelper;
import com.hm.playsdk.helper.DefinitionOptimizeHelper;
import com.hm.playsdk.helper.vodPlayList.CachePlayListHelper;
import com.hm.playsdk.helper.vodPlayList.IPlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.base.IPlayInfoManager;
import com.hm.playsdk.info.impl.AbstractPlayRequester;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.util.BroadcastHelper;
import com.hm.playsdk.util.DefinitionUtil;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.util.CollectionUtils;
import com.lib.view.widget.toast.ToastWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class VodPlayInfoRequester extends AbstractPlayRequester<VodPlayInfo> {


    /**
     * buildNewPlayList is true when an earlier preparation left mDetailInfo set, and it is passed
     * on to makePlayListHelper. mDetailInfo is then cleared and refilled only from a center detail
     * that is a VodPlayInfo with the same pid as the play data.
     */
    @Override
    public void prePareInfo(IPlayInfoManager manager) {
        ViewMessageSender.showLoadingTip(true);
        boolean buildNewPlayList = mDetailInfo != null;
        mDetailInfo = null;
        mManager = manager;

        {
            // A detail info whose pid differs from the play data is removed from the center, so it
            // is not reused for this pid.
            IPlayInfo detailInfo = PlayInfoCenter.getDetailInfo();
            if (detailInfo instanceof VodPlayInfo) {
                if(TextUtils.equals(((VodPlayInfo) detailInfo).pid, PlayInfoCenter.getPlayData().getPid())) {
                    mDetailInfo = (VodPlayInfo) detailInfo;
                }else{
                    //详情数据与当前播放的pid不一致时清除
                    PlayInfoCenter.setDetailInfo(null);
                }
            }
        }

        PlayData playData = PlayInfoCenter.getPlayData();
        // Link type 68 or jump type 1 takes the direct path: the item is built from the titbits
        // memory cache instead of a list helper, and the result goes to hasRequestInfo rather than
        // hasPrePareInfo.
        if (playData != null && (playData.getLinkType() == 68 || playData.getJumpType() == 1)) {//看看是否可以直接播放
            //尝试从缓存中获取以及构建数据
            List<VodPlayInfoBuilder> cache = null;
            // The cache key depends on content type: movie and tv use the pid with an empty second
            // key, zongyi uses the pid plus the sid. Any other type leaves cache null and falls
            // through to code 3.
            if(CollectionUtils.containsString(playData.getContentType(),
                    new String[]{"movie","tv"})){
                cache = TitbitsMemoryCache.getCache(playData.getPid(), "");
            }else if (TextUtils.equals(playData.getContentType(), "zongyi")){
                cache = TitbitsMemoryCache.getCache(playData.getPid(), playData.getSid());
            }
            // The play index must be a valid position in the cache; e.g. with 3 cached builders,
            // index 2 is used and index 3 falls through to code 3.
            if (cache != null && cache.size() > 0 && (playData.getPlayIndex() >=0 && playData.getPlayIndex() < cache.size())) {
                IPlayInfo playInfo = cache.get(playData.getPlayIndex()).toPlayInfo();
                if (playInfo != null) {
                    // The built item records its own position and the full titbits list. Returning
                    // here skips the code 3 report below.
                    mPlayInfo = (VodPlayInfo) playInfo;
                    mPlayInfo.currentTitbitsIndex = playData.getPlayIndex();
                    mPlayInfo.titbitsInfos = cache;
                    manager.hasRequestInfo(0);
                    return;
                }
            }
            //缓存中没有可播放的数据
            manager.hasRequestInfo(3);
        } else {

            prepareByListHelper(manager, playData, buildNewPlayList);

        }
    }
    /**
     * With a registered list helper, resolves the item at the play index, either at once or when
     * the helper's data arrives; without one, builds a helper from the detail episode list. The
     * listener is installed before the immediate lookup, so data that comes later still reaches
     * the manager. When the lookup succeeds, the listener is removed so the manager is not told
     * twice.
     */
    private void prepareByListHelper(final IPlayInfoManager manager, final PlayData playData, final boolean buildNewPlayList) {
        if (PlayInfoCenter.getPlayListHelper() != null) {
            PlayInfoCenter.getPlayListHelper().setListener(new IPlayListHelper.DataUpdateListener() {

                @Override
                public void onDataUpdate(Object obj) {
                    applyPlayListItem();
                }

                @Override
                public void onGetDataFaild() {
                    applyPlayListItem();
                }

                // Shared by the success and failure callbacks: the helper is read again and asked
                // for the item, so a failed load still reports 0 if an item exists and 3 if not.
                // The listener is detached in both branches, so only one report comes from it.
                private void applyPlayListItem() {
                    IPlayListHelper playListHelper = PlayInfoCenter.getPlayListHelper();
                    IPlayInfo itemData = playListHelper.getItemData(playData.getPlayIndex());
                    if(itemData != null){
                        playListHelper.setListener(null);
                        // Only the sid comes from the item here; pid and vid stay those of the
                        // captured play data.
                        PlayInfoCenter.getPlayData().changePlayItem(playData.getPid(),itemData.getSid(),playData.getVid(),playData.getPlayIndex());
                        manager.hasPrePareInfo(0);
                    }else{
                        playListHelper.setListener(null);
                        manager.hasPrePareInfo(3);
                    }
                }
            });
            IPlayInfo itemData = PlayInfoCenter.getPlayListHelper().getItemData(playData.getPlayIndex());
            if (itemData != null) {
                PlayInfoCenter.getPlayListHelper().setListener(null);
                // Here pid, sid and vid all come from the item found in the helper.
                PlayInfoCenter.getPlayData().changePlayItem(itemData.getPid(), itemData.getSid(), itemData.getVid(), playData.getPlayIndex());
                manager.hasPrePareInfo(0);
            }
        } else {
            // The play data is marked as not a short list and a helper is built from the detail
            // info. Code 0 is reported even if makePlayListHelper returned early for lack of
            // detail info or episodes.
            PlayInfoCenter.getPlayData().changePlayListType(false);
            makePlayListHelper(buildNewPlayList);
            manager.hasPrePareInfo(0);
        }
    }
    /**
     * 构造选集数据提供者(分页信息)
     *
     * @param buildUrlHelper 为false时恢复记忆的进度条显示状态
     */
    private void makePlayListHelper(boolean buildUrlHelper) {
        // Without detail info or play data nothing is registered, so no list helper exists
        // afterwards.
        if (mDetailInfo == null) {
            return;
        }
        if (PlayInfoCenter.getPlayData() == null) {
            return;
        }
        PlayData playData = PlayInfoCenter.getPlayData();
        // The play data takes pid, title, content type and episode count from the detail before
        // the episode search below.
        playData.repairDetail(mDetailInfo.getPid(),mDetailInfo.getTitle(), mDetailInfo.getContentType(), mDetailInfo.episodeCount);

        List<IPlayInfo> episodeList = mDetailInfo.episodeList;
        // An empty episode list or episodeStyle "none" means no episode selection, so no helper is
        // registered.
        if (CollectionUtils.isEmpty(episodeList) || TextUtils.equals(mDetailInfo.episodeStyle, "none")) {//无选集模式
            return;
        }
        //寻找匹配项，并更新本地播放数据
        for (int i = 0; i < episodeList.size(); i += 1) {
            // The first episode whose sid equals the play data's sid sets the play index to its
            // position; e.g. a match at position 4 gives index 4. With no match the index is left
            // as it was.
            if (episodeList.get(i) != null && TextUtils.equals(episodeList.get(i).getSid(), playData.getSid())) {
                playData.changePlayItem(playData.getPid(),episodeList.get(i).getSid(), playData.getVid(), i);
                break;
            }
        }

        // The remembered progress-bar visibility, stored in memory under the pid, is restored only
        // for a non-short-list play when no earlier detail info existed. Values that are not
        // Boolean are ignored.
        if (!TextUtils.isEmpty(playData.getPid()) && !playData.isShortListType() && !buildUrlHelper) {//恢复记忆的播放内容设置
            Object isShowMenu = CoreInitializer.getStorageManager().getMemoryData(playData.getPid());
            if (isShowMenu instanceof Boolean) {
                PlayInfoCenter.getPlayParams().progressVisible = (Boolean) isShowMenu;//重置记忆的进度条显示状态
            }
        }

        // The helper holds the whole episode list as a single page and is then bound to the play
        // data.
        PlayInfoCenter.registPlayListHelper(CachePlayListHelper.getInstanceByOnePage(episodeList));
        PlayInfoCenter.getPlayListHelper().setData(playData);
    }

    /**
     * Clears the previous item and record first, so hasPlayRecord and buildPlayList see no data
     * from an earlier item while the request is pending or after it fails.
     */
    @Override
    public void requestInfo(IPlayInfoManager manager) {
        mPlayInfo = null;
        mPlayRecord = null;
        PlayUtil.criticalLog("requestPlayInfo");
        PlayData playParams = PlayInfoCenter.getPlayData();
        if (playParams != null) {
            // Play data that already carries URLs is turned into a VodPlayInfo locally and
            // reported at once with 0; no detail info is attached on this path.
            if (playParams != null && playParams.getPlayUrlList() != null && playParams.getPlayUrlList().size() > 0) {
                VodPlayInfo videoInfo = new VodPlayInfo();
                videoInfo.setTitle(playParams.getTitle());
                videoInfo.setContentType(playParams.getContentType());
                videoInfo.setPlayIndex(playParams.getPlayIndex());
                videoInfo.setSid(playParams.getSid());
                videoInfo.setPid(playParams.getPid());
                videoInfo.setVid(playParams.getVid());
                videoInfo.getPlayList().addAll(playParams.getPlayUrlList());
                mPlayInfo = videoInfo;
                manager.hasRequestInfo(0);
            } else {
                String sid = playParams.getSid();
                String vid = playParams.getVid();
                // Runs when the HTTP request completes; a result that arrives after release, or
                // once the player params are gone, is dropped without any report.
                EventParams.Feedback feedback = new EventParams.Feedback() {
                    @Override
                    public <T> void processFeedback(int type, String msg, boolean success, T obj) {
                        PlayUtil.debugLog("get video from http server");
                        if (PlayInfoCenter.isRelease() || PlayInfoCenter.getPlayParams() == null) {
                            PlayUtil.errorLog("play is release or playerparams is null!");
                            return;
                        }
                        // On success the fetched item gets the current detail info, and a
                        // recommend-list init message is sent after the manager is told. A failure
                        // whose object is the Integer -1404 reports 4; any other failure reports
                        // 2.
                        if (success && obj instanceof VodPlayInfo) {
                            mPlayInfo = (VodPlayInfo) obj;
                            mPlayInfo.detailInfo = mDetailInfo;
                            manager.hasRequestInfo(0);
                            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.RECOMMEND_LIST_ID, "recommendInit"));
                        } else{
                            if (obj instanceof Integer && ((Integer) obj).intValue() == -1404){
                                manager.hasRequestInfo(4);
                            }else{
                                manager.hasRequestInfo(2);
                            }
                        }
                    }
                };
                // vid takes precedence: a play request by vid, else a detail request by sid, else
                // code 3 with no request sent.
                if (!TextUtils.isEmpty(vid)) {
                    PlaySDK.getHttpRequest().requestPlayFlagged(vid, feedback,true);
                } else if (!TextUtils.isEmpty(sid)) {
                    PlaySDK.getHttpRequest().requestDetailFlagged(sid, feedback,true);
                } else {
                    manager.hasRequestInfo(3);
                }
            }
        }

    }

    /**
     * Goes on only with a play info that has a non-empty source list. Titbits are looked up with
     * the same keys as in prePareInfo, except that the zongyi sid comes from the play info here;
     * other content types keep the titbitsInfos the item already had.
     */
    @Override
    public void buildPlayList(IPlayInfoManager manager) {
        String contentType = null;
        if (mPlayInfo != null && mPlayInfo.getPlayList() != null &&
                mPlayInfo.getPlayList().size() > 0) {
            contentType = mPlayInfo.getContentType();
            if (CollectionUtils.containsString(contentType,
                    new String[]{"movie","tv"})) {
                mPlayInfo.titbitsInfos = TitbitsMemoryCache.getCache(
                        PlayInfoCenter.getPlayData().getPid(), "");
            }else if(TextUtils.equals(contentType, "zongyi")){
                mPlayInfo.titbitsInfos = TitbitsMemoryCache.getCache(
                        PlayInfoCenter.getPlayData().getPid(), mPlayInfo.getSid());
            }
            manager.hasbuildPlayList(mPlayInfo.getPlayList());
        } else {
            PlayUtil.errorLog("VodPlayInfoRequester VodPlayInfo invalidate!");
            PlayData playParams = PlayInfoCenter.getPlayData();
            // With no playable list, error 6 is sent when PlayUtil marks the content type as an
            // unsupported long video and the play info does carry episodes; every other case sends
            // error 3. The manager is not called back here; the error goes through the message
            // center.
            if (playParams != null && !TextUtils.isEmpty(playParams.getContentType()) && PlayUtil.isNotSupportLongVideo(playParams.getContentType())
                    && null != mPlayInfo && null != mPlayInfo.episodeList && mPlayInfo.episodeList.size() > 0) {
                WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 6));
            } else {
                WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 3));
            }
        }
    }

    /**
     * Reports 3 when the player params hold no sources and 0 otherwise; e.g. an empty items list
     * gives 3.
     */
    @Override
    public void processInfo(IPlayInfoManager manager) {
        List<PlaySource> items = PlayInfoCenter.getPlayParams().getItems();
        if (items == null || items.size() == 0) {
            manager.hasProcessInfo(3);
        } else {
            manager.hasProcessInfo(0);
        }
    }

    /**
     * Special defines (1,1) or (1,2), and the direct link-type-68 or jump-type-1 path, skip the
     * record query and force playback from position 0 with autoplay off.
     */
    @Override
    public void requestDB(IPlayInfoManager manager) {
        if (manager == null || mPlayInfo == null || PlayInfoCenter.getPlayData() == null) {
            return;
        }
        if (PlayInfoCenter.getPlayData().checkSpecialDefine(1, 1)
                || PlayInfoCenter.getPlayData().checkSpecialDefine(1, 2)) {
            PlayInfoCenter.getPlayParams().setAutoPlay(false);
            PlayInfoCenter.getPlayParams().setPosition(0f);
            manager.hasReqruestDB();
        } else if (PlayInfoCenter.getPlayData().getLinkType() == 68 || PlayInfoCenter.getPlayData().getJumpType() == 1) {
            PlayInfoCenter.getPlayParams().setAutoPlay(false);
            PlayInfoCenter.getPlayParams().setPosition(0f);
            manager.hasReqruestDB();
        } else if (!TextUtils.isEmpty(PlayInfoCenter.getPlayData().getPid())) {
            // The message center is asked whether a query is needed; an answer that is not a
            // Boolean counts as false.
            Object obj = WorkMsgCenter.getInstance().dispatchMsg(new MsgPlayEvent(MsgPlayEvent.IS_QUERY_RECORD));//查看是否需要查询
            boolean isNeedQuery = false;
            if (obj instanceof Boolean) {
                isNeedQuery = (Boolean) obj;
            }
            // The query runs when the answer is true, or when no view rect is set.
            if (!isNeedQuery && PlayInfoCenter.getPlayParams().getRect() != null) {
                PlayUtil.criticalLog("VodPlayInfoRequest requestDB  isNeedQuery is false and rect is not null!");
                manager.hasReqruestDB();
            } else {
                // The record lookup is asynchronous, and hasReqruestDB is called from the feedback
                // whether or not a record was found. If the player was released meanwhile, it
                // returns without calling the manager.
                CrashRecordHelper.postEvent(PlayInfoCenter.getPlayData().getPid(), new EventParams.Feedback() {
                    @Override
                    public <T> void processFeedback(int type, String msg, boolean success, T obj) {
                        if (PlayInfoCenter.isRelease()) {
                            PlayUtil.errorLog("VodPlayInfoRequest requestDB queryPlayRecord play is release!");
                            return;
                        }
                        PlayUtil.criticalLog("VodPlayInfoRequest requestDB queryPlayRecord success:" + success + " obj:" + obj);
                        // Only a HistoryRecord result is applied; anything else leaves mPlayRecord
                        // null, so hasPlayRecord returns false.
                        if (obj instanceof RecordDb.HistoryRecord) {
                            mPlayRecord = (RecordDb.HistoryRecord) obj;
                            processRecord(mPlayRecord);
                        } else {
                            mPlayRecord = null;
                        }
                        manager.hasReqruestDB();
                    }
                });
            }
        } else {
            // Without a pid there is no record to look up, so the stage ends at once.
            manager.hasReqruestDB();
        }
    }

    /**
     * 根据播放记录恢复播放源、清晰度、画面比例和播放进度
     *
     * @param result
     */
    private void processRecord(HistoryRecord result) {
        // A null record clears any override definition set by an earlier record.
        if (result == null) {
            DefinitionOptimizeHelper.clearOverrideDefinition();
            return;
        }
        PlayUtil.criticalLog("query PlayRecord sid:" + result.sid + " episodeSid:" + result.episodeSid + " vid:" + result.vid + " source:" + result.sourceIndex + "  difinition:" + result.definition + " videoScale:" + result.videoScale + " playTime:" + result.playTime);
        List<PlaySource> items = PlayInfoCenter.getPlayParams().getItems();
        if (PlayInfoCenter.getPlayParams() != null && !CollectionUtils.isEmpty(items)) {
            int playIndex = 0;

            boolean findMatch = false;
            String vid = result.vid;
            // An empty sourceIndex counts as 0; a numeric string is parsed, e.g. "2" gives 2.
            if (TextUtils.isEmpty(result.sourceIndex)) {
                playIndex = 0;
            } else {
                playIndex = Integer.valueOf(result.sourceIndex);
            }
            // With a vid, the stored index is tried first and accepted only if that source's vid
            // matches; otherwise every source is scanned for the vid.
            if (!TextUtils.isEmpty(vid)) {
                //先使用索引
                if (playIndex >= 0 && playIndex < items.size() && items.get(playIndex).vodInfo != null && TextUtils.equals(vid, items.get(playIndex).vodInfo.vid)) {
                    PlayInfoCenter.getPlayParams().setCurrentIndex(playIndex);
                    findMatch = true;
                }
                //循环查找
                for (int i = 0; findMatch == false && i < items.size(); i += 1) {
                    if (items.get(i).vodInfo != null && TextUtils.equals(vid, items.get(i).vodInfo.vid)) {
                        PlayInfoCenter.getPlayParams().setCurrentIndex(i);
                        findMatch = true;
                        break;
                    }
                }
            }
            // If no vid match was found, the stored source name is matched instead.
            if (findMatch == false) {//使用源查找
                String source = result.source;
                for (int i = 0; i < items.size(); i += 1) {
                    if (items.get(i) != null && TextUtils.equals(source, items.get(i).source)) {
                        PlayInfoCenter.getPlayParams().setCurrentIndex(i);
                        findMatch = true;
                        break;
                    }
                }

            }
            // Still unmatched: without a vid the stored index is used as is; with a vid, PlayUtil
            // picks an index from the list.
            if (findMatch == false) {
                if (TextUtils.isEmpty(vid)) {
                    PlayInfoCenter.getPlayParams().setCurrentIndex(playIndex);
                } else {
                    int index = PlayUtil.findMatchSourceIndex(items);
                    PlayInfoCenter.getPlayParams().setCurrentIndex(index);
                }
            }

            // A stored index can exceed the current list, e.g. index 5 with 3 sources, so
            // PlayUtil's pick replaces it.
            int currentIndex = PlayInfoCenter.getPlayParams().getCurrentIndex();
            if (items != null && currentIndex >= items.size()) {//索引已超出
                PlayInfoCenter.getPlayParams().setCurrentIndex(PlayUtil.findMatchSourceIndex(items));
            }

            // The stored definition is normalized for both tag and current id, and that id becomes
            // the override definition for later definition choices.
            PlayInfoCenter.getPlayParams().tag = DefinitionUtil.normalizeDefinition(result.definition);
            PlayInfoCenter.getPlayParams().setCurrentId(DefinitionUtil.normalizeDefinition(result.definition));
            DefinitionOptimizeHelper.setOverrideDefinition(PlayInfoCenter.getPlayParams().getCurrentId());
            PlayInfoCenter.getPlayParams().setScaleMode(result.videoScale);
            PlayInfoCenter.getPlayParams().elapsed = 0L;
            // Position is restored only when the record belongs to the episode being played.
            // Stored milliseconds become seconds; e.g. playTime 90000 and duration 2700000 give
            // position 90 and total 2700, with autoplay on. A playTime at or past the duration
            // restarts at 0.
            if (mPlayInfo != null && TextUtils.equals(mPlayInfo.getSid(), result.episodeSid)) {
                PlayInfoCenter.getPlayParams().setTotalDuration(result.duration / 1000);
                if (result.playTime < result.duration) {//大于总时长从头播放
                    PlayInfoCenter.getPlayParams().setPosition(result.playTime / 1000);
                    if (result.playTime > 0) {
                        PlayInfoCenter.getPlayParams().setAutoPlay(true);
                        PlayInfoCenter.getPlayParams().elapsed = result.playTime / 1000;
                    }
                } else {
                    PlayInfoCenter.getPlayParams().setPosition(0);
                }
            }
        }
    }

    /**
     * Nothing is saved when needNoRecord says so. Otherwise the record is reported as a play end
     * and broadcast with the exception flag false.
     */
    @Override
    public void savePlayRecord(boolean quit) {
        if(needNoRecord()){
            return;
        }
        HistoryRecord record = buildPlayRecord();
        CrashRecordHelper.reportPlayEnd(record);
        notifyBroadCast(false,record);
    }

    /**
     * @return true 不记录
     */
    private boolean needNoRecord(){
        // Returns false, meaning save, only when all of these hold: play params and play info
        // exist; play data has a pid, neither special define (1,1) nor (1,2), is neither link type
        // 68 nor jump type 1, and allows saving; the player is neither initialized nor started;
        // and the current source has vod info with an empty courseSubjectSid.
        PlayStateHolder playerParams = PlayInfoCenter.getPlayParams();
        if(playerParams == null || mPlayInfo == null){
            return true;
        }
        PlayData playdata = PlayInfoCenter.getPlayData();
        boolean isEpisode = (playdata != null &&  !TextUtils.isEmpty(playdata.getPid()));
        isEpisode = isEpisode && (!playdata.checkSpecialDefine(1, 1)
                && !playdata.checkSpecialDefine(1, 2))
                && (playdata.getLinkType() != 68 && playdata.getJumpType() != 1
                && playdata.isSavePlayRecord()
                );
        if (isEpisode && !playerParams.isInitialized() && playerParams.getCurrentItem() != null && !playerParams.isStarted()
                && playerParams.getCurrentItem().vodInfo != null && TextUtils.isEmpty(playerParams.getCurrentItem().vodInfo.courseSubjectSid)){
            String sourceVideoType = playerParams.getCurrentItem().vodInfo.type;
            PlayUtil.criticalLog("skip savePlayRecord, sourceVideoType : "+sourceVideoType);
            // Only source type "0" can be saved, and only past 10 whole seconds; e.g. 11 is saved
            // and 10 is not.
            if(TextUtils.equals("0",sourceVideoType)){
                int playTime = (int) playerParams.getFloorPosition();//展示位置秒数
                PlayUtil.criticalLog("savePlayRecord playTime:" + playTime);
                if(playTime > 10){//播放超过10秒时才记录
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * sid holds the parent pid while episodeSid holds the played item's sid. Title, image and
     * codes come from the detail info when present and from the play info otherwise.
     */
    @NonNull
    private HistoryRecord buildPlayRecord() {
        PlayStateHolder playerParams = PlayInfoCenter.getPlayParams();
        PlayData playdata = PlayInfoCenter.getPlayData();
        HistoryRecord record;
        if(playerParams == null || mPlayInfo == null || playdata == null){
            PlayUtil.errorLog("VodPlayInfoRequester buildPlayRecord playerParams is null!");
            record = null;
        }else{
            record = new HistoryRecord();
            record.sid = playdata.getPid();//此处sid为主视频sid , 即contentParent

            if (mDetailInfo != null) {
                record.title = mDetailInfo.getTitle();
                record.imgUrl = mDetailInfo.imgUrl;
                record.markCode = mDetailInfo.markCode;
                record.tagIconCode = mDetailInfo.tagIconCode;
            } else {
                record.title = mPlayInfo.title;
                record.imgUrl = mPlayInfo.imgUrl;
                record.markCode = mPlayInfo.markCode;
                record.tagIconCode = mPlayInfo.tagIconCode;
            }

            // Seconds become milliseconds after the cast; e.g. position 95.7 casts to 95 and is
            // stored as 95000.
            record.playTime = (int) playerParams.getFloorPosition() * 1000;//毫秒
            record.duration = (int) playerParams.getTotalDuration() * 1000;//毫秒

            record.episodeSid = mPlayInfo.sid;//此处可以是片段的sid
            record.isHD = mPlayInfo.isHD;
            record.origin = 1;//本端

            record.contentType = mPlayInfo.contentType;
            // With detail info, episode fields come from it, and a non-empty detail content type
            // overrides the play info's; playEpisode still comes from the play info.
            if (mDetailInfo != null) {
                record.latestEpisode = mDetailInfo.episode;
                record.episode = mDetailInfo.episode;
                record.episodeCount = String.valueOf(mDetailInfo.episodeCount);
                record.playEpisode = mPlayInfo.episode;
                if (!TextUtils.isEmpty(mDetailInfo.contentType)) {
                    record.contentType = mDetailInfo.contentType;
                }
            }

            if (playerParams.getCurrentItem() != null && playerParams.getCurrentItem().vodInfo != null) {
                record.vid = playerParams.getCurrentItem().vodInfo.vid;
            }

            // The index is stored as a string that processRecord parses back. The definition is
            // normalized the same way it is on restore.
            record.sourceIndex = playerParams.getCurrentIndex() + "";
            record.source = playerParams.getCurrentItem().source;
            record.definition = DefinitionUtil.normalizeDefinition(playerParams.getCurrentId());
            record.videoScale = playerParams.getScaleMode();
            record.userId = com.lib.util.DeviceInfo.getUserId();
            PlayUtil.criticalLog("VodPlayInfoRequester buildPlayRecord sid:" + record.sid + " episodeSid:" + record.episodeSid +" source:" + record.sourceIndex + "  difinition:" + record.definition + " videoScale:" + record.videoScale + " playTime:" + record.playTime);
        }
        return record;
    }

    /**
     * Builds the record sent with a collect change from the play info alone, with play time 0 and
     * an empty play episode. Here episodeSid takes the pid and sid takes the sid. A non-empty tag
     * code in the play data overrides the play info's tag icon code.
     */
    private RecordDb.HistoryRecord buildCollectInfoHistory() {
        HistoryRecord info = new HistoryRecord();
        info.remark = "";
        info.episodeSid = mPlayInfo.pid;
        info.isHD = mPlayInfo.isHD;
        info.duration = mPlayInfo.duration;
        info.sid = mPlayInfo.sid;
        info.title = mPlayInfo.title;
        info.score = mPlayInfo.score;
        info.imgUrl = mPlayInfo.imgUrl;
        info.episode = String.valueOf(mPlayInfo.episode);
        info.episodeCount = String.valueOf(mPlayInfo.episodeCount);
        info.contentType = mPlayInfo.contentType;
        info.playTime = 0;
        info.playEpisode = "";
        info.hasUpdate = false;
        info.isDeleted = false;
        info.tagCode = mPlayInfo.tagIconCode;
        info.latestEpisode = String.valueOf(mPlayInfo.episode);
        info.markCode = mPlayInfo.markCode;
        if (PlayInfoCenter.getPlayData() != null) {
            String tagCode = PlayInfoCenter.getPlayData().getTagCode();
            if (!TextUtils.isEmpty(tagCode)) {
                info.tagCode = tagCode;
            }
        }
        return info;
    }

    /**
     * Sets the collect flag first, shows a toast in the player's context cast to Activity, then
     * reports the collect record with the new state.
     */
    @Override
    public void onCollect(boolean isCollect) {
        mPlayInfo.isCollect = isCollect;
        String msg;
        if (isCollect) {
            msg = "成功保存到我的收藏";
            ToastWidget.makeText((Activity) PlayInfoCenter.getPlayParams().getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            msg = "已从我的收藏删除";
            ToastWidget.makeText((Activity) PlayInfoCenter.getPlayParams().getContext(), msg, Toast.LENGTH_SHORT).show();
        }
        CrashRecordHelper.reportPlayStatus(buildCollectInfoHistory(), isCollect);

    }

    /**
     * Sends a universal-menu message whose map holds 3 under key 0 and the collect state under key
     * 1.
     */
    public void updateCollectMenu(boolean isCollect) {
        Map<Integer, Object> map = new HashMap<>();
        map.put(0, 3);
        map.put(1, isCollect);
        ViewMessageSender.showUniversalMenuMessage(map);
    }

    /**
     * Returns false while no play info is held.
     */
    @Override
    public boolean isCollect() {
        return mPlayInfo != null && mPlayInfo.isCollect;
    }

    /**
     * Always false: on-demand playback here is never treated as live or as a webcast.
     */
    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean isWebCast() {
        return false;
    }

    /**
     * Uses the play info's content type when one is held, and the play data's otherwise.
     */
    @Override
    public String getContentType() {
        return mPlayInfo != null ? mPlayInfo.contentType :
                PlayInfoCenter.getPlayData().getContentType();
    }

    @Override
    public String getSubTitle() {
        return "";
    }

    @Override
    public void onStartPlay() {
    }

    /**
     * True after requestDB found a record or saveExceptionRecord stored one; requestInfo clears
     * it.
     */
    @Override
    public boolean hasPlayRecord() {
        return mPlayRecord != null;
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * The first exception save reports a play end, broadcasts with the exception flag set, and
     * keeps the record in mPlayRecord. Later calls, or calls after requestDB found a record, only
     * save a crash record.
     */
    @Override
    public void saveExceptionRecord() {
        if(needNoRecord()){
            return;
        }
        HistoryRecord record = buildPlayRecord();
        if (hasPlayRecord()) {
            CrashRecordHelper.saveCrashRecord(record);
        }else{
            mPlayRecord = record;
            CrashRecordHelper.reportPlayEnd(record);
            notifyBroadCast(true,record);
        }
    }

    /**
     * Sends nothing without both play info and a record. Duration and play time go out as strings
     * in the milliseconds they were built with.
     */
    private void notifyBroadCast(boolean isException,HistoryRecord result){
        if (mPlayInfo != null && result != null) {
            BroadcastHelper.getInstance().sendHistoryBroadcast(isException,mPlayInfo.contentType,result.duration+"", result.playTime+"", result.sid, result.title, result.imgUrl);
        }

    }

    /**
     * Detail info whose pid matches the current play data, taken from PlayInfoCenter in
     * prePareInfo. It supplies the episode list and the detail fields of saved records.
     */
    private VodPlayInfo mDetailInfo;
    /**
     * History record found by requestDB or kept by the first exception save; it is read only
     * through hasPlayRecord.
     */
    private HistoryRecord mPlayRecord = null;
}
