/*
 * Process-wide holder, created lazily, that chooses the authorization flow for a video source and
 * keeps a domain map. getAuth builds a new Auth on each call, so no Auth state carries over
 * between plays.
 */
package com.belravex.prepare.auth;

import java.util.HashMap;
import java.util.Map;

public class AuthTokenManager {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built manager.
     */
    private static volatile AuthTokenManager manager = null;

    /**
     * 防止直接创建对象
     */
    private AuthTokenManager() {

    }

    private Map<String,String> domainMap = new HashMap<String,String>();
    
    public Map<String, String> getDomainMap() {
        return domainMap;
    }

    /**
     * Replaces the map reference; getDomainMap hands out that same live map.
     */
    public void setDomainMap(Map<String, String> domainMap) {
        this.domainMap = domainMap;
    }

    public static AuthTokenManager getInstance() {
        if (manager == null) {
            synchronized (AuthTokenManager.class) {
                if (manager == null) {
                    manager = new AuthTokenManager();
                }
            }
        }
        return manager;
    }

    /**
     * 根据视频来源取得鉴权流程：腾讯来源返回null，不鉴权；其他来源使用MoreTV鉴权
     * 
     * @param url
     *            视频来源
     */

    public Auth getAuth(String url) {

        Auth auth = null;
        // A plain, case-sensitive substring test: a source containing either substring anywhere
        // skips authorization, and a null source throws.
        if (url.contains("tencent") || url.contains("qq")) { // 腾讯视频不鉴权
            auth = null;
        } else {// 默认MoreTV鉴权
            auth = AuthTokenFactory.createAuth(Auth.AUTH_MORETV);
        }
        return auth;

    }

}
