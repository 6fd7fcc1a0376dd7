/*
 * A step in an EventTask chain. inputs takes the plugin name, doTask calls PluginApi.loadPlugin
 * and records the status and message given to the listener, and outputs returns that same
 * LoadResult object. The task's success is whatever loadPlugin returns.
 */
package com.renleria.loader.adapter;

import com.lib.trans.event.http.EventTask;
import com.renleria.loader.PluginApi;
import com.renleria.loader.manager.LoadListener;

/**
 * Loads the plugin named by the event's input and outputs its LoadResult.
 */
public class PluginLoadEvent extends EventTask {

    private String pluginName;
    private final LoadResult result = new LoadResult();

    public static class LoadResult {
        public LoadListener.LoadStatus code;
        public String message;
        public boolean loaded;
    }

    @Override
    public <Params> void inputs(Params input) {
        // The cast throws ClassCastException if the chain passes anything other than a String.
        pluginName = (String) input;
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) result;
    }

    @Override
    public boolean doTask() {
        result.loaded = PluginApi.loadPlugin(pluginName, new LoadListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadResult(String name, LoadStatus status, String msg) {
                // code and message stay null if loadPlugin returns without calling onLoadResult.
                result.code = status;
                result.message = msg;
            }

            @Override
            public void onLoadFinish() {
            }
        });
        return result.loaded;
    }
}
