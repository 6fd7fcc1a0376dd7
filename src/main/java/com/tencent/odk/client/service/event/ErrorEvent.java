/*
 * Error report event: holds a message or printed stack trace, the numeric error type and, for user
 * and crash types, a DeviceInfo snapshot, and serialises them with the common fields, cutting the
 * text to StatConfig's maximum report length.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class ErrorEvent extends BaseEvent {
    private String errorMessage = "";
    private long errorType;
    private DeviceInfo deviceInfo;

    public ErrorEvent(Context context, ErrorType type, String message,
                      Throwable tr, Thread thread) {
        super(context);
        eventType = EventType.ERROR.getValue();
        errorType = type.getValue();
        if (message != null) {
            errorMessage = message;
        }

        // A throwable replaces any message passed in; the stored text is the full printStackTrace
        // output.
        if (tr != null) {
            StringWriter writer = new StringWriter();
            PrintWriter info = new PrintWriter(writer);
            tr.printStackTrace(info);
            errorMessage = writer.toString();
            info.close();
        }

        // Only these four error types collect DeviceInfo; any other type sends no errkv key.
        if ((errorType == ErrorType.USER_MSG.getValue())
                || (errorType == ErrorType.USER_EXCEPTION.getValue())
                || (errorType == ErrorType.AUTO_EXCEPTION.getValue())
                || (errorType == ErrorType.NATIVE_CRASH.getValue())) {
            deviceInfo = new DeviceInfo(context, thread);
        }
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            // With a limit of 100 and a 250-character trace, only the first 100 characters are
            // sent; shorter text goes out whole.
            int len = StatConfig.getMaxReportEventLength();
            if (errorMessage.length() > len) {
                obj.putOpt("er",
                        errorMessage.substring(0, len));
            } else {
                obj.putOpt("er", errorMessage);
            }
            obj.putOpt("ea", errorType);
            if (deviceInfo != null) {
                // Device info is nested as a JSON string, not as an object.
                obj.putOpt("errkv", deviceInfo.toJson().toString());
            }
            this.putCommonFields(obj, eventType);
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        }
        return obj.toString();
    }
}
