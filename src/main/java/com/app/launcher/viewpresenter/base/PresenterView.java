/*
 * Declares a presenter's view side: build views, attach them to a parent, take content with its
 * table config, recycle, set visibility and react to theme changes.
 */
package com.app.launcher.viewpresenter.base;

import android.view.ViewGroup;

import com.app.launcher.theme.LauncherThemeManager;
import com.lib.setting.SettingInfo;

public interface PresenterView<T> extends LauncherThemeManager.ThemeListener {
    void initView();
    void attachTo(ViewGroup vg);
    void dispatchContent(T o, SettingInfo.TableConfig params) ;
    void recycle();
    void setVisibility(int visibility);
}
