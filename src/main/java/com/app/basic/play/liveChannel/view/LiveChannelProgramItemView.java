/*
 * Builds a program row from the item_live_channe_program layout: title, playing-animation icon,
 * anchor image and name, a divider and a category label. setData fills the texts from a
 * RouterInfo, and setPlayingDrawable attaches or clears the playing animation as the icon
 * background. Focus changes swap the anchor icon, recolor the title and start or stop its
 * scrolling; resetItemState applies the unfocused look without a focus event. The row is made
 * focusable so the list can move focus onto it.
 */
package com.app.basic.play.liveChannel.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.app.basic.R;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.app.model.AppConstants;
import com.lib.baseView.channel.view.ChannelLeftListItemView;
import com.plugin.res.ResManager;

/**
 * Live channel program item view
 */
public class LiveChannelProgramItemView extends ChannelLeftListItemView {

    private ScrollingTextView titleView;
    private FocusImageView playingIcon, anchorImage, splitLine;
    private FocusTextView anchorNameView, categoryView;

    public LiveChannelProgramItemView(Context context) {
        super(context);

        initViews();

        //set focusable.
        setFocusable(true);
    }

    /**
     * The layout is attached to this view, so the lookups below search its children; each cast
     * throws ClassCastException if an id refers to a different widget type.
     */
    private void initViews() {
        //inflate layout
        ResManager.getInstance().inflate(R.layout.item_live_channe_program, this, true);

        //ref views
        titleView = (ScrollingTextView) findViewById(R.id.item_live_channel_program_title);
        playingIcon = (FocusImageView) findViewById(R.id.item_live_channel_program_playing_anim);
        anchorImage = (FocusImageView) findViewById(R.id.item_live_channel_program_anchor_img);
        anchorNameView = (FocusTextView) findViewById(R.id.item_live_channel_program_anchor_name);
        splitLine = (FocusImageView) findViewById(R.id.item_live_channel_program_split_line);
        categoryView = (FocusTextView) findViewById(R.id.item_live_channel_program_category);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        //update something when update focus status.
        if (gainFocus) {
            anchorImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.ic_live_host_focused));
            titleView.setTextColor(Color.WHITE);

            //start anim
            Drawable animDrawable = playingIcon.getBackground();
            // Only a row that was given the playing animation has an AnimationDrawable background;
            // for any other background nothing is started.
            if (animDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) animDrawable).start();
            }

            //start scroll text-view
            titleView.startScroll();
        } else {
            // Unfocused look; resetItemState applies the same styling.
            anchorImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.ic_live_host_normal));
            titleView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));

            //stop scroll text-view
            titleView.stopScroll();
        }

    }


    /**
     * 恢复为未选中时的样式
     */
    public void resetItemState() {
        // Same styling as losing focus, for callers that need the unfocused look while no focus
        // event arrives; the playing animation is left untouched.
        anchorImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.ic_live_host_normal));
        titleView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
        titleView.stopScroll();
    }

    /**
     * Using RouterInfo data fill views
     */
    public void setData(AppConstants.RouterInfo program) {
        //set title text.
        titleView.setText(program.title);

        //set anchor name text.
        if (!TextUtils.isEmpty(program.anchorName)) {
            // program must be non-null because its fields are read directly. The divider ends up
            // visible only when both anchor name and category are non-empty: this branch shows it,
            // and the category branch below hides it again when the category is empty. With an
            // anchor name and no category, the result is GONE.
            anchorNameView.setText(program.anchorName);
            splitLine.setVisibility(View.VISIBLE);
        } else {
            // Empty text is set explicitly so a recycled row does not keep the previous program's
            // anchor name.
            anchorNameView.setText("");
            splitLine.setVisibility(View.GONE);
        }

        //set category text.
        if (!TextUtils.isEmpty(program.categoryName)) {
            categoryView.setText(program.categoryName);
        } else {
            splitLine.setVisibility(View.GONE);
            categoryView.setText("");
        }
    }

    /**
     * Set playing animation drawable
     */
    public void setPlayingDrawable(AnimationDrawable drawable) {
        // Passing null removes the animation from the icon. Stopping before starting restarts an
        // already running animation from its first frame in this view.
        playingIcon.setBackgroundDrawable(drawable);

        if (null != drawable) {
            drawable.stop();
            drawable.start();
        }
    }

}
