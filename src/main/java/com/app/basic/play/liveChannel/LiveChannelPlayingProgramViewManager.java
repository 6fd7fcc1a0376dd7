/*
 * Shows the now-playing info panel. bindView finds the text and image views and attaches a looping
 * three-frame animation. showView and hideView toggle the panel and its animation together, and
 * setData fills in title, anchor name and category from a RouterInfo.
 */
package com.app.basic.play.liveChannel;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;

import com.app.basic.R;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.AppConstants.RouterInfo;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

/**
 * 直播频道内当前频道视图管理类
 *
 */
public class LiveChannelPlayingProgramViewManager extends BasePage {

    private FocusTextView titleView;
    private FocusImageView animView;
    private FocusImageView anchorImage;
    private FocusTextView anchorNameView;
    private FocusImageView splitLine;
    private FocusTextView categoryView;

    private View infoLayout;
    private AnimationDrawable animDrawable;

    @Override
    public void bindView(View view) {
        super.bindView(view);

        titleView = (FocusTextView) view.findViewById(R.id.live_channel_playing_info_title);
        animView = (FocusImageView) view.findViewById(R.id.live_channel_playing_anim);
        anchorImage = (FocusImageView) view.findViewById(R.id.live_channel_playing_anchor_img);
        anchorNameView = (FocusTextView) view.findViewById(R.id.live_channel_playing_anchor_name);
        splitLine = (FocusImageView) view.findViewById(R.id.live_channel_playing_split_line);
        categoryView = (FocusTextView) view.findViewById(R.id.live_channel_playing_category);

        infoLayout = view.findViewById(R.id.live_channel_playing_info_layout);
        infoLayout.setFocusable(false);

        animDrawable = new AnimationDrawable();
        // Each frame lasts 150 ms, so one pass through the three frames takes 450 ms, repeated
        // because setOneShot is false.
        animDrawable.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_1), 150);
        animDrawable.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_2), 150);
        animDrawable.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_3), 150);
        animDrawable.setOneShot(false);
        animView.setBackgroundDrawable(animDrawable);
    }

    public void hideView() {
        // The animation is stopped before the panel is hidden and started after it is shown, so it
        // runs only while the panel is visible.
        animDrawable.stop();
        infoLayout.setVisibility(View.GONE);
    }

    public void showView() {
        infoLayout.setVisibility(View.VISIBLE);
        animDrawable.start();
    }
    public boolean isShowing() {
        return infoLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public <T> void setData(T model) {
        // The panel is shown before the model is checked, so a null model shows it with its
        // earlier texts unchanged.
        showView();
        // A non-null model of another type fails this cast.
        RouterInfo routerInfo = (RouterInfo) model;
        if (routerInfo != null) {
            titleView.setText(TextUtils.isEmpty(routerInfo.title) ? "" : routerInfo.title);
            if (!TextUtils.isEmpty(routerInfo.anchorName)) {
                String displayName = routerInfo.anchorName;
                anchorNameView.setText(displayName);
                splitLine.setVisibility(View.VISIBLE);
            } else {
                anchorNameView.setText("");
                splitLine.setVisibility(View.GONE);
            }

            // The split line stays visible only when both anchor name and category are non-empty:
            // anchor "A" with category "" first sets it visible, then the empty category hides it
            // again.
            if (!TextUtils.isEmpty(routerInfo.categoryName)) {
                categoryView.setText(routerInfo.categoryName);
            } else {
                splitLine.setVisibility(View.GONE);
                categoryView.setText("");
            }
        }
    }
}
