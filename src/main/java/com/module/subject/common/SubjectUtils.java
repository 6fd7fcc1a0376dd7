/*
 * Stateless helpers that turn subject data into other shapes: parsed subject items into player
 * entries, a subject into a history record, and a content list merged with sequence ads. toAdItem
 * marks each ad with content type "ad_video" and carries its video URL and source. toPlayInfoList
 * later turns those into a PlaySource entry, so ads merged by mergeAdItems can flow into a play
 * list. The remaining checks classify live content types and the two page modes handled here.
 */
package com.module.subject.common;

import android.text.TextUtils;

import com.app.kids.program.RecordDb.HistoryRecord;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.lib.ad.subject.SequenceAdItemStruct;
import com.lib.app.model.AppConstants.ProgramInfo;
import com.lib.app.model.AppConstants.RouterInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 工具
 */
public class SubjectUtils {
    /**
     * 专题内项目条目是否有效
     * @param info 专题信息
     * @return 是否有效
     */
    public static boolean hasSubjectItems(ProgramInfo info) {
        // Only the group stored at key 0 is checked; SubjectParser keys groups by their position,
        // so this is the first group in the response.
        return  null != info &&
                null != info.groups &&
                info.groups.size() > 0 &&
                null != info.groups.get(0).items &&
                info.groups.get(0).items.size() > 0;
    }

    /**
     * 将专题列表转换为播放列表
     * @param items 基础项目列表
     * @return 播放信息列表
     */
    public static List<IPlayInfo> toPlayInfoList(List<RouterInfo> items) {
        // A null input gives null, while an empty input gives an empty list.
        List<IPlayInfo> list = null;
        if (null != items) {
            list = new ArrayList<IPlayInfo>();
            for (RouterInfo item : items) {
                BasePlayInfo info = new BasePlayInfo();
                String contentType = item.contentType;

                // The link type decides which ids are set: 27, 29, 7 and 33 put linkValue in sid
                // and override the content type, 96 keeps parentSid as pid with an empty vid, and
                // 95 puts linkValue in vid alone; any other link type sets no ids and keeps the
                // item's own content type.
                if (27 == item.linkType || 29 == item.linkType) {
                    info.setSid(item.linkValue);
                    contentType = "webcast";
                } else if (7 == item.linkType) {
                    info.setSid(item.linkValue);
                    contentType = "live";
                } else if (33 == item.linkType){
                    info.setSid(item.linkValue);
                    contentType = "sportlive";
                }else if (96 == item.linkType){
                    info.setPid(item.parentSid);
                    info.setSid(item.linkValue);
                    info.setVid("");    //系列节目vid置空
                } else if (95 == item.linkType) {
                    info.setPid("");
                    info.setSid("");
                    info.setVid(item.linkValue);
                }

                info.setContentType(contentType);

                info.setTitle(item.title);
                info.setImgUrl(item.imgUrl);
                // 保存内容所属的算法
                info.setAlgorithmType(item.alg);
                info.setModuleCode(item.biz);
                info.setProductCode(item.productCode);
                info.setProductName(item.productName);
                info.setMarkCode(item.markCode);
                // 保存直播状态
                info.playingStatus = item.playingStatus;
                // 广告视频，设置广告视频地址
                if (null != contentType && contentType.equals("ad_video")
                        && !TextUtils.isEmpty(item.adVideoUrl)) {
                    // Reached only for "ad_video" entries with a video URL; e.g. an item built by
                    // toAdItem with adVideoUrl set gets one play source carrying its adSource and
                    // that URL.
                    PlaySource source = new PlaySource();
                    source.setSource(item.adSource);
                    source.setUrl(item.adVideoUrl);
                    info.getPlayList().add(source);
                }
                list.add(info);
            }
        }
        return list;
    }

    /**
     * 将专题信息转换为历史记录对象
     * @param info 专题信息
     * @param isSubjectAdd 是否专题订阅专区
     * @return 历史记录对象
     */
    public static HistoryRecord toSubjectEntity(ProgramInfo info, boolean isSubjectAdd) {
        HistoryRecord record = null;
        if (null != info) {
            record = new HistoryRecord();
            record.sid = info.code;
            record.title = info.title;
            record.linkData = info.linkValue;
            record.imgUrl = info.icon1;
            // A horizontal image is taken from the first item of the first group only in mode 2
            // and when icon2 is empty. Missing groups or items fall back to icon2.
            if (TextUtils.isEmpty(info.icon2) && 2 == info.mode && null != info.groups
                    && info.groups.size() > 0 && null != info.groups.get(0)
                    && null != info.groups.get(0).items && info.groups.get(0).items.size() > 0) {
                record.imgHorizentalUrl = info.groups.get(0).items.get(0).imgUrl;
            } else {
                record.imgHorizentalUrl = info.icon2;
            }
            record.tagIconCode = info.subscriptCode;
            record.tagIconUrl = info.subscriptUrl;
            record.subType = info.contentType;
            record.type = "subject";
            record.programUpdateTime = info.updateInfo;
            record.isSubjectAddFlag = isSubjectAdd;
            record.dataSource = info.dataSource;
            // 栏目处理
            if (1 == info.isColumn) {
                // Replaces the "subject" type set above when the subject is flagged as a column.
                record.type = "column";
            }
        }

        return record;
    }

    /**
     * Each ad's index is its target position in the merged list, counting earlier ads too.
     * Contents are copied until the list reaches that index, then the ad is appended; an ad whose
     * index is already passed is dropped once the list is non-empty. E.g. contents A,B,C,D with ad
     * indexes 1 and 3 give A,ad1,B,ad2,C,D, while indexes 2 and 2 give A,B,ad1,C,D. adItems may be
     * null; items must not be.
     */
    public static ArrayList<RouterInfo> mergeAdItems(ArrayList<SequenceAdItemStruct> adItems,
                                                    ArrayList<RouterInfo> items) {
        ArrayList<RouterInfo> infos = new ArrayList<>();
        ConcurrentLinkedQueue<SequenceAdItemStruct> adItemQueue = new ConcurrentLinkedQueue<>();
        ConcurrentLinkedQueue<RouterInfo> routerInfos = new ConcurrentLinkedQueue<>();
        if (null != adItems) {
            adItemQueue.addAll(adItems);
        }
        routerInfos.addAll(items);
        // Stops when either queue empties, so ads still queued after the contents run out are not
        // added.
        while (!adItemQueue.isEmpty() && !routerInfos.isEmpty()) {
            SequenceAdItemStruct adItem = adItemQueue.poll();
            boolean hasAdd = false;
            int size = infos.size();
            // 先填充内容直到广告指定的位置,除非后面的内容不够
            for (; size < adItem.index && !routerInfos.isEmpty(); ++size) {
                infos.add(routerInfos.poll());
                hasAdd = true;
            }
            // 本轮未填充内容且列表非空时,跳过当前广告项
            if (!hasAdd && infos.size() != 0) {
                continue;
            }
            // Also reached while the list is empty, so an ad with index 0 goes first.
            infos.add(toAdItem(adItem));
        }
        if (!routerInfos.isEmpty()) {
            infos.addAll(routerInfos);
        }
        return infos;
    }

    /**
     * Null or empty types count as not live.
     */
    public static boolean isLiveContentType(String type) {
        if (!TextUtils.isEmpty(type)) {
            return "webcast".equals(type) ||
                    "vodlive".equals(type) ||
                    "sportlive".equals(type);
        }
        return false;
    }

    public static RouterInfo toAdItem(SequenceAdItemStruct adItem) {
        RouterInfo item = new RouterInfo();
        // The numeric owner id becomes a string sid by concatenation.
        item.sid = "" + adItem.adOwnerId; // 广告 sid
        item.contentType = "ad_video";
        item.imgUrl = adItem.adCreativeUrlPic == null ? "" : adItem.adCreativeUrlPic;
        item.desc = ""; // 广告 desc
        item.title = ""; // 广告 item 标题
        if (null != adItem.metaData) {
            item.title = adItem.metaData.recommendInfo;
        }
        item.adVideoUrl = adItem.adCreativeUrlVideo;
        // An empty ad source falls back to "adsource", so play sources built from this item carry
        // a non-empty name.
        item.adSource = TextUtils.isEmpty(adItem.adSource) ? "adsource" : adItem.adSource;
        item.adItem = adItem;
        return item;
    }

    public static boolean isSupportedMode(int mode) {
        // 兼容模式1跟模式2
        return (1 == mode || 2 == mode);
    }
}
