/*
 * Holds one process-wide CookieManager backed by a PersistentCookieStore and offers lookups and
 * clearing on it. The instance is a lazily created holder singleton. initCookieManager must run
 * first: it creates the manager, accepts all cookies and installs it as the default CookieHandler,
 * so HttpURLConnection requests share it. Before that, most methods return null or an empty
 * string.
 */
package com.tencent.adcore.service;

import com.tencent.adcore.network.PersistentCookieStore;
import com.tencent.adcore.utility.AdLog;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * cookie管理
 */
public class AdCookieManager
{
    private CookieManager cookieManager = null;

    private AdCookieManager()
    {
    }

    private static class InstanceHolder
    {
        private static AdCookieManager instance = new AdCookieManager();
    }

    public static AdCookieManager getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * init cookie manager if not init
     */
    public synchronized void initCookieManager()
    {
        // Repeat calls do nothing, so the default CookieHandler is set only once.
        if (cookieManager == null)
        {
            cookieManager = new CookieManager(new PersistentCookieStore(),
                    CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookieManager);
        }
    }

    public CookieManager getCookieManager()
    {
        return cookieManager;
    }

    /**
     * @return all cookies by url
     */
    public synchronized List<HttpCookie> getCookies(URI uri)
    {
        // Returns null when the manager is not yet created or uri is null.
        if (cookieManager != null && uri != null)
        {
            CookieStore cookieStore = cookieManager.getCookieStore();
            return cookieStore.get(uri);
        }
        return null;
    }

    /**
     * clear cookies
     */
    public synchronized void clearCookies()
    {
        if (cookieManager != null)
        {
            CookieStore cookieStore = cookieManager.getCookieStore();
            if (cookieStore != null)
            {
                // The cast holds because initCookieManager always builds the store as a
                // PersistentCookieStore.
                PersistentCookieStore persistentCookieStore = (PersistentCookieStore) cookieStore;
                persistentCookieStore.clearAll();
            }
        }
    }

    /**
     * Needs initCookieManager to have run. Joins name=value pairs, each followed by a semicolon:
     * cookies a=1 and b=2 give "a=1;b=2;".
     */
    public String getCookieString(URI uri)
    {
        AdLog.info("AdCoreCookie", "getCookie start: " + uri);
        CookieStore cookieStore = cookieManager.getCookieStore();
        List<HttpCookie> cookies = cookieStore.get(uri);

        AdLog.info("AdCoreCookie", "getCookie cookies.size:" + cookies.size());

        StringBuilder cookieSb = new StringBuilder();

        for (HttpCookie cookie : cookies)
        {
            cookieSb.append(cookie.getName()).append("=");
            cookieSb.append(cookie.getValue()).append(";");
        }

        String s = cookieSb.toString();

        AdLog.info("AdCoreCookie", "getCookie end:" + s);
        return s;
    }

    public String getCookiesAsString()
    {
        // Returns an empty string when not yet created or when the store is of another type;
        // otherwise the formatting is left to PersistentCookieStore.toCookieString.
        if(cookieManager == null)
        {
            return "";
        }
        CookieStore cookieStore = cookieManager.getCookieStore();
        if(cookieStore == null || !(cookieStore instanceof PersistentCookieStore))    {
            return "";
        }
        PersistentCookieStore persistentCookieStore = (PersistentCookieStore) cookieStore;
        return persistentCookieStore.toCookieString();
    }

}
