/*
 * Keeps watch history in memory for one process through a lazily created shared instance. There
 * are three lists of HistoryRecord: a general list, a list for column and subject records, and a
 * list for all other types, plus sid sets for the two typed lists. The lists start null and must
 * be installed through the setters; until then every add or merge returns false. Adds append at
 * the end, and a full list of 200 evicts index 0. Snapshot and query methods first sort a list
 * ascending by addDateTime, then prepend, so results come out newest first, with repeated sids
 * skipped.
 */
package com.app.cache;

import android.text.TextUtils;

import com.app.kids.program.RecordDb;
import com.app.kids.program.RecordDb.HistoryCache;
import com.app.kids.program.RecordDb.HistoryRecord;
import com.app.kids.program.RecordDb.ProgramRecord;
import com.app.kids.program.RecordDb.RecordCache;
import com.lib.service.Logger;
import com.lib.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MemoryCacheHelper {

    /**
     * Created on the first getInstance call and never replaced, so every caller reads and writes
     * the same lists.
     */
    private static MemoryCacheHelper instance;

    /**
     * The general history list that addEntry, put, findEntry and buildSnapshot work on. Records
     * are appended at the end, so after sorting the oldest sits at index 0.
     */
    private ArrayList<HistoryRecord> entries;
    /**
     * Holds typed records whose type is neither "column" nor "subject"; addTypedEntry and
     * mergeTypedEntry route by that rule.
     */
    private ArrayList<RecordDb.HistoryRecord> typeEntries;
    /**
     * Holds records typed "column" or "subject"; getListByType and removeType also send their
     * subject-style query types here.
     */
    private ArrayList<RecordDb.HistoryRecord> columnEntries;
    /**
     * Sids added to typeEntries by addTypedEntry; removeFromTypedLists checks this set to decide
     * which list to search.
     */
    private Set<String> typeKeys;
    /**
     * Sids of column and subject records. updateEntry and removeFromTypedLists check this set
     * before typeKeys, so an sid present in both is treated as a column.
     */
    private Set<String> columnKeys;

    /**
     * Matched in getListByType against subType + "_" + type. For example, subType "hot" with type
     * "column" gives "hot_column".
     */
    public static final String HOT_COLUMN_TYPE = "hot_column";
    public static final String INTEREST_COLUMN_TYPE = "interest_column";
    /**
     * Tag for the title and update-time log lines written by buildSnapshot.
     */
    private final String logTag = "MemoryCacheHelper";

    private MemoryCacheHelper() {
    }

    public static MemoryCacheHelper getInstance() {
        if (instance == null) {
            instance = new MemoryCacheHelper();
        }
        return instance;
    }

    /**
     * Orders records ascending by addDateTime, so after a sort index 0 is the oldest. The raw
     * Comparator casts both arguments to HistoryRecord.
     */
    private Comparator<HistoryRecord> timeComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareTime((RecordDb.HistoryRecord) o1, (RecordDb.HistoryRecord) o2);
        }


        public int compareTime(RecordDb.HistoryRecord o1, RecordDb.HistoryRecord o2) {
            long date1 = o1.addDateTime;
            long date2 = o2.addDateTime;
            // Returns only the sign of the long difference (1, -1 or 0) rather than narrowing it
            // to an int. For example, 5000 against 3000 gives 1.
            return (date1 - date2) > 0 ? 1 : ((date1 - date2) < 0 ? -1 : 0);
        }
    };

    /**
     * Returns true only when a new sid is appended. A known sid is moved to the end through
     * replaceEntry and returns false. A null list or a record older than a full list's oldest also
     * returns false.
     */
    public boolean addEntry(HistoryRecord entry) {
        if (entry == null) {
            return false;
        }

        // Records without an owner are stamped with the current account, which removeEntry later
        // matches on.
        if (TextUtils.isEmpty(entry.userId)) {
            entry.userId = DeviceInfo.getAccountId();
        }

        // replaceEntry returns false for a null list, so that case falls through to the null check
        // below.
        if (replaceEntry(entry)) {
            //已存在的记录被移到末尾，此时返回false
            return false;
        }

        if (entries == null) {
            return false;
        }

        // Worked case: with 200 entries whose index-0 addDateTime is 1000, a record at 900 is
        // dropped. A record at 1200 removes index 0 and is appended, so the size stays 200.
        if (entries.size() >= 200) {
            //缓存已满：比最早的记录还早则不加入，否则移除最早的记录
            long minDate = entries.get(0).addDateTime;
            if (entry.addDateTime < minDate) {
                return false;
            }
            entries.remove(0);
        }

        // A fresh record's episode list holds only its own episode, so episodeSid e1 gives "#e1#".
        entry.episodeSidList = appendHashTag("", entry.episodeSid);
        entries.add(entry);

        return true;
    }

    /**
     * Typed counterpart of addEntry. entry.type must be non-null because equals is called on it.
     * Column and subject records go to columnEntries and columnKeys, all other types to
     * typeEntries and typeKeys.
     */
    public boolean addTypedEntry(HistoryRecord entry) {
        if (entry == null) {
            return false;
        }

        String type = entry.type;
        ArrayList<HistoryRecord> entries = null;
        Set<String> keys = null;

        // Records flagged as subject additions start with a databaseUpdateTime of 0.
        if (entry.isSubjectAddFlag) {
            entry.databaseUpdateTime = 0;
        }

        if (type.equals("column") || type.equals("subject")) {
            entries = columnEntries;
            keys = columnKeys;
        } else {
            entries = typeEntries;
            keys = typeKeys;
        }

        if (TextUtils.isEmpty(entry.userId)) {
            entry.userId = DeviceInfo.getAccountId();
        }

        // The new object takes the old one's place at the end. The key set is not touched on this
        // path.
        if (removeEntryFromList(entries, entry)) {
            //已存在的记录被移到末尾，此时返回false
            return false;
        }

        if (entries == null) {
            return false;
        }

        // Same 200-record limit and same oldest-first eviction as addEntry.
        if (entries.size() >= 200) {
            //缓存已满：比最早的记录还早则不加入，否则移除最早的记录
            long minDate = entries.get(0).addDateTime;
            if (entry.addDateTime < minDate) {
                return false;
            }
            entries.remove(0);
        }

        entries.add(entry);
        // The sid is recorded so that updateEntry and removeFromTypedLists can tell which list
        // holds it.
        keys.add(entry.sid);
        return true;
    }

    /**
     * Updates a matching record in the general list in place and never adds one; an unknown sid
     * changes nothing. Source fields are copied under other target names (imageUrl into title,
     * subTitle into imgUrl, and so on), and mergeEntry reads them back by those target names.
     */
    public void put(RecordDb.ProgramRecord record) {
        if (TextUtils.isEmpty(record.sid)) {
            return;
        }
        // A non-empty title selects the replace-all merge. That merge overwrites five fields on
        // the match even when the copied values are null or empty.
        String type = record.title;
        HistoryRecord entry = new HistoryRecord();

        entry.sid = record.sid;
        if (!TextUtils.isEmpty(type)) {
            entry.title = record.imageUrl;
            entry.imgUrl = record.subTitle;
            entry.score = record.url;
            entry.updateEpisode = record.category;
            entry.episodeCount = record.episodeSid;
            mergeEntry(entry, true);

        } else {
            // Without a title, only non-empty strings and positive numbers are set, because the
            // partial merge copies only set fields. position passes at 0 and above, so 0 is
            // carried over.
            if (!TextUtils.isEmpty(record.packageName)) {
                entry.episodeSid = record.packageName;
            }
            if (!TextUtils.isEmpty(record.year)) {
                entry.viewEpisode = record.year;
            }
            if (!TextUtils.isEmpty(record.category)) {
                entry.updateEpisode = record.category;
            }
            if (!TextUtils.isEmpty(record.director)) {
                entry.browseEpisode = record.director;
            }
            if (record.episodeCount > 0) {
                entry.viewDuration = record.episodeCount;
            }
            if (record.duration > 0) {
                entry.duration = record.duration;
            }
            if (record.position >= 0) {
                entry.playerType = record.position;
            }
            if (!TextUtils.isEmpty(record.source)) {
                entry.playSource = record.source;
            }
            if (!TextUtils.isEmpty(record.tags)) {
                entry.userId = record.tags;
            }
            if (!TextUtils.isEmpty(record.description)) {
                entry.updateTime = record.description;
            }
            // markCode is always assigned, null included; mergeEntry skips a null value, so the
            // old code stays.
            if (record.type != null) {
                entry.markCode = record.type;
            } else {
                entry.markCode = null;
            }

            mergeEntry(entry, false);
        }
    }

    /**
     * Linear scan of the general list. A ProgramRecord matches on sid, or on packageName against
     * episodeSid, and the first hit is returned. Any other argument type, or null, returns null.
     */
    public HistoryRecord findEntry(Object obj) {
        if (null == entries) {
            return null;
        }

        if (null != obj && obj instanceof ProgramRecord) {
            ProgramRecord record = (ProgramRecord) obj;
            for (int i = 0; i < entries.size(); i++) {
                HistoryRecord entry = entries.get(i);
                // Empty sid and packageName are excluded, so blank values never match blank
                // fields.
                if ((!TextUtils.isEmpty(record.sid) && record.sid.equals(entry.sid)) || (!TextUtils.isEmpty(
                                record.packageName)
                                && record.packageName.equals(entry.episodeSid))) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Sorts the general list in place, oldest first, and walks it once, keeping the first
     * occurrence of each sid. A null typeArg returns a HistoryCache; any other argument returns
     * the list of records whose type equals it, newest first. A non-String argument leaves type as
     * "", which matches no typed record here.
     */
    public Object buildSnapshot(Object typeArg) {
        HistoryCache cache = new HistoryCache();
        String type = "";
        ArrayList<HistoryRecord> records = new ArrayList<HistoryRecord>();
        ArrayList<String> sids = new ArrayList<String>();
        ArrayList<String> sidList = new ArrayList<String>();
        ArrayList<HistoryRecord> recordList = new ArrayList<HistoryRecord>();
        ArrayList<String> appendList = new ArrayList<String>();
        StringBuilder keyBuilder = new StringBuilder("[");

        String title = "";
        String updateTime = "";
        Map<String, String> extras = new HashMap<String, String>();

        if (typeArg instanceof String) {
            type = (String) typeArg;
        }

        if (null != entries) {
            Collections.sort(entries, timeComparator);
            for (int i = 0; i < entries.size(); i++) {
                HistoryRecord entry = entries.get(i);
                // Only non-empty sids are deduplicated, so records with an empty sid are all kept.
                if (entry != null && !TextUtils.isEmpty(entry.sid) && appendList.contains(entry.sid)) {
                    continue;
                }
                appendList.add(entry.sid);

                sidList.add(entry.sid);
                // The key lists kept sids oldest first, so sids a then b give "[a,b]".
                if (i > 0) {
                    keyBuilder.append(",");
                }
                keyBuilder.append(entry.sid);

                // Prepending turns the ascending sort around, so records and sids are newest
                // first, while sidList and the key stay oldest first.
                records.add(0, entry);
                sids.add(0, entry.sid);
                if (typeArg != null && typeArg instanceof String && type.equals(entry.type)) {
                    recordList.add(0, entry);
                }
                // The title and update-time strings only feed the two log lines below.
                if (null != entry) {
                    if (null != entry.title) {
                        title += entry.title;
                        title += ",";
                    }
                    updateTime += entry.dbUpdateTime;
                    updateTime += ",";
                }

                // Maps each kept sid to its viewEpisode; a repeated sid was skipped above, so the
                // oldest record's value wins.
                extras.put(entry.sid, entry.viewEpisode);
            }
            keyBuilder.append("]");

            cache.records = records;
            cache.sids = sids;
            cache.sidList = sidList;
            cache.key = keyBuilder.toString();
            cache.extras = extras;
            Logger.getInstance().log(logTag, "titleList: " + title);
            Logger.getInstance().log(logTag, "updateTimestampList: " + updateTime);
        }

        // When entries is null, a null typeArg still gets a HistoryCache, with none of the fields
        // above filled.
        if (typeArg == null) {
            return cache;
        }

        return recordList;
    }

    /**
     * Removes at most one record: the first whose sid matches and whose userId equals the current
     * account. Records of other accounts, or any removal while the account id is empty, are left
     * alone.
     */
    public void removeEntry(Object sidArg) {
        if (entries != null && null != sidArg && sidArg instanceof String) {
            int batchIndex = -1;
            String sid = (String) sidArg;
            String accountId = DeviceInfo.getAccountId();
            for (int i = 0; i < entries.size(); i++) {
                RecordDb.HistoryRecord item = entries.get(i);
                if (!TextUtils.isEmpty(sid) && sid.equals(item.sid) && !TextUtils.isEmpty(accountId) && accountId.equals(item.userId)) {
                    batchIndex = i;
                    break;
                }
            }

            if (-1 != batchIndex) {
                entries.remove(batchIndex);
            }
        }
    }

    /**
     * A null argument empties the general list. A String keeps only records of other types. Any
     * other object leaves the list unchanged.
     */
    public void removeByType(Object typeArg) {
        if (entries != null) {
            if (typeArg == null) {
                entries.clear();
            }
            else {
                ArrayList<HistoryRecord> list = new ArrayList<HistoryRecord>();
                if (typeArg instanceof String) {
                    String type = (String) typeArg;

                    for (int i = 0; i < entries.size(); i++) {
                        HistoryRecord item = entries.get(i);
                        if (!type.equals(item.type)) {
                            list.add(item);
                        }
                    }

                    // setEntries refills the existing list object, so the filtered copy replaces
                    // the contents while the list reference stays the same.
                    setEntries(list);
                }

            }
        }
    }

    /**
     * Typed counterpart of put: it changes a matching record in columnEntries or typeEntries and
     * never adds one.
     */
    public void updateEntry(RecordDb.ProgramRecord record) {
        if (TextUtils.isEmpty(record.sid)) {
            return;
        }

        HistoryRecord entry = new HistoryRecord();

        String title = record.title;
        entry.sid = record.sid;
        // An sid among the column keys is a subject or column record, so mergeTypedEntry searches
        // the column list for it, as removeFromTypedLists does.
        if (columnKeys != null && columnKeys.contains(record.sid)) {
            entry.type = "column";
        }
        if (!TextUtils.isEmpty(title)) {
            entry.title = record.imageUrl;
            entry.imgUrl = record.subTitle;
            entry.score = record.url;
            entry.updateEpisode = record.category;
            entry.episodeCount = record.episodeSid;
            // The deleted flag is passed through. With a title, the replace-all branch wins
            // whatever the flag says.
            mergeTypedEntry(entry, true, record.deleted);

        } else {
            // A deleted record without a title copies only updateFlag from finished and a
            // non-empty director into browseEpisode.
            if (record.deleted) {
                entry.updateFlag = record.finished;
                if (!TextUtils.isEmpty(record.director)) {
                    entry.browseEpisode = record.director;
                }
            }
            else {
                if (!TextUtils.isEmpty(record.category)) {
                    entry.updateEpisode = record.category;
                }
                if (!TextUtils.isEmpty(record.director)) {
                    entry.browseEpisode = record.director;
                }
                if (!TextUtils.isEmpty(record.description)) {
                    entry.updateTime = record.description;
                }
                if (record.type != null) {
                    entry.markCode = record.type;
                } else {
                    entry.markCode = null;
                }
            }
            // mergeTypedEntry takes the deleted branch only when replaceAll is false, which always
            // holds here.
            mergeTypedEntry(entry, false, record.deleted);
        }
    }

    /**
     * Looks first in typeEntries, then in columnEntries, for the current account's record with
     * this sid. It returns null when the account id is empty or the argument isn't a String.
     */
    public RecordDb.HistoryRecord findTodayEntry(Object sidArg) {
        HistoryRecord findRecord = null;
        String accountId = DeviceInfo.getAccountId();

        if (typeEntries != null && (null != sidArg && sidArg instanceof String)) {
            String sid = (String) sidArg;
            for (int i = 0; i < typeEntries.size(); i++) {
                HistoryRecord item = typeEntries.get(i);
                if (!TextUtils.isEmpty(accountId) && accountId.equals(item.userId) && sid.equals(item.sid)) {
                    findRecord = item;
                    break;
                }
            }
        }

        if (findRecord == null) {
            if (columnEntries != null && (null != sidArg && sidArg instanceof String)) {
                String sid = (String) sidArg;
                for (int i = 0; i < columnEntries.size(); i++) {
                    HistoryRecord item = columnEntries.get(i);
                    if (!TextUtils.isEmpty(accountId) && accountId.equals(item.userId) && sid.equals(item.sid)) {
                        findRecord = item;
                        break;
                    }
                }
            }
        }

        return findRecord;
    }

    /**
     * Sorts the chosen list in place and returns newest-first matches, or null for a non-String
     * argument. A sid is claimed as soon as it is first seen, before the type filter runs. A later
     * copy that would pass the filter is therefore still skipped. A type routed here that matches
     * no branch below, such as "column", yields an empty list.
     */
    public Object getListByType(Object typeArg) {
        ArrayList<RecordDb.HistoryRecord> list = new ArrayList<RecordDb.HistoryRecord>();
        ArrayList<RecordDb.HistoryRecord> items = null;
        String accountId = DeviceInfo.getAccountId();
        ArrayList<String> appendList = new ArrayList<String>();

        if (null != typeArg && typeArg instanceof String) {
            String type = (String) typeArg;
            boolean isSubjectType = "column".equals(type) || "subject".equals(type) || "subject_kids".equals(type)
                    || HOT_COLUMN_TYPE.equals(type) || INTEREST_COLUMN_TYPE.equals(type) || "subject_games".equals(type);
            if (isSubjectType) {
                items = columnEntries;
            }
            else {
                items = typeEntries;
            }

            if (items != null) {
                Collections.sort(items, timeComparator);
                for (int i = 0; i < items.size(); i++) {
                    HistoryRecord item = items.get(i);

                    // A null userId passes this check, so records without an owner appear for
                    // every account.
                    if ((!TextUtils.isEmpty(item.sid) && appendList.contains(item.sid)) || (item.userId != null && !item.userId.equals(accountId))) {
                        continue;
                    }
                    appendList.add(item.sid);

                    // This changes the shared record itself: an empty, non-null tagIconCode on an
                    // HD record becomes "LG". The same goes for the offLineFlag reset below.
                    if (item.tagIconCode != null && item.tagIconCode.length() == 0 && item.isHD == 1) {
                        item.tagIconCode = "LG";
                    }
                    item.offLineFlag = false;
                    // "longMovie" collects six content types, and "longMovie_kids" only "kids".
                    if ("longMovie".equals(type)) {
                        if ("movie".equals(item.type) || "tv".equals(item.type) || "zongyi".equals(item.type) || "jilu"
                                .equals(item.type) || "comic".equals(item.type) || "kids".equals(item.type)) {
                            list.add(0, item);
                        }
                    }
                    else if ("longMovie_kids".equals(type)) {
                        if ("kids".equals(item.type)) {
                            list.add(0, item);
                        }
                    }
                    else if ("subject_kids".equals(type)) {
                        if ("subject".equals(item.type) || "column".equals(item.type)) {
                            // For "subject_kids", a column or subject counts as kids content when
                            // flag is 1 or subType is "kids".
                            if (item.flag == 1 || "kids".equals(item.subType)) {
                                list.add(0, item);
                            }
                        }
                    }
                    else if ("subject_games".equals(type)) {
                        if ("subject".equals(item.type) || "column".equals(item.type)) {
                            if ("game".equals(item.subType)) {
                                list.add(0, item);
                            }
                        }
                    }
                    else if ("subject".equals(type)) {
                        list.add(0, item);
                    }
                    else if (HOT_COLUMN_TYPE.equals(type)) {
                        // For example, subType "interest" with type "column" forms
                        // "interest_column" and is listed only under INTEREST_COLUMN_TYPE.
                        String entryFlag = item.subType + "_" + item.type;
                        if (HOT_COLUMN_TYPE.equals(entryFlag)) {
                            list.add(0, item);
                        }
                    }
                    else if (INTEREST_COLUMN_TYPE.equals(type)) {
                        String entryFlag = item.subType + "_" + item.type;
                        if (INTEREST_COLUMN_TYPE.equals(entryFlag)) {
                            list.add(0, item);
                        }
                    }

                }
            }
        } else {
            list = null;
        }

        return list;
    }

    /**
     * Merges both typed lists into a new list, sorts it ascending, and keeps the first record per
     * sid that belongs to the current account or has an empty userId. With an empty account id
     * nothing is kept, so every collection comes back empty and the key is "[]". extraSidMap is
     * always returned empty.
     */
    public Object buildAllSnapshot() {
        RecordCache cache = new RecordCache();
        Map<String, ArrayList<HistoryRecord>> typeMapList = new HashMap<String, ArrayList<HistoryRecord>>();
        Map<String, ArrayList<String>> typeListMap = new HashMap<String, ArrayList<String>>();
        HashMap<String, ArrayList<String>> typeListExtraMap = new HashMap<String, ArrayList<String>>();
        ArrayList<String> sidList = new ArrayList<String>();
        ArrayList<String> recordSidList = new ArrayList<String>();
        StringBuilder keyBuilder = new StringBuilder("[");
        ArrayList<HistoryRecord> recordList = new ArrayList<HistoryRecord>();
        String accountId = DeviceInfo.getAccountId();
        ArrayList<HistoryRecord> list = new ArrayList<HistoryRecord>();

        if (typeEntries != null) {
            list.addAll(typeEntries);
        }

        if (columnEntries != null) {
            list.addAll(columnEntries);
        }

        // Only the merged copy is sorted, so columnEntries and typeEntries keep their own order.
        Collections.sort(list, timeComparator);
        if (null != list) {
            ArrayList<String> appendList = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                HistoryRecord item = list.get(i);
                if ((!TextUtils.isEmpty(item.sid) && appendList.contains(item.sid)) || (!TextUtils.isEmpty(
                                item.userId) && !item.userId.equals(accountId))) {
                    continue;
                }

                if (!TextUtils.isEmpty(accountId)) {
                    appendList.add(item.sid);

                    recordSidList.add(item.sid);
                    if (i > 0) {
                        keyBuilder.append(",");
                    }
                    keyBuilder.append(item.sid);

                    if (item.tagIconCode != null && item.tagIconCode.length() == 0 && item.isHD == 1) {
                        item.tagIconCode = "LG";
                    }
                    item.offLineFlag = false;
                    // recordList and sidList come out newest first; recordSidList and the key stay
                    // oldest first.
                    recordList.add(0, item);

                    sidList.add(0, item.sid);

                    // Every record goes under one shared key, so recordMap and sidMap each hold a
                    // single list of all kept records, newest first.
                    String key = "";
                    if (typeMapList.get(key) == null) {
                        typeMapList.put(key, new ArrayList<HistoryRecord>());
                    }
                    typeMapList.get(key).add(0, item);

                    if (typeListMap.get(key) == null) {
                        typeListMap.put(key, new ArrayList<String>());
                    }
                    typeListMap.get(key).add(0, item.sid);
                }
            }
        }

        keyBuilder.append("]");

        cache.extraSidMap = typeListExtraMap;
        cache.sids = sidList;
        cache.recordMap = typeMapList;
        cache.sidMap = typeListMap;
        cache.sidList = recordSidList;
        cache.cacheKey = keyBuilder.toString();
        cache.pendingRecords = recordList;
        return cache;
    }

    /**
     * Checks columnKeys before typeKeys to find which list holds the sid, and returns at once if
     * neither set has it. It removes only the first record owned by the current account, from both
     * the list and its key set.
     */
    public void removeFromTypedLists(Object sidArg) {
        ArrayList<HistoryRecord> items = null;
        String accountId = DeviceInfo.getAccountId();
        Set<String> keys = null;

        if (null != sidArg && sidArg instanceof String) {
            String sid = (String) sidArg;
            if (columnKeys != null && columnKeys.contains(sid)) {
                items = columnEntries;
                keys = columnKeys;
            }
            else if (typeKeys != null && typeKeys.contains(sid)) {
                items = typeEntries;
                keys = typeKeys;
            }
            else {
                return;
            }

            if (items != null) {
                int batchIndex = -1;
                for (int i = 0; i < items.size(); i++) {
                    HistoryRecord item = items.get(i);
                    if (!TextUtils.isEmpty(sid) && sid.equals(item.sid) && !TextUtils.isEmpty(accountId) && accountId
                            .equals(item.userId)) {
                        batchIndex = i;
                        break;
                    }
                }

                if (-1 != batchIndex) {
                    if (keys != null) {
                        keys.remove(items.get(batchIndex).sid);
                    }

                    items.remove(batchIndex);
                }
            }
        }
    }

    /**
     * Rebuilds a list without the records of a type group. A null or non-String argument clears
     * all four typed collections.
     */
    public void removeType(Object typeArg) {
        ArrayList<HistoryRecord> items = null;
        if (null != typeArg && typeArg instanceof String) {
            String type = (String) typeArg;
            boolean isSubjectType = "subject".equals(type) || "column".equals(type) || "subject_kids".equals(type)
                    || "subject_games".equals(type);
            if (isSubjectType) {
                items = columnEntries;
            }
            else {
                items = typeEntries;
            }
            if (items != null) {
                ArrayList<HistoryRecord> list = new ArrayList<HistoryRecord>();
                Set<String> set = new HashSet<String>();

                // "subject" nulls the column list and keys. Later column adds and merges then
                // return false until setColumnEntries and setColumnKeys install new ones.
                if ("subject".equals(type)) {
                    columnEntries.clear();
                    columnEntries = null;
                    columnKeys.clear();
                    columnKeys = null;
                }
                else {
                    for (int i = 0; i < items.size(); i++) {
                        HistoryRecord item = items.get(i);
                        String itemType = item.type;
                        // "longMovie" drops the six long-form types and "longMovie_kids" drops
                        // only "kids". "subject_games" drops game columns and subjects.
                        if ("longMovie".equals(type)) {
                            if (!"movie".equals(itemType) && !"tv".equals(itemType) && !"zongyi".equals(itemType) && !"jilu"
                                    .equals(itemType) && !"comic"
                                    .equals(itemType) && !"kids".equals(itemType)) {
                                list.add(item);
                                set.add(item.sid);
                            }
                        }
                        else if ("longMovie_kids".equals(type)) {
                            if (!"kids".equals(itemType)) {
                                list.add(item);
                                set.add(item.sid);
                            }
                        }
                        else if ("subject_games".equals(type)) {
                            if (("subject".equals(itemType) || "column".equals(itemType)) && ("game".equals(item.subType))) {
                                //游戏栏目或专题不保留
                            }
                            else {
                                list.add(item);
                                set.add(item.sid);
                            }
                        }
                        else if (("subject".equals(itemType) || "column".equals(itemType)) && ("kids"
                                .equals(item.subType) || item.flag == 1)) {
                            //少儿栏目或专题不保留
                        }
                        else {
                            list.add(item);
                            set.add(item.sid);
                        }
                    }

                    // The key set is rebuilt from the kept sids only, so removed records' sids
                    // leave it too.
                    if ("subject".equals(type) || "column".equals(type) || "subject_kids".equals(type)
                            || "subject_games".equals(type)) {
                        setColumnEntries(list);
                        setColumnKeys(set);
                    }
                    else {
                        setTypeEntries(list);
                        setTypeKeys(set);
                    }

                }
            }
        }
        else {
            //如果为空，则所有的都remove
            if (columnEntries != null) {
                // These lists are cleared rather than nulled, so later adds still work, unlike
                // after the "subject" branch.
                columnEntries.clear();
            }
            if (typeEntries != null) {
                typeEntries.clear();
            }
            if (columnKeys != null) {
                columnKeys.clear();
            }
            if (typeKeys != null) {
                typeKeys.clear();
            }

        }
    }

    /**
     * Returns the live list, not a copy; sorting in other methods reorders what callers hold.
     */
    public ArrayList<HistoryRecord> getEntries() {
        return entries;
    }

    public ArrayList<HistoryRecord> getTypeEntries() {
        return typeEntries;
    }

    public ArrayList<HistoryRecord> getColumnEntries() {
        return columnEntries;
    }

    /**
     * The existing list object is cleared and refilled rather than replaced, so references from
     * getEntries see the new contents. A null argument leaves it empty but installed.
     */
    public void setEntries(ArrayList<HistoryRecord> entries) {
        if(this.entries == null) {
            this.entries = new ArrayList<HistoryRecord>();
        }else {
            this.entries.clear();
        }

        if(entries != null) {
            this.entries.addAll(entries);
        }
    }

    /**
     * Same refill rule for the column list. It also installs a list after clearAll or the
     * "subject" removal.
     */
    public void setColumnEntries(ArrayList<HistoryRecord> columnEntries) {
        if(this.columnEntries == null) {
            this.columnEntries = new ArrayList<HistoryRecord>();
        }else {
            this.columnEntries.clear();
        }

        if(columnEntries != null) {
            this.columnEntries.addAll(columnEntries);
        }
    }

    /**
     * Installs or refills the column key set; it should list the sids of columnEntries for lookups
     * to route correctly.
     */
    public void setColumnKeys(Set<String> columnKeys) {
        if(this.columnKeys == null) {
            this.columnKeys = new HashSet<String>();
        }else {
            this.columnKeys.clear();
        }

        if(columnKeys != null) {
            this.columnKeys.addAll(columnKeys);
        }
    }

    public void setTypeEntries(ArrayList<HistoryRecord> typeEntries) {
        if(this.typeEntries == null) {
            this.typeEntries = new ArrayList<HistoryRecord>();
        }else {
            this.typeEntries.clear();
        }

        if(typeEntries != null) {
            this.typeEntries.addAll(typeEntries);
        }
    }

    public void setTypeKeys(Set<String> typeKeys) {
        if(this.typeKeys == null) {
            this.typeKeys = new HashSet<String>();
        }else {
            this.typeKeys.clear();
        }

        if(typeKeys != null) {
            this.typeKeys.addAll(typeKeys);
        }
    }

    /**
     * After this every add and merge returns false and every query returns empty or null until the
     * setters install lists again.
     */
    public void clearAll() {
        typeKeys = null;
        typeEntries = null;
        columnKeys = null;
        columnEntries = null;
        entries = null;
    }

    /**
     * This keeps the old list's order and only moves the matching sid to the end. The new object's
     * episode list builds on the old record's.
     */
    private boolean replaceEntry(HistoryRecord entry) {
        if (entries == null || entry == null) {
            return false;
        }

        boolean find = false;
        for (int i = 0; i < entries.size(); i++) {
            HistoryRecord item = entries.get(i);
            if (!TextUtils.isEmpty(entry.sid) && entry.sid.equals(item.sid)) {
                // The new object inherits the old episode list. Old "#e1#" with episodeSid e2
                // becomes "#e1#e2#".
                entry.episodeSidList = item.episodeSidList;
                entries.remove(i);
                find = true;
                break;
            }
        }

        if (find) {
            entry.episodeSidList = appendHashTag(entry.episodeSidList, entry.episodeSid);
            entries.add(entry);

        }

        return find;
    }

    /**
     * Edits the first record with the same sid in place and reports whether one was found.
     * Replace-all copies sid and five fields unconditionally. The partial path copies only
     * non-empty strings, positive viewDuration and duration, playerType from 0 up, and a non-null
     * markCode. For example, viewDuration 0 leaves the old value.
     */
    private boolean mergeEntry(RecordDb.HistoryRecord record, boolean replaceAll) {
        if (entries == null || record == null) {
            return false;
        }
        boolean find = false;
        for (int i = 0; i < entries.size(); i++) {
            RecordDb.HistoryRecord old = entries.get(i);
            if (!TextUtils.isEmpty(record.sid) && record.sid.equals(old.sid)) {
                if (replaceAll) {
                    old.sid = record.sid;
                    old.title = record.title;
                    old.imgUrl = record.imgUrl;
                    old.score = record.score;
                    old.updateEpisode = record.updateEpisode;
                    old.episodeCount = record.episodeCount;
                }
                else {
                    if (!TextUtils.isEmpty(record.episodeSid)) {
                        old.episodeSid = record.episodeSid;
                    }
                    if (!TextUtils.isEmpty(record.viewEpisode)) {
                        old.viewEpisode = record.viewEpisode;
                    }
                    if (!TextUtils.isEmpty(record.updateEpisode)) {
                        old.updateEpisode = record.updateEpisode;
                    }
                    if (!TextUtils.isEmpty(record.browseEpisode)) {
                        old.browseEpisode = record.browseEpisode;
                    }
                    if (record.viewDuration > 0) {
                        old.viewDuration = record.viewDuration;
                    }
                    if (record.duration > 0) {
                        old.duration = record.duration;
                    }
                    if (record.playerType >= 0) {
                        old.playerType = record.playerType;
                    }
                    if (!TextUtils.isEmpty(record.playSource)) {
                        old.playSource = record.playSource;
                    }
                    if (!TextUtils.isEmpty(record.userId)) {
                        old.userId = record.userId;
                    }
                    if (!TextUtils.isEmpty(record.updateTime)) {
                        old.updateTime = record.updateTime;
                    }
                    if (record.markCode != null) {
                        old.markCode = record.markCode;
                    }
                }
                find = true;
                break;
            }
        }
        return find;
    }

    /**
     * Picks columnEntries for type "column" or "subject" and typeEntries otherwise, then edits the
     * first record with the same sid. replaceAll takes precedence over delFlag. The partial path
     * here skips an empty markCode, where mergeEntry copies any non-null one.
     */
    private boolean mergeTypedEntry(HistoryRecord entry, boolean replaceAll, boolean delFlag) {
        String type = "";
        if (entry != null) {
            type = entry.type;
        }
        ArrayList<HistoryRecord> entries = null;
        if ("subject".equals(type) || "column".equals(type)) {
            entries = columnEntries;
        }
        else {
            entries = typeEntries;
        }

        if (entries == null || entry == null) {
            return false;
        }
        boolean find = false;

        for (int i = 0; i < entries.size(); i++) {
            HistoryRecord old = entries.get(i);
            if (!TextUtils.isEmpty(entry.sid) && entry.sid.equals(old.sid)) {
                if (replaceAll) {
                    old.sid = entry.sid;
                    old.title = entry.title;
                    old.imgUrl = entry.imgUrl;
                    old.score = entry.score;
                    old.updateEpisode = entry.updateEpisode;
                    old.episodeCount = entry.episodeCount;
                }
                else if (delFlag) {
                    old.updateFlag = entry.updateFlag;
                    if (!TextUtils.isEmpty(entry.browseEpisode)) {
                        old.browseEpisode = entry.browseEpisode;
                    }
                }
                else {
                    if (!TextUtils.isEmpty(entry.updateEpisode)) {
                        old.updateEpisode = entry.updateEpisode;
                    }
                    if (!TextUtils.isEmpty(entry.browseEpisode)) {
                        old.browseEpisode = entry.browseEpisode;
                    }
                    if (!TextUtils.isEmpty(entry.updateTime)) {
                        old.updateTime = entry.updateTime;
                    }
                    if (!TextUtils.isEmpty(entry.markCode)) {
                        old.markCode = entry.markCode;
                    }
                }
                find = true;
                break;
            }
        }
        return find;
    }

    /**
     * Swaps out the first record with the same sid by removing it and appending the new object at
     * the end. A record with an empty sid never matches.
     */
    private boolean removeEntryFromList(ArrayList<RecordDb.HistoryRecord> list, RecordDb.HistoryRecord record) {
        if (list == null || record == null) {
            return false;
        }

        boolean find = false;
        for (int i = 0; i < list.size(); i++) {
            RecordDb.HistoryRecord old = list.get(i);
            if (!TextUtils.isEmpty(record.sid) && record.sid.equals(old.sid)) {
                list.remove(i);
                find = true;
                break;
            }
        }

        if (find) {

            list.add(record);
        }

        return find;
    }

    /**
     * Same rule as CacheUtils.appendHashTag. Containment is checked with both '#' marks, so "#e1#"
     * plus e gives "#e1#e#" rather than being treated as present.
     */
    public String appendHashTag(String place, String appendEpisodeSid) {
        String episodeSidList = place;

        if (episodeSidList != null) {
            if (episodeSidList.length() == 0) {
                episodeSidList = "#" + appendEpisodeSid + "#";
            }
            else if (!episodeSidList.contains("#" + appendEpisodeSid + "#")) {
                episodeSidList += appendEpisodeSid + "#";
            }
        }
        else {
            episodeSidList = "#" + appendEpisodeSid + "#";
        }
        return episodeSidList;
    }
}
