/*
 * Turns a BasicRouterInfo into a query-string Uri and dispatches it, falling back to toasts, a
 * "cannot open" dialog, or a reroute to the launcher route when something fails. routerTo checks
 * the network, the context and the content first, then lets launchPackageApp start an installed
 * app for linkType -1. Otherwise buildRouteParams rewrites fields of the passed info in place and
 * builds key and value strings, which toUri and buildUri join into a Uri. The Uri goes to the
 * registered interrupters, then to the core router or to a new SingleActivity. The interrupter
 * list and extraReturnMode are static state shared by every caller.
 */
package com.lib.router;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.app.tools.AppNetUtil;
import com.lib.card.model.CardItem;
import com.lib.common.R;
import com.lib.control.PageManager;
import com.lib.control.activity.SingleActivity;
import com.lib.core.CoreInitializer;
import com.lib.ota.OtaUpdateManager;
import com.lib.router.PlayInfo.PlayInfoBuilder;
import com.lib.router.PlayInfo.PlayInfoFormatter;
import com.lib.service.Logger;
import com.lib.util.CollectionUtils;
import com.lib.util.RouteHelper;
import com.lib.util.StorageUtil;
import com.lib.view.widget.dialog.PopupDialog;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppRouterUtil {
    private static final String LOG_TAG = "AppRouterUtil";

    /**
     * Returning 0 from intercept claims the route and stops later interrupters and the core
     * router; any other value lets routing continue.
     */
    public interface RouterInterrupter {
        int intercept(Uri uri);
    }

    /**
     * Called from the failure dialog: onBack from the back button, onUpdate from the update button
     * (shown only when a new version exists), onCancel when the dialog is cancelled.
     */
    public interface RouterDialogListener {
        void onUpdate();

        void onCancel();

        void onBack();
    }

    /**
     * pageKeys is a colon-joined list of key names and pageParams the matching &-joined key=value
     * pairs; operateMode stays "keyStart" unless the router info supplies one.
     */
    private static class RouteParams {
        public String pageKeys = "";
        public String pageParams = "";
        public String extraParams = "";
        public String operateMode = "keyStart";
    }

    /**
     * Null until the first addRouterInterrupter call; routerTo consults it in registration order.
     */
    private static List<RouterInterrupter> interrupters;

    /**
     * Returns 0 when the route was handled and -1 or a non-zero interrupter or core result
     * otherwise. When routerLauncherActivity is set, each failure branch reroutes to the launcher
     * and returns 0 instead of showing a toast or dialog.
     */
    public static int routerTo(Context context, BasicRouterInfo routerInfo) {
        int result = -1;// 路由失败
        // sid falls back to linkValue first, so launchPackageApp's error branch treats sid as
        // empty only when both fields are empty.
        if (routerInfo != null) {
            if (TextUtils.isEmpty(routerInfo.sid)) {
                routerInfo.sid = routerInfo.linkValue;
            }
        }
        boolean showDialog = true;
        if (routerInfo != null) {
            showDialog = shouldShowFailureDialog(routerInfo);
        }
        // Offline, only linkType 78, 100004, and 12 with linkValue "helpBooK" continue; every
        // other request ends here. With a null routerInfo showDialog stays true, so the toast is
        // shown.
        if (!AppNetUtil.isNetworkConnected(context)) {
            if (routerInfo == null) {
                if (showDialog) {
                    showToast(context, R.string.network_connection_unusual);
                }
                return result;
            }
            if (routerInfo.linkType != 78
                    && routerInfo.linkType != 100004
                    && !(routerInfo.linkType == 12
                            && "helpBooK".equals(routerInfo.linkValue))) {
                if (showDialog) {
                    showToast(context, R.string.network_connection_unusual);
                } else {
                    routeToLauncher(context, routerInfo);
                    result = 0;
                }
                return result;
            }
        }
        // A null context reaches showRouterNotSupportDialog, which returns at once, so nothing is
        // shown; routeToLauncher is reached here only for a non-null info whose launcher flag is
        // set.
        if (context == null || routerInfo == null) {
            if (showDialog) {
                showRouterNotSupportDialog(context);
            } else {
                routeToLauncher(context, routerInfo);
                result = 0;
            }
            return result;
        }
        if (routerInfo instanceof CardItem && ((CardItem) routerInfo).contentEmpty) {
            if (showDialog) {
                showToast(context, R.string.content_empty_try_again);
            } else {
                routeToLauncher(context, routerInfo);
                result = 0;
            }
            return result;
        }
        if (routerInfo.linkType == 28) {
            if (showDialog) {
                showToast(context, R.string.current_content_not_support);
            } else {
                routeToLauncher(context, routerInfo);
                result = 0;
            }
            return result;
        }
        // True means the request was fully handled (app started or "not found" toast). False means
        // routing goes on, possibly with linkType rewritten from -1 to 64.
        if (launchPackageApp(context, routerInfo)) {
            return 0;
        }
        // buildRouteParams changes fields of routerInfo as a side effect. toUri yields null when
        // keys or values are empty, e.g. a negative linkType with an empty linkValue.
        Uri routerUri = toUri(buildRouteParams(routerInfo));

        if (routerUri == null) {
            if (showDialog) {
                showRouterNotSupportDialog(context);
            } else {
                routeToLauncher(context, routerInfo);
                result = 0;
            }
        } else {
            Logger.getInstance().debug(LOG_TAG, "routerTo uri=" + routerUri);
            // Each interrupter's return overwrites result; the first 0 stops the loop, otherwise
            // the last interrupter's value is kept and routing falls through.
            if (!CollectionUtils.isEmpty(interrupters)) {
                for (RouterInterrupter interrupter : interrupters) {
                    result = interrupter.intercept(routerUri);
                    if (result == 0) {
                        // 当前interrupter已处理(返回0)，不继续执行剩余interrupter
                        break;
                    }
                }
            }
            if (result != 0) {
                // If the top activity is a SingleActivity the Uri is routed in place. Otherwise a
                // new SingleActivity is started and the route counts as success; startActivity
                // rebuilds the Uri by running buildRouteParams again on the already-updated
                // routerInfo.
                if (PageManager.getInstance().getTopActivity() != null && PageManager.getInstance().getTopActivity() instanceof SingleActivity) {
                    result = CoreInitializer.getCoreManager().route(context, routerUri);
                } else {
                    Logger.getInstance().debug(LOG_TAG, "currentActivity not SingleActivity");
                    startActivity(context, SingleActivity.class.getName(), routerInfo);
                    result = 0;
                }
            }
            // Reached when neither an interrupter nor the core router returned 0.
            if (result != 0) {
                if (showDialog) {
                    showRouterNotSupportDialog(context);
                } else {
                    routeToLauncher(context, routerInfo);
                    return 0;
                }
            }
            // Runs whenever a Uri was built, whether or not routing succeeded, except for the
            // launcher fallback, which returns earlier.
            RouteHelper.onRouteFinished();
        }
        return result;
    }

    /**
     * A null info counts as "show"; only a set routerLauncherActivity flag suppresses failure UI.
     */
    private static boolean shouldShowFailureDialog(BasicRouterInfo routerInfo) {
        return routerInfo == null || !routerInfo.routerLauncherActivity;
    }

    /**
     * Does nothing unless the flag is set. It resets extraReturnMode to -1, stores false under
     * "open_screen_jump" in memory storage, then routes again with a fresh info of linkType
     * 100004.
     */
    private static void routeToLauncher(Context context, BasicRouterInfo routerInfo) {
        if (routerInfo != null && routerInfo.routerLauncherActivity) {
            setExtraReturnMode(-1);
            StorageUtil.putMemory("open_screen_jump", false);
            Logger.getInstance().debug(LOG_TAG, "routerToLauncher");
            routerTo(context, new BasicRouterInfo.RouterInfoBuilder().setLinkType(100004).build());
        }
    }

    /**
     * Acts only for linkType -1. getLaunchIntentForPackage returns null for a missing package, so
     * setFlags throws and the catch branch handles both "not installed" and launch errors.
     */
    private static boolean launchPackageApp(Context context, BasicRouterInfo routerInfo) {
        boolean result = true;
        if (routerInfo.linkType == -1) {
            try {
                Intent intent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(routerInfo.packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
                // 打开了应用，需要处理当前页面栈的情况
                PageManager.getInstance().finishAllActivities();
                return result;
            } catch (Exception ex) {
                // With no sid there is no content to fall back to, so a toast is shown and true is
                // returned; with a sid, linkType becomes 64 and false lets routerTo route it as
                // content.
                if (TextUtils.isEmpty(routerInfo.sid)) {
                    showToast(context, R.string.app_not_found);
                    return result;
                } else {
                    // 当前应用找不到，切换linkType
                    routerInfo.linkType = 64;
                }
            }
        }
        return false;
    }

    // 添加路由拦截器
    public static void addRouterInterrupter(RouterInterrupter interrupter) {
        // Null and already-registered interrupters (by equals) are ignored, so each instance runs
        // at most once per route.
        if (interrupters == null) {
            interrupters = new ArrayList<>();
        }
        if (interrupter != null && !interrupters.contains(interrupter)) {
            interrupters.add(interrupter);
        }
    }

    public static void showRouterNotSupportDialog(Context context) {
        // Uses no listener.
        showRouterNotSupportDialog(context, null);
    }

    public static void showRouterNotSupportDialog(Context context, RouterDialogListener listener) {
        // Uses finishAndStart false, so the update route keeps the default operate mode.
        showRouterNotSupportDialog(context, false, listener);
    }

    public static void showRouterNotSupportDialog(Context context, boolean finishAndStart, final RouterDialogListener listener) {
        // A non-Activity context is replaced by the top activity, because PopupDialog.Builder
        // needs an Activity. With a pending update the dialog offers back and update buttons;
        // otherwise only a neutral back button. Both use the same title and message.
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            context = PageManager.getInstance().getTopActivity();
        }
        if (OtaUpdateManager.getInstance().hasNewVersion()) {
            new PopupDialog.Builder((Activity) context)
                    .setTitle(ResManager.getInstance().getString(R.string.title_router_open_fail))
                    .setMessage(ResManager.getInstance().getString(R.string.current_version_not_supported_update))
                    .setPositiveButton(ResManager.getInstance().getString(R.string.dialog_back_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (listener != null) {
                                listener.onBack();
                            }
                        }
                    })
                    .setNegativeButton(ResManager.getInstance().getString(R.string.dialog_update_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (listener != null) {
                                listener.onUpdate();
                            }
                            // The update button routes to linkType 76 with linkValue "upgrade";
                            // finishAndStart switches the operate mode to "keyFinishAndStart".
                            BasicRouterInfo.RouterInfoBuilder builder = new BasicRouterInfo.RouterInfoBuilder();
                            builder.setLinkType(76);
                            builder.setLinkValue("upgrade");
                            if (finishAndStart) {
                                builder.setOperateMode("keyFinishAndStart");
                            }
                            // Routes from whichever activity is on top when the button is clicked.
                            AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), builder.build());
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    })
                    .show();
        } else {
            new PopupDialog.Builder((Activity) context)
                    .setTitle(ResManager.getInstance().getString(R.string.title_router_open_fail))
                    .setMessage(ResManager.getInstance().getString(R.string.current_version_not_supported_update))
                    .setNeutralButton(ResManager.getInstance().getString(R.string.dialog_back_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (listener != null) {
                                listener.onBack();
                            }
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    })
                    .show();
        }
    }

    private static void showToast(Context context, int stringRes) {
        // A null context shows nothing; a non-Activity context falls back to the top activity as
        // the toast owner.
        if (context != null) {
            Activity ownerActivity = null;
            if (context instanceof Activity) {
                ownerActivity = (Activity) context;
            } else {
                ownerActivity = (Activity) PageManager.getInstance().getTopActivity();
            }
            ToastWidget.makeText(ownerActivity, stringRes, Toast.LENGTH_SHORT).show();
        }
    }

    // 启动activity
    public static void startActivity(Context context, String activityName, BasicRouterInfo routerInfo) {
        // If no Uri can be built the call returns silently with no error UI. The Uri travels in
        // the "uri" extra, and NEW_TASK is added because starting an activity from a non-Activity
        // context requires it.
        Uri routerUri = toUri(buildRouteParams(routerInfo));
        if (routerUri != null) {
            Intent intent = new Intent();
            intent.putExtra("uri", routerUri);
            intent.setClassName(context, activityName);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            RouteHelper.onRouteFinished();
        }
    }

    // 外部路由
    public static int externalRouterTo(Context context, String params) {
        // "sid" is the special key, so a segment like "sid=a=b" keeps the whole value "a=b"
        // instead of being dropped for splitting into three parts.
        return externalRouterTo(context, parseExternalRouterInfo(params, "sid"));
    }

    /**
     * A null context returns -1 with no UI. A non-null info always routes to linkType 100004 with
     * routerLauncherActivity set; none of the parsed fields are read here.
     */
    public static int externalRouterTo(Context context, SimpleRouterInfo routerInfo) {
        int result = -1;
        if (context != null) {
            if (routerInfo == null) {
                showRouterNotSupportDialog(context);
            } else {
                BasicRouterInfo info = new BasicRouterInfo();
                info.linkType = 100004;
                info.routerLauncherActivity = true;
                result = routerTo(context, info);
            }
        }
        return result;
    }

    /**
     * False only for linkType 1 together with videoType 2.
     */
    private static boolean isNotSpecialVideo(BasicRouterInfo routerInfo) {
        return 1 != routerInfo.linkType
                || 2 != routerInfo.videoType;
    }

    /**
     * Updates routerInfo in place (channelType, treeSite, siteCode, sid, eid, vid, linkType,
     * playDataInfo) and returns the key and value strings for buildUri. For linkType 17, a "site_"
     * value with no colon is taken whole, e.g. "site_movie" gives treeSite "site_movie" and
     * channelType "movie".
     */
    private static RouteParams buildRouteParams(BasicRouterInfo routerInfo) {
        // 兼容 site_ 形式的站点地址
        if (routerInfo.linkType == 17 && !TextUtils.isEmpty(routerInfo.linkValue)
                && routerInfo.linkValue.contains("site_") && !routerInfo.linkValue.contains(":")) {
            routerInfo.treeSite = routerInfo.linkValue;
            routerInfo.channelType = routerInfo.linkValue.replace("site_", "");
        } else {
            try {
                // Otherwise linkValue is read as "key:value&key:value"; a non-empty map overwrites
                // all three fields, setting null for any missing key. Parse errors are swallowed.
                HashMap<String, String> routerMap = parseParams(routerInfo.linkValue, ":", null);
                if (routerMap.size() > 0) {
                    routerInfo.channelType = routerMap.get("contentType");
                    routerInfo.treeSite = routerMap.get("treeSite");
                    routerInfo.siteCode = routerMap.get("siteCode");
                }
            } catch (Exception ex) {
            }
        }
        // Taken before resolvePlayData can fill an empty linkValue from sid, so an empty original
        // linkValue still skips the routerPageValue part.
        String pageLinkValue = routerInfo.linkValue;
        StringBuilder keyBuilder = new StringBuilder();
        StringBuilder valueBuilder = new StringBuilder();
        int topPageType;
        // A negative linkType adds no routerPageType key or value.
        if (routerInfo.linkType >= 0) {
            keyBuilder.append("routerPageType");
            topPageType = routerInfo.linkType;
            // Several linkTypes share one page type, e.g. linkType 40 emits routerPageType=35
            // while routerInfo.linkType stays 40.
            if (routerInfo.linkType == 34
                    || routerInfo.linkType == 35
                    || routerInfo.linkType == 40
                    || routerInfo.linkType == 41
                    || routerInfo.linkType == 53
                    || routerInfo.linkType == 71
                    || routerInfo.linkType == 72
                    || routerInfo.linkType == 74
                    || routerInfo.linkType == 75) {
                topPageType = 35;
            } else if (routerInfo.linkType == 24
                    || routerInfo.linkType == 29
                    || routerInfo.linkType == 11
                    || routerInfo.linkType == 19
                    || routerInfo.linkType == 23) {
                topPageType = 100033;
            } else if (routerInfo.linkType == 7) {
                // Unlike the groups above, linkType 7 is rewritten on the info itself, so callers
                // see 84 afterwards.
                routerInfo.linkType = 84;
                topPageType = routerInfo.linkType;
            } else if (routerInfo.linkType == 100033) {
                resolvePlayData(routerInfo);
            } else if (routerInfo.linkType == 95) {
                resolvePlayData(routerInfo);
                topPageType = 100033;
            } else if (routerInfo.linkType == 96) {
                // 96 takes the series id from parentSid and the episode id from linkValue.
                routerInfo.sid = routerInfo.parentSid;
                routerInfo.eid = routerInfo.linkValue;
            } else if (routerInfo.linkType == 1 && !TextUtils.isEmpty(routerInfo.linkValue)) {
                routerInfo.sid = routerInfo.linkValue;
            }

            // 增加页面参数的内容
            if (routerInfo.itemType > 0) {
                switch (routerInfo.itemType) {
                case 2:
                    valueBuilder.append("routerPageType=").append(80);
                    break;
                case 6:
                    valueBuilder.append("routerPageType=").append(100036);
                    break;
                default:
                    break;
                }
            } else {
                valueBuilder.append("routerPageType=").append(topPageType);
            }
        }

        // The original linkValue only gates this step; the emitted value is rebuilt from
        // channelType and treeSite. For "site_movie" this gives
        // "channelType:movietreeSite:site_movie", and removing the separators leaves
        // "channelTypemovietreeSitesite_movie". With neither field set the value is empty.
        if (!TextUtils.isEmpty(pageLinkValue)) {
            Logger.getInstance().debug(LOG_TAG, "pageLinkValue=" + pageLinkValue);
            pageLinkValue = buildChannelInfo(routerInfo);
            Logger.getInstance().debug(LOG_TAG, "after pageLinkValue=" + pageLinkValue);
            // 删除“=”、“:”、“&”、“：”符号
            Matcher matcher = Pattern.compile("[=:&\uff1a]").matcher(pageLinkValue);
            pageLinkValue = matcher.replaceAll("").trim();
            // With no routerPageType value, the dangling routerPageType key is dropped so the key
            // list matches the value pairs.
            if (!TextUtils.isEmpty(valueBuilder.toString())) {
                keyBuilder.append(":routerPageValue");
                valueBuilder.append("&routerPageValue=").append(pageLinkValue);
            } else {
                keyBuilder.setLength(0);
                keyBuilder.append("routerPageValue");
                valueBuilder.append("routerPageValue=").append(pageLinkValue);
            }
            Logger.getInstance().debug(LOG_TAG, "pattern pageLinkValue=" + pageLinkValue);
        }

        RouteParams result = new RouteParams();
        result.pageKeys = keyBuilder.toString();
        result.pageParams = valueBuilder.toString();
        if (!TextUtils.isEmpty(routerInfo.operateMode)) {
            result.operateMode = routerInfo.operateMode;
        }
        // conversionToParams is appended as-is after the page parameters.
        result.extraParams = routerInfo.conversionToParams();
        return result;
    }

    private static void resolvePlayData(BasicRouterInfo routerInfo) {
        // An empty linkValue falls back to sid, and the result becomes vid.
        if (TextUtils.isEmpty(routerInfo.linkValue)) {
            routerInfo.linkValue = routerInfo.sid;
        }
        routerInfo.vid = routerInfo.linkValue;
        if (!TextUtils.isEmpty(routerInfo.vid)) {
            //优先使用playData
            if (routerInfo.playData != null) {
                routerInfo.playData.setVid(routerInfo.vid);
            } else {
                if (TextUtils.isEmpty(routerInfo.playDataInfo)) {
                    final PlayInfoBuilder builder = new PlayInfoBuilder();
                    builder.setVid(routerInfo.vid);
                    routerInfo.playDataInfo = PlayInfoFormatter.toQueryString(builder.build());
                } else if (routerInfo.linkType == 100033
                        && !TextUtils.isEmpty(routerInfo.playDataInfo) && !routerInfo.playDataInfo.contains("vid=")) {
                    Logger.getInstance().debug(LOG_TAG, "convertPlayData befor:" + routerInfo.playDataInfo);
                    routerInfo.playDataInfo = routerInfo.playDataInfo + "&vid="
                            + routerInfo.vid;
                    Logger.getInstance().debug(LOG_TAG, "convertPlayData after:" + routerInfo.playDataInfo);
                }
            }
        }
    }


    /**
     * 获取当前的页面路由
     */
    public static Uri getCurrPageRouteUri() {
        // Prefers the Uri of the top page record and falls back to the Uri kept in memory storage
        // under the loader's key.
        Uri uri = null;
        if (PageManager.getInstance().getTopRecord() != null) {
            uri = PageManager.getInstance().getTopRecord().getUri();
        }
        if (uri == null) {
            uri = (Uri) CoreInitializer.getStorageManager().getMemoryData("com.renleria.loader.adapter.KEY_ROUTER_URI");
        }
        return uri;
    }

    public static HashMap<String, String> speAttributeConveToMap(String msgex) {
        HashMap<String, String> speAttributeMap = new HashMap<String, String>();
        // The string is URL-decoded first, then split into key:value pairs joined by "&"; empty
        // input gives an empty map.
        if (!TextUtils.isEmpty(msgex)) {
            speAttributeMap = parseParams(URLDecoder.decode(msgex), ":", null);
        }
        return speAttributeMap;
    }

    public static SimpleRouterInfo parseExternalRouterInfo(String param, String special) {
        // Query keys map onto fields under different names: page to linkValue, keyword to
        // contentType, contentType to sid, title to imgUrl and sid to eid. A non-numeric linkType
        // is logged and the default is kept.
        HashMap<String, String> paramMap = parseParams(param, "=", special);
        SimpleRouterInfo routerInfo = new SimpleRouterInfo();
        routerInfo.linkValue = paramMap.get("page");
        routerInfo.contentType = paramMap.get("keyword");
        String linkType = paramMap.get("linkType");
        if (!TextUtils.isEmpty(linkType)) {
            try {
                routerInfo.linkType = Integer.valueOf(linkType);
            } catch (Exception e) {
                Logger.getInstance().error(LOG_TAG, "parseExternalRouterInfo error:" + e);
            }
        }
        routerInfo.sid = paramMap.get("contentType");
        routerInfo.imgUrl = paramMap.get("title");
        routerInfo.eid = paramMap.get("sid");
        return routerInfo;
    }

    /**
     * Splits on "&" and then on sep, keeping only pieces with exactly two parts; a later duplicate
     * key overwrites an earlier one. With "=", "a=1&b&c=2=3&d=" yields only {a=1}, because split
     * drops trailing empty strings, so "d=" has one part.
     */
    private static HashMap<String, String> parseParams(String param, String sep,
            String special) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(param)) {
            if (!TextUtils.isEmpty(param)) {
                String[] params = param.split("&");
                for (int i = 0; i < params.length; i++) {
                    if (!TextUtils.isEmpty(params[i])) {
                        if (!TextUtils.isEmpty(special) && params[i].contains(special + "=")) {
                            String[] p = params[i].split(special + "=");
                            if (p != null && p.length == 2) {
                                Logger.getInstance().debug(LOG_TAG, "externalRouterTo sid value:" + p[1]);
                                paramMap.put(special, p[1]);
                            }
                        } else {
                            String[] p = params[i].split(sep);
                            if (p != null && p.length == 2) {
                                paramMap.put(p[0], p[1]);
                            }
                        }
                    }
                }
            }
        }
        return paramMap;
    }

    private static String buildChannelInfo(BasicRouterInfo routerInfo) {
        // The pairs are joined with no separator between them, e.g.
        // "channelType:movietreeSite:site_movie".
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(routerInfo.channelType)) {
            result.append("channelType").append(":").append(routerInfo.channelType);
        }
        if (!TextUtils.isEmpty(routerInfo.treeSite)) {
            result.append("treeSite").append(":").append(routerInfo.treeSite);
        }
        return result.toString();
    }

    private static Uri toUri(RouteParams routerParams) {
        // Null parameters give a null Uri, as do empty keys or values in buildUri.
        return routerParams == null ? null : buildUri(routerParams.pageKeys, routerParams.pageParams,
                routerParams.extraParams, routerParams.operateMode);
    }

    /**
     * Needs both keys and values. The query is keyScope=<keys>&<value pairs>, then the extra
     * params if any, then operateMode, e.g.
     * "keyScope=routerPageType:routerPageValue&routerPageType=35&routerPageValue=x&operateMode=keyStart".
     */
    private static Uri buildUri(String routerPageType, String routerPageValue, String extraParams, String operateMode) {
        Uri result = null;
        if (!TextUtils.isEmpty(routerPageType) && !TextUtils.isEmpty(routerPageValue)) {
            StringBuilder uriBuilder = new StringBuilder();
            uriBuilder.append("http://router.example?");
            uriBuilder.append("keyScope").append("=").append(routerPageType).append("&").append(routerPageValue);
            if (!TextUtils.isEmpty(extraParams)) {
                uriBuilder.append("&").append(extraParams);
            }
            uriBuilder.append("&").append("operateMode").append("=").append(operateMode);
            result = Uri.parse(uriBuilder.toString());
        }
        return result;
    }

    public static int getExtraReturnMode() {
        return extraReturnMode;
    }

    /**
     * Starts at -1, and routeToLauncher resets it to -1.
     */
    private static int extraReturnMode = -1;

    public static void setExtraReturnMode(int extraReturnMode) {
        AppRouterUtil.extraReturnMode = extraReturnMode;
    }

}
