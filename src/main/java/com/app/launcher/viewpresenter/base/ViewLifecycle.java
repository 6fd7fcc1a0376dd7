/*
 * Declares the lifecycle hooks a presenter takes: binding table config for a type, plus show,
 * hide, release and destroy.
 */
package com.app.launcher.viewpresenter.base;

import com.app.launcher.model.LauncherConstants;
import com.lib.setting.SettingInfo;

public interface ViewLifecycle {
    void bindData(LauncherConstants.PresenterType type, SettingInfo.TableConfig tableConfig);

    void onShow();

    void onHide();

    void onRelease();

    void onDestroy();
}
