/*
 * Builds a new handler for the two extension ids, EXT_START_ID to AdKeyHandler and EXT_STOP_ID to
 * PlayAuthHandler, and returns null for any other id; it keeps no cache, so each call allocates.
 */
package com.hm.playsdk.command.factory;

import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.h.b.keyevent.AdKeyHandler;
import com.hm.playsdk.h.b.auth.PlayAuthHandler;

public class ExtCommandFactory {

    public static PlayCommand create(int commandId) {
        PlayCommand command = null;
        switch (commandId) {
            case CommandIds.EXT_START_ID:
                //广告按键
                command = new AdKeyHandler();
                break;
            case CommandIds.EXT_STOP_ID:
                //鉴权相关
                command = new PlayAuthHandler();
                break;
            default:
                break;
        }
        return command;
    }

}
