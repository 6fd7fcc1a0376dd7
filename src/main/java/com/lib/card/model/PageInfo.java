/*
 * Holds one page parsed from a JSON string: status, message and cacheDate come from the top level,
 * while code, title, theme and the tab list come from its data object. parse builds plain tabs;
 * parseWithClasses builds each tab through reflection and passes it the module, position and card
 * classes. Both parsers append to modules and swallow every exception, so a failure keeps whatever
 * was set before it. getCards and hasElements read the tabs, removeModules prunes them, and clone
 * copies the page through deepCopy.
 */
package com.lib.card.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page: the tab list plus its theme. Tabs are parsed from data.modules, and the checker may
 * later prune them.
 */
public class PageInfo implements CardSource, Cloneable {
    /**
     * Set only when data.theme is a JSON object; otherwise it keeps its previous value, which is
     * null on a new page.
     */
    public ThemeData theme;
    /**
     * Parsing only appends and never clears, so parsing twice into the same page duplicates every
     * tab.
     */
    public Vector<TableItemInfo> modules = new Vector<TableItemInfo>();
    public String code;
    public String title;
    /**
     * Read with optInt, so a missing status reads as 0.
     */
    public int status;
    public String message;
    public String cacheDate;
    public int recommendCount;
    /**
     * Starts true, and no method shown here changes it.
     */
    public boolean valid = true;
    /**
     * 是否使用容错模式
     */
    public boolean faultTolerant;
    public String licenseUrl;
    public String tipsImgUrl;
    public boolean extraFlag;
    /**
     * Only parse fills this; parseWithClasses leaves it at 0.
     */
    public int windowRuleFlag;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns a deep copy: the theme and each tab are cloned, and null tabs are dropped.
        return deepCopy();
    }

    public PageInfo() {

    }

    public PageInfo(String json) {
        parse(json);
    }

    public PageInfo(String json,
                    Class<? extends TableItemInfo> tableItemClass,
                    Class<? extends ModuleInfo> moduleClass,
                    Class<? extends CardPosition> positionClass,
                    Class<? extends CardItem> cardItemClass) {
        parseWithClasses(json, tableItemClass, moduleClass, positionClass, cardItemClass);
    }

    public PageInfo deepCopy() throws CloneNotSupportedException {
        // super.clone copies every field as it is, so the copy would share the theme and the tab
        // Vector; the next steps replace both with copies.
        PageInfo page = (PageInfo) super.clone();
        if (theme != null) {
            page.theme = (ThemeData) theme.clone();
        }
        if (modules != null) {
            // A fresh Vector lets tabs be removed from the copy without touching the original
            // page.
            page.modules = new Vector<TableItemInfo>();

            TableItemInfo tableItemInfo = null;
            for (int i = 0; i < modules.size(); i++) {
                tableItemInfo = modules.get(i);
                if (tableItemInfo != null) {
                    tableItemInfo = (TableItemInfo) tableItemInfo.clone();
                    page.modules.add(tableItemInfo);
                }
            }
        }
        return page;
    }

    @Override
    public void parse(String json) {
        try {
            // A malformed string throws here, and the catch leaves every field unchanged.
            JSONObject jsonObject = new JSONObject(json);
            status = jsonObject.optInt("status");
            message = jsonObject.optString("message");
            cacheDate = jsonObject.optString("cacheDate");
            JSONObject jsonData = jsonObject.optJSONObject("data");
            // When data is missing, optJSONObject returns null and this line throws, so only
            // status, message and cacheDate are kept.
            code = jsonData.optString("code");
            title = jsonData.optString("title");
            tipsImgUrl = jsonData.optString("tipsImgUrl");
            licenseUrl = jsonData.optString("licenseUrl");
            // This flag is read from the top-level object, not from data.
            windowRuleFlag = jsonObject.optInt("windowHighLowRuleFlag");

            JSONObject themeObject = jsonData.optJSONObject("theme");
            if (themeObject != null) {
                theme = new ThemeData(themeObject.toString());
            }

            // getJSONArray throws when modules is missing or is not an array, so such a page keeps
            // its theme and text fields but gets no tabs.
            JSONArray modulesJSONArray = jsonData.getJSONArray("modules");
            TableItemInfo mTableItemInfo;
            for (int i = 0; i < modulesJSONArray.length(); i++) {
                // A non-object element gives null here and toString throws; tabs added before it
                // stay in modules, and later ones are skipped.
                JSONObject newsJsonObject = modulesJSONArray.optJSONObject(i);
                mTableItemInfo = new TableItemInfo(newsJsonObject.toString());
                modules.add(mTableItemInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like parse, a missing theme object leaves the theme unset and the tabs are still parsed. The tab
     * class needs a public (String, Class, Class, Class) constructor.
     */
    public void parseWithClasses(String json,
                                 Class<? extends TableItemInfo> tableItemClass,
                                 Class<? extends ModuleInfo> moduleClass,
                                 Class<? extends CardPosition> positionClass,
                                 Class<? extends CardItem> cardItemClass) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            status = jsonObject.optInt("status");
            message = jsonObject.optString("message");
            cacheDate = jsonObject.optString("cacheDate");
            JSONObject jsonData = jsonObject.optJSONObject("data");
            code = jsonData.optString("code");
            title = jsonData.optString("title");
            licenseUrl = jsonData.optString("licenseUrl");

            JSONObject themeObject = jsonData.optJSONObject("theme");
            if (themeObject != null) {
                theme = new ThemeData(themeObject.toString());
            }

            JSONArray modulesJSONArray = jsonData.getJSONArray("modules");
            TableItemInfo mTableItemInfo;
            for (int i = 0; i < modulesJSONArray.length(); i++) {
                JSONObject newsJsonObject = modulesJSONArray.optJSONObject(i);
                // A missing constructor, or one that throws, ends the loop the same way, and the
                // tabs already added stay.
                mTableItemInfo = (TableItemInfo) tableItemClass.getConstructor(String.class, Class.class, Class.class, Class.class)
                    .newInstance(newsJsonObject.toString(), moduleClass, positionClass, cardItemClass);
                modules.add(mTableItemInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<CardItem> getCards() {
        // Returns null, not an empty list, when there are no tabs, so callers must check for null.
        if (modules == null || modules.size() == 0) {
            return null;
        }

        ArrayList<CardItem> cards = new ArrayList<>();

        for (int i = 0; i < modules.size(); i++) {
            TableItemInfo tableItem = modules.get(i);
            // getCards runs twice per tab, once to collect and once in the check. A null tab
            // throws before its null check.
            ArrayList<CardItem> tableItemCards = tableItem.getCards();
            if (tableItem != null && tableItem.getCards() != null) {
                cards.addAll(tableItemCards);
            }
        }

        return cards;
    }

    /**
     * True as soon as any tab has a module with at least one element.
     */
    public boolean hasElements() {
        if (modules == null || modules.size() == 0) {
            return false;
        }

        for (TableItemInfo info : modules) {
            // A null tab or a null module in these lists throws here.
            if (info.modules != null && info.modules.size() > 0) {
                for (ModuleInfo module : info.modules) {
                    if (module.elements != null && module.elements.size() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void removeModules(List<TableItemInfo> moduleList) {
        // Vector.removeAll relies on TableItemInfo.equals and removes every matching entry, so a
        // tab added twice goes in one call.
        modules.removeAll(moduleList);
    }

    /**
     * Removes from srcList every item equal to one in targetList; the page itself does not check
     * this list.
     */
    public void removeAllFrom(List<ModuleInfo> srcList, List<ModuleInfo> targetList) {
        srcList.removeAll(targetList);
    }
}
