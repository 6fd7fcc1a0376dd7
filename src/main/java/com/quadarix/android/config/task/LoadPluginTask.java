/*
 * Loads plugins from the config string returned by getConfigJson and, if that load reports
 * failure, retries once with getPrivateConfigJson. It takes no input, produces no output and
 * returns only whether a load succeeded. Its listener logs each plugin's status and forwards the
 * result to PluginConfigParser.
 */
package com.quadarix.android.config.task;

import android.util.Log;

import com.renleria.loader.PluginApi;
import com.renleria.loader.manager.LoadListener;
import com.renleria.loader.manager.LoadListener.LoadStatus;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventTask;
import com.quadarix.android.config.AppConfigManager;
import com.quadarix.android.config2.PluginConfigParser;

public class LoadPluginTask extends EventTask {

    static final String TAG = "LoadPluginTask";

    @Override
    public <Params> void inputs(Params params) {
        //do nothing
    }

    @Override
    public <TResult> TResult outputs() {
        return null;
    }

    @Override
    public boolean doTask() {
        boolean result = false;
        long timeBegin = System.currentTimeMillis();
        result = PluginApi.loadPlugins(AppConfigManager.getInstance().getConfigJson(),loadListener);
        if(!result) {
            result = PluginApi.loadPlugins(AppConfigManager.getInstance().getPrivateConfigJson(),loadListener);
        }

        // The measured time covers both attempts when the fallback runs.
        long timeEnd = System.currentTimeMillis();
        Log.v(TAG,"load total time: " + (timeEnd-timeBegin));
        return result;
    }

    //load listener
    private LoadListener loadListener = new LoadListener(){
        @Override
        public void onLoadStart() {
            // 加载开始的时候
            Log.v(TAG,"load begin.....");
        }

        @Override
        public void onLoadResult(String pk, LoadStatus status, String message) {
            //加载结果的
            Logger.getInstance().log(TAG,status.name());
            PluginConfigParser.reportLoadResult(pk,status,message);
        }

        @Override
        public void onLoadFinish() {
            //加载完毕的时候
            Log.v(TAG,"load end.....");
        }
    };

}
