/*
 * Lets a presenter ask its owner to refresh the UI for a given presenter type.
 */
package com.app.launcher.viewpresenter.base;

import com.app.launcher.model.LauncherConstants;

public interface RefreshCallback {
    void refreshUICallback(LauncherConstants.PresenterType type);
}
