package com.app.basic.memberSubDetail;

/**
 * 会员课详情页的常量。
 */
public class MemberSubDetailConstants {
	
	/** 显示切换课程的对话框。 */
	public static final int ACTION_SHOW_CHANGE_DIALOG = 1;
	/** 课程切换的结果。 */
	public static final int ACTION_COURSE_CHANGED = 2;
	/** 重新显示页面。 */
	public static final int ACTION_RELOAD_VIEWS = -10;

}
