/*
 * Parses a search reply's "statuses" array into AppConstants.Record items: author name, avatar, a
 * three-way verification level, text and a relative age string. The whole list is cached in memory
 * under INFO_WEIBO_KEY and returned with code 200. Any exception while parsing yields code -1 and
 * an error message instead, with nothing cached.
 */
package com.app.sub.weibo;

import android.text.format.DateFormat;

import com.lib.app.model.AppConstants;
import com.lib.core.CoreInitializer;
import com.lib.request.JsonResponseTask;
import com.lib.trans.event.http.EventResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博返回解析数据Task.
 *
 */
public class WeiboResponseTask extends JsonResponseTask {


    /**
     * 微博数据缓存的key
     */
    public static final String INFO_WEIBO_KEY = "com.app.sub.INFOWEIBO";

    @Override
    protected boolean checkJsonStatus(JSONObject jsonRoot) {
        // optInt reads a missing status as 0, so only an explicit negative status is reported
        // here.
        return jsonRoot.optInt("status") < 0;
    }

    @Override
    public EventResult<List<AppConstants.Record>> handResponse(JSONObject jsonRoot) {
        EventResult<List<AppConstants.Record>> result = new EventResult<>();
        List<AppConstants.Record> list;

        try {
            list = new ArrayList<>();

            // getJSONArray throws when "statuses" is absent, which lands in the catch below as
            // code -1.
            JSONArray JsonRecords = jsonRoot.getJSONArray("statuses");
            if (JsonRecords != null) {
                result.code = 200;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault());
                for (int i = 0; i < JsonRecords.length(); i++) {
                    JSONObject obj = (JSONObject) JsonRecords.opt(i);
                    AppConstants.Record record = new AppConstants.Record();
                    // getJSONObject throws if an entry lacks "user". That aborts the whole parse,
                    // so one malformed entry discards every record.
                    JSONObject user_obj = obj.getJSONObject("user");
                    record.screenName = user_obj.optString("screen_name");
                    record.avatarUrl = user_obj.optString("profile_image_url");
                    // The raw type is reduced to three levels: 0 maps to 1; -1, 200 and 220 map to
                    // 0; every other value maps to 2.
                    int verified_type = user_obj.optInt("verified_type");
                    if (verified_type == 0) {
                        record.verifiedType = 1;
                    } else if (verified_type == -1 || verified_type == 200 || verified_type == 220) {
                        record.verifiedType = 0;
                    } else {
                        record.verifiedType = 2;
                    }
                    record.text = obj.optString("text");
                    // The Date(String) constructor throws IllegalArgumentException on text it
                    // cannot parse, which also fails the whole response.
                    record.time = formatTime(new Date(obj.optString("created_at")), simpleDateFormat);
                    list.add(record);
                }
                // The list is cached only after every entry has parsed.
                CoreInitializer.getStorageManager().saveMemoryData(
                        INFO_WEIBO_KEY, list);
                result.data = list;
            } else {
                result.code = -1;
                result.msg = "wei bo weiboComments has no data";
            }
        } catch (Exception e) {
            result.code = -1;
            result.msg = "JSON Paraser error " + e.getMessage();
        }

        return result;
    }

    /**
     * Turns the age of a post into a relative label. For example, 90 s gives "1分钟前" and 3 h 5 min
     * gives "3小时前". A post at or after the current time gives "刚刚", and a ParseException leaves
     * the result empty.
     */
    private String formatTime(Date time, SimpleDateFormat simpleDateFormat) {
        String str = "";
        try {
            // The current time is rendered as text and parsed back, so it is truncated to whole
            // seconds before the subtraction.
            String nowTime = simpleDateFormat.parse(currentTimeText()).getTime() + "";
            long uploadTime = time.getTime();
            long interval = Long.parseLong(nowTime) - uploadTime;
            if (interval <= 0) {
                str = "刚刚";
            } else {
                long second = interval / 1000;//s
                long minute = second / 60;//包含多少分钟
                long hour = minute / 60;//包含多少小时
                long day = hour / 24;//包含多少天
                // Each bucket uses integer division, so values round down: 119 s reads as 1 minute
                // and 47 h as 1 day.
                if (second < 60) {
                    str = String.format(Locale.getDefault(), "%d秒前", second);
                } else if (second >= 60 && second < 60 * 60) {
                    str = String.format(Locale.getDefault(), "%d分钟前", minute);
                } else if (second >= 60 * 60 && second < 60 * 60 * 24) {
                    str = String.format(Locale.getDefault(), "%d小时前", hour);
                } else {
                    str = String.format(Locale.getDefault(), "%d天前", day);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * 获取当前时间
     *
     * @return 当前时间文本
     */
    private String currentTimeText() {
        CharSequence systemTime = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis());
        return systemTime.toString();
    }

}
