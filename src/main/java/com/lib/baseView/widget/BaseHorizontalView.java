/*
 * Builds a poster card: a full-size poster, a mark image at the top-right, a corner image at the
 * top-left, and a bottom text strip that starts hidden. Children are created once behind the
 * inherited ready flag. Later children draw over the poster because RelativeLayout draws in the
 * order views are added. getFocusParams supplies the scale and focus-frame settings used when the
 * card gains focus.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class BaseHorizontalView extends BaseRecView {
    protected NetFocusImageView posterImage;
    protected NetFocusImageView cornerImage;

    protected NetFocusImageView markImage;
    protected FocusTextView badgeText;

    public BaseHorizontalView(Context context) {
        super(context);
    }

    public BaseHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void initView(Context context) {

        // Without this guard, a repeated call would stack a second set of overlays.
        if (!ready){
            ready = true;
            posterImage = new NetFocusImageView(context);
            posterImage.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams posterParams = new RelativeLayout.LayoutParams(-1, -1);
            // Added first so it draws under every overlay.
            addView(posterImage, posterParams);

            markImage = new NetFocusImageView(context);
            // The mark is 84×30 scaled pixels, pinned to the top-right and inset 9 scaled pixels
            // from the top and right.
            RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(84), ScaleUtil.scale(30));
            markParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            markParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            markParams.setMargins(0, ScaleUtil.scale(9), ScaleUtil.scale(9), 0);
            addView(markImage, markParams);

            cornerImage = new NetFocusImageView(context);
            // The corner image is 81×66 scaled pixels and sits flush in the top-left corner with
            // no margins.
            RelativeLayout.LayoutParams corParam = new RelativeLayout.LayoutParams(ScaleUtil.scale(81), ScaleUtil.scale(66));
            corParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            corParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(cornerImage, corParam);

            badgeText = new FocusTextView(context);
            badgeText.setTextSize(0, ScaleUtil.scale(24));
            badgeText.setTextColor(Color.parseColor("#66ffffff"));
            Drawable d = ResManager.getInstance().getDrawable(R.drawable.long_video_mark_bg);
            badgeText.setBackgroundDrawable(d);
            // The strip spans the full width, is 62 scaled pixels high and sits at the bottom,
            // over the poster.
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScaleUtil.scale(62));
            textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Stays GONE until some code makes it visible.
            badgeText.setVisibility(GONE);
            badgeText.setGravity(Gravity.CENTER);
            addView(badgeText, textParams);
        }
    }

    @Override
    public FocusParams getFocusParams() {
        // Each call creates new params and a new focus drawable and overwrites the inherited
        // mFocusParams field, so changes made to an earlier returned instance are lost.
        mFocusParams = new FocusParams(1.1f, 1.1f, 0, 1f, 0, 0, 12, 200);
        FocusDrawable fd = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused));
        mFocusParams.setFocusDrawable(fd);
        return mFocusParams;
    }
}
