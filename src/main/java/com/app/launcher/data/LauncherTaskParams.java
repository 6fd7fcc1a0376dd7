/*
 * A plain holder whose config type comes from the generic parameter; LauncherDataTask copies
 * tasks, inputs and priority through from one instance to the next.
 */
package com.app.launcher.data;

import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;

import java.util.List;

/**
 * What one launcher data task hands the next: the page config with the marker pageIndex 200, or
 * the page index, size and title of a page still to load.
 */
public class LauncherTaskParams<T> {
    public T config;
    public int pageIndex;
    public int pageSize;
    public String pageTitle;
    public List<EventTask> tasks;
    public Object inputs;
    public EventParams.Priority priority;
}
