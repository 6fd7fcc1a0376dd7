/*
 * Turns a member payment HTTP response into either one ProductDetail or one ProductGroup,
 * depending on the mode given at construction. parseResponse reads the status and, only for 200,
 * passes the "data" value to the object path or the array path. Both paths store their result in
 * the returned EventResult's data. The array path picks one template from the list and maps its
 * "packageList" entries through a Mapper. On both paths, integer prices are turned into text by
 * formatPrice.
 */
package com.lib.am.member.parser;

import android.text.TextUtils;

import com.lib.am.account.parser.BaseParser;
import com.lib.account.MemberTypes.ProductDetail;
import com.lib.account.MemberTypes.ProductGroup;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.util.CollectionUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberPayParser extends BaseParser {

    /**
     * Values for mode: TYPE_OBJECT reads "data" as an object, and TYPE_ARRAY reads it as an array
     * of templates.
     */
    public static final int TYPE_OBJECT = 100;
    public static final int TYPE_ARRAY = 200;

    private int mode;
    private String templateCode;

    /**
     * An empty template code means the array path takes the first template in the list.
     */
    public MemberPayParser(int mode) {
        this(mode, "");
    }

    public MemberPayParser(int mode, String templateCode) {
        this.mode = mode;
        this.templateCode = templateCode;
    }

    @Override
    public String getParserName() {
        return "MemberPayParser";
    }

    @Override
    protected EventResult<?> parseResponse(HttpTaskResult res) {
        EventResult eventResult = new EventResult<>();
        try {
            JSONObject respObj = new JSONObject(res.getMessage());
            // A missing "status" reads as 0, so the result carries 0 and no data.
            eventResult.status = respObj.optInt("status");
            if (200 == eventResult.status) {
                // Any other mode leaves data null while the status stays 200.
                if (TYPE_OBJECT == mode) {
                    parsePackageData(eventResult, respObj.optJSONObject("data"));
                } else if (TYPE_ARRAY == mode) {
                    parseTemplateList(eventResult, respObj.optJSONArray("data"));
                }
            }
        } catch (Exception e) {
            // Any exception, such as a message that is not JSON, marks the result with -1.
            eventResult.status = -1;
        }
        return eventResult;
    }

    private void parsePackageData(EventResult result, JSONObject obj) {
        if (null != obj) {
            ProductDetail packageData = new ProductDetail();
            packageData.quality = obj.optString("picUrl");
            // salePrice is read as an integer and then formatted, so an absent price becomes "0".
            packageData.duration = formatPrice(obj.optInt("salePrice"));
            packageData.tag = obj.optString("durationDay");
            packageData.itemName = obj.optString("packageCode");
            packageData.region = obj.optString("programTitle");
            packageData.source = obj.optString("programImageUrl");
            result.data = packageData;
        }
    }

    private void parseTemplateList(EventResult result, JSONArray arrays) {
        if (arrays != null && arrays.length() > 0) {
            // With a template code set, only the first element whose "templateCode" equals it is
            // used; if none matches, data stays null.
            if (!TextUtils.isEmpty(templateCode)) {
                JSONObject obj;
                int count = arrays.length();
                for (int i = 0; i < count; i++) {
                    obj = arrays.optJSONObject(i);
                    if (TextUtils.equals(templateCode, obj.optString("templateCode"))) {
                        parseTemplateData(result, obj);
                        return;
                    }
                }
            } else {
                parseTemplateData(result, arrays.optJSONObject(0));
            }
        }
    }

    private void parseTemplateData(EventResult result, JSONObject dataObj) {
        if (null != dataObj) {
            ProductGroup template = new ProductGroup();
            template.groupId = dataObj.optString("picUrl");
            template.groupName = dataObj.optString("feeUrl");
            template.groupType = dataObj.optString("tipsUrl");
            template.groupDesc = dataObj.optString("templateCode");

            CollectionUtils.Mapper<JSONObject, ProductDetail> mapper =
                    new CollectionUtils.Mapper<JSONObject, ProductDetail>() {
                @Override
                public ProductDetail map(JSONObject json) {
                    ProductDetail detail = new ProductDetail();
                    detail.itemId = json.optString("packageName");
                    detail.itemName = json.optString("packageCode");
                    detail.itemType = json.optString("tagPicUrl");
                    detail.coverUrl = json.optString("promTag");
                    detail.episodeCount = formatPrice(json.optInt("originalPrice"));
                    detail.duration = formatPrice(json.optInt("salePrice"));
                    detail.quality = json.optString("productPicUrl");
                    return detail;
                }
            };
            template.items = CollectionUtils.parseObjects(dataObj.optJSONArray("packageList"), mapper);
            result.data = template;
        }
    }

    /**
     * Divides by 100 and drops needless decimals: 1500 gives "15", 1250 gives 0.1*125 formatted as
     * "12.5", and 1234 gives "12.34". String.format uses the default locale, so the decimal
     * separator may differ.
     */
    private String formatPrice(int price) {
        return (price % 100 == 0) ? String.valueOf(price / 100) :
                ((price % 10 == 0) ? String.format("%.1f", (0.1 * (price / 10))) :
                        String.format("%.2f", 0.01 * price));
    }
}
