/*
 * Contract for a view that can shake on a D-pad key, giving the view to move and its focus
 * settings.
 */
package com.telvino.lib.uisdk.widget.iview;

import android.view.View;

import com.telvino.lib.uisdk.focus.FocusParams;

/**
 * An item that shakes when a D-pad key cannot move focus away from it.
 */
public interface IShakeView {

    boolean isShakeAble(int keyCode);

    View getShakeView();

    FocusParams getShakeFocusParams();

    void onShakeCancle();
}
