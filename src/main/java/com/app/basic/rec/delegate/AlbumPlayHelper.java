/*
 * Turns a recommendation card into player input and fetches album details for cards that link to
 * an album. loadAlbumForPlay answers through the caller's Handler. A what 3 message carries the
 * detail, or null when none is needed, and what 4 reports a failed fetch; arg1 echoes the caller's
 * index. createPlayData then uses that detail: for album cards it plays playSid and publishes the
 * whole album to PlayInfoCenter through toVodPlayInfo and fillEpisodes.
 */
package com.app.basic.rec.delegate;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.basic.R;
import com.app.basic.detail.model.ProgramDetailInfo;
import com.app.basic.detail.model.EpisodeInfo;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.lib.card.model.CardItem;
import com.lib.core.CoreInitializer;
import com.lib.request.RequestUtils;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.util.CollectionUtils;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumPlayHelper {

    /**
     * Returns null for a null card, or when windowLinkType is 1 and no detail with a playSid exists.
     * Other windowLinkType values besides 1, 95 and 96 get only the rect.
     */
    public static PlayData createPlayData(CardItem cardItem, Object obj, Rect rect){
        PlayData.Builder builder = null;
        if(cardItem != null) {
            builder = new PlayData.Builder();
            ProgramDetailInfo detailInfo = null;
            if (obj != null) {
            	// The object must be a ProgramDetailInfo, or this cast throws.
            	detailInfo = (ProgramDetailInfo) obj;
            }
            // Type 1 is the album link: windowLinkValue is the album sid used as pid, and playSid,
            // chosen by AlbumParser, is the episode to play.
            if (cardItem.windowLinkType == 1) {
                if (detailInfo == null || TextUtils.isEmpty(detailInfo.playSid)) {
                    return  null;
                } else {
                    builder.sid(detailInfo.playSid);
                    builder.pid(cardItem.windowLinkValue);
                    // The published episode list follows the detail's list order, so an album
                    // reversed by the parser is published reversed.
                    PlayInfoCenter.setDetailInfo(toVodPlayInfo(detailInfo), false);
                }
            } else if (cardItem.windowLinkType == 95) {
                builder.vid(cardItem.windowLinkValue);
            } else if (cardItem.windowLinkType == 96) {
                // For type 96 the link value is the episode sid and windowParentSid is its parent.
                builder.sid(cardItem.windowLinkValue);
                builder.pid(cardItem.windowParentSid);
            }
            builder.rect(rect);
            return builder.create();
        }
        return null;
    }

    /**
     * item must be non-null because its fields are read first; nothing is sent when the link value
     * is empty or the handler is null.
     */
    public static void loadAlbumForPlay(CardItem item, final Handler handler, final int index) {
        String sid = item.windowLinkValue;
        if (!TextUtils.isEmpty(sid) && handler != null) {
            // Non-album cards need no detail, so a what 3 message with a null obj is sent at once.
            if (item.windowLinkType != 1) {
                Message message = handler.obtainMessage();
                message.what = 3;
                message.arg1 = index;
                message.obj = null;
                handler.sendMessage(message);
            } else {
                // A hit in the stored album map answers without any request.
                Object albumMemory = getAlbumMemory();
                if (albumMemory != null) {
                    ProgramDetailInfo detailInfo = ((Map<String, ProgramDetailInfo>) albumMemory).get(sid);
                    if (detailInfo != null) {
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.arg1 = index;
                        message.obj = detailInfo;
                        handler.sendMessage(message);
                        return;
                    }
                }
                // The request carries the album sid, the risk area code under the name desc, and
                // the app version; the host comes from the vodkids domain and the path from a
                // string resource.
                UrlBuilder url = new UrlBuilder().addParam("sid", sid).addParam("desc", AppShareManager.getInstance().getRiskAreaCode()).addParam("appVersion", DeviceInfo.getAppVersion(DeviceInfo.getAppContext()));
                String formatUrl = UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"),ResManager.getInstance().getString(R.string.vod_programDetail), url);
                // The parser is passed as the request's task; the feedback casts its data to the
                // ProgramDetailInfo that the parser outputs.
                AlbumParser albumParser = new AlbumParser(sid);
                RequestUtils.getRequest(formatUrl, new EventParams.Feedback() {
                    @Override
                    public <T> void processFeedback(int status, String message, boolean isSucceed, T data) {
                        if (handler != null) {
                            if (isSucceed) {
                                ProgramDetailInfo detailInfo = (ProgramDetailInfo) data;
                                Message message2 = handler.obtainMessage();
                                message2.what = 3;
                                message2.arg1 = index;
                                message2.obj = detailInfo;
                                handler.sendMessage(message2);
                            } else {
                                Message message2 = handler.obtainMessage();
                                message2.what = 4;
                                message2.arg1 = index;
                                handler.sendMessage(message2);
                            }
                        }
                    }
                }, albumParser);
            }
        }
    }

    /**
     * Returns the stored album map, album sid to ProgramDetailInfo, or null; callers do the cast
     * themselves.
     */
    public static Object getAlbumMemory() {
        return CoreInitializer.getStorageManager().getMemoryData(AlbumParser.albumSidKey);
    }

    /**
     * Copies album-level fields; episodeList is never null and stays empty when the album has no
     * episodes.
     */
    private static VodPlayInfo toVodPlayInfo(ProgramDetailInfo detailInfo) {
        VodPlayInfo vodPlayInfo = new VodPlayInfo();
        vodPlayInfo.pid = detailInfo.sid;
        vodPlayInfo.title = detailInfo.title;
        vodPlayInfo.imgUrl = detailInfo.verticalIcon;
        vodPlayInfo.contentType = detailInfo.contentType;
        vodPlayInfo.episodeCount = detailInfo.episodeCount;
        vodPlayInfo.episodeStyle = detailInfo.episodeStyle;
        vodPlayInfo.isTimeItem = detailInfo.isTimeItem;
        vodPlayInfo.episodeList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(detailInfo.episodes)) {
            fillEpisodes(vodPlayInfo.episodeList, detailInfo.episodes, detailInfo);
        }
        return vodPlayInfo;
    }

    private static void fillEpisodes(List<IPlayInfo> playInfos, List<EpisodeInfo> episodes, ProgramDetailInfo detail) {
        if (!CollectionUtils.isEmpty(episodes) && detail != null) {
            // One BasePlayInfo per episode, in list order. Each is tied to the album through pid
            // and identified by the episode eid, and the episode's horizontal icon becomes its
            // image.
            for (EpisodeInfo episode:episodes) {
                BasePlayInfo basePlayInfo = new BasePlayInfo();
                basePlayInfo.pid = detail.sid;
                basePlayInfo.sid = episode.eid;
                basePlayInfo.title = episode.title;
                basePlayInfo.episode = episode.episode;
                basePlayInfo.episodeTitle = episode.episodeTitle;
                basePlayInfo.markCode = episode.markCode;
                basePlayInfo.tagIconCode = episode.tagIconCode;
                basePlayInfo.imgUrl = episode.horizontalIcon;
                playInfos.add(basePlayInfo);
            }
        }
    }

}
