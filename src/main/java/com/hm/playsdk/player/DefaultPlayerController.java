/*
 * Empty handler that adds nothing to the inherited BasePlayHandler behavior.
 */
package com.hm.playsdk.player;

import com.hm.playsdk.handler.BasePlayHandler;

public class DefaultPlayerController extends BasePlayHandler {

    public DefaultPlayerController() {

    }
}
