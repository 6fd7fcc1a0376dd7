/*
 * Receives the view that held focus when a direction key left the root layout with no focused
 * view.
 */
package com.app.launcher.viewpresenter.base;

import android.view.View;

public interface FocusLostListener {
    void onFocusLost(View lostFocus);
}
