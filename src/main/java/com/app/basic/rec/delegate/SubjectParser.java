/*
 * Parses a subject response into a ProgramInfo and stores it in the shared subject cache.
 * handResponse wraps parseSubject so that any exception becomes a result with status -1 and null
 * data instead of escaping. parseSubject reads the header fields from "data", the layout of the
 * first subject page with its regions, the item groups through parseItems, and the related
 * subjects. It then puts the result into the map under "com.app.sub.subjectinfo", keyed by its
 * code. SubjectHelper reads that same map, so every successful parse refreshes the cache that
 * loadSubject checks first.
 */
package com.app.basic.rec.delegate;

import android.util.SparseArray;

import com.lib.core.CoreInitializer;
import com.lib.app.model.AppConstants.Group;
import com.lib.app.model.AppConstants.NaviItem;
import com.lib.app.model.AppConstants.ProgramDetail;
import com.lib.app.model.AppConstants.ProgramInfo;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.request.JsonResponseTask;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectParser extends JsonResponseTask {
    private static final String TAG = "SubjectParser";
    /**
     * Set by SubjectHelper.loadSubject before the request runs; parsedCode is filled from the
     * response's own code during parsing.
     */
    private String requestCode = null;
    private String parsedCode = null;

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    protected boolean checkJsonStatus(org.json.JSONObject js) {
        // True exactly when the integer "status" field is anything but 200. That includes a
        // missing field, since optInt then gives 0.
        return js.optInt("status") != 200;
    }

    @Override
    public EventResult<ProgramInfo> handResponse(org.json.JSONObject js) {
        EventResult<ProgramInfo> res = new EventResult<ProgramInfo>();

        // Any exception thrown while parsing, such as a region location without a second part,
        // lands here and yields status -1 rather than a partial result.
        try {
            ProgramInfo info = parseSubject(js);
            res.data = info;

            res.status = 200;
        } catch (Exception e) {
            res.message = e.getMessage();
            res.status = -1;
            res.data = null;
            e.printStackTrace();
            Logger.getInstance().log(TAG, "专题详情页数据解析失败！");
        }
        return res;
    }

    private ProgramInfo parseSubject(JSONObject json) {
        ProgramInfo programInfo = null;
        if (json != null) {
            programInfo = new ProgramInfo();
            //专题标识参数
            JSONObject data = json.optJSONObject("data");
            // optString returns an empty string for a missing key and optInt or optLong return 0,
            // so absent keys never leave these fields null.
            programInfo.keywords = data.optString("keywords");
            programInfo.weiboUrl = data.optString("weiboUrl");
            programInfo.name = data.optString("name");
            programInfo.title = data.optString("title");
            programInfo.weiboTime = data.optString("weiboTime");
            programInfo.information = data.optString("information");
            programInfo.code = data.optString("code");
            parsedCode = programInfo.code;
            programInfo.icon1 = data.optString("icon1");
            programInfo.icon2 = data.optString("icon2");
            programInfo.subscriptCode = data.optString("subscriptCode");
            programInfo.subscriptUrl = data.optString("subscriptUrl");
            programInfo.needMoreContent = data.optInt("isNeedMoreContent");
            programInfo.contentType = data.optString("contentType");
            programInfo.column = data.optInt("isColumn");
            programInfo.columnLogoUrl = data.optString("columnLogoUrl");
            programInfo.updateInfo = data.optLong("updateInfo");
            // isStore, showIndex and the other flags below are true only for the value 1; 0, a
            // missing key or any other number gives false.
            int integer = data.optInt("isStore");
            if (1 == integer) {
                programInfo.stored = true;
            } else {
                programInfo.stored = false;
            }

            //背景参数
            JSONArray jsonArray = data.optJSONArray("subjectPages");
            // Only the first subject page is read; any later pages in the array are ignored.
            JSONObject surfaceJson = jsonArray.optJSONObject(0);
            if (surfaceJson != null) {
                programInfo.mode = surfaceJson.optInt("mode");
                programInfo.subMode = surfaceJson.optInt("subMode");
                programInfo.backgroundImage = surfaceJson.optString("backgroundImage");
                int i = surfaceJson.optInt("showIndex");
                if (i == 1) {
                    programInfo.showIndex = true;
                } else {
                    programInfo.showIndex = false;
                }
                programInfo.showTimeline = surfaceJson.optInt("showTimeline") == 1;
                programInfo.showRanking = surfaceJson.optInt("showRanking") == 1;
                programInfo.showExplain = surfaceJson.optInt("showExplain") == 1;
                if (surfaceJson.optInt("showScore") == 1) {
                    programInfo.showScore = true;
                } else {
                    programInfo.showScore = false;
                }
                programInfo.alignment = surfaceJson.optInt("alignment");


                SparseArray<ProgramDetail> programDetailMap = new SparseArray<ProgramDetail>();
                JSONArray regionsJsonArray = surfaceJson.optJSONArray("subjectRegions");
                if (regionsJsonArray != null) {
                    for (int num = 0; num < regionsJsonArray.length(); num++) {
                        ProgramDetail programDetail = new ProgramDetail();
                        JSONObject mapJson = regionsJsonArray.optJSONObject(num);
                        // The location string is split on commas and its second part becomes
                        // regionPosition. With fewer than two parts, or a part that isn't a
                        // number, parsing throws and the whole response fails.
                        programDetail.location = mapJson.optString("location").split(",");
                        programDetail.linkType = mapJson.optString("linkType");
                        programDetail.linkValue = mapJson.optString("linkValue");
                        programDetail.pageSize = mapJson.optString("pageSize");
                        programDetail.showFontColor = mapJson.optString("showFontColor");
                        programDetail.hidFontColor = mapJson.optString("hidFontColor");
                        programDetail.heigher = mapJson.optString("heigher");
                        programDetail.width = mapJson.optString("width");
                        programDetail.sid = mapJson.optString("sid");
                        programDetail.type = mapJson.optInt("type");
                        programDetail.title = mapJson.optString("title");
                        programDetail.recommandInfo = mapJson.optString("recommandInfo");
                        programDetail.programInfo = mapJson.optString("programInfo");
                        programDetail.score = mapJson.optString("score");
                        programDetail.userAtavarUrl = mapJson.optString("userAtavarUrl");
                        programDetail.contentType = mapJson.optString("contentType");
                        // These three info fields are overwritten on every pass, so after the loop
                        // they hold the values of the last region. Example: regions with locations
                        // "0,2" and "1,5" leave regionPosition at 5.
                        programInfo.regionPosition = Integer.parseInt(programDetail.location[1]);
						programInfo.regionObjectType = mapJson.optInt("objectType");
						programInfo.regionLinkValue = mapJson.optString("linkValue");

                        // Regions are keyed by their index in the JSON array, so region num stays
                        // at key num.
                        programDetailMap.put(num, programDetail);
                    }
                    programInfo.regions = programDetailMap;
                }
            }
            Logger.getInstance().log(TAG, "keyword:" + programInfo.keywords +
                    " mode:" + programInfo.mode);

            JSONArray groupsJsonArray = data.optJSONArray("subjectItems");
            if (groupsJsonArray != null) {
                // Groups are also keyed by array index, and each group ends up with a non-null
                // item list, empty when its "items" array is missing.
                SparseArray<Group> groups = new SparseArray<>();
                for (int i = 0; i < groupsJsonArray.length(); i++) {
                    Group group = new Group();
                    JSONObject groupJson = groupsJsonArray.optJSONObject(i);
                    group.code = groupJson.optString("groupCode");
                    group.name = groupJson.optString("name");
                    group.styleType = groupJson.optInt("styleType");
                    if (groupJson != null) {
                        // alg and biz are taken from the info object and copied onto every item of
                        // the group.
                        group.items = parseItems(groupJson.optJSONArray("items"), programInfo.alg, programInfo.biz);
                        if (group.items == null) {
                            group.items = new ArrayList<>();
                        }
                    }
                    groups.put(i, group);
                }
                programInfo.groups = groups;
            }

            JSONArray relateArray = data.optJSONArray("relateSubjects");
            if (relateArray != null) {
                for (int i = 0; i < relateArray.length(); i++) {
                    JSONObject jsonObject = relateArray.optJSONObject(i);

                    if (jsonObject != null) {
                        // The list is created only when a non-null entry appears, so
                        // relateSubjects stays null for a missing or all-null array.
                        if (programInfo.relateSubjects == null) {
                            programInfo.relateSubjects = new ArrayList<>();
                        }
                        NaviItem item = new NaviItem();
                        item.code = jsonObject.optString("subjectCode");
                        item.title = jsonObject.optString("displayTitle");
                        item.duration = jsonObject.optLong("tagInvalidTime");
                        item.subtitle = jsonObject.optString("tagCode");
                        item.imageUrl = jsonObject.optString("tagUrl");
                        item.sortOrder = jsonObject.optInt("dataSource");
                        programInfo.relateSubjects.add(item);
                    }
                }
            }
        }
        // The cache is fetched, created if missing, and saved back after this subject is added. A
        // second response with the same code replaces the earlier entry.
        Map<String, ProgramInfo> map = (HashMap<String, ProgramInfo>) SubjectHelper.getCachedSubjects();
        if (map == null) {
            map = new HashMap<String, ProgramInfo>();
        }
        map.put(programInfo.code, programInfo);
        CoreInitializer.getStorageManager().saveMemoryData("com.app.sub.subjectinfo", map);
        Logger.getInstance().log(TAG, "专题详情页数据解析成功！");
        return programInfo;
    }

    /**
     * Always returns a list, empty for a null array. An exception partway through stops the loop
     * and returns the items already parsed, so a group can come back shorter than its JSON array.
     */
    private ArrayList<RouterInfo> parseItems(JSONArray startsJsonArray, String alg, String biz) {
        ArrayList<RouterInfo> routerInfos = new ArrayList<>();
        if (startsJsonArray != null) {
            try {
                for (int num = 0; num < startsJsonArray.length(); num++) {
                    JSONObject startJson = startsJsonArray.optJSONObject(num);
                    RouterInfo routerInfo = new RouterInfo();
                    routerInfo.title = startJson.optString("title");
                    routerInfo.imgUrl = startJson.optString("imgUrl");
                    routerInfo.sid = startJson.optString("sid");
                    routerInfo.linkType = startJson.optInt("linkType");
                    routerInfo.linkValue = startJson.optString("linkValue");
                    routerInfo.score = startJson.optString("score");
                    routerInfo.contentType = startJson.optString("contentType");
                    routerInfo.information = startJson.optString("information");
                    routerInfo.subhead = startJson.optString("subhead");
                    routerInfo.location = startJson.optString("location");
                    routerInfo.sign = startJson.optInt("sign");
                    routerInfo.recommandInfo = startJson.optString("recommandInfo");
                    routerInfo.programInfo = startJson.optString("programInfo");
                    routerInfo.markCode = startJson.optString("markCode");
                    routerInfo.markUrl = startJson.optString("markUrl");
                    routerInfo.tagIconCode = startJson.optString("tagIconCode");
                    routerInfo.tagUrl = startJson.optString("tagUrl");
                    routerInfo.timeline = startJson.optString("timeline");
                    routerInfo.itemCreateTime = startJson.optLong("itemCreateTime");
                    routerInfo.linkType1 = startJson.optInt("linkType1");
                    routerInfo.linkValue1 = startJson.optString("linkValue1");
                    routerInfo.title1 = startJson.optString("title1");
                    routerInfo.contentType1 = startJson.optString("contentType1");
                    routerInfo.parentSid1 = startJson.optString("parentSid1");
                    routerInfo.parentSid = startJson.optString("parentSid");
                    routerInfo.playingStatus = startJson.optInt("playingStatus");
                    routerInfo.startTime = startJson.optLong("startTime");
                    routerInfo.endTime = startJson.optLong("endTime");
                    routerInfo.vid = startJson.optString("sourceVideoId");
                    routerInfo.alg = alg;
                    routerInfo.biz = biz;
                    // subType is set only when the key is present; otherwise the field keeps its
                    // default.
                    if (startJson.has("subType")) {
                        routerInfo.subType = startJson.optInt("subType");
                    }
                    // Link types 27 and 29 force content type "webcast" and 7 forces "vodlive".
                    // SubjectHelper.convertToPlayInfos later maps these same link types again when
                    // building play infos.
                    if (27 == routerInfo.linkType || 29 == routerInfo.linkType) {
                        routerInfo.contentType = "webcast";
                    } else if (7 == routerInfo.linkType) {
                        routerInfo.contentType = "vodlive";
                    }
                    routerInfos.add(routerInfo);
                }
            } catch (Exception t) {
                Logger.getInstance().log(TAG, "getBaseItem -- " + t);
            }
        }
        return routerInfos;
    }

}
