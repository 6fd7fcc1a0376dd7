/*
 * Supplies the memory-storage key under which WebActivity saves its router URI; the version and
 * debug getters return null, 0 and false, and the setters discard their argument.
 */
package com.app.web;

import com.lib.core.module.BaseModule;

public class WebRouterModule extends BaseModule {
    public static final String ROUTER_VALUE_KEY = "com.app.webs.WEB_ROUTER_VALUE";
    @Override
    public void setDebug(boolean debug) {

    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public void setVersion(String version) {

    }

    @Override
    public int getVersionCode() {
        return 0;
    }

    @Override
    public void setVersionCode(int versionCode) {

    }

    @Override
    public boolean isDebug() {
        return false;
    }
}
