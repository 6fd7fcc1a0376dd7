/*
 * Builds an addition-type event that carries the account read from AppRepository at construction,
 * and serialises it with the common fields from BaseEvent.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.client.repository.AppRepository;
import com.tencent.odk.client.utils.Logger;

import org.json.JSONObject;

public class AccountEvent extends BaseEvent {
    private String qqAccount;

    public AccountEvent(Context context) {
        super(context);
        eventType = EventType.ADDITION.getValue();
        qqAccount = AppRepository.getQQAccount(context);
    }

    /**
     * A failing put is logged and swallowed, so the caller gets whatever was written before it, at
     * worst "{}".
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("qq", qqAccount);
            this.putCommonFields(obj, eventType);
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        }
        return obj.toString();
    }
}
