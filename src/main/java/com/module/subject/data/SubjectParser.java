/*
 * Parses the subject detail response into a ProgramInfo and records it in the shared in-memory
 * subject map. handResponse calls parseSubjectInfo, which reads top-level fields from the "data"
 * object, page settings and regions from the first entry of "subjectPages", item groups via
 * parseGroupItems, and related subjects. It then stores the result under its code in the map that
 * SubjectCache reads. Any exception thrown while parsing the page is turned by handResponse into a
 * result with code -1 and no data.
 */
package com.module.subject.data;

import android.text.TextUtils;
import android.util.SparseArray;

import com.lib.app.model.AppConstants.Group;
import com.lib.app.model.AppConstants.NaviItem;
import com.lib.app.model.AppConstants.ProgramDetail;
import com.lib.app.model.AppConstants.ProgramInfo;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventResult;
import com.module.subject.common.SubjectCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description：专题页面json数据解析类
 */
public class SubjectParser extends JsonResponseTask {

    private static final String TAG = "SubjectParser";
    private String requestCode = null;
    private String subjectCode = null;

    /**
     * Stores the requested subject code on this parser instance.
     */
    public void setRequestCode(String code) {
        requestCode = code;
    }

    @Override
    protected boolean checkJsonStatus(JSONObject response) {
        // A missing status reads as 0, so this returns true for any response whose status is not
        // exactly 200.
        int status = response.optInt("status");
        return status != 200;
    }

    @Override
    public EventResult<ProgramInfo> handResponse(JSONObject response) {
        EventResult<ProgramInfo> result = new EventResult<ProgramInfo>();

        // Success and failure are told apart by result.code: 200 with the parsed info, or -1 with
        // the exception message and null data.
        try {
            ProgramInfo info = parseSubjectInfo(response);
            result.data = info;
            result.code = 200;
        } catch (Exception e) {
            result.message = e.getMessage();
            result.code = -1;
            result.data = null;
            e.printStackTrace();
            Logger.getInstance().info(TAG, "专题详情页数据解析失败！");
        }
        return result;
    }

    /**
     * 解析专题页面数据
     *
     * @param response 服务器返回json数据
     * @return 专题信息实体
     */
    private ProgramInfo parseSubjectInfo(JSONObject response) {
        ProgramInfo info = null;
        if (response != null) {
            info = new ProgramInfo();
            // The "data" object is required: if it is absent the reads below throw, and
            // handResponse reports the failure.
            JSONObject data = response.optJSONObject("data");

            // alg and biz come from the top level of the response, not from "data", and are later
            // copied onto every group item.
            info.alg = response.optString("alg");
            info.biz = response.optString("biz");
            info.dataSource = data.optInt("dataSource");
            info.keywords = data.optString("keywords");
            info.weiboUrl = data.optString("weiboUrl");
            info.name = data.optString("name");
            info.title = data.optString("title");
            info.weiboTime = data.optString("weiboTime");
            info.information = data.optString("information");

            info.code = data.optString("code");
            subjectCode = info.code;
            info.icon1 = data.optString("icon1");
            info.icon2 = data.optString("icon2");

            info.subscriptCode = data.optString("subscriptCode");
            info.subscriptUrl = data.optString("subscriptUrl");
            info.isNeedMoreContent = data.optInt("isNeedMoreContent");
            info.contentType = data.optString("contentType");
            info.isColumn = data.optInt("isColumn");
            info.columnLogoUrl = data.optString("columnLogoUrl");
            info.updateInfo = data.optLong("updateInfo");
            // Only the value 1 sets isStore; 0, a missing key or any other number leaves it false.
            if (1 == data.optInt("isStore")) {
                info.isStore = true;
            } else {
                info.isStore = false;
            }
            //子template节点解析
            JSONArray subjectPages = data.optJSONArray("subjectPages");
            // Only the first page is read. "subjectPages" must be present, and when its first
            // entry is not an object the page settings and regions stay unset.
            JSONObject page = subjectPages.optJSONObject(0);
            if (page != null) {
                info.mode = page.optInt("mode");
                info.subModel = page.optInt("subModel");
                info.backgroundImage = page.optString("backgroundImage");
                if (1 == page.optInt("showIndex")) {
                    info.showIndex = true;
                } else {
                    info.showIndex = false;
                }
                info.showTimeline = (1 == page.optInt("showTimeline"));
                info.showRanking = (1 == page.optInt("showRanking"));
                info.showExplain = (1 == page.optInt("showExplain"));
                if (1 == page.optInt("showScore")) {
                    info.showScore = true;
                } else {
                    info.showScore = false;
                }
                info.alignment = page.optInt("alignment");

                //regions 节点解析
                SparseArray<ProgramDetail> mDetailArray = new SparseArray<ProgramDetail>();
                JSONArray regions = page.optJSONArray("subjectRegions");

                if (null != regions) {
                    for (int j = 0; j < regions.length(); j++) {
                        ProgramDetail detail = new ProgramDetail();
                        JSONObject region = regions.optJSONObject(j);
                        // The location string is split on commas, e.g. "0,3" gives ["0","3"].
                        detail.location = region.optString("location").split(",");
                        detail.linkType = region.optString("linkType");
                        detail.linkValue = region.optString("linkValue");
                        detail.pageSize = region.optString("pageSize");
                        detail.showFontColor = region.optString("showFontColor");
                        detail.hidFontColor = region.optString("hidFontColor");
                        detail.heigher = region.optString("heigher");
                        detail.width = region.optString("width");
                        detail.sid = region.optString("sid");
                        detail.type = region.optInt("type");
                        detail.title = region.optString("title");
                        detail.recommandInfo = region.optString("recommandInfo");
                        detail.programInfo = region.optString("programInfo");
                        detail.score = region.optString("score");
                        detail.userAvatarUrl = region.optString("userAtavarUrl");
                        detail.contentType = region.optString("contentType");
                        // The second location part must be an integer, e.g. "0,3" sets regionY to
                        // 3; a single part or a non-numeric value throws and fails the whole
                        // parse. regionY, objectType and linkValue on info are overwritten for
                        // each region, so the last region's values remain.
                        info.regionY = Integer.parseInt(detail.location[1]);
                        info.objectType = region.optInt("objectType");
                        info.linkValue = region.optString("linkValue");
                        // Regions are keyed by their position in the JSON array.
                        mDetailArray.put(j, detail);
                    }
                    info.regions = mDetailArray;
                }

            }
            Logger.getInstance().info(TAG, "keyword:" + info.keywords + " mode:" + info.mode);
            // info.groups stays unset when "subjectItems" is missing.
            JSONArray groups = data.optJSONArray("subjectItems");

            if (null != groups) {
                SparseArray<Group> gp = new SparseArray<Group>();
                for (int k = 0; k < groups.length(); k++) {
                    Group group = new Group();
                    JSONObject item = groups.optJSONObject(k);
                    group.groupCode = item.optString("groupCode");
                    group.name = item.optString("name");
                    group.styleType = item.optInt("styleType");
                    if (null != item) {
                        // Each group item receives the response-level alg and biz, which
                        // toPlayInfoList later copies onto play entries.
                        group.items = parseGroupItems(item.optJSONArray("items") , info.alg , info.biz);
                        if (group.items == null) {
                            group.items = new ArrayList<RouterInfo>();
                        }
                    }
                    // Groups are keyed by array position from 0, which hasSubjectItems relies on
                    // when it checks key 0.
                    gp.put(k, group);
                }
                info.groups = gp;
            }
            JSONArray relateSubjects = data.optJSONArray("relateSubjects");
            // The list is created on the first non-null entry, so it stays null when there are
            // none but can be empty when every entry lacks a display title.
            if(relateSubjects != null){
                for(int k = 0 ; k < relateSubjects.length() ; k++){
                    JSONObject relateSubjectObject = relateSubjects.optJSONObject(k);
                    if(relateSubjectObject != null){
                        if(info.relateSubjects == null){
                            info.relateSubjects = new ArrayList<NaviItem>();
                        }
                        NaviItem item = new NaviItem();
                        item.title = relateSubjectObject.optString("displayTitle");
                        // Entries without a display title are skipped. The NaviItem fields hold
                        // subject data as stored: cover gets the subject code, duration the tag
                        // expiry, subtitle the tag code, imageUrl the tag URL and sortOrder the
                        // data source.
                        if(!TextUtils.isEmpty(item.title)){
                            item.cover = relateSubjectObject.optString("subjectCode");
                            item.duration = relateSubjectObject.optLong("tagInvalidTime");
                            item.subtitle = relateSubjectObject.optString("tagCode");
                            item.imageUrl = relateSubjectObject.optString("tagUrl");
                            item.sortOrder = relateSubjectObject.optInt("dataSource");
                            info.relateSubjects.add(item);
                        }
                    }
                }
            }
        }

        // The shared map is read, created if absent, updated under this subject's code, and saved
        // back under the key SubjectCache reads; parsing the same code again replaces the earlier
        // entry.
        Map<String ,Object> map = SubjectCache.getSubjectInfoMap();
        if(map == null){
            map = new HashMap<String, Object>();
        }
        map.put(info.code,info);
        CoreInitializer.getStorageManager().saveMemoryData("com.app.sub.subjectinfo",map);
        Logger.getInstance().info(TAG, "专题详情页数据解析成功！");
        return info;
    }

    /**
     * 解析专题页面各个专区列表数据中的内容
     * @param items json数据
     * @param alg 算法
     * @param biz 算法biz
     * @return 解析出的内容列表
     */
    private ArrayList<RouterInfo> parseGroupItems(JSONArray items, String alg, String biz) {
        // A null array gives an empty list rather than null.
        ArrayList<RouterInfo> mList = new ArrayList<RouterInfo>();
        if (null != items) {
            // The try wraps the whole loop, so an exception on one item stops parsing and returns
            // the items read before it, logging the error instead of failing the response.
            try {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    RouterInfo info = new RouterInfo();
                    info.title = item.optString("title");//专题单元展示的标题
                    info.imgUrl = item.optString("imgUrl");
                    info.sid = item.optString("sid");//子内容id
                    info.linkType = item.optInt("linkType");//跳转类型
                    info.linkValue = item.optString("linkValue");//跳转值
                    info.score = item.optString("score");
                    info.contentType = item.optString("contentType");
                    info.information = item.optString("information");
                    info.subhead = item.optString("subhead");
                    info.location = item.optString("location");
                    info.sign = item.optInt("sign");
                    info.recommandInfo = item.optString("recommandInfo");
                    info.programInfo = item.optString("programInfo");
                    info.markCode = item.optString("markCode");
                    info.markUrl = item.optString("markUrl");
                    info.tagIconCode = item.optString("tagIconCode");//标签编码
                    info.tagUrl = item.optString("tagUrl");//标签的url
                    info.itemSource = item.optString("item_source");
                    info.timeline = item.optString("timeline");
                    info.itemCreateTime = item.optLong("itemCreateTime");
                    info.linkType1 = item.optInt("linkType1");
                    info.linkValue1 = item.optString("linkValue1");
                    info.title1 = item.optString("title1");
                    info.contentType1 = item.optString("contentType1");
                    info.parentSid1 = item.optString("parentSid1");
                    info.parentSid = item.optString("parentSid");
                    info.playingStatus = item.optInt("playingStatus");
                    info.startTime = item.optLong("startTime");
                    info.endTime = item.optLong("endTime");
                    info.vid = item.optString("sourceVideoId");
                    info.alg = alg;
                    info.biz = biz;
                    // subType is set only when the key exists, so a missing key keeps the
                    // RouterInfo default.
                    if(item.has("subType")) {
                        info.subType = item.optInt("subType");
                    }
                    //根据跳转类型修正内容类型
                    if(27 == info.linkType || 29 == info.linkType){
                        info.contentType = "webcast";
                    } else if(7 == info.linkType){
                        info.contentType = "vodlive";
                    } else if(33 == info.linkType){
                        info.contentType = "sportlive";
                    }
                    mList.add(info);
                }
            } catch (Exception e) {
                Logger.getInstance().info(TAG, "getBaseItem -- " + e);
            }
        }
        return mList;
    }
}
