/*
 * Holds the shared vocabulary of the course screens: codes for display, filter and status states,
 * keys for the in-memory store, plain data holders that parsers fill from JSON, and the service
 * paths used to build request URLs. None of these types has behavior. The classes are public-field
 * structs, so any code holding one can change it. The cache keys are the only link between a
 * parser that saves data and a request or screen that reads it back.
 */
package com.app.basic.myCourse.model;

import java.util.ArrayList;
import java.util.List;

public class CourseConstants {
	/**
	 * Display modes as plain ints; 0 means nothing is shown, so an int field left at its default
	 * reads as DISPLAY_NONE.
	 */
	public interface CourseDisplayType{
		int DISPLAY_NONE = 0;
		int DISPLAY_LIST = 1;
		int DISPLAY_GRID = 2;
	}
	public interface CourseFilterType{
		String DEFAULT = "default";
		String OVERDUE = "overduel";
	}
	public interface CourseStatus{
		String NORMAL = "normal"; //默认状态
		String FINISHED = "finished"; //单元任务已完成
		String COMPLETED = "completed"; //(完成一项课程）
		String CURRENT = "current"; //当前课程（进行中）
	}
	/**
	 * Keys for the storage manager's memory data. Letter case differs from key to key, so
	 * reference these constants rather than retyping the strings. COURSE_DATA_KEY,
	 * COURSE_CONTENT_DATA_KEY, COURSE_SUBJECT_DATA_KEY and NORMAL_COURSE_SUBJECT_DATA_KEY are read
	 * or written as a Map from page number to list. The request methods treat a non-empty list for
	 * a page as a cache hit.
	 */
	public static class CacheKeys{
		public static final String FINISHED_COURSE_KEY = "key_finished_course";//已完成课程最新一条
		public static final String FINISHED_COURSE_SUBJECTS_KEY = "key_finished_course_subjects";//已完成课程
		public static final String FINISHED_COURSE_COUNT_KEY = "key_finished_course_count";//已完成课程数
		public static final String TOTAL_COURSE_COUNT_KEY = "key_total_count_course";//总课程数
		public static final String TOTAL_SUBJECT_COUNT_KEY = "key_total_count_subject";//总单元数
		public static final String FINISHED_COURSE_CONTENT_DATA_KEY = "KEY_FINISHED_COURSE_CONTENT_DATA";//已完成单元列表
		public static final String FINISHED_COURSE_CONTENT_COUNT_KEY = "KEY_FINISHED_COURSE_CONTENT_COUNT";//已完成单元数
		public static final String FILTER_CHOICES_KEY = "key_filter_choices";//筛选条件
		public static final String FILTER_RESULTS_KEY = "key_filter_results";//筛选结果
		public static final String MEMBER_PACKAGE_DATA_KEY = "KEY_MEMBER_PACKAGE_DATA";//会员套餐
		public static final String MEMBER_BANNER_DATA_KEY = "KEY_MEMBER_BANNER_DATA";//会员banner
		public static final String COURSE_DATA_KEY = "KEY_COURSE_DATA";//所有课程
		public static final String COURSE_TOTAL_COUNT_KEY = "KEY_COURSE_TOTAL_COUNT";//总页数
		public static final String COURSE_CONTENT_DATA_KEY = "KEY_COURSE_CONTENT_DATA";//所有单元-课程单元
		public static final String COURSE_CONTENT_COUNT_KEY = "KEY_COURSE_CONTENT_COUNT";//单元总数
		public static final String COURSE_CONTENT_PAGE_TITLE_KEY = "KEY_COURSE_CONTENT_PAGE_TITLE";//课程title
		public static final String COURSE_SUBJECT_DATA_KEY = "KEY_COURSE_SUBJECT_DATA";//当前课程-主题列表
		public static final String COURSE_SUBJECT_COUNT_KEY = "KEY_COURSE_SUBJECT_COUNT";//当前课程-主题数
		public static final String CURRENT_COURSE_DATA_KEY = "key_current_course_data";//当前课程里面的单独一个课程
		public static final String NORMAL_COURSE_DATA_KEY = "KEY_NORMAL_COURSE_DATA";//全部课程里面每个课程
		public static final String NORMAL_COURSE_SUBJECT_DATA_KEY = "KEY_NORMAL_COURSE_SUBJECT_DATA";//全部课程里面每个课程下面的单元
		public static final String CURRENT_COURSE_CHANGED_KEY = "KEY_CURRENT_COURSE_CHANGED";//当前课程改变了
		public static final String CURRENT_COURSE_EXPIRED_KEY = "KEY_CURRENT_COURSE_EXPIRED";//当前课程过期了
	}
	/**
	 * One entry of the full course list. CourseListParser fills courseSid, the status text and
	 * code, poster, bannerImage, memberInfo, the link fields and totalProcess; the other fields
	 * stay null or 0 after that parser.
	 */
	public static class Course{
		public String courseSid;
		public int totalSubjectCount;
		public int pageNum;
		public String name;
		public String poster;
		public String bannerImage;
		public int totalProcess;
		public String markCode;
		public int totalRewardsByNow;
		public int linkType;
		public String linkValue;
		public int courseStatusCode;
		public String courseStatusText;
		public CourseConstants.MemberInfo memberInfo;
		public int vipType;
		public int courseType;
		public int changeFlag;
		public String lastCourse;
		public String lastCourseSid;
	}
	/**
	 * CourseListParser fills tip from the JSON field tip4TV. It returns an empty instance rather
	 * than null when the JSON object is absent. This type is separate from the library's
	 * AppConstants.MemberInfo used by ContentItem.
	 */
	public static class MemberInfo{
		public String tip;
		public int memberStatus;
		public String code;
	}
	
	public static class CourseSubject{
		public String courseSubjectSid;
		public String productCode;
		public String markCode;
		public int mainSubject;//主题同名 设置为1
		public int subjectStatus;//主题状态
		public int subjectProcess;//主题进度
		public String name;
		public int linkType;
		public String linkValue;
		public String poster;
		public int episode;
		public MemberInfo memberInfo;
	}
	
	public static class CourseBrief{
		public String courseSid;
		public String name;
		public String poster;
		public String bannerImage;
		public String markCode;
		public int courseType;
	}
	
	/**
	 * Unlike Course, this holds totalProcess, totalSubjectCount, pageNum, courseType and vipType
	 * as Strings, so copying values between the two needs parsing or formatting.
	 */
	public static class CourseSubjectDetail{
		public String courseSid;
		public String name;
		public String poster;
		public String bannerImage;
		public String totalProcess;
		public int totalRewards;
		public String totalSubjectCount;
		public String pageNum;

		public String courseType;
		public String vipType;
		public int changeFlag;
		public String lastCourse;
	}
	
	/**
	 * A three-level filter tree: a result has groups and each group has options, with every level
	 * carrying a display name and a code. The list fields are null until assigned.
	 */
	public static class FilterResult{
		public String name;
		public String code;
		
		public ArrayList<FilterGroup> groups;
		public static class FilterGroup{
			public String name;
			public String code;
			
			public ArrayList<FilterOption> options;
			public static class FilterOption{
				public String name;
				public String code;
			}
		}
	}
	
	public static class FilterChoice{
		public String name;
		public String code;
	}
	
	/**
	 * One entry of a course content page, built by CourseContentParser. markCode starts as the
	 * item's own value and is replaced by the matching member entry's markCode when a product code
	 * is selected; productCode stays null when no member entry matches.
	 */
	public static class ContentItem{
		public String title;
		public int linkType;
		public String linkValue;
		public String contentType;
		public boolean isTodayTask;
		public String imgUrl;
		public int status;
		public String flag;
		public String flagOri;
		public String markCode;
		public String productCode;//本次请求选中的商品
		public List<com.lib.app.model.AppConstants.MemberInfo> memberInfos;
		public int progress;
		public String subjectCount;
	}
	
	public static class CourseDetailData{
		public ArrayList<ContentItem> contents;
		public com.lib.app.model.AppConstants.ExtraInfo summary;
	}
	
	/**系列主题和课程的状态*/
	public interface CourseStateCode{
		/**
		 * The value -1 keeps the unknown state apart from 0, the default of an unset int field.
		 */
		int STATE_UNKNOWN = -1; //状态未知
		int STATE_NONE = 0;//没有进度条 没对号 没大范围进度条
		int STATE_ACTIVE = 1;//有进度条 没对号 没大范围进度条
		int STATE_DONE = 2;//是全勾 没进度条
	}
	
	public static final int PAGE_SIZE = 50;

	public static final String BASE_URL = "http://course-center.example";
	/**
	 * Each service path comes as a pair, a plain path and one prefixed with /security.
	 * CourseHttpRequest picks the /security form when the account is logged in and joins the path
	 * to the "uc" domain.
	 */
	public static final String CURRENT_COURSE_PATH = "/kidsEdu/userCenter/course/currentCourse";
	public static final String CURRENT_COURSE_SECURITY_PATH = "/security/kidsEdu/userCenter/course/currentCourse";
	public static final String COMPLETED_COURSES_PATH = "/kidsEdu/userCenter/course/completedCourses";//"自课程上线以来已完成课程列表"
	public static final String COMPLETED_COURSES_SECURITY_PATH = "/security/kidsEdu/userCenter/course/completedCourses";
	public static final String COMPLETED_SUBJECT_DETAIL_PATH = "/kidsEdu/userCenter/course/completedSubjectDetail";//"已完成课程主题明细列表"
	public static final String COMPLETED_SUBJECT_DETAIL_SECURITY_PATH = "/security/kidsEdu/userCenter/course/completedSubjectDetail";
	public static final String TAGS_PATH = "/kidsEdu/userCenter/course/getTags";
	public static final String TAGS_SECURITY_PATH = "/security/kidsEdu/userCenter/course/getTags";
	public static final String FILTERS_PATH = "/kidsEdu/userCenter/course/getFilters";
	public static final String FILTERS_SECURITY_PATH = "/security/kidsEdu/userCenter/course/getFilters";

	//首页
	public static final String FILTER_STYLE_NAME = "FILTER_STYLE";
	public static final String DEFAULT_STYLE_NAME = "DEFAULT_STYLE";
	public static final String SITE_FILTER_PAGE = "site_filter";//筛选页面
	public static final String SITE_COURSE_ALL_PAGE = "site_course_all";//全部课程页面
	public static final String SITE_COURSE_CURRENT_PAGE = "site_course_curr";//当前课程页面
	public static final String SITE_COURSE_PACKAGE_PAGE = "site_course_package";//会员套餐页面
	public static final String SITE_COURSE_COMPLETED_PAGE = "site_course_done";//已完成课程页面
}
