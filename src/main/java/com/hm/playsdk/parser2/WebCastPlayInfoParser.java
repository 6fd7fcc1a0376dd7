/*
 * Parses a live-broadcast JSON response into a WebCastPlayInfo built from the first entry of
 * "programList". Each stream becomes one PlaySource, except pps, qiyi and iqiyi streams, which are
 * dropped. A stream's quality entries are kept as text triples. Only TYPE_DETAIL is handled here;
 * any other type defers to the superclass for both handResponse and getParseType. A missing or
 * empty programList still yields code 200 with an empty info.
 */
package com.hm.playsdk.parser2;

import android.text.TextUtils;

import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.define.TextHolder;
import com.hm.playsdk.info.impl.webcast.WebCastPlayInfo;
import com.hm.playsdk.info.parser.AbstractPlayRequestParser;
import com.hm.playsdk.util.PlayUtil;
import com.lib.trans.event.http.EventResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * webcast parser
 * 
 * @name WebCastPlayInfoParser
 */
public class WebCastPlayInfoParser extends AbstractPlayRequestParser
{

    public static final int TYPE_DETAIL = 0;
    public static final String PARSE_TYPE_DETAIL = "liveParseTypeDetail";

    private int parseType = TYPE_DETAIL;

    public WebCastPlayInfoParser(int parseType)
    {
        this.parseType = parseType;
    }

    @Override
    public EventResult<?> handResponse(JSONObject reader)
    {
        try
        {
            // parseDetail catches its own exceptions, so this handler only sees errors raised
            // outside its try block.
            if (parseType == TYPE_DETAIL)
                return parseDetail(reader);
        }
        catch (Exception e)
        {
            PlayUtil.errorLog("parse list error", e);
            EventResult<WebCastPlayInfo> result = new EventResult<WebCastPlayInfo>();
            result.code = -1;
            result.msg = "JSON Paraser error " + e.getMessage();
            return result;
        }
        return super.handResponse(reader);
    }

    /**
     * Returns code 200 with the info, or code -1 with the message when any required array or
     * element is missing or malformed.
     */
    private EventResult<WebCastPlayInfo> parseDetail(JSONObject obj)
    {
        EventResult<WebCastPlayInfo> result = new EventResult<WebCastPlayInfo>();
        try
        {
            PlayUtil.criticalLog("webcast parseDetail status:" + obj.optInt("status"));

            JSONArray dataArr = obj.optJSONArray("programList");

            WebCastPlayInfo info = new WebCastPlayInfo();

            if (dataArr != null && dataArr.length() > 0)
            {
                // Only the first program is read; any further entries are ignored.
                JSONObject itemObj = dataArr.getJSONObject(0);
                info.setSid(itemObj.optString("sid"));
                info.setPid(itemObj.optString("pid"));
                info.setTitle(itemObj.optString("title"));
                info.discribe = itemObj.optString("desc");
                info.startTime = itemObj.optString("startTime");
                info.endTime = itemObj.optString("endTime");
                info.liveType = itemObj.optString("liveType");
                info.playStatus = itemObj.optInt("playingStatus");
                info.source = itemObj.optString("source");
                info.needPay = itemObj.optInt("need_pay");
                info.anchorName = itemObj.optString("programCompere");
                info.subSortName = itemObj.optString("liveType2Name");
                String coverId = itemObj.optString("coverId");

                try
                {
                    // startTime is read as epoch milliseconds and formatted as HH:mm in the
                    // device's default time zone into the year field. A missing or non-numeric
                    // value such as "abc" throws NumberFormatException and leaves "" instead of
                    // failing the parse.
                    Date timeDate = new Date(Long.parseLong(itemObj.optString("startTime")));
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    info.year = format.format(timeDate);
                }
                catch (Exception e)
                {
                    info.year = "";
                }

                String liveSource = itemObj.optString("source");

                // When a program exists, "streams" must be present; without it length() throws and
                // the parse returns -1.
                JSONArray playlist = itemObj.optJSONArray("streams");
                PlaySource source;
                JSONObject sourceObj;

                info.getPlayList().clear();

                for (int i = 0; i < playlist.length(); i++)
                {
                    source = new PlaySource();
                    sourceObj = playlist.optJSONObject(i);
                    source.setName(sourceObj.optString("chname"));
                    source.setSource(sourceObj.optString("streamSource"));
                    source.setUrl(sourceObj.optString("analysesPlayUrl"));

                    // This checks the stream's own source before the program source overwrites it.
                    // A pps stream is dropped even under another program source, and a program
                    // source of "qiyi" does not drop streams.
                    if ("pps".equals(source.getSource()) || "qiyi".equals(source.getSource()) || "iqiyi".equals(source.getSource()))
                    {
                        PlayUtil.criticalLog("skip  pps and iqiyi..");
                        continue;
                    }

                    source.defaultSid = sourceObj.optString("defaultSid");

                    // A stream-level coverId, even an empty one, takes precedence over the
                    // program's coverId.
                    if (sourceObj.has("coverId"))
                        source.coverId = sourceObj.optString("coverId");
                    else
                        source.coverId = coverId;

                    // The source is overwritten only when the program source is non-empty, so an
                    // empty program source keeps the stream's own source.
                    if (!TextUtils.isEmpty(liveSource))
                        source.setSource(liveSource);

                    // Each stream must carry a "playlist" array, otherwise length() throws and the
                    // whole parse fails.
                    JSONArray clarityArr = sourceObj.optJSONArray("playlist");
                    source.setSegments(new ArrayList<TextHolder>());
                    for (int j = 0; j < clarityArr.length(); j++)
                    {
                        // Each quality entry becomes a holder of sid, quality and play_url in that
                        // text order; a non-object entry throws and fails the parse.
                        TextHolder holder = new TextHolder();
                        holder.setFirstText(clarityArr.optJSONObject(j).optString("sid"));
                        holder.setSecondText(clarityArr.optJSONObject(j).optString("quality"));
                        holder.setThirdText(clarityArr.optJSONObject(j).optString("play_url"));
                        source.getSegments().add(holder);
                    }

                    info.getPlayList().add(source);
                }
            }

            result.code = 200;
            result.data = info;
        }
        catch (Exception e)
        {
            PlayUtil.errorLog("webcast parseDetail Exception :" + e.toString());
            PlayUtil.errorLog("webcast parseDetail Exception msg :" + e.getMessage());

            result.code = -1;
            result.msg = "JSON Paraser error " + e.getMessage();
        }
        return result;
    }

    /**
     * Returns the fixed key "liveParseTypeDetail" for detail parsing, otherwise the superclass
     * value.
     */
    @Override
    protected String getParseType()
    {
        return (parseType == TYPE_DETAIL ? PARSE_TYPE_DETAIL : super.getParseType());
    }
}
