/*
 * Defers a route to link type 100032. The route happens only if a pending flag is set and the top
 * activity is a SingleActivity, and that is checked once, three seconds after
 * scheduleLicensePageRoute is called.
 */
package com.lib.util;

import com.lib.control.PageManager;
import com.lib.control.activity.SingleActivity;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.service.Logger;

public class LicenseUtil {
    /**
     * Must be true before scheduling. It is cleared only when the delayed check passes, so a check
     * that finds another activity on top leaves it set for the next schedule call.
     */
    public static boolean pendingLicenseRoute = false;

    public static void scheduleLicensePageRoute() {
        if (pendingLicenseRoute) {
            DeviceInfo.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingLicenseRoute && PageManager.getInstance().getTopActivity() != null && PageManager.getInstance().getTopActivity() instanceof SingleActivity) {
                        pendingLicenseRoute = false;
                        try {
                            Logger.getLogger().b("LicenseUtil", "routerLicensePageProxy");
                            AppRouterUtil.routerTo(DeviceInfo.getAppContext(), new BasicRouterInfo.RouterInfoBuilder().setLinkType(100032).build());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 3000);
        }
    }
}
