/*
 * Command that, whatever the action or params, marks the shared play params as initialized, then
 * stops the player and returns true. directStart is protected so that a subclass can replace it.
 */
package com.hm.playsdk.directplay;

import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.info.PlayInfoCenter;

public class DirectStartPlay implements PlayCommand {

    @Override
    public Object execute(final PlayerControl self, String action, Object params) {

        directStart(self);
        return true;
    }


    @Override
    public void release() {

    }


    protected void directStart(PlayerControl self) {

        PlayInfoCenter.getPlayParams().setInitialized(true);
        self.stop();
    }

}
