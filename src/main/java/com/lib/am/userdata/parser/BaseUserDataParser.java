/*
 * Base for user-data JSON tasks. It holds the account id, a settable parser name and the operation
 * type constants, and gives subclasses helpers to read the task's HTTP message as a JSONObject and
 * to turn date strings into epoch milliseconds.
 */
package com.lib.am.userdata.parser;

import com.lib.service.Logger;
import com.lib.trans.event.http.JsonTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class BaseUserDataParser extends JsonTask {

    protected static final int STATUS_OK = 200;
    /**
     * Operation codes that subclasses switch on to choose how to read a response.
     */
    public static final int TYPE_ADD = 0;//添加
    public static final int TYPE_DELETE = 1;//删除
    public static final int TYPE_DELETE_ALL = 2;//删除所有
    public static final int TYPE_GET_ALL = 3;//批量获取
    public static final int TYPE_EXTRA = 4;

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String TAG = "BaseUserDataParser";
    private String parserName = "";

    public BaseUserDataParser() {
    }

    /** The account whose records this parser reads. */
    protected String accountId;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setParserName(String name) {
        parserName = name;
    }

    public String getParserName() {
        return parserName;
    }

    protected JSONObject getRootJsonObject() {
        JSONObject rootJsonObj = null;
        try {
            // Returns null after logging when the message is not valid JSON, so callers get a null
            // root in that case.
            rootJsonObj = new JSONObject(mHttpTaskResult.getMessage());
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "getRootJsonObj exception = " + e.toString());
        }
        return rootJsonObj;
    }

    /**
     * 解析时间字符串，转换为时间戳
     *
     * @param strTime  需要解析的数据
     * @param strParse 解析数据格式
     * @return long
     */
    protected long parseTime(String strTime, String strParse) {
        long times;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(strParse);
            // Parsed in the default time zone; any failure, including a null string or a bad
            // pattern, yields 0.
            times = dateFormat.parse(strTime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            times = 0;
        }

        return times;
    }

    /**
     * Unlike parseTime, a string that does not match is thrown to the caller as ParseException
     * rather than turned into 0.
     */
    protected long parseMinuteTime(String strTime) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.parse(strTime).getTime();
    }

    /**
     * 生成一个时间戳
     */
    protected long getTimestamp(String strDate, String strTime) {
        long curTimeInMillis = 0;
        try {
            // Joins the date and time with a space, so a "yyyy-MM-dd" date and an "HH:mm" time
            // make one string for the pattern below; any failure returns 0.
            String dateTimeStr = strDate + " " + strTime;
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            date = sdf.parse(dateTimeStr);
            curTimeInMillis = date.getTime();
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "getTimestamp, exception: " + e.toString());
        }
        return curTimeInMillis;
    }
}
