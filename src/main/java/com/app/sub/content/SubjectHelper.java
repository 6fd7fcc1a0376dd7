/*
 * Static helpers for the subject page: drawing a QR code bitmap, turning router items into
 * play-info lists, routing a chosen item by its link type, and building a history record from a
 * subject. toPlayInfoList feeds routeToSubjectItem, which for some link types registers the
 * converted list as a one-page play list before routing. Subject data and background ad entries
 * are read from, and removed from, two maps in the core storage manager's memory data under fixed
 * keys. The class keeps no state of its own; the remaining methods find indexes, test content
 * types and tidy time text.
 */
package com.app.sub.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.helper.vodPlayList.CachePlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.lib.ad.subject.BgAdItemStruct;
import com.lib.app.model.AppConstants;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.app.kids.program.RecordDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 专题页相关工具类
 */
public class SubjectHelper {

    /**
     * Encodes content as a QR code at a requested 300 by 300 size with a 1-module margin, then
     * copies each matrix cell into a pixel array, dark cells black and light cells white. Width
     * and height come from the returned matrix, and a WriterException from the encoder is passed
     * on to the caller.
     */
    public static Bitmap createQrCode(String content) throws WriterException {
        //生成二维码
        Hashtable hints = new Hashtable();
        hints.put(EncodeHintType.MARGIN, 1);

        BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300, hints);
        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();
        // Row-major buffer: cell (x, y) goes to index y * w + x, so with w = 300 the cell (2, 1)
        // is index 302.
        int[] data = new int[w * h];

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (bitMatrix.get(x, y))
                    data[y * w + x] = 0xff000000;    //黑色块
                else
                    data[y * w + x] = 0xffffffff;    //白色块
            }
        }
        // RGB_565 has no alpha channel, so the opaque alpha byte of each pixel is dropped; black
        // and white are both representable in this format.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(data, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Builds one BasePlayInfo per router item, in the same order; a null list gives null and an
     * empty list gives an empty list. The link type picks the ids and may override the content
     * type: 27 and 29 become webcast, 7 live and 33 sportlive, each with the link value as sid.
     * Type 96 takes pid from parentSid, sid from the link value and an empty vid; 95 clears pid
     * and sid and puts the link value in vid. Any other type keeps the item's own content type and
     * sets no ids.
     */
    public static List<IPlayInfo> toPlayInfoList(List<AppConstants.RouterInfo> routerInfoList) {
        if (routerInfoList == null) {
            return null;
        }
        List<IPlayInfo> playInfoList = new ArrayList<>();
        BasePlayInfo playInfo;
        for (AppConstants.RouterInfo routerInfo : routerInfoList) {
            playInfo = new BasePlayInfo();
            String contentType = routerInfo.contentType;
            if (routerInfo.linkType == 27
                    || routerInfo.linkType == 29) {
                playInfo.setSid(routerInfo.linkValue);
                contentType = "webcast";
            } else if (7 == routerInfo.linkType) {
                playInfo.setSid(routerInfo.linkValue);
                contentType = "live";
            } else if (33 == routerInfo.linkType) {
                playInfo.setSid(routerInfo.linkValue);
                contentType = "sportlive";
            } else if (96 == routerInfo.linkType) {
                playInfo.setPid(routerInfo.parentSid);
                playInfo.setSid(routerInfo.linkValue);
                playInfo.setVid("");
            } else if (95 == routerInfo.linkType) {
                playInfo.setPid("");
                playInfo.setSid("");
                playInfo.setVid(routerInfo.linkValue);
            }
            playInfo.setContentType(contentType);
            playInfo.setTitle(routerInfo.title);
            playInfo.setImgUrl(routerInfo.imgUrl);
            playInfo.setAlgorithmType(routerInfo.alg);
            playInfo.setModuleCode(routerInfo.biz);
            playInfo.setProductCode(routerInfo.productCode);
            playInfo.setProductName(routerInfo.productName);
            playInfo.setMarkCode(routerInfo.markCode);
            playInfo.playingStatus = routerInfo.playingStatus;
            // Tested against the possibly overridden content type, so only items whose link type
            // kept their own ad_video type get an ad source, and only when the ad url is not
            // empty.
            if ("ad_video".equals(contentType)) {
                if (!TextUtils.isEmpty(routerInfo.adUrl)) {
                    PlaySource adPlaySource = new PlaySource();
                    adPlaySource.setSource(routerInfo.adSource);
                    adPlaySource.setUrl(routerInfo.adUrl);
                    playInfo.getPlayList().add(adPlaySource);
                }
            }
            // Items without sequence ad data get null expand data rather than an empty map.
            if (routerInfo.adSequenceData != null) {
                //序列广告播放数据传递
                Map<String, Object> expandData = new HashMap<>();
                expandData.put("subject.sequence.ad.key", routerInfo.adSequenceData);
                playInfo.setExpandData(expandData);
            } else {
                playInfo.setExpandData(null);
            }
            playInfoList.add(playInfo);
        }
        return playInfoList;
    }

    /**
     * 路由到专题内容区的子项
     */
    public static void routeToSubjectItem(Context context, AppConstants.ProgramInfo subjectInfo, ArrayList<AppConstants.RouterInfo> subjectItems, AppConstants.RouterInfo item, int selectPosition, int templateType) {

        // A null item does nothing. Otherwise the link type picks the route: 1 and 95 start
        // playback, while 96, 4, 12 and 27 each send their own fields. Any other type falls to the
        // default, which sends the same fields as 96.
        if (item == null) {
            return;
        }

        switch (item.linkType) {
            case 1: {
                // 播放视频
                PlayData.Builder builder = new PlayData.Builder();
                builder.sid(item.sid);
                builder.contentType(item.contentType);
                builder.linkType(1);

                // With template type 1, the whole item list is registered as the play list, and
                // the player is opened through link type 100033 at the selected position.
                if (templateType == 1) {
                    builder.playIndex(selectPosition);

                    PlayInfoCenter.registPlayListHelper(CachePlayListHelper.getInstanceByOnePage(toPlayInfoList(subjectItems)), true);

                    AppRouterUtil.routerTo(context, new BasicRouterInfo.RouterInfoBuilder()
                            .setLinkType(100033)
                            .setContentType(item.contentType)
                            .setSid(item.sid)
                            .setPlayDataInfo(PlayData.UrlParser.toUri(builder.create()))
                            .build());
                } else {
                    // For other templates, playback starts at 0 and no list is registered unless
                    // the subject's mode is 4. In that case the index and list are set as for
                    // template 1, but the route still uses link type 1 and also carries the link
                    // value.
                    int playIndex = 0;
                    if (subjectInfo != null && subjectInfo.mode == 4) {
                        playIndex = selectPosition;

                        PlayInfoCenter.registPlayListHelper(CachePlayListHelper.getInstanceByOnePage(toPlayInfoList(subjectItems)), true);
                    }
                    builder.playIndex(playIndex);
                    AppRouterUtil.routerTo(context, new BasicRouterInfo.RouterInfoBuilder()
                            .setLinkType(1)
                            .setContentType(item.contentType)
                            .setSid(item.sid)
                            .setLinkValue(item.linkValue)
                            .setPlayDataInfo(PlayData.UrlParser.toUri(builder.create()))
                            .build());
                }
                break;
            }
            case 95: {
                // 播放视频
                PlayData.Builder builder = new PlayData.Builder();
                builder.vid(item.linkValue);
                builder.linkType(item.linkType);
                builder.contentType(item.contentType);
                // toPlayInfoList keeps one entry per item in the same order, so selectPosition
                // points at the same item in the registered list.
                PlayInfoCenter.registPlayListHelper(CachePlayListHelper.getInstanceByOnePage(toPlayInfoList(subjectItems)), true);
                builder.playIndex(selectPosition);
                AppRouterUtil.routerTo(context, new BasicRouterInfo.RouterInfoBuilder()
                        .setLinkType(item.linkType)
                        .setContentType(item.contentType)
                        .setLinkValue(item.linkValue)
                        .setPlayDataInfo(PlayData.UrlParser.toUri(builder.create()))
                        .build());
                break;
            }
            case 96: {
                AppRouterUtil.routerTo(context, new BasicRouterInfo.RouterInfoBuilder()
                        .setLinkType(item.linkType)
                        .setContentType(item.contentType)
                        .setParentSid(item.parentSid)
                        .setLinkValue(item.linkValue)
                        .build());
                break;
            }
            case 4:
                AppRouterUtil.routerTo(context, new BasicRouterInfo.RouterInfoBuilder()
                        .setLinkType(4)
                        .setLinkValue(item.linkValue)
                        .setDataSource(item.dataSource)
                        .setSelectSid(item.selectSid)
                        .build());
                break;
            // Case 12 sends the item's link value as the sid, not as a link value.
            case 12:
                AppRouterUtil.routerTo(context, new BasicRouterInfo.RouterInfoBuilder()
                        .setLinkType(12)
                        .setSid(item.linkValue)
                        .build());
                break;
            // Live items are routed by sid with both live types; unlike most other cases, no link
            // value or content type is sent.
            case 27: {
                BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
                builder.setLinkType(27);
                builder.setSid(item.sid);
                builder.setLiveType(item.liveType);
                builder.setLiveType2(item.liveType2);
                AppRouterUtil.routerTo(context, builder.build());
                break;
            }
            default: {
                AppRouterUtil.routerTo(context, new BasicRouterInfo.RouterInfoBuilder()
                        .setLinkType(item.linkType)
                        .setContentType(item.contentType)
                        .setParentSid(item.parentSid)
                        .setLinkValue(item.linkValue)
                        .build());
                break;
            }
        }
    }

    /**
     * 转换专题收藏记录信息
     */
    public static RecordDb.HistoryRecord toSubjectInfo(AppConstants.ProgramInfo info, boolean isSubjectAddFlag) {
        // Returns null for a null subject. Otherwise it copies the code, title, link value and
        // icons into a new record typed subject, or column when isColumn is 1.
        if (info == null) {
            return null;
        }
        RecordDb.HistoryRecord history = new RecordDb.HistoryRecord();
        history.sid = info.code;
        history.title = info.title;
        history.linkData = info.linkValue;
        history.imgUrl = info.icon1;
        //'图片地址（横图），为空时取第一个子项的图片
        if (TextUtils.isEmpty(info.icon2) && 2 == info.mode
                && null != info.groups && info.groups.size() > 0 && null != info.groups.get(0)
                && null != info.groups.get(0).items && info.groups.get(0).items.size() > 0) {
            // Reached only when icon2 is empty, mode is 2 and the first group's item list has at
            // least one entry.
            history.imgHorizentalUrl = info.groups.get(0).items.get(0).imgUrl;
        } else {
            // Used whenever any of those checks fails, so an empty icon2 stays empty outside mode
            // 2.
            history.imgHorizentalUrl = info.icon2;
        }
        //'标签ICONCODE
        history.tagIconCode = info.subscriptCode;
        //'标签ICON
        history.tagIconUrl = info.subscriptUrl;
        history.subType = info.contentType;
        //'专题
        history.type = "subject";
        //节目上次更新时间
        history.programUpdateTime = info.updateInfo;
        //是否专辑添加标识
        history.isSubjectAddFlag = isSubjectAddFlag;
        //数据访问源
        history.dataSource = info.dataSource;
        //专栏
        if (1 == info.isColumn) {
            // Overrides the subject type set above, so this check decides the final type.
            history.type = "column";
        }
        return history;
    }

    /**
     * 专题是否有数据
     */
    public static boolean hasSubjectItems(AppConstants.ProgramInfo subjectInfo) {
        // Only the first group is checked, so a subject whose first group has no items counts as
        // empty even if later groups hold some.
        return subjectInfo != null && subjectInfo.groups != null && subjectInfo.groups.size() > 0 && subjectInfo.groups.get(0).items != null && subjectInfo.groups.get(0).items.size() > 0;
    }

    /**
     * Returns the memory data stored under com.app.sub.subjectinfo cast to a map, or null when
     * nothing is stored there; the lookup and removal helpers below go through it.
     */
    public static Map<String, Object> getSubjectInfoCache() {
        Object subjectInfoMap = CoreInitializer.getStorageManager().getMemoryData("com.app.sub.subjectinfo");
        return subjectInfoMap != null ? (Map<String, Object>) subjectInfoMap : null;
    }

    /**
     * Null when the cache is missing or has no entry for sid.
     */
    public static AppConstants.ProgramInfo getSubjectInfo(String sid) {
        AppConstants.ProgramInfo subjectInfo = null;
        Map<String, Object> subjectInfoMap = getSubjectInfoCache();
        if (null != subjectInfoMap) {
            subjectInfo = (AppConstants.ProgramInfo) subjectInfoMap.get(sid);
        }
        return subjectInfo;
    }

    public static void removeSubjectInfo(String sid) {
        Map<String, Object> subjectInfoMap = getSubjectInfoCache();
        // A missing cache or an empty sid leaves the map untouched.
        if (null != subjectInfoMap && !TextUtils.isEmpty(sid)) {
            subjectInfoMap.remove(sid);
        }
    }

    /**
     * Same pattern as the subject cache, for background ad entries under com.app.sub.bg.ad.
     */
    public static Map<String, Object> getBgAdCache() {
        Object subjectInfoMap = CoreInitializer.getStorageManager().getMemoryData("com.app.sub.bg.ad");
        return subjectInfoMap != null ? (Map<String, Object>) subjectInfoMap : null;
    }

    public static BgAdItemStruct getBgAdInfo(String sid) {
        BgAdItemStruct struct = null;
        Map<String, Object> bgAdMap = getBgAdCache();
        if (null != bgAdMap) {
            struct = (BgAdItemStruct) bgAdMap.get(sid);
        }
        return struct;
    }

    public static void removeBgAdInfo(String sourceId) {
        Map<String, Object> bgAdInfoMap = getBgAdCache();
        if (null != bgAdInfoMap && !TextUtils.isEmpty(sourceId)) {
            bgAdInfoMap.remove(sourceId);
        }
    }

    /**
     * Returns the index of the first item whose link value equals linkValue. No match, an empty
     * linkValue or a null list all give 0, the same as a match on the first item. For example,
     * with link values [a, b, b], b gives 1 and c gives 0.
     */
    public static int indexOfLinkValue(String linkValue, List<AppConstants.RouterInfo> items) {
        int result = 0;
        if (TextUtils.isEmpty(linkValue) || items == null) return result;

        for (int i = 0; i < items.size(); i++) {
            if (linkValue.equals(items.get(i).linkValue)) {
                return i;
            }
        }

        return result;
    }

    /*
    判断是否是直播呢类型
     */
    public static boolean isLiveContentType(String contentType) {
        // Only these three exact strings match, and null gives false; the plain live type that
        // toPlayInfoList sets for link type 7 is not among them.
        return "webcast".equals(contentType) ||
                "vodlive".equals(contentType) ||
                "sportlive".equals(contentType);
    }


    /**
     * 截掉“00分”及其后的内容，并把“00点”改为“0点”
     */
    public static String normalizeTimeText(String title) {
        // The cut ends two characters before the first 分. For example, 20点00分开播 has 分 at index 5,
        // so substring(0, 3) leaves 20点. The second step then turns 00点30分 into 0点30分.
        if (!TextUtils.isEmpty(title) && title.contains("00分")) {
            int index = title.indexOf("分");
            title = title.substring(0, index - 2);
        }
        if (!TextUtils.isEmpty(title) && title.contains("00点")) {
            return title.replace("00点", "0点");
        }
        return title;
    }

}
