/*
 * Routing contract: query keys routers read from the URI and the status codes they return.
 */
package com.lib.core.router;

import android.content.Context;
import android.net.Uri;

public interface Router {

    String KEY_SCOPE = "keyScope";
    String KEY_PAGE = "page";

    int RESULT_OK = 0;
    int RESULT_INVALID_PARAMS = 1;
    int RESULT_NOT_FOUND = 2;

    int route(Context context, Uri uri);
}
