/*
 * Only logs a debug line when a route ends. It keeps no state.
 */
package com.lib.util;

import com.lib.service.Logger;

/**
 * Told when AppRouterUtil has handed a route on.
 */
public class RouteHelper {
    public static void onRouteFinished() {
        Logger.getInstance().debug("RouteHelper", "route finished");
    }
}
