/*
 * Holds one course content entry as public fields; linkType is kept as a String, while status and
 * videoType are ints.
 */
package com.app.kids.learncourse.model;

/**
 * One content of a course detail page, as LearnCourseDetailParser reads it; linkValue is the
 * content's sid.
 */
public class ContentItem {
    public String contentType;
    public String imgUrl;
    public String linkType;
    public String linkValue;
    public String markCode;
    public String title;
    public String programInfo;
    public String score;
    public int status;
    public int videoType;
}
