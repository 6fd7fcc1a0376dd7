/*
 * Game user event: copies world name, account and level from a StatGameUser at construction and
 * emits them with the common fields as JSON.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.StatGameUser;
import com.tencent.odk.client.utils.Logger;

import org.json.JSONObject;

public class GameUserEvent extends BaseEvent {

    private String worldName;
    private String account;
    private String level;

    /**
     * gameUser must be non-null; its values are read once here, so later changes to it do not
     * reach this event.
     */
    public GameUserEvent(Context context, StatGameUser gameUser) {
        super(context);
        eventType = EventType.MTA_GAME_USER.getValue();
        worldName = gameUser.getWorldName();
        account = gameUser.getAccount();
        level = gameUser.getLevel();
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("wod", worldName);
            obj.putOpt("gid", account);
            obj.putOpt("lev", level);
            this.putCommonFields(obj, eventType);
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        }
        return obj.toString();
    }

}
