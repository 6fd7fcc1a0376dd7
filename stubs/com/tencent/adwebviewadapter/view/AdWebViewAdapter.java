// Stand-in for the closed web view adapter library of the ad SDK: the system WebView.
package com.tencent.adwebviewadapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdWebViewAdapter extends WebView {

    public AdWebViewAdapter(Context context) {
        super(context);
    }

    public AdWebViewAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdWebViewAdapter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdWebViewAdapter(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }
}
