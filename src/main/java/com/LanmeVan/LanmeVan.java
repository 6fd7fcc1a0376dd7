/*
 * Obtains a TV session key through a native ticket library and an HTTP exchange, in two flows: one
 * keyed by a caller-supplied vuid and token key, one keyed by the SDK's stored guid and guid
 * token. Each public entry checks its inputs on the calling thread and gets a random string from
 * native code. It then hands off to the SDK's shared executor, where native code builds a client
 * ticket, connentUrl sends it as a GET query, and the reply's server ticket is decoded natively
 * with the same random string. Both flows share the static busy flag, the attempt counter and the
 * server time. So only one request runs at a time across both, and failed attempts re-enter the
 * same entry point until MAX_REPEAT_COUNT stops them. Results and errors reach the caller only
 * through the listener.
 */
package com.LanmeVan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LanmeVan {
    private static final String TAG = "LanmeVan_TVSKey";
    /**
     * Upper bound on attempts per cycle. With the counter starting at 0, attempts run at counts 1,
     * 2 and 3; the fourth entry sees 3 >= 3 and reports failure 101 instead of sending.
     */
    public static final int MAX_REPEAT_COUNT = 3;

    /**
     * Server time passed to the native ticket builders. It starts at 0 and is replaced by sys_time
     * from a reply with a nonzero ret, so the next attempt builds its ticket against the server's
     * clock.
     */
    private static int mSysTime = 0;
    /**
     * Attempts made in the current cycle, shared by both flows; cleared on validation failures, on
     * network loss, on hitting the limit and when a success is delivered to a listener.
     */
    public static int mSkeyCount = 0;
    /**
     * Busy flag shared by both flows; while it is true, a new call to either entry point returns
     * at once without any listener callback.
     */
    public static boolean IsGetingSkey = false;
    /**
     * Cached Q-UA value; stays empty until getQua completes the full encoding once, after which
     * every later call returns it unchanged.
     */
    private static String strQua = "";

    public native static String getSecureRandString();
    /**
     * Native methods throw UnsatisfiedLinkError when the library did not load. Catching Throwable
     * turns that and any other native failure into an empty string, which the callers test with
     * TextUtils.isEmpty.
     */
    public static String getSecureRandStringImp () {
        String strRandom = "";
        try {
            strRandom = getSecureRandString();
        }  catch (Throwable u) {
            TVCommonLog.e(TAG, "LanmeVan: getSecureRandString failed");
        }
        return strRandom;
    }

    public native static String getBigTicket(long vuid, String vtokenKey, String random, int sysTime);
    /**
     * Builds the client ticket for the vuid flow; the same random string must be given to
     * decServerTicketImp when decoding the reply. An empty result is not checked by the caller, so
     * the request is still sent with an empty ticket_client.
     */
    public static String getBigTicketImp (long vuid, String vtokenKey, String random, int sysTime) {
        String strBigTicket = "";
        try {
            strBigTicket = getBigTicket(vuid, vtokenKey, random, sysTime);
        }  catch (Throwable u) {
            TVCommonLog.e(TAG, "LanmeVan: getBigTicket failed");
        }
        return strBigTicket;
    }

    public native static String getGuidBigTicket(String guid, String guid_token, String random, int sysTime);
    /**
     * Guid-flow counterpart of getBigTicketImp; its random string must match the one later passed
     * to decGuidSkeyImp.
     */
    public static String getGuidBigTicketImp (String guid, String guid_token, String random, int sysTime) {
        String strGuidTicket = "";
        try {
            strGuidTicket = getGuidBigTicket(guid, guid_token, random, sysTime);
        }  catch (Throwable u) {
            TVCommonLog.e(TAG, "LanmeVan: getGuidBigTicket failed");
        }
        return strGuidTicket;
    }

    public native static String decGuidSkey(String ticket_server, String random, String guid);
    /**
     * Decodes the guid flow's server ticket with the random string and guid used for the request;
     * an empty result makes the worker start another attempt.
     */
    public static String decGuidSkeyImp (String ticket_server, String random, String guid) {
        String strTVSkey = "";
        try {
            strTVSkey = decGuidSkey(ticket_server, random, guid);
        }  catch (Throwable u) {
            TVCommonLog.e(TAG, "LanmeVan: decGuidSkey failed");
        }
        return strTVSkey;
    }

    public native static String decServerTicket(String ticket_server, String random, long vuid);
    /**
     * Decodes the vuid flow's server ticket; an empty result makes the worker start another
     * attempt.
     */
    public static String decServerTicketImp (String ticket_server, String random, long vuid) {
        String strTVSkey = "";
        try {
            strTVSkey = decServerTicket(ticket_server, random, vuid);
        }  catch (Throwable u) {
            TVCommonLog.e(TAG, "LanmeVan: decServerTicket failed");
        }
        return strTVSkey;
    }

    static {
        // A load failure is only logged, so the class still initialises. Every wrapper then
        // returns an empty string, and each request ends at the random-string check with failure
        // 106.
        try {
            System.loadLibrary("tv-ticket-tool");
        } catch (UnsatisfiedLinkError e) {
            TVCommonLog.i(TAG, "[getTVSKey] load tv-ticket-tool failed.");
        }
    }

    /**
     * Clears the busy flag and the attempt counter so the next call starts a fresh three-attempt
     * cycle.
     */
    public static void reset() {
        IsGetingSkey = false;
        mSkeyCount = 0;
    }

    /**
     * 基于vuid的skey获取
     *
     * @param vuid             用户标识
     * @param vtokenKey        秘钥
     * @param accessToken      token
     * @param vtvskeyListener  tv skey回调接口
     */
    public static void getVirtualTVSKey(Context context, final long vuid,
                                        final String vtokenKey, final String accessToken, final TvTencentSdk.OnTVSKeyListener vtvskeyListener) {
        // Drops overlapping calls silently; because the flag is shared, this also blocks a vuid
        // request while a guid request is running and vice versa.
        if (IsGetingSkey) {
            TVCommonLog.i(TAG, "[getVirtualTVSKey] mIsReporting is true");
            return;
        }

        if (mSkeyCount >= MAX_REPEAT_COUNT) {
            TVCommonLog.i(TAG,
                    "[getVirtualTVSKey] mSkeyCount >= MAX_REPEAT_COUNT, mSkeyCount: "
                            + mSkeyCount);
            // State is cleared before the callback, so a listener that starts a new request from
            // inside OnTVSKeyFaile gets a fresh cycle.
            mSkeyCount = 0;
            IsGetingSkey = false;
            if (vtvskeyListener != null) {
                vtvskeyListener.OnTVSKeyFaile(101,
                        "retry extend max count " + MAX_REPEAT_COUNT);
            }
            return;
        }

        // Marked busy and counted before the network and input checks, so every early return below
        // must undo both, as each branch does.
        IsGetingSkey = true;
        mSkeyCount++;

        // getActiveNetworkInfo returns null when no network is active; the null check sends that
        // case to the failure 102 branch at the end.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (null != netInfo && netInfo.isAvailable()) {
            // Only negative vuids are rejected; zero passes this check.
            if (vuid < 0) {
                TVCommonLog.e(TAG,
                        "[getVirtualTVSKey] vuid isn't available.");
                mSkeyCount = 0;
                IsGetingSkey = false;
                if (vtvskeyListener != null) {
                    vtvskeyListener.OnTVSKeyFaile(103,
                            "vuid is empty, vuid: " + vuid);
                }
                return;
            }

            if (TextUtils.isEmpty(accessToken)) {
                TVCommonLog.e(TAG, "[getVirtualTVSKey] accessToken is null");
                mSkeyCount = 0;
                IsGetingSkey = false;
                if (vtvskeyListener != null) {
                    vtvskeyListener.OnTVSKeyFaile(104,
                            "accessToken is empty, accessToken: " + accessToken);
                }
                return;
            }

            if (TextUtils.isEmpty(vtokenKey)) {
                TVCommonLog.e(TAG, "[getTVSKey] vtokenKey is empty.");
                mSkeyCount = 0;
                IsGetingSkey = false;
                if (vtvskeyListener != null) {
                    vtvskeyListener.OnTVSKeyFaile(105,
                            "vtokenKey is empty, vtokenKey: " + vtokenKey);
                }
                return;
            }

            // Captured by the task and used both to build the ticket and to decode the reply, so
            // both halves of one attempt share the same random string.
            final String strRandom = getSecureRandStringImp();
            if (TextUtils.isEmpty(strRandom)) {
                TVCommonLog.e(TAG, "[getVirtualTVSKey] strRandom is null");
                mSkeyCount = 0;
                IsGetingSkey = false;
                if (vtvskeyListener != null) {
                    vtvskeyListener.OnTVSKeyFaile(106,
                            "generate random number failed.");
                }
                return;
            }

            // The license is read on the calling thread; inside the task it selects the host
            // through getHost.
            final String license = TvTencentSdk.getmInstance().getLicense();
            TvTencentSdk.getmInstance().getCommonExecutorService()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the executor thread. mSysTime is read here, so a server time
                            // stored by a previous failed attempt is used by this one.
                            String strBigTicket = getBigTicketImp(vuid, vtokenKey,
                                    strRandom, mSysTime);
                            TVCommonLog.i(TAG, "[getVirtualTVSKey] strBigTicket: "
                                    + strBigTicket);

                            // Host from getHost, then the fixed path and query, then
                            // ticket_client, vuid and access_token appended without URL encoding.
                            StringBuilder builder = new StringBuilder("http://");
                            String ticketHost = getHost(license);
                            builder.append(ticketHost);
                            builder.append("/i-tvbin/open/get_sesskey?version=1&format=json");

                            StringBuilder pars = new StringBuilder();
                            pars.append("&ticket_client=" + strBigTicket);
                            pars.append("&vuid=" + vuid);
                            pars.append("&access_token=" + accessToken);
                            builder.append(pars.toString());

                            // An empty string comes back on any non-200 status or I/O error. new
                            // JSONObject of empty text throws JSONException, so transport failures
                            // take the retry path in the catch.
                            String strRet = connentUrl(builder.toString());
                            // The access token is masked before the URL is logged.
                            TVCommonLog.i(TAG, "[getVirtualTVSKey] requestUrl: " + builder.toString().replace(accessToken, "***"));
                            TVCommonLog.i(TAG, "[getVirtualTVSKey] auth ret: " + strRet);
                            try {
                                JSONObject jobEmp = new JSONObject(strRet);
                                JSONObject jobResult = jobEmp.getJSONObject("result");
                                // A result object without ret counts as success because of the
                                // default 0.
                                int ret = jobResult.optInt("ret", 0);
                                if (ret == 0) {
                                    JSONObject jobData = jobEmp.getJSONObject("data");
                                    String strTicketSerter = jobData.optString("ticket_server");
                                    TVCommonLog.i(TAG, "[getVirtualTVSKey] strTicketSerter: " + strTicketSerter);
                                    String strTvSeky = decServerTicketImp(strTicketSerter, strRandom, vuid);
                                    TVCommonLog.i(TAG, "[getVirtualTVSKey] strTvSeky empty: " + TextUtils.isEmpty(strTvSeky));

                                    // expire_in defaults to 0 when absent and is passed unchanged
                                    // to the listener.
                                    int expires = jobData.optInt("expire_in");
                                    TVCommonLog.i(TAG, "[getVirtualTVSKey] expire_in: " + expires);
                                    // The busy flag is cleared before re-entering, because the
                                    // re-entry would otherwise stop at its busy check; the
                                    // re-entry counts as the next attempt.
                                    if (TextUtils.isEmpty(strTvSeky)) {
                                        IsGetingSkey = false;
                                        getVirtualTVSKey(context, vuid, vtokenKey, accessToken, vtvskeyListener);
                                    } else {
                                        if (vtvskeyListener != null) {
                                            mSkeyCount = 0;
                                            IsGetingSkey = false;
                                            vtvskeyListener.OnTVSKeySuccess(strTvSeky, expires);
                                        }
                                    }
                                }
                                else {
                                    // Nonzero ret: store the server's sys_time (0 if missing) for
                                    // the next ticket, then retry. A reply without data throws
                                    // JSONException here and retries through the catch without
                                    // updating the time.
                                    JSONObject jobData = jobEmp.getJSONObject("data");
                                    if (jobData != null) {
                                        // server时间
                                        mSysTime = jobData.optInt("sys_time");
                                    }
                                    IsGetingSkey = false;
                                    getVirtualTVSKey(context, vuid, vtokenKey, accessToken, vtvskeyListener);
                                }
                            } catch (JSONException e) {
                                // Same clear-then-re-enter step for unparseable replies, including
                                // the empty string from a failed connection.
                                IsGetingSkey = false;
                                getVirtualTVSKey(context, vuid, vtokenKey, accessToken, vtvskeyListener);
                                TVCommonLog.e(TAG, "[getVirtualTVSKey] Exception: " + e.getMessage());
                            }
                            // Clears the flag when the task ends, which also covers a success
                            // whose listener is null.
                            IsGetingSkey = false;
                        }
                    });
        } else {
            // No usable network ends the cycle with failure 102; a retry re-entered from the
            // worker thread can also end here if the network has gone.
            mSkeyCount = 0;
            IsGetingSkey = false;
            if (vtvskeyListener != null) {
                vtvskeyListener.OnTVSKeyFaile(102,
                        "network isn't available.");
            }
        }
    }

    /**
     * 基于guidToken的skey获取
     * @param context   上下文
     * @param vtvskeyListener   skey回调接口
     */
    public static void getTVSKey(Context context, final TvTencentSdk.OnTVSKeyListener vtvskeyListener) {
        // Same state machine as getVirtualTVSKey, sharing its flag, counter and server time.
        // Credentials come from the SDK singleton instead: guid, guid token, pt and channel, each
        // checked for emptiness with its own failure code.
        if (IsGetingSkey) {
            TVCommonLog.i(TAG, "[getTVSKey] mIsReporting is true");
            return;
        }
        if (mSkeyCount >= MAX_REPEAT_COUNT) {
            TVCommonLog.i(TAG,
                    "[getTVSKey] mSkeyCount >= MAX_REPEAT_COUNT, mSkeyCount: "
                            + mSkeyCount);
            IsGetingSkey = false;
            mSkeyCount = 0;
            if (vtvskeyListener != null) {
                vtvskeyListener.OnTVSKeyFaile(101,
                        "retry extend max count " + MAX_REPEAT_COUNT);
            }
            return;
        }

        IsGetingSkey = true;
        mSkeyCount++;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (null != netInfo && netInfo.isAvailable()) {
            // Read once and reused for the ticket, the query and the decode, so all three steps of
            // this attempt use the same guid.
            final String guid = TvTencentSdk.getmInstance().getGuid();
            if (TextUtils.isEmpty(guid)) {
                TVCommonLog.e(TAG, "[getTVSKey] guid is null");
                mSkeyCount = 0;
                IsGetingSkey = false;
                if (vtvskeyListener != null) {
                    vtvskeyListener.OnTVSKeyFaile(103,
                            "guid is empty, guid: " + guid);
                }
                return;
            }

            final String guidToken = TvTencentSdk.getmInstance().getGuidToken();
            if (TextUtils.isEmpty(guidToken)) {
                TVCommonLog.e(TAG, "[getTVSKey] guid token is null");
                mSkeyCount = 0;
                IsGetingSkey = false;
                if (vtvskeyListener != null) {
                    vtvskeyListener.OnTVSKeyFaile(104,
                            "guid secret is empty, token: " + guidToken);
                }
                return;
            }

            // pt and channelId are only used to build Q-UA, but a missing one still stops the
            // request with failure 105.
            final String pt = TvTencentSdk.getmInstance().getPT();
            final String channelId = TvTencentSdk.getmInstance().getChannel();
            if (TextUtils.isEmpty(pt) || TextUtils.isEmpty(channelId)) {
                TVCommonLog.e(TAG, "[getTVSKey] pt or channelId is empty.");
                mSkeyCount = 0;
                IsGetingSkey = false;
                if (vtvskeyListener != null) {
                    vtvskeyListener.OnTVSKeyFaile(105,
                            "pt or channelId is empty, pt: " + pt + ", channelId: " + channelId);
                }
                return;
            }

            final String strRandom = getSecureRandStringImp();
            if (TextUtils.isEmpty(strRandom)) {
                TVCommonLog.e(TAG, "[getTVSKey] strRandom is null");
                mSkeyCount = 0;
                IsGetingSkey = false;
                if (vtvskeyListener != null) {
                    vtvskeyListener.OnTVSKeyFaile(106,
                            "generate random number failed.");
                }
                return;
            }

            final String license = TvTencentSdk.getmInstance().getLicense();
            TvTencentSdk.getmInstance().getCommonExecutorService()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the vuid flow, the ticket comes from getGuidBigTicketImp, and
                            // the request carries guid, ticket and Q-UA instead of vuid and access
                            // token.
                            String strGuidTicket = LanmeVan.getGuidBigTicketImp(guid, guidToken, strRandom,
                                    mSysTime);

                            StringBuilder builder = new StringBuilder("http://");
                            String ticketHost = getHost(license);
                            builder.append(ticketHost);
                            builder.append("/pivos-tvbin/auth/get_tvskey?version=1&format=json");

                            StringBuilder pars = new StringBuilder();
                            pars.append("&guid=" + guid);
                            pars.append("&ticket_client=" + strGuidTicket);
                            // Q-UA is built on the worker thread on first use and cached in strQua
                            // after that, so pt and channelId from later calls no longer change
                            // it.
                            pars.append("&Q-UA=" + getQua(context, pt, channelId));
                            builder.append(pars.toString());

                            String strRet = connentUrl(builder.toString());
                            TVCommonLog.i(TAG, "[getTVSKey] requestUrl: " + builder.toString());
                            TVCommonLog.i(TAG, "[getTVSKey] auth ret: " + strRet);

                            try {
                                JSONObject jobEmp = new JSONObject(strRet);
                                JSONObject jobResult = jobEmp.getJSONObject("result");
                                int ret = jobResult.optInt("ret", 0);
                                if (ret == 0) {
                                    JSONObject jobData = jobEmp.getJSONObject("data");

                                    String strTicketSerter = jobData.optString("ticket_server");
                                    TVCommonLog.i(TAG, "[getTVSKey] strTicketSerter: " + strTicketSerter);

                                    String strTvSeky = decGuidSkeyImp(strTicketSerter, strRandom, guid);
                                    TVCommonLog.i(TAG, "[getTVSKey] strTvSeky empty: " + TextUtils.isEmpty(strTvSeky));

                                    // This endpoint's lifetime field is read as expires, not
                                    // expire_in as in the vuid flow; a missing field gives 0.
                                    int expires = jobData.optInt("expires");
                                    TVCommonLog.i(TAG, "[getTVSKey] expires: " + expires);
                                    if (TextUtils.isEmpty(strTvSeky)) {
                                        IsGetingSkey = false;
                                        getTVSKey(context, vtvskeyListener);
                                    } else {
                                        if (vtvskeyListener != null) {
                                            mSkeyCount = 0;
                                            IsGetingSkey = false;
                                            vtvskeyListener.OnTVSKeySuccess(strTvSeky, expires);
                                        }
                                    }
                                }
                                else {
                                    // Same server-time update and retry as the vuid flow; a reply
                                    // without data goes through the catch instead.
                                    JSONObject jobData = jobEmp.getJSONObject("data");
                                    if (jobData != null) {
                                        // server时间
                                        mSysTime = jobData.optInt("sys_time");
                                    }
                                    IsGetingSkey = false;
                                    getTVSKey(context, vtvskeyListener);
                                }
                            } catch (JSONException e) {
                                IsGetingSkey = false;
                                getTVSKey(context, vtvskeyListener);
                                TVCommonLog.e(TAG, "[getTVSKey] Exception: " + e.getMessage());
                            }
                            IsGetingSkey = false;
                        }
                    });
        } else {
            mSkeyCount = 0;
            IsGetingSkey = false;
            if (vtvskeyListener != null) {
                vtvskeyListener.OnTVSKeyFaile(102,
                        "network isn't available.");
            }
        }
    }

    /**
     * Maps the license to a ticket host, ignoring case. A null, empty or unlisted value falls
     * through to the default host, which two listed names also map to explicitly.
     */
    private static String getHost(String license) {
        String ticketHost = "tv.ott.video.qq.com";
        if ("CIBNTV".equalsIgnoreCase(license) || "CIBN".equalsIgnoreCase(license)) {
            ticketHost = "tv.cp81.ott.cibntv.net";
        } else if ("ICNTV".equalsIgnoreCase(license) || "CNTV".equalsIgnoreCase(license)) {
            ticketHost = "tv.t002.ottcn.com";
        } else if ("SNM".equalsIgnoreCase(license)) {
            ticketHost = "tv.aiseet.atianqi.com";
        } else if ("SARFT".equalsIgnoreCase(license)) {
            ticketHost = "tv.ott.video.qq.com";
        } else if ("GITV".equalsIgnoreCase(license) || "CNR".equalsIgnoreCase(license)) {
            ticketHost = "tv.ptyg.gitv.tv";
        } else {
            ticketHost = "tv.ott.video.qq.com";
        }
        return ticketHost;
    }

    /**
     * Builds the Q-UA query value. Fields are joined as key=value pairs with &, then the whole
     * string is URL-encoded again so the separators become %26 and %3D and the result fits in one
     * query parameter.
     */
    private static String getQua(Context context, String pt, String channelId) {
        if (!TextUtils.isEmpty(strQua)) {
            return strQua;
        } else {
            String vn = getVersionName(context);
            int code = getVersionCode(context);
            String vnBuild = "0";
            String[] vnArr = vn.split("\\.");
            if (vnArr.length > 3) {
                vnBuild = vnArr[3];
                vn = vnArr[0] + "." + vnArr[1] + "." + vnArr[2];
            }
            // Width*height in pixels, such as 1920*1080; empty when context is null.
            String resolution = getScreenResolution(context);

            StringBuilder encodedBuilder = new StringBuilder();
            encodedBuilder.append("QV=1");
            encodedBuilder.append("&PR=" + "VIDEO");
            encodedBuilder.append("&PT=" + pt);
            encodedBuilder.append("&CHID=" + channelId);

            // only the fully encoded qua is cached
            String qua = encodedBuilder.toString();
            try {
                // Values that may hold spaces or symbols are encoded here and again by the outer
                // encode, so a space becomes + and then %2B.
                resolution = URLEncoder.encode(resolution, "UTF-8");
                encodedBuilder.append("&RL=" + resolution);

                vn = URLEncoder.encode(vn, "UTF-8");
                encodedBuilder.append("&VN=" + vn);
                encodedBuilder.append("&VN_CODE=" + code);

                String strSV = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
                encodedBuilder.append("&SV=" + strSV);
                encodedBuilder.append("&DV=" + getDevice());

                encodedBuilder.append("&VN_BUILD=" + vnBuild);

                encodedBuilder.append("&MD=" + getModel());

                encodedBuilder.append("&BD=" + getBoard());

                // The single-argument encode uses the platform default charset.
                strQua = URLEncoder.encode(encodedBuilder.toString());
                TVCommonLog.i(TAG, "encode qua: " + strQua);
                qua = strQua;
            } catch (UnsupportedEncodingException e) {
                // On this path the method returns the QV, PR, PT and CHID prefix saved before the
                // try, unencoded, and strQua stays empty so the next call builds it again.
                TVCommonLog.e(TAG, "getTvAppQUA UnsupportedEncodingException, ex: " + e.toString());
                TVCommonLog.i(TAG, "qua: " + qua + ".");
            }

            return qua;
        }

    }

    /**
     * Performs a GET with a 10-second connect timeout and returns the body with line breaks
     * removed. A non-200 status or any exception yields an empty string, which callers see as a
     * parse failure.
     */
    private static String connentUrl(String strUrl) {
        URL url = null;
        StringBuffer sbf = new StringBuffer();
        try {

            url = new URL(strUrl);
            HttpURLConnection conn;
            // Https URLs get an HttpsURLConnection with default settings; both kinds are then
            // configured the same way, and the callers here always build http URLs.
            if (url.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection) url
                        .openConnection();
                conn = https;
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setDoInput(true);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            // getResponseCode already sends the request and reads the status, so the following
            // connect is ignored on the already open connection.
            int code = conn.getResponseCode();

            conn.connect();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    sbf.append(line);
                }
                is.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            TVCommonLog.e(TAG, "Exception: " + e.getMessage());
        }
        return sbf.toString();
    }

    private static String getVersionName(Context context) {
        String versionName = "0.0.0.0";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            TVCommonLog.e(TAG, "Exception: " + e);
        }
        return versionName;
    }

    /**
     * Returns 0 when the package lookup fails; the value goes into Q-UA as VN_CODE.
     */
    private static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            TVCommonLog.e(TAG, "Exception: " + e);
        }

        return versionCode;
    }

    private static String getScreenResolution(Context context) {
        if (context == null) {
            return "";
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * Build.DEVICE URL-encoded as UTF-8, or empty if the charset is rejected; sent in Q-UA as DV.
     */
    private static String getDevice() {
        String value = "";
        try {
            value = URLEncoder.encode(Build.DEVICE, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            TVCommonLog.e(TAG, "getDevice UnsupportedEncodingException, ex: " + e.toString());
        }
        return value;
    }

    /**
     * Same pattern as getDevice for Build.MODEL, sent as MD.
     */
    private static String getModel() {
        String value = "";
        try {
            value = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            TVCommonLog.e(TAG, "getModel UnsupportedEncodingException, ex: " + e.toString());
        }
        return value;
    }

    /**
     * Same pattern as getDevice for Build.BOARD, sent as BD.
     */
    private static String getBoard() {
        String value = "";
        try {
            value = URLEncoder.encode(Build.BOARD, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            TVCommonLog.e(TAG, "getBoard UnsupportedEncodingException, ex: " + e.toString());
        }
        return value;
    }



}
