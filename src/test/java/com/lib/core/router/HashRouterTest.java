/*
 * Checks that the hash router turns a query uri into a destination activity. Each match returns a
 * result code, and after a successful match getDestination names the activity that was found.
 * Known page types resolve. An unknown page name is not found. A key scope naming an unknown type,
 * or a link type with no key scope, counts as invalid parameters.
 */
package com.lib.core.router;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.lib.core.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HashRouterTest {

    /**
     * Wraps the query in a fixed http uri so that match reads it as query parameters; only the
     * query part matters to the tests.
     */
    private static Uri route(String query) {
        return Uri.parse("http://router.example?" + query);
    }

    @Test
    public void linkTypesOfTheAppConfigFindTheirPages() {
        // The app config is loaded before the router is made and matched, since the link types
        // under test are the app config's.
        ConfigManager.getInstance().load(RuntimeEnvironment.getApplication());
        HashRouter router = new HashRouter();

        assertEquals(Router.RESULT_OK, router.match(route("keyScope=routerPageType&routerPageType=100004&linkType=100004")));
        assertEquals("com.app.launcher.activity.LauncherActivity", router.getDestination());
        // keyScope names two keys separated by a colon, and the query carries a value for each of
        // them.
        assertEquals(Router.RESULT_OK, router.match(route("keyScope=routerPageType:routerPageValue&routerPageType=1&routerPageValue=abc&linkType=1")));
        assertEquals("com.app.basic.detail.DetailHomeActivity", router.getDestination());

        assertEquals(Router.RESULT_NOT_FOUND, router.match(route("page=no_such_page")));
        assertEquals(Router.RESULT_INVALID_PARAMS, router.match(route("keyScope=routerPageType&routerPageType=424242")));
        assertEquals(Router.RESULT_INVALID_PARAMS, router.match(route("linkType=1")));
    }
}
