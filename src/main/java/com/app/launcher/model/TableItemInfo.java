/*
 * Parses one launcher row from JSON into RecommendContentInfo modules and keeps the row's theme.
 * Its methods bind cached big-data rows into dataType 1 modules and gather the codes of modules
 * that take recommendation data. They also test whether the row holds a dataType 2 module.
 */
package com.app.launcher.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lib.card.model.BaseTableItemInfo;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardResponse;
import com.lib.card.model.ModuleInfo;
import com.lib.card.model.ThemeData;
import com.lib.service.Logger;

public class TableItemInfo extends BaseTableItemInfo {

    private ThemeData theme;

    private ArrayList<String> codes = new ArrayList<>();

    public TableItemInfo() {
        super();
    }

    public TableItemInfo(String itemContent) {
        super();
        // An empty or null string leaves the row unparsed, with default fields.
        if (itemContent != null && TextUtils.isEmpty(itemContent) == false) {
            parseJson(itemContent);
        }
    }

    @Override
    protected void parseJson(String itemContent) {
        try {
            JSONObject jsonObject = new JSONObject(itemContent);
            this.title = jsonObject.optString("title");
            this.type = jsonObject.optString("type");
            this.code = jsonObject.optString("code");
            this.actionType = jsonObject.optString("actionType");
            this.defaultUrl = jsonObject.optString("textDefaultUrl");
            this.focusUrl = jsonObject.optString("textFocusUrl");
            this.defaultFlag = jsonObject.optInt("isDefault");
            JSONArray elements = jsonObject.optJSONArray("elements");
            for (int j = 0; j < elements.length(); j++) {
                JSONObject elementsObj = elements.optJSONObject(j);
                // Each module gets the row's actionType as its display type and the row code as
                // its parent code.
                RecommendContentInfo element = new RecommendContentInfo(elementsObj.toString(), this.actionType, this.code);
                this.modules.add(element);
            }
        } catch (Exception e) {
            Logger.getInstance().log("TableItemInfo", "parserTableItemInfo Exception");
            e.printStackTrace();
        }
    }

    /**
     * Every module is cast, so each must be a RecommendContentInfo. Only dataType 1 modules that
     * have a row under their code in cache.rowsByCode are merged.
     */
    public void bindCache(CardResponse cache) {
        for (int i = 0; i < modules.size(); i++) {
            RecommendContentInfo element = (RecommendContentInfo) modules.get(i);
            if (element.dataType == 1) {
                if (cache.rowsByCode.get(element.code) != null) {
                    element.mergeCache(cache.rowsByCode.get(element.code));
                }
            }
        }
    }

    /**
     * Rebuilds the shared codes list and returns it, so an earlier result changes on the next
     * call. A module of dataType 1 or 2 adds its code when non-empty. Other modules add their code
     * once if a card has recommendType 1 and a recommendId.
     */
    public ArrayList<String> collectCodes() {
        codes.clear();

        for (ModuleInfo element : modules) {
            if (element.dataType == 1 || element.dataType == 2) {
                if (TextUtils.isEmpty(element.code) == false) {
                    codes.add(element.code);
                }
            } else {
                for (CardItem item : element.getCards()) {
                    if (item.recommendType == 1 && !TextUtils.isEmpty(item.recommendId)) {
                        codes.add(element.code);
                        break;
                    }
                }
            }
        }
        return codes;
    }

    /**
     * Stops at the first module of dataType 2.
     */
    public boolean hasRecommendElement() {
        boolean found = false;
        for (ModuleInfo element : modules) {
            if (element.dataType == 2) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void setTheme(ThemeData theme) {
        this.theme = theme;
    }


    public ThemeData getTheme() {
        return theme;
    }
}
