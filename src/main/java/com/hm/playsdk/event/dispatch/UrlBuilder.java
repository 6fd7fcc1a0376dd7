/*
 * Turns a service name into a bracketed URL placeholder, with the known service names kept as
 * string constants in ServiceNames.
 */
package com.hm.playsdk.event.dispatch;

public class UrlBuilder {
    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * referenced as ServiceNames.vod and so on.
     */
    public interface ServiceNames {
        String member = "member";
        String user = "u";
        String uc = "uc";
        String account = "account";
        String tvVideo = "tv.video";
        String down = "down";
        String pic = "pic";
        String weixin = "weixin";
        String media = "media";
        String filter = "filter";
        String rec = "rec";
        String api = "api";
        String vod = "vod";
        String appLog = "applog";
        String tvLog = "tvlog";
        String bus = "bus";
        String kids = "kids";
        String ibs = "ibs";
        String parse = "parse";
        String multiScreen = "multi-screen";
        String vodUc = "voduc";
        String appStore = "appstore";
        String search = "search";
        String sports = "sports";
        String ms = "ms";
        String passport = "passport";
        String accountUc ="accountuc";
    }


    public static String buildUrl(String service) {
        return service != null ? "http://[" + service + "]" : "http://+[]";
    }

}
