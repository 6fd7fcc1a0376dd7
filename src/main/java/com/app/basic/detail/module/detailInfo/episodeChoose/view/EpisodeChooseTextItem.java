/*
 * Renders one episode entry in text mode: an episode label, a title, a badge image that
 * DetailUtils.loadEpisodeImage fills, and a play indicator. initViews inflates the layout, sets up
 * the focus shadow and the rounded background, and reads DetailDataManager's isHighConfig once.
 * That flag decides whether the play indicator is a looping three-frame animation or a static
 * icon, and both setData and clearPlayingAnim check it before they touch the animation. setData
 * resets the text to the dimmed colors and then brightens and marks the playing entry.
 * onItemFocusChange keeps those bright colors while the item has focus or is playing.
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
import com.app.basic.detail.model.EpisodeInfo;
import com.app.basic.detail.helper.DetailUtils;
import com.app.basic.detail.manager.DetailDataManager;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

/**
 * 文本模式的子元素view
 */
public class EpisodeChooseTextItem extends EpisodeChooseItemView {

    private TextView dateView;
    private TextView titleView;
    private NetFocusImageView vipView;
    private FocusImageView playView;
    private EpisodeInfo data;
    /**
     * Created only when animatedPlayEnabled is true and stays null otherwise, so every use must
     * check that flag first.
     */
    private AnimationDrawable playingAnimation;
    /**
     * Overwritten in initViews during construction, so the false default is never seen by setData
     * or clearPlayingAnim.
     */
    private boolean animatedPlayEnabled = false;

    public EpisodeChooseTextItem(Context context) {
        super(context);
        initViews();
    }

    public EpisodeChooseTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EpisodeChooseTextItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 设置条目选集数据信息
     */
    public void setData(EpisodeInfo d) {
        data = d;
        // Colors are reset before the null check, so a null argument still dims the text but
        // leaves the old texts, badge and play indicator in place.
        titleView.setTextColor(getResources().getColor(R.color.white_60));
        dateView.setTextColor(getResources().getColor(R.color.white_30));
        if (data != null) {
            dateView.setText(data.episode);
            titleView.setText(data.title);
            DetailUtils.loadEpisodeImage(vipView, data);
            // A playing entry gets white text and a visible indicator; any other entry goes
            // through clearPlayingAnim, which hides the indicator.
            if (data.playing) {
                titleView.setTextColor(getResources().getColor(R.color.white));
                dateView.setTextColor(getResources().getColor(R.color.white));
                playView.setVisibility(VISIBLE);
                if (animatedPlayEnabled) {
                    playingAnimation.start();
                }
            } else {
                clearPlayingAnim();
            }
        }

    }

    /**
     * 清除播放状态
     */
    @Override
    public void clearPlayingAnim() {
        // GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
        playView.setVisibility(GONE);
        if (animatedPlayEnabled) {
            playingAnimation.stop();
        }
    }

    /**
     * view初始化操作
     */
    private void initViews() {
        // The layout must be inflated before the findViewById calls below, or those lookups return
        // nothing.
        ResManager.getInstance().inflate(R.layout.episode_text_item_view, this, true);
        setFocusable(true);
        setClickable(true);
        setClipChildren(false);
        // The background is a rounded shape built in code rather than taken from a resource.
        setBackgroundDrawable(getBackgroundDrawable());
        // Read once per item, so a change to isHighConfig after construction does not switch an
        // existing item between the animated and the static indicator.
        animatedPlayEnabled = DetailDataManager.getInstance().isHighConfig;
        FocusParams params = new FocusParams(1.1f, 1.1f, 0.f, 1.0f);
        // The shadow drawable is attached to the focus parameters, and setDrawFocusAboveContent
        // below draws it over the children instead of under them.
        params.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.vod_tiles_focused_shadow)));
        setFocusParams(params);
        setFocusPadding(48, 16, 48, 90);
        setDrawFocusAboveContent(true);


        dateView = (TextView) findViewById(R.id.variety_text_item_date_view);
        titleView = (TextView) findViewById(R.id.variety_text_item_text_view);
        vipView = (NetFocusImageView) findViewById(R.id.variety_text_item_vip);
        playView = (FocusImageView) findViewById(R.id.variety_text_item_play_view);
        // Three frames of 150 ms each make one 450 ms loop, and setOneShot(false) repeats it. The
        // animation is installed as playView's background, so start and stop in setData and
        // clearPlayingAnim drive what the indicator shows.
        if (animatedPlayEnabled) {
            playingAnimation = new AnimationDrawable();
            playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_1), 150);
            playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_2), 150);
            playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_3), 150);
            playingAnimation.setOneShot(false);
            playView.setBackgroundDrawable(playingAnimation);
        } else {
            playView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.icon_detail_low_play));
        }
    }

    /**
     * 获取条目背景
     */
    private Drawable getBackgroundDrawable() {
        // Every corner of both the outer and the inner outline uses
        // DetailConstants.STATUS_BAR_HEIGHT as its x and y radius, giving eight equal values per
        // array.
        float[] outerRadii = {DetailConstants.STATUS_BAR_HEIGHT, DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT, DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT, DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT, DetailConstants.STATUS_BAR_HEIGHT};
        RectF rectF = new RectF(0, 0, 0, 0);
        float[] innerRadii = {DetailConstants.STATUS_BAR_HEIGHT, DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT, DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT, DetailConstants.STATUS_BAR_HEIGHT,
                DetailConstants.STATUS_BAR_HEIGHT, DetailConstants.STATUS_BAR_HEIGHT};
        RoundRectShape roundRect = new RoundRectShape(outerRadii, rectF, innerRadii);

        ShapeDrawable rectShapeDrawable = new ShapeDrawable(roundRect);
        // The fill color is a fixed literal and does not depend on focus or playing state.
        rectShapeDrawable.getPaint().setColor(Color.parseColor("#1fffffff"));
        rectShapeDrawable.getPaint().setAntiAlias(true);
        rectShapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return rectShapeDrawable;
    }

    /**
     * 处理选集焦点变化
     */
    @Override
    public void onItemFocusChange(View view, boolean hasFocus) {
        // A playing item stays white after it loses focus. Only a non-playing item returns to the
        // same dimmed pair of colors that setData applies first.
        if (hasFocus || (data != null && data.playing)) {
            titleView.setTextColor(getResources().getColor(R.color.white));
            dateView.setTextColor(getResources().getColor(R.color.white));
        } else {
            titleView.setTextColor(getResources().getColor(R.color.white_60));
            dateView.setTextColor(getResources().getColor(R.color.white_30));
        }
    }

    /**
     * 获取适配后的条目宽度
     */
    @Override
    protected int getRealWidth() {
        // The base class asks for this width; 369 design units are converted to screen pixels
        // through ScaleUtil.scale, like the other sizes here.
        return ScaleUtil.scale(369);
    }
}
