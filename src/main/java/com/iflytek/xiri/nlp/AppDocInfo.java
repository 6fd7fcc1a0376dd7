/*
 * Package-private holder of two public string fields.
 */
package com.iflytek.xiri.nlp;

class AppDocInfo {

	public String mNameSrc;
	public String mAppName;


}
