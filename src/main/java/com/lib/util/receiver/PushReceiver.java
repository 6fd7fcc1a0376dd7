/*
 * Turns each push broadcast's extras into the arguments of PushManager.onMsg, parsing the error
 * code string into an integer on the way.
 */
package com.lib.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hm.push.defineout.PushDefine;
import com.lib.util.PushManager;

/**
 * Takes the push channel's broadcasts (PushDefine.MSG_BOARDCAST_OUT) and hands each message to
 * PushManager: its type, error code, text and device-login response.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // -1 when the intent carries no message type.
        int action = intent.getIntExtra(PushDefine.MSGTYPE, -1);
        int what = 0;
        String code = intent.getStringExtra(PushDefine.ErrorCode);
        try {
            // A null or empty code gives 0. For example, " 42 " is trimmed and parsed to 42. A
            // non-numeric code is caught below and becomes -1.
            what = code == null || code.isEmpty() ? 0 : Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
            what = -1;
        }
        PushManager.getInstance().onMsg(action, what, intent.getStringExtra(PushDefine.MSG),
                intent.getStringExtra(PushDefine.DEVICELOGINRESPONSE));
    }
}
