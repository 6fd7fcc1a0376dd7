/*
 * Keeps cookies in an in-memory list and rewrites the whole list to preferences after every
 * change; the constructor reloads it. Each saved line is name=value, then "; ", then the domain.
 * Reads go through getCookies, which filters out expired cookies without removing them from the
 * list or from storage. Without an app context prefs() is null, so the store starts empty and
 * keeps changes in memory only.
 */
package com.tencent.adcore.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.adcore.utility.AdCoreUtils;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad requests' cookies, kept across starts in the app's preferences ("name=value; domain"
 * lines); expired cookies are dropped when read.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "tad_cookie_store";
    private final List<HttpCookie> cookies = new ArrayList<HttpCookie>();

    public PersistentCookieStore() {
        SharedPreferences sp = prefs();
        if (sp != null) {
            for (String line : sp.getString("cookies", "").split("\n")) {
                // The last "; " is taken so that the domain, written last, is split off even when
                // the value holds "; ".
                int sep = line.lastIndexOf("; ");
                // No separator (-1), or one at the very start (0), means a line without a name, so
                // it is skipped.
                if (sep <= 0) {
                    continue;
                }
                try {
                    // Only name and value are stored, so reloaded cookies have no expiry and
                    // hasExpired stays false for them.
                    for (HttpCookie c : HttpCookie.parse(line.substring(0, sep))) {
                        c.setDomain(line.substring(sep + 2));
                        cookies.add(c);
                    }
                } catch (IllegalArgumentException ignored) {
                    // a bad line is dropped
                }
            }
        }
    }

    private static SharedPreferences prefs() {
        Context context = AdCoreUtils.appContext;
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void save() {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (HttpCookie c : cookies) {
            sb.append(c.getName()).append('=').append(c.getValue()).append("; ").append(c.getDomain()).append('\n');
        }
        sp.edit().putString("cookies", sb.toString()).apply();
    }

    private static String domainOf(URI uri, HttpCookie cookie) {
        // A cookie's own domain wins; otherwise the request host is used, or "" when there is no
        // uri.
        return cookie.getDomain() != null ? cookie.getDomain() : uri == null ? "" : uri.getHost();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        cookie.setDomain(domainOf(uri, cookie));
        // Removing first means a cookie with the same name and domain is replaced, not duplicated.
        remove(uri, cookie);
        cookies.add(cookie);
        save();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> out = new ArrayList<HttpCookie>();
        String host = uri == null ? null : uri.getHost();
        for (HttpCookie c : getCookies()) {
            // A null uri or host returns every live cookie; otherwise a cookie matches by the
            // domain rule or when its domain equals the host exactly.
            if (host == null || HttpCookie.domainMatches(c.getDomain(), host) || host.equals(c.getDomain())) {
                out.add(c);
            }
        }
        return out;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> live = new ArrayList<HttpCookie>();
        for (HttpCookie c : cookies) {
            if (!c.hasExpired()) {
                live.add(c);
            }
        }
        return live;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> uris = new ArrayList<URI>();
        for (HttpCookie c : cookies) {
            try {
                // A domain that the URI constructor rejects is skipped, so the list can be shorter
                // than the cookie count.
                uris.add(new URI("http", c.getDomain(), "/", null));
            } catch (Exception ignored) {
                // skipped
            }
        }
        return uris;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        for (int i = 0; i < cookies.size(); i++) {
            HttpCookie c = cookies.get(i);
            // String.valueOf makes two null domains compare equal instead of throwing; only the
            // first match is removed and saved.
            if (c.getName().equals(cookie.getName()) && String.valueOf(c.getDomain()).equals(String.valueOf(domainOf(uri, cookie)))) {
                cookies.remove(i);
                save();
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean had = !cookies.isEmpty();
        cookies.clear();
        save();
        return had;
    }

    public void clearAll() {
        removeAll();
    }

    /** "a=1; b=2" of every cookie that has not expired. */
    public synchronized String toCookieString() {
        StringBuilder sb = new StringBuilder();
        for (HttpCookie c : getCookies()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(c.getName()).append('=').append(c.getValue());
        }
        return sb.toString();
    }
}
