/*
 * Names the three ad-handling modes that AdUtils.isSupport checks.
 */
package com.belravex.videoParser.ad;

/**
 * 广告处理策略
 * <li>NORMAL: 		开关不干预</li>
 * <li>PARSE: 		只处理解析层广告</li>
 * <li>SKIP: 		只处理sdk输出广告开关</li>
 */
public enum AdPolicy {
	NORMAL,
	PARSE,
	SKIP
}
