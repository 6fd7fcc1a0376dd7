/*
 * Public fields for the shade settings with no logic; nothing here checks or converts them.
 */
package com.lib.data.model.settings;

/**
 * The member-trial shade settings that AppShareManager keeps: when and how often the shade shows,
 * who may see it, its image and texts, and where it leads.
 */
public class SettingsInfo {
    public String activityId;
    public String h5ActivityId;
    /**
     * Bounds of the period the shade may show in; this class sets no unit and does not check that
     * start comes before end.
     */
    public long startTime;
    public long endTime;
    /** Days between two shows. */
    public int interval;
    public String loginAuth;
    public String memAuth;
    public String ignorePart;
    public String imageUrl;
    public String imageMd5;
    public String transType;
    public String landingType;
    public String linkValue;
    public String contType;
    public String h5Url;
    public String description;
    public String commitText;
    public String cancelText;
}
