/*
 * Interface-monitoring event: copies call metrics (name, request and response sizes, result type,
 * elapsed milliseconds, return code, sampling) from a StatAppMonitor, adds the current operator
 * and carrier from ConfigRepository, and serialises them with the common fields.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.StatAppMonitor;
import com.tencent.odk.client.repository.ConfigRepository;
import com.tencent.odk.client.utils.Logger;

import org.json.JSONObject;

public class MonitorEvent extends BaseEvent {
    private String interfaceName;
    private long reqSize;
    private long respSize;
    private long resultType;
    private long consumeMillis;
    private long returnCode;
    private long sampling;
    private String operator;
    private String carrier;

    /**
     * appMonitor must be non-null; each metric is read once here and not refreshed.
     */
    public MonitorEvent(Context context, StatAppMonitor appMonitor) {
        super(context);
        interfaceName = appMonitor.getInterfaceName();
        reqSize = appMonitor.getReqSize();
        respSize = appMonitor.getRespSize();
        resultType = appMonitor.getResultType();
        consumeMillis = appMonitor.getMillisecondsConsume();
        returnCode = appMonitor.getReturnCode();
        sampling = appMonitor.getSampling();
        operator = ConfigRepository.getOperator(context);
        carrier = ConfigRepository.getCarrier(context);
    }

    /**
     * Each metric goes under a two-letter key, with elapsed time sent as tm in milliseconds; a
     * failing put is logged and the partial JSON returned.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("na", interfaceName);
            obj.putOpt("rq", reqSize);
            obj.putOpt("rp", respSize);
            obj.putOpt("rt", resultType);
            obj.putOpt("tm", consumeMillis);
            obj.putOpt("rc", returnCode);
            obj.putOpt("sp", sampling);
            obj.putOpt("op", operator);
            obj.putOpt("cn", carrier);
            this.putCommonFields(obj, eventType);
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        }
        return obj.toString();
    }

}
