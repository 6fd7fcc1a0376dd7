/*
 * Starts as a hidden-domain GET over http with no domain and an empty resource. One instance is
 * reused across DomainClient's retry, which changes only extraDomain.
 */
package com.dradavex.client.net;

import java.net.URI;
import java.util.Map;

/**
 * One request: scheme + domain + resource. A hidden-domain request names its domain by key and
 * DomainClient fills in the domain (extraDomain); a visible one carries its own, from
 * parseVisiableUrl.
 */
public class RequestInfo {
    private String method = "get";
    private String scheme = "http://";
    private String domainKey;
    private String extraDomain;
    private String resource = "";
    private boolean visibleDomain = false;
    /**
     * These stay null unless set, and this class never reads them.
     */
    private Map<String, String> params;
    private Map<String, String> headParams;

    /**
     * Takes the domain from a full URL, e.g. "http://host/a?b=1" gives scheme "http://", domain
     * "host" and resource "/a?b=1".
     */
    public void parseVisiableUrl(String url) {
        // The flag is set before parsing and stays set even if parsing fails. A caller that wants
        // the getter's domain must set it back to false, as BiConfigFetcher does.
        visibleDomain = true;
        try {
            URI uri = new URI(url);
            scheme = uri.getScheme() + "://";
            extraDomain = uri.getRawAuthority();
            // The resource is cut from the raw input by length, so it keeps the original text,
            // query included.
            resource = url.substring(scheme.length() + extraDomain.length());
        } catch (Exception e) {
            // Example: "host/a" has no scheme, so getScheme is null, getRawAuthority is null and
            // its length throws. The whole string then becomes the resource, with an empty scheme
            // and domain.
            scheme = "";
            extraDomain = "";
            resource = url;
        }
    }

    /** scheme + domain + resource; null while a hidden-domain request has no domain yet. */
    public String getRequestUrl() {
        // After a failed parse extraDomain is empty, not null, so the raw URL is still returned.
        if (extraDomain == null) {
            return null;
        }
        return scheme + extraDomain + resource;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getDomainKey() {
        return domainKey;
    }

    public void setDomainKey(String domainKey) {
        this.domainKey = domainKey;
    }

    public String getExtraDomain() {
        return extraDomain;
    }

    public void setExtraDomain(String extraDomain) {
        this.extraDomain = extraDomain;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public boolean isVisibleDomain() {
        return visibleDomain;
    }

    public void setVisibleDomain(boolean visibleDomain) {
        this.visibleDomain = visibleDomain;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getHeadParams() {
        return headParams;
    }

    public void setHeadParams(Map<String, String> headParams) {
        this.headParams = headParams;
    }
}
