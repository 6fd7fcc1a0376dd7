/*
 * Merges fetched card data into the launcher home page and keeps the cards it used so they can be
 * given back later. loadHomeRecommendData reads the page from the key-value cache and falls back
 * to bundled default tables. The three joinBigData overloads wrap their source in a LauncherConfig
 * with page index 1, 2 or 3 and pass it to consumeData, which picks one consume method. Each
 * consume method copies fetched cards over page cards in order, removes them from the fetched
 * list, and records them in this singleton's maps, where the restore methods can put them back at
 * the front.
 */
package com.app.launcher.data;

import android.text.TextUtils;

import com.app.launcher.model.ActionInfo;
import com.app.launcher.model.AggregationInfo;
import com.app.launcher.model.LauncherConfig;
import com.app.launcher.model.LauncherConstants;
import com.app.launcher.model.LauncherPageInfo;
import com.app.launcher.model.RecommendGroupInfo;
import com.lib.account2.KeyValueCache;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardResponse;
import com.lib.card.model.CardRow;
import com.lib.card.model.CardSource;
import com.lib.card.model.CardViewItem;
import com.lib.card.model.ModuleInfo;
import com.lib.card.model.ThemeData;
import com.lib.service.Logger;
import com.lib.storage.StorageManager;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.util.CollectionUtils;
import com.lib.util.DeviceInfo;
import com.quadarix.android.App;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LauncherDataHelper
{
    private static final String TAG = "LauncherDataHelp";

    /**
     * Lazily created by getInstance; the consume methods record taken cards on it through
     * getInstance().
     */
    public static LauncherDataHelper instance;

    /**
     * Interest cards taken by the latest consumeInterestData run; each save replaces the whole
     * list rather than appending.
     */
    private ArrayList<CardItem> consumptionCards = new ArrayList<CardItem>();

    /**
     * Big-data cards taken per table code; a later save for the same code replaces that code's
     * list.
     */
    private LinkedHashMap<String, ArrayList<CardItem>> bigDataCards = new LinkedHashMap<String, ArrayList<CardItem>>();

    /**
     * Aggregation cards taken per tag, appended one at a time in the order they were taken.
     */
    private LinkedHashMap<String, ArrayList<CardItem>> aggregationCards = new LinkedHashMap<String, ArrayList<CardItem>>();

    private LauncherDataHelper() { }

    /**
     * The second null check inside the class lock stops a thread that waited on the lock from
     * replacing an instance another thread just made.
     */
    public static LauncherDataHelper getInstance()
    {
        if (instance == null)
        {
            synchronized (LauncherDataHelper.class)
            {
                if (instance == null)
                {
                    instance = new LauncherDataHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a page with statusCode 1 when it comes from the "homeRecommendCms" cache entry and 2
     * when it comes from the bundled default tables. Returns null if the cache gives nothing
     * usable and the default load also throws. If the cached page parsed but was invalid and the
     * default load throws, the invalid cached page comes back with statusCode 1.
     */
    public LauncherPageInfo loadHomeRecommendData()
    {
        LauncherPageInfo homeCmsData = null;
        try
        {
            String jsonCms = getCacheData("homeRecommendCms");
            if (!TextUtils.isEmpty(jsonCms))
            {
                homeCmsData = new LauncherPageInfo(jsonCms);
                homeCmsData.statusCode = 1;
                Logger.getInstance().log(TAG, "loadCacheData database");
            }
        }
        catch (Exception e)
        {
            Logger.getInstance().log(TAG, "homeRecommendCmsparser DBData error");
            e.printStackTrace();
        }

        try
        {
            // Falls back when the cache entry is missing, empty or unparsable, or when it parsed
            // with valid set to false.
            if (homeCmsData == null || !homeCmsData.valid)
            {
                String assetJson = DefaultTablesReader.loadDefaultTables(App.instance);    //get inner default data
                Logger.getInstance().log(TAG, "loadCacheData innerData");
                homeCmsData = new LauncherPageInfo(assetJson);
                homeCmsData.statusCode = 2;
            }
        }
        catch (Exception e)
        {
            Logger.getInstance().log(TAG, "load home recommend data fail");
            e.printStackTrace();
        }
        return homeCmsData;
    }

    /**
     * 对大数据模板做容错
     */
    public synchronized static boolean checkBigDataFaultTolerance(CardResponse bigDataInfo)
    {
        // Throws on the main thread, so callers must run this on a worker. The method is static
        // synchronized, so it locks the class object.
        if (DeviceInfo.isMainThread())
        {
            throw new RuntimeException("can not run in main Thread");
        }
        // A null response or one with no rows fails the check.
        if (bigDataInfo == null || bigDataInfo.rowsByCode.size() == 0)
        {
            Logger.getInstance().log(TAG, "bigdataMudelFaulttolerance: BigDataforMudelInfo is zero");
            return false;
        }
        else if (bigDataInfo.cached == true)
        {
            // cached is set only at the end of a pass that leaves rows, so a response that already
            // passed returns true without its rows being walked again.
            Logger.getInstance().log(TAG, "bigdataMudelFaulttolerance: has faulttolerance");
            return true;
        }
        else
        {
            // Edits rowsByCode in place. A row with no view items is dropped. A row is also
            // dropped as soon as one of its items that has a layout has bounds with zero or
            // negative width or height, or a right edge past LauncherConstants.screenWidth.
            // Example: with screenWidth 1920, an item whose right edge is 1950 drops its row.
            Iterator<Map.Entry<String, CardRow>> rowIterator = bigDataInfo.rowsByCode.entrySet().iterator();
            while (rowIterator.hasNext())
            {
                Map.Entry<String, CardRow> adaptItem = rowIterator.next();
                CardRow myAdapterInfo = adaptItem.getValue();
                if (myAdapterInfo.viewItems == null || myAdapterInfo.viewItems.size() == 0)
                {
                    rowIterator.remove();
                    continue;
                }
                else
                {
                    Iterator<CardViewItem> iterator = myAdapterInfo.viewItems.iterator();
                    while (iterator.hasNext())
                    {
                        CardViewItem myModuleInfoExt = iterator.next();

                        // cards without a layout are not checked
                        if (myModuleInfoExt.layout != null
                                && (myModuleInfoExt.getBounds().width() <= 0
                                || myModuleInfoExt.getBounds().height() <= 0
                                || myModuleInfoExt.getBounds().right > LauncherConstants.screenWidth))
                        {
                            Logger.getInstance().log(TAG, "bigdataMudelFaulttolerance: the card layout error");
                            rowIterator.remove();
                            // Leaves the inner loop because the row is already gone; a second
                            // rowIterator.remove() on the same entry would throw
                            // IllegalStateException.
                            break;
                        }
                    }
                    continue;
                }
            }

            // If every row was dropped the result is false and cached stays false, so a later call
            // checks again.
            if (bigDataInfo.rowsByCode.size() == 0)
            {
                Logger.getInstance().log(TAG, "bigdataMudelFaulttolerance size zero");
                return false;
            }
            else
            {
                bigDataInfo.cached = true;
                return true;
            }
        }
    }

    /**
     * Needs a non-empty code list and a page index above zero. Index 1, 2 or 3 selects the consume
     * method; any other index returns false. The instance lock serialises consumption with
     * removeDuplicateCards and runTasks.
     */
    public synchronized boolean consumeData(LauncherConfig settings)
    {
        if (DeviceInfo.isMainThread())
        {
            throw new RuntimeException("can not run in main Thread");
        }
        Logger.getInstance().log(TAG, "consumptionData start");
        if (!CollectionUtils.isEmpty(settings.getCodes()) && settings.getPageIndex() > 0)
        {
            Logger.getInstance().log(TAG, "consumptionData enter");
            switch (settings.getPageIndex())
            {
                case 1 :
                    return consumeBigDataTemplate(settings);
                case 2 :
                    return consumeInterestData(settings);
                case 3 :
                    return consumeAggregationData(settings);
                default :
                    break;
            }
        }
        return false;
    }

    /**
     * 消化模板数据
     */
    private boolean consumeBigDataTemplate(LauncherConfig settings)
    {
        Logger.getInstance().log(TAG, "consumBigdatatemplateData start");
        boolean flag = false;
        for (String tablecode : settings.getCodes())
        {
            // A new list is made for each code because saveConsumptionCardsByCode stores this list
            // object under the code.
            ArrayList<CardItem> bigdataList = new ArrayList<CardItem>();
            ModuleInfo bigDataInfo = settings.getLauncherPage().findElement(tablecode);
            if (bigDataInfo != null && bigDataInfo.dataType == 1)
            {
                ArrayList<CardItem> cards = settings.getLauncherPage().getCardsByType(settings.getPageIndex(), tablecode);
                ArrayList<CardItem> bigDataCards = settings.getCacheInfo().getCardsByCode(tablecode);
                if (!CollectionUtils.isEmpty(cards))
                {
                    // A code with page cards but no fetched cards counts as exhausted; nothing is
                    // copied or saved for it.
                    if (bigDataCards == null)
                    {
                        flag = true;
                        continue;
                    }
                    for (int i = 0; i < cards.size(); i++)
                    {
                        if (bigDataCards.size() > i)
                        {
                            cards.get(i).copyFrom(bigDataCards.get(i), true);
                            bigdataList.add(bigDataCards.get(i));
                        }
                    }
                    // Removes the taken cards from the list returned by getCardsByCode, so the
                    // cards still in it are the ones not yet used.
                    bigDataCards.removeAll(bigdataList);
                    getInstance().saveConsumptionCardsByCode(tablecode, bigdataList);
                    //check the cache cards whether had been used
                    flag = bigDataCards.size() == 0 ? true : flag;
                }

            }
        }
        // All requested codes are marked in elementCodes, including codes where nothing was
        // copied.
        settings.getLauncherPage().elementCodes.addAll(settings.getCodes());
        if (!flag)
        {
            return false;
        }
        else
        {

            Logger.getInstance().log(TAG, "consumBigdatatemplateData finish");
            return true;
        }
    }

    /**
     * Only the first code whose module has dataType 2 is used. Page cards take recommended cards
     * in order, and every card used is saved as the single interest record. Returns true when the
     * recommended list ends up empty. Example: 5 page cards and 3 recommended cards means 3 are
     * copied, the list is emptied, and the result is true. Any exception gives false.
     */
    private boolean consumeInterestData(LauncherConfig settings)
    {
        Logger.getInstance().log(TAG, "consumInterestData start");
        ArrayList<CardItem> bigdataList = new ArrayList<CardItem>();
        try
        {
            String code = null;
            for (String tablecode : settings.getCodes())
            {
                ModuleInfo bigDataInfo = settings.getLauncherPage().findElement(tablecode);
                if (bigDataInfo != null && bigDataInfo.dataType == 2)
                {
                    code = bigDataInfo.code;
                    Logger.getInstance().log(TAG, "consumInterestData Code:" + code);
                    break;
                }
            }

            if (TextUtils.isEmpty(code))
            {
                Logger.getInstance().log(TAG, "consumInterestData code is empty return false");
                return false;
            }

            ArrayList<CardItem> sourceIntCardInfos = settings.getLauncherPage().getCardsByType(settings.getPageIndex(), code);
            ArrayList<CardItem> bigDataIntCardInfos = settings.getRecommendGroup().getCards();

            if (CollectionUtils.isEmpty(sourceIntCardInfos))
            {
                Logger.getInstance().log(TAG, "consumInterestData sourceIntList is empty return false");
                return false;
            }

            // An empty recommended list returns true, the same result as a list that has been used
            // up.
            if (CollectionUtils.isEmpty(bigDataIntCardInfos))
            {
                Logger.getInstance().log(TAG, "consumInterestData bigDataIntList is empty return false");
                return true;
            }

            for (int i = 0; i < sourceIntCardInfos.size(); i++)
            {
                if (bigDataIntCardInfos.size() > i)
                {
                    sourceIntCardInfos.get(i).copyFrom(bigDataIntCardInfos.get(i), true);
                    Logger.getInstance().log(TAG, "consumInterestData name：" + bigDataIntCardInfos.get(i).title);
                    bigdataList.add(bigDataIntCardInfos.get(i));
                }
            }
            bigDataIntCardInfos.removeAll(bigdataList);

            // The page index is passed as dataType; saveConsumptionCards only logs it.
            getInstance().saveConsumptionCards(settings.getPageIndex(), bigdataList);
            // Unlike the other two consume paths, codes are marked only when cards were actually
            // copied.
            settings.getLauncherPage().elementCodes.addAll(settings.getCodes());

            if (bigDataIntCardInfos.size() == 0)
            {
                Logger.getInstance().log(TAG, "consumInterestData finish");
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * 消化聚合数据
     */
    private boolean consumeAggregationData(LauncherConfig settings)
    {
        Logger.getInstance().log(TAG, "consumAggregationData start");
        boolean flag = false;
        ArrayList<CardItem> sourceAggList = new ArrayList<CardItem>();
        for (String tablecode : settings.getCodes())
        {
            ModuleInfo bigDataInfo = settings.getLauncherPage().findElement(tablecode);
            if (bigDataInfo != null &&
                    bigDataInfo.dataType != 1 &&
                    bigDataInfo.dataType != 2)
            {
                sourceAggList.addAll(settings.getLauncherPage().getCardsByType(settings.getPageIndex(), tablecode));
                Logger.getInstance().log(TAG, "consumAggregationData code:" + tablecode);
            }
        }

        if (CollectionUtils.isEmpty(sourceAggList))
        {
            Logger.getInstance().log(TAG, "consumAggregationData sourceAggList is empty return false");
            return false;
        }
        for (int i = 0; i < sourceAggList.size(); i++)
        {
            CardItem sourceInfo = sourceAggList.get(i);
            if (sourceInfo != null && !TextUtils.isEmpty(sourceInfo.tag))
            {
                String dataTag = sourceInfo.tag;
                // A page card whose tag has no group in the aggregation data is skipped.
                if (settings.getAggregation().groupsByTag.get(dataTag) == null)
                {
                    Logger.getInstance().log(TAG, "consumAggregationData no group for tag:" + dataTag + " continue");
                    continue;
                }
                // Groups are matched by the page card's tag, not by its code.
                ArrayList<CardItem> agregationList = settings.getAggregation().groupsByTag.get(dataTag).getCards();
                if (CollectionUtils.isEmpty(agregationList))
                {
                    flag = true;
                    continue;
                }
                CardItem agData = agregationList.get(0);
                Logger.getInstance().log(TAG,
                        "consumAggregationData data name" + sourceInfo.title + " |tag:" + dataTag + " |elementCode:" + sourceInfo.code +
                        "| agregationList size:" + agregationList.size());
                sourceInfo.copyFrom(agData, true);
                // The first card is removed so the next page card with the same tag gets the
                // following one.
                agregationList.remove(agData);
                Logger.getInstance().log(TAG, "consumAggregationData after data name" + sourceInfo.title + "| agregationList size:" + agregationList.size());
                flag = agregationList.size() == 0 ? true : flag;
                getInstance().saveAggregationCard(dataTag, agData);

            }
            else
            {
                Logger.getInstance().log(TAG, "consumAggregationData sourceInfo problem continue");
            }
        }
        settings.getLauncherPage().elementCodes.addAll(settings.getCodes());
        if (!flag)
        {
            return false;
        }
        else
        {
            Logger.getInstance().log(TAG, "consumAggregationData finish");
            return true;
        }
    }

    /**
     * Joins fetched data into the page's rows of the same data type (1 big-data template, 2
     * interest, 3 aggregation), as a consumption of that data: the cards used are taken from it.
     */
    public boolean joinBigData(CardResponse bigData, LauncherPageInfo page)
    {
        // Uses the page's type-1 codes; the cards come from the response's rows with the same
        // codes.
        return consumeData(new LauncherConfig.LauncherConfigBuilder().withPageIndex(1).withLauncherPage(page)
                .withCacheInfo(bigData).withCodes(page.getCodesByType(1)).build());
    }

    public boolean joinBigData(RecommendGroupInfo recommend, LauncherPageInfo page)
    {
        // The recommend group is one list of cards, shared by whichever type-2 code is found
        // first.
        return consumeData(new LauncherConfig.LauncherConfigBuilder().withPageIndex(2).withLauncherPage(page)
                .withRecommendGroup(recommend).withCodes(page.getCodesByType(2)).build());
    }

    public boolean joinBigData(AggregationInfo aggregation, LauncherPageInfo page)
    {
        // Uses the page's type-3 codes; cards are drawn per tag from the aggregation groups.
        return consumeData(new LauncherConfig.LauncherConfigBuilder().withPageIndex(3).withLauncherPage(page)
                .withAggregation(aggregation).withCodes(page.getCodesByType(3)).build());
    }

    /**
     * Returns the stored value, or null when no entry exists for the key.
     */
    public String getCacheData(String key)
    {
        KeyValueCache.KeyValueEntry db = KeyValueCache.getInstance().getByKey(key);
        if (db != null)
        {
            return db.value;
        }
        return null;
    }

    /**
     * Reads the "backgroundImg" preference; any non-String result gives null.
     */
    public String getBackgroundImage()
    {
        Object resultObject = StorageManager.getInstance().getSharedPreferenceData("backgroundImg", "", 2);
        if (resultObject != null && resultObject instanceof String)
        {
            return (String) resultObject;
        }
        return null;
    }

    /**
     * Stores imageUrl under the title as its key, stamped with the current time. The preference
     * read by getBackgroundImage is written only for a non-empty actionUrl, so an empty one keeps
     * the earlier value.
     */
    public void saveBackgroundData(ActionInfo actionInfo)
    {
        if (actionInfo != null)
        {
            KeyValueCache.KeyValueEntry entry = new KeyValueCache.KeyValueEntry();
            entry.key = actionInfo.title;
            entry.value = actionInfo.imageUrl;
            entry.date = Logger.getTimeService().getCurrentTime();
            KeyValueCache.getInstance().save(entry);

            if (!TextUtils.isEmpty(actionInfo.actionUrl))
            {
                StorageManager.getInstance().saveSharedPreferenceData("backgroundImg", actionInfo.actionUrl, 2);
            }
        }
    }

    /**
     * 去重
     */
    public synchronized void removeDuplicateCards(CardSource item, LauncherPageInfo cmsData)
    {
        if (DeviceInfo.isMainThread())
        {
            throw new RuntimeException("can not run in main Thread");
        }
        if (item == null
                || !cmsData.valid)
        {
            return;
        }
        ArrayList<CardItem> duplicateItem = new ArrayList<CardItem>();
        // The size is read once; the list is not changed until after both loops.
        int moduleSize = item.getCards().size();
        for (CardItem indexInfo : cmsData.getCards())
        {
            for (int i = 0; i < moduleSize; i++)
            {
                CardItem moduleInfo = item.getCards().get(i);
                if (isSameLink(indexInfo, moduleInfo))
                {
                    duplicateItem.add(moduleInfo);
                }
            }
        }

        try
        {
            // Aggregation sources go through their own removeCards; other sources have the cards
            // removed from the list returned by getCards.
            if (item instanceof AggregationInfo)
            {
                ((AggregationInfo) item).removeCards(duplicateItem);
            }
            else
            {
                item.getCards().removeAll(duplicateItem);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 比对
     */
    private boolean isSameLink(CardItem indexInfo, CardItem moduleInfo)
    {
        if (indexInfo == null || moduleInfo == null
                || indexInfo.linkType != moduleInfo.linkType
                || TextUtils.isEmpty(indexInfo.linkValue)
                || TextUtils.isEmpty(moduleInfo.linkValue)
                || !indexInfo.linkValue.equals(moduleInfo.linkValue))
        {
            return false;
        }
        return true;
    }

    /**
     * Runs the tasks as a pipeline and stops at the first task whose doTask returns false. Null
     * entries are skipped, but the next task still receives the outputs held so far. The feedback
     * always gets -1, null, the result of the last task run and that task's outputs. An empty
     * array reports false with null outputs.
     */
    public synchronized void runTasks(EventParams.Feedback feedback, EventTask... task)
    {
        Object tempOutputs = null;
        boolean ret = false;
        for (int i = 0; i < task.length; i++)
        {
            if (task[i] != null)
            {
                // The first slot gets no inputs call; every later slot is fed the previous run
                // task's outputs.
                if (i > 0)
                {
                    task[i].inputs(tempOutputs);
                }
                ret = task[i].doTask();
                tempOutputs = task[i].outputs();
                if (!ret)
                {
                    break;
                }
            }
        }

        feedback.processFeedback(-1, null, ret, tempOutputs);
    }

    /**
     * 获取主题信息
     */
    public ThemeData loadThemeData(String key)
    {
        ThemeData data = null;
        KeyValueCache.KeyValueEntry entry = KeyValueCache.getInstance().getByKey(key);
        if (entry != null && !TextUtils.isEmpty(entry.value))
        {
            try
            {
                JSONObject jsonObj = new JSONObject(entry.value);
                int status = jsonObj.optInt("status");
                if (status == 200)
                {
                    JSONObject js = jsonObj.optJSONObject("data");
                    data = new ThemeData(js.optJSONObject("theme").toString());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * True only when both strings parse as ints and target is larger. Example: ("3", "5") gives
     * true, ("5", "5") gives false, and a non-numeric string gives false.
     */
    private boolean isNumberGreater(String source, String target)
    {
        try
        {
            Integer sourceInt = Integer.valueOf(source);
            Integer targetInt = Integer.valueOf(target);
            if (targetInt > sourceInt)
            {
                return true;
            }
        }
        catch (NumberFormatException e)
        {

        }
        return false;
    }

    /**
     * True when the page has type-1 codes and the response is null, has no rows, or lacks a row
     * for at least one of those codes. Example: codes [A, B] and rows {A} give true because B is
     * missing. A page with no type-1 codes gives false.
     */
    public boolean hasMissingTags(LauncherPageInfo cmsData, CardResponse bigData)
    {
        //检测大数据组件缺失
        boolean CheckFlag = false;
        ArrayList<String> tags = cmsData.getCodesByType(1);
        if (tags == null || tags.size() == 0)
        {
            CheckFlag = false;
        }
        else if (bigData == null || bigData.rowsByCode.size() == 0)
        {
            CheckFlag = true;
        }
        else
        {
            Set<String> bigDataTags = bigData.rowsByCode.keySet();
            boolean hasTag = false;
            for (String tag : tags)
            {
                hasTag = false;
                for (String realTag : bigDataTags)
                {
                    // The scan over all keys only decides whether this code is among them.
                    hasTag = tag.equals(realTag) ? true : hasTag;
                }
                CheckFlag = !hasTag ? true : CheckFlag;
            }
        }
        return CheckFlag;
    }

    /**
     * Appends to the tag's list. A missing or empty list is replaced by a new one that holds only
     * this card.
     */
    public void saveAggregationCard(String dataTag, CardItem cardInfo)
    {
        Logger.getInstance().log(TAG, "saveConsumAggregationData dataTag:" + dataTag + "| cardInfo:" + cardInfo);
        ArrayList<CardItem> cardInfos = aggregationCards.get(dataTag);
        if (!CollectionUtils.isEmpty(cardInfos))
        {
            cardInfos.add(cardInfo);
        }
        else
        {
            cardInfos = new ArrayList<CardItem>();
            cardInfos.add(cardInfo);
            aggregationCards.put(dataTag, cardInfos);
        }
    }

    /**
     * For every tag in the aggregation, inserts that tag's saved cards at the front of its group
     * in the order they were taken, so the next consumption hands them out first. The saved lists
     * stay in place until clearAllCaches.
     */
    public void restoreAggregationCards(AggregationInfo aggregation)
    {
        Logger.getInstance().log(TAG, "reductionAggregationData");
        try
        {
            if (aggregation != null)
            {
                Iterator<String> iterator = aggregation.groupsByTag.keySet().iterator();
                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    if (aggregationCards.get(key) != null)
                    {
                        aggregation.groupsByTag.get(key).items.addAll(0, aggregationCards.get(key));
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the interest record with this batch; dataType is used only in the log.
     */
    public void saveConsumptionCards(int dataType, ArrayList<CardItem> cardInfos)
    {
        Logger.getInstance().log(TAG, "saveConsumptionData dataType:" + dataType + "| cardInfos:" + cardInfos);
        consumptionCards.clear();
        consumptionCards.addAll(cardInfos);
    }

    /**
     * Puts the last consumed interest cards back at the front of the group's items.
     */
    public void restoreInterestCards(RecommendGroupInfo recommend)
    {
        Logger.getInstance().log(TAG, "reductionnterestData");
        if (recommend != null)
        {
            recommend.items.addAll(0, consumptionCards);
        }
    }

    /**
     * Stores the given list object itself under the code, replacing any earlier list.
     */
    public void saveConsumptionCardsByCode(String code, ArrayList<CardItem> cardInfos)
    {
        Logger.getInstance().log(TAG, "saveConsumptionData code:" + code + "| cardInfos:" + cardInfos);
        bigDataCards.put(code, cardInfos);
    }

    /**
     * The do/while(false) lets each precondition leave early with break. For each row that has a
     * saved list under its code, the saved cards are inserted at the front of the row's cards.
     */
    public void restoreBigDataCards(CardResponse bigData)
    {
        do
        {
            if (bigData == null)
                break;
            LinkedHashMap<String, CardRow> bigDataMudelInfoList = bigData.rowsByCode;
            if (bigDataMudelInfoList == null || bigDataMudelInfoList.size() == 0)
                break;
            for (String code : bigDataMudelInfoList.keySet())
            {
                CardRow bigDataModel = bigDataMudelInfoList.get(code);
                if (bigDataModel == null)
                {
                    continue;
                }
                ArrayList<CardItem> cards = bigDataModel.getCards();
                ArrayList<CardItem> cardInfos = bigDataCards.get(code);
                if (cards == null || cardInfos == null)
                {
                    continue;
                }
                cards.addAll(0, cardInfos);
            }
        }
        while (false);
    }

    /**
     * Calls restoreCards on each non-null row; a null or empty map does nothing.
     */
    public void releaseModules(LinkedHashMap<String, CardRow> modules)
    {
        if (null == modules || modules.size() == 0)
        {
            return;
        }

        for (String key : modules.keySet())
        {
            CardRow module = null;
            module = modules.get(key);
            if (module != null)
            {
                module.restoreCards();
            }
        }
    }

    /**
     * After this, every restore method has nothing to put back until new cards are consumed.
     */
    public void clearAllCaches()
    {
        consumptionCards.clear();
        aggregationCards.clear();
        bigDataCards.clear();
    }

    /**
     * True when both responses have the same number of codes, every code of the first exists in
     * the second, and each pair of rows has JSON with equal string forms. Equal sizes plus that
     * check mean the two sets of codes are the same.
     */
    public boolean isSameBigDataModel(CardResponse bigData, CardResponse extraBigData)
    {
        if (bigData == null || extraBigData == null || bigData.rowsByCode.size() != extraBigData.rowsByCode.size())
        {
            return false;
        }
        for (String code : bigData.rowsByCode.keySet())
        {

            if (extraBigData.rowsByCode.get(code) == null)
            {
                return false;
            }

            String dataJson = bigData.rowsByCode.get(code).json.toString();
            String extraJson = extraBigData.rowsByCode.get(code).json.toString();
            if (!dataJson.equals(extraJson))
            {
                return false;
            }
        }

        return true;
    }
}
