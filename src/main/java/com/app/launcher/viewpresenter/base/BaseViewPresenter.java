/*
 * Gives home-page presenters a common base. It stores the context and host view from attach,
 * records the table config from bindData, and tracks a started flag. Every lifecycle and item
 * callback is an empty hook for subclasses to override. isDataReady and getDataParams report what
 * bindData last stored.
 */
package com.app.launcher.viewpresenter.base;

import android.content.Context;
import android.view.View;

import com.app.launcher.model.CardExtraInfo;
import com.app.launcher.model.LauncherConstants;
import com.app.launcher.model.LauncherPageInfo;
import com.lib.setting.SettingInfo;

public abstract class BaseViewPresenter<T> implements ViewLifecycle, ItemCallback {

    private Context context;
    protected View view;
    private boolean dataReady;
    /**
     * Set by start and cleared by stop; nothing in this class reads it.
     */
    private boolean started;

    private RefreshCallback refreshCallback;
    private SettingInfo.TableConfig dataParams;

    /**
     * The parent becomes this presenter's view, and subclasses add their own children to it
     * through getView.
     */
    public void attach(Context context, View parent) {
        this.view = parent;
        this.context = context;
    }

    public boolean isShown() {
        return false;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onItemRemoved(Object item) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void bindData(LauncherConstants.PresenterType type, SettingInfo.TableConfig tableConfig) {
        // Can run repeatedly: each call overwrites the stored config, and dataReady never returns
        // to false.
        dataReady = true;
        this.dataParams = tableConfig;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public Context getContext() {
        return context;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public RefreshCallback getRefreshCallback() {
        return refreshCallback;
    }

    public boolean isDataReady() {
        return dataReady;
    }

    public SettingInfo.TableConfig getDataParams() {
        return dataParams;
    }

    @Override
    public void onItemFocusChanged(Object item, int position, boolean isFocused) {
    }

    @Override
    public void onDataLoaded(CardExtraInfo cardExtraInfo) {
    }

    @Override
    public void onItemFocus(Object item, int position) {
    }

    @Override
    public void onItemClick(Object item) {
    }

    /**
     * 拿到原始的数据对象后,由各个模块去处理
     *
     * @param info
     * @see {@link LauncherPageInfo}
     */
    public void setData(LauncherPageInfo info) {

    }
}
