/*
 * Contract for translating raw device codes; each implementation decides both mappings.
 */
package com.hm.playsdk.handler.listener;

/**
 * Maps the codes of the player device to the SDK's event values and bundle keys.
 */
public interface PlayerCodeMapper {
    int mapCodeToValue(int what);

    Object mapCodeToKey(int code);
}
