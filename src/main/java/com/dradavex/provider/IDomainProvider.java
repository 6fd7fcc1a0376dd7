package com.dradavex.provider;

/**
 * The string returned is the url the server gives back for a protected url.
 */
public interface IDomainProvider {
    /**
     * 提供得到url的方法
     *
     * @param urlString 需要给予域名保护的url
     * @return 服务器返回的url
     */
    String get(String urlString);

    /**
     * 提供得到url的方法
     *
     * @param urlString     需要给予域名保护的url
     * @param requestMethod 请求方法，接收post或者get或者其他
     * @param timeout  超时时间
     * @return 服务器返回的url
     */
    String get(String urlString, String requestMethod, int timeout);

}
