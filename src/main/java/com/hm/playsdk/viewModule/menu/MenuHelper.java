/*
 * Static helpers that read the current playback state from PlayInfoCenter and turn it into inputs
 * for the playback menu. getEpisodeLayout picks how episode items are laid out, and for variety,
 * documentary and kids content it defers to hasEpisodeImages. getSourceList and getDefinitionList
 * copy or convert the play params' sources and definition tags. numberDuplicateTitles rewrites
 * titles in place and is called by MenuBuilder on the source items.
 */
package com.hm.playsdk.viewModule.menu;

import android.text.TextUtils;

import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.util.DefinitionUtil;
import com.hm.playsdk.viewModule.menu.model.MenuConstants;
import com.hm.playsdk.viewModule.menu.model.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MenuHelper {
    /**
     * 获取当前内容详情中“选集”布局类型
     *      1.短视频列表类型，显示短视频布局
     *      2.存在布局类型，直接匹配
     *      3.不存在布局类型，判断类型是否为综艺、纪录片或少儿
     *          a.若为S集合，显示节目名称布局
     *          b.若为季集合，显示季集名称布局
     *          c.其他类型，显示普通集数布局
     */
    public static MenuConstants.ItemLayout getEpisodeLayout() {
        // Stays null when there is no play list helper, when the play info is not a VodPlayInfo,
        // when detailInfo is null, or when episodeStyle holds a value other than number, thumbnail
        // or text, so callers must accept a null layout.
        MenuConstants.ItemLayout mode = null;
        // 播放列表辅助对象不为空
        if (PlayInfoCenter.getPlayListHelper() != null) {
            PlayData playData = PlayInfoCenter.getPlayData();
            // 是否是短视频列表类型
            if (playData != null && playData.isShortListType()) {
                mode = MenuConstants.ItemLayout.UNIVERSAL_SHORT;
            } else if (PlayInfoCenter.getPlayInfo() instanceof VodPlayInfo) {
                VodPlayInfo vodPlayInfo = (VodPlayInfo) PlayInfoCenter.getPlayInfo();
                VodPlayInfo detailInfo = vodPlayInfo.detailInfo;
                // With no episodeStyle the content type decides. zongyi, jilu and kids use the
                // image ratio of the detail info: program layout when at least half the episodes
                // have images, title layout otherwise. Anything else gets the number layout.
                if (detailInfo != null) {
                    // 是否存在自定义布局类型
                    if (TextUtils.isEmpty(detailInfo.episodeStyle)) {
                        // 内容类型是否为综艺、纪录片或少儿 是 - 根据数据源判断为季集合或S集合；否 - 普通模式
                        if ("zongyi".equals(detailInfo.getContentType())
                                || "jilu".equals(detailInfo.getContentType())
                                || "kids".equals(detailInfo.getContentType())) {
                            // 是否存在图片，是 - S集，否 - 季集
                            if (hasEpisodeImages(detailInfo)) {
                                // S集
                                mode = MenuConstants.ItemLayout.UNIVERSAL_PROGRAM;
                            } else {
                                // 季集
                                mode = MenuConstants.ItemLayout.UNIVERSAL_TITLE;
                            }
                        } else {
                            // 普通集数
                            mode = MenuConstants.ItemLayout.UNIVERSAL_NUMBER;
                        }
                    } else if ("number".equals(detailInfo.episodeStyle)) {
                        // 数字
                        mode = MenuConstants.ItemLayout.UNIVERSAL_NUMBER;
                    } else if ("thumbnail".equals(detailInfo.episodeStyle)) {
                        // 节目
                        mode = MenuConstants.ItemLayout.UNIVERSAL_PROGRAM;
                    } else if ("text".equals(detailInfo.episodeStyle)) {
                        // 标题
                        mode = MenuConstants.ItemLayout.UNIVERSAL_TITLE;
                    }
                }
            }
        }
        return mode;
    }

    /**
     * 获取当前列表的视频源列表
     */
    public static List<PlaySource> getSourceList() {
        // A fresh list is returned even when the params or their items are null, so callers never
        // see null. It holds the same PlaySource references as the params.
        List<PlaySource> list = new ArrayList<>();
        // 视频源不为空
        if(PlayInfoCenter.getPlayParams() != null && PlayInfoCenter.getPlayParams().getItems() != null) {
            if(PlayInfoCenter.getPlayParams().getItems().size() > 0) {
                list.addAll(PlayInfoCenter.getPlayParams().getItems());
            }
        }
        return list;
    }

    /**
     * 获取当前列表的清晰度列表
     */
    public static List<PlayDefine.PrioritizedItem> getDefinitionList() {
        // Returns null rather than an empty list when there are no tags; buildDefinitionMenu skips
        // a null list.
        List<PlayDefine.PrioritizedItem> list = null;
        List<String> definitionList = PlayInfoCenter.getPlayParams().getTags();
        // 清晰度列表不为空
        if(definitionList != null && definitionList.size() > 0) {
            list = new ArrayList<>();
            PlayDefine.PrioritizedItem item;
            for(int i = 0; i < definitionList.size(); i++) {
                item = new PlayDefine.PrioritizedItem();
                // The tag is normalized first, and the stored url, display name and priority all
                // come from that normalized value. buildDefinitionMenu matches its url argument
                // against this field to mark the selected definition.
                item.url = DefinitionUtil.normalizeDefinition(definitionList.get(i));
                item.name = DefinitionUtil.toDisplayName(item.url);
                item.priority = DefinitionUtil.nameToCode(item.url);
                list.add(item);
            }
        }

        return list;
    }

    /**
     * 判断当前是否存在图片（列表对象含imgUrl个数不少于一半，认为存在图片；无可统计的列表时也视为存在）
     *
     * @param vodPlayInfo
     */
    public static boolean hasEpisodeImages(VodPlayInfo vodPlayInfo) {
        int haveImgsCount = 0;
        int size = 0;
        // The count walks episodeList while the total comes from getPlayList().size(). When the
        // info is null, isTimeItem is nonzero, or the play list is null or empty, both stay 0 and
        // the result is true.
        if (vodPlayInfo != null && vodPlayInfo.isTimeItem == 0 && vodPlayInfo.getPlayList() != null && vodPlayInfo.getPlayList().size() > 0) {
            for (IPlayInfo info : vodPlayInfo.episodeList) {
                haveImgsCount = !TextUtils.isEmpty(info.getImgUrl()) ? haveImgsCount + 1 : haveImgsCount;
            }
            size = vodPlayInfo.getPlayList().size();
        }
        // Integer form of "at least half": 3 images out of 5 gives 6 >= 5, which is true; 2 out of
        // 5 gives 4 >= 5, which is false.
        return haveImgsCount * 2 >= size;
    }

    // 为重复标题按出现顺序追加序号
    public static void numberDuplicateTitles(List<MenuItem> items) {
        // Maps each title to its item indexes, joined by commas in list order. getTitle never
        // returns null, so items without a title share the key "".
        Map<String, String> duplicateTitle = new HashMap<>();
        for (int i = 0; i < items.size(); i++) {
            String duplication = duplicateTitle.get(items.get(i).getTitle());
            if (duplication != null) {
                duplicateTitle.put(items.get(i).getTitle(), duplication + "," + i);
            } else {
                duplicateTitle.put(items.get(i).getTitle(), "" + i);
            }
        }
        Set<String> sets = duplicateTitle.keySet();
        for (String str : sets) {
            String matchs = duplicateTitle.get(str);
            // A title seen only once has no comma and keeps its text.
            if (matchs.indexOf(",") != -1) {
                String[] matchsArr = matchs.split(",");
                for (int i = 0; i < matchsArr.length; i++) {
                    int index = Integer.parseInt(matchsArr[i]);
                    String title = items.get(index).getTitle();
                    // Suffixes count from 1 in list order. For titles [A, B, A] the map holds A ->
                    // "0,2", so item 0 becomes A1 and item 2 becomes A2, while B is unchanged.
                    items.get(index).setTitle(title + (i + 1));
                }
            }
        }
    }

}
