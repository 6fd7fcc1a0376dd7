/*
 * Image view that swallows Left and Down key-down presses by returning true without dispatching
 * them, unless setPlayFilmBtnExist(true) was called. Every other key event goes through normal
 * dispatch, and so do those two once the flag is set.
 */
package com.module.subject.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.telvino.lib.uisdk.widget.FocusImageView;

public class PlayBgView extends FocusImageView {

    /**
     * Defaults to false, so Left and Down stay blocked until a caller sets it.
     */
    private boolean playFilmBtnExist = false;


    public PlayBgView(Context context) {
        super(context);
    }

    public PlayBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayBgView(Context context, AttributeSet attrs, int defAttrStyle) {
        super(context, attrs, defAttrStyle);
    }

    public void setPlayFilmBtnExist(boolean playFilmBtnExist) {
        this.playFilmBtnExist = playFilmBtnExist;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)) {
            if (playFilmBtnExist) {
                return super.dispatchKeyEvent(event);
            } else {
                return true;
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
