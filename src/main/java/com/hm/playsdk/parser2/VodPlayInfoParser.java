/*
 * Turns a video-on-demand JSON response into an EventResult, using a list parse or a detail parse
 * chosen by the type fixed at construction. Both parses read their payload from "program" when
 * present, otherwise from "data". When "episodes" is missing or empty, both fill episodes from the
 * nested "monthGroup" arrays instead. The list parse reorders episodes by a sort flag kept in
 * memory under the program sid, or by the server's sort. The detail parse builds ordered play
 * sources through a lazily built alias map and a fixed priority list, reads and may change the
 * shared play data, and only fills episodes when no play source survives.
 */
package com.hm.playsdk.parser2;

import android.text.TextUtils;

import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.helper.vodPlayList.CachePlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.info.parser.AbstractPlayRequestParser;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.util.PlayUtil;
import com.lib.core.StorageInjection;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodPlayInfoParser extends AbstractPlayRequestParser
{
    private final String tag = "VodPlayInfoParser";

    public static final int TYPE_LIST = 1;

    public static final int TYPE_DETAIL = 0;

    /**
     * Set once by the constructor; a value other than TYPE_LIST or TYPE_DETAIL makes handResponse
     * fall through to the superclass.
     */
    private int parseType = TYPE_DETAIL;

    public VodPlayInfoParser(int parseType)
    {
        this.parseType = parseType;
    }

    @Override
    public EventResult<?> handResponse(JSONObject reader)
    {
        // Both parse methods catch their own exceptions and return code -1, so this handler only
        // sees failures raised outside their try blocks.
        try
        {
            if (parseType == TYPE_LIST)
                return parseList(reader);
            else if (parseType == TYPE_DETAIL)
                return parseDetail(reader);
        }
        catch (Exception e)
        {
            Logger.getInstance().log("play--", tag + " parse detail info error!");
            EventResult<VodPlayInfo> result = new EventResult<VodPlayInfo>();
            result.code = -1;
            result.msg = "JSON Paraser error " + e.getMessage();
            return result;
        }
        return super.handResponse(reader);
    }

    /**
     * Returns code 200 with a VodPlayInfo, or code -1 with the exception message if any step
     * throws, such as a missing payload or missing metadata.
     */
    private EventResult<VodPlayInfo> parseList(JSONObject obj)
    {
        EventResult<VodPlayInfo> result = new EventResult<VodPlayInfo>();
        try
        {
            VodPlayInfo item = new VodPlayInfo();

            JSONObject dataObj;
            if (obj.has("program"))
                dataObj = obj.optJSONObject("program");
            else
                dataObj = obj.optJSONObject("data");

            JSONObject metaObj = dataObj.optJSONObject("metadata");

            // optString gives "" for a missing key, so a missing or non-numeric episodeCount
            // throws NumberFormatException and fails the whole list parse; the detail parse uses
            // optInt and defaults to 0 instead.
            item.episodeCount = Integer.parseInt(metaObj.optString("episodeCount"));
            item.setSid(metaObj.optString("sid"));
            // In the list parse the pid comes from the same "sid" key; the detail parse reads
            // "parentSid".
            item.setPid(metaObj.optString("sid"));
            item.setTitle(metaObj.optString("title"));
            item.setContentType(metaObj.optString("contentType"));

            item.setImgUrl(metaObj.optString("icon1"));
            item.setProductCode(metaObj.optString("productCode"));
            item.setProductName(metaObj.optString("productName"));

            // 剧集排序相关字段
            item.episodeStyle = metaObj.optString("episodeStyle");
            item.isTimeItem = metaObj.optInt("isTimeItem");
            item.sort = metaObj.optString("sort");
            item.type = metaObj.optString("type");
            item.courseSubjectSid = metaObj.optString("courseSubjectSid");

            JSONArray episodeArr = dataObj.optJSONArray("episodes");
            item.episodeList = new ArrayList<IPlayInfo>();
            // With neither a non-empty "episodes" nor a "monthGroup" array, the month-group helper
            // receives null, throws, and the parse returns code -1.
            if (episodeArr != null && episodeArr.length() > 0)
            {
                addEpisodes(episodeArr, item.episodeList);
            }
            else
            // monthGroup
            {
                addMonthGroupEpisodes(dataObj.optJSONArray("monthGroup"), item.episodeList);
            }

            boolean isDescSort = "desc".equalsIgnoreCase(item.sort);// 判断是否是降序，true是降序，false是升序
            // Anything stored under the sid that is not a Boolean, including nothing at all, takes
            // the else branch.
            Object currentSortFlag = StorageInjection.getInstance().getMemoryData(item.sid);
            Logger.getInstance().log("play--", "Memory sort is positive : " + currentSortFlag + ", api sort : " + item.sort + ", isTimeItem : " + item.isTimeItem);
            if (currentSortFlag instanceof Boolean)
            {
                // Reverses exactly when the server sort and the stored flag disagree, reading true
                // as ascending: "desc" with true reverses, "asc" with true keeps the order, "desc"
                // with false keeps it, "asc" with false reverses.
                if (isDescSort != !((Boolean) currentSortFlag).booleanValue())
                {
                    Collections.reverse(item.episodeList);
                }
            }
            else
            {
                // Without a stored flag, time items (isTimeItem 1) keep the server order; other
                // items are reversed only when the sort is "desc".
                if (1 != item.isTimeItem)
                {
                    if (isDescSort)
                    {
                        Collections.reverse(item.episodeList);
                    }
                }
            }
            
            Logger.getInstance().log("play--", tag + " parse list OK!");
            result.code = 200;
            result.data = item;
        }
        catch (Exception e)
        {
            Logger.getInstance().log("play--", tag + " parse list error!");
            result.code = -1;
            result.msg = "JSON Paraser error " + e.getMessage();
        }
        return result;
    }

    /**
     * Appends one BasePlayInfo per array element in server order; a non-object element gives null
     * and throws, which fails the calling parse.
     */
    private void addEpisodes(JSONArray episodeArr, List<IPlayInfo> playInfoList)
    {
        JSONObject episodeObj;
        for (int i = 0; i < episodeArr.length(); i++)
        {
            episodeObj = episodeArr.optJSONObject(i);
            BasePlayInfo program = new BasePlayInfo();
            program.setSid(episodeObj.optString("sid"));
            program.setContentType(episodeObj.optString("contentType"));
            program.setTitle(episodeObj.optString("title"));
            program.setEpisode(episodeObj.optString("episode"));
            program.setImgUrl(episodeObj.optString("icon1"));
            program.setMarkCode(episodeObj.optString("markCode"));
            program.setProductCode(episodeObj.optString("productCode"));
            program.setProductName(episodeObj.optString("productName"));
            program.setTagIconCode(episodeObj.optString("tagIconCode"));
            // optInt defaults a missing status to 0 here, while month-group episodes default it to
            // 1.
            program.setChargeType(episodeObj.optInt("chargeType"));
            program.setStatus(episodeObj.optInt("status"));
            program.setTagIconCode(episodeObj.optString("tagIconCode"));
            // The index is the list size before insertion, so it records server order; a later
            // Collections.reverse in parseList moves entries without renumbering them.
            program.setPlayIndex(playInfoList.size());
            playInfoList.add(program);
        }
    }

    /**
     * Expects an array of arrays and flattens it group by group. Indices continue across groups,
     * so groups of 3 and 2 episodes get indices 0 to 4.
     */
    private void addMonthGroupEpisodes(JSONArray episodeArr, List<IPlayInfo> playinfoList)
    {
        for (int i = 0; i < episodeArr.length(); i++)
        {
            JSONArray secondArray = episodeArr.optJSONArray(i);
            for (int j = 0; j < secondArray.length(); j++)
            {
                // The cast throws ClassCastException for a non-object entry, and that ends the
                // whole parse with code -1.
                JSONObject episodeObj = (JSONObject) secondArray.opt(j);

                BasePlayInfo program = new BasePlayInfo();
                program.setSid(episodeObj.optString("sid"));
                program.setContentType(episodeObj.optString("contentType"));
                program.setTitle(episodeObj.optString("title"));
                program.setEpisode(episodeObj.optString("episode"));
                program.setImgUrl(episodeObj.optString("icon1"));
                program.setMarkCode(episodeObj.optString("markCode"));
                program.setProductCode(episodeObj.optString("productCode"));
                program.setProductName(episodeObj.optString("productName"));
                program.setTagIconCode(episodeObj.optString("tagIconCode"));
                program.setChargeType(episodeObj.optInt("chargeType"));
                program.setStatus(episodeObj.optInt("status", 1));
                program.setPlayIndex(playinfoList.size());
                playinfoList.add(program);
            }
        }
    }

    /**
     * A negative top-level status is returned as the data Integer without building an item or
     * setting the code. Otherwise returns code 200 with a VodPlayInfo, or code -1 on any
     * exception.
     */
    protected EventResult<Object> parseDetail(JSONObject obj)
    {
        EventResult<Object> result = new EventResult<Object>();
        try
        {
            int status = obj.optInt("status");
            if (status < 0)
            {
                result.data = status;
            }
            else
            {
                JSONObject dataObj;
                VodPlayInfo item = new VodPlayInfo();
                if (obj.has("program"))
                    dataObj = obj.optJSONObject("program");
                else
                    dataObj = obj.optJSONObject("data");

                JSONObject metaObj = dataObj.optJSONObject("metadata");
                item.isHD = metaObj.optInt("isHd");
                item.duration = metaObj.optInt("duration");

                item.episodeCount = metaObj.optInt("episodeCount");
                item.setEpisode(metaObj.optString("episode"));
                item.setSid(metaObj.optString("sid"));
                item.setPid(metaObj.optString("parentSid"));
                item.setContentType(metaObj.optString("contentType"));
                item.setTitle(metaObj.optString("title"));
                item.setProductCode(metaObj.optString("productCode"));
                item.setProductName(metaObj.optString("productName"));
                item.setMarkCode(metaObj.optString("markCode"));
                item.setImgUrl(metaObj.optString("icon1"));
                item.score = metaObj.optString("score");
                item.setChargeType(metaObj.optInt("chargeType"));
                item.type = metaObj.optString("type");
                item.courseSubjectSid = metaObj.optString("courseSubjectSid");

                // "mediaFiles" must be present, although it may be empty; if it is absent,
                // optJSONArray gives null, length() throws, and the parse returns -1.
                JSONArray playList = dataObj.optJSONArray("mediaFiles");
                if (playList.length() > 0)
                {
                    // Filtering is on here, so at most one source per alias reaches the play list.
                    item.getPlayList().addAll(parsePlayList(playList, false));
                }

                PlayData getCurrentPlayData = PlayInfoCenter.getPlayData();
                // Runs only when the shared play data is not already in combination or recommend
                // mode, has no play-list helper registered, and holds a recommend-list content
                // type. Registering the helper here makes the null check fail on later parses.
                if (getCurrentPlayData.getPlayMode() != PlayDefine.PlayMode.MODE_COMBINATION
                        && getCurrentPlayData.getPlayMode() != PlayDefine.PlayMode.MODE_RECOMMEND
                        && PlayInfoCenter.getPlayListHelper() == null
                        && PlayUtil.isRecommendListType(getCurrentPlayData.getContentType()))
                {
                    // Switches the shared play mode, then registers a one-page cached list holding
                    // only this program (sid, title, image). Only after that does it post the
                    // recommend-list message, so the helper exists when the message is handled.
                    getCurrentPlayData.changePlayMode(4);
                    List<IPlayInfo> playInfoList = new ArrayList<>();
                    BasePlayInfo firstInfo = new BasePlayInfo();
                    firstInfo.setSid(item.getSid());
                    firstInfo.setTitle(item.getTitle());
                    firstInfo.setImgUrl(item.getImgUrl());
                    playInfoList.add(firstInfo);
                    PlayInfoCenter.registPlayListHelper(CachePlayListHelper.getInstanceByOnePage(playInfoList));
                    WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.RECOMMEND_LIST_ID, "recommendItemList"));
                }
                // Episodes are read only when no playable source survived, for example when every
                // entry was a skipped pps or qiyi source.
                if (item.getPlayList() == null || item.getPlayList().size() <= 0)
                {
                    JSONArray episodeArr = dataObj.optJSONArray("episodes");
                    item.episodeList = new ArrayList<IPlayInfo>();
                    if (episodeArr != null && episodeArr.length() > 0)
                        addEpisodes(episodeArr, item.episodeList);
                    else
                        addMonthGroupEpisodes(dataObj.optJSONArray("monthGroup"), item.episodeList);

                }
                Logger.getInstance().log("play--", tag + " parse detail OK!");
                result.code = 200;
                result.data = item;
            }
        }
        catch (Exception e)
        {
            Logger.getInstance().log("play--", tag + " parse detail error!");
            result.code = -1;
            result.msg = "JSON Paraser error " + e.getMessage();
        }
        return result;
    }

    /**
     * Builds a new list on each call; an alias's position is its priority (qq is 0, tencent is 1
     * and so on). Aliases not in it get indexOf -1 and are treated as unknown.
     */
    private ArrayList<String> getSourceOrder()
    {
        String sourceOrder = "qq,tencent,tencent2,letv,sohu,qiyi,youku,56com,pptv,pps,fengxing,tudou";
        String[] aliasesArray = sourceOrder.split(",");
        ArrayList<String> retArr = new ArrayList<>();
        for (int i = 0; i < aliasesArray.length; i++)
        {
            retArr.add(aliasesArray[i]);
        }

        return retArr;
    }

    /**
     * Filled on the first parsePlayList call and reused for later calls on this parser instance.
     */
    private Map<String, String> sourceAliases = new HashMap<>();

    /**
     * Returns sources with an alias in the priority list, sorted by priority, followed by all
     * other sources in arrival order. When filtering is on, only the first source per alias, or
     * per raw key for unmapped sources, is kept. If an exception occurs, whatever was collected is
     * returned unsorted.
     */
    private ArrayList<PlaySource> parsePlayList(JSONArray mediaFiles, boolean disableSourceFilter)
    {
        ArrayList<PlaySource> list = new ArrayList<PlaySource>();

        try
        {
            PlaySource source;
            JSONObject sourceObj;

            ArrayList<String> usedAliases = new ArrayList<>();

            if (sourceAliases.size() <= 0)
            {
                sourceAliases = buildSourceAliases();
            }

            List<PlaySource> unknownSourceVideos = new ArrayList<PlaySource>();
            List<String> unknownSources = new ArrayList<String>();

            List<String> sourceOrder = getSourceOrder();

            int baiduyunIndex = -1;
            int baiduyunCount = 0;

            for (int i = 0; i < mediaFiles.length(); i++)
            {
                sourceObj = mediaFiles.optJSONObject(i);
                source = new PlaySource();
                source.setSource(sourceObj.optString("source"));
                source.setName(PlayUtil.getPlaySrcName(sourceObj.optString("source")));
                source.setUrl(sourceObj.optString("url"));

                source.setBitrate(sourceObj.optInt("headTime"));
                source.setIndex(sourceObj.optInt("tailTime"));
                source.setTitle(sourceObj.optString("title"));
                source.setImageUrl(sourceObj.optString("imgUrl"));
                source.playId = sourceObj.optString("copyrightCode");

                // These are dropped before the alias lookup, so they never use up an alias slot or
                // reach the output.
                if ("pps".equals(source.getSource()) || "qiyi".equals(source.getSource()) || "iqiyi".equals(source.getSource()))
                {
                   PlayUtil.criticalLog("skip  pps and iqiyi..");
                    continue;
                }

                // A map miss gives null, which TextUtils.isEmpty treats like an empty alias,
                // sending the source to the unknown branch.
                String sourceAlias = sourceAliases.get(source.getSource());
                if (!TextUtils.isEmpty(sourceAlias))
                {
                    // A later source sharing an alias is dropped, such as "tencent" arriving after
                    // "qq". The alias is recorded even when it has no priority, so repeats of
                    // those aliases are dropped too.
                    if (disableSourceFilter || !usedAliases.contains(sourceAlias))
                    {
                        int pos = sourceOrder.indexOf(sourceAlias);
                        // A mapped alias missing from the priority list, such as "cntv", goes to
                        // the unknown group and is appended after the ordered sources.
                        if (-1 == pos)
                        {
                            unknownSourceVideos.add(source);
                        }
                        else
                        {
                            list.add(source);
                        }
                        usedAliases.add(sourceAlias);
                    }
                }
                else
                {
                    String sourceKey = source.getSource();
                    if (disableSourceFilter || !unknownSources.contains(sourceKey))
                    {
                        unknownSourceVideos.add(source);
                        if (TextUtils.equals(sourceKey, "baiduyun1") || TextUtils.equals(sourceKey, "baiduyun2"))
                        {
                            baiduyunCount++;
                            baiduyunIndex = unknownSources.size();
                        }
                        unknownSources.add(sourceKey);
                    }
                }
            }
            // Every entry here has a non-negative position, so the subtraction stays small.
            // Arrival order letv, qq, sohu has positions 5, 0, 6 and sorts to qq, letv, sohu.
            // Collections.sort is stable, so sources with the same alias (possible only without
            // filtering) keep their arrival order.
            Collections.sort(list, new Comparator<PlaySource>()
            {
                @Override
                public int compare(PlaySource lhs, PlaySource rhs)
                {
                    int posA = sourceOrder.indexOf(sourceAliases.get(lhs.getSource()));
                    int posB = sourceOrder.indexOf(sourceAliases.get(rhs.getSource()));
                    return posA - posB;
                }
            });

            if (baiduyunCount == 1 && baiduyunIndex >= 0)
            {
                source = unknownSourceVideos.get(baiduyunIndex);
                source.setSource("baiduyun");
            }

            // Unknown-group sources keep their arrival order and always come after the prioritised
            // ones.
            for (PlaySource source1 : unknownSourceVideos)
            {
                list.add(source1);
            }

            usedAliases.clear();

        }
        catch (Exception e)
        {
            Logger.getInstance().log("play--", tag + " request error!");
        }
        return list;
    }

    /**
     * Maps each raw source key to a canonical alias. Keys that share an alias (tencent and
     * tencent2 to qq, leshi to letv, funshion and fengxin to fengxing, huashu to wasu) count as
     * one provider for deduplication and priority.
     */
    private Map<String, String> buildSourceAliases()
    {
        HashMap<String, String> sourceAliases = new HashMap<>();
        sourceAliases.put("sohu", "sohu");
        sourceAliases.put("youku", "youku");
        sourceAliases.put("pptv", "pptv");
        sourceAliases.put("pps", "pps");

        sourceAliases.put("qq", "qq");
        sourceAliases.put("tencent", "qq");
        sourceAliases.put("tencent2", "qq");

        sourceAliases.put("tv189", "tv189");
        sourceAliases.put("m1905", "m1905");
        sourceAliases.put("taomi", "taomi");
        sourceAliases.put("tudou", "tudou");
        sourceAliases.put("lekan", "lekan");
        sourceAliases.put("kumi", "kumi");
        sourceAliases.put("cntv", "cntv");
        sourceAliases.put("ku6", "ku6");
        sourceAliases.put("sina", "sina");
        sourceAliases.put("ifeng", "ifeng");
        sourceAliases.put("mtime", "mtime");
        sourceAliases.put("douban", "douban");
        sourceAliases.put("yinyuetai", "yinyuetai");
        sourceAliases.put("qita", "qita");
        sourceAliases.put("letv", "letv");
        sourceAliases.put("leshi", "letv");
        sourceAliases.put("qiyi", "qiyi");
        sourceAliases.put("iqiyi", "qiyi");
        sourceAliases.put("56com", "56com");
        sourceAliases.put("56", "56com");
        sourceAliases.put("wasu", "wasu");
        sourceAliases.put("huashu", "wasu");

        sourceAliases.put("xunlei", "xunlei");
        sourceAliases.put("kankan", "xunlei");
        sourceAliases.put("kankannews", "xunlei");

        sourceAliases.put("fengxing", "fengxing");
        sourceAliases.put("funshion", "fengxing");
        sourceAliases.put("fengxin", "fengxing");

        sourceAliases.put("baiduyun", "baiduyun");
        sourceAliases.put("baiduyun1", "baiduyun1");
        sourceAliases.put("baiduyun2", "baiduyun2");
        return sourceAliases;
    }

}
