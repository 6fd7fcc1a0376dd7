/*
 * Shows one image-only recommendation card: a main image that fills the card, with a VIP badge at
 * top-left and a corner badge at top-right, each sized TITLE_HEIGHT by TAB_HEIGHT. The view itself
 * is focusable and clickable, so the focus effect, focus requests and clicks all act on it
 * directly. initPosition sizes and places the card from the row's rect and enlarges the focus
 * scale for wide cards. setData loads the images and builds the focus memory tag that RcmdRowView
 * matches when it restores focus.
 */
package com.app.basic.detail.module.recommend;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.basic.R;
import com.app.basic.detail.DetailConstants;
import com.app.basic.detail.manager.DetailDataManager;
import com.app.basic.detail.model.DetailCard;
import com.app.basic.vod.VodTemplateHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.share.AppShareManager;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.quadarix.rowreuse.baseview.RowItemView;
import com.quadarix.rowreuse.listener.ContentListener;

/**
 * 推荐模块单个图片推荐视图
 */
public class ImageItemView extends RowItemView<DetailCard> implements View.OnClickListener, DetailConstants.FocusMemory {
    private NetFocusImageView firstImageView;
    private NetFocusImageView secondImageView;
    private NetFocusImageView thirdImageView;
    /**
     * Empty until setData runs, so a card without data only matches an empty saved tag.
     */
    private String focusMemoryTag = "";

    public ImageItemView(Context context) {
        super(context);
        setClipChildren(false);
        setDrawFocusAboveContent(true);
        // Unlike FilmItemView, this whole view takes focus and clicks, because it has no inner
        // focus layout.
        setFocusable(true);
        DefaultValues.FocusEffectBuilder.create().setFocusDrawable(R.drawable.vod_tiles_focused_shadow).applyTo(this);
        setOnClickListener(this);
        // Added without params, so it keeps default sizing until initPosition gives it the rect
        // size.
        firstImageView = new NetFocusImageView(context);
        firstImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(firstImageView);
        secondImageView = new NetFocusImageView(context);
        secondImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // No alignment rule is set, so the VIP badge sits at the top-left corner of the card.
        addView(secondImageView, new RelativeLayout.LayoutParams(DetailConstants.TITLE_HEIGHT, DetailConstants.TAB_HEIGHT));
        thirdImageView = new NetFocusImageView(context);
        thirdImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DetailConstants.TITLE_HEIGHT, DetailConstants.TAB_HEIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(thirdImageView, layoutParams);
    }

    @Override
    public void initPosition(Rect r) {
        super.initPosition(r);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(r.width(), r.height());
        // The same horizontal shift by ITEM_WIDTH that FilmItemView applies, which keeps both card
        // types aligned in one row.
        params.leftMargin = r.left + DetailConstants.ITEM_WIDTH;
        params.topMargin = r.top;
        // The main image fills the whole card, while the VIP and corner images keep their fixed
        // top-left and top-right sizes.
        firstImageView.setLayoutParams(new RelativeLayout.LayoutParams(r.width(), r.height()));
        setLayoutParams(params);
        //宽度不小于屏幕2/3时使用较小的焦点放大比例
        int carouselWidth = ScaleUtil.scale(1920) * 2 / 3;
        if (r.width() >= carouselWidth) {
            // The focus effect is rebuilt here, so it replaces the one set in the constructor for
            // wide cards.
            float scale = 1.05F;
            DefaultValues.FocusEffectBuilder.create().setFocusDrawable(R.drawable.vod_tiles_focused_shadow).setScale(scale, scale).applyTo(this);
        }
    }

    @Override
    public void setData(DetailCard data) {
        super.setData(data);
        focusMemoryTag = String.format("%s-%s-%s", data.sid, data.linkType, data.linkValue);
        //图片加载
        Drawable placeholder = VodTemplateHelper.createDefaultBackground();
        firstImageView.displayImageWithPlaceholders(data.imgUrl, DetailConstants.STATUS_BAR_HEIGHT, placeholder, placeholder, placeholder);
        //VIP图片
        String vipImageUrl = AppShareManager.getInstance().getConfigValue(data.markCode);
        // Views are hidden whenever no URL is configured, so reused items never keep a previous
        // card's badge.
        if (!TextUtils.isEmpty(vipImageUrl)) {
            secondImageView.displayImage(vipImageUrl);
            secondImageView.setVisibility(View.VISIBLE);
        } else {
            secondImageView.setVisibility(View.GONE);
        }
        //视频角标
        String cornerImageUrl = AppShareManager.getInstance().getConfigValue(data.tagIconCode);
        if (!TextUtils.isEmpty(cornerImageUrl)) {
            thirdImageView.displayImage(cornerImageUrl);
            thirdImageView.setVisibility(View.VISIBLE);
        } else {
            thirdImageView.setVisibility(View.GONE);
        }
    }

    public void requestInnerFocus() {
        // Requests focus for this view itself, because this view is the focusable one.
        if (DetailDataManager.getInstance().getFocusLayout() != null) {
            DetailDataManager.getInstance().getFocusLayout().setFocusedView(this, 0);
        }
    }

    @Override
    public String getFocusMemoryTag() {
        return focusMemoryTag;
    }

    private ContentListener contentListener;

    @Override
    public void setContentListener(ContentListener l, int position) {
        super.setContentListener(l, position);
        this.contentListener = l;
    }

    @Override
    public void onClick(View v) {
        // Reports this view to the row listener; v is this same view, since the click listener is
        // set on it.
        if (contentListener != null) {
            contentListener.onClick(this);
        }
    }
}
