/*
 * Turns detail-page layout responses into lists of DetailInfo modules, either for every content
 * type at once or for one page, chosen by the mode given to the constructor. doTask dispatches on
 * that mode. parseAllLayouts builds a map keyed by contentType and writes the raw data array to
 * file storage, which parseLocalLayouts can later read back into the same map shape.
 * parseSingleLayout produces one list and also puts the whole result into memory storage. Both
 * paths share parseModules, which flattens module elements through parseModuleElement and, for
 * "normal" modules, pairs each content card with the layout block at the same index.
 */
package com.app.basic.detail.parse;

import com.app.basic.detail.model.DetailBlock;
import com.app.basic.detail.model.DetailCard;
import com.app.basic.detail.model.DetailInfo;
import com.app.basic.detail.helper.DetailUtils;
import com.lib.core.CoreInitializer;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.JsonTask;
import com.lib.util.CollectionUtils;
import com.lib.util.StorageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 节目布局
 */
public class ProgramLayoutParser extends JsonTask {

    /** 获取所有布局 */
    public static int MODE_ALL = 100;

    /** 单独获取一个页面 */
    public static int MODE_SINGLE = 101;

    /** 解析模式 */
    private int mode;

    /**
     * type is MODE_ALL or MODE_SINGLE; any other value is handled as a single page.
     */
    public ProgramLayoutParser(int type) {
        mode = type;
    }

    @Override
    public boolean doTask() {
        if (MODE_ALL == mode) {
            return parseAllLayouts();
        }
        return parseSingleLayout();
    }

    /**
     * Parses the array stored in detail_layouts_cache into a map keyed by contentType; on any
     * error the entries parsed so far are returned, possibly an empty map.
     */
    public Map<String, List<DetailInfo>> parseLocalLayouts(String detailLayoutsInfoStr) {
        DetailUtils.saveDetailInfo("ProgramLayoutParserTask", "parseLocalAllLayout");
        Map<String, List<DetailInfo>> data = new HashMap<String, List<DetailInfo>>();
        try {
            JSONArray jsonArray = new JSONArray(detailLayoutsInfoStr);
            if (jsonArray == null || jsonArray.length() <= 0) {
                return data;
            }
            int contentTypeCount = jsonArray.length();
            JSONObject typeJsonObj;
            String contentType;
            for (int i = 0; i < contentTypeCount; i++) {
                // optJSONObject gives null for a non-object element, so the next call throws and
                // the loop stops with only the earlier content types in the map.
                typeJsonObj = jsonArray.optJSONObject(i);
                contentType = typeJsonObj.optString("contentType");

                // A repeated contentType replaces the earlier entry.
                data.put(contentType,
                        parseModules(typeJsonObj.optJSONObject("page").optJSONArray("modules")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private boolean parseAllLayouts() {
        EventResult<Map<String, List<DetailInfo>>> result = new EventResult<Map<String, List<DetailInfo>>>();
        try {
            // Both the HTTP code and the body status must be 200; with any other HTTP code this
            // method leaves status as the new EventResult had it and data null.
            if (200 == mHttpTaskResult.getCode()) {
                JSONObject jsonObj = new JSONObject(mHttpTaskResult.getMessage());
                result.status = jsonObj.optInt("status");
                if (200 == result.status) {
                    JSONArray jsonArray = jsonObj.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int contentTypeCount = jsonArray.length();
                        result.data = new HashMap<String, List<DetailInfo>>();
                        JSONObject typeJsonObj;
                        String contentType;
                        List<DetailInfo> layoutInfos;
                        for (int i = 0; i < contentTypeCount; i++) {
                            typeJsonObj = jsonArray.optJSONObject(i);
                            contentType = typeJsonObj.optString("contentType");

                            layoutInfos = parseModules(typeJsonObj.optJSONObject("page")
                                    .optJSONArray("modules"));

                            // Within one response a repeated contentType overwrites the earlier
                            // list.
                            result.data.put(contentType, layoutInfos);
                        }
                    }
                    // 保存所有数据
                    CoreInitializer.getStorageManager().saveFileData("detail_layouts_cache",
                            jsonArray.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.status = -1;
        }
        mJsonResult = result;

        return true;
    }

    private boolean parseSingleLayout() {
        EventResult<List<DetailInfo>> result = new EventResult<List<DetailInfo>>();
        try {
            if (200 == mHttpTaskResult.getCode()) {
                JSONObject jsonObj = new JSONObject(mHttpTaskResult.getMessage());
                result.status = jsonObj.optInt("status");
                if (200 == result.status) {
                    // A missing data object or modules array throws inside parseModules, which the
                    // catch turns into status -1.
                    result.data = parseModules(jsonObj.optJSONObject("data").optJSONArray("modules"));
                }
            }
        } catch (Exception e) {
            result.status = -1;
        }
        mJsonResult = result;
        // The result is kept in memory even when it failed, with status -1.
        StorageUtil.putMemory("key_memory_detail_layout_info", result);

        return true;
    }

    /**
     * 解析页面的全部模块
     */
    private List<DetailInfo> parseModules(JSONArray jsonArray) {
        final List<DetailInfo> results = new ArrayList<DetailInfo>();
        JSONObject jsonObj;
        // A null modules array throws here; every caller runs this inside a try block.
        int moduleCount = jsonArray.length();
        List<DetailInfo> subResults;
        for (int i = 0; i < moduleCount; i++) {
            jsonObj = jsonArray.optJSONObject(i);
            final String code = jsonObj.optString("code");
            final String dataType = jsonObj.optString("dataType");

            // Elements from all modules are appended in module order into one flat list, so each
            // DetailInfo keeps its module only through the code copied into title.
            subResults = CollectionUtils.parseObjects(jsonObj.optJSONArray("elements"),
                    new CollectionUtils.Mapper<JSONObject, DetailInfo>() {
                        @Override
                        public DetailInfo map(JSONObject ele) {
                            // code and dataType are final locals so this per-module mapper can
                            // capture them.
                            return parseModuleElement(code, dataType, ele);
                        }
                    });
            results.addAll(subResults);
        }

        return results;
    }

    /**
     * 解析module
     */
    private DetailInfo parseModuleElement(String code, String dataType, JSONObject jsonObj) {
        // Only elements whose showFlag is exactly "1" are kept; the rest map to null.
        if (!"1".equals(jsonObj.optString("showFlag"))) {
            return null;
        }
        DetailInfo dInfo = new DetailInfo();

        // Fields are reused: id holds dataType, title the module code, image the element title,
        // subtitle the element code, type the count of layout positions.
        dInfo.id = dataType;
        dInfo.title = code;
        dInfo.image = jsonObj.optString("title");
        dInfo.subtitle = jsonObj.optString("code");
        // hasMore is true only when showTitle is exactly "1".
        dInfo.hasMore = "1".equals(jsonObj.optString("showTitle"));
        dInfo.tags = parsePositions(jsonObj.optJSONObject("layout"));
        dInfo.type = dInfo.tags.size();
        // 子项即包含布局又包含数据
        dInfo.rows = parseContents(jsonObj.optJSONArray("contents"));

        // A normal module needs both positions and contents; contents past the number of positions
        // are cut so each card pairs with the block at the same index.
        if ("normal".equals(dataType)) {
            // A normal module is rejected when a missing layout gave no positions or no contents
            // were parsed; other dataTypes skip this check and all later pairing.
            if (DetailUtils.isListEmpty(dInfo.tags) || DetailUtils.isListEmpty(dInfo.rows)) {
                return null;
            }
            // 设置默认的模块行数
            dInfo.setFocusIndex(300);
            // 切割数据
            if (dInfo.type < dInfo.rows.size()) {
                // Example: 3 positions and 5 contents keep the first 3 contents; with fewer
                // contents than positions the extra positions stay unused.
                dInfo.rows = dInfo.rows.subList(0, dInfo.type);
            }
            // 合并内容项与布局项
            int rowCount = dInfo.rows.size();
            DetailCard gInfo;
            DetailBlock pInfo;
            // rows.size() is never above type, which equals tags.size(), so tags.get(j) stays in
            // range.
            for (int j = 0; j < rowCount; j++) {
                gInfo = dInfo.rows.get(j);
                pInfo = dInfo.tags.get(j);

                gInfo.moduleTitle = pInfo.moduleTitle;
                gInfo.padding = pInfo.padding;

                // module中index 从0开始
                gInfo.index = j;

                gInfo.parentCode = code;
                // parentCode gets the module code and moduleCode the element code, which was
                // stored in subtitle above.
                gInfo.moduleCode = dInfo.subtitle;
            }
        }
        return dInfo;
    }

    /**
     * 加载某个模块的区域
     */
    private List<DetailBlock> parsePositions(JSONObject positionJSONObj) {
        // An empty list here makes a normal module fail the empty check in parseModuleElement.
        if (positionJSONObj == null)
            return new ArrayList<DetailBlock>();

        return CollectionUtils.parseObjects(positionJSONObj.optJSONArray("items"),
                new CollectionUtils.Mapper<JSONObject, DetailBlock>() {
                    @Override
                    public DetailBlock map(JSONObject ele) {
                        DetailBlock pInfo = null;
                        JSONArray positionJSONArray = ele.optJSONArray("position");
                        // A position must have exactly four values, passed in order to Paddings;
                        // other items are dropped.
                        if (positionJSONArray != null && 4 == positionJSONArray.length()) {
                            pInfo = new DetailBlock();
                            // moduleType is read from the item's index field, not from its
                            // position in the array.
                            pInfo.moduleType = ele.optInt("index");
                            pInfo.moduleTitle = ele.optString("titleType");
                            // optInt gives 0 for a missing or non-numeric value, so such a margin
                            // becomes 0 rather than dropping the item.
                            pInfo.padding = new DetailBlock.Margins(positionJSONArray.optInt(0),
                                    positionJSONArray.optInt(1), positionJSONArray.optInt(2),
                                    positionJSONArray.optInt(3));
                        }
                        return pInfo;
                    }
                });
    }

    /**
     * 加载模块内每项的内容
     */
    private List<DetailCard> parseContents(JSONArray contentsJSONArray) {
        return CollectionUtils.parseObjects(contentsJSONArray,
                new CollectionUtils.Mapper<JSONObject, DetailCard>() {

                    @Override
                    public DetailCard map(JSONObject ele) {
                        // Cards use the same DetailUtils.parseItem mapping as the recommendation
                        // parser.
                        return DetailUtils.parseItem(ele);
                    }
                });
    }

}
