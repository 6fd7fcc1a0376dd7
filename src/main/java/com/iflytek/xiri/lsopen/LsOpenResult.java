/*
 * Plain holder of three public string fields, each null until assigned.
 */
package com.iflytek.xiri.lsopen;

public class LsOpenResult {

	public String key;
	public String value;
	public String value_key;
   
}
