/*
 * Runs one add, delete, update or query on a named table through StorageManager and keeps the
 * in-memory record caches in MemoryCacheHelper in step with it. A caller builds the task with
 * database, table, payload and operation. doTask first fills any empty cache from storage, then
 * performs the operation and stores its outcome in result, which outputs hands back. Only the
 * "collectRecord" and "historyRecord" tables get cache updates, and queries on those two tables
 * are answered from memory instead of storage.
 */
package com.app.task;

import com.app.cache.MemoryCacheHelper;
import com.app.kids.program.RecordDb;
import com.lib.app.model.DataConstants;
import com.lib.storage.StorageManager;
import com.lib.trans.event.http.EventTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DbTask extends EventTask {
    /**
     * Outcome of doTask: the storage call's return value for add, delete and update, or the cache
     * or storage answer for a query. It stays null until doTask sets it.
     */
    protected Object result;
    private String dbName;
    private String tableName;
    /**
     * The payload's expected type depends on operation: a HistoryRecord or a list of them for add,
     * a ProgramRecord or a list for update, and a ResultHolder for delete and query.
     */
    private Object data;
    private DbOperation operation;

    public enum DbOperation {
        DB_ADD,
        DB_DELETE,
        DB_UPDATE,
        DB_QUERY
    }

    public DbTask(String dbName,
                  String tableName,
                  Object data,
                  DbOperation mOperation) {
        this.dbName = dbName;
        this.tableName = tableName;
        this.data = data;
        this.operation = mOperation;
    }

    /**
     * All parameters are taken in the constructor, so nothing is read here.
     */
    @Override
    public <Params> void inputs(Params params) {

    }

    /**
     * Unchecked cast: the caller's expected type must match what doTask stored, or a
     * ClassCastException surfaces where the value is used.
     */
    @Override
    public <TResult> TResult outputs() {
        return (TResult)result;
    }

    @Override
    public boolean doTask() {

        // first load cache
        loadCollectCache();
        loadHistoryCache();

        switch (operation) {
            case DB_ADD:
                // Writes to storage first. The cache is then updated only for the two record
                // tables, from a single HistoryRecord or an ArrayList of them; any other payload
                // type is stored but not cached.
                result = StorageManager.getInstance().saveDbData(dbName, tableName, data, 4);

                // save cache
                if ("collectRecord".equals(tableName)) {
                    if (data instanceof RecordDb.HistoryRecord) {
                        MemoryCacheHelper.getInstance().addTypedEntry((RecordDb.HistoryRecord) data);
                    } else if (data instanceof ArrayList) {
                        // Elements are cast unchecked, so a list holding other types fails with
                        // ClassCastException partway through, after the earlier records were
                        // already cached.
                        for (RecordDb.HistoryRecord record : (ArrayList<RecordDb.HistoryRecord>) data) {
                            MemoryCacheHelper.getInstance().addTypedEntry(record);
                        }
                    }
                } else if ("historyRecord".equals(tableName)) {
                    if (data instanceof RecordDb.HistoryRecord) {
                        MemoryCacheHelper.getInstance().addEntry((RecordDb.HistoryRecord) data);
                    } else if (data instanceof ArrayList) {
                        for (RecordDb.HistoryRecord record : (ArrayList<RecordDb.HistoryRecord>) data) {
                            MemoryCacheHelper.getInstance().addEntry(record);
                        }
                    }
                }

                break;
            case DB_DELETE:
                // The delete always goes to storage, but the cache is changed only when data is a
                // ResultHolder.
                result = StorageManager.getInstance().deleteDbValue(dbName, tableName, data, 4);

                // save cache
                if (data instanceof DataConstants.ResultHolder) {
                    DataConstants.ResultHolder holder = (DataConstants.ResultHolder) data;
                    if ("collectRecord".equals(tableName)) {
                        // When cancelled is set, removeType is called with holder.data. Otherwise
                        // removeFromTypedLists runs only when holder.data is a String, and any
                        // other value leaves the cache as it is.
                        if (holder.cancelled) {
                            MemoryCacheHelper.getInstance().removeType(holder.data);
                        } else {
                            if (holder.data instanceof String) {
                                MemoryCacheHelper.getInstance().removeFromTypedLists(holder.data);
                            }
                        }
                    } else if ("historyRecord".equals(tableName)) {
                        // Same rule for the history cache: cancelled calls removeByType, and
                        // otherwise only a String key is passed to removeEntry.
                        if (holder.cancelled) {
                            MemoryCacheHelper.getInstance().removeByType(holder.data);
                        } else {
                            if (holder.data instanceof String) {
                                MemoryCacheHelper.getInstance().removeEntry(holder.data);
                            }
                        }
                    }
                }

                break;
            case DB_UPDATE:
                // Updates carry ProgramRecord payloads, unlike adds. Collect entries go through
                // updateEntry and history entries through put.
                result = StorageManager.getInstance().updateDbData(dbName, tableName, data, 4);

                // save cache
                if ("collectRecord".equals(tableName)) {
                    if (data instanceof RecordDb.ProgramRecord) {
                        MemoryCacheHelper.getInstance().updateEntry((RecordDb.ProgramRecord) data);
                    } else if (data instanceof ArrayList) {
                        for (RecordDb.ProgramRecord record : (ArrayList<RecordDb.ProgramRecord>) data) {
                            MemoryCacheHelper.getInstance().updateEntry(record);

                        }
                    }
                } else if ("historyRecord".equals(tableName)) {
                    if (data instanceof RecordDb.ProgramRecord) {
                        MemoryCacheHelper.getInstance().put((RecordDb.ProgramRecord) data);
                    } else if (data instanceof ArrayList) {
                        for (RecordDb.ProgramRecord record : (ArrayList<RecordDb.ProgramRecord>) data) {
                            MemoryCacheHelper.getInstance().put(record);
                        }
                    }
                }

                break;
            case DB_QUERY:
                // A query payload that is not a ResultHolder reaches no branch, so result keeps
                // its previous value, which is null on a fresh task.
                if (data instanceof DataConstants.ResultHolder) {
                    DataConstants.ResultHolder holder = (DataConstants.ResultHolder) data;
                    if ("collectRecord".equals(tableName)) {
                        // For collectRecord: success with null data returns the full snapshot,
                        // success with data returns the list for that type, and no success calls
                        // findTodayEntry with holder.data.
                        if (holder.success) {
                            if (holder.data == null) {
                                result = MemoryCacheHelper.getInstance().buildAllSnapshot();
                            } else {
                                result = MemoryCacheHelper.getInstance().getListByType(holder.data);
                            }
                        } else {
                            result = MemoryCacheHelper.getInstance().findTodayEntry(holder.data);
                        }
                    } else if ("historyRecord".equals(tableName)) {
                        // For historyRecord: success builds a snapshot from holder.data and
                        // failure looks up a single entry. Neither path touches storage.
                        if (holder.success) {
                            result = MemoryCacheHelper.getInstance().buildSnapshot(holder.data);
                        } else {
                            result = MemoryCacheHelper.getInstance().findEntry(holder.data);
                        }
                    } else {
                        // Only tables other than the two cached ones are queried from storage.
                        result = StorageManager.getInstance().queryDbValue(dbName, tableName, data, 4);
                    }
                }

                break;
            default:
                break;
        }

        // Returns true whatever the operation did; the outcome shows only through result.
        return true;
    }

    // load status from db
    private void loadCollectCache() {
        // Loads from storage only when both cached lists are null, so once either list has been
        // set this does nothing.
        ArrayList<RecordDb.HistoryRecord> typeList = MemoryCacheHelper.getInstance().getTypeEntries();
        ArrayList<RecordDb.HistoryRecord> colList = MemoryCacheHelper.getInstance().getColumnEntries();
        if (typeList == null && colList == null) {
            DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
            holder.success = true;
            Object result = StorageManager.getInstance().queryDbValue("moretv_kids_db",
                    "collectRecord", holder, 4);
            ArrayList<RecordDb.HistoryRecord> colHis = new ArrayList<RecordDb.HistoryRecord>();
            ArrayList<RecordDb.HistoryRecord> typeHis = new ArrayList<RecordDb.HistoryRecord>();
            Set<String> colSet = new HashSet<String>();
            Set<String> typeSet = new HashSet<String>();
            // If the query gives no RecordCache, or its pendingRecords is null, no list is set and
            // the next task tries again.
            if (result != null && result instanceof RecordDb.RecordCache) {
                ArrayList<RecordDb.HistoryRecord> hisList = ((RecordDb.RecordCache) result).pendingRecords;
                if (hisList != null) {
                    for (int i = 0; i < hisList.size(); i++) {
                        RecordDb.HistoryRecord record = hisList.get(i);
                        // Records typed "column" or "subject" go to the column list and all others
                        // to the type list. Each sid also goes into the matching key set, where a
                        // repeated sid collapses to one key while the list keeps every record. For
                        // example, types column, movie, column with sids a, b, a give 2 column
                        // records, 1 column key and 1 type record.
                        if ("column".equals(record.type)
                                || "subject".equals(record.type)) {
                            colHis.add(record);
                            colSet.add(record.sid);
                        } else {
                            typeHis.add(record);
                            typeSet.add(record.sid);
                        }
                    }
                    // These are set even when hisList is empty, so an empty table still leaves
                    // non-null lists and is not queried again.
                    MemoryCacheHelper.getInstance().setTypeEntries(typeHis);
                    MemoryCacheHelper.getInstance().setTypeKeys(typeSet);
                    MemoryCacheHelper.getInstance().setColumnEntries(colHis);
                    MemoryCacheHelper.getInstance().setColumnKeys(colSet);
                }
            }
        }
    }

    private void loadHistoryCache() {
        // Reloads only when the history list is null; an empty list counts as loaded.
        ArrayList<RecordDb.HistoryRecord> hisList = MemoryCacheHelper.getInstance().getEntries();
        if (hisList == null) {
            DataConstants.ResultHolder holder = new DataConstants.ResultHolder();
            holder.success = true;
            Object result = StorageManager.getInstance().queryDbValue("moretv_kids_db",
                    "historyRecord", holder, 4);
            if (result != null && result instanceof RecordDb.HistoryCache) {
                ArrayList<RecordDb.HistoryRecord> pendingList = new ArrayList<RecordDb.HistoryRecord>();
                RecordDb.HistoryCache cache = (RecordDb.HistoryCache) result;
                if (cache.records != null) {
                    // Records are copied into a fresh list before it is handed to the cache.
                    pendingList.addAll(cache.records);
                    MemoryCacheHelper.getInstance().setEntries(pendingList);
                }
            }
        }
    }
}
