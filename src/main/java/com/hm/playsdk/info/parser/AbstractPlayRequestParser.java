/*
 * Turns a raw HTTP response body into an EventResult. doTask hands the text to processRspData,
 * which parses it into a JSONObject and, when getParseType is non-null, broadcasts that object as
 * a PLAYER_PARSER_RSP message. A negative "status" field yields a failure result, and any other
 * value is passed to handResponse. Subclasses supply handResponse and may override getParseType or
 * processRspData.
 */
package com.hm.playsdk.info.parser;

import android.support.annotation.Keep;

import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.util.PlayUtil;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.trans.event.http.ParserTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 处理JSON数据
 */
@Keep
public abstract class AbstractPlayRequestParser extends ParserTask {

    @Override
    public EventResult<?> doTask(HttpTaskResult request) {
        EventResult<?> result = null;
        String mData = request.getMessage();
        try {
            PlayUtil.debugLog("onGetData", mData);
            JSONObject json = processRspData(mData);

            // 对返回的结果进行判断
            int status = json.optInt("status");
            // optInt gives 0 when "status" is absent, so a reply without it goes to handResponse.
            // For example, status -3 produces state -1 and statusCode -3.
            if (status < 0) {
                result = new EventResult<>();
                result.state = -1;
                result.statusCode = status;
            } else {
                result = handResponse(json);
            }
        } catch (Exception e) {
            PlayUtil.errorLog("JsonParser", "parse info error", e);
            result = new EventResult<>();
            result.state = -1;
            result.msg = "JSON Paraser error " + e.getMessage();
        }

        return result;
    }

    /**
     * The base version returns null, so doTask returns null for non-negative statuses unless a
     * subclass overrides this.
     */
    protected EventResult<?> handResponse(JSONObject json) {
        return null;
    }

    /**
     * 要对JSON格式的数据做初始化处理，子类可扩展
     */
    protected JSONObject processRspData(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        // With the default null type nothing is broadcast and the parsed object is only returned.
        if (getParseType() != null) {
            MsgPlayEvent event = new MsgPlayEvent(MsgPlayEvent.PLAYER_PARSER_RSP);
            event.setArg1(getParseType());
            event.setObj(obj);
            PlayInfoCenter.getMsgCenter().sendMsg(event);
        }

        return obj;
    }

    protected String getParseType() {
        return null;
    }
}
