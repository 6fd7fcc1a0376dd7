/*
 * Router wrapper that forwards route to another router and logs the start time and the elapsed
 * milliseconds around it, returning the wrapped result unchanged.
 */
package com.lib.core.router;

import android.content.Context;
import android.net.Uri;

import com.lib.service.Logger;

public class RouterProxy extends BaseRouter {
    private BaseRouter wrapped;
    private static final String TAG = "RouterProxy";

    public RouterProxy(BaseRouter routerWrapper) {
        this.wrapped = routerWrapper;
    }

    /**
     * Only the wrapped router's match fields change; this proxy's own moduleId and destination
     * keep their defaults.
     */
    @Override
    public int route(Context context, Uri uri) {
        long start = System.currentTimeMillis();
        Logger.getInstance().debug(TAG, "Router begin: " + start);
        int result = wrapped.route(context, uri);
        long end = System.currentTimeMillis() - start;
        Logger.getInstance().debug(TAG, "Router end: " + end);
        return result;
    }

    @Override
    public void prepare(Uri uri) {
        super.prepare(uri);
    }
}
