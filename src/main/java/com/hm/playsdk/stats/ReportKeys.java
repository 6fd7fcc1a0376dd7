/*
 * Key names for the common params map in BIActionManager; fillParams copies a key into an event
 * only when that map holds it. PLAY_SESSION_ID and PLAY_TYPE have the same text as their
 * ReportParams namesakes, so either constant addresses the same event field.
 */
package com.hm.playsdk.stats;

public class ReportKeys {

    public static final String VIDEO_SID = "video_sid";
    public static final String EPISODE_SID = "episode_sid";
    public static final String EPISODE_NAME = "episode_name";
    public static final String VIDEO_NAME = "video_name";

    public static final String PLAY_TYPE = "play_type";
    public static final String VIDEO_CONTENT_TYPE = "video_contenttype";
    public static final String MEMBER_TYPE = "member_type";
    public static final String LIVE_TYPE = "live_type";

    public static final String PLAY_SESSION_ID = "play_session_id";
    public static final String SID_CONTENT_TYPE = "sid_content_type";
    public static final String EID_CONTENT_TYPE = "eid_content_type";

    public static final String EID_TITLE = "eid_title";
    public static final String SID_TITLE = "sid_title";
    public static final String VID_TITLE = "vid_title";

    public static final String SID = "sid";
    public static final String EID = "eid";
    public static final String VID = "vid";
}
