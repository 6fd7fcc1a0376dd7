/*
 * Looks up layout resources by name at run time.
 */
package com.tencent.ktsdk.common.activity;

import android.content.Context;

public class ResHelper {
    /** The id of the named layout in the host package, or 0 when there is none. */
    public static int getLayoutResIDByName(Context context, String name) {
        // Zero is also the value WebBaseActivity.getLayoutResId returns to mean no layout, so the
        // two fit together.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
