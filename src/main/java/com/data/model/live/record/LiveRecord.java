/*
 * Holder with public fields and no logic; unset fields stay null or zero.
 */
package com.data.model.live.record;

/**
 * A collected live channel of a user, as the collection replies carry it.
 */
public class LiveRecord {
    public String sid;
    public String title;
    public String icon;
    public long times;
    public int source;
    public String userId;
}
