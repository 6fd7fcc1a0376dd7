/*
 * Builds a category row for the live-channel popup: one scrolling title inside the base list item,
 * sized 324 by 138 scaled pixels, vertically centred with a 48-pixel left inset and 36-pixel text.
 * Gaining focus brightens the title from white_60 to white_80 and starts it scrolling; losing
 * focus dims it and stops the scroll.
 */
package com.app.basic.play.liveChannel.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.app.basic.R;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.channel.view.ChannelLeftListItemView;
import com.plugin.res.ResManager;

/**
 * Live channel category popup item view
 */
public class LiveChannelCategoryItemView extends ChannelLeftListItemView {

    private ScrollingTextView titleView;

    public LiveChannelCategoryItemView(Context context) {
        super(context);

        titleView = new ScrollingTextView(context);

        //text layout process
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ScaleUtil.scale(324),
                ScaleUtil.scale(138));

        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(ScaleUtil.scale(48), 0, 0, 0);

        //set text color.
        titleView.setTextColor(ResManager.getInstance().getColor(R.color.white_60));

        //set text size.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(36));

        addView(titleView, params);
    }


    public void setText(String text) {
        titleView.setText(text);
    }

    /**
     * The color holds only until the next focus change, which resets it to white_60 or white_80.
     */
    public void setTextColor(int textColor) {
        titleView.setTextColor(textColor);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The base item handles focus first; the title is restyled afterwards so this color and
        // scroll state are what remain.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        //update something when update focus status
        titleView.setTextColor(ResManager.getInstance()
                .getColor(gainFocus ? R.color.white_80 : R.color.white_60));

        // Scrolling runs only while focused, so long names show in full only on the focused row.
        if (gainFocus) {
            //start scroll text-view
            titleView.startScroll();
        } else {
            //stop scroll text-view
            titleView.stopScroll();
        }

    }

}
