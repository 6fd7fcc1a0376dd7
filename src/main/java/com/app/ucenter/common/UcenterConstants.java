/*
 * Shared user-center constants: module labels, a bundle key, mode and action values. It also holds
 * two plain data holders, BabyInfo and CourseInfo.
 */
package com.app.ucenter.common;

import java.util.ArrayList;

public class UcenterConstants {
    public static final String USER_INFO = "用户信息";
    public static final String TOP_MENU = "顶部菜单";
    public static final String MORE_FUNCTIONS = "更多功能";
    public static final String MEMBER_RECOMMEND = "会员推荐";

    public static final String KEY_LAYOUT_ID = "key_layout_id";


    /**
     * 默认
     */
    public static final String DEFAULT_VALUE = "default";
    /**
     * Not final, so any code can change it, and every reader sees the new value.
     */
    public static int defaultMode = 1; //默认模式

    //编辑
    public static final String EDIT_BABY = "edit_baby";
    //添加
    public static final String ADD_BABY = "add_baby";

    //编辑课程
    public static final String EDIT_COURSE = "edit_course";

    /**
     * Mutable profile record of one child. The courses list may be null when it has not been set.
     */
    public static class BabyInfo {
        public String babyId;
        public String babyName;
        public String babyAvatar;
        public String grade;//年级
        public String birthday;
        public int status;
        public String gender;
        public String school;//学校
        public int age;//年龄
        public int studyDays; //学习天数
        public ArrayList<CourseInfo> courses;//课程信息
    }

    /**
     * Mutable record of one course. progress, lessonCount and status are plain ints with no range
     * enforced here.
     */
    public static class CourseInfo {
        public String courseId;
        public String courseName;
        public String courseCover;
        public int progress;//进度
        public int lessonCount;//课程总数
        public int status;//课程状态
    }
}
