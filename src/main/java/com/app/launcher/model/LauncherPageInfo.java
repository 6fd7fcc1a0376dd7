/*
 * Parses a launcher page response into TableItemInfo rows, each holding RecommendContentInfo
 * modules, and offers lookups, filters and removals over them. parse reads the page fields and
 * each row, and remembers a smallVideoNoList card and a todayTaskLayout card met while scanning.
 * applyConfig then merges cached big-data rows into the modules once, guarded by loaded. Several
 * methods single out modules of dataType 1 or 2, and cards with recommendType 1 and a recommendId,
 * when gathering codes and cards or removing modules.
 */
package com.app.launcher.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lib.card.model.CardItem;
import com.lib.card.model.CardResponse;
import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.lib.card.model.PageInfo;
import com.lib.card.model.ThemeData;
import com.lib.service.Logger;
import com.lib.util.CollectionUtils;

public class LauncherPageInfo extends PageInfo {

    public boolean visible = true;

    public boolean showFooter;

    public boolean cacheEnabled = true;

    /**
     * Set by applyConfig once a cache has been bound, so later calls do nothing; copyTo also
     * carries it.
     */
    public boolean loaded;

    /**
     * copy gives the copy its own set. getElementCodes does not read this field but builds a new
     * set from the modules.
     */
    public Set<String> elementCodes = new HashSet<>();

    /**
     * Filled by parse and reset to null at the start of each parse, as is smallVideoNoElement.
     */
    private CardViewItem todayTaskElement;

    public int statusCode;

    private CardViewItem smallVideoNoElement;

    /** Logo shown in the status bar, from data.logoUrl. */
    public String logoUrl;

    /** Background action of the page, from data.backgroundInfo. */
    public ActionInfo backgroundInfo;

    /** Set when a new response equals the previous one, which is then reused. */
    public boolean sameToPre;

    /** Cleared when the new page's rows differ in count or layout from the previous page. */
    public boolean layoutSameToPre = true;

    /** Set on a page that replaces the shown one. */
    public boolean updated;

    /** When cleared, the interest (type 2) and big-data (type 1) rows are removed. */
    public boolean interestRecommendEnabled = true;
    public boolean bigDataTemplateEnabled = true;

    /** Set once the page has passed the page check. */
    public boolean faultToleranceDone;

    /** Cards of the small-video row; emptied when the recommendations are cleared. */
    public ArrayList<CardItem> videoList = new ArrayList<>();

    /**
     * clone and deepCopy both go through copy, so each returns a deep copy with its own
     * elementCodes set.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }


    @Override
    public PageInfo deepCopy() throws CloneNotSupportedException {
        return copy();
    }

    public LauncherPageInfo() {
    }

    /**
     * Parses at once. A malformed response keeps whatever was parsed before the failure, and no
     * exception reaches the caller.
     */
    public LauncherPageInfo(String response) {
        parse(response);
    }

    /**
     * Reads status, message and cacheDate from the top level and the rest from data. A missing
     * data object or modules array throws, and the exception is caught and printed. Rows are
     * appended to modules, so parsing twice on one instance accumulates rows.
     */
    @Override
    public void parse(String response) {
        try {
            todayTaskElement = null;
            smallVideoNoElement = null;
            JSONObject resObject = new JSONObject(response);
            this.status = resObject.optInt("status");
            this.message = resObject.optString("message");
            this.cacheDate = resObject.optString("cacheDate");
            JSONObject dataObject = resObject.optJSONObject("data");
            this.code = dataObject.optString("code");
            this.title = dataObject.optString("title");
            this.tipsImgUrl = dataObject.optString("tipsImgUrl");
            this.licenseUrl = dataObject.optString("licenseUrl");
            this.logoUrl = dataObject.optString("logoUrl");
            JSONObject backgroundObj = dataObject.optJSONObject("backgroundInfo");
            // backgroundInfo gets only actionUrl; its title and imageUrl stay null.
            if (backgroundObj != null) {
                this.backgroundInfo = new ActionInfo();
                this.backgroundInfo.actionUrl = backgroundObj.optString("actionUrl");
            }
            JSONObject themeObj = dataObject.optJSONObject("theme");
            if (themeObj != null) {
                this.theme = new ThemeData(themeObj.toString());
            }
            JSONArray moduleArray = dataObject.getJSONArray("modules");
            for (int i = 0; i < moduleArray.length(); i++) {
                JSONObject modulesObj = moduleArray.optJSONObject(i);
                TableItemInfo tableItemInfo = new TableItemInfo(modulesObj.toString());
                // A row is scanned only while one of the two special cards is still missing, and
                // within a scanned row a later match replaces an earlier one. Example: row A holds
                // both card types and row B holds another smallVideoNoList card. Row A fills both
                // fields, so row B is never scanned.
                if (todayTaskElement == null || smallVideoNoElement == null) {
                    if (tableItemInfo.modules != null) {
                        for (ModuleInfo mi : tableItemInfo.modules) {
                            if (mi != null && mi.elements != null) {
                                for (CardViewItem viewItem : mi.elements) {
                                    CardItem item = viewItem.card;
                                    if (item != null) {
                                        if ("smallVideoNoList".equals(item.styleType)) {
                                            smallVideoNoElement = viewItem;
                                        } else if ("todayTaskLayout".equals(item.styleType)) {
                                            todayTaskElement = viewItem;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The row is added even when its own parse stopped partway.
                modules.add(tableItemInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The superclass deepCopy copies the page content; this method only rebuilds elementCodes. The
     * code strings themselves are shared, and strings are immutable.
     */
    public LauncherPageInfo copy() throws CloneNotSupportedException {
        LauncherPageInfo cloneOwn = (LauncherPageInfo) super.deepCopy();
        cloneOwn.elementCodes = new HashSet<>();
        for (String code : elementCodes) {
            cloneOwn.elementCodes.add(code);
        }
        return cloneOwn;
    }

    /**
     * Carries the faultTolerant and loaded flags onto another page.
     */
    private void copyTo(LauncherPageInfo pageInfo) {
        pageInfo.faultTolerant = faultTolerant;
        pageInfo.loaded = loaded;
    }

    /**
     * 用dest中对应位置的卡片更新src的卡片
     *
     * @param src  要更新的ModuleInfo
     * @param dest 新的ModuleInfo
     */
    public void copyImages(ModuleInfo src, ModuleInfo dest) {
        // Pairs elements by index. Each non-null src element copies, via copyFrom with true, from
        // the dest element at the same index when that element exists and has a card. Example: if
        // src has 3 elements and dest has 2, only indexes 0 and 1 are updated.
        for (int i = 0; i < src.elements.size(); i++) {
            if (src.elements.get(i) != null) {
                if (dest.elements.size() > i) {
                    if (dest.elements.get(i).card != null) {
                        src.elements.get(i).card.copyFrom(dest.elements.get(i).card, true);
                    }
                }
            }
        }
    }

    /**
     * Appends clones of src's non-null cards to desc in order. A card whose clone throws is
     * skipped after its stack trace is printed.
     */
    private void cloneCards(Vector<CardItem> src, Vector<CardItem> desc) {
        for (int i = 0; i < src.size(); i++) {
            CardItem item = src.get(i);
            if (item != null) {
                try {
                    desc.add((CardItem) item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean hasType1Item() { // 如果pageinfo中任意一个表格包含dataType为1的元素
        boolean finded = false;
        for (com.lib.card.model.TableItemInfo tableItwmInfo : modules) {
            for (ModuleInfo element : tableItwmInfo.modules) {
                if (element.dataType == 1) {
                    finded = true;
                    break;
                }
            }

            // The inner break leaves only the current row; this check then stops the outer loop.
            if (finded) {
                break;
            }
        }
        return finded;
    }


    /**
     * Returns true only when some row holds a module of dataType 2, checked through
     * TableItemInfo.hasRecommendElement. Each row is cast, so every row must be this package's
     * TableItemInfo.
     */
    public boolean hasVisibleModule() {
        if (modules == null || modules.size() == 0) {
            return false;
        }

        for (com.lib.card.model.TableItemInfo tableItemInfo : modules) {
            if (((TableItemInfo) tableItemInfo).hasRecommendElement()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the cache into every non-null row in one call. loaded then becomes true and blocks
     * later calls. If every row is null, loaded stays false and a later call tries again.
     */
    public void applyConfig(CardResponse cache) {
        if (loaded == false) {
            for (int i = 0; i < modules.size(); i++) {
                TableItemInfo tableItemInfo = (TableItemInfo) modules.get(i);
                if (tableItemInfo != null) {
                    tableItemInfo.bindCache(cache);
                    loaded = true;
                }
            }
        }
    }

    /**
     * Removes every module whose dataType equals the argument, across all rows. Removal goes
     * through the iterator, so the walk does not hit ConcurrentModificationException.
     */
    public void removeByType(int bigDataTemplate) {
        for (com.lib.card.model.TableItemInfo tableItemInfo : modules) {
            Iterator<ModuleInfo> iterator = tableItemInfo.modules.iterator();
            while (iterator.hasNext()) {
                ModuleInfo info = iterator.next();
                if (info != null && info.dataType == bigDataTemplate) {
                    Logger.getInstance().log("LauncherTableInfos", "removeBigData:" + bigDataTemplate);
                    iterator.remove();
                }
            }
        }
    }


    /**
     * Collects cards from modules whose code matches. dataType 1 takes every card; 3 takes only
     * cards with recommendType 1 and a non-empty recommendId. Any other value gives an empty list.
     */
    public ArrayList<CardItem> getCardsByType(int dataType, String code) {
        ArrayList<CardItem> cardInfos = new ArrayList<>();

        for (com.lib.card.model.TableItemInfo tableItemInfo : modules) {
            if (tableItemInfo.modules != null && tableItemInfo.modules.size() > 0) {
                for (ModuleInfo module : tableItemInfo.modules) {
                    if (module != null && module.code.equals(code) && module.elements != null && module.elements.size() > 0) {
                        for (CardViewItem item : module.elements) {
                            switch (dataType) {
                                case 1:
                                    cardInfos.add(item.card);
                                    Logger.getInstance().log("LauncherTableInfos", "BIGDATATEMPLATE title:" + item.card.title);
                                    break;
                                case 3:
                                    if (item.card.recommendType == 1 && !TextUtils.isEmpty(item.card.recommendId)) {
                                        Logger.getInstance().log("LauncherTableInfos", "AGGREGATIONInfo title:" + item.card.title);
                                        cardInfos.add(item.card);
                                    }
                                    break;
                            }
                        }

                    }
                }
            }
        }
        return cardInfos;
    }

    /**
     * For dataType 1, collects codes of modules with dataType 1. For other values, a module of
     * dataType 2 is added only when the argument is 2. Every other module is added once if any of
     * its cards has recommendType 1 and a recommendId. Example: with argument 3, a type-2 module
     * is skipped, and a type-0 module holding one such card adds its code once. An exception ends
     * the walk and returns the codes gathered so far.
     */
    public ArrayList<String> getCodesByType(int dataType) {
        ArrayList<String> elementCodes = new ArrayList<>();
        try {
            for (com.lib.card.model.TableItemInfo tableItemInfo : modules) {
                for (ModuleInfo module : tableItemInfo.modules) {
                    if (module != null) {
                        if (dataType == 1 || module.dataType == 2) {
                            if (module.dataType == dataType) {
                                elementCodes.add(module.code);
                            }
                        } else {
                            for (CardItem item : module.getCards()) {
                                if (item.recommendType == 1 && !TextUtils.isEmpty(item.recommendId)) {
                                    elementCodes.add(module.code);
                                    Logger.getInstance().log("getBigDataCodes", "AGGREGATION elementCode:" + module.code);
                                    break;
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
        }
        return elementCodes;

    }

    @Override
    public void removeModules(List<com.lib.card.model.TableItemInfo> removeItems) {
        super.removeModules(removeItems);
    }

    @Override
    public void removeAllFrom(List<ModuleInfo> src, List<ModuleInfo> desc) {
        super.removeAllFrom(src, desc);
    }

    /**
     * Returns the first module, in row then module order, whose code equals elementCode. Returns
     * null for an empty code or when nothing matches.
     */
    public ModuleInfo findElement(String elementCode) {
        ModuleInfo result = null;
        if (TextUtils.isEmpty(elementCode) == false) {
            for (com.lib.card.model.TableItemInfo tableItemInfo : modules) {
                for (ModuleInfo module : tableItemInfo.modules) {
                    if (module != null && elementCode.equals(module.code)) {
                        result = module;
                        break;
                    }
                }
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same search by dataType, with no guard on the input value.
     */
    public ModuleInfo findElementByType(int dataType) {
        ModuleInfo result = null;
        for (com.lib.card.model.TableItemInfo tableItemInfo : modules) {
            for (ModuleInfo module : tableItemInfo.modules) {
                if (module != null && module.dataType == dataType) {
                    result = module;
                    break;
                }
            }
            if (result != null) {
                break;
            }
        }

        return result;
    }

    /**
     * Returns {row, module} for the first module with that code; callers must cast each slot.
     * Returns null when nothing matches.
     */
    public Object[] findElementAndModule(String elementCode) {
        Object[] result = null;
        if (TextUtils.isEmpty(elementCode) == false) {
            for (com.lib.card.model.TableItemInfo tableItemInfo : modules) {
                for (ModuleInfo module : tableItemInfo.modules) {
                    if (module != null && elementCode.equals(module.code)) {
                        result = new Object[2];
                        result[0] = tableItemInfo;
                        result[1] = module;
                        break;
                    }
                }
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Matches on the row code, not a module code, and returns {row, last module of that row}. A
     * matching row with no modules throws IndexOutOfBoundsException from get(-1).
     */
    public Object[] findModuleWithLastItem(String moduleCode) {
        Object[] result = null;
        if (TextUtils.isEmpty(moduleCode) == false) {
            for (com.lib.card.model.TableItemInfo tableItemInfo : modules) {
                if (tableItemInfo.code.equals(moduleCode)) {
                    result = new Object[2];
                    result[0] = tableItemInfo;
                    result[1] = tableItemInfo.modules.get(tableItemInfo.modules.size() - 1);
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Removes modules whose enabled flag is false.
     */
    public void removeHidden() {
        // Drops modules during the walk through the iterator's remove.
        for (com.lib.card.model.TableItemInfo tag : modules) {
            Iterator<ModuleInfo> itor = tag.modules.iterator();
            while (itor.hasNext()) {
                ModuleInfo element = itor.next();
                if (!element.enabled) {
                    itor.remove();
                }
            }
        }
    }

    public boolean hasPlayerWithData() { // 是否包含indexes不为空的RecommendContentInfo
        boolean found = false;
        for (com.lib.card.model.TableItemInfo tag : modules) {
            for (ModuleInfo element : tag.modules) {
                if (element != null && element instanceof RecommendContentInfo) {
                    RecommendContentInfo queryElement = (RecommendContentInfo) element;
                    if (CollectionUtils.isEmpty(queryElement.getIndexes()) == false) {
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                break;
            }
        }
        return found;
    }

    /**
     * True once the page holds at least one tab.
     */
    public boolean isDataReady() {
        return modules != null && !modules.isEmpty();
    }

    public CardViewItem getTodayTaskElement() {
        return todayTaskElement;
    }

    public CardViewItem getSmallVideoNoElement() {
        return smallVideoNoElement;
    }

    /**
     * Builds a new set from the modules on each call. On an exception, the codes gathered so far
     * are returned.
     */
    public Set<String> getElementCodes() {
        Set<String> elementCodes = new HashSet<>(); //去重
        try {
            for (com.lib.card.model.TableItemInfo tableItemInfo : modules) {
                for (ModuleInfo module : tableItemInfo.modules) {
                    elementCodes.add(module.code);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return elementCodes;
    }

}
