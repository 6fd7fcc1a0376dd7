/*
 * Reads history, collection and finished-course data that earlier database queries put in memory
 * storage, and deletes entries locally, in the database and on the server. The static historyList
 * holds whatever list was loaded last. removeHistoryItem and clearHistoryType act on that list,
 * not on the type they are given, so the last load must be for the same type. hasHistoryData also
 * calls loadHistoryList for types 1 to 3, which replaces that shared list. clearAllHistory only
 * empties memory and makes no database or server calls.
 */
package com.app.kids.history;

import com.app.kids.history.db.HistoryDbTasks;
import com.app.kids.history.model.HistoryApi;
import com.app.kids.history.model.HistoryType;
import com.app.kids.program.RecordDb;
import com.lib.account.http.UserDataHttpRequests;
import com.lib.core.CoreInitializer;
import com.lib.storage.StorageManager;
import com.lib.trans.event.EventParams;
import com.lib.util.DeviceInfo;

import java.util.List;
import java.util.Map;

public class HistoryConverter {

    public static List<RecordDb.HistoryRecord> historyList;

    @SuppressWarnings("unchecked")
    public static List<RecordDb.HistoryRecord> loadHistoryList(int type) {
        // Reset first, so that an unknown type or a missing memory entry returns null instead of a
        // list from an earlier call.
        historyList = null;
        switch (type) {
            case HistoryType.TYPE_WATCH_HISTORY: {
                // The watch-history memory entry is a HistoryCache wrapper whose records field
                // holds the list, while the two collect entries are stored as the lists
                // themselves.
                RecordDb.HistoryCache cache = (RecordDb.HistoryCache) StorageManager.getInstance().getMemoryData(HistoryDbTasks.WATCH_HISTORY_KEY);
                if (cache != null) {
                    historyList = cache.records;
                }
                break;
            }
            case HistoryType.TYPE_USER_COLLECT: {
                historyList = (List) StorageManager.getInstance().getMemoryData(HistoryDbTasks.USER_COLLECT_KEY);
                break;
            }
            case HistoryType.TYPE_TOPIC_COLLECT: {
                historyList = (List) StorageManager.getInstance().getMemoryData(HistoryDbTasks.TOPIC_COLLECT_KEY);
                break;
            }
            default:
                break;
        }
        return historyList;
    }

    @SuppressWarnings("unchecked")
    public static boolean hasHistoryData(int type) {
        switch (type) {
            case HistoryType.TYPE_WATCH_HISTORY:
            case HistoryType.TYPE_USER_COLLECT:
            case HistoryType.TYPE_TOPIC_COLLECT:
                List<RecordDb.HistoryRecord> list = loadHistoryList(type);
                // A list that is present but empty counts as having no data.
                if (list != null && list.size() > 0) {
                    return true;
                }
                break;
            // 学习大纲/已完课
            case HistoryType.TYPE_FINISHED_COURSE:
                // total : >1门课 || 1门课 && >0节课
                Object storeObj = CoreInitializer.getStorageManager().getMemoryData(HistoryApi.StorageKeys.KEY_FINISHED_COURSE_COUNT);
                if (storeObj != null) {
                    Map<String, Integer> dataMap = (Map<String, Integer>) storeObj;
                    int totalCourse = dataMap.get(HistoryApi.StorageKeys.KEY_TOTAL_COUNT_COURSE);
                    int totalSubject = dataMap.get(HistoryApi.StorageKeys.KEY_TOTAL_COUNT_SUBJECT);

                    // Example: 1 course with 3 subjects gives true, 1 course with 0 subjects gives
                    // false, and 2 courses give true whatever the subject count. Every other case
                    // continues into default and returns false.
                    if (totalCourse == 1 && totalSubject > 0) {
                        return true;
                    } else if (totalCourse > 1) {
                        return true;
                    }
                }
            default:
                break;
        }
        return false;
    }

    public static void removeHistoryItem(int type, int position) {
        // If nothing has been loaded or the position is out of range, the call does nothing.
        if (historyList == null || position < 0 || position >= historyList.size()) {
            return;
        }
        // The item leaves the local list at once, whatever the database result turns out to be.
        // Its sid is then used for both the database delete and the server request.
        final RecordDb.HistoryRecord record = historyList.remove(position);

        HistoryDbTasks.deleteRecord(type, record.sid, new EventParams.Feedback() {
            @Override
            public <T> void processFeedback(int pCode, String pMessage, boolean pSuccess, T pData) {
                // Listeners are notified only when the database delete reports success.
                if (pSuccess) {
                    DeviceInfo.getEventListener().notifyDataChanged();
                }
            }
        });
        switch (type) {
            case HistoryType.TYPE_WATCH_HISTORY:
                // sid 为空表示删除所有
                UserDataHttpRequests.requestDeleteHistory(record.sid, null);
                break;
            case HistoryType.TYPE_USER_COLLECT:
                UserDataHttpRequests.requestCollectOperation(false, record.sid, String.valueOf(1), null);
                break;
            case HistoryType.TYPE_TOPIC_COLLECT:
                UserDataHttpRequests.requestSubjectCollectOperation(false, record.sid, null);
                break;
            default:
                break;
        }
    }

    public static void clearHistoryType(int type) {
        // If no list has been loaded, nothing is cleared locally, in the database or on the
        // server.
        if (historyList != null) {
            historyList.clear();
            HistoryDbTasks.deleteAllRecords(type, new EventParams.Feedback() {
                @Override
                public <T> void processFeedback(int pCode, String pMessage, boolean pSuccess, T pData) {
                    if (pSuccess) {
                        DeviceInfo.getEventListener().notifyDataChanged();
                    }
                }
            });

            switch (type) {
                case HistoryType.TYPE_WATCH_HISTORY:
                    // sid 为空表示删除所有
                    UserDataHttpRequests.requestDeleteHistory("", null);
                    break;
                case HistoryType.TYPE_USER_COLLECT:
                    UserDataHttpRequests.requestDeleteAllCollect(null);
                    break;
                case HistoryType.TYPE_TOPIC_COLLECT:
                    UserDataHttpRequests.requestDeleteAllSubjectCollect(null);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Removes the three list entries and both finished-course entries from memory storage.
     * historyList stays the same object, now empty, rather than becoming null.
     */
    public static void clearAllHistory() {
        if (historyList != null) {
            historyList.clear();
        }

        StorageManager.getInstance().deleteMemoryData(HistoryDbTasks.WATCH_HISTORY_KEY);
        StorageManager.getInstance().deleteMemoryData(HistoryDbTasks.USER_COLLECT_KEY);
        StorageManager.getInstance().deleteMemoryData(HistoryDbTasks.TOPIC_COLLECT_KEY);

        StorageManager.getInstance().deleteMemoryData(HistoryApi.StorageKeys.KEY_FINISHED_COURSE_SUBJECTS);
        StorageManager.getInstance().deleteMemoryData(HistoryApi.StorageKeys.KEY_FINISHED_COURSE_COUNT);
    }
}
