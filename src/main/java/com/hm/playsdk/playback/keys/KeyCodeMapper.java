/*
 * Turns Android key codes into the small action constants that the key handlers switch on.
 * Unmapped keys give -1. The long-press values 20 and 21 are kept apart from the short-press
 * values 0–6.
 */
package com.hm.playsdk.playback.keys;

import android.view.KeyEvent;

public class KeyCodeMapper {

    public static final int ACTION_UP = 0;
    public static final int ACTION_DOWN = 1;
    public static final int ACTION_LEFT = 2;
    public static final int ACTION_RIGHT = 3;
    public static final int ACTION_OK = 4;
    public static final int ACTION_BACK = 5;
    public static final int ACTION_MENU = 6;
    public static final int ACTION_LONG_UP = 20;
    public static final int ACTION_LONG_DOWN = 21;

    /**
     * Centre and Enter both map to OK, and Back and Escape both map to BACK; every other key gives
     * -1.
     */
    public static int toAction(int keyCode) {
        int ret = -1;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                ret = ACTION_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                ret = ACTION_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                ret = ACTION_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                ret = ACTION_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                ret = ACTION_OK;
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                ret = ACTION_BACK;
                break;
            case KeyEvent.KEYCODE_MENU:
                ret = ACTION_MENU;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Only D-pad up and down have long-press actions; every other key gives -1.
     */
    public static int toLongAction(int keyCode) {
        int ret = -1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                ret = ACTION_LONG_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                ret = ACTION_LONG_DOWN;
                break;
            default:
                break;
        }
        return ret;
    }
}
