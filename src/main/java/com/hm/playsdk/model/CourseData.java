/*
 * Plain data holder for an end-of-course recommendation list, where each CourseItem describes one
 * recommended course.
 */
package com.hm.playsdk.model;

import java.util.List;

/**
 * Courses recommended at the end of a course, and which one is being studied.
 */
public class CourseData {
    public String title;
    public String curCourse;
    /**
     * Left null until filled, so readers must check it before iterating.
     */
    public List<CourseItem> courseList;

    public static class CourseItem {
        public String courseSid;
        public String name;
        public String introduction;
        public String target;
        public String poster;
        public int vipType;
        public String courseType;
        public boolean joined;
        public String code;
    }
}
