package com.app.launcher.viewpresenter.base;

/**
 * The CMS-data-ready callback as LauncherPresenter and LauncherInitHelper name it.
 */
public interface CmsDataListener extends DataReceiveListener {
}
