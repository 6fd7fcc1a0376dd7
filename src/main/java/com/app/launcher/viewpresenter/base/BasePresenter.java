/*
 * Holds the ItemCallback as view between attachView and onDetach; every lifecycle hook is an empty
 * default for subclasses to override.
 */
package com.app.launcher.viewpresenter.base;

import com.lib.account.MemberTypes;

/**
 * A presenter without a view of its own: it loads data and reports it to the attached
 * ItemCallback. Account and baby changes, like task changes, schedule a refresh.
 */
public abstract class BasePresenter implements MemberTypes.ReadyListener, MemberTypes.BabyListener {
    /**
     * Null before attachView and after onDetach.
     */
    protected ItemCallback view;

    public void attachView(ItemCallback view) {
        this.view = view;
    }

    public void onDetach() {
        view = null;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onRelease() {
    }

    public void loadData() {
    }

    /**
     * Empty here, so the three change callbacks do nothing until a subclass overrides this.
     */
    public void scheduleRefresh() {
    }

    public void onTaskChanged() {
        scheduleRefresh();
    }

    @Override
    public void onReady() {
        scheduleRefresh();
    }

    @Override
    public void onBabyChanged() {
        scheduleRefresh();
    }
}
