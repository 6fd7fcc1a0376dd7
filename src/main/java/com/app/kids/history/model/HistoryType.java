/*
 * Integer codes 1 to 4 that HistoryConverter and HistoryDbTasks switch on to choose keys, tables
 * and requests.
 */
package com.app.kids.history.model;

public interface HistoryType {
    /**
     * 我的历史
     */
    int TYPE_WATCH_HISTORY = 1;
    /**
     * 我的收藏
     */
    int TYPE_USER_COLLECT = 2;
    /**
     * 我的专辑收藏
     */
    int TYPE_TOPIC_COLLECT = 3;
    /**
     * 已完课列表
     */
    int TYPE_FINISHED_COURSE = 4;
}
