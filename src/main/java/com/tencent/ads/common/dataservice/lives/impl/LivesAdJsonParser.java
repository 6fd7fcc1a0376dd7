/*
 * Turns a UTF-8 JSON ad response into one VideoInfo. parse creates a fresh VideoInfo in the result
 * field, then calls the section parsers for adList, adGetv, adLoc, scene_info and indexList in
 * that order, and each one writes its part into that shared field. A section whose key is absent
 * or of the wrong JSON type is skipped, and the matching VideoInfo fields are left untouched.
 * Inside a section, entries that are not JSON objects are dropped, and the attribute helpers at
 * the end turn missing or non-numeric values into 0. Any exception that escapes a section makes
 * parse log it and return null instead of a partial result.
 */
package com.tencent.ads.common.dataservice.lives.impl;

import android.text.TextUtils;

import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.ads.data.AdConstants;
import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AnchorBindingItem;
import com.tencent.ads.data.AnchorRuleItem;
import com.tencent.ads.data.CreativeItem;
import com.tencent.ads.data.ReportClickItem;
import com.tencent.ads.data.ReportItem;
import com.tencent.ads.data.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新广告指标相关的JSON解析
 */
public class LivesAdJsonParser {

    /**
     * Output of the current parse. It is reset by each parse call, so one instance should run only
     * one parse at a time.
     */
    private com.tencent.ads.data.VideoInfo result;

    /**
     * 解析返回的广告数据
     * 
     * @param data
     * @return 如果返回null表示解析失败，返回对象表示成功
     */
    public com.tencent.ads.data.VideoInfo parse(byte[] data) {
        // Any exception in any step, such as malformed JSON, discards the partly filled result and
        // returns null.
        result = new com.tencent.ads.data.VideoInfo();
        try {
            // Null data throws here and, like malformed JSON on the next line, ends in the catch
            // with a null return.
            String string = new String(data, "UTF-8");
            // The top level must be a JSON object; a top-level array or bare string throws, so the
            // parse returns null.
            JSONObject dataObject = new JSONObject(string);
            // The ad list is parsed first; each parsed params string is also added to the result
            // through parseParams.
            parseAdList(dataObject);
            // adGetv, adLoc, scene_info and indexList are separate top-level keys, and each helper
            // checks for its own key, so any of them may be absent without affecting the others.
            parseAdGetv(dataObject);
            parseAdLoc(dataObject);
            parseSceneInfo(dataObject);
            parseIndexList(dataObject);
        } catch (Throwable t) {
            // Throwable rather than Exception is caught, so errors as well as exceptions from any
            // section end as a logged null return.
            AdLog.error("LivesAdJsonParser", "parse ad failed",t);
            return null;
        }
        // Returns the object held in the field; a later parse on this instance puts a new
        // VideoInfo in the field and leaves the one returned here as it is.
        return result;
    }

    /**
     * 解析广告列表指标
     * 
     * @param dataObject
     */
    private void parseAdList(JSONObject dataObject) {
        // optJSONObject returns null when adList is absent or not an object, and then neither the
        // ad items nor has_scene_info are set.
        JSONObject adListJSONObject = dataObject.optJSONObject("adList");
        if (adListJSONObject != null) {
            JSONArray itemJSONArray = adListJSONObject.optJSONArray("item");
            if (itemJSONArray != null) {
                List<AdItem> adItems = new ArrayList<AdItem>();
                // Maps each index key to the next index to hand out for it, so counting is
                // separate per key.
                Map<String, Integer> adIndexMap = new HashMap<String, Integer>();
                // Items that are not JSON objects are skipped and get no index.
                for (int i = 0; i < itemJSONArray.length(); i++) {
                    JSONObject itemJSONObject = itemJSONArray.optJSONObject(i);
                    if (itemJSONObject != null) {
                        // parseAdItem builds a new item for every object element, so ad items keep
                        // their array order.
                        AdItem adItem = parseAdItem(itemJSONObject);
                        if (adItem != null) {
                            adItems.add(adItem);
                        }
                        // 设置广告index
                        Integer currIndex = adIndexMap.get(adItem.getIndexKey());
                        if (currIndex == null) {
                            currIndex = 1;
                        }
                        adItem.setIndex(currIndex);

                        // 更新广告index
                        currIndex++;
                        // The counter goes up only after the item has taken its index, so the
                        // first item of a key gets 1 and not 2.
                        adIndexMap.put(adItem.getIndexKey(), currIndex);
                    }
                }
                // has_scene_info is read from the top-level object, but only when adList.item
                // exists.
                result.setAdItems(adItems.toArray(new AdItem[adItems.size()]));
                // 解析has_scene_info
                String hasSceneInfo = dataObject.optString("has_scene_info");
                // optString returns the empty string for a missing key, so an absent
                // has_scene_info is stored as "".
                result.setHasSceneInfo(hasSceneInfo);
            }
        }
    }

    /**
     * 解析广告指标
     * 
     * @param adItemJSONObject
     * @return
     */
    private AdItem parseAdItem(JSONObject adItemJSONObject) {
        // Every key present in the JSON is handled; keys that are unknown or left empty in the
        // chain are ignored.
        AdItem adItem = new AdItem();
        // Keys are visited in the JSON object's own iteration order, so no branch can rely on
        // another key having been handled first; reportUrl therefore reads ReportTime directly
        // from the object.
        Iterator<String> iterator = adItemJSONObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // opt returns JSONObject.NULL, not null, for an explicit JSON null, so such a value
            // passes this check and becomes the text "null" below.
            Object value = adItemJSONObject.opt(key);
            if (value == null) {
                continue;
            }
            // Numbers and booleans become their text here; for example a type given as the number
            // 3 is stored as "3".
            String valueAsString = String.valueOf(value);
            // A non-numeric order_id falls back to 1.
            if ("order_id".equals(key)) {
                if (AdCoreUtils.isNumeric(valueAsString)) {
                    // If Long.valueOf throws, as it does for text beyond long range, the exception
                    // is not caught here and parse returns null for the whole response.
                    adItem.setOrderId(Long.valueOf(valueAsString));
                } else {
                    adItem.setOrderId(1L);
                }
            } else if ("type".equals(key)) {
                adItem.setType(valueAsString);
            } else if ("display_code".equals(key)) {
                // Only these three display codes set a flag, and each sets only its own; any other
                // value leaves all three flags at their defaults.
                if ("blur_background".equals(valueAsString)) {
                    adItem.setBlurBackground(true);
                } else if ("RichMediaFront".equals(valueAsString)) {
                    adItem.setRichMediaFront(true);
                } else if ("VipCommend".equals(valueAsString)) {
                    adItem.setVipCommend(true);
                }
            } else if ("cover_id".equals(key)) {

            } else if ("reportUrl".equals(key)) {
                // The report time comes from the sibling key ReportTime and is 0 when that key is
                // missing or non-numeric.
                int reportTime = 0;
                String reportTimeValue = adItemJSONObject.optString("ReportTime");
                if (AdCoreUtils.isNumeric(reportTimeValue)) {
                    reportTime = Integer.valueOf(reportTimeValue);
                }
                ReportItem reportItem = new ReportItem(valueAsString,reportTime);
                adItem.setReportItem(reportItem);
            }else if ("no_click".equals(key)) {
                // no_click keeps its text form, so a JSON true is stored as "true".
                adItem.setNoClick(valueAsString);
            }else if ("inner_jump".equals(key)) {
                
            } else if ("creative".equals(key)) {
                // A creative value that is not an array is ignored and the creatives stay unset;
                // an array with no object elements sets an empty array.
                if (value instanceof JSONArray) {
                    List<CreativeItem> creativeItems = new ArrayList<CreativeItem>();
                    for (int i = 0; i < ((JSONArray) value).length(); i++) {
                        JSONObject object = ((JSONArray) value).optJSONObject(i);
                        if (object != null) {
                            CreativeItem creativeItem = parseCreativeItem(object);
                            if (creativeItem != null) {
                                creativeItems.add(creativeItem);
                            }
                        }
                    }
                    adItem.setCreativeItems(creativeItems.toArray(new CreativeItem[creativeItems.size()]));
                }
            } else if ("anchor_binding".equals(key)) {
                // Same handling as creative: a non-array value is ignored, and non-object elements
                // are skipped.
                if (value instanceof JSONArray) {
                    List<AnchorBindingItem> anchorBindingItems = new ArrayList<AnchorBindingItem>();
                    for (int i = 0; i < ((JSONArray) value).length(); i++) {
                        JSONObject object = ((JSONArray) value).optJSONObject(i);
                        if (object != null) {
                            AnchorBindingItem anchorBindingItem = parseAnchorBinding(object);
                            if (anchorBindingItem != null) {
                                anchorBindingItems.add(anchorBindingItem);
                            }
                        }
                    }
                    adItem.setAnchorBindingItems(anchorBindingItems.toArray(new AnchorBindingItem[anchorBindingItems.size()]));
                }
            } else if ("expired_time".equals(key)) {
                // A non-numeric expired_time leaves the item's expired time unset, not 0.
                if (AdCoreUtils.isNumeric(valueAsString)) {
                    long expiredTime = Long.valueOf(valueAsString);
                    adItem.setExpiredTime(expiredTime);
                }
            } else if ("params".equals(key)) {
                // Only a JSON string is accepted; a params object or number is ignored, so nothing
                // is added to the result's params for this item.
                if (value instanceof String) {
                    parseParams(adItem, (String) value);
                }
            } else if ("title".equals(key)) {
                if (value instanceof String) {
                    adItem.setTitle((String) value);
                }
            } else if ("image".equals(key)) {
                if (value instanceof JSONArray) {
                    ArrayList<String> urls = new ArrayList<String>();
                    ArrayList<String> md5s = new ArrayList<String>();
                    // Width and height come from the first image only; the URL and md5 lists keep
                    // one entry per object element.
                    String w=null,h=null;
                    for (int i = 0; i < ((JSONArray) value).length(); i++) {
                        JSONObject object = ((JSONArray) value).optJSONObject(i);
                        if (object != null) {
                            // optString gives the empty string for a missing url or md5, so the
                            // two lists stay the same length and line up by position.
                            urls.add(object.optString("url"));
                            md5s.add(object.optString("md5"));
                            // If the first element is not an object, w and h stay null and no size
                            // is set, even when later images carry sizes.
                            if(i==0){
                                w = object.optString("width");
                                h = object.optString("height");
                            }
                        }
                    }
                    adItem.setImageUrls(urls);
                    adItem.setImageMd5s(md5s);
                    // Non-numeric or missing sizes leave the item's width and height unset.
                    if (AdCoreUtils.isNumeric(w)) {
                        int width = Integer.valueOf(w);
                        adItem.setWidth(width);
                    }
                    if (AdCoreUtils.isNumeric(h)) {
                        int height = Integer.valueOf(h);
                        adItem.setHeight(height);
                    }
                }
            } else if ("reportUrlOther".equals(key)) {
                // Each report block is an object that holds its list under reportitem; a bare
                // array given directly under the key is ignored.
                if (value instanceof JSONObject) {
                    Object object = ((JSONObject) value).opt("reportitem");
                    if (object instanceof JSONArray) {
                        adItem.setReportUrlOther(parseReportItems((JSONArray) object));
                    }
                }
            } else if ("reportUrlSDK".equals(key)) {
                if (value instanceof JSONObject) {
                    Object object = ((JSONObject) value).opt("reportitem");
                    if (object instanceof JSONArray) {
                        adItem.setReportUrlSdk(parseReportItems((JSONArray) object));
                    }
                }
            } else if ("clickReportUrlOther".equals(key)) {
                // Click reports go through parseReportClickItems, which reads report and click
                // types instead of a report time.
                if (value instanceof JSONObject) {
                    Object object = ((JSONObject) value).opt("reportitem");
                    if (object instanceof JSONArray) {
                        adItem.setClickReportUrlOther(parseReportClickItems((JSONArray) object));
                    }
                }
            }
        }
        // The item is returned even when no key matched, so an empty object gives an item with all
        // fields at their defaults.
        return adItem;
    }

    
    /**
     * The params string is stored on the item and also registered in the result together with its
     * item.
     */
    private void parseParams(AdItem adItem, String value){
        // Runs during the key scan in parseAdItem, so the result receives the item before that
        // item's remaining keys have been read.
        adItem.setParams(value);
        result.addParams(adItem,value);
    }

    /**
     * 解析素材指标
     * 
     * @param creativeItemJSONObject
     * @return
     */
    private CreativeItem parseCreativeItem(JSONObject creativeItemJSONObject) {
        // Built with the same key scan as parseAdItem; an object with no known key still yields a
        // creative with default fields.
        CreativeItem creativeItem = new CreativeItem();
        Iterator<String> iterator = creativeItemJSONObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Object value = creativeItemJSONObject.opt(key);
            if (value == null) {
                continue;
            }
            String valueAsString = String.valueOf(value);

            // Same key scan as for ad items: unknown keys are ignored and null values skipped.
            if ("id".equals(key)) {
                // id keeps its text form, so a numeric id 123 becomes "123".
                creativeItem.setId(valueAsString);
            } else if ("duration".equals(key)) {
                if (AdCoreUtils.isNumeric(valueAsString)) {
                    // A non-numeric duration leaves the creative's duration unset, not 0.
                    creativeItem.setDuration(Long.valueOf(valueAsString));
                }
            } else if ("material".equals(key)) {
                if (value instanceof JSONArray) {
                    List<CreativeItem.MaterialItem> materialItems = new ArrayList<CreativeItem.MaterialItem>();
                    for (int i = 0; i < ((JSONArray) value).length(); i++) {
                        JSONObject object = ((JSONArray) value).optJSONObject(i);
                        if (object != null) {
                            // A material without url or md5 is still kept, with empty strings in
                            // their place.
                            String url = object.optString("url");
                            String md5 = object.optString("md5");
                            // Missing or non-numeric sizes become 0.
                            int w = parseIntAttr(object, "width");
                            int h = parseIntAttr(object, "height");
                            CreativeItem.MaterialItem materialItem = new CreativeItem.MaterialItem(url, md5, w, h);
                            materialItems.add(materialItem);
                        }
                    }
                    // An array with no object elements sets an empty materials array.
                    creativeItem.setMaterials(materialItems.toArray(new CreativeItem.MaterialItem[materialItems.size()]));
                }
            } else if ("reportUrlOther".equals(key)) {
                if (value instanceof JSONObject) {
                    Object object = ((JSONObject) value).opt("reportitem");
                    if (object instanceof JSONArray) {
                        // The three report blocks are read exactly as for ad items, but stored on
                        // the creative.
                        creativeItem.setOtherReports(parseReportItems((JSONArray) object));
                    }
                }
            } else if ("reportUrlSDK".equals(key)) {
                if (value instanceof JSONObject) {
                    Object object = ((JSONObject) value).opt("reportitem");
                    if (object instanceof JSONArray) {
                        creativeItem.setSdkReports(parseReportItems((JSONArray) object));
                    }
                }
            } else if ("clickReportUrlOther".equals(key)) {
                if (value instanceof JSONObject) {
                    Object object = ((JSONObject) value).opt("reportitem");
                    if (object instanceof JSONArray) {
                        creativeItem.setClickReports(parseReportClickItems((JSONArray) object));
                    }
                }
            }
        }
        return creativeItem;
    }

    /**
     * Non-object entries are dropped; a missing or non-numeric reporttime becomes 0.
     */
    private ReportItem[] parseReportItems(JSONArray items) {
        // Entries keep their array order; a missing url gives an empty string instead of dropping
        // the entry.
        List<ReportItem> reportItems = new ArrayList<ReportItem>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject object = items.optJSONObject(i);
            if (object != null) {
                String reportURL = object.optString("url");
                int reportTime = parseIntAttr(object, "reporttime");
                ReportItem reportItem = new ReportItem(reportURL,reportTime);
                reportItems.add(reportItem);
            }
        }
        return reportItems.toArray(new ReportItem[reportItems.size()]);
    }

    /**
     * Non-object entries are dropped; reporttype and clicktype default to 0.
     */
    private ReportClickItem[] parseReportClickItems(JSONArray items) {
        List<ReportClickItem> reportClickItems = new ArrayList<ReportClickItem>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject object = items.optJSONObject(i);
            if (object != null) {
                // A missing url gives the empty string, and the entry is still kept.
                String reportURL = object.optString("url");
                int reportType = parseIntAttr(object, "reporttype");
                int cliclType = parseIntAttr(object, "clicktype");
                ReportClickItem reportClickItem = new ReportClickItem(reportURL, reportType, cliclType);
                reportClickItems.add(reportClickItem);
            }
        }
        return reportClickItems.toArray(new ReportClickItem[reportClickItems.size()]);
    }

    /**
     * 解析anchror binding字段
     */
    private AnchorBindingItem parseAnchorBinding(JSONObject object) {
        // Every field is read with optString, so missing keys become empty strings and a binding
        // is always created; this method never returns null.
        String cid = object.optString("cid");
        String anchorRuleId = object.optString("anchor_rule_id");
        String anchorId = object.optString("anchor_id");
        String link = object.optString("link");
        String reportUrl = object.optString("report_url");
        return new AnchorBindingItem(cid, anchorRuleId, anchorId, link, reportUrl);

    }

    private void parseAdGetv(JSONObject dataObject){
        // Without an adGetv object, merged, oid2url, br and the getv id keep their VideoInfo
        // defaults.
        JSONObject adGetv = dataObject.optJSONObject("adGetv");
        if(adGetv!=null){
            // optInt gives 0 for a missing or non-numeric merged value.
            result.setMerged(adGetv.optInt("merged"));
            result.setOid2Url(adGetv.optString("oid2url"));
            result.setBr(adGetv.optString("br"));
            // Both branches store the id string; a missing id becomes the empty string.
            if("".equals(adGetv.optString("id"))){
            	result.setGetvId("");
            }
            else{
        	    result.setGetvId(adGetv.optString("id"));
            }
        }
    }
    
    private void parseAdLoc(JSONObject dataObject){
        // Without adLoc, neither the location fields nor any ticker entries are set.
        JSONObject adLoc = dataObject.optJSONObject("adLoc");
        if(adLoc!=null){
            // The seven location fields are copied as text, and missing keys become empty strings.
            result.setIsVip(adLoc.optString("isvip"));
            result.setDuration(adLoc.optString("duration"));
            result.setAdFlag(adLoc.optString("adFlag"));
            result.setAid(adLoc.optString("aid"));
            result.setOaid(adLoc.optString("oaid"));
            result.setVid2Aid(adLoc.optString("vid2aid"));
            result.setTpid(adLoc.optString("tpid"));
            
            // All four ticker lists are appended to the same result list in this order: break
            // time, ivb, imgtag, watchbuy.
            parseBreakTime(adLoc);
            parseMultIvb(adLoc);
            parseMultImgtag(adLoc);
            parseMultWatchbuy(adLoc);
        }
    }
    
    private void parseBreakTime(JSONObject adLoc){
        JSONObject breakTimeObject = adLoc.optJSONObject("breakTime");
        if (breakTimeObject != null) {
            JSONArray tJSONArray = breakTimeObject.optJSONArray("t");
            if (tJSONArray != null) {
                ArrayList<AdTickerInfo> adTickerInfoList = new ArrayList<AdTickerInfo>();
                for (int i = 0; i < tJSONArray.length(); i++) {
                    // Times are in seconds and stored as whole milliseconds, e.g. "1.5" becomes
                    // 1500 and "0.0004" becomes 0. Values that do not parse are logged and
                    // skipped.
                    String tValue = tJSONArray.optString(i);
                    if (tValue != null) {
                        try {
                            // Float.parseFloat also accepts forms such as "1e1", which becomes
                            // 10000 ms; the int cast truncates toward zero, so "-0.5" becomes
                            // -500.
                            float time = Float.parseFloat(tValue);
                            // The last argument is the array position, so gaps remain where
                            // entries were skipped.
                            AdTickerInfo adTickerInfo = new AdTickerInfo(4, -1, (int)(time * 1000), i);
                            adTickerInfoList.add(adTickerInfo);
                        } catch (NumberFormatException e) {
                            AdLog.error("LivesAdJsonParser", e);
                        }
                    }
                }
                // The entries are appended to the result's ticker list rather than replacing it,
                // so the four ticker parsers share one list.
                result.getAdTickerInfos().addAll(adTickerInfoList);
            }
        }
    }
    
    private void parseMultIvb(JSONObject adLoc){
        // Each mult parser looks up mult again, so a missing mult object or a missing sub-array
        // skips only that parser's entries.
        JSONObject multObject = adLoc.optJSONObject("mult");
        if (multObject != null) {
            JSONArray multJSONArray = multObject.optJSONArray("ivb");
            if (multJSONArray != null) {
                ArrayList<AdTickerInfo> adTickerInfoList = new ArrayList<AdTickerInfo>();
                for (int i = 0; i < multJSONArray.length(); i++) {
                    JSONObject multJSONObject = multJSONArray.optJSONObject(i);
                    if (multJSONObject != null) {
                        try {
                            // optInt returns 0 for a missing or non-numeric value, so entries are
                            // added with type or time 0 instead of failing.
                            int type = multJSONObject.optInt("type");
                            int time = multJSONObject.optInt("time");
                            // The last argument is the position in the ivb array, so positions
                            // restart at 0 for each list and can repeat in the shared ticker list.
                            AdTickerInfo adTickerInfo = new AdTickerInfo(5, type, time, i);
                            adTickerInfoList.add(adTickerInfo);
                        } catch (NumberFormatException e) {
                            AdLog.error("LivesAdJsonParser", e);
                        }
                    }
                }
                result.getAdTickerInfos().addAll(adTickerInfoList);
            }
        }
    }
    
    private void parseMultImgtag(JSONObject adLoc){
        JSONObject multObject = adLoc.optJSONObject("mult");
        if (multObject != null) {
            JSONArray multJSONArray = multObject.optJSONArray("imgtag");
            if (multJSONArray != null) {
                ArrayList<AdTickerInfo> adTickerInfoList = new ArrayList<AdTickerInfo>();
                for (int i = 0; i < multJSONArray.length(); i++) {
                    JSONObject multJSONObject = multJSONArray.optJSONObject(i);
                    if (multJSONObject != null) {
                        try {
                            int type = multJSONObject.optInt("type");
                            int time = multJSONObject.optInt("time");
                            // Same as parseMultIvb except for the array key and the first
                            // constructor argument.
                            AdTickerInfo adTickerInfo = new AdTickerInfo(6, type, time, i);
                            adTickerInfoList.add(adTickerInfo);
                        } catch (NumberFormatException e) {
                            AdLog.error("LivesAdJsonParser", e);
                        }
                    }
                }
                result.getAdTickerInfos().addAll(adTickerInfoList);
            }
        }
    }
    
    private void parseMultWatchbuy(JSONObject adLoc){
        JSONObject multObject = adLoc.optJSONObject("mult");
        if (multObject != null) {
            JSONArray multJSONArray = multObject.optJSONArray("watchbuy");
            if (multJSONArray != null) {
                ArrayList<AdTickerInfo> adTickerInfoList = new ArrayList<AdTickerInfo>();
                for (int i = 0; i < multJSONArray.length(); i++) {
                    JSONObject multJSONObject = multJSONArray.optJSONObject(i);
                    if (multJSONObject != null) {
                        try {
                            int type = multJSONObject.optInt("type");
                            int time = multJSONObject.optInt("time");
                            // Same as parseMultIvb except for the array key and the first
                            // constructor argument; these entries are appended last.
                            AdTickerInfo adTickerInfo = new AdTickerInfo(8, type, time, i);
                            adTickerInfoList.add(adTickerInfo);
                        } catch (NumberFormatException e) {
                            AdLog.error("LivesAdJsonParser", e);
                        }
                    }
                }
                result.getAdTickerInfos().addAll(adTickerInfoList);
            }
        }
    }

    /**
     * 解析scene_info指标
     * @param dataObject
     */
    private void parseSceneInfo(JSONObject dataObject) {

        // Without scene_info or its anchor_rule array, the anchor rule items keep their default.
        JSONObject sceneInfoJSONObject = dataObject.optJSONObject("scene_info");
        if (sceneInfoJSONObject != null) {
            JSONArray anchorRuleArray = sceneInfoJSONObject.optJSONArray("anchor_rule");
            if (anchorRuleArray != null) {
                List<AnchorRuleItem> anchorRuleItems = new ArrayList<AnchorRuleItem>();
                for (int i = 0; i < anchorRuleArray.length(); i++) {
                    JSONObject anchorRuleJSONObject = anchorRuleArray.optJSONObject(i);
                    if (anchorRuleJSONObject != null) {
                        // id and type are kept as text; a rule that lacks them is still built,
                        // with empty strings.
                        String id = anchorRuleJSONObject.optString("id");
                        String type = anchorRuleJSONObject.optString("type");
                        JSONArray anchorArray = anchorRuleJSONObject.optJSONArray("anchor");
                        // A rule without an anchor array is dropped entirely; a rule with an empty
                        // array is kept with no anchors.
                        if (anchorArray != null) {
                            List<AnchorRuleItem.Anchor> anchors = new ArrayList<AnchorRuleItem.Anchor>();
                            for (int j = 0; j < anchorArray.length(); j++) {
                                JSONObject anchorJSONObject = anchorArray.optJSONObject(j);
                                if (anchorJSONObject != null) {
                                    String anchorId = anchorJSONObject.optString("id");

                                    // Missing or non-decimal positions and ratio become 0.
                                    double posX = parseDoubleAttr(anchorJSONObject, "pos_x");
                                    double posY = parseDoubleAttr(anchorJSONObject, "pos_y");
                                    double posW = parseDoubleAttr(anchorJSONObject, "pos_w");
                                    double posH = parseDoubleAttr(anchorJSONObject, "pos_h");

                                    double ratio = parseDoubleAttr(anchorJSONObject, "ratio");

                                    // Missing or non-numeric begin, end and interval become 0.
                                    long begin = parseLongAttr(anchorJSONObject, "begin");
                                    long end = parseLongAttr(anchorJSONObject, "end");
                                    long interval = parseLongAttr(anchorJSONObject, "interval");

                                    AnchorRuleItem.Anchor anchor = new AnchorRuleItem.Anchor(anchorId, posX, posY, posW, posH, ratio, begin, end,
                                            interval);
                                    anchors.add(anchor);
                                }
                            }

                            // The rule keeps its anchors in array order; a non-object anchor entry
                            // is skipped without affecting the others.
                            AnchorRuleItem anchorRuleItem = new AnchorRuleItem(id, type,
                                    anchors.toArray(new AnchorRuleItem.Anchor[anchors.size()]));
                            anchorRuleItems.add(anchorRuleItem);
                        }
                    }
                }

                // Set even when every rule was dropped, which gives an empty array instead of
                // leaving the default.
                result.setAnchorRuleItems(anchorRuleItems.toArray(new AnchorRuleItem[anchorRuleItems.size()]));
            }
        }
    }

    /**
     * 解析indexList返回
     * @param dataObject
     */
    private void parseIndexList(JSONObject dataObject) {
        // indexList is read as a top-level array, unlike the other sections, which are objects.
        JSONArray indexListArray = dataObject.optJSONArray("indexList");
        if (indexListArray != null) {
            List<VideoInfo.MediaGroup> mediaGroups = new ArrayList<VideoInfo.MediaGroup>();
            for (int i = 0; i < indexListArray.length(); i++) {
                JSONObject mediaGroupJSONObject = indexListArray.optJSONObject(i);
                if (mediaGroupJSONObject != null) {
                    VideoInfo.MediaGroup mediaGroup = new VideoInfo.MediaGroup();
                    // These three fields are read before the index check and are lost when the
                    // group is dropped.
                    mediaGroup.mediaId = mediaGroupJSONObject.optString("media_id");
                    mediaGroup.mediaType = mediaGroupJSONObject.optString("media_type");
                    mediaGroup.adid = mediaGroupJSONObject.optString("adid");

                    JSONArray indexJSONArray = mediaGroupJSONObject.optJSONArray("index");
                    // A media group without an index array is dropped.
                    if (indexJSONArray != null) {
                        List<VideoInfo.MediaSlot> mediaSlots = new ArrayList<VideoInfo.MediaSlot>();
                        for (int j = 0; j < indexJSONArray.length(); j++) {
                            JSONObject indexJSONObject = indexJSONArray.optJSONObject(j);
                            if (indexJSONObject != null) {
                                VideoInfo.MediaSlot mediaSlot = new VideoInfo.MediaSlot();
                                // A slot with no date and none of the four rot blocks is still
                                // added, with an empty date and its rot fields unset.
                                mediaSlot.date = indexJSONObject.optString("date");

                                // 解析指标b
                                JSONObject bJSONObject = indexJSONObject.optJSONObject(AdConstants.ROT_KEY_B);
                                // Each rot block is an object holding its value under rot; a block
                                // given as a plain string is not an object and leaves that field
                                // unset.
                                if (bJSONObject != null) {
                                    mediaSlot.rotB = bJSONObject.optString("rot");
                                }
                                // 解析指标c
                                JSONObject cJSONObject = indexJSONObject.optJSONObject(AdConstants.ROT_KEY_C);
                                if (cJSONObject != null) {
                                    mediaSlot.rotC = cJSONObject.optString("rot");
                                }
                                // 解析指标D
                                JSONObject dJSONObject = indexJSONObject.optJSONObject(AdConstants.ROT_KEY_D);
                                if (dJSONObject != null) {
                                    mediaSlot.rotD = dJSONObject.optString("rot");
                                }
                                // 解析指标e
                                JSONObject eJSONObject = indexJSONObject.optJSONObject(AdConstants.ROT_KEY_E);
                                if (eJSONObject != null) {
                                    mediaSlot.rotE = eJSONObject.optString("rot");
                                }
                                mediaSlots.add(mediaSlot);
                            }
                        }
                        mediaGroup.index = mediaSlots.toArray(new VideoInfo.MediaSlot[mediaSlots.size()]);
                        mediaGroups.add(mediaGroup);
                    }
                }
            }
            // As with anchor rules, an indexList with no usable groups still sets an empty array.
            result.setMediaGroups(mediaGroups.toArray(new VideoInfo.MediaGroup[mediaGroups.size()]));
        }
    }

    /**
     * 解析int类型指标
     * 
     * @param jSONObject
     * @param name
     * @return
     */
    private int parseIntAttr(JSONObject jSONObject, String name) {
        // optString turns a JSON number into its text, so 720 and "720" are handled the same; a
        // missing key gives the empty string and therefore 0.
        String value = jSONObject.optString(name);
        // This local result hides the field of the same name; the helper never touches the parse
        // output.
        int result = 0;
        if (AdCoreUtils.isNumeric(value)) {
            // If Integer.valueOf still throws, as it does for text beyond int range, the exception
            // is not caught here and parse returns null.
            result = Integer.valueOf(value);
        }
        return result;
    }

    /**
     * 解析double类型的指标
     * 
     * @param jSONObject
     * @param name
     * @return
     */
    private double parseDoubleAttr(JSONObject jSONObject, String name) {
        String value = jSONObject.optString(name);
        double result = 0;
        // The check uses isDecimal, whereas the int and long helpers use isNumeric.
        if (AdCoreUtils.isDecimal(value)) {
            result = Double.valueOf(value);
        }
        return result;
    }

    /**
     * 解析long类型的指标
     * 
     * @param jSONObject
     * @param name
     * @return
     */
    private long parseLongAttr(JSONObject jSONObject, String name) {
        String value = jSONObject.optString(name);
        long result = 0;
        if (AdCoreUtils.isNumeric(value)) {
            // Same rule as parseIntAttr but with long range; it is used for anchor begin, end and
            // interval.
            result = Long.valueOf(value);
        }
        return result;
    }
    
}
