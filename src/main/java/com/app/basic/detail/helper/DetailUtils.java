/*
 * Static helpers for the program detail screen. They join string lists, read image sizes out of
 * URL file names, and map a detail response onto a history record. They also parse recommendation
 * cards from JSON, spell digit strings as Chinese numerals and choose episode badge images. No
 * method reads or writes shared fields. toChineseNumeral is the entry point for numerals: it
 * splits off the last four digits so toChineseWanNumber spells the higher part and toChineseNumber
 * the rest, then joins the two.
 */
package com.app.basic.detail.helper;

import android.text.TextUtils;
import android.view.View;

import com.app.basic.detail.model.DetailCard;
import com.app.basic.detail.model.ProgramDetailInfo;
import com.app.basic.detail.model.EpisodeInfo;
import com.app.kids.program.RecordDb.HistoryRecord;
import com.lib.app.model.AppConstants;
import com.lib.service.Logger;
import com.lib.share.AppShareManager;
import com.lib.util.CollectionUtils;
import com.lib.view.widget.NetFocusImageView;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class DetailUtils implements AppConstants.Categories {
    private static final String TAG = "DetailUtils";
    /**
     * Alphabet of 62 characters; generateRandomCode picks each output character from it by a
     * random index in [0, 62).
     */
    public static final String ALPHANUMERIC_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";

    private static String cachedTitle;
    private static String cachedValue;


    public DetailUtils() {
    }

    /**
     * 保存数据
     * @param key
     * @param val
     */
    public static void saveDetailInfo(String key, String val) {
        // The key handed to Logger is the caller's key with the prefix "DetailInfo-", e.g. key
        // "sid" is stored as "DetailInfo-sid".
        Logger.getInstance().save(
            new StringBuffer().append("DetailInfo").append("-").append(key).toString(), val);
    }

    /**
     * 删除数据
     * @param str
     * @param key
     */
    public static void removeDetailInfo(String str, String key) {
        // Uses the same "DetailInfo-" prefix as saveDetailInfo on the first argument; the second
        // argument is passed through unchanged.
        Logger.getInstance().remove(
            new StringBuffer().append("DetailInfo").append("-").append(str).toString(), key);
    }

    /**
     * 将列表中的的字符串作为类型显示，以空格作为默认的分割符合
     *
     * @return
     */
    public static String joinStrings(List<String> list) {
        // Passing an empty separator makes joinWithSeparator fall back to a single space.
        return joinWithSeparator(list, "");
    }

    /**
     * 将列表中的的字符串作为类型显示,去掉最后多余的分割符
     * @param list，字符串列表
     * @param split，字符串间的分割符合
     * @return
     */
    public static String joinWithSeparator(List<String> list, String split) {
        // Stays null when the list is null or empty, so callers get null rather than "" in that
        // case.
        String ret = null;
        if (list != null && list.size() > 0) {
            // A null or empty separator is replaced by one space.
            if (TextUtils.isEmpty(split)) {
                split = " ";
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                // Empty or null entries are skipped. The separator follows every kept entry except
                // the one at the last index, so ["a", "", "b"] with "," gives "a,b".
                if (!TextUtils.isEmpty(list.get(i))) {
                    builder.append(list.get(i));
                    if (i < list.size() - 1) {
                        builder.append(split);
                    }
                }
            }
            // Trimming removes the trailing space left when the default separator follows the
            // final kept entry.
            ret = builder.toString().trim();
        }
        return ret;
    }

    /**
     * 从图片url中获取图片宽度和高度
     * @param url
     */
    public static int[] parseSmallIconSize(String url) {
        // Falls back to 54 by 30 when the URL carries no size.
        return parseIconSize(url, 54, 30);
    }

    /**
     * 从图片url中获取图片宽度和高度
     * @param url
     */
    public static int[] parseLargeIconSize(String url) {
        // Falls back to 81 by 66 when the URL carries no size.
        return parseIconSize(url, 81, 66);
    }

    /**
     * 从图片url中获取图片宽度和高度
     * @param url
     */
    public static int[] parseIconSize(String url, int defW, int defH) {
        // Starts from the defaults and overwrites them only when the file name ends in "_<w>x<h>"
        // before the last dot. For "pic_120x90.png", the segment after the last "_" is "120x90",
        // so the result is [120, 90].
        int sizeArray[] = new int[]{defW, defH};
        try {
            if (!TextUtils.isEmpty(url) && url.contains(".")) {
                String bi = url.substring(0, url.lastIndexOf("."));
                if (!TextUtils.isEmpty(bi) && bi.contains("_")) {
                    String sizeStr = bi.substring(bi.lastIndexOf("_") + 1);
                    String[] size = sizeStr.split("x");
                    if (size != null && 2 == size.length) {
                        // Any exception, such as a non-numeric part, is swallowed. Entries already
                        // written stay and the rest keep their defaults.
                        sizeArray[0] = Integer.parseInt(size[0]);//缩略图宽度
                        sizeArray[1] = Integer.parseInt(size[1]);//缩略图高度
                    }
                }
            }
        } catch (Exception e) {
        }
        return sizeArray;
    }

    /**
     * 判断列表是否为空，集合的空指针也认为是空
     * @param list
     * @param <T>
     * @return
     */
    public static <T> boolean isListEmpty(List<T> list) {
        return (null == list || 0 == list.size());
    }

    /**
     * 随机生成二维码的内容，15位字母数字
     *
     * @return
     */
    public static String generateRandomCode() {
        // Builds a 15-character string from ALPHANUMERIC_CHARS using a new Random for each call.
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 15; ++i) {
            sb.append(ALPHANUMERIC_CHARS.charAt(random
                    .nextInt(ALPHANUMERIC_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 一些详情页接口返回的字段和历史中字段不一样。移到历史记录之前，需要做转换
     * @param detailInfo
     * @return
     */
    public static HistoryRecord toVideoInfo(ProgramDetailInfo detailInfo, String vipCode) {
        // A null detail gives a null record, so callers must check before storing it.
        if (null == detailInfo) {
            return null;
        }

        HistoryRecord videoInfo = new HistoryRecord();
        videoInfo.linkData = "";
        videoInfo.episodeSidList = "";
        videoInfo.duration = detailInfo.duration;//总时长
        videoInfo.sid = detailInfo.sid;
        videoInfo.title = detailInfo.title;
        videoInfo.score = detailInfo.doubanScore;
        videoInfo.imgUrl = detailInfo.verticalIcon;//图片地址
        videoInfo.updateEpisode = detailInfo.validEpisode;//更新到集
        videoInfo.episodeCount = "" + detailInfo.episodeCount;
        videoInfo.type = detailInfo.contentType;//内容类型
        // A freshly built record starts with no viewing progress: zero watched duration, no viewed
        // episode, not offline and not finished.
        videoInfo.viewDuration = 0;
        videoInfo.viewEpisode = "";
        videoInfo.offLineFlag = false;//下线标记
        videoInfo.playOver = false;
        videoInfo.tagCode = vipCode;//会员标记

        //本地续播的集数
        videoInfo.browseEpisode = detailInfo.validEpisode;
        videoInfo.markCode = detailInfo.markCode;
        // The insertion time is the current wall-clock time in milliseconds.
        videoInfo.addDateTime = System.currentTimeMillis();
        return videoInfo;
    }

    /**
     * 从json对象中解析出推荐
     * @param jo
     * @return
     */
    public static DetailCard parseItem(org.json.JSONObject jo) {
        // jo must not be null. Absent keys read as empty strings, or 0 for linkType.
        DetailCard item = new DetailCard();
        item.title = jo.optString("title");
        item.imgUrl = jo.optString("imgUrl");//图片地址
        // When "imgUrl" is empty, the vertical icon is used instead.
        if (TextUtils.isEmpty(item.imgUrl)) {
            item.imgUrl = jo.optString("verticalIcon");//竖向图片URL
        }
        item.tagIconCode = jo.optString("tagIconCode");//图标类型
        item.sid = jo.optString("sid");
        item.score = jo.optString("score", "");//评分
        // A score starting with "0", such as "0.0", is blanked. A four-character score is cut to
        // three, so "8.75" becomes "8.7".
        if (item.score.startsWith("0")) {
            item.score = "";
        } else if (4 == item.score.length()) {
            item.score = item.score.substring(0, 3);
        }
        item.contentType = jo.optString("contentType");
        item.linkType = jo.optInt("linkType");
        item.linkValue = jo.optString("linkValue");
        item.markCode = jo.optString("markCode");
        item.productCode = jo.optString("productCode");
        item.jumpParameter = jo.optString("jumpParameter");
        item.packageName = jo.optString("packageName");
        item.parentSid = jo.optString("parentSid");
        return item;
    }

    /**
     * Spells the digits above the last four, ending in "万". For "12" it gives "一十二万". A trailing
     * zero gives "...万零" so that toChineseNumeral can drop the "零" if the lower part begins with
     * one. Each char must be a digit, otherwise parseInt throws.
     */
    public static String toChineseWanNumber(String s) {
        // Set to 1 while inside a run of zeros, so a run such as "00" emits only one "零".
        char notIsZeroFlag = 0;
        String ret = "";
        int len = s.length();
        for (int i = 0; i < len - 1; i++) {
            String numPos = s.substring(i, i + 1);
            int num = Integer.parseInt(numPos);
            if (num == 0) {
                if (notIsZeroFlag == 1) {
                    notIsZeroFlag = 1;
                    continue;
                } else {
                    notIsZeroFlag = 1;
                    ret = ret.concat("零");
                    continue;
                }
            } else {
                notIsZeroFlag = 0;
            }
            String numDes = "零一二三四五六七八九".substring(num, num + 1);
            // The unit is chosen by distance from the end (len - i), so the input may have at most
            // five digits. Longer input throws StringIndexOutOfBoundsException.
            String numRadio = "零个十百千亿".substring(len - i, len - i + 1);
            ret = ret.concat(numDes).concat(numRadio);
        }
        String lastNum = s.substring(len - 1, len);
        int lastNumDes = Integer.parseInt(lastNum);
        if (lastNumDes != 0) {
            String lastNumDess = "零一二三四五六七八九".substring(lastNumDes, lastNumDes + 1);
            ret = ret.concat(lastNumDess) + "万";
        } else {
            if (notIsZeroFlag == 1) { // 上一个为零
                // When the number ends in a zero run, the "零" already emitted is removed before
                // "万零" is appended, so "10" gives "一十万零" rather than a doubled "零".
                ret = ret.substring(0, ret.length() - 1) + "万零";
            } else {
                ret = ret + "万零";
            }
        }
        return ret;
    }

    /**
     * Spells up to four digits without a myriad unit. For "1203", the loop gives "一千二百零" and the
     * last digit adds "三". s must be non-empty and all digits, since the last-digit step indexes s
     * at len - 1.
     */
    public static String toChineseNumber(String s) {
        char notIsZeroFlag = 0;
        String ret = "";
        int len = s.length();
        for (int i = 0; i < len - 1; i++) {
            String numPos = s.substring(i, i + 1);
            int num = Integer.parseInt(numPos);
            if (num == 0) {
                if (notIsZeroFlag == 1) {
                    notIsZeroFlag = 1;
                    continue;
                } else {
                    notIsZeroFlag = 1;
                    ret = ret.concat("零");
                    continue;
                }
            } else {
                notIsZeroFlag = 0;
            }
            String numDes = "零一二三四五六七八九".substring(num, num + 1);
            // len - i ranges from 2 to 4 inside the loop, selecting 十, 百 or 千. A fifth digit would
            // index past the string and throw.
            String numRadio = "零个十百千".substring(len - i, len - i + 1);
            ret = ret.concat(numDes).concat(numRadio);
        }
        String lastNum = s.substring(len - 1, len);
        int lastNumDes = Integer.parseInt(lastNum);
        if (lastNumDes != 0) {
            String lastNumDess = "零一二三四五六七八九".substring(lastNumDes, lastNumDes + 1);
            ret = ret.concat(lastNumDess);
        } else {
            // A trailing zero run would leave a dangling "零": "1000" builds "一千零", which is cut
            // back to "一千". An all-zero input such as "0000" becomes "".
            if (notIsZeroFlag == 1) { // 上一个为零
                ret = ret.substring(0, ret.length() - 1);
            }
        }
        // A leading "一十" is shortened to "十", so "10" gives "十" and "15" gives "十五".
        if (ret.startsWith("一十")) {
            return ret.substring(1);
        } else {
            return ret;
        }
    }

    //超过4位时拆成万以上部分和末4位分别转换，4位以内直接转换
    public static String toChineseNumeral(String s) {
        // Null or empty input gives "" instead of a numeral.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        String ret = s.trim();
        // Leading zeros are stripped but one digit is kept, so "007" becomes "7" and "000" becomes
        // "0", which is handled as "零".
        while (ret.startsWith("0") && ret.length() > 1) {
            ret = ret.substring(1);
        }
        if (ret.equals("0")) {
            ret = "零";
        } else {
            // On any exception, such as non-digit characters or more than nine digits, ret keeps
            // the trimmed, zero-stripped input.
            try {
                int len = ret.length();
                if (len > 4) {
                    String millons = ret.substring(0, len - 4);
                    String lastFour = ret.substring(len - 4, len);
                    String millonWord = toChineseWanNumber(millons);
                    String lastFourWord = toChineseNumber(lastFour);
                    // Avoids a doubled "零" across the split. For "100005", the upper part gives
                    // "一十万零" and the lower part "零五"; both sides show "零", so one is dropped,
                    // giving "一十万零五". An empty lower part, as for "0000", counts as "零", so
                    // "100000" gives "一十万".
                    String lastWord = millonWord.substring(millonWord.length() - 1, millonWord.length());
                    String preWord = lastFourWord.isEmpty() ? "零" : lastFourWord.substring(0, 1);
                    if (lastWord.equals(preWord)) {
                        millonWord = millonWord.substring(0, millonWord.length() - 1);
                    }
                    ret = millonWord + lastFourWord;
                } else {
                    ret = toChineseNumber(ret);
                }
            } catch (Exception e) {
            }
        }

        return ret;
    }

    /**
     * 大于等于50%的章节含有图片
     *
     * @return
     */
    public static boolean hasEnoughImages(ProgramDetailInfo info) {
        // The threshold applies only when layoutType is 0. A null info, another layout or no
        // episodes leaves both counts at 0, and 0 >= 0 makes the result true.
        boolean enough = false;
        int containImgCount = 0;
        int totalCount = 0;
        if (info != null && info.layoutType == 0) {
            if (info.episodes != null && info.episodes.size() > 0) {
                totalCount = info.episodes.size();
                for (EpisodeInfo episodeInfo : info.episodes) {
                    if (!TextUtils.isEmpty(episodeInfo.horizontalIcon)) {
                        containImgCount++;
                    }
                }
            }
        }
        // Compares without division. For 5 episodes, 3 with icons gives 6 >= 5 and returns true; 2
        // with icons gives 4 >= 5 and returns false.
        if (containImgCount * 2 >= totalCount) {
            enough = true;
        }
        return enough;
    }

    /**
     * 加载章节图片
     *
     * @param imageView
     * @param episodeInfo
     */
    public static void loadEpisodeImage(NetFocusImageView imageView, EpisodeInfo episodeInfo) {
        // The view is hidden and emptied first, so it stays blank when neither lookup below yields
        // a URL.
        imageView.setVisibility(View.INVISIBLE);
        imageView.setImageDrawable(null);
        if (episodeInfo != null) {
            // The config value keyed by the episode's tagIconCode is tried first. Only when it is
            // empty does the markCode lookup run.
            String imageUrl = AppShareManager.getInstance().getConfigValue(episodeInfo.tagIconCode);
            if (!TextUtils.isEmpty(imageUrl)) {
                imageView.setVisibility(View.VISIBLE);
                imageView.displayImageOrClear(imageUrl);
            } else {
                if (!TextUtils.isEmpty(episodeInfo.markCode)) {
                    // The fallback runs only for a non-empty markCode and passes "detail_episode"
                    // as the second argument of getConfigValueOr.
                    imageUrl = AppShareManager.getInstance().getConfigValueOr(episodeInfo.markCode, "detail_episode");
                    if (!TextUtils.isEmpty(imageUrl)) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.displayImageOrClear(imageUrl);
                    }
                }
            }
        }
    }

    public static boolean hasEpisodes(ProgramDetailInfo info) {
        // info must not be null; only its episode list is checked for emptiness.
        return !CollectionUtils.isEmpty(info.episodes);
    }
}
