/*
 * Codes for dispatcher queries; 100001 to 100003 match WebPlayJsInterface.getPlayInfo called with
 * ids 1 to 3, since it adds 100000.
 */
package com.app.web.home.constant;

/**
 * @Title: 状态代码
 * 
 * @Description: 状态代码
 */
public interface WebStatusCodes {
	int STATUS_1 = 1;
	int STATUS_2 = 2;
	int STATUS_3 = 3;
	int STATUS_4 = 4;
	int STATUS_6 = 6;
	int STATUS_7 = 7;
	int STATUS_9 = 9;
	int STATUS_12 = 12;
	int STATUS_13 = 13;
	int STATUS_14 = 14;
	int STATUS_15 = 15;
	int STATUS_19 = 19;
	int STATUS_20 = 20;
	int STATUS_21 = 21;
	int STATUS_22 = 22;
	int STATUS_100001 = 100001;
	int STATUS_100002 = 100002;
	int STATUS_100003 = 100003;
}
