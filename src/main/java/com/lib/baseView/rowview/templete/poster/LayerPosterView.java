/*
 * Renders a poster as stacked image layers that scale apart as the card gains focus. loadImg puts
 * the first child image into the base poster and, in rich style, the second and third child images
 * into lazily created front and back layers. Each loaded image takes its pivot from the child's
 * animationPosition. applyLayerParams keeps each layer sized to imageLayoutParams and runs again
 * when position or content changes. While focus animates, postDrawerAndItem turns the drawer
 * item's values into two fractions and scales each layer toward its own target, and the usual
 * focus drawable is swapped for a transparent color.
 */
package com.lib.baseView.rowview.templete.poster;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.baseView.rowview.templete.poster.base.PosterView;
import com.lib.baseView.rowview.visual.ItemStyle;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.widget.NetShadowFocusImageView;
import com.lib.card.model.CardChild;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.view.widget.NetFocusImageView;

import java.util.ArrayList;

public class LayerPosterView extends PosterView {
    /**
     * The layer views and their params stay null until createLayers runs in rich style; a non-null
     * frontView marks that all three layers and their params exist.
     */
    private NetShadowFocusImageView shadowView;
    private NetFocusImageView frontView;
    private NetFocusImageView backView;
    private LayoutParams shadowParams;
    private LayoutParams frontParams;
    private LayoutParams backParams;

    public LayerPosterView(Context context) {
        super(context);
    }


    public LayerPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LayerPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initFocus() {
        // initFocus, setConverter and setData each install the transparent drawable again, so
        // after any of them the focus drawable is a zero-alpha color.
        super.initFocus();
        initBadgeText();
    }

    @Override
    public void setConverter(ItemStyle converter) {
        super.setConverter(converter);
        initBadgeText();
    }

    @Override
    public void setData(CardViewItem cardViewItem) {
        super.setData(cardViewItem);
        initBadgeText();
    }

    private void initBadgeText() {
        mFocusParams.setFocusDrawable(new FocusDrawable(new ColorDrawable(0)));
    }

    @Override
    public void initPosition(Rect padding) {
        super.initPosition(padding);
        // A null frontView means the layers were never built (non-rich style), so there is nothing
        // to resize.
        if (frontView != null) {
            applyLayerParams(shadowView, shadowParams, 0);
            applyLayerParams(frontView, frontParams, 50);
            applyLayerParams(backView, backParams, 0);
        }
    }

    @Override
    protected void addContentView(CardItem cardItem) {
        super.addContentView(cardItem);
        if (getConverter().isRichStyle()) {
            initUpdateBadge();
        }
    }

    private void initUpdateBadge() {
        if (frontView == null) {
            createLayers();
        }
        applyLayerParams(shadowView, shadowParams, 0);
        // The front layer is 50 scaled px taller than the poster and moved up by the same amount,
        // so it overhangs the top while the bottom edges stay aligned.
        applyLayerParams(frontView, frontParams, ScaleUtil.scale(50));
        applyLayerParams(backView, backParams, 0);
    }

    private void applyLayerParams(NetFocusImageView view, LayoutParams params, int height) {
        // Width is copied, height grows by the extra amount and the top margin drops by it, so the
        // bottom edge stays put; for example, top 20 and height 300 with 50 extra give top -30 and
        // height 350, and the bottom is still 320.
        params.width = imageLayoutParams.width;
        params.height = imageLayoutParams.height + height;
        params.topMargin = imageLayoutParams.topMargin - height;
        view.setLayoutParams(params);
    }

    private void createLayers() {
        // 阴影层，初始透明
        shadowView = new NetShadowFocusImageView(getContext());
        shadowView.setShadowDrawable(null);
        shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
        shadowView.setAlpha(0);
        // These sizes are temporary: applyLayerParams replaces them right after creation.
        shadowParams = new LayoutParams(imageWidth, imageHeight);
        // Later children draw above earlier ones, so the shadow is lowest, then the front layer,
        // and the back layer is added last and draws on top.
        addView(shadowView, shadowParams);

        frontView = new NetFocusImageView(getContext());
        frontView.setScaleType(ImageView.ScaleType.FIT_XY);
        frontParams = new LayoutParams(imageWidth, imageHeight);
        addView(frontView, frontParams);

        backView = new NetFocusImageView(getContext());
        backView.setScaleType(ImageView.ScaleType.FIT_XY);
        backParams = new LayoutParams(imageWidth, imageHeight);
        addView(backView, backParams);
    }

    @Override
    protected void loadImg(CardViewItem data) {
        ArrayList<CardChild> childs = data.getCard().childItems;
        // Child 0 feeds the base poster, child 1 the front layer and child 2 the back layer; if a
        // child is missing, its layer keeps whatever it held before.
        if (childs.size() > 0) {
            CardChild childOne = childs.get(0);
            loadLayerImage(true, posterImage, childOne, imageLayoutParams);
        }
        if (getConverter().isRichStyle()) {
            // loadImg can run before addContentView has built the layers, so in rich style they
            // are created here on demand.
            if (frontView == null) {
                initUpdateBadge();
            }
            if (childs.size() > 1) {
                CardChild childOne = childs.get(1);
                loadLayerImage(false, frontView, childOne, frontParams);
            }
            if (childs.size() > 2) {
                CardChild childOne = childs.get(2);
                loadLayerImage(false, backView, childOne, backParams);
            }
            //每次使用前先隐藏
            if (!isFocused()&&shadowView!=null)
            shadowView.setAlpha(0);
        }
    }

    @Override
    public void recycleImg() {
        super.recycleImg();
        recycleView(frontView, false);
        recycleView(backView, false);
        // Clearing the shadow drawable makes postDrawerAndItem build it again, with the current
        // converter and shape, the next time the view gains focus.
        if (shadowView != null) {
            shadowView.setShadowDrawable(null);
        }
    }

    /**
     * 加载图层图片，按position设置缩放中心；origin为true时同时设置焦点的x、y偏移
     */
    private void loadLayerImage(boolean origin, NetFocusImageView img, CardChild cardChild, LayoutParams params) {
        float px = 0, py = 0;
        // With an empty URL nothing is loaded, and the pivots and focus padding are left as they
        // were.
        if (!TextUtils.isEmpty(cardChild.childrenViewUrl)) {
            PosterLoader.displayPoster(getConverter(), img, cardChild.childrenViewUrl, getImgRecyleTag(), getRoundArray());
            float width = params.width;
            float height = params.height;
            int position = cardChild.animationPosition;
            // Position 0 pivots on the center, 1 on the bottom-left corner, 2 on the bottom center
            // and 3 on the bottom-right corner; any other value keeps the previous pivot.
            switch (position) {
                case 0:
                    img.setPivotX(width / 2);
                    img.setPivotY(height / 2);
                    break;
                case 1:
                    img.setPivotX(0);
                    img.setPivotY(height);
                    if (origin) {
                        // For the base poster the focus offset moves the frame toward the pivot
                        // corner; for example, scale 1.1 on both axes with a 200 by 300 image
                        // gives px = 0.1 * 200 / 2 = 10 and py = -15.
                        px = (mFocusParams.getScaleX() - 1) * imageWidth / 2;
                        py = -(mFocusParams.getScaleY() - 1) * imageHeight / 2;
                    }
                    break;
                case 2:
                    img.setPivotX(width / 2);
                    img.setPivotY(height);
                    if (origin) {
                        py = -(mFocusParams.getScaleY() - 1) * imageHeight / 2;
                    }
                    break;
                case 3:
                    img.setPivotX(width);
                    img.setPivotY(height);
                    if (origin) {
                        px = -(mFocusParams.getScaleX() - 1) * imageWidth / 2;
                        py = -(mFocusParams.getScaleY() - 1) * imageHeight / 2;
                    }
                    break;
            }
            if (origin) {
                // Only the base poster writes the focus padding, so position 0 or an unknown
                // position sets both offsets to 0.
                mFocusParams.setPaddingX(px);
                mFocusParams.setPaddingY(py);
            }
        }
    }

    @Override
    public void postDrawerAndItem(BaseFocusDrawer drawer, FocusItem item) {
        super.postDrawerAndItem(drawer, item);
        if (frontView != null && item != null) {
            // The shadow drawable is built on the first focus frame and again after a recycle,
            // using the focus padding scaled to screen units.
            if (shadowView.getShadowDrawable() == null) {
                Rect padding = new Rect(ScaleUtil.scale(mFocusPadding.left), ScaleUtil.scale(mFocusPadding.top),
                        ScaleUtil.scale(mFocusPadding.right), ScaleUtil.scale(mFocusPadding.bottom));
                shadowView.setShadowDrawable(getConverter().getShadowDrawable(isCircle()), padding);
            }

            // alpha divides how far focusY has moved past 1 by the scaleX range, and factor does
            // the same for focusScale against the scaleY range; for example, focusY 1.05 with
            // scaleX 1.1 gives alpha 0.5.
            float alpha = (item.focusY - 1) / (mFocusParams.getScaleX() - 1);
            float factor = (item.focusScale - 1) / (mFocusParams.getScaleY() - 1);
            shadowView.setAlpha(alpha);


            // Targets of 1 hold the shadow and the base poster at their normal size, while the
            // front and back layers grow toward their own targets; for example, alpha 0.5 moves
            // the front layer's scaleX to about 1.0304.
            scaleView(shadowView, item, alpha, factor, 1);
            scaleView(posterImage, item, alpha, factor, 1);
            scaleView(frontView, item, alpha, factor, 1.0608696f);
            scaleView(backView, item, alpha, factor, 1.0434784f);
        }
    }

    private void scaleView(View v, FocusItem item, float alpha, float factor, float finalScale) {
        // The horizontal scale follows alpha and the vertical scale follows factor; each goes
        // linearly from 1 to finalScale as its fraction goes from 0 to 1.
        v.setScaleX(1 + alpha * (finalScale - 1));
        v.setScaleY(1 + factor * (finalScale - 1));
    }
}
