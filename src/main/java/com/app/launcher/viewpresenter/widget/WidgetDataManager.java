/*
 * Lazily creates one shared instance that hands out small-window page data by state. State 1
 * yields null. State 2 and any other value load the default tables through DefaultTablesReader and
 * parse them into a LauncherPageInfo.
 */
package com.app.launcher.viewpresenter.widget;

import com.app.launcher.data.DefaultTablesReader;
import com.app.launcher.model.LauncherPageInfo;
import com.app.launcher.viewpresenter.LauncherPresenter;
import com.lib.card.model.PageInfo;
import com.lib.service.Logger;
import com.quadarix.android.App;

/**
 * 首页小窗口数据管理类
 *
 */

public class WidgetDataManager {

    private static final String TAG = "WidgetDataManager";

    /**
     * Both are final with constant values, which lets them serve as case labels in getDataForType.
     */
    public final int modeNone = 1;
    public final int modeData = 2;

    public static WidgetDataManager instance;

    private int cachedState;

    private WidgetDataManager() {
    }

    public static WidgetDataManager getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists. The second
        // check stops a thread that waited on the lock from creating another instance.
        if (instance == null) {
            synchronized (LauncherPresenter.class) {
                if (instance == null) {
                    instance = new WidgetDataManager();
                }
            }
        }
        return instance;
    }


    /**
     * 按类型返回小窗口数据
     */
    public PageInfo getDataForType(int state) {
        switch (state) {
            case modeNone:
                return null;
            case modeData:
                return loadDefaultData();
            default:
                return loadDefaultData();
        }
    }

    /**
     * 读取默认数据
     */
    private static LauncherPageInfo loadDefaultData() {
        LauncherPageInfo launcherPageInfo = null;
        // Any exception while reading or parsing is logged and the method returns null, the same
        // result as state 1.
        try {
            if (launcherPageInfo == null || !launcherPageInfo.valid) {
                Logger.getInstance().log(TAG, "cache data is null,so read default json");
                String json = DefaultTablesReader.loadDefaultTables(App.instance);
                launcherPageInfo = new LauncherPageInfo(json);
            }
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "load home recommend data is fail");
            e.printStackTrace();
        }
        return launcherPageInfo;
    }
}
