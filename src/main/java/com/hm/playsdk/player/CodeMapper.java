/*
 * Translates raw player event codes into the SDK's own event numbers, and gives key names for two
 * key codes, through one shared instance. mapCodeToValue runs a single switch and returns 0 for
 * any code it does not list. mapCodeToKey returns "extra" for 21, "what" for 22 and an empty
 * string otherwise.
 */
package com.hm.playsdk.player;

import com.belravex.player.core.MediaEventCallback;
import com.hm.playsdk.handler.listener.PlayerCodeMapper;

/**
 * Maps player callback codes to the SDK's event values and names the Bundle keys read from
 * callbacks.
 */
public class CodeMapper implements PlayerCodeMapper {

    /**
     * Shared instance, set on the first getInstance call and never reset afterwards.
     */
    private static CodeMapper instance;
    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private CodeMapper() {
        
    }

    /**
     * Lazily created without locking, so only one instance is guaranteed when first called from a
     * single thread.
     */
    public static CodeMapper getInstance() {
        if (instance == null) {
            instance = new CodeMapper();
        }
        return instance;
    }

    @Override
    public int mapCodeToValue(int what) {
        // Any code not listed below maps to 0, so callers must treat 0 as "no mapped event".
        int event = 0;
        // Each case assigns its event and breaks, and there is no default, so an unlisted code
        // keeps the 0 set above. For example, EVENT_SKIP_TAIL gives 10 and EVENT_PRE_LOADING gives
        // 8.
        switch (what) {
            case MediaEventCallback.EVENT_MEDIA_BUFFERING_START:
                event = 3;
                break;
            case MediaEventCallback.EVENT_MEDIA_BUFFERING_END:
                event = 4;
                break;
            case MediaEventCallback.EVENT_MEDIA_STARTPLAY:
                event = 2;
                break;
            case MediaEventCallback.EVENT_MEDIA_PLAY_ERROR:
                event = 5;
                break;
            case MediaEventCallback.EVENT_MEDIA_PLAY_COMPLETE:
                event = 7;
                break;
            case MediaEventCallback.EVENT_MEDIA_PREPARED:
                event = 1;
                break;
            case MediaEventCallback.EVENT_SKIP_TITLE:
                event = 9;
                break;
            case MediaEventCallback.EVENT_SKIP_TAIL:
                event = 10;
                break;
            case MediaEventCallback.EVENT_PRE_LOADING:
                event = 8;
                break;
            case MediaEventCallback.EVENT_MEDIA_POSITION_CHANGED:
                event = 32;
                break;
            case MediaEventCallback.EVENT_MEDIA_TENCENT_AD_STATUS:
                event = 17;
                break;
            case MediaEventCallback.EVENT_MEDIA_PREAD_STARTPLAY:
                event = 23;
                break;
            case MediaEventCallback.EVENT_MEDIA_MIDAD_START_COUNTDOWN:
                event = 24;
                break;
            case MediaEventCallback.EVENT_MEDIA_MIDAD_END_COUNTDOWN:
                event = 25;
                break;
            case MediaEventCallback.EVENT_MEDIA_MIDAD_PLAY_COMPLETED:
                event = 26;
                break;
            case MediaEventCallback.EVENT_MEDIA_POSTROLLAD_STARTPLAY:
                event = 27;
                break;
            case MediaEventCallback.EVENT_MEDIA_DEFINATION:
                event = 14;
                break;
            case MediaEventCallback.EVENT_MEDIA_TRAILER_STATUS:
                event = 20;
                break;
            case MediaEventCallback.EVENT_MEDIA_WATER_POSTION:
                event = 28;
                break;
            case MediaEventCallback.EVENT_MEDIA_WATER_SHOW:
                event = 31;
                break;
            // Literal codes share the switch with the named constants, so no constant may have the
            // same value as one of them; a duplicate case label does not compile.
            case 802:
                event = 11;
                break;
            case 804:
                event = 12;
                break;
            case 805:
                event = 13;
                break;
            case 811:
                event = 6;
                break;
            case MediaEventCallback.EVENT_MEDIA_PRE_AD_REQUEST:
                event = 33;
                break;
            case MediaEventCallback.EVENT_MEDIA_PRE_AD_PLAYACTION:
                event = 34;
                break;
            case MediaEventCallback.EVENT_MEDIA_PRE_AD_MONITOR:
                event = 35;
                break;
            // Kept apart from the three-digit codes; it is matched as the whole number 304305, not
            // as 304 or 305.
            case MediaEventCallback.ERROR_CUSTOM_INVALID_PLAY_URL:
                event = 29;
                break;
        }

        // The result is 0 or one of the numbers assigned above; the function keeps no state
        // between calls.
        return event;
    }

    @Override
    public Object mapCodeToKey(int code) {
        // Only 21 and 22 have key names; for example 21 returns "extra".
        switch (code) {
            case 21:
                return "extra";
            case 22:
                return "what";
        }
        // Every other code, including 0 and negatives, ends here, so callers get an empty string
        // rather than null.
        return "";
    }
}
