/*
 * Runs as one step in the event task chain: inputs stores the LauncherTaskParams and its config,
 * doTask fills the output params, and outputs hands back that same output object. inputs must be
 * called before doTask.
 */
package com.app.launcher.data;

import com.app.launcher.model.LauncherConfig;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventTask;

/**
 * Copies the task list, inputs and priority from the input params into the output. This happens
 * only when the feedback object is not a LauncherConfig.
 */
public class LauncherDataTask extends EventTask {

    /**
     * Created once per task and returned as-is by outputs, so a caller that holds it also sees
     * later doTask writes.
     */
    protected LauncherTaskParams output = new LauncherTaskParams<>();
    protected LauncherConfig taskConfig;     // 输入配置数据
    protected LauncherTaskParams input;     // 输入配置数据

    public LauncherDataTask() {
    }

    /**
     * Input that is not a LauncherTaskParams is ignored. That leaves input null, and doTask would
     * then throw.
     */
    @Override
    public <TParams> void inputs(TParams params) {
        if (params instanceof LauncherTaskParams) {
            input = (LauncherTaskParams) params;
            // taskConfig is set only when config is a LauncherConfig; any other config type leaves
            // it null and sends doTask down the copy path.
            if (input.config != null && input.config instanceof LauncherConfig) {
                taskConfig = (LauncherConfig) input.config;

            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <TResult> TResult outputs() {
        // The cast is unchecked, so the caller's TResult must accept a LauncherTaskParams.
        return (TResult) output;
    }

    /**
     * Returns false both when it copies the values through and in the logged case. It returns
     * true, with the output left empty, only when a LauncherConfig was supplied.
     */
    @Override
    public boolean doTask() {
        boolean should = true;
        if (taskConfig == null) {
            output.tasks = input.tasks;
            output.inputs = input.inputs;
            output.priority = input.priority;
            should = false;
        }

        if (!should) {
            Logger.getInstance().debug("LauncherTaskFactory", "doTask conditions return false");
        }
        return should;
    }
}
