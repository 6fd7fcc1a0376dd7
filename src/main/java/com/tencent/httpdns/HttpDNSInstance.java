/*
 * Sets up the native HttpDNS layer once the SDK context is available. Setup runs only when the
 * device or the app's target is below API level 24. It first initialises the library and points
 * its hooks at shared-object paths read from a stored JSON setting. It then turns on the connect,
 * DNS and WebView hooks (plus the strcmp hook below API 21) and routes the library's logs and
 * error reports into the SDK's logging and reporting utilities. Finally it limits the library to
 * host suffixes chosen by the license channel. All steps run in one fixed order inside a single
 * try, so a missing native binding stops the remaining steps.
 */
package com.tencent.httpdns;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ktsdk.common.common.CommonShellAPI;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.HttpDNSInterface;
import com.tencent.ktsdk.report.MtaSdkUtils;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every call to initHttpDNS repeats the whole setup sequence.
 */
public class HttpDNSInstance implements HttpDNSInterface {
    private static final String TAG = "HttpDNSInstance";

    @Override
    public void initHttpDNS() {
        // With no context, nothing is set up and nothing is logged.
        final Context context = TvTencentSdk.getmInstance().getContext();
        if (context != null) {
            int apiSdkVersion = Build.VERSION.SDK_INT;
            int targetSdkVersion = TvTencentSdk.getmInstance().getContext().getApplicationInfo().targetSdkVersion;
            TVCommonLog.i(TAG, "### initHttpDNS apiSdkVersion:"+apiSdkVersion+", targetSdkVersion:"+targetSdkVersion);
            // Setup runs only when either the device API level or the app's target API level is
            // below 24. For example, device 28 with target 23 proceeds, while device 28 with
            // target 28 falls through to the error log.
            if(apiSdkVersion < 24 || targetSdkVersion < 24) {
                TVCommonLog.i(TAG, "initHttpDNS started !!");

                try {
                    // The library is initialised with the context before any hook path is set or
                    // any hook is enabled below.
                    HttpDNS.init(context);
                    initHttpDnsAllHookPath();
                    HttpDNS.enableConnectHook();//开启connect hook功能
                    // The strcmp hook is added only below API 21, on top of the connect hook that
                    // is enabled on every device that reaches this block.
                    if (Build.VERSION.SDK_INT < 21) {
                        HttpDNS.enableStrcmpHook();
                    }
                    // 日志输出
                    HttpDNS.setLogger(new HttpDNS.Logger() {
                        @Override
                        public void log(int level, String tag, String msg) {
                            // Maps android.util.Log priorities onto the SDK logger. Any other
                            // level, such as Log.ASSERT, matches no case and is dropped.
                            switch (level) {
                                case Log.VERBOSE:
                                    TVCommonLog.v(tag, msg);
                                    break;
                                case Log.DEBUG:
                                    TVCommonLog.d(tag, msg);
                                    break;
                                case Log.INFO:
                                    TVCommonLog.i(tag, msg);
                                    break;
                                case Log.WARN:
                                    TVCommonLog.w(tag, msg);
                                    break;
                                case Log.ERROR:
                                    TVCommonLog.e(tag, msg);
                                    break;
                            }
                        }
                    });
                    HttpDNS.enableDnsHook();//开启cpp域名返回劫持功能
                    HttpDNS.enableWebviewHook();//开启webview域名返回劫持功能
                    HttpDNS.setReporter(new HttpDNS.Reporter() {
                        @Override
                        public void report(int level, String tag, int errcode, String errmsg, String description, Properties properties) {
                            // Only errcode, description and the string form of properties are
                            // forwarded, joined as description + "&properties=" + properties. The
                            // level, tag and errmsg arguments are not sent.
                            MtaSdkUtils.reportEagleEye(context, 4, "httpdns", 1008, errcode,
                                    description+"&properties="+properties.toString(), null, null);
                        }
                    });

                    String[] supportHosts;
                    // A null license matches none of the checks below, because equalsIgnoreCase is
                    // called on the constants. It therefore gets the default list.
                    String licenseChanel = TvTencentSdk.getmInstance().getLicense();
                    // Channel names are compared ignoring case. Every list shares the same five
                    // suffixes; the channel decides which extra suffix is appended, and the SARFT
                    // list has none.
                    if("CIBNTV".equalsIgnoreCase(licenseChanel) || "CIBN".equalsIgnoreCase(licenseChanel)) {
                        supportHosts = new String[] {
                                ".qq.com",
                                ".qlogo.cn",
                                ".gtimg.cn",
                                ".qpic.cn",
                                ".gtimg.com",
                                ".cibntv.net"
                        };
                    } else if("ICNTV".equalsIgnoreCase(licenseChanel) || "CNTV".equalsIgnoreCase(licenseChanel)) {
                        supportHosts = new String[] {
                                ".qq.com",
                                ".qlogo.cn",
                                ".gtimg.cn",
                                ".qpic.cn",
                                ".gtimg.com",
                                ".ottcn.com"
                        };
                    } else if("SNM".equalsIgnoreCase(licenseChanel)) {
                        supportHosts = new String[]{
                                ".qq.com",
                                ".qlogo.cn",
                                ".gtimg.cn",
                                ".qpic.cn",
                                ".gtimg.com",
                                ".atianqi.com"
                        };
                    } else if("SARFT".equalsIgnoreCase(licenseChanel)) {
                        supportHosts = new String[] {
                                ".qq.com",
                                ".qlogo.cn",
                                ".gtimg.cn",
                                ".qpic.cn",
                                ".gtimg.com"
                        };
                    } else {
                        // Any channel not named above, including an empty or null one, gets this
                        // list.
                        supportHosts = new String[] {
                                ".qq.com",
                                ".qlogo.cn",
                                ".gtimg.cn",
                                ".qpic.cn",
                                ".gtimg.com",
                                ".gitv.tv"
                        };
                    }
                    HttpDNS.setSupportedHost(supportHosts);

                    // 设置BGPIP的服务器地址
                    HttpDNS.setBGPIPUrl(HttpDNS.makeBGPIPRequestUrl());

                } catch (UnsatisfiedLinkError e) {
                    // Only a missing native binding is caught here. Hooks enabled before the
                    // failing call stay on, while every later step is skipped.
                    TVCommonLog.e(TAG, "initHttpDNS failed !! errormsg : " + e.getMessage());
                }
            } else {
                TVCommonLog.e(TAG, "### initHttpDNS not support.");
            }
        }
    }

    /**
     * Reads native library paths for the hooks from a stored setting and passes them to HttpDNS.
     * It is called after HttpDNS.init and before any hook is enabled.
     */
    private static void initHttpDnsAllHookPath() {
        String libcSoPath = null;
        String libJavacoreSopath = null;
        String libAndroidRuntimeSoPath = null;
        String webviewsopath = null;
        String externalCommSoPath = null;

        // The value is empty when the key is unset; in that case parsing is skipped and all five
        // paths stay null.
        String hook_all_sopath = CommonShellAPI.getStringForKey("hook_all_sopath", "");
        if(!TextUtils.isEmpty(hook_all_sopath)){
            try {
                // A malformed value throws here before any field is read, so all five paths stay
                // null. A valid object with missing keys instead yields empty strings from
                // optString; for example, {"libc":"x"} gives libc "x" and the other four "".
                JSONObject jObj = new JSONObject(hook_all_sopath);
                libcSoPath = jObj.optString("libc");
                libJavacoreSopath = jObj.optString("libjavacore");
                libAndroidRuntimeSoPath = jObj.optString("libandroid_runtime");
                webviewsopath = jObj.optString("webview");
                externalCommSoPath = jObj.optString("externals_comm");
            } catch (JSONException e) {
                TVCommonLog.e(TAG,"initHttpDnsAllHookPath error");
            }
        }

        TVCommonLog.i(TAG,"initHttpDnsAllHookPath libcSoPath="+libcSoPath+" libJavacoreSopath="+libJavacoreSopath+" libAndroidRuntimeSoPath="+libAndroidRuntimeSoPath
                + " webviewsopath="+webviewsopath+" externalCommSoPath="+externalCommSoPath);

        // The libc, libjavacore, libandroid_runtime and externals_comm paths go to the common
        // hooks, and the webview path is passed in its own call.
        HttpDNS.initHookCommSoPaths(libcSoPath, libJavacoreSopath, libAndroidRuntimeSoPath,externalCommSoPath);
        HttpDNS.initHookWebviewSoPath(webviewsopath);
    }
}
