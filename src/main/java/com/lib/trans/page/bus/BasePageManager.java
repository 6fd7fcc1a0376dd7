package com.lib.trans.page.bus;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Activity模块需要的界面管理类
 */
public abstract class BasePageManager<T extends BasePage> {

    /**
     * Lets a page report back to its manager; iViewManagerId may be the parent's id.
     */
    public static interface ViewManagerListener {// ViewManager回调接口

        /**
         * @param iViewManagerId  ViewManager 的id,可能是父ViewManager的Id
         * @param iSubViewManagerId 子ViewManager的Id
         * @param arg 方法的参数
         * @param <T>
         */
        <T> void handleViewManager(int iViewManagerId, int iSubViewManagerId,
                                             T arg);
    }

    /**
     * 关联Activty
     *
     * @param activity
     */
    public abstract void bindActivity(Activity activity);

    /**
     * 初始化VIews
     */
    public abstract void initViews();

    /**
     * 关联ViewManager管理
     */
    public abstract void addViewManager(T... viewManagers);

    /**
     * 对应Activity onSaveInstanceState
     * @param bundle
     * @param <E>
     */
    public <E> void onSaveBundle(E bundle) {
    }

    /**
     * 对应Activity onRestoreInstanceState
     * @param bundle
     * @param <E>
     */
    public  <E> void onRevertBundle(E bundle) {
    }

    /**
     * 对应Activity dispatchKeyEvent
     * @param event
     * @return
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // False means the key event is not consumed here.
        return false;
    }


    public void onStart() {

    }

    /**
     * 对应Activity onRestart
     */
    public void onRestart() {

    }

    /**
     * 对应Activity onResume
     */
    public void onResume() {

    }

    /**
     * 对应Activity onPause
     */
    public void onPause() {

    }

    /**
     * 对应Activity onStop
     */
    public void onStop() {

    }

    /**
     * 对应Activity onDestroy
     */
    public void onDestroy() {

    }


}
