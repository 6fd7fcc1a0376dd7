/*
 * A focusable comment row: the constructor inflates the layout into this view itself, so the
 * adapter finds the avatar, badge and text by id on the row.
 */
package com.app.sub.htime.view;

import android.content.Context;

import com.app.sub.R;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

/**
 * One weibo comment of the horizontal timeline: avatar, vip badge and text, which the list
 * adapter looks up by id.
 */
public class HTimeBlogItemView extends FocusRelativeLayout {

    public HTimeBlogItemView(Context context) {
        super(context);
        ResManager.getInstance().inflate(R.layout.subject_horizontal_time_blog_item_view, this, true);
        setFocusable(true);
    }
}
