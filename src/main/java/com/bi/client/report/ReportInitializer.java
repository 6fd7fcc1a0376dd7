/*
 * Holds static helpers that call init on a ReportApi, choosing the context and the AgentConfig.
 */
package com.bi.client.report;

import android.content.Context;

import com.bi.client.AgentConfig;

/**
 * Starts a reporter with the agent's configuration.
 */
public final class ReportInitializer {

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private ReportInitializer() {
    }

    /** Starts the reporter with a default configuration. */
    public static void initReporter(Context context, ReportApi reporter) {
        // Uses an AgentConfig made by a Builder with no options set.
        initReporterWithConfig(context, new AgentConfig.Builder().build(), reporter);
    }

    public static void initReporterWithConfig(Context context, AgentConfig config, ReportApi reporter) {
        // Passes the application context when one exists, and falls back to the given context when
        // getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        reporter.init(appContext, config);
    }
}
