/*
 * Folds equivalent key codes into one code (D-pad center and number-pad enter become ENTER, escape
 * becomes BACK), then sorts the folded code into one of seven key types, or -1 for any other key;
 * getKeyType always classifies through getKeyCode, so both methods fold keys the same way.
 */
package com.telvino.lib.uisdk.util;

import android.view.KeyEvent;

/**
 * Normalises remote-control key codes and sorts keys into types.
 */
public final class KeyUtil {

    /**
     * KEY_TYPE_OTHER is the only negative type; the known keys run from 0 to 6.
     */
    public static final int KEY_TYPE_OTHER = -1;
    public static final int KEY_TYPE_UP = 0;
    public static final int KEY_TYPE_DOWN = 1;
    public static final int KEY_TYPE_LEFT = 2;
    public static final int KEY_TYPE_RIGHT = 3;
    public static final int KEY_TYPE_BACK = 4;
    public static final int KEY_TYPE_OK = 5;
    public static final int KEY_TYPE_MENU = 6;

    private KeyUtil() {
    }

    /**
     * The event's key code, with the remote's OK key and the number pad's enter reported as
     * KEYCODE_ENTER, the code that the callers compare with.
     */
    public static int getKeyCode(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            return KeyEvent.KEYCODE_ENTER;
        }
        // Escape folds into BACK, so a keyboard's escape key also counts as KEY_TYPE_BACK.
        if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
            return KeyEvent.KEYCODE_BACK;
        }
        return keyCode;
    }

    /**
     * Example: KEYCODE_DPAD_CENTER is folded to ENTER first and so comes back as KEY_TYPE_OK,
     * while a number key comes back as KEY_TYPE_OTHER.
     */
    public static int getKeyType(KeyEvent event) {
        switch (getKeyCode(event)) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return KEY_TYPE_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return KEY_TYPE_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return KEY_TYPE_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return KEY_TYPE_RIGHT;
            case KeyEvent.KEYCODE_BACK:
                return KEY_TYPE_BACK;
            case KeyEvent.KEYCODE_ENTER:
                return KEY_TYPE_OK;
            case KeyEvent.KEYCODE_MENU:
                return KEY_TYPE_MENU;
            default:
                return KEY_TYPE_OTHER;
        }
    }
}
