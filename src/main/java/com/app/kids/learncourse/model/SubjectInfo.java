/*
 * Plain holder for one subject and its content tags, filled by LearnCourseSubjectParser.
 * CourseBanner inherits these fields as well.
 */
package com.app.kids.learncourse.model;

import java.util.ArrayList;

public class SubjectInfo {

    public String subjectSid;
    public String name;
    public String briefIntroduction;
    public ArrayList<ContentTag> tags;

}
