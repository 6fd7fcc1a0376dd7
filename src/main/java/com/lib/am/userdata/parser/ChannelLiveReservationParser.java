/*
 * Reads the response of a live-reservation request for one of four operations chosen at
 * construction. doTask dispatches on that type. Add, delete and delete-all only report whether the
 * status was 200. Get-all maps the "data" array into LiveReservation objects and hands them on as
 * this task's EventResult. Missing timestamps are rebuilt from a month-day play date plus begin
 * and end times through getTimestamp in the base class.
 */
package com.lib.am.userdata.parser;

import com.app.kids.program.LiveReservation;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;
import com.lib.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelLiveReservationParser extends BaseUserDataParser {
    private int operationType = TYPE_ADD;
    private final String tag = "ChannelLiveReservationParser";
    private EventParams.Feedback feedbackCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int sourceId, String queryKey, boolean success, T result) {
            //do not care here
            DeviceInfo.getEventListener().notifyEvent();
        }
    };

    /**
     * The operation type cannot change after construction, so one instance serves one kind of
     * request.
     */
    public ChannelLiveReservationParser(int type) {
        operationType = type;
    }

    @Override
    public boolean doTask() {
        boolean ret = false;
        // TYPE_EXTRA or any other value is only logged, and the task reports false.
        switch (operationType) {
            case TYPE_ADD:
                ret = parseAddResult();
                break;
            case TYPE_DELETE:
                ret = parseDeleteResult();
                break;
            case TYPE_DELETE_ALL:
                ret = parseDeleteAllResult();
                break;
            case TYPE_GET_ALL:
                ret = parseGetAllResult();
                break;
            default:
                Logger.getInstance().log(tag, "type is wrong, type = " + operationType);
                break;
        }
        return ret;
    }

    /**
     * 添加预约返回结果
     */
    private boolean parseAddResult() {
        boolean ret = false;
        JSONObject rootJsonObj;
        try {
            rootJsonObj = getRootJsonObject();
            // A null root from getRootJsonObject throws here and is caught, so an unparsable reply
            // reports false.
            int status = rootJsonObj.optInt("status");
            Logger.getInstance().log(tag, "parseAddResult, status = " + status);
            // Only a status of exactly 200 counts as success; any other status returns false.
            if (STATUS_OK == status) {
                ret = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log(tag, "parseAddResult, exception: " + e.toString());
        }
        return ret;
    }

    /**
     * 删除预约返回结果
     */
    private boolean parseDeleteResult() {
        boolean ret = false;
        JSONObject rootJsonObj;
        try {
            rootJsonObj = getRootJsonObject();
            int status = rootJsonObj.optInt("status");
            Logger.getInstance().log(tag, "parseDelResult, status = " + status);
            // Same rule as adding: success only for status 200.
            if (STATUS_OK == status) {
                ret = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log(tag, "parseDelResult, exception: " + e.toString());
        }
        return ret;
    }

    /**
     * 删除所有预约返回结果
     */
    private boolean parseDeleteAllResult() {
        boolean ret = false;
        JSONObject rootJsonObj;
        try {
            rootJsonObj = getRootJsonObject();
            int status = rootJsonObj.optInt("status");
            Logger.getInstance().log(tag, "parseDelAllResult, status = " + status);
            // Same exact-200 rule; the reply body beyond the status is not read.
            if (STATUS_OK == status) {
                ret = true;
            }
        } catch (Exception e) {
            Logger.getInstance().log(tag, "parseDelAllResult, exception: " + e.toString());
        }
        return ret;
    }

    /**
     * 解析所有预约返回结果
     */
    private boolean parseGetAllResult() {
        JSONObject rootJsonObj;
        try {
            rootJsonObj = getRootJsonObject();
            // getInt throws when "status" is absent or not a number, so a reply without it reports
            // false rather than being read as 0.
            int status = rootJsonObj.getInt("status");
            Logger.getInstance().log(tag, "parseGetAll, status = " + status);
            // Any status of 200 or above passes here, unlike the exact-200 check of the other
            // operations.
            if (status < STATUS_OK) {
                return false;
            }

            // getJSONArray throws when "data" is absent or not an array, which reaches the catch
            // and returns false.
            JSONArray dataArray = rootJsonObj.getJSONArray("data");
            if (null == dataArray) {
                Logger.getInstance().log(tag, "parseGetAll, data is null.");
                return true;
            }
            int size = dataArray.length();
            List<LiveReservation> reservations = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                JSONObject obj = dataArray.optJSONObject(i);
                LiveReservation reservation = new LiveReservation();
                reservation.sid = obj.optString("sid");
                reservation.title = obj.optString("title");
                reservation.channelCode = obj.optString("channelCode");
                reservation.score = obj.optString("score");
                reservation.imgUrl = obj.optString("imgUrl");
                reservation.duration = obj.optString("duration");
                reservation.status = obj.optString("status");
                reservation.beginTime = obj.optString("beginTime");
                reservation.endTime = obj.optString("endTime");
                reservation.lookBackTime = obj.optString("lookBackTime");
                reservation.tagName = obj.optString("tagName");
                reservation.playDate = obj.optString("playDate");

                // optLong gives 0 when the key is absent, which triggers the rebuild below.
                reservation.startTimestamp = obj.optLong("startTimestamp");
                reservation.endTimestamp = obj.optLong("endTimestamp");

                // A play date with exactly two parts, month and day, gets the fixed year prefix
                // and is combined with beginTime or endTime. For example, a month-day value plus
                // "20:30" yields a "yyyy-MM-dd HH:mm" string that is parsed to milliseconds. Dates
                // with any other number of parts keep the server timestamps as they are.
                String[] dateValues = reservation.playDate.split("-");
                if (2 == dateValues.length) {
                    String curYear = "2016-";//目前的日期接口只提供了月和日, 需要重新组织下日期
                    String dateStr = curYear + reservation.playDate;
                    if (reservation.startTimestamp <= 0) {
                        reservation.startTimestamp = getTimestamp(dateStr, reservation.beginTime);
                    }
                    if (reservation.endTimestamp <= 0) {
                        reservation.endTimestamp = getTimestamp(dateStr, reservation.endTime);
                    }
                }

                reservation.liveType = obj.optInt("liveType");
                reservation.liveCode = obj.optString("liveCode");

                // Each entry records which parser produced it, using the name set through
                // setParserName.
                reservation.parserName = getParserName();
                reservations.add(reservation);
            }
            // No table keeps live reservations, so they are handed to the caller as this task's
            // output.
            EventResult<List<LiveReservation>> result = new EventResult<List<LiveReservation>>();
            // The stored status is the server's own value, which may be any code from 200 up.
            result.status = status;
            result.data = reservations;
            mJsonResult = result;

        } catch (Exception e) {
            Logger.getInstance().log(tag, "parseGetAll, parse exception: " + e.toString());
            return false;
        }

        return true;
    }
}
