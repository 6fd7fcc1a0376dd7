/*
 * Key down/up callback that PlayViewModule installs as the base key listener on its layout views.
 */
package com.hm.playsdk.viewModule.base;

import android.support.annotation.Keep;
import android.view.KeyEvent;

/**
 * 返回 onkey事件
 */
@Keep
public interface IPlayViewKeyEventListener {

    boolean onGetKeyDown(int keyCode, KeyEvent event);

    boolean onGetKeyUp(int keyCode, KeyEvent event);
}
