/*
 * Plain holder for one course, filled by LearnCourseListParser. Any key missing from the JSON
 * leaves an empty string in its field.
 */
package com.app.kids.learncourse.model;

public class CourseInfo {
    public String courseSid;
    public String name;
    public String introduction;
    public String ageRegion;
    public String poster;

    //学习乐园页所使用的封面
    public String learningParkImage;
}
