/*
 * Holds what outlives a page's PageActivity instance: its class, uri, bundle, lifecycle state and
 * a random identifier. This lets the page be rebuilt after its activity is released.
 */
package com.lib.control;

import android.net.Uri;
import android.os.Bundle;

import com.lib.control.page.PageActivity;

import java.util.UUID;

/**
 * 每个页面都有一个PageRecord对象，其包装了该页面的PageActivity对象，页面栈中的所有PageRecord对象不会被释放掉
 * ，而仅仅是释放掉其PageActivity对象
 *
 */
public class PageRecord {

    // 页面执行到那个阶段了
    private PageState state;

    private Bundle bundle;

    /**
     * 每个PageRecord都有一个独立的页面标识
     */
    public String uuid;

    private Uri uri;

    // PageActivity的class对象
    public final Class<? extends PageActivity> pageClass;

    // 页面的PageActivity对象
    private PageActivity activity;

    public PageState getState() {
        return state;
    }

    public void setState(PageState state) {
        this.state = state;
    }

    /**
     * Every record starts uninit with a fresh random UUID, so two records of the same class stay
     * distinct.
     */
    public PageRecord(Class<? extends PageActivity> pageClass) {
        this.pageClass = pageClass;
        this.state = PageState.uninit;
        uuid = UUID.randomUUID().toString();
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public PageActivity getActivity() {
        return activity;
    }

    /**
     * Set to null when the page is frozen or destroyed, so any code that reads it must handle
     * null.
     */
    public void setActivity(PageActivity activity) {
        this.activity = activity;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Constants follow lifecycle order; getState is compared with stopped when going back to an
     * earlier page.
     */
    public enum PageState {
        uninit, created, started, resumed, saveInstanceState, paused, stopped, destroyed,
    }
}
