/*
 * Session environment event: captures the report config from ReportLimits, an EnvInfo snapshot and
 * paired session timings from SessionInfo, and serialises them with the launch type and common
 * fields. Each pair holds a primary and an alternate value (start time, input count, type code,
 * duration), written under keys ending in 1 and 2. Traffic counters from StatController are read
 * only when the alternate type code is not 1.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.repository.ReportLimits;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.service.dispatch.session.SessionInfo;
import com.tencent.odk.client.utils.Logger;

import org.json.JSONObject;

public class SessionEvent extends BaseEvent {

    private EnvInfo envInfo;
    private String config = "";
    private long sessionId2;
    private long duration;
    private long durationAlt;
    private long startTime;
    private long startTimeAlt;
    private long inputCount;
    private long inputCountAlt;
    private int typeCode;
    private int typeCodeAlt;
    private long mobileFailCount = 0;
    private long wifiFailCount = 0;

    /**
     * Private, so every session event is built through the SessionInfo constructor below.
     */
    private SessionEvent(Context context, long appCreateTime) {
        super(context);
        eventType = EventType.SESSION_ENV.getValue();
        config = ReportLimits.getConfig(context);
        envInfo = new EnvInfo(context);
    }

    public SessionEvent(Context context, long appCreateTime, SessionInfo info) {
        this(context, appCreateTime);
        sessionId2 = info.getSessionId2();
        startTime = info.getStartTime1();
        startTimeAlt = info.getStartTime2();
        inputCount = info.getInputCount1();
        inputCountAlt = info.getInputCount2();
        typeCode = info.getTypeCode1();
        typeCodeAlt = info.getTypeCode2();
        duration = info.getDuration1();
        durationAlt = info.getDuration2();
        StatController controller = StatController.getInstance(context);
        // With typeCodeAlt equal to 1 both counters stay 0; any other value reads mobile and wifi
        // traffic from the controller.
        if (typeCodeAlt != 1) {
            mobileFailCount = controller.getMobileTraffic();
            wifiFailCount = controller.getWifiTraffic();
        }
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("cfg", config);
            // The environment is nested as a JSON object under ev.
            obj.putOpt("ev", envInfo.toJson());
            // The launch type is read at serialisation, not at construction.
            obj.putOpt("lty", StatConfig.getLaunchType());
            obj.putOpt("si2", sessionId2);
            obj.putOpt("st1", startTime);
            obj.putOpt("st2", startTimeAlt);
            obj.putOpt("in1", inputCount);
            obj.putOpt("in2", inputCountAlt);
            obj.putOpt("du", duration);
            obj.putOpt("du2", durationAlt);
            obj.putOpt("tt1", typeCode);
            obj.putOpt("tt2", typeCodeAlt);
            obj.putOpt("mfc", mobileFailCount);
            obj.putOpt("wfc", wifiFailCount);
            this.putCommonFields(obj, eventType);
        } catch (Throwable e) {

            Logger.error(e.getMessage(), e);

        }
        return obj.toString();
    }
}
