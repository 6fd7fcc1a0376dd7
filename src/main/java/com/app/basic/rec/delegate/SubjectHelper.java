/*
 * Loads subject data, keeps it in a shared in-memory map and converts it for the player.
 * loadSubject answers from the map stored under the "com.app.sub.subjectinfo" memory key when that
 * map holds the code. Otherwise it requests the subject URL with a SubjectParser, which fills the
 * same map after a successful parse. Either way, the result reaches the caller's Handler as a
 * Message. buildPlayData takes a parsed ProgramInfo, checks it with hasSubjectItems and turns the
 * first group's items into play infos through convertToPlayInfos.
 */
package com.app.basic.rec.delegate;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.basic.R;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.helper.vodPlayList.CachePlayListHelper;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.lib.core.CoreInitializer;
import com.lib.app.model.AppConstants.ProgramInfo;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.request.RequestUtils;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;
import com.lib.util.DomainUtil;
import com.lib.util.UrlBuilder;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectHelper {

    /**
     * 生成播放列表信息
     * @return 播放列表信息，参数为Null或没有子项时返回Null
     */
    public static PlayData buildPlayData(Object object, Rect location) {
        // The argument is cast to ProgramInfo, so any other non-null type throws
        // ClassCastException. Null, and a subject with no first-group items, both give null.
        PlayData send = null;
        if (object != null) {
            ProgramInfo programInfo = (ProgramInfo) object;
            if (hasSubjectItems(programInfo)) {
                // Only the first group is played. The first converted item supplies the starting
                // content type, pid, sid and vid, which matches playIndex 0.
                List<IPlayInfo> baseItems = convertToPlayInfos(programInfo.groups.get(0).items);
                IPlayInfo playInfo = baseItems.get(0);
                PlayData.Builder builder = new PlayData.Builder();
                builder.listContentType(programInfo.contentType);
                builder.contentType(playInfo.getContentType());
                builder.rect(location);
                builder.pid(playInfo.getPid());
                builder.sid(playInfo.getSid());
                builder.vid(playInfo.getVid());
                // Mode 3 is paired with a one-page cached list helper that holds every converted
                // item.
                builder.playMode(3);
                builder.playIndex(0);
                builder.playListHelper(CachePlayListHelper.getInstanceByOnePage(baseItems));
                send = builder.create();
            }
        }
        return send;
    }

    /**
     * 加载专题数据，如果缓存中存在则直接返回
     */
    public static void loadSubject(String subjectCode, final Handler handler, final int requestType) {
        // An empty or null code does nothing, so the handler never gets a message.
        if (!TextUtils.isEmpty(subjectCode)) {
            Object cacheObject = getCachedSubjects();
            if (cacheObject != null) {
                Map<String, ProgramInfo> cacheMap = (Map<String, ProgramInfo>) cacheObject;
                ProgramInfo programInfo = cacheMap.get(subjectCode);
                if (programInfo != null) {
                    // A cache hit posts what 1 with the cached ProgramInfo and returns before any
                    // network call. arg1 echoes requestType in every message so the handler can
                    // tell requests apart.
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.arg1 = requestType;
                    message.obj = programInfo;
                    handler.sendMessage(message);
                    return;
                }
            }

            // The request URL carries the subject code, the risk area code and the app version as
            // query parameters.
            String url = UrlBuilder.formatUrl(DomainUtil.getDomain("vodkids"), ResManager.getInstance().getString(R.string.vod_subject),
                    new UrlBuilder().addParam("code", subjectCode)
                            .addParam("desc", AppShareManager.getInstance().getRiskAreaCode())
                            .addParam("appVersion", DeviceInfo.getAppVersion(DeviceInfo.getAppContext()))
            );

            SubjectParser subjectParser = new SubjectParser();
            // The parser is the event task for this request, so on success resultObject is the
            // ProgramInfo it produced and already stored in the cache.
            subjectParser.setRequestCode(subjectCode);
            RequestUtils.getRequest(url, new EventParams.Feedback() {
                @Override
                public <T> void processFeedback(int errorCode, String message, boolean success, T resultObject) {
                    if (handler != null) {
                        if (success) {
                            ProgramInfo programInfo = (ProgramInfo) resultObject;
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            msg.arg1 = requestType;
                            msg.obj = programInfo;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            msg.arg1 = requestType;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }, new EventTask[]{subjectParser});
        }
    }

    /**
     * Removes the entry from the shared map in place, so the next loadSubject for this code goes
     * to the network. Does nothing when no map exists or the code is empty.
     */
    public static void removeCachedSubject(String subjectCode) {
        if (getCachedSubjects() != null) {
            Map<String, ProgramInfo> cacheMap = (Map<String, ProgramInfo>) getCachedSubjects();
            if (cacheMap == null || TextUtils.isEmpty(subjectCode)) {
                return;
            }
            cacheMap.remove(subjectCode);
        }
    }

    /**
     * 获取缓存的专题数据
     * @return 缓存的专题数据，可能为Null
     */
    public static Object getCachedSubjects() {
        // Returns the map as a plain Object; callers cast it to a map from subject code to
        // ProgramInfo.
        return CoreInitializer.getStorageManager().getMemoryData("com.app.sub.subjectinfo");
    }

    /**
     * 判断专题是否有子列表，以及第一个子列表是否有子项
     * @return 如果有子列表且第一个子列表有子项，返回true，否则返回false
     */
    public static boolean hasSubjectItems(ProgramInfo programInfo) {
        return programInfo != null && programInfo.groups != null && programInfo.groups.size() > 0 &&
                programInfo.groups.get(0).items != null && programInfo.groups.get(0).items.size() > 0;
    }

    /**
     * 将RouterInfo转换为play lib的列表参数
     * @param items routerInfo
     * @return 如果items为null，返回NULL，否则返回转换之后的列表集合
     */
    public static List<IPlayInfo> convertToPlayInfos(List<RouterInfo> items) {
        // Returns null for null input but an empty list for an empty one.
        if (items == null) {
            return null;
        }
        ArrayList<IPlayInfo> baseItems = new ArrayList<>();
        for (RouterInfo routerInfo : items) {
            BasePlayInfo playInfo = new BasePlayInfo();
            // The link type decides which id field is filled. Types 27 and 29 set the sid and
            // content type "webcast", and 7 sets the sid and "live". Type 95 sets only the vid,
            // and 96 sets the sid plus the parent sid as pid. Any other type keeps the item's
            // content type and sets no id.
            String mode = routerInfo.contentType;
            if (27 == routerInfo.linkType || 29 == routerInfo.linkType) {
                mode = "webcast";
                playInfo.setSid(routerInfo.linkValue);
            } else if (7 == routerInfo.linkType) {
                mode = "live";
                playInfo.setSid(routerInfo.linkValue);
            } else if (95 == routerInfo.linkType) {
                playInfo.setVid(routerInfo.linkValue);
            } else if (96 == routerInfo.linkType) {
                playInfo.setSid(routerInfo.linkValue);
                playInfo.setPid(routerInfo.parentSid);
            }
            playInfo.setContentType(mode);
            playInfo.setTitle(routerInfo.title);
            playInfo.setImgUrl(routerInfo.imgUrl);
            // The check uses the content type after the mapping above. So only items whose own
            // contentType is "ad_video" and whose link type was not remapped get the ad source
            // appended.
            if ("ad_video".equals(mode) && !TextUtils.isEmpty(routerInfo.adUrl)) {
                PlaySource source = new PlaySource();
                source.setSource(routerInfo.adSource);
                source.setUrl(routerInfo.adUrl);
                playInfo.getPlayList().add(source);
            }
            // Expand data is set to null explicitly when there is no sequence ad, so each info
            // carries either exactly that one entry or nothing.
            if (routerInfo.sequenceAd != null) {
                Map<String, Object> expandData = new HashMap<>();
                expandData.put("subject.sequence.ad.key", routerInfo.sequenceAd);
                playInfo.setExpandData(expandData);
            } else {
                playInfo.setExpandData(null);
            }
            baseItems.add(playInfo);
        }
        return baseItems;
    }
}
