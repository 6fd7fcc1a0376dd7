/*
 * Page view event holding a page id and duration, optionally enriched from PageInfo with status,
 * action name, referrer and an extras map, serialised with the common fields.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.client.service.dispatch.session.PageInfo;
import com.tencent.odk.client.utils.Logger;

import java.util.Map;

import org.json.JSONObject;

public class PageViewEvent extends BaseEvent {

    private String pageId;
    private long duration;
    private String referrer;
    private JSONObject extras;
    private int pageStatus;
    private String actionName;

    public PageViewEvent(Context context, String pageId, long duration) {
        super(context);
        eventType = EventType.PAGE_VIEW.getValue();
        this.pageId = pageId;
        this.duration = duration;
    }

    /**
     * Delegates to the basic constructor first so type, id and duration are set, then fills the
     * PageInfo fields; a null or empty extras map leaves kv out.
     */
    public PageViewEvent(Context context, PageInfo pageInfo, long duration,
                         Map extras) {
        this(context, pageInfo.getPageId(), duration);
        pageStatus = pageInfo.getPageStatus();
        actionName = pageInfo.getActionName();
        referrer = pageInfo.getReferrer();
        if ((extras != null) && (extras.size() != 0)) {
            // JSONObject's Map constructor copies the entries, so later changes to extras do not
            // show up here.
            this.extras = new JSONObject(extras);
        }
    }

    /**
     * putOpt skips a null referrer, extras or action name; pst is always written and is 0 when the
     * basic constructor was used.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("pi", pageId);
            obj.putOpt("du", duration);
            obj.putOpt("rf", referrer);
            obj.putOpt("kv", extras);
            obj.putOpt("pst", pageStatus);
            obj.putOpt("atn", actionName);
            this.putCommonFields(obj, eventType);
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        }
        return obj.toString();
    }

}
