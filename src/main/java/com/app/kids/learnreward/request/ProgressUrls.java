/*
 * Progress-total endpoint paths: one for signed-out users, one under a security prefix for
 * signed-in users.
 */
package com.app.kids.learnreward.request;

public class ProgressUrls {
    /**
     * 未登录时请求接口
     */
    public static final String kidsProgressUrl = "/kidsEdu/userCenter/progressTotalInfo";

    /**
     * 登录后的请求接口
     */
    public static final String securityProgressUrl = "/security/kidsEdu/userCenter/progressTotalInfo";
}
