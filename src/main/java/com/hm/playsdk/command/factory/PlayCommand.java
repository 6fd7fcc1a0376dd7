/*
 * Handler contract: execute performs an action on the controller with an optional payload object.
 */
package com.hm.playsdk.command.factory;

import com.hm.playsdk.base.IPlayBase;
import com.hm.playsdk.handler.listener.PlayerControl;

/**
 * Description:播放器命令管理接口
 */
public interface PlayCommand extends IPlayBase {
    Object execute(PlayerControl controller, String action, Object object);
}
