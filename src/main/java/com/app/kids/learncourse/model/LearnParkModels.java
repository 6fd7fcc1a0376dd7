/*
 * Groups the learning-park data holders together with the memory-cache key names that the park
 * parsers write under. CourseBanner extends SubjectInfo, so a course banner also carries a subject
 * sid and name. SubjectItem extends ContentTag in the same way.
 */
package com.app.kids.learncourse.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LearnParkModels {

    public static class CourseBanner extends SubjectInfo {
        public String courseSid;
        public String layoutPositionCode;
        public String imageUrl;
    }

    public static class SubjectItem extends ContentTag {
        public String subjectName;
        public String subjectSid;
        public int ageBegin;
        public int ageEnd;
    }

    /**
     * SOURCE retention drops the annotation itself at compile time, but the string constants
     * remain usable as LearnParkCacheKeys.X.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LearnParkCacheKeys {
        String LIST_INFO_KEY = "KEY_NEW_LEARN_PARK_LIST_INFO";
        String LIST_PROGRESS_KEY = "KEY_NEW_LEARN_PARK_LIST_PROG";
        String COURSE_DATA_KEY = "KEY_NEW_LEARN_PARK_COURSE_DATA";
        String COURSE_SUBJECT_LIST_KEY = "KEY_NEW_LEARN_PARK_COURSE_SUBJECT_LIST_DATA";
        String VIP_DATA_KEY = "KEY_NEW_LEARN_PARK_VIP_DATA";
    }
}
