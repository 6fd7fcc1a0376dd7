/*
 * Application subclass that, at process start, configures domains, publishes itself as
 * App.instance, starts crash reporting and domain checking, and registers the network-state
 * receiver.
 */
package com.quadarix.android;

import android.app.Application;
import android.content.Context;

import com.lib.util.receiver.NetworkStateReceiver;

import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * Note: This application is started by Android framework BEFORE any activity or receiver gets created.
 */
@ReportsCrashes(formUri = "http://opinfo.kids-tv.example/log/YOUR_REPORT_KEY", reportType = HttpSender.Type.JSON)
public class App extends Application {
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        DomainConfig.configureDomains();
        // Must be assigned before the InitHelper calls below, since they read App.instance;
        // DomainConfig.configureDomains runs before it is set.
        instance = this;
        InitHelper.initCrashReporting();
        InitHelper.initDomains();
        NetworkStateReceiver.register(instance);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
