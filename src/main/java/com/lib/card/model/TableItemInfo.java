/*
 * A navigation tab parsed from JSON, whose "elements" array becomes a vector of ModuleInfo rows.
 * The tab's code is passed to each module as its parentCode. Like ModuleInfo, it has a fixed-type
 * parser and a reflective one that builds the module, position and card types it is given. clone
 * deep-copies the modules, getCards flattens every module's cards into one list, and the position,
 * span and slot fields are plain values kept for the navigation view.
 */
package com.lib.card.model;

import android.text.TextUtils;

import com.lib.service.Logger;
import com.lib.view.widget.navi.INaviItemInfo;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选项卡类
 */
public class TableItemInfo implements INaviItemInfo, Cloneable {
    /**
     * One module per entry in "elements", in order; checkPageData may remove some of them.
     */
    public Vector<ModuleInfo> modules = new Vector<ModuleInfo>();
    public String title;
    public String type;
    public String code;
    /**
     * Compared against "button" to choose how the title is checked and whether modules are
     * checked.
     */
    public String actionType;
    public String defaultUrl;
    public String focusUrl;
    public int defaultFlag;
    private int slot;
    private int spanCount;
    /**
     * Stays -1 until setPosition is called.
     */
    private int position = -1;

    public TableItemInfo() {

    }

    /**
     * A null or empty string leaves every field at its default and modules empty.
     */
    public TableItemInfo(String json) {
        if (json != null) {
            if (!TextUtils.isEmpty(json)) {
                parseJson(json);
            }
        }
    }

    public TableItemInfo(String json,
                         Class<? extends ModuleInfo> moduleClass,
                         Class<? extends CardPosition> positionClass,
                         Class<? extends CardItem> cardItemClass) {
        parseWithClasses(json, moduleClass, positionClass, cardItemClass);
    }

    protected void parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            title = jsonObject.optString("title");
            type = jsonObject.optString("type");
            code = jsonObject.optString("code");
            actionType = jsonObject.optString("actionType");
            defaultUrl = jsonObject.optString("textDefaultUrl");
            focusUrl = jsonObject.optString("textFocusUrl");
            defaultFlag = jsonObject.optInt("isDefault");
            // 解析模块数据
            JSONArray jsonArray = jsonObject.optJSONArray("elements");
            ModuleInfo moduleInfo;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject moduleObject = jsonArray.optJSONObject(i);
                // The tab's code becomes the module's parentCode, which the module copies into
                // each card's displayText.
                moduleInfo = new ModuleInfo(moduleObject.toString(), code);
                modules.add(moduleInfo);
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed; modules added before the failure remain.
            Logger.getInstance().log("TableItemInfo", "parserTableItemInfo Exception");
            e.printStackTrace();
        }
    }

    public void parseWithClasses(String json,
                                 Class<? extends ModuleInfo> moduleClass,
                                 Class<? extends CardPosition> positionClass,
                                 Class<? extends CardItem> cardItemClass) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            title = jsonObject.optString("title");
            type = jsonObject.optString("type");
            code = jsonObject.optString("code");
            actionType = jsonObject.optString("actionType");
            defaultUrl = jsonObject.optString("textDefaultUrl");
            focusUrl = jsonObject.optString("textFocusUrl");
            defaultFlag = jsonObject.optInt("isDefault");
            // 解析模块数据
            JSONArray jsonArray = jsonObject.optJSONArray("elements");
            ModuleInfo moduleInfo;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject moduleObject = jsonArray.optJSONObject(i);
                // moduleClass must declare a public constructor with exactly (String, Class,
                // Class) parameters. parentCode is assigned after construction.
                moduleInfo = (ModuleInfo) moduleClass.getConstructor(String.class, Class.class, Class.class)
                    .newInstance(moduleObject.toString(), positionClass, cardItemClass);
                moduleInfo.parentCode = code;
                modules.add(moduleInfo);
            }
        } catch (Exception e) {
            Logger.getInstance().log("TableItemInfo", "parserTableItemInfo Exception");
            e.printStackTrace();
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Each module is cloned through ModuleInfo.clone, which also clones its elements.
        TableItemInfo table = (TableItemInfo) super.clone();
        table.modules = new Vector<ModuleInfo>();

        ModuleInfo moduleInfo = null;
        for (int i = 0; i < modules.size(); i++) {
            moduleInfo = (ModuleInfo) modules.get(i).clone();
            table.modules.add(moduleInfo);
        }

        return table;
    }

    /**
     * Returns null when there are no modules; otherwise concatenates each module's cards in module
     * order, skipping modules that return null.
     */
    public ArrayList<CardItem> getCards() {
        if (modules == null || modules.size() == 0) {
            return null;
        }

        ArrayList<CardItem> cards = new ArrayList<>();

        for (int i = 0; i < modules.size(); i++) {
            ModuleInfo moduleInfo = modules.get(i);
            ArrayList<CardItem> moduleCards = moduleInfo.getCards();
            if (moduleInfo != null && moduleCards != null) {
                cards.addAll(moduleCards);
            }
        }

        return cards;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    @Override
    public String getDefaultUrl() {
        return defaultUrl;
    }

    @Override
    public String getFocusUrl() {
        return focusUrl;
    }

    public boolean hasUrls() {
        // True only when both the focus and default URLs are non-empty.
        return !(TextUtils.isEmpty(focusUrl) || TextUtils.isEmpty(defaultUrl));
    }
}
