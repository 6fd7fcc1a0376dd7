/*
 * Shows one film recommendation card with a poster, a title, optional VIP and corner badges and an
 * optional score, placed by the row at the rect passed to initPosition. The constructor inflates
 * the layout and gives the focus effect and clicks to the inner focusLayout. setData then fills
 * the views and builds the focus memory tag that RcmdRowView compares when it restores focus.
 * Focus fade callbacks drive applyTitleAlpha and the title scrolling. Clicks reach the row through
 * the ContentListener kept by setContentListener.
 */
package com.app.basic.detail.module.recommend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.app.basic.R;
import com.app.basic.detail.DetailConstants;
import com.app.basic.detail.manager.DetailDataManager;
import com.app.basic.detail.model.DetailCard;
import com.app.basic.vod.VodTemplateHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.score.ScoreTextView;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.lib.share.AppShareManager;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.quadarix.rowreuse.baseview.RowItemView;
import com.quadarix.rowreuse.listener.ContentListener;
import com.plugin.res.ResManager;

/**
 * 电影单个推荐View，附带评分信息
 */
public class FilmItemView extends RowItemView<DetailCard> implements View.OnClickListener, DetailConstants.FocusMemory {

    private NetFocusImageView posterView;
    private NetFocusImageView vipView;
    private NetFocusImageView cornerView;
    private ScrollingTextView titleView;
    private ScoreTextView scoreView;
    private FocusDrawRelativeLayout focusLayout;
    /**
     * Stays empty until setData runs, so RcmdRowView's restore, which defaults to an empty tag,
     * can match a card that never received data.
     */
    private String focusMemoryTag = "";

    public FilmItemView(Context context) {
        super(context);
        // The root stays unfocusable; focus, focus effect and clicks all live on the inner
        // focusLayout.
        setFocusable(false);
        setClipChildren(false);
        // The layout is attached to this view, which is why the findViewById lookups below must
        // run after the inflate.
        ResManager.getInstance().inflate(R.layout.focus_long_video_view, this, true);
        focusLayout = (FocusDrawRelativeLayout) findViewById(R.id.focus_long_video_view);
        posterView = (NetFocusImageView) findViewById(R.id.focus_long_video_view_poster);
        titleView = (ScrollingTextView) findViewById(R.id.focus_long_video_view_title);
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).topMargin = ScaleUtil.scale(15);
        // Only the starting colour; the first focus fade replaces it with the white computed by
        // applyTitleAlpha.
        titleView.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
        scoreView = (ScoreTextView) findViewById(R.id.focus_long_video_view_score_text);
        vipView =  (NetFocusImageView) findViewById(R.id.focus_long_video_view_vip);
        cornerView =  (NetFocusImageView) findViewById(R.id.focus_long_video_view_corner_image);

        // The shadow drawable and the (0, -10) translation form the focused look of the inner
        // layout, not of this root view.
        DefaultValues.FocusEffectBuilder.create().setFocusDrawable(R.drawable.vod_tiles_focused_shadow).setTranslation(0.0F, -10.0F).applyTo(focusLayout);
        focusLayout.setOnDrawFocusListener(focusDrawListener);
        focusLayout.setDrawFocusAboveContent(true);
        focusLayout.setOnClickListener(this);
    }

    @Override
    public void initPosition(Rect r) {
        super.initPosition(r);
        // focusLayout takes the exact rect size and the title takes the rect width, so the
        // scrolling title is bounded by the card's width.
        focusLayout.setLayoutParams(new RelativeLayout.LayoutParams(r.width(), r.height()));
        titleView.getLayoutParams().width = r.width();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The item is shifted right by ITEM_WIDTH in addition to the rect's own left offset.
        params.leftMargin = r.left + DetailConstants.ITEM_WIDTH;
        params.topMargin = r.top;
        setLayoutParams(params);
    }

    /**
     * Both callbacks pass their progress to applyTitleAlpha, which maps it into the 0.6 to 1.0
     * alpha range; fade-out also calls stopScroll each time it is reported.
     */
    private FocusDrawRelativeLayout.DrawFocusListener focusDrawListener = new FocusDrawRelativeLayout.DrawFocusListener() {
        @Override
        public void onFadeIn(float progress) {
            applyTitleAlpha(progress);
            // The title starts scrolling only once the fade-in is complete; any fade-out stops it
            // at once.
            if (progress == 1F) {
                titleView.startScroll();
            }
        }

        @Override
        public void onFadeOut(float progress) {
            applyTitleAlpha(progress);
            titleView.stopScroll();
        }
    };

    /**
     * 请求本View内视图获取焦点
     */
    public void requestInnerFocus() {
        if (DetailDataManager.getInstance().getFocusLayout() != null) {
            // Focus goes through the shared focus layout onto focusLayout, the view that carries
            // the focus effect; nothing happens when no focus layout is registered.
            DetailDataManager.getInstance().getFocusLayout().setFocusedView(focusLayout, 0);
        }
    }

    private ContentListener contentListener;

    @Override
    public void setContentListener(ContentListener l, int position) {
        super.setContentListener(l, position);
        // Kept so that onClick can report this item view instead of the inner layout that received
        // the click.
        this.contentListener = l;
    }

    @Override
    public void onClick(View v) {
        if (contentListener != null) {
            contentListener.onClick(this);
        }
    }

    @Override
    public void setData(DetailCard data) {
        super.setData(data);
        // The tag from sid, linkType and linkValue lets the row find this card again when focus is
        // restored.
        focusMemoryTag = String.format("%s-%s-%s", data.sid, data.linkType, data.linkValue);
        //图片加载
        Drawable placeholder = VodTemplateHelper.createDefaultBackground();
        // One default background fills all three placeholder arguments of the poster load.
        posterView.displayImageWithPlaceholders(data.imgUrl, DetailConstants.STATUS_BAR_HEIGHT, placeholder, placeholder, placeholder);

        //标题
        titleView.setText(data.title);

        //VIP图片
        String vipImageUrl = AppShareManager.getInstance().getConfigValue(data.markCode);
        // Badge URLs come from app config keyed by the card's markCode; when no URL is configured
        // the badge is hidden, so a reused view drops an earlier card's badge.
        if (!TextUtils.isEmpty(vipImageUrl)) {
            vipView.displayImage(vipImageUrl);
            vipView.setVisibility(View.VISIBLE);
        } else {
            vipView.setVisibility(View.GONE);
        }

        //视频角标
        String cornerImageUrl = AppShareManager.getInstance().getConfigValue(data.tagIconCode);
        if (!TextUtils.isEmpty(cornerImageUrl)) {
            cornerView.displayImage(cornerImageUrl);
            cornerView.setVisibility(View.VISIBLE);
        } else {
            cornerView.setVisibility(View.GONE);
        }

        // An empty score hides the score view instead of leaving old text from a reused item.
        if (!TextUtils.isEmpty(data.score)) {
            scoreView.setText(data.score);
            scoreView.setVisibility(View.VISIBLE);
            scoreView.invalidate();
        } else {
            scoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getFocusMemoryTag() {
        return focusMemoryTag;
    }

    /**
     * Bounds of the title alpha: 0.6 at fade progress 0 and 1.0 when fully focused.
     */
    private float minTitleAlpha = 0.6F;
    private float maxTitleAlpha = 1F;

    /**
     * 根据焦点移入因子设置标题区域文字透明值
     */
    private void applyTitleAlpha(float progress) {
        // Alpha runs linearly from 0.6 to 1.0 with progress, e.g. progress 0.5 gives factor 0.8
        // and alpha 204.
        float factor = minTitleAlpha + (maxTitleAlpha - minTitleAlpha) * progress;
        // Progress 0 gives 255 * 0.6 = 153 and progress 1 gives 255; the cast drops any fraction.
        int alpha = (int) (255 * factor);
        int colorTemp = Color.argb(alpha, 255, 255, 255);
        titleView.setTextColor(colorTemp);
        titleView.invalidate();
    }
}
