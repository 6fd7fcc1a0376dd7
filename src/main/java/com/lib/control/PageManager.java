/*
 * Single access point for page navigation and for tracking registered activities. Every page call
 * is forwarded to one PageControlImpl without its Context argument. The activity list keeps
 * registration order, so the last registered activity counts as the top one.
 */
package com.lib.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lib.control.activity.BaseActivity;
import com.lib.control.activity.SingleActivity;
import com.lib.control.page.PageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面切换管理器，是一个单例类，具体逻辑都在PageControlImpl类内
 *
 */
public class PageManager {

    private PageControlImpl pageControl;
    private static PageManager instance;


    /**
     * Creates the instance lazily. The PageControlImpl, and with it its Handler, is built on the
     * thread that first calls this, so that thread's looper runs the page transitions.
     */
    public static PageManager getInstance() {
        if (instance == null) {
            synchronized (PageManager.class) {
                if (instance == null) {
                    instance = new PageManager();
                }
            }
        }
        return instance;
    }

    private PageManager() {
        pageControl = new PageControlImpl();
    }

    // 已注册的Activity列表
    private List<BaseActivity> activities = new ArrayList<BaseActivity>();

    /**
     * The list keeps duplicates. A SingleActivity also becomes the page host, replacing any
     * earlier host.
     */
    public void registerActivity(BaseActivity activity) {
        activities.add(activity);
        if (activity instanceof SingleActivity) {
            pageControl.setSingleActivity((SingleActivity) activity);
        }
    }

    public void unregisterActivity(BaseActivity activity) {
        // Removes only the first matching entry; the page host set at registration stays in place.
        if (activities.contains(activity))
            activities.remove(activity);
    }

    /**
     * 获得最后注册的Activity对象
     */
    public BaseActivity getTopActivity() {
        if (activities.size() > 0) {
            return activities.get(activities.size() - 1);
        }
        return null;
    }

    /**
     * 跳转到一个新页面，前一个页面会被冻结
     *
     * @param context
     * @param uri
     * @param cls
     */
    public void startPage(Context context, Uri uri, Class<? extends PageActivity> cls) {
        pageControl.startPage(uri, cls);
    }

    /**
     * 结束当前页面，并跳到一个页面
     *
     * @param context
     * @param uri
     * @param cls
     */
    public void finishAndStartPage(Context context, Uri uri, Class<? extends PageActivity> cls) {
        pageControl.finishAndStartPage(uri, cls);
    }

    /**
     * 关闭当前页面，返回前一个页面
     *
     * @param context
     * @param uri
     */
    public void finishPage(Context context, Uri uri) {
        pageControl.finishPage(uri);
    }

    /**
     * 关闭当前页面，返回前一个页面
     */
    public void finishCurrentPage() {
        pageControl.finishPage(null);
    }

    /**
     * 返回至某一页面
     *
     * @param context
     * @param uri
     * @param cls
     */
    public void backToPage(Context context, Uri uri, Class<? extends PageActivity> cls) {
        pageControl.backToPage(uri, cls);
    }

    public int getPageCount() {
        return pageControl.getPageCount();
    }

    public PageRecord getTopRecord() {
        return pageControl.getTopRecord();
    }

    /**
     * The uri travels as the Intent extra named "uri", and the class is resolved by name within
     * the caller's package.
     */
    public void startActivityByName(Context context, String name, Uri uri) {
        Intent intent = new Intent();
        intent.putExtra("uri", uri);
        intent.setClassName(context, name);
        context.startActivity(intent);
    }

    /**
     * The list is not cleared here; entries leave it only through unregisterActivity.
     */
    public void finishAllActivities() {
        for (int i = 0; i < activities.size(); i++) {
            activities.get(i).finish();
        }
    }


    public BaseActivity getCurrentActivity() {
        return getTopActivity();
    }
}
