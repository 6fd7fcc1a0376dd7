/*
 * Landing-page web view that passes false to AdCoreWebView's constructor and adds nothing else.
 */
package com.tencent.ads.view;

import android.content.Context;

import com.tencent.adcore.view.AdCoreWebView;

/**
 * Web view of an ad landing page.
 */
public class AdWebView extends AdCoreWebView {
    public AdWebView(Context context) {
        super(context, false);
    }
}
