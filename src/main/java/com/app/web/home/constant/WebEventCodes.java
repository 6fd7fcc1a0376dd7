/*
 * Codes for dispatcher events: small values go straight through WebAppJsInterface.execCommonEvent,
 * and values from 100001 match WebPlayJsInterface.execPlayEvent, which adds 100000 to the script's
 * id, so script id 100 gives 100100.
 */
package com.app.web.home.constant;

/**
 * @Title: 事件代码
 * @Description: 事件代码
 */
public interface WebEventCodes {
	int EVENT_1 = 1;
	int EVENT_2 = 2;
	int EVENT_3 = 3;
	int EVENT_4 = 4;
	int EVENT_1001 = 1001;
	int EVENT_1003 = 1003;
	int EVENT_1004 = 1004;
	int EVENT_1005 = 1005;
	int EVENT_1006 = 1006;
	int EVENT_1007 = 1007;
	int EVENT_1008 = 1008;
	int EVENT_1009 = 1009;
	int EVENT_1010 = 1010;
	int EVENT_1011 = 1011;
	//JS-播放事件
	int EVENT_100001 = 100001;
	int EVENT_100002 = 100002;
	int EVENT_100003 = 100003;
	int EVENT_100004 = 100004;
	int EVENT_100005 = 100005;
	int EVENT_100006 = 100006;
	int EVENT_100007 = 100007;
	int EVENT_100008 = 100008;
	int EVENT_100100 = 100100;
}
