/*
 * Produces a JSON host configuration string for a grant tag. The tag selects one of five private
 * builder methods. Each builder fills a fresh JSONObject with up to three sections,
 * player_host_config, httpproxy_config and ckey_config, holding default host URLs, bare host
 * names, paths and ports. mergeConfigHosts then reads the "player_sdk_config" entry from
 * CommonConfigManager and copies its string entries over the matching default sections before
 * serializing the result. Every method is static and the class has no fields, so each call builds
 * and changes only its own objects.
 */
package com.tencent.ktsdk.report;

import android.text.TextUtils;

import com.tencent.ktsdk.common.log.TVCommonLog;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Holds only static helpers; getHostByGrantTag is the single public entry point, and every builder
 * result passes through mergeConfigHosts before it is returned.
 */
public class HostConfigBuilder {

    // 根据不同渠道，返回不同隐藏域名
    public static String getHostByGrantTag(String grantTag) {
        // Matching is case-insensitive, and tags in the same condition share one builder, so
        // "Cibn" and "CIBNTV" yield the same document. A null tag makes every equalsIgnoreCase
        // call return false. It therefore falls to the final else and gets the same default
        // document as the "SARFT" tag. The result is empty only when mergeConfigHosts receives a
        // null object.
        TVCommonLog.i("HostHideConfig", "getHostConfig, grantTag: " + grantTag);
        // This starting value never reaches the caller, because every branch below assigns config.
        String config = "";

        // Conditions are tested top to bottom and use distinct tag strings, so at most one branch
        // matches and exactly one builder runs per call.
        if ("cibntv".equalsIgnoreCase(grantTag) || "cibn".equalsIgnoreCase(grantTag)) {
            // Example: grantTag "cibn" fails the first equalsIgnoreCase, passes the second, builds
            // the three-section default document and returns it merged with any remote overrides.
            config = mergeConfigHosts(buildCIBNTVHost());
        } else if ("snm".equalsIgnoreCase(grantTag)) {
            config = mergeConfigHosts(buildSNMHost());
        } else if ("ICNTV".equalsIgnoreCase(grantTag) || "CNTV".equalsIgnoreCase(grantTag)) {
            config = mergeConfigHosts(buildICNTVHost());
        } else if ("GITV".equalsIgnoreCase(grantTag) || "CNR".equalsIgnoreCase(grantTag)) {
            config = mergeConfigHosts(buildGITVHost());
        } else if ("SARFT".equalsIgnoreCase(grantTag)) {
            config = mergeConfigHosts(buildSarftHost());
        } else {
            // Unrecognised tags, including an empty string, reuse the builder of the explicit
            // "SARFT" branch above; the two branches produce identical output.
            config = mergeConfigHosts(buildSarftHost());
        }

        return config;
    }

    /**
     * Copies remote overrides onto a freshly built default document and serializes it. jsonObject
     * is changed in place. getHostByGrantTag passes a new object from a builder on each call, so
     * the changes never carry over into later calls. Only the three named sections are merged, so
     * any other top-level entry in the remote config is ignored. A section is merged only when the
     * default document already contains it.
     */
    private static String mergeConfigHosts(JSONObject jsonObject) {
        // Every builder method returns a non-null object, even after an exception. This guard
        // therefore only affects other callers, which get "" rather than "{}".
        if (jsonObject == null) {
            TVCommonLog.e("HostHideConfig", "addConfigHost, jsonObject is null.");
            return "";
        }

        String config = "";
        // The remote value is treated as a JSON object string. It is requested on every call
        // rather than kept here, so a changed value affects the next lookup.
        String sdkCfg = CommonConfigManager.getConfig("player_sdk_config");
        TVCommonLog.i("HostHideConfig", "addConfigHost, sdkCfg: " + sdkCfg);

        // TextUtils.isEmpty treats both null and "" as empty, so without a remote config the
        // builder defaults are serialized unchanged.
        if (TextUtils.isEmpty(sdkCfg)) {
            config = jsonObject.toString();
        } else {
            try {
                // A string that is not valid JSON throws at this point and goes to the catch
                // below. The defaults are then serialized without any override.
                JSONObject jsonObj = new JSONObject(sdkCfg);
                // 设置player_host_config
                if (sdkCfg.contains("player_host_config")) {
                    // The contains test above is a plain substring check on the raw text, so it
                    // also passes when the name appears elsewhere in the string. optJSONObject
                    // returns null when there is no top-level object stored under this name.
                    JSONObject playerHostJson = jsonObj.optJSONObject("player_host_config");
                    // Keys are visited in the iteration order of the remote object. Each override
                    // is written straight into the default section, so a later key never depends
                    // on an earlier one.
                    Iterator<String> keys = playerHostJson.keys();

                    // This is the default section that receives the overrides. It is null only
                    // when the chosen builder did not create this section; then the remote entries
                    // for it are not applied.
                    JSONObject playerConfigJson = jsonObject.optJSONObject("player_host_config");

                    if (playerConfigJson != null) {
                        while (keys.hasNext()) {
                            String key = keys.next().toString();
                            // On Android, getString returns a non-string value as text. A numeric
                            // override is therefore written back as a string, not as a number.
                            String value = playerHostJson.getString(key);
                            // An empty value is skipped, so the default for that key survives. A
                            // key the defaults lack is added as a new entry. Example: overrides
                            // {"vkey_cgi_host":"", "extra":"x"} keep the built vkey_cgi_host and
                            // add "extra" with value "x".
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                playerConfigJson.put(key, value);
                            }
                            // Logged for every visited key, including skipped empty ones, so the
                            // log shows the full remote section.
                            TVCommonLog.i("HostHideConfig", "player_host_config, key: " + key + ", value: " + value);
                        }
                    }
                }

                // 设置httpproxy_config
                if (sdkCfg.contains("httpproxy_config")) {
                    // Same merge pattern as the player section, applied to the proxy defaults.
                    // Entries of the same name in the two sections are separate, so overriding one
                    // leaves the other unchanged.
                    JSONObject httpProxyJson = jsonObj.optJSONObject("httpproxy_config");
                    Iterator<String> keys = httpProxyJson.keys();
                    // The proxy section is built by every builder, so for a well-formed remote
                    // object this lookup is non-null for every tag.
                    JSONObject httpProxyJsonConfig = jsonObject.optJSONObject("httpproxy_config");
                    if (httpProxyJsonConfig != null) {
                        while (keys.hasNext()) {
                            String key = keys.next().toString();
                            String value = httpProxyJson.getString(key);
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                // As in the player loop, put replaces the default or adds a new
                                // key, and the value is always stored as text.
                                httpProxyJsonConfig.put(key, value);
                            }
                            TVCommonLog.i("HostHideConfig", "httpproxy_config, key: " + key + ", value: " + value);
                        }
                    }
                }

                // 设置ckey_config
                if (sdkCfg.contains("ckey_config")) {
                    // Merged last, so exceptions in the two earlier sections stop the method
                    // before it reaches this one.
                    JSONObject ckeyJson = jsonObj.optJSONObject("ckey_config");
                    Iterator<String> keys = ckeyJson.keys();

                    // buildICNTVHost and buildGITVHost create no ckey_config section. For their
                    // tags this is null and every ckey override is dropped.
                    JSONObject ckeyJsonConfig = jsonObject.optJSONObject("ckey_config");
                    if (ckeyJsonConfig != null) {
                        while (keys.hasNext()) {
                            String key = keys.next().toString();
                            String value = ckeyJson.getString(key);
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                // A port override arrives here as text via getString, while the
                                // built defaults hold the ports as ints, so the stored type
                                // depends on whether an override was applied.
                                ckeyJsonConfig.put(key, value);
                            }
                            TVCommonLog.i("HostHideConfig", "ckey_config, key: " + key + ", value: " + value);
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception from parsing or merging ends the merge at that point. Overrides
                // already put stay in jsonObject, and the method still falls through to
                // serialization.
                TVCommonLog.e("HostHideConfig", "addConfigHost, setting config host ex: " + ex.toString());
            }

            // Runs whether or not the merge completed, so the caller always gets the defaults plus
            // whatever overrides were applied before a failure.
            config = jsonObject.toString();
        }

        return config;
    }

    /**
     * Builds the three-section default document for the first tag condition. JSONObject.put
     * declares the checked JSONException, which is why the body sits in a try. The sections are
     * attached to the outer object only after all three are filled. A failure partway therefore
     * returns an empty object rather than a partly filled one.
     */
    private static JSONObject buildCIBNTVHost() {
        JSONObject jsonObjectBuilder = new JSONObject();

        try {
            // Most service keys come in pairs, a primary and a _bk entry. update_host holds a bare
            // host name while update_host_path holds only the path and query string, so a consumer
            // has to join the two.
            JSONObject playerHostConfig = new JSONObject();
            playerHostConfig.put("time_cgi_host", "http://vv.play.partner-one.example/checktime");
            playerHostConfig.put("time_cgi_host_bk", "http://bkvv.play.partner-one.example/checktime");
            playerHostConfig.put("vinfo_cgi_host", "http://vv.play.partner-one.example/getvinfo");
            playerHostConfig.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-one.example/getvinfo");
            playerHostConfig.put("vkey_cgi_host", "http://vv.play.partner-one.example/getvkey");
            playerHostConfig.put("vkey_cgi_host_bk", "http://bkvv.play.partner-one.example/getvkey");
            playerHostConfig.put("ad_config_cgi_host", "http://mcgi.play.partner-one.example/commdatav2");
            playerHostConfig.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-one.example/getmfomat");
            playerHostConfig.put("zb_cgi_host", "http://tv.partner-one.example/openqq/info.zb/");
            playerHostConfig.put("zb_cgi_host_bk", "http://tv.partner-one.example/openqq/info.zb/");
            playerHostConfig.put("mdevstat_address", "mdevstat.conn.partner-one.example");
            playerHostConfig.put("mdevstat_address_bk", "bkmdevstat.conn.partner-one.example");
            playerHostConfig.put("update_host", "mcgi.play.partner-one.example");
            playerHostConfig.put("update_host_path", "/commdatav2?cmd=51");
            playerHostConfig.put("ad_host", "partner-one.example");
            playerHostConfig.put("mta_host", "mtrace.play.partner-one.example");
            playerHostConfig.put("boss_host", "btrace.play.partner-one.example");
            playerHostConfig.put("open_vinfo_cgi_host", "http://tv.partner-one.example/openqq/getvinfo");

            // The proxy section repeats several player keys with its own values. It adds
            // transfer-related addresses (tpt, redirect, stun, punch, uptest, video_dispatch) plus
            // config_server_host and prepush_query_host. These keys exist only here.
            JSONObject httpProxyConfig = new JSONObject();
            httpProxyConfig.put("time_cgi_host", "http://vv.play.partner-one.example/checktime");
            httpProxyConfig.put("time_cgi_host_bk", "http://vv.play.partner-one.example/checktime");
            httpProxyConfig.put("vkey_cgi_host", "http://vv.play.partner-one.example/getvkey");
            httpProxyConfig.put("vkey_cgi_host_bk", "http://vv.play.partner-one.example/getvkey");
            httpProxyConfig.put("bkey_cgi_host", "http://vv.play.partner-one.example/getvbkey");
            httpProxyConfig.put("bkey_cgi_host_bk", "http://vv.play.partner-one.example/getvbkey");
            httpProxyConfig.put("vinfo_cgi_host", "http://vv.play.partner-one.example/getvinfo");
            httpProxyConfig.put("vinfo_cgi_host_bk", "http://vv.play.partner-one.example/getvinfo");
            httpProxyConfig.put("btrace_boss_cgi", "http://btrace.play.partner-one.example/kvcollect");
            httpProxyConfig.put("tpt_server_address", "http://downloadtpt.play.partner-one.example");
            httpProxyConfig.put("tpt_server_address_bk", "http://bk-downloadtpt.play.partner-one.example");
            httpProxyConfig.put("redirect_server_address", "http://ps-p2p.play.partner-one.example");
            httpProxyConfig.put("redirect_server_address_bk", "http://bk-ps.play.partner-one.example");
            httpProxyConfig.put("stun_server_address", "http://stun.play.partner-one.example");
            httpProxyConfig.put("stun_server_address_bk", "http://bk-stun.play.partner-one.example");
            httpProxyConfig.put("punch_server_address", "http://punch-p2p.play.partner-one.example");
            httpProxyConfig.put("punch_server_address_bk", "http://bk-punch.play.partner-one.example");
            httpProxyConfig.put("uptest_server_address", "http://uptest.play.partner-one.example");
            httpProxyConfig.put("video_dispatch", "http://video-dispatch.play.partner-one.example");
            httpProxyConfig.put("mdevstat_address", "mdevstat.conn.partner-one.example");
            httpProxyConfig.put("ad_config_cgi_host", "http://mcgi.play.partner-one.example/commdatav2");
            httpProxyConfig.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-one.example/getmfomat");
            httpProxyConfig.put("zb_cgi_host", "http://tv.partner-one.example/openqq/info.zb/");
            httpProxyConfig.put("zb_cgi_host_bk", "http://tv.partner-one.example/openqq/info.zb/");
            // This is the second put of mdevstat_address in this object. put replaces an existing
            // mapping, so the later value is the one kept; in this builder both values are the
            // same.
            httpProxyConfig.put("mdevstat_address", "mdevstat.conn.partner-one.example");
            httpProxyConfig.put("mdevstat_address_bk", "bkmdevstat.conn.partner-one.example");
            httpProxyConfig.put("update_host", "mcgi.play.partner-one.example");
            httpProxyConfig.put("update_host_path", "/commdatav2?cmd=51");
            httpProxyConfig.put("ad_host", "partner-one.example");
            httpProxyConfig.put("open_vinfo_cgi_host", "http://tv.partner-one.example/openqq/getvinfo");
            httpProxyConfig.put("config_server_host", "mcgi.play.partner-one.example");
            httpProxyConfig.put("prepush_query_host", "prepush.conn.partner-one.example");

            // The ckey section holds two log host names and two ports stored as ints. The same
            // port numbers appear in every builder that creates this section.
            JSONObject ckeyConfig = new JSONObject();
            ckeyConfig.put("rlog", "rlog-video.conn.partner-one.example");
            ckeyConfig.put("rlog_bk", "bkrlog-video.conn.partner-one.example");
            ckeyConfig.put("port", 9917);
            ckeyConfig.put("port_bk", 9918);

            // Attached only after all three inner objects are complete. Their names must match the
            // strings mergeConfigHosts looks up, or overrides would never be applied.
            jsonObjectBuilder.put("player_host_config", playerHostConfig);
            jsonObjectBuilder.put("httpproxy_config", httpProxyConfig);
            jsonObjectBuilder.put("ckey_config", ckeyConfig);
        } catch (Exception ex) {
            // Logs the failure and still returns jsonObjectBuilder, which stays empty if any
            // earlier put threw, since sections are attached last.
            TVCommonLog.e("HostHideConfig", "getCIBNTVHost, ex: " + ex.toString());
        }

        return jsonObjectBuilder;
    }

    /**
     * Builds the default document for the "snm" tag. It has the same three sections and the same
     * key set as buildCIBNTVHost, with its own host values.
     */
    private static JSONObject buildSNMHost() {
        JSONObject jsonObjectBuilder = new JSONObject();

        try {
            JSONObject playerHostConfig = new JSONObject();
            playerHostConfig.put("time_cgi_host", "http://vv.play.partner-two.example/checktime");
            playerHostConfig.put("time_cgi_host_bk", "http://bkvv.play.partner-two.example/checktime");
            playerHostConfig.put("vinfo_cgi_host", "http://vv.play.partner-two.example/getvinfo");
            playerHostConfig.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-two.example/getvinfo");
            playerHostConfig.put("vkey_cgi_host", "http://vv.play.partner-two.example/getvkey");
            playerHostConfig.put("vkey_cgi_host_bk", "http://bkvv.play.partner-two.example/getvkey");
            playerHostConfig.put("ad_config_cgi_host", "http://mcgi.play.partner-two.example/commdatav2");
            playerHostConfig.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-two.example/getmfomat");
            playerHostConfig.put("zb_cgi_host", "http://tv.partner-two.example/openqq/info.zb/");
            playerHostConfig.put("zb_cgi_host_bk", "http://tv.partner-two.example/openqq/info.zb/");
            playerHostConfig.put("mdevstat_address", "mdevstat.play.partner-two.example");
            playerHostConfig.put("mdevstat_address_bk", "bkmdevstat.play.partner-two.example");
            playerHostConfig.put("update_host", "mcgi.play.partner-two.example");
            playerHostConfig.put("update_host_path", "/commdatav2?cmd=51");
            playerHostConfig.put("ad_host", "partner-two.example");
            playerHostConfig.put("mta_host", "mtrace.play.partner-two.example");
            playerHostConfig.put("boss_host", "btrace.play.partner-two.example");
            playerHostConfig.put("open_vinfo_cgi_host", "http://tv.partner-two.example/openqq/getvinfo");

            JSONObject httpProxyConfig = new JSONObject();
            httpProxyConfig.put("time_cgi_host", "http://vv.play.partner-two.example/checktime");
            httpProxyConfig.put("time_cgi_host_bk", "http://vv.play.partner-two.example/checktime");
            httpProxyConfig.put("vkey_cgi_host", "http://vv.play.partner-two.example/getvkey");
            httpProxyConfig.put("vkey_cgi_host_bk", "http://vv.play.partner-two.example/getvkey");
            httpProxyConfig.put("bkey_cgi_host", "http://vv.play.partner-two.example/getvbkey");
            httpProxyConfig.put("bkey_cgi_host_bk", "http://vv.play.partner-two.example/getvbkey");
            httpProxyConfig.put("vinfo_cgi_host", "http://vv.play.partner-two.example/getvinfo");
            httpProxyConfig.put("vinfo_cgi_host_bk", "http://vv.play.partner-two.example/getvinfo");
            httpProxyConfig.put("btrace_boss_cgi", "http://btrace.play.partner-two.example/kvcollect");
            httpProxyConfig.put("tpt_server_address", "http://downloadtpt.play.partner-two.example");
            httpProxyConfig.put("tpt_server_address_bk", "http://bk-downloadtpt.play.partner-two.example");
            httpProxyConfig.put("redirect_server_address", "http://ps-p2p.play.partner-two.example");
            httpProxyConfig.put("redirect_server_address_bk", "http://bk-ps.play.partner-two.example");
            httpProxyConfig.put("stun_server_address", "http://stun.play.partner-two.example");
            httpProxyConfig.put("stun_server_address_bk", "http://bk-stun.play.partner-two.example");
            httpProxyConfig.put("punch_server_address", "http://punch-p2p.play.partner-two.example");
            httpProxyConfig.put("punch_server_address_bk", "http://bk-punch.play.partner-two.example");
            httpProxyConfig.put("uptest_server_address", "http://uptest.play.partner-two.example");
            httpProxyConfig.put("video_dispatch", "http://video-dispatch.play.partner-two.example");
            // This first mdevstat_address value never reaches the output, because the later put of
            // the same key below replaces it.
            httpProxyConfig.put("mdevstat_address", "mdevstat.conn.partner-two.example");
            httpProxyConfig.put("ad_config_cgi_host", "http://mcgi.play.partner-two.example/commdatav2");
            httpProxyConfig.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-two.example/getmfomat");
            httpProxyConfig.put("zb_cgi_host", "http://tv.partner-two.example/openqq/info.zb/");
            httpProxyConfig.put("zb_cgi_host_bk", "http://tv.partner-two.example/openqq/info.zb/");
            httpProxyConfig.put("mdevstat_address", "mdevstat.play.partner-two.example");
            httpProxyConfig.put("mdevstat_address_bk", "bkmdevstat.play.partner-two.example");
            httpProxyConfig.put("update_host", "mcgi.play.partner-two.example");
            httpProxyConfig.put("update_host_path", "/commdatav2?cmd=51");
            httpProxyConfig.put("ad_host", "partner-two.example");
            httpProxyConfig.put("open_vinfo_cgi_host", "http://tv.partner-two.example/openqq/getvinfo");
            httpProxyConfig.put("config_server_host", "mcgi.play.partner-two.example");
            httpProxyConfig.put("prepush_query_host", "prepush.conn.partner-two.example");

            // Same four ckey entries and int ports as the other three-section builders.
            JSONObject ckeyConfig = new JSONObject();
            ckeyConfig.put("rlog", "rlog-video.conn.partner-two.example");
            ckeyConfig.put("rlog_bk", "bkrlog-video.conn.partner-two.example");
            ckeyConfig.put("port", 9917);
            ckeyConfig.put("port_bk", 9918);

            // Section names must match those read in mergeConfigHosts for overrides to apply.
            jsonObjectBuilder.put("player_host_config", playerHostConfig);
            jsonObjectBuilder.put("httpproxy_config", httpProxyConfig);
            jsonObjectBuilder.put("ckey_config", ckeyConfig);
        } catch (Exception ex) {
            // Same failure handling as the other builders: logged, and an empty object is returned
            // when the failure comes before the sections are attached.
            TVCommonLog.e("HostHideConfig", "getSNMHost, ex: " + ex.toString());
        }

        return jsonObjectBuilder;
    }

    /**
     * Builds a two-section default document with no ckey_config, so ckey overrides never apply for
     * the tags that select this builder. Its player section carries two extra integer entries for
     * the mdevstat ports.
     */
    private static JSONObject buildICNTVHost() {
        JSONObject jsonObjectBuilder = new JSONObject();
        try {
            JSONObject playerHostConfig = new JSONObject();
            playerHostConfig.put("time_cgi_host", "http://vv.play.partner-three.example/checktime");
            playerHostConfig.put("time_cgi_host_bk", "http://bkvv.play.partner-three.example/checktime");
            playerHostConfig.put("vinfo_cgi_host", "http://vv.play.partner-three.example/getvinfo");
            playerHostConfig.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-three.example/getvinfo");
            playerHostConfig.put("vkey_cgi_host", "http://vv.play.partner-three.example/getvkey");
            playerHostConfig.put("vkey_cgi_host_bk", "http://bkvv.play.partner-three.example/getvkey");
            playerHostConfig.put("ad_config_cgi_host", "http://mcgi.play.partner-three.example/commdatav2");
            playerHostConfig.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-three.example/getmfomat");
            playerHostConfig.put("zb_cgi_host", "http://tv.partner-three.example/openqq/info.zb/");
            playerHostConfig.put("zb_cgi_host_bk", "http://tv.partner-three.example/openqq/info.zb/");
            playerHostConfig.put("mdevstat_address", "mdevstat.play.partner-three.example");
            playerHostConfig.put("mdevstat_address_bk", "bkmdevstat.play.partner-three.example");
            // Only this builder sets the mdevstat port pair, stored as ints. A remote override for
            // either key would be written back as text.
            playerHostConfig.put("mdevstat_address_port", 1863);
            playerHostConfig.put("mdevstat_address_port_bk", 1864);
            playerHostConfig.put("update_host", "mcgi.play.partner-three.example");
            playerHostConfig.put("update_host_path", "/commdatav2?cmd=51");
            playerHostConfig.put("ad_host", "partner-three.example");
            playerHostConfig.put("mta_host", "mtrace.play.partner-three.example");
            playerHostConfig.put("boss_host", "btrace.play.partner-three.example");
            playerHostConfig.put("open_vinfo_cgi_host", "http://tv.partner-three.example/openqq/getvinfo");

            // Unlike the first two builders, this proxy section uses distinct URLs for the time,
            // vkey, bkey and vinfo backup keys rather than repeating the primary values.
            JSONObject httpProxyConfig = new JSONObject();
            httpProxyConfig.put("time_cgi_host", "http://vv.play.partner-three.example/checktime");
            httpProxyConfig.put("time_cgi_host_bk", "http://bkvv.play.partner-three.example/checktime");
            httpProxyConfig.put("vkey_cgi_host", "http://vv.play.partner-three.example/getvkey");
            httpProxyConfig.put("vkey_cgi_host_bk", "http://bkvv.play.partner-three.example/getvkey");
            httpProxyConfig.put("bkey_cgi_host", "http://vv.play.partner-three.example/getvbkey");
            httpProxyConfig.put("bkey_cgi_host_bk", "http://bkvv.play.partner-three.example/getvbkey");
            httpProxyConfig.put("vinfo_cgi_host", "http://vv.play.partner-three.example/getvinfo");
            httpProxyConfig.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-three.example/getvinfo");
            httpProxyConfig.put("btrace_boss_cgi", "http://btrace.play.partner-three.example/kvcollect");
            httpProxyConfig.put("tpt_server_address", "http://downloadtpt.play.partner-three.example");
            httpProxyConfig.put("tpt_server_address_bk", "http://bk-downloadtpt.play.partner-three.example");
            httpProxyConfig.put("redirect_server_address", "http://ps-p2p.play.partner-three.example");
            httpProxyConfig.put("redirect_server_address_bk", "http://bk-ps.play.partner-three.example");
            httpProxyConfig.put("stun_server_address", "http://stun.play.partner-three.example");
            httpProxyConfig.put("stun_server_address_bk", "http://bk-stun.play.partner-three.example");
            httpProxyConfig.put("punch_server_address", "http://punch-p2p.play.partner-three.example");
            httpProxyConfig.put("punch_server_address_bk", "http://bk-punch.play.partner-three.example");
            httpProxyConfig.put("uptest_server_address", "http://uptest.play.partner-three.example");
            httpProxyConfig.put("video_dispatch", "http://video-dispatch.play.partner-three.example");
            // Replaced by the later put of mdevstat_address in this same section, so this value
            // never appears in the serialized result.
            httpProxyConfig.put("mdevstat_address", "mdevstat.conn.default-tv.example");
            httpProxyConfig.put("ad_config_cgi_host", "http://mcgi.play.partner-three.example/commdatav2");
            httpProxyConfig.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-three.example/getmfomat");
            httpProxyConfig.put("zb_cgi_host", "http://tv.partner-three.example/openqq/info.zb/");
            httpProxyConfig.put("zb_cgi_host_bk", "http://tv.partner-three.example/openqq/info.zb/");
            httpProxyConfig.put("mdevstat_address", "mdevstat.play.partner-three.example");
            httpProxyConfig.put("mdevstat_address_bk", "bkmdevstat.play.partner-three.example");
            httpProxyConfig.put("update_host", "mcgi.play.partner-three.example");
            httpProxyConfig.put("update_host_path", "/commdatav2?cmd=51");
            httpProxyConfig.put("ad_host", "partner-three.example");
            httpProxyConfig.put("open_vinfo_cgi_host", "http://tv.partner-three.example/openqq/getvinfo");
            httpProxyConfig.put("config_server_host", "mcgi.play.partner-three.example");
            httpProxyConfig.put("prepush_query_host", "prepush.conn.partner-three.example");

            // Only two sections are attached. mergeConfigHosts finds no ckey_config here and skips
            // that part of the remote config.
            jsonObjectBuilder.put("player_host_config", playerHostConfig);
            jsonObjectBuilder.put("httpproxy_config", httpProxyConfig);
        } catch (Exception ex) {
            // Logs and returns whatever was attached, which is empty if the failure came before
            // the sections were put.
            TVCommonLog.e("HostHideConfig", "getICNTVHost, ex: " + ex.toString());
        }

        return jsonObjectBuilder;
    }

    /**
     * Builds the default document used both for the "SARFT" tag and for every tag that matches no
     * other branch, null included. It has three sections and the same ckey values as the first two
     * builders.
     */
    private static JSONObject buildSarftHost() {
        JSONObject jsonObjectBuilder = new JSONObject();

        try {
            JSONObject playerHostConfig = new JSONObject();
            playerHostConfig.put("time_cgi_host", "http://vv.play.default-tv.example/checktime");
            playerHostConfig.put("time_cgi_host_bk", "http://bkvv.play.default-tv.example/checktime");
            playerHostConfig.put("vinfo_cgi_host", "http://vv.play.default-tv.example/getvinfo");
            playerHostConfig.put("vinfo_cgi_host_bk", "http://bkvv.play.default-tv.example/getvinfo");
            playerHostConfig.put("vkey_cgi_host", "http://vv.play.default-tv.example/getvkey");
            playerHostConfig.put("vkey_cgi_host_bk", "http://bkvv.play.default-tv.example/getvkey");
            playerHostConfig.put("ad_config_cgi_host", "http://mcgi.play.default-tv.example/commdatav2");
            playerHostConfig.put("sdk_config_cgi_host", "http://sdkconfig.play.default-tv.example/getmfomat");
            playerHostConfig.put("zb_cgi_host", "http://tv.default-tv.example/openqq/info.zb/");
            playerHostConfig.put("zb_cgi_host_bk", "http://tv.default-tv.example/openqq/info.zb/");
            playerHostConfig.put("mdevstat_address", "mdevstat.play.default-tv.example");
            playerHostConfig.put("mdevstat_address_bk", "bkmdevstat.play.default-tv.example");
            playerHostConfig.put("update_host", "mcgi.play.default-tv.example");
            playerHostConfig.put("update_host_path", "/commdatav2?cmd=51");
            playerHostConfig.put("ad_host", "default-tv.example");
            playerHostConfig.put("mta_host", "mtrace.play.default-tv.example");
            playerHostConfig.put("boss_host", "btrace.play.default-tv.example");
            playerHostConfig.put("open_vinfo_cgi_host", "http://tv.default-tv.example/openqq/getvinfo");

            // The proxy section for the fallback document. Remote proxy overrides may add keys
            // this section lacks, because put creates new keys as well as replacing existing ones.
            JSONObject httpProxyConfig = new JSONObject();
            httpProxyConfig.put("time_cgi_host", "http://vv.play.default-tv.example/checktime");
            httpProxyConfig.put("time_cgi_host_bk", "http://bkvv.play.default-tv.example/checktime");
            httpProxyConfig.put("vkey_cgi_host", "http://vv.play.default-tv.example/getvkey");
            httpProxyConfig.put("vkey_cgi_host_bk", "http://bkvv.play.default-tv.example/getvkey");
            httpProxyConfig.put("bkey_cgi_host", "http://vv.play.default-tv.example/getvbkey");
            httpProxyConfig.put("bkey_cgi_host_bk", "http://bkvv.play.default-tv.example/getvbkey");
            httpProxyConfig.put("vinfo_cgi_host", "http://vv.play.default-tv.example/getvinfo");
            httpProxyConfig.put("vinfo_cgi_host_bk", "http://bkvv.play.default-tv.example/getvinfo");
            httpProxyConfig.put("btrace_boss_cgi", "http://btrace.play.default-tv.example/kvcollect");
            httpProxyConfig.put("tpt_server_address", "http://downloadtpt.play.default-tv.example");
            httpProxyConfig.put("tpt_server_address_bk", "http://bk-downloadtpt.play.default-tv.example");
            httpProxyConfig.put("redirect_server_address", "http://ps-p2p.play.default-tv.example");
            httpProxyConfig.put("redirect_server_address_bk", "http://bk-ps.play.default-tv.example");
            httpProxyConfig.put("stun_server_address", "http://stun.play.default-tv.example");
            httpProxyConfig.put("punch_server_address", "http://punch-p2p.play.default-tv.example");
            httpProxyConfig.put("punch_server_address_bk", "http://bk-punch.play.default-tv.example");
            httpProxyConfig.put("uptest_server_address", "http://uptest.play.default-tv.example");
            httpProxyConfig.put("video_dispatch", "http://video-dispatch.play.default-tv.example");
            // mdevstat_address is put twice in this section with the same value, so the repeat has
            // no effect on the output.
            httpProxyConfig.put("mdevstat_address", "mdevstat.play.default-tv.example");
            httpProxyConfig.put("ad_config_cgi_host", "http://mcgi.play.default-tv.example/commdatav2");
            httpProxyConfig.put("sdk_config_cgi_host", "http://sdkconfig.play.default-tv.example/getmfomat");
            httpProxyConfig.put("zb_cgi_host", "http://tv.default-tv.example/openqq/info.zb/");
            httpProxyConfig.put("zb_cgi_host_bk", "http://tv.default-tv.example/openqq/info.zb/");
            httpProxyConfig.put("mdevstat_address", "mdevstat.play.default-tv.example");
            httpProxyConfig.put("mdevstat_address_bk", "bkmdevstat.play.default-tv.example");
            httpProxyConfig.put("update_host", "mcgi.play.default-tv.example");
            httpProxyConfig.put("update_host_path", "/commdatav2?cmd=51");
            httpProxyConfig.put("ad_host", "default-tv.example");
            httpProxyConfig.put("open_vinfo_cgi_host", "http://tv.default-tv.example/openqq/getvinfo");
            httpProxyConfig.put("config_server_host", "mcgi.play.default-tv.example");
            httpProxyConfig.put("prepush_query_host", "prepush.default-tv.example");

            // Ports are stored as ints here, matching the other three-section builders.
            JSONObject ckeyConfig = new JSONObject();
            ckeyConfig.put("rlog", "rlog-video.conn.default-tv.example");
            ckeyConfig.put("rlog_bk", "bkrlog-video.conn.default-tv.example");
            ckeyConfig.put("port", 9917);
            ckeyConfig.put("port_bk", 9918);

            // Attached last so that a failure in any put leaves the returned object empty.
            jsonObjectBuilder.put("player_host_config", playerHostConfig);
            jsonObjectBuilder.put("httpproxy_config", httpProxyConfig);
            jsonObjectBuilder.put("ckey_config", ckeyConfig);
        } catch (Exception ex) {
            // Logged with this builder's name. The method still returns the outer object, empty if
            // any put threw.
            TVCommonLog.e("HostHideConfig", "getSarftHost, ex: " + ex.toString());
        }
        return jsonObjectBuilder;
    }

    /**
     * Builds a two-section default document like buildICNTVHost, with no ckey_config section, for
     * the tags in the fourth condition of getHostByGrantTag.
     */
    private static JSONObject buildGITVHost() {
        JSONObject jsonObjectBuilder = new JSONObject();
        try {
            JSONObject playerHostConfig = new JSONObject();
            playerHostConfig.put("time_cgi_host", "http://vv.play.partner-four.example/checktime");
            playerHostConfig.put("time_cgi_host_bk", "http://bkvv.play.partner-four.example/checktime");
            playerHostConfig.put("vinfo_cgi_host", "http://vv.play.partner-four.example/getvinfo");
            playerHostConfig.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-four.example/getvinfo");
            playerHostConfig.put("vkey_cgi_host", "http://vv.play.partner-four.example/getvkey");
            playerHostConfig.put("vkey_cgi_host_bk", "http://bkvv.play.partner-four.example/getvkey");
            playerHostConfig.put("ad_config_cgi_host", "http://mcgi.play.partner-four.example/commdatav2");
            playerHostConfig.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-four.example/getmfomat");
            playerHostConfig.put("zb_cgi_host", "http://tv.partner-four.example/openqq/info.zb/");
            playerHostConfig.put("zb_cgi_host_bk", "http://tv.partner-four.example/openqq/info.zb/");
            playerHostConfig.put("mdevstat_address", "mdevstat.play.partner-four.example");
            playerHostConfig.put("mdevstat_address_bk", "bkmdevstat.play.partner-four.example");
            playerHostConfig.put("update_host", "mcgi.play.partner-four.example");
            playerHostConfig.put("update_host_path", "/commdatav2?cmd=51");
            playerHostConfig.put("ad_host", "partner-four.example");
            playerHostConfig.put("mta_host", "mtrace.play.partner-four.example");
            playerHostConfig.put("boss_host", "btrace.play.partner-four.example");
            playerHostConfig.put("open_vinfo_cgi_host", "http://tv.partner-four.example/openqq/getvinfo");

            JSONObject httpProxyConfig = new JSONObject();
            httpProxyConfig.put("time_cgi_host", "http://vv.play.partner-four.example/checktime");
            httpProxyConfig.put("time_cgi_host_bk", "http://bkvv.play.partner-four.example/checktime");
            httpProxyConfig.put("vkey_cgi_host", "http://vv.play.partner-four.example/getvkey");
            httpProxyConfig.put("vkey_cgi_host_bk", "http://bkvv.play.partner-four.example/getvkey");
            httpProxyConfig.put("bkey_cgi_host", "http://vv.play.partner-four.example/getvbkey");
            httpProxyConfig.put("bkey_cgi_host_bk", "http://bkvv.play.partner-four.example/getvbkey");
            httpProxyConfig.put("vinfo_cgi_host", "http://vv.play.partner-four.example/getvinfo");
            httpProxyConfig.put("vinfo_cgi_host_bk", "http://bkvv.play.partner-four.example/getvinfo");
            httpProxyConfig.put("btrace_boss_cgi", "http://btrace.play.partner-four.example/kvcollect");
            httpProxyConfig.put("tpt_server_address", "http://downloadtpt.play.partner-four.example");
            httpProxyConfig.put("tpt_server_address_bk", "http://bk-downloadtpt.play.partner-four.example");
            httpProxyConfig.put("redirect_server_address", "http://ps-p2p.play.partner-four.example");
            httpProxyConfig.put("redirect_server_address_bk", "http://bk-ps.play.partner-four.example");
            httpProxyConfig.put("stun_server_address", "http://stun.play.partner-four.example");
            httpProxyConfig.put("stun_server_address_bk", "http://bk-stun.play.partner-four.example");
            httpProxyConfig.put("punch_server_address", "http://punch-p2p.play.partner-four.example");
            httpProxyConfig.put("punch_server_address_bk", "http://bk-punch.play.partner-four.example");
            httpProxyConfig.put("uptest_server_address", "http://uptest.play.partner-four.example");
            httpProxyConfig.put("video_dispatch", "http://video-dispatch.play.partner-four.example");
            // Replaced by the later put of mdevstat_address below, so only that later value is
            // serialized.
            httpProxyConfig.put("mdevstat_address", "mdevstat.conn.default-tv.example");
            httpProxyConfig.put("ad_config_cgi_host", "http://mcgi.play.partner-four.example/commdatav2");
            httpProxyConfig.put("sdk_config_cgi_host", "http://sdkconfig.play.partner-four.example/getmfomat");
            httpProxyConfig.put("zb_cgi_host", "http://tv.partner-four.example/openqq/info.zb/");
            httpProxyConfig.put("zb_cgi_host_bk", "http://tv.partner-four.example/openqq/info.zb/");
            httpProxyConfig.put("mdevstat_address", "mdevstat.play.partner-four.example");
            httpProxyConfig.put("mdevstat_address_bk", "bkmdevstat.play.partner-four.example");
            httpProxyConfig.put("update_host", "mcgi.play.partner-four.example");
            httpProxyConfig.put("update_host_path", "/commdatav2?cmd=51");
            httpProxyConfig.put("ad_host", "partner-four.example");
            httpProxyConfig.put("open_vinfo_cgi_host", "http://tv.partner-four.example/openqq/getvinfo");
            httpProxyConfig.put("config_server_host", "mcgi.play.partner-four.example");
            httpProxyConfig.put("prepush_query_host", "prepush.conn.partner-three.example");

            // No ckey_config is attached, so for these tags mergeConfigHosts finds no ckey section
            // and every remote ckey entry is dropped.
            jsonObjectBuilder.put("player_host_config", playerHostConfig);
            jsonObjectBuilder.put("httpproxy_config", httpProxyConfig);
        } catch (Exception ex) {
            // Logs the exception text. The returned object is still non-null, so mergeConfigHosts
            // serializes it rather than returning "".
            TVCommonLog.e("HostHideConfig", "getGITVHost, ex: " + ex.toString());
        }
        return jsonObjectBuilder;
    }

}
