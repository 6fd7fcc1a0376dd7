/*
 * Chooses a playback definition code for a parsed stream. pickDefinition first collects the
 * distinct definition codes offered by the stream's url list. It then tries three sources in a
 * fixed order: a static override set through setOverrideDefinition, the user's stored setting, and
 * the platform's recommended bit type. The first preferred code the stream offers is taken, and if
 * none match, the first collected code is used. The override is process-wide static state that
 * lasts until clearOverrideDefinition resets it to MIN_VALUE.
 */
package com.hm.playsdk.helper;

import com.hm.playsdk.util.DefinitionUtil;
import com.hm.playsdk.util.PlayUtil;
import com.lib.util.CollectionUtils;
import com.lib.util.StorageUtil;
import com.belravex.player.helper.PlayDataDefine;
import com.belravex.prepare.AuthParsedResultInfo;
import com.belravex.videoParser.result.ParsedResultInfo;
import com.belravex.videoParser.result.UrlElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 优化清晰度选择器
 *
 */
public class DefinitionOptimizeHelper {

    private static final String logTag = "DefinitionOptimizeHelper";

    // 平台
    private static final String PRIORITY_PLATFORM = "p";
    // 用户
    private static final String PRIORITY_USER     = "d";
    // 高优先级
    private static final String PRIORITY_HIGHEST  = "h";

    // 默认清晰度
    private static final int DEFAULT_DEFINITION  = 1;

    // 覆盖清晰度
    private static int overrideDefinition = Integer.MIN_VALUE;

    /**
     * 检索清晰度
     */
    public static int pickDefinition( AuthParsedResultInfo parsedResultInfo) {

        // Codes are in url-list order, so the fallback at definitions.get(0) is the first url's
        // code.
        List<Integer> definitions = collectAvailableDefinitions(parsedResultInfo);

        // With no available definitions the default code 1 is returned even though the stream may
        // not offer it.
        int result = DEFAULT_DEFINITION;
        boolean succeed = false;

        if (!definitions.isEmpty()) {

            //获取优先级
            List<String> priorities = getDefaultPriorities();
            // Example: with the override unset, a stored user value of 2 and codes [4, 2], the
            // override step is skipped, the user step matches 2, and the platform is never
            // consulted.
            for (String priority : priorities) {
                int expect = Integer.MIN_VALUE;

                if (PRIORITY_HIGHEST.equals(priority)) {
                    expect = overrideDefinition;
                } else if (PRIORITY_PLATFORM.equals(priority)) {
                    // Without parsed info, expect stays MIN_VALUE and the platform step is
                    // skipped.
                    if(null != parsedResultInfo && null != parsedResultInfo.getParsedResultInfo()){
                        String recommendBitType = parsedResultInfo.getParsedResultInfo().getRecommendBitType();
                        // A platform recommendation of "default" skips the platform step.
                        if("default".equalsIgnoreCase(recommendBitType)){
                            PlayUtil.criticalLog(logTag, "Platform priority is default, skip");
                            continue;
                        }

                        // The same conversion is applied in collectAvailableDefinitions, so the
                        // recommendation can be compared with the offered codes.
                        expect = PlayDataDefine.getDefinitionNumByCode(recommendBitType);
                    }
                } else if (PRIORITY_USER.equals(priority)) {
                    expect = readUserDefinition();
                }


                PlayUtil.criticalLog(logTag,"Search priority : " + priority + ", expect definiton : "+expect);

                // MIN_VALUE marks "no preference" for every source, including an unset override
                // and an unreadable user value.
                if (Integer.MIN_VALUE == expect) {
                    continue;
                }

                // A preferred code the stream does not offer falls through to the next source.
                if (definitions.contains(expect)) {
                    result = expect;
                    succeed = true;
                    PlayUtil.criticalLog(logTag,"Search definition success");
                    break;
                }
            }

            if (!succeed) {
                // 默认最强   强者为王
                result = definitions.get(0);
                PlayUtil.criticalLog(logTag,"Do not found, use highest definition : "+result);
            }
        }

        return result;
    }


    /**
     * 从本地配置读取清晰度
     *
     * @return  用户设置的清晰度，解析失败时为 Integer.MIN_VALUE
     */
    private static int readUserDefinition() {

        int result = Integer.MIN_VALUE;
        // The stored default is "1", so a missing key gives DEFAULT_DEFINITION, not MIN_VALUE.
        String def = StorageUtil.getPersistent("key_play_definition",String.valueOf(DEFAULT_DEFINITION));
        try {
            // A non-numeric stored value is caught here and leaves MIN_VALUE, so the user step is
            // skipped.
            result = Integer.parseInt(def);
        } catch (Exception e) {
        }

        return result;
    }

    public static void setOverrideDefinition(String definitionName) {
        // The override is static, so it applies to every later pickDefinition call until it is
        // cleared.
        overrideDefinition = DefinitionUtil.nameToCode(definitionName);
    }

    public static int getOverrideDefinition() {
        return overrideDefinition;
    }

    public static void clearOverrideDefinition() {
        // This restores the no-override marker that pickDefinition skips.
        overrideDefinition = Integer.MIN_VALUE;
    }


    private static List<String> getDefaultPriorities() {
        // A new list is built on each call, so callers cannot change the shared search order.
        List<String> priorities = new ArrayList<>();

        // 默认高> 用户 > 平台
        if (priorities.isEmpty()) {
            PlayUtil.criticalLog(logTag, "Use default priority : h ,d, p");
            priorities.add(PRIORITY_HIGHEST);
            priorities.add(PRIORITY_USER);
            priorities.add(PRIORITY_PLATFORM);
        }

        return priorities;
    }


    private static List<Integer> collectAvailableDefinitions(AuthParsedResultInfo authParsedResultInfo) {

        List<Integer> result = new ArrayList<>();

        // A null input or missing parsed info gives an empty list, which makes pickDefinition
        // return DEFAULT_DEFINITION.
        if (null != authParsedResultInfo && null != authParsedResultInfo.getParsedResultInfo()) {
            ParsedResultInfo resultInfo = authParsedResultInfo.getParsedResultInfo();

            if (!CollectionUtils.isEmpty(resultInfo.getUrllist())) {

                for (UrlElement element : resultInfo.getUrllist()) {
                    // Null url entries are skipped rather than converted.
                    if (null == element)
                        continue;

                    int defCode = PlayDataDefine.getDefinitionNumByCode(element.bittype);
                    // Keeps first-seen order and drops duplicate codes from different urls.
                    if (!result.contains(defCode)) {
                        result.add(defCode);
                    }
                }
            }
        }
        return result;
    }
}
