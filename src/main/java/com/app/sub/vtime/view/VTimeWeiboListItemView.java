/*
 * Focusable weibo row of the vertical timeline; its layout is inflated into the view itself, so
 * the adapter finds the avatar, text and user line by id on it.
 */
package com.app.sub.vtime.view;

import android.content.Context;

import com.app.sub.R;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

/**
 * One weibo of the vertical timeline: user avatar, text and user line, which the list adapter
 * looks up by id.
 */
public class VTimeWeiboListItemView extends FocusRelativeLayout {

    public VTimeWeiboListItemView(Context context) {
        super(context);
        ResManager.getInstance().inflate(R.layout.subject_vertical_time_blog_item_view, this, true);
        setFocusable(true);
    }
}
