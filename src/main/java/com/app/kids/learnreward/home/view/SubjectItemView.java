/*
 * List cell for one course unit. It shows a rounded network cover image, a badge image whose
 * address comes from app config, and either a completion mark or a bottom progress bar, depending
 * on progress. It implements the player SDK's PlayableItemView, so a carousel can call
 * startPlaying and stopPlaying. Those calls show or hide a dark mask and a looping eight-frame
 * playing icon over the cover.
 */
package com.app.kids.learnreward.home.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.app.kids.PlaceholderProvider;
import com.app.kids.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.hm.playsdk.viewModule.list.carousel.view.item.PlayableItemView;
import com.lib.baseView.videoProgressBar.HorizontalProgressBar;
import com.lib.share.AppShareManager;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class SubjectItemView extends FocusRelativeLayout implements PlayableItemView {
    private NetFocusImageView courseImage;
    private FocusImageView maskImage;
    private FocusImageView playImage;

    private HorizontalProgressBar videoProgress;
    private FocusImageView subscriptImage;
    private NetFocusImageView vipImage;

    /**
     * Built once per view in initPlayingAnimation and used as the play icon's background;
     * startPlaying and stopPlaying only run or halt it.
     */
    private AnimationDrawable playingAnimation;

    public SubjectItemView(Context context) {
        super(context);
        initView();
    }

    public SubjectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public SubjectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        ResManager.getInstance().inflate(R.layout.view_detail_course_item, this, true);
        courseImage = (NetFocusImageView)findViewById(R.id.course_img_view);
        vipImage = (NetFocusImageView)findViewById(R.id.course_view_vip);
        maskImage = (FocusImageView)findViewById(R.id.course_mask_img_view);
        // A rounded fill in the black_20 color; startPlaying shows it to dim the cover and
        // stopPlaying hides it.
        maskImage.setImageDrawable(PlaceholderProvider.createRoundedColorDrawable(ResManager.getInstance().getColor(R.color.black_20)));
        playImage = (FocusImageView)findViewById(R.id.course_play_img_view);
        subscriptImage = (FocusImageView)findViewById(R.id.course_subscript_img_view);
        videoProgress = (HorizontalProgressBar)findViewById(R.id.course_video_progress_view);
        videoProgress.setColor(ResManager.getInstance().getColor(R.color.white), ResManager.getInstance().getColor(R.color.transparent));
        videoProgress.setIsNeedSpaceAndRound(false, true);

        setFocusable(true);
        setFocusParams(new FocusParams(1.1f, 1.1f, 0f, 1f,
                new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.def_item_focused_shadow))));
        setFocusPadding(30, 18, 30, 54);
        // Must run after playImage has been found, since it sets the animation as that view's
        // background.
        initPlayingAnimation();
    }

    public void setData(int progress, String imgPath, String vipKey) {
        // The same corner drawable is passed for all three placeholder arguments of the image
        // loader.
        Drawable drawable = PlaceholderProvider.createCornerDrawable();
        courseImage.displayImageWithPlaceholders(imgPath, ScaleUtil.scale(20), drawable, drawable, drawable);
        // vipKey is a config key, not an address: the badge shows whatever value AppShareManager
        // holds for that key.
        vipImage.displayImage(AppShareManager.getInstance().getConfigValue(vipKey));

        // progress is a percentage. 100 or more shows the subscript mark and hides the bar; 30
        // shows the bar filled to 0.3.
        if(progress >= 100) {
            subscriptImage.setVisibility(View.VISIBLE);
            videoProgress.setVisibility(View.INVISIBLE);
        } else {
            subscriptImage.setVisibility(View.INVISIBLE);
            videoProgress.setVisibility(View.VISIBLE);
            videoProgress.setProgress(progress / 100f);
        }
    }

    @Override
    public void startPlaying() {
        playingAnimation.start();
        maskImage.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopPlaying() {
        playingAnimation.stop();
        maskImage.setVisibility(View.INVISIBLE);
        playImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Eight frames at 75 ms each give a 600 ms cycle, which repeats while running because one-shot
     * is off.
     */
    private void initPlayingAnimation() {
        playingAnimation = new AnimationDrawable();
        playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.icon_playing_1), 75);
        playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.icon_playing_2), 75);
        playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.icon_playing_3), 75);
        playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.icon_playing_4), 75);
        playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.icon_playing_5), 75);
        playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.icon_playing_6), 75);
        playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.icon_playing_7), 75);
        playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.icon_playing_8), 75);
        playingAnimation.setOneShot(false);
        playImage.setBackgroundDrawable(playingAnimation);
    }
}
