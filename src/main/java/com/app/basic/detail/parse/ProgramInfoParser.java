/*
 * Turns the JSON body of a program-detail HTTP response into a ProgramDetailInfo, wrapped in an
 * EventResult and stored in mJsonResult. doTask runs the steps in a fixed order. Basic metadata
 * comes first, because the episode filter and the product and member mark codes come from it; then
 * persons, then episodes, then finishEpisodes. finishEpisodes picks the episode display style,
 * settles the sort direction against an in-memory value kept per sid, and builds numbered or
 * year-month selector groups for both directions. Group building keeps the list ascending,
 * reversing it in place only around the descending pass, and reverses it for display at the very
 * end if descending order was settled.
 */
package com.app.basic.detail.parse;

import android.text.TextUtils;

import com.app.basic.R;
import com.app.basic.detail.model.ActorInfo;
import com.app.basic.detail.model.DetailDisplayConfig;
import com.app.basic.detail.model.ProgramDetailInfo;
import com.app.basic.detail.model.EpisodeInfo;
import com.app.basic.detail.helper.DetailUtils;
import com.app.basic.detail.manager.DetailDataManager;
import com.lib.core.CoreInitializer;
import com.lib.app.model.AppConstants.MemberInfo;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.JsonTask;
import com.lib.util.CollectionUtils;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基础详情页数据源解析
 */
public class ProgramInfoParser extends JsonTask {

    /**
     * Passed as the first argument of each DetailUtils.removeDetailInfo call in finishEpisodes.
     */
    private static final String TAG = "ProgramInfoParserTask";
    /**
     * Used three ways: a program needs more than 10 episodes before any groups are built, each
     * numeric group spans 10 episode numbers, and the order-switch headers appear only when there
     * are more than 10 ascending groups.
     */
    private final int groupSize = 10; // 每组的个数

    /**
     * Always returns true; success or failure is reported only through result.status. It holds the
     * server status when parsing completes, or -1 when any step throws. That covers a missing data
     * or metadata object, since optJSONObject returns null and the next call dereferences it, and
     * an episode number that fails Integer.parseInt during grouping. result.data is set before
     * parsing, so after a thrown exception it may hold a partly filled object.
     */
    @Override
    public boolean doTask() {
        EventResult<ProgramDetailInfo> result = new EventResult<ProgramDetailInfo>();
        try {
            JSONObject jsonObj = new JSONObject(mHttpTaskResult.getMessage());
            result.status = jsonObj.optInt("status");
            // Only status 200 builds a detail object; any other status leaves data null while the
            // status itself is still passed on.
            if (200 == result.status) {
                ProgramDetailInfo detailInfo = new ProgramDetailInfo();
                result.data = detailInfo;
                // Order matters: parseEpisodes reads isTimeItem, productCode and memberMarkCode
                // set by parseBasicInfo, and finishEpisodes needs the episodes list assigned just
                // before it.
                JSONObject dataJsonObj = jsonObj.optJSONObject("data");
                // 解析基础节目信息
                parseBasicInfo(detailInfo, dataJsonObj.optJSONObject("metadata"));
                // 解析人物信息
                parsePersons(detailInfo, dataJsonObj.optJSONArray("persons"));
                // 解析剧集/期
                detailInfo.episodes = parseEpisodes(detailInfo,
                        dataJsonObj.optJSONArray("episodes"));
                // 最终的剧集显示相关的数据
                finishEpisodes(detailInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.status = -1;
        }
        mJsonResult = result;

        return true;
    }

    /**
     * 解析节目信息
     */
    private void parseBasicInfo(ProgramDetailInfo info, JSONObject jsonObj) {
        // Opt getters turn absent keys into empty strings or 0 rather than failing; a null
        // metadata object itself throws here and is caught in doTask.
        info.sid = jsonObj.optString("sid");
        info.contentType = jsonObj.optString("contentType");
        info.title = jsonObj.optString("title");
        info.supplier = jsonObj.optString("supplier");
        info.episodeCount = jsonObj.optInt("episodeCount");
        info.validEpisodeText = jsonObj.optString("validEpisode");
        info.validEpisode = jsonObj.optString("validEpisode");
        info.period = jsonObj.optString("period");
        info.information = jsonObj.optString("information");
        if (!TextUtils.isEmpty(info.information)) {
            // The text may carry literal backslash sequences such as a backslash followed by n;
            // they become real newline, carriage return and tab characters before trimming.
            info.information = info.information.replace("\\n", "\n").replace("\\r", "\r")
                    .replace("\\t", "\t");
            info.information = info.information.trim();
            // trim only strips characters up to U+0020, so this regex also removes leading and
            // trailing full-width spaces (U+3000) along with other whitespace.
            info.information = info.information.replaceAll("^[\\s　]*|[\\s　]*$", "");
        }
        info.year = jsonObj.optString("year");
        info.area = jsonObj.optString("area");
        info.duration = jsonObj.optInt("duration");
        info.verticalIcon = jsonObj.optString("verticalIcon");
        info.doubanScore = jsonObj.optString("doubanScore");
        info.vipType = jsonObj.optInt("vipType");
        info.productCode = jsonObj.optString("productCode");
        // markCode and memberMarkCode start equal; only memberMarkCode and productCode are
        // replaced by the member lookup below, so markCode keeps the server value.
        info.markCode = info.memberMarkCode = jsonObj.optString("markCode");

        // 根据传来的会员相关的参数重新设置角标和productCode
        String targetProductCode = DetailDataManager.getInstance().productCode;
        // The override applies only when DetailDataManager holds a non-empty productCode and
        // MemberInfo.findByProductCode returns a match from this metadata; otherwise the metadata
        // values stand.
        if (!TextUtils.isEmpty(targetProductCode)) {
            MemberInfo memberInfo = MemberInfo.findByProductCode(jsonObj, targetProductCode);
            if (memberInfo != null) {
                info.productCode = memberInfo.productCode;
                info.memberMarkCode = memberInfo.markCode;
            }
        }
        info.isTimeItem = jsonObj.optInt("isTimeItem");
        info.sort = jsonObj.optString("sort");
        info.episodeStyle = jsonObj.optString("episodeStyle");
        info.copyrightCode = jsonObj.optString("copyrightCode");
        info.brandCode = jsonObj.optString("brandCode");
        info.tagNames = CollectionUtils.toStringList(jsonObj.optJSONArray("tags"));
    }

    /**
     * 解析选集的内容
     */
    private List<EpisodeInfo> parseEpisodes(ProgramDetailInfo info, JSONArray jsonArray) {
        // isTimeItem 0 means episodes are numbered; any other value means they are keyed by
        // eight-character strings. The codes are copied into final locals so the anonymous mapper
        // can read them.
        final boolean numeric = info.isTimeItem == 0;
        final String productCode = info.productCode;
        final String markCode = info.memberMarkCode;

        return CollectionUtils.parseObjects(jsonArray,
                new CollectionUtils.Mapper<JSONObject, EpisodeInfo>() {

                    @Override
                    public EpisodeInfo map(JSONObject ele) {
                        EpisodeInfo eInfo = null;
                        // 1. 对于按数字排序的，过滤掉不是这种格式的剧
                        // 2. 对于按时间排序的，过滤掉不是这种格式的剧
                        if (numeric) {
                            // Numbered mode keeps an entry only if its episode value is a JSON
                            // integer; a quoted number such as "5" is rejected. This is what lets
                            // Integer.parseInt succeed later in buildAscendingGroups and
                            // buildDescendingGroups.
                            if (!(ele.opt("episode") instanceof Integer)) {
                                return eInfo;
                            }
                        } else {
                            // Time mode keeps an entry whose episode is exactly "0" or exactly
                            // eight characters long; the characters themselves are not checked
                            // here. Rejected entries map to null.
                            String episodeString = ele.optString("episode");
                            if (!"0".equals(episodeString)
                                    && (TextUtils.isEmpty(episodeString)
                                            || episodeString.length() != 8)) {
                                return eInfo;
                            }
                        }
                        eInfo = new EpisodeInfo();

                        eInfo.eid = ele.optString("eid");
                        eInfo.title = ele.optString("title");
                        eInfo.episode = ele.optString("episode");
                        eInfo.episodeTitle = ele.optString("episodeTitle");
                        eInfo.episodeIndex = ele.optString("episodeIndex");
                        eInfo.horizontalIcon = ele.optString("horizontalIcon");
                        eInfo.tagIconCode = ele.optString("tagIconCode");
                        eInfo.brief = ele.optString("brief");
                        eInfo.productCode = ele.optString("productCode");
                        eInfo.markCode = ele.optString("markCode");
                        // 单次定义信息
                        if (!TextUtils.isEmpty(eInfo.productCode)) {
                            // When an episode names its own productCode, both codes are replaced
                            // with the program-level productCode and memberMarkCode. An episode
                            // with an empty productCode keeps that empty code and its own
                            // markCode.
                            eInfo.productCode = productCode;
                            eInfo.markCode = markCode;
                        }
                        return eInfo;
                    }
                });
    }

    /**
     * 解析演职员列表
     */
    private void parsePersons(ProgramDetailInfo info, JSONArray jsonArray) {
        // Both name lists are recreated on each call and filled as a side effect of the mapper, in
        // the order the persons appear in the JSON.
        info.directors = new ArrayList<String>();
        info.actorNames = new ArrayList<String>();

        info.persons = CollectionUtils.parseObjects(jsonArray,
                new CollectionUtils.Mapper<JSONObject, ActorInfo>() {
                    @Override
                    public ActorInfo map(JSONObject ele) {
                        ActorInfo aInfo = null;
                        // A person is kept only with both a non-empty personName and a non-empty
                        // squareImg; others map to null and are added to neither name list.
                        if (!TextUtils.isEmpty(ele.optString("personName"))
                                && !TextUtils.isEmpty(ele.optString("squareImg"))) {
                            aInfo = new ActorInfo();
                            aInfo.personSid = ele.optString("personSid");
                            aInfo.personName = ele.optString("personName");
                            aInfo.roleName = ele.optString("roleName");
                            aInfo.headImg = ele.optString("headImg");
                            aInfo.roleImg = ele.optString("roleImg");
                            aInfo.roleType = ele.optInt("roleType");
                            aInfo.squareImg = ele.optString("squareImg");

                            // roleType 1 goes to directors; every other roleType, including a
                            // missing one read as 0, goes to actorNames.
                            if (1 == aInfo.roleType) {
                                info.directors.add(aInfo.personName);
                            } else {
                                info.actorNames.add(aInfo.personName);
                            }
                        }
                        return aInfo;
                    }
                });
    }

    /**
     * 设置剧集的显示效果，以及对电影和分组列表的处理，最后重新排序一下
     */
    private void finishEpisodes(ProgramDetailInfo info) {
        // Nothing below runs without episodes, so episodeStyle, reversed and the group lists stay
        // as parsed or unset for such a program.
        if (info == null || CollectionUtils.isEmpty(info.episodes)) {
            return;
        }

        // A server-supplied style is kept. Otherwise movies get thumbnailSimple, numbered series
        // get number, and time-keyed series get thumbnail.
        if (TextUtils.isEmpty(info.episodeStyle)) {
            if ("movie".equals(info.contentType)) {
                info.episodeStyle = "thumbnailSimple";
            } else {
                if (0 == info.isTimeItem) {
                    info.episodeStyle = "number";
                } else {
                    info.episodeStyle = "thumbnail";
                }
            }
        }

        // 纠正显示风格.缩略图要缩略图的数量达到一定的比例
        if ("thumbnail".equals(info.episodeStyle)) {
            // A thumbnail style, whether from the server or the default, drops to text when
            // DetailUtils.hasEnoughImages rejects the episode images.
            if (!DetailUtils.hasEnoughImages(info)) {
                info.episodeStyle = "text";
            }
        }

        // 如果剧集的数量只有一集，那么不显示
        if ("thumbnailSimple".equals(info.episodeStyle) && "movie".equals(info.contentType)
                && CollectionUtils.size(info.episodes) <= 1) {
            // The method already returned on an empty list, so this hides the selector only for a
            // movie with exactly one episode.
            info.episodeStyle = "none";
        }

        DetailUtils.removeDetailInfo(TAG, "The final episode style : " + info.episodeStyle);

        // 最终的排序。
        boolean isFinalReversed = "desc".equalsIgnoreCase(info.sort);
        // 根据缓存来定位
        Object memorySort = CoreInitializer.getStorageManager().getMemoryData(
                info.sid);

        DetailUtils.removeDetailInfo(TAG, "Memory sort is positive : " + memorySort
                + ", api sort : " + info.sort + ", isTimeItem : " + info.isTimeItem);

        // A Boolean cached under the program sid overrides the API sort; the flip makes
        // isFinalReversed equal to the cached value. Without one, only time-keyed programs
        // (isTimeItem 1) may start descending, and numbered ones are forced ascending even when
        // the API says desc.
        if (memorySort instanceof Boolean) {
            if (isFinalReversed != (Boolean) memorySort) {
                isFinalReversed = !isFinalReversed;
            }
        } else {
            // 没有缓存且不是按时间排列时，一律使用正序
            if (1 != info.isTimeItem) {
                if (isFinalReversed) {
                    isFinalReversed = false;
                }
            }
        }
        info.reversed = isFinalReversed;
        // The decision is written back under the sid, so the next parse of the same program reuses
        // it instead of the API sort.
        CoreInitializer.getStorageManager().saveMemoryData(info.sid, info.reversed);

        DetailUtils.removeDetailInfo(TAG, "The final data reverse state : " + isFinalReversed);

        // 如果是正排，那么我们处理一下特殊集，就是 0 的剧集放到末尾。
        if (!isFinalReversed && "0".equals(info.episodes.get(0).episode)) {
            // Moves the leading run of "0" episodes to the end, so 0,0,1,2,3 becomes 1,2,3,0,0; a
            // "0" later in the list stays in place. In descending order the zeros are left at the
            // front, which puts them last after the final reverse.
            List<EpisodeInfo> spConEps = new ArrayList<EpisodeInfo>();
            for (EpisodeInfo eInfo : info.episodes) {
                // 判断特殊的集，并且置于末尾
                if ("0".equals(eInfo.episode)) {
                    spConEps.add(eInfo);
                } else {
                    break;
                }
            }
            // subList keeps the elements after the zero run and addAll appends the zeros to it;
            // info.episodes now refers to that sublist.
            info.episodes = info.episodes.subList(spConEps.size(), info.episodes.size());
            info.episodes.addAll(spConEps);
        }

        // 对于有tab切换的剧集列表。不论其正反序都需要生成两种模式来处理切换。
        info.ascendingGroups = new ArrayList<DetailDisplayConfig>();
        // 如果剧集大于一定的数，我们才会建立分组选集
        info.descendingGroups = new ArrayList<DetailDisplayConfig>();
        // Both passes work on the list as it stands, so the ascending groups index it directly.
        // After the in-place reverse, the descending groups index the reversed list. The second
        // reverse restores the order before the final display decision.
        if (info.episodes.size() > groupSize) {
            if (0 == info.isTimeItem) {
                buildAscendingGroups(info);
            } else {
                buildDateGroups(info, false);
            }
            Collections.reverse(info.episodes);
            if (0 == info.isTimeItem) {
                buildDescendingGroups(info);
            } else {
                buildDateGroups(info, true);
            }
            Collections.reverse(info.episodes);
        }

        // 建立分组
        if (CollectionUtils.size(info.ascendingGroups) > groupSize) {
            // 添加正排切换头
            DetailDisplayConfig fakeGroupElement = new DetailDisplayConfig();
            // A header entry goes to index 0 of each group list, shifting every group index by one
            // and enabling tab switching between orders. The ascending list gets the
            // detail_reverse_order label and the descending list the detail_positive_order label.
            fakeGroupElement.visible = true;

            fakeGroupElement.layoutName = ResManager.getInstance().getString(
                    R.string.detail_reverse_order);

            info.ascendingGroups.add(0, fakeGroupElement);

            // 添加反排切换头
            fakeGroupElement = new DetailDisplayConfig();
            fakeGroupElement.visible = true;
            fakeGroupElement.layoutName = ResManager.getInstance().getString(
                    R.string.detail_positive_order);
            info.descendingGroups.add(0, fakeGroupElement);
            // 设置分组可切换
            info.groupSwitchEnabled = true;
        }
        // The list was kept ascending through grouping and is reversed only now, once descending
        // order has been settled.
        if (isFinalReversed) {
            Collections.reverse(info.episodes);
        }
    }

    /**
     * Splits a numbered, ascending episode list into groups of ten episode numbers. Each
     * DetailDisplayConfig holds the first list index in width and the last in height, the lower
     * and upper episode numbers in marginLeft and marginTop, and their label in layoutName. For
     * episodes 1 to 25: episode 10 closes indices 0-9 as "1-10", episode 20 closes 10-19 as
     * "11-20", and the last episode, 25, closes 20-24 as "21-25".
     */
    private void buildAscendingGroups(ProgramDetailInfo info) {
        int eSize = info.episodes.size();
        int limitEpisode = groupSize; // 每一组集数的上限
        int previousEpisode = -1;
        DetailDisplayConfig group;
        int groupStart = 0;
        for (int i = 0; i < eSize; i++) {
            group = null;
            EpisodeInfo episodeInfo = info.episodes.get(i);
            int targetEpisode = Integer.parseInt(episodeInfo.episode);
            // Reaching the current upper bound exactly closes the group at this index and raises
            // the bound by groupSize.
            if (targetEpisode == limitEpisode) {
                // 做一个区间设置逻辑
                group = new DetailDisplayConfig();
                group.width = groupStart;
                group.height = i;
                group.marginLeft = limitEpisode - groupSize + 1;
                group.marginTop = limitEpisode;
                // 下一个新分组的上限集数判断
                limitEpisode += groupSize;
                // 下一个newStart
                groupStart = i + 1;
            } else if (targetEpisode > limitEpisode) {
                // A number past the bound means numbers were skipped, so the group up to the
                // previous index is closed using the old bound. For episodes 1-8 then 15, 16: at
                // 15, indices 0-7 become "1-10" and the bound resets to 20. The last entry, 16,
                // then closes 8-9 as "11-16".
                if (previousEpisode > (limitEpisode - groupSize)) {
                    group = new DetailDisplayConfig();
                    group.width = groupStart;
                    group.height = i - 1;
                    group.marginLeft = limitEpisode - groupSize + 1;
                    group.marginTop = limitEpisode;
                    groupStart = i;
                } else if (previousEpisode > limitEpisode) {
                    group = new DetailDisplayConfig();
                    group.width = groupStart;
                    group.height = i - 1;
                    group.marginTop = (previousEpisode + groupSize) / groupSize;
                    group.marginLeft = group.marginTop - groupSize + 1;
                    groupStart = i;
                } else {
                    previousEpisode = targetEpisode;
                }
                // 下一个新分组的上限集数判断
                limitEpisode = (targetEpisode / groupSize + 1) * groupSize;

                // 最后一集时收尾建立分组
                if (i == eSize - 1) {
                    // A skipping number that is the last entry gets a group from groupStart to
                    // itself. Its lower label is its number rounded down to a multiple of ten.
                    group = new DetailDisplayConfig();
                    group.width = groupStart;
                    group.height = i;
                    group.marginLeft = (targetEpisode / groupSize) * groupSize;
                    group.marginTop = targetEpisode;
                }
            } else {
                // Below the bound, a group closes only at the last entry or at a "0" episode; once
                // the zero run sits at the end, a "0" marks where the numbered part ends. For 1-12
                // followed by 0: at the 0, indices 10-11 close with the upper label read from the
                // previous entry, giving "11-12". A "0" found right at groupStart adds nothing.
                if (targetEpisode == 0 || i == eSize - 1) {
                    if (targetEpisode == 0 && groupStart == i) {

                    } else {
                        group = new DetailDisplayConfig();
                        group.width = groupStart;
                        group.height = i;
                        group.marginLeft = limitEpisode - groupSize + 1;
                        group.marginTop = targetEpisode;
                        if (targetEpisode == 0) {
                            group.height -= 1;
                            group.marginTop = Integer
                                    .parseInt(info.episodes.get(group.height).episode);
                        }
                    }
                } else {
                    previousEpisode = targetEpisode;
                }
            }

            if (group != null) {
                // A group whose lower and upper numbers match is labelled with the single number.
                if (group.marginLeft == group.marginTop) {
                    group.layoutName = String.valueOf(group.marginLeft);
                } else {
                    group.layoutName = group.marginLeft + "-" + group.marginTop;
                }
                info.ascendingGroups.add(group);
            }
        }
    }

    /**
     * Mirrors buildAscendingGroups on the reversed numbered list, counting down in ten-number
     * windows anchored at the newest episode rather than at multiples of ten. For 25 down to 1,
     * the anchor is 25 and the first lower bound 16. Indices 0-9 become "25-16", 10-19 become
     * "15-6", and the last episode closes 20-24 as "5-1".
     */
    private void buildDescendingGroups(ProgramDetailInfo info) {
        // The list is replaced, so anything added to it before this call is dropped;
        // finishEpisodes adds its header only afterwards.
        info.descendingGroups = new ArrayList<DetailDisplayConfig>();
        int eSize = info.episodes.size();
        EpisodeInfo episodeInfo;

        int i = 0;
        // 反排的时候,有可能 有 0集的存在
        Iterator<EpisodeInfo> episodeIt = info.episodes.iterator();
        // Leading "0" episodes are skipped so the anchor is a real number; they lead here when the
        // zeros were moved to the end of the ascending list. At least one non-zero episode must
        // follow them, or get(i) below throws and doTask reports -1.
        while (episodeIt.hasNext()) {
            if ("0".equals(episodeIt.next().episode)) {
                i++;
            } else {
                break;
            }
        }

        episodeInfo = info.episodes.get(i);
        int nearEpisode = Integer.parseInt(episodeInfo.episode); // 最近更新的集数,作为基准
        // The first window runs from nearEpisode down to nearEpisode - 9.
        int limitEpisode = nearEpisode - groupSize + 1; // 当前分组的下限, 即最接近的一个组.
        int previousEpisode = -1; // 前一个集数
        DetailDisplayConfig group;
        int groupStart = i; // 用于计算组的上限下限.

        for (; i < eSize; i++) {
            group = null;
            episodeInfo = info.episodes.get(i);
            int targetEpisode = Integer.parseInt(episodeInfo.episode);
            if (targetEpisode == limitEpisode) {
                // 做一个区间设置逻辑
                group = new DetailDisplayConfig();
                group.width = groupStart;
                group.height = i;
                group.marginLeft = limitEpisode + groupSize - 1;
                group.marginTop = limitEpisode;
                // 下一个新分组的下限集数判断
                limitEpisode -= groupSize;
                // 下一个newStart
                groupStart = i + 1;

            } else if (targetEpisode < limitEpisode) {
                // Dropping below the lower bound closes the group before this index. The new bound
                // is nearEpisode - ((nearEpisode - target) / 10 + 1) * 10 + 1 in integer division,
                // so Math.ceil changes nothing. With anchor 25 and target 12 this gives 25 - 20 +
                // 1 = 6, the bottom of the window holding 12.
                if (previousEpisode < (limitEpisode + groupSize)) {
                    group = new DetailDisplayConfig();
                    group.width = groupStart;
                    group.height = i - 1;
                    group.marginLeft = limitEpisode + groupSize - 1;
                    group.marginTop = limitEpisode;
                    groupStart = i;
                } else if (previousEpisode < limitEpisode) {
                    group = new DetailDisplayConfig();
                    group.width = groupStart;
                    group.height = i - 1;
                    group.marginLeft = nearEpisode
                            - (int) Math.ceil((nearEpisode - targetEpisode) / groupSize + 1)
                            * groupSize + groupSize + 1;
                    group.marginTop = group.marginLeft - groupSize + 1;
                    groupStart = i;
                } else {
                    previousEpisode = targetEpisode;
                }
                // 下一个新分组的下限集数判断
                limitEpisode = nearEpisode
                        - (int) Math.ceil((nearEpisode - targetEpisode) / groupSize + 1) * groupSize
                        + 1;

                // 最后一集时收尾建立分组
                if (i == eSize - 1) {
                    // A jumping number that is the last entry gets a group from groupStart to
                    // itself, labelled from its number rounded down to a multiple of ten to the
                    // number itself.
                    group = new DetailDisplayConfig();
                    group.width = groupStart;
                    group.height = i;
                    group.marginLeft = (targetEpisode / groupSize) * groupSize;
                    group.marginTop = targetEpisode;
                }

            } else {
                // As in the ascending pass, a "0" or the last entry closes the open group, and a
                // "0" found right at groupStart adds nothing.
                if (targetEpisode == 0 || i == eSize - 1) {
                    if (targetEpisode == 0 && groupStart == i) {

                    } else {
                        group = new DetailDisplayConfig();
                        group.width = groupStart;
                        group.height = i;
                        group.marginLeft = limitEpisode + groupSize - 1;
                        group.marginTop = targetEpisode;
                        if (targetEpisode == 0) {
                            group.height -= 1;
                            group.marginTop = Integer
                                    .parseInt(info.episodes.get(group.height).episode);
                        }
                    }
                } else {
                    previousEpisode = targetEpisode;
                }
            }
            if (group != null) {
                if (group.marginLeft == group.marginTop) {
                    group.layoutName = String.valueOf(group.marginLeft);
                } else {
                    group.layoutName = group.marginLeft + "-" + group.marginTop;
                }
                info.descendingGroups.add(group);
            }
        }
    }

    /**
     * 按年月建立分组
     */
    private void buildDateGroups(ProgramDetailInfo info, boolean reversed) {
        // Groups consecutive entries whose episode strings share their first six characters, which
        // formatDateTitle reads as yyyyMM. Entries whose episode is not exactly eight characters,
        // such as "0", neither open nor close a group. A group closes when the prefix changes,
        // spanning groupStart to the previous index, and at the last entry if it has eight
        // characters. The reversed flag only chooses which list receives the groups; the caller
        // reverses the episodes itself. For example, indices 0-2 with one prefix and 3-4 with
        // another give groups 0-2 and 3-4.
        DetailDisplayConfig group;

        String previousGroupName = null;
        int groupStart = 0;

        int eSize = info.episodes.size();

        for (int i = 0; i < eSize; i++) {
            EpisodeInfo episodeInfo = info.episodes.get(i);
            if (episodeInfo.episode != null && episodeInfo.episode.length() == 8) {
                String currentGroupName = episodeInfo.episode.substring(0, 6);
                // 第一个元素时还没有前一个分组
                if (previousGroupName != null) {
                    if (!TextUtils.equals(previousGroupName, currentGroupName)) {
                        group = new DetailDisplayConfig();
                        // 时间类的分组默认都是可以使用
                        group.focusable = true;
                        group.layoutName = formatDateTitle(previousGroupName);

                        group.width = groupStart;
                        group.height = i - 1;

                        if (!reversed) {
                            info.ascendingGroups.add(group);
                        } else {
                            info.descendingGroups.add(group);
                        }
                        groupStart = i;
                    } else {
                        currentGroupName = previousGroupName;
                    }
                }
                // 最后,判断并建立分组
                if (i == eSize - 1) {
                    group = new DetailDisplayConfig();
                    // 时间类的分组默认都是可以使用
                    group.focusable = true;
                    group.layoutName = formatDateTitle(currentGroupName);

                    group.width = groupStart;
                    group.height = i;

                    if (!reversed) {
                        info.ascendingGroups.add(group);
                    } else {
                        info.descendingGroups.add(group);
                    }
                }
                previousGroupName = currentGroupName;
            }
        }
    }

    /**
     * 格式化剧集的标题
     * 
     * @param source
     *            yyyyMM
     */
    private String formatDateTitle(String source) {
        // Reads year and month from a yyyyMM prefix and compares them with the device's current
        // date; Calendar months start at 0, hence the + 1. The current month gets the
        // detail_date_nav_curr_month string and another month of this year the month format. Any
        // other year gets the year-month format with only the last two year digits (year % 100). A
        // source that does not parse is returned unchanged.
        try {
            int year = Integer.parseInt(source.substring(0, 4));
            int month = Integer.parseInt(source.substring(4, 6));
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            if (year == currentYear && month == currentMonth) {
                return ResManager.getInstance().getString(R.string.detail_date_nav_curr_month);
            } else if (year == currentYear) {
                return String.format(
                        ResManager.getInstance().getString(R.string.detail_date_nav_month), month);
            } else {
                return String.format(
                        ResManager.getInstance().getString(R.string.detail_date_nav_year_month),
                        year % 100, month);
            }
        } catch (Exception e) {
            return source;
        }
    }

}
