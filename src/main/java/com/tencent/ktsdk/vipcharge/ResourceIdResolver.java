/*
 * Looks up resource ids by name in the context's own package through Resources.getIdentifier,
 * which returns 0 when no resource of that name and type exists.
 */
package com.tencent.ktsdk.vipcharge;

import android.content.Context;

public class ResourceIdResolver {
    /*
     * 根据layout名称获得layout的id
     */
    public static int getLayoutId(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "layout",
                ctx.getPackageName());
    }

    /*
     * 根据控件名称获取View的id
     */
    public static int getViewId(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
    }

}
