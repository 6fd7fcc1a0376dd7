/*
 * Sends a reservation add or remove request, chosen by the flag given at construction, then tells
 * the device event listener that data changed. All state comes from the constructor: inputs
 * ignores its argument, outputs yields null and doTask always reports success.
 */
package com.app.basic.vod.parser;

import com.app.kids.program.LiveReservation;
import com.lib.account.http.UserDataHttpRequests;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;

public class CollectToggleTask extends EventTask {
    private LiveReservation item;
    private boolean add;
    private String source = "";

    public CollectToggleTask(LiveReservation item, boolean add, String source) {
        this.item = item;
        this.add = add;
        this.source = source;
    }

    @Override
    public <Params> void inputs(Params params) {}

    @Override
    public <TResult> TResult outputs() {
        return null;
    }

    @Override
    public boolean doTask() {
        if (add) {
            UserDataHttpRequests.onLoginEvent(item);
        } else {
            UserDataHttpRequests.onLogoutEvent(item);
        }
        DeviceInfo.getEventListener().notifyDataChanged();
        return true;
    }
}
