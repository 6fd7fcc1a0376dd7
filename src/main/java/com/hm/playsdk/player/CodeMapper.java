package com.hm.playsdk.player;

import com.hm.playsdk.handler.listener.PlayerCodeMapper;

/**
 * Maps player callback codes to the SDK's event values and names the Bundle keys read from
 * callbacks.
 */
public class CodeMapper implements PlayerCodeMapper {

    private static CodeMapper instance;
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
        switch (what) {
            case 103:
                event = 3;
                break;
            case 105:
                event = 4;
                break;
            case 106:
                event = 2;
                break;
            case 109:
                event = 5;
                break;
            case 110:
                event = 7;
                break;
            case 112:
                event = 1;
                break;
            case 300:
                event = 9;
                break;
            case 301:
                event = 10;
                break;
            case 400:
                event = 8;
                break;
            case 600:
                event = 32;
                break;
            case 602:
                event = 17;
                break;
            case 604:
                event = 23;
                break;
            case 608:
                event = 24;
                break;
            case 609:
                event = 25;
                break;
            case 611:
                event = 26;
                break;
            case 621:
                event = 27;
                break;
            case 700:
                event = 14;
                break;
            case 705:
                event = 20;
                break;
            case 800:
                event = 28;
                break;
            case 801:
                event = 31;
                break;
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
            case 1000:
                event = 33;
                break;
            case 1002:
                event = 34;
                break;
            case 1003:
                event = 35;
                break;
            // Kept apart from the three-digit codes; it is matched as the whole number 304305, not
            // as 304 or 305.
            case 304305:
                event = 29;
                break;
        }

        return event;
    }

    @Override
    public Object mapCodeToKey(int code) {
        switch (code) {
            case 21:
                return "extra";
            case 22:
                return "what";
        }
        return "";
    }
}
