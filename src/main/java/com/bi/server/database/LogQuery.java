/*
 * Carries one request's flags and its argument. Each pair of aliases is filled from the same
 * constructor argument, so one query reads the same to every table.
 */
package com.bi.server.database;

/**
 * What a query or delete on a BI table asks for. The bi and extend tables read the flags under
 * isQueryRecords / isDeleteByIds / isCountRows, the config table under isQuery / isDelete; value
 * (also key) is the table's argument: a key, a list of ids or an SQL tail such as "limit 50".
 */
public class LogQuery {
    public final boolean isQueryRecords;
    public final boolean isQuery;
    public final boolean isDeleteByIds;
    public final boolean isDelete;
    public final boolean isCountRows;
    public boolean isQueryUrls;
    public boolean isDeleteBySql;
    public final Object value;
    public final Object key;

    /**
     * query sets both query flags and delete sets both delete flags. key and value are the same
     * object.
     */
    public LogQuery(boolean query, boolean delete, boolean count, Object value) {
        this.isQueryRecords = query;
        this.isQuery = query;
        this.isDeleteByIds = delete;
        this.isDelete = delete;
        this.isCountRows = count;
        this.value = value;
        this.key = value;
    }

    /** The value is an SQL limit clause: the delete removes that many of the oldest rows. */
    public void setUseLimit(boolean useLimit) {
        this.isDeleteBySql = useLimit;
    }
}
