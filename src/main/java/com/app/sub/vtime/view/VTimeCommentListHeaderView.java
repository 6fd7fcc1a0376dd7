/*
 * Focusable header of the weibo list: its layout is inflated into the view itself, and the whole
 * header takes focus so a click lands on it.
 */
package com.app.sub.vtime.view;

import android.content.Context;

import com.app.sub.R;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

/**
 * Header of the weibo list; a click on it shows the weibo QR code.
 */
public class VTimeCommentListHeaderView extends FocusRelativeLayout {

    public VTimeCommentListHeaderView(Context context) {
        super(context);
        ResManager.getInstance().inflate(R.layout.vertical_time_header_view, this, true);
        setFocusable(true);
    }
}
