/*
 * Routes a command id to a cached PlayCommand, building each handler through CommandFactory on its
 * first dispatch and reusing it afterwards. releaseAll releases every cached handler and nulls the
 * map, so from then on getHandler finds nothing and dispatch returns false for any id.
 */
package com.hm.playsdk.command.factory;

import java.util.HashMap;
import java.util.Map;

import com.hm.playsdk.handler.listener.PlayerControl;

/**
 * Description:命令行对象管理类,每个对象都需要通过该类获取,用于隔离创建过程
 */
public class CommandDispatcher {

    private Map<Integer, PlayCommand> handlers;

    public CommandDispatcher() {
        handlers = new HashMap<>();
        handlers.clear();
    }

    public Object dispatch(PlayerControl controller, int commandId, String action, Object object) {
        PlayCommand handler = getHandler(commandId);
        if (handler != null) {
            return handler.execute(controller, action, object);
        }
        // No handler gives Boolean false, while a handler itself may return null, so callers can
        // see either.
        return false;
    }

    private PlayCommand getHandler(int commandId) {
        PlayCommand basePlayer = null;
        if (handlers != null) {
            basePlayer = handlers.get(commandId);
            if (basePlayer == null) {
                basePlayer = CommandFactory.create(commandId);
                // A null factory result is cached as null, so the next dispatch for that id asks
                // the factory again.
                handlers.put(commandId, basePlayer);
            }
        }
        return basePlayer;
    }

    public void releaseAll() {
        if (handlers != null) {
            for (Map.Entry<Integer, PlayCommand> entry : handlers.entrySet()) {
                PlayCommand handler = entry.getValue();
                if (handler != null) {
                    handler.release();
                }
            }
            handlers.clear();
            handlers = null;
        }
    }
}
