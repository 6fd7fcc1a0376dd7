package com.app.web.home.action;

/**
 * A module of the web page's JS bridge: ModuleDispatcher hands it the events and queries whose
 * ids it owns.
 */
public abstract class ActionHandler {

    /**
     * Runs an event sent by the page (on the main thread).
     */
    public abstract void dispatch(int eventId, String info);

    /**
     * Answers a synchronous query of the page.
     */
    public abstract String getPayload(int id);

    /**
     * Releases what the module holds when the page closes.
     */
    public void onDestroy() {
    }
}
