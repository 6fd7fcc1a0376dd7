/*
 * Thumbnail-style episode card with an image, a date or episode label, a normal and a focused
 * title view, a VIP badge, a logo mask and a play icon. setData fills these from an EpisodeInfo
 * and marks the playing episode with the play icon and a white title. It does not set the label
 * text when the shared detail info uses the "thumbnailSimple" style. A ViewAdjuster built over the
 * two title views and the date layout gets each new title and is driven by the fade-in and
 * fade-out draw callbacks. As in the number item, the animated play icon exists only if the
 * high-config flag was set when the view was inflated.
 */
package com.app.basic.detail.module.detailInfo.episodeChoose.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.app.basic.R;
import com.app.basic.detail.DetailConstants;
import com.app.basic.detail.helper.DetailUtils;
import com.app.basic.detail.manager.DetailDataManager;
import com.app.basic.detail.model.ProgramDetailInfo;
import com.app.basic.detail.model.EpisodeInfo;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.hm.playsdk.util.PlayUtil;
import com.lib.util.DefaultValues;
import com.lib.util.ViewAdjuster;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class EpisodeChooseProgramItem extends EpisodeChooseItemView {

    private FocusRelativeLayout dateLayout;
    private TextView dateView;
    private TextView titleView;
    private TextView titleFocusView;
    private NetFocusImageView imageView;
    private NetFocusImageView watermaskView;
    private NetFocusImageView vipView;
    private FocusImageView playIcon;

    private EpisodeInfo data;

    /**
     * Holds the high-config flag, not whether this episode plays; playingAnim exists only when it
     * is true.
     */
    private boolean playing = false;
    private AnimationDrawable playingAnim;

    /**
     * Works on titleView, titleFocusView and dateLayout together; it is created at the end of
     * initViews once all three are found.
     */
    private ViewAdjuster fadeHelper;

    public EpisodeChooseProgramItem(Context context) {
        super(context);
        initViews();
    }

    public EpisodeChooseProgramItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EpisodeChooseProgramItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setData(EpisodeInfo data) {
        this.data = data;
        // Reset before the null check, so every bind, even with null data, starts from white_60;
        // clearPlayingAnim here leaves the colour alone and relies on this.
        titleView.setTextColor(getResources().getColor(R.color.white_60));
        if (this.data != null) {
            ProgramDetailInfo detailInfo = DetailDataManager.getInstance().getDetailInfo();
            // Skipped for "thumbnailSimple" or when no detail info is loaded; dateView then keeps
            // whatever text it already had.
            if (detailInfo != null && !"thumbnailSimple".equals(detailInfo.episodeStyle)) {
                dateView.setText(data.episode);
            }
            int[] size = new int[] {
                    DetailConstants.STATUS_BAR_HEIGHT, DetailConstants.STATUS_BAR_HEIGHT,
                    0, 0
            };
            PlayUtil.loadImg(getContext(), imageView, data.horizontalIcon, size, null);
            titleView.setText(data.title);
            // Both title views get the same text; titleFocusView is the one drawn on the light
            // background.
            titleFocusView.setText(data.title);
            DetailUtils.loadEpisodeImage(vipView, data);
            if (data.playing) {
                playIcon.setVisibility(View.VISIBLE);
                titleView.setTextColor(getResources().getColor(R.color.white));
                // Starts the animation only if it was built at inflate time.
                if (playing) {
                    playingAnim.start();
                }
            } else {
                clearPlayingAnim();
            }
            // Runs after the titles are set so the adjuster works with the new title text.
            fadeHelper.adjustLayoutForText(this.data.title);
        }

        // Applied on every bind, including when data is null.
        DefaultValues.applyLogoMask(watermaskView);
    }

    @Override
    public void clearPlayingAnim() {
        playIcon.setVisibility(View.GONE);
        if (playing) {
            playingAnim.stop();
        }
    }

    private void initViews() {
        ResManager.getInstance().inflate(R.layout.episode_program_item_view, this, true);
        setFocusable(true);
        setClipChildren(false);

        // Read once per view; later changes to the flag do not affect items already built.
        playing = DetailDataManager.getInstance().isHighConfig;

        FocusParams params = new FocusParams(1.1f, 1.1f, 0, 1);
        FocusDrawable drawable = new FocusDrawable(
                ResManager.getInstance().getDrawable(R.drawable.vod_tiles_focused_shadow));
        params.setFocusDrawable(drawable);
        setFocusParams(params);
        // Larger padding than the number and tab items, and the shadow is drawn over the content
        // rather than beneath it.
        setFocusPadding(48, 16, 48, 90);
        setDrawFocusAboveContent(true);

        dateLayout = (FocusRelativeLayout) findViewById(R.id.variety_show_program_item_date_layout_view);
        dateView = (TextView) findViewById(R.id.variety_show_program_item_date_text_view);
        dateView.setBackgroundDrawable(
                ResManager.getInstance().getDrawable(R.drawable.mask_detail_variety_time_bg));
        watermaskView = (NetFocusImageView) findViewById(R.id.variety_show_program_item_watermask_view);
        titleView = (TextView) findViewById(R.id.variety_show_program_item_title_text_view);
        titleFocusView = (TextView) findViewById(R.id.variety_show_program_item_title_focus_view);
        imageView = (NetFocusImageView) findViewById(R.id.variety_show_program_item_image_view);
        vipView = (NetFocusImageView) findViewById(R.id.variety_show_program_item_vip);
        playIcon = (FocusImageView) findViewById(R.id.variety_show_program_item_play_view);

        if (playing) {
            playingAnim = new AnimationDrawable();
            playingAnim.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_1), 150);
            playingAnim.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_2), 150);
            playingAnim.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_3), 150);
            playingAnim.setOneShot(false);
            // The same looping three-frame, 150 ms animation as the number item.
            playIcon.setBackgroundDrawable(playingAnim);
        } else {
            playIcon.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.icon_detail_low_play));
        }

        // The focused title sits on a light fill and the normal title on a translucent one; both
        // take the rounded-bottom shape from createBackground.
        titleFocusView.setBackgroundDrawable(createBackground("#f5f5f5"));
        titleView.setBackgroundDrawable(createBackground("#1fffffff"));

        fadeHelper = new ViewAdjuster(titleView, titleFocusView, dateLayout);
    }

    private Drawable createBackground(String color) {
        // Radii run as x/y pairs from top-left clockwise, so the four zeros keep the top corners
        // square while the bottom two are rounded by STATUS_BAR_HEIGHT, fitting a caption strip
        // under the image.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[] {
                0, 0, 0, 0,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
        }, new RectF(0, 0, 0, 0), new float[] {
                0, 0, 0, 0,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
        }));

        shapeDrawable.getPaint().setColor(Color.parseColor(color));
        shapeDrawable.getPaint().setAntiAlias(true);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    @Override
    public void onItemFocusChange(View v, boolean hasFocus) {
        // White when focused or when this is the playing episode, otherwise white_60, the same
        // colour setData starts from.
        if (hasFocus || (data != null && data.playing)) {
            titleView.setTextColor(getResources().getColor(R.color.white));
        } else {
            titleView.setTextColor(getResources().getColor(R.color.white_60));
        }
    }

    @Override
    public void onDrawFadeInAnimation(int duration, int delay) {
        // The superclass fade runs first, then the adjuster fades its views with the same duration
        // and delay.
        super.onDrawFadeInAnimation(duration, delay);
        fadeHelper.show(duration, delay);
    }

    @Override
    public void onDrawFadeOutAnimation(int duration, int delay) {
        super.onDrawFadeOutAnimation(duration, delay);
        // Mirrors the fade-in so the views the adjuster controls hide together with the card.
        fadeHelper.hide(duration, delay);
    }

    @Override
    protected int getRealWidth() {
        // A fixed scaled width of 369 replaces the measured width for centring the preview area.
        return ScaleUtil.scale(369);
    }

}
