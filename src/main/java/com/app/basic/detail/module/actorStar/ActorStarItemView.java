/*
 * Builds one actor cell in code: a focusable head image with a shadow and a focus drawable, above
 * a scrolling name label, stacked vertically and centered horizontally. All three constructors run
 * the same setup, and callers fill the two children through the getters.
 */
package com.app.basic.detail.module.actorStar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.basic.R;
import com.app.basic.detail.DetailConstants;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.widget.NetShadowFocusImageView;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class ActorStarItemView extends FocusLinearLayout {
    private NetShadowFocusImageView actorHeadimgView;
    private ScrollingTextView actorNameView;

    public ActorStarItemView(Context context) {
        super(context);
        initViews(context);
    }

    public ActorStarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public ActorStarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context ctx) {
        // Uses AbsListView params, the type a list widget from the same toolkit expects of its
        // children; the cell is POSTER_WIDTH wide and COVER_WIDTH tall.
        setLayoutParams(new AbsListView.LayoutParams(DetailConstants.POSTER_WIDTH, DetailConstants.COVER_WIDTH));
        // With clipping off, the image's shadow and focus effect can draw outside their own
        // bounds.
        setClipChildren(false);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        actorHeadimgView = new NetShadowFocusImageView(ctx);
        // The Rect holds left, top, right and bottom values of 12, 4, 12 and 20 before ScaleUtil
        // scaling.
        actorHeadimgView.setShadowDrawable(ResManager.getInstance().getDrawable(R.drawable.detail_common_star_shadow),
                new Rect(ScaleUtil.scale(12), ScaleUtil.scale(4), ScaleUtil.scale(12), ScaleUtil.scale(20)));
        LinearLayout.LayoutParams headImgLp = new LinearLayout.LayoutParams(ScaleUtil.scale(192), ScaleUtil.scale(192));
        addView(actorHeadimgView, headImgLp);
        // The head image takes focus itself, and the focus drawable below is applied to it.
        actorHeadimgView.setFocusable(true);
        actorHeadimgView.setDrawFocusAboveContent(true);
        // FIT_XY stretches the picture to the scaled 192 by 192 square whatever its aspect ratio.
        actorHeadimgView.setScaleType(ImageView.ScaleType.FIT_XY);

        DefaultValues.FocusEffectBuilder.create().setFocusDrawable(R.drawable.detail_common_star_focused).applyTo(actorHeadimgView);

        actorNameView = new ScrollingTextView(ctx);
        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT);
        nameLp.setMargins(0, ScaleUtil.scale(16), 0, 0);
        addView(actorNameView, nameLp);
        // The size is given in pixels, so the ScaleUtil result is used as is, with no further
        // density scaling.
        actorNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));
        actorNameView.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
        // Without font padding, the gap between image and text comes only from the 16-unit top
        // margin.
        actorNameView.setIncludeFontPadding(false);
    }

    /**
     * Callers get the head image typed as NetFocusImageView, while its shadow setup stays inside
     * this class.
     */
    public NetFocusImageView getActorHeadimgView() {
        return actorHeadimgView;
    }

    public ScrollingTextView getActorNameView() {
        return actorNameView;
    }
}
