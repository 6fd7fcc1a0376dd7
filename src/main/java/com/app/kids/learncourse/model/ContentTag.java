/*
 * Plain holder for a tag's full name and short name. SubjectItem reuses these two fields to hold a
 * subject's sid and name.
 */
package com.app.kids.learncourse.model;

public class ContentTag {
    public String fullName;
    public String name;
}
