/*
 * Opens another app with an ACTION_VIEW intent, asking the user to confirm until they accept once.
 * Preferences keyed by package name hold the state: OpenAppClickListener marks the package as
 * opened, and the deny and dismiss listeners raise a cancel count and store a timestamp.
 * openAppWithConfirm reads that count and timestamp to hold back the dialog for a configured
 * number of days after three cancellations. The other helpers check whether a URL resolves to a
 * given package and does not start with a configured blacklist prefix.
 */
package com.tencent.adcore.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.adcore.service.AdConfigService;
import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.view.AdCoreServiceHandler;

public class AppOpener {

    private final static String TAG = AppOpener.class.getSimpleName();
    /**
     * Filled on the first call to getAppName and never refreshed, including when it holds the
     * fallback label.
     */
    private static String appLabel;

    public static boolean openAppWithConfirm(final Context context, final String url,
                                             final String packageName, final String appName, final OpenAppCallback callback) {
        try {
            // For example, package com.x gives the keys openapp_com.x, openapp_com.x_cancel and
            // openapp_com.x_cancel_time.
            final String prefKey = "openapp_" + packageName;
            final String prefCount = "openapp_" + packageName + "_cancel";
            final String prefTime = "openapp_" + packageName + "_cancel_time";

            final String appOpened = AdCoreUtils.getStringPref(prefKey, "false");
            // Once the click listener has stored "true", later calls skip the dialog and launch
            // directly.
            if (!"true".equals(appOpened)) {
                long count = AdCoreUtils.getLongPref(prefCount, 0L);
                // A missing time defaults to now, so a count of three with no stored time counts
                // as just cancelled.
                long time = AdCoreUtils.getLongPref(prefTime, System.currentTimeMillis());
                final int days = AdCoreConfig.getInstance().getOpenAppDialogShowDays();

                // With days = 7 the window is 7 * 86,400,000 = 604,800,000 ms. Two days after the
                // third cancel, onLimitReached fires and false is returned; after eight days the
                // count resets to 0. The 24L keeps the product in long arithmetic.
                if (count >= 3) {
                    if (System.currentTimeMillis() - time < days * 24L * 60 * 60 * 1000) {
                        if (callback != null) {
                            callback.onLimitReached();
                        }
                        return false;
                    } else {
                        AdCoreUtils.setLongPref(prefCount, 0L);
                        // The local count is reset as well, because the listeners write count + 1
                        // from the value captured below.
                        count = 0L;
                    }
                }

                final String message = "\"" + getAppName(context) + "\"想要打开\"" + appName + "\"";
                final DialogInterface.OnClickListener clickListener = new OpenAppClickListener(url, context, prefKey, callback);
                // The deny and cancel listeners capture the current count, so each cancellation
                // stores count + 1 rather than reading the preference again.
                final DialogInterface.OnClickListener denyListener = new OpenAppDenyListener(callback, prefCount, count, prefTime);
                final DialogInterface.OnCancelListener dismissListener = new OpenAppDismissListener(callback, prefCount, count, prefTime);

                final AdCoreServiceHandler handler = AdConfigService.getInstance().getServiceHandler();
                Activity activity = null;
                if (context instanceof Activity) {
                    activity = (Activity) context;
                }

                if (handler != null) {
                    // A host handler may draw its own dialog; if it returns false, a system
                    // AlertDialog is shown instead. Only the handler path receives
                    // dismissListener.
                    if (!handler.showCustomDialog(
                            activity
                            , message
                            , "打开"
                            , clickListener
                            , "取消"
                            , denyListener
                            , dismissListener)) {
                        new AlertDialog.Builder(activity)
                                .setMessage(message)
                                .setPositiveButton("打开", clickListener)
                                .setNegativeButton("取消", denyListener)
                                .show();
                    }
                } else {
                    // With no handler and a non-Activity context, no dialog is shown, but the
                    // method still returns true.
                    if (activity != null) {
                        new AlertDialog.Builder(activity)
                                .setMessage(message)
                                .setPositiveButton("打开", clickListener)
                                .setNegativeButton("取消", denyListener)
                                .show();
                    }
                }
            } else {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isOpenApp", true);
                context.startActivity(intent);
                if (callback != null) {
                    callback.onOpenResult(false);
                }
            }
            // True means a dialog was requested or the app was launched, not that the user opened
            // it; any Throwable leads to false.
            return true;
        } catch (Throwable t) {
            AdLog.error(TAG, "open app failed", t);
        }
        return false;
    }

    public static String getAppName(Context context) {
        if (appLabel == null) {
            try {
                final Context appContext = context.getApplicationContext();
                final PackageManager pm = appContext.getPackageManager();
                final ApplicationInfo info = pm.getApplicationInfo(appContext.getPackageName(), 0);
                appLabel = pm.getApplicationLabel(info).toString();
            } catch (Exception e) {
                // The fallback label is cached too, so the lookup is not tried again.
                appLabel = "示例应用";
            }
        }
        return appLabel;
    }

    public static boolean checkUrlCanBeOpen(final Context context, final String uriString, final String packageName) {
        // A null context, an empty URI or a blacklisted URI is rejected before any intent is
        // resolved.
        if (context == null || TextUtils.isEmpty(uriString) || isInBlacklist(uriString)) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        return isIntentHandledBy(context, intent, packageName);
    }

    public static boolean isInBlacklist(String uriString) {
        String blackList = AdCoreConfig.getInstance().getOpenAppBlackList();
        AdLog.info(TAG, "checkUrlCanBeOpen black list: " + blackList);
        if (!TextUtils.isEmpty(blackList)) {
            try {
                String[] blackArr = blackList.split(",");
                if (blackArr.length > 0) {
                    for (String black : blackArr) {
                        if (uriString.startsWith(black)) {
                            return true;
                        }
                    }
                }
            } catch (Throwable e) {
                AdLog.error(TAG, e);
            }
        }
        return false;
    }

    public static boolean canOpenUrl(final Context context, final String uriString, final String packageName) {
        // Skips the argument and blacklist checks that checkUrlCanBeOpen applies.
        return isIntentHandledBy(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uriString)), packageName);
    }

    private static boolean isIntentHandledBy(final Context context, final Intent intent, final String packageName) {
        if (context != null && intent != null) {
            // True only if the activity the PackageManager resolves belongs exactly to
            // packageName; a null packageName never matches.
            final ComponentName component = intent.resolveActivity(context.getPackageManager());
            return component != null && component.getPackageName() != null
                    && component.getPackageName().equals(packageName);
        }
        return false;
    }

    /**
     * onOpenResult reports the launch outcome (the direct-launch path always passes false),
     * onDismissed follows a deny or cancel, and onLimitReached follows a dialog held back by the
     * cooldown.
     */
    public interface OpenAppCallback {

        void onOpenResult(final boolean opened);

        void onDismissed();

        void onLimitReached();

    }
}
