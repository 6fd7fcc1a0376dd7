package com.tencent.ktsdk.main.plugupdate;

/**
 * 插件版本/shell版本管理类
 * 客户端剥离插件的时候需要修改对应的值
 */
public class ShellVersionMng {
	/**
	 * 接入方客户端版本号
	 */
	public static final String Shell_Version_name = "3.3.0.4";

	/**
	 * 接入方客户端版本号
	 */
	public static final int Shell_Version_Code = 1304;
}
