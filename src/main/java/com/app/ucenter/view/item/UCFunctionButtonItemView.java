/*
 * Builds a focusable button row for the user center, made of a title label and an update badge
 * image inflated through ResManager. Construction sets the normal and focused backgrounds. A focus
 * listener registered in init switches the title between bold white with a shadow and regular
 * white_60 without one. Callers then use setData for the title text and size, and
 * setItemUpdateStatus to show or hide the badge.
 */
package com.app.ucenter.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.plugin.res.ResManager;

public class UCFunctionButtonItemView extends FocusDrawRelativeLayout {
    private FocusTextView titleText;
    private FocusImageView updateImage;

    public UCFunctionButtonItemView(Context context) {
        super(context);
        init();
    }

    public UCFunctionButtonItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public UCFunctionButtonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shared by all three constructors and run after super, so the inflated children exist before
     * the fields are bound. Turning off child clipping lets children draw outside this view's
     * bounds.
     */
    private void init() {
        this.setClipChildren(false);
        ResManager.getInstance().inflate(R.layout.view_uc_button_item_view, this, true);
        titleText = findViewById(R.id.user_center_button_item_title);
        updateImage = findViewById(R.id.user_center_button_update_img);
        updateImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.ic_setting_update));

        setFocusable(true);
        setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.set_btn_bg_normal));

        // The focused look comes from a FocusDrawable wrapping set_btn_bg_focused, while the
        // unfocused look is the set_btn_bg_normal background set just above.
        FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0.0f, 1.0f);
        FocusDrawable lf = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.set_btn_bg_focused));
        focusParams.setFocusDrawable(lf);
        setOverlayRoundedConnerRadius(ScaleUtil.scale(8));
        // These padding values are passed as raw pixels, unlike the corner radius, which goes
        // through ScaleUtil.
        setFocusPadding(new Rect(26, 16, 26, 48));
        setFocusParams(focusParams);
        setDrawFocusAboveContent(false);

        // Uses the library's focus-change hook rather than overriding onFocusChanged. A shadow
        // radius of 1 on focus and 0 otherwise turns the shadow on and off while keeping the same
        // offset and color.
        setOnFocusChangedListener(new FocusChangedListener() {
            @Override
            public void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
                TextPaint paint = titleText.getPaint();
                if (hasFocus) {
                    paint.setFakeBoldText(true);
                    titleText.setTextColor(ResManager.getInstance().getColor(R.color.white));
                    titleText.setShadowLayer(1, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
                } else {
                    paint.setFakeBoldText(false);
                    titleText.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
                    titleText.setShadowLayer(0, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
                }
            }
        });
    }

    /**
     * The size is set before the text: large type gets 32 scaled pixels, otherwise 36.
     * COMPLEX_UNIT_PX stops Android from applying density scaling again to ScaleUtil's result. A
     * null or empty title leaves the previous text in place, but the size change still applies.
     */
    public void setData(String titleStr, boolean isLargeType) {
        if (isLargeType) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(32));
        } else {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(36));
        }
        if (!TextUtils.isEmpty(titleStr)) {
            titleText.setText(titleStr);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space, so the layout does not reflow when the
     * badge toggles.
     */
    public void setItemUpdateStatus(boolean isUpdate) {
        if (isUpdate) {
            updateImage.setVisibility(View.VISIBLE);
        } else {
            updateImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Overrides the base layout's hook to return true unconditionally.
     */
    @Override
    public boolean canInside() {
        return true;
    }
}
