/*
 * Constants and plain data holders for finished-course history: site keys, the base address, and
 * request paths that each come as a plain path and a /security one. SubjectInfo and CourseInfo are
 * field-only holders with public fields. StorageKeys names the memory entries that
 * HistoryConverter reads and clears.
 */
package com.app.kids.history.model;

public class HistoryApi {

    public static final String FILTER_KEY = "site_filter";
    public static final String CURRICULUM_KEY = "site_course_curr";
    public static final String DONE_KEY = "site_course_done";

    public static final String BASE_URL = "http://kids-api.example";

    public static final String FINISHED_COURSES_PATH = "/kidsEdu/userCenter/course/finishedCourses";
    public static final String FINISHED_COURSES_SECURE_PATH = "/security/kidsEdu/userCenter/course/finishedCourses";

    public static final String FINISHED_SUBJECT_PATH = "/kidsEdu/userCenter/course/finishedSubjectDetail";
    public static final String FINISHED_SUBJECT_SECURE_PATH = "/security/kidsEdu/userCenter/course/finishedSubjectDetail";

    public static class SubjectInfo {
        public String subjectId;
        public String subjectName;
        public String coverUrl;
        public String description;
        public int count;
        public int total;
        public int finished;
        public int status;
    }

    public static class CourseInfo {
        public String courseName;
        public String coverUrl;
        public String courseId;
        public int index;
        public int lessonCount;
        public int totalCount;
        public int finishedCount;
        public String subjectId;
        public String subjectName;
    }

    public static class StorageKeys {
        public static final String KEY_FINISHED_COURSE = "key_history_finished_course";
        public static final String KEY_FINISHED_COURSE_SUBJECTS = "key_history_finished_course_subjects";
        /**
         * The memory entry under this key is a map from String to Integer. hasHistoryData reads it
         * with the two keys below.
         */
        public static final String KEY_FINISHED_COURSE_COUNT = "key_history_finished_course_count";
        /**
         * These two are keys inside the finished-course count map, not memory-storage keys. A
         * missing value there would fail when it is unboxed to int.
         */
        public static final String KEY_TOTAL_COUNT_COURSE = "key_history_total_count_course";
        public static final String KEY_TOTAL_COUNT_SUBJECT = "key_history_total_count_subject";
    }
}
