/*
 * Plain data holder for a course: header fields, order, status and total/done counters, and three
 * lists. The lists are sections that each hold their own lessons, chapters with separate
 * total/done counts, and a flat lesson list. Each lesson holds resources described by string
 * fields. No code here keeps the counters or the lists consistent with each other.
 */
package com.hm.playsdk.model;

import java.util.List;

public class CourseInfo {
    public int  id;
    public String cover;
    public String title;
    public String subtitle;

    public int order;
    public int status;
    public int total;
    public int done;



    public List<Section> sections;
    public List<Chapter> chapters;
    public List<Lesson> lessons;

    public static class Section {
        public String name;
        public int index;
        public List<Lesson> lessons;
    }

    public static class Lesson {
        public String id;
        public String cover;
        public String title;
        public List<Resource> resources;

        public int order;
        public int status;
        public int progress;
        public int duration;

        public boolean finished;
        public boolean locked;
    }

    public static class Resource {
        public String id;
        public String name;
        public String type;
        public String size;
        public String url;
    }

    public static class Chapter {
        public int id;
        public String name;
        public int index;

        public int status;
        public int total;
        public int done;
    }
}
