/*
 * Number-style episode button showing the episode label, a VIP badge from DetailUtils, and a play
 * icon for the episode that is playing. When DetailDataManager.isHighConfig is set at inflate
 * time, the play icon is a looping three-frame animation that setData starts and clearPlayingAnim
 * stops; otherwise it is a static icon. The title is white while focused or for the playing
 * episode and white_80 otherwise. setData, clearPlayingAnim and the focus hook each set that
 * colour, so a recycled view is restyled for its new episode.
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
import com.app.basic.detail.model.EpisodeInfo;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class EpisodeChooseNumberItem extends EpisodeChooseItemView {

    private TextView titleView;
    private NetFocusImageView vipIcon;
    private FocusImageView playIcon;

    /**
     * Last bound episode, read by the focus hook to keep a playing episode's title white after
     * focus leaves.
     */
    private EpisodeInfo data;

    /**
     * Holds the high-config flag, not whether this episode plays; playingAnim is built only when
     * it is true, which is why each use of playingAnim checks it first.
     */
    private boolean playing = false;
    private AnimationDrawable playingAnim;

    public EpisodeChooseNumberItem(Context context) {
        super(context);
        initViews();
    }

    public EpisodeChooseNumberItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EpisodeChooseNumberItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setData(EpisodeInfo data) {
        this.data = data;
        // Null data leaves every child view as it was from the previous bind.
        if (this.data != null) {
            titleView.setText(this.data.episode);
            DetailUtils.loadEpisodeImage(vipIcon, data);
            if (data.playing) {
                playIcon.setVisibility(View.VISIBLE);
                titleView.setTextColor(getResources().getColor(R.color.white));
                // Starts the animation only if it was built at inflate time.
                if (playing) {
                    playingAnim.start();
                }
            } else {
                // Needed because views are recycled: a row that last showed the playing episode
                // must hide the icon and drop back to white_80.
                clearPlayingAnim();
            }
        }
    }

    @Override
    public void clearPlayingAnim() {
        playIcon.setVisibility(View.GONE);
        if (playing) {
            playingAnim.stop();
        }
        titleView.setTextColor(getResources().getColor(R.color.white_80));
    }

    private void initViews() {
        ResManager.getInstance().inflate(R.layout.episode_number_item_view, this, true);
        setFocusable(true);
        setClipChildren(false);

        // The rounded translucent fill built in getBackgroundDrawable, separate from the focus
        // drawable set below.
        setBackgroundDrawable(getBackgroundDrawable());
        // Read once per view, so a later change to the flag does not affect items already built.
        playing = DetailDataManager.getInstance().isHighConfig;
        FocusParams params = new FocusParams(1.1f, 1.1f, 0, 1);
        FocusDrawable drawable = new FocusDrawable(
                ResManager.getInstance().getDrawable(R.drawable.playing_episode_num_btn_focused_kids));
        params.setFocusDrawable(drawable);
        setFocusParams(params);
        setFocusPadding(16, 6, 16, 36);
        // The focus frame is drawn beneath the label and icons.
        setDrawFocusAboveContent(false);
        titleView = (TextView) findViewById(R.id.variety_number_item_text_view);
        vipIcon = (NetFocusImageView) findViewById(R.id.variety_number_item_vip);
        playIcon = (FocusImageView) findViewById(R.id.variety_number_item_play_view);

        if (playing) {
            // Three frames of 150 ms each, looping, so one cycle takes 450 ms.
            playingAnim = new AnimationDrawable();
            playingAnim.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_1), 150);
            playingAnim.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_2), 150);
            playingAnim.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_3), 150);
            playingAnim.setOneShot(false);
            playIcon.setBackgroundDrawable(playingAnim);
        } else {
            playIcon.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.icon_detail_low_play));
        }
    }

    private Drawable getBackgroundDrawable() {
        // RoundRectShape takes eight radii as x/y pairs for the four corners, here all
        // STATUS_BAR_HEIGHT.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(new float[] {
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT
        }, new RectF(0, 0, 0, 0), new float[] {
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT
        }));
        shapeDrawable.getPaint().setColor(Color.parseColor("#1fffffff"));
        shapeDrawable.getPaint().setAntiAlias(true);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    @Override
    public void onItemFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            titleView.setTextColor(getResources().getColor(R.color.white));
        } else {
            // On losing focus the playing episode stays white and any other one returns to
            // white_80; null data counts as not playing.
            if (data == null || !data.playing) {
                titleView.setTextColor(getResources().getColor(R.color.white_80));
            } else {
                titleView.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    protected int getRealWidth() {
        // A fixed scaled width of 153 replaces the measured width in the preview centring, so the
        // bounds do not depend on getWidth(), which is 0 before layout.
        return ScaleUtil.scale(153);
    }
}
