/*
 * Plain holders for the personal center's parsed data, with public fields and no logic. A
 * PersonalCenterResult carries its current CourseInfo, a course list and a BabyInfo, and a
 * CourseInfo carries its CourseSubject lists; CourseRecommendResult and MemberBanner stand alone.
 * Every class is Serializable and its lists are typed ArrayList, so a whole result can be
 * serialized, and any field added later must also be serializable or writing the object fails.
 * None declares a serialVersionUID, so changing a class's fields changes its computed id, and data
 * serialized before the change no longer reads back.
 */
package com.app.ucenter.personalCenter.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The baby center, course recommendation and member banner data, as their parsers fill them and
 * keep them in memory storage.
 */
public class PersonalCenterData {

    /**
     * A course of the baby center or of a recommendation.
     */
    public static class CourseInfo implements Serializable {
        public String courseSid;
        public String name;
        public String poster;
        public String suitableAge;
        public String ageRegion;
        public String introduction;
        public String briefIntroduction;
        public String learningTask;
        public String target;
        public String productCode;
        public String markCode;
        public String courseStatusText;
        public int courseStatusCode;
        public int status;
        public int weight;
        public int recCourse;
        public int vipType;
        /**
         * Two separate CourseSubject lists; nothing in this class fills them or keeps them in
         * step.
         */
        public ArrayList<CourseSubject> subjects;
        public ArrayList<CourseSubject> subjectList;
        public String keyword;
    }

    /**
     * The baby center summary ("key_personal_center_result"): userType "0" is a guest.
     */
    public static class PersonalCenterResult implements Serializable {
        /**
         * Held as text, so the guest value is the string "0", not a number.
         */
        public String userType;
        public int hasTasks;
        public int rewardTotal;
        public int finishedContentsTotal;
        public String currentCourse;
        /**
         * Kept beside currentCourse, which holds only a string; nothing here keeps the two in
         * agreement.
         */
        public CourseInfo currentCourseInfo;
        public ArrayList<CourseInfo> courseList;
        public BabyInfo babyInfo;
    }

    /**
     * The courses recommended for the baby's age ("key_course_recommend_result").
     */
    public static class CourseRecommendResult implements Serializable {
        public String age;
        public String ageLimit;
        public int overage;
        public int hasSuitableCourses;
        /**
         * The only field here with a default: it starts empty, while every other string stays null
         * until a parser sets it.
         */
        public String babyName = "";
        public ArrayList<CourseInfo> courseList;
    }

    /**
     * A subject of a course.
     */
    public static class CourseSubject implements Serializable {
        public String courseSubjectSid;
        public String name;
        public String poster;
        public String introduction;
        public String briefIntroduction;
        public int mainSubject;
        public int status;
        public int weight;
    }

    /**
     * A member recommendation banner ("key_member_recommend").
     */
    public static class MemberBanner implements Serializable {
        public String bannerCode;
        public String pic;
        public String tag;
        public String title;
        public String subTitle;
        public int redirectType;
        public String memberName;
        public String memberCode;
        public String memberChannel;
        public String sid;
        public String memberEffective;
        public String statusDesc;
        public int linkType;
        public String linkValue;
        public String price;
        public String unit;
        public String act;
        public String alternateSubTitle;
        public String alternateSubTitleFlag;
    }

    /**
     * The logged-in account's current baby.
     */
    public static class BabyInfo implements Serializable {
        public String id;
        public String name;
        public String age;
        public String avatarUrl;
        public String birthday;
    }
}
