/*
 * Singleton entry point that runs each route through an optional interceptor and a logging
 * RouterProxy around the active router. The router is created lazily as a HashRouter unless one
 * was set before the first route.
 */
package com.lib.core.router;

import android.content.Context;
import android.net.Uri;

import com.lib.core.config.ConfigManager;

public class RouterManager {
    private static final String TAG = "RouterManager";
    BaseRouter router;
    RouterProxy proxy;
    private volatile static RouterManager instance;

    private RouterManager() {
    }

    public static RouterManager getInstance() {
        if (instance == null) {
            synchronized (RouterManager.class) {
                if (instance == null) {
                    instance = new RouterManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized, so routes run one at a time. A preRoute result of 0 ends the call at once and
     * returns 0, skipping the router and postRoute; any other value lets routing continue.
     */
    public synchronized int route(Context context, Uri uri) {
        int ret = 0;
        if (interceptor != null) {
            ret = interceptor.preRoute(uri);
            if (ret == 0) {
                return ret;
            }
        }
        if (router == null) {
            initRouter();
            proxy = new RouterProxy(router);
        }
        if (proxy == null) {
            proxy = new RouterProxy(router);
        }
        ret = proxy.route(context, uri);
        if (interceptor != null) {
            interceptor.postRoute(uri);
        }
        return ret;
    }

    public interface Interceptor {
        <P> int preRoute(P request);

        <P> void postRoute(P request);
    }

    private Interceptor interceptor;

    public void setInterceptor(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setRouter(BaseRouter router) {
        this.router = router;
    }

    public void initRouter() {
        setRouter(new HashRouter());
        // Clears the config's module list, which HashRouter's map lookups do not read.
        if (ConfigManager.getInstance().getConfig().routerConfig != null) {
            ConfigManager.getInstance().getConfig().routerConfig.modules = null;
        }
    }
}
