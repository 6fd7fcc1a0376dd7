/*
 * A focusable horizontal row of icon, title and tip image that changes its icon and title colour
 * with focus. While unfocused it paints its own resting background under the children. Focus
 * styling lives in a FocusParams built once in initView and handed to the base focus framework
 * through getFocusParams. setIcon and setFocusIcon store the resource ids that onFocusChanged
 * later swaps in. The focused flag set in onFocusChanged is what dispatchDraw reads to skip the
 * resting background.
 */
package com.lib.baseView.channel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.plugin.res.ResManager;

public class ChannelLeftListHeadItemView extends FocusLinearLayout {

    private FocusImageView iconView;
    private FocusTextView titleView;
    private FocusImageView tipImageView;
    private boolean focused = false;
    /**
     * Filled once in initView and returned by getFocusParams; subclasses may replace it through
     * setFocusParams.
     */
    protected FocusParams focusParams = null;
    private int iconResId;
    private int focusIconResId;

    private Drawable normalBackground;
    private Rect backgroundPadding;
    private Rect backgroundBounds = new Rect();

    @Override
    public FocusParams getFocusParams() {
        return focusParams;
    }

    protected void setFocusParams(FocusParams focusParams) {
        this.focusParams = focusParams;
    }

    @Override
    public Rect getPaddingRect() {
        // Returns a new Rect on every call with fixed values (left 16, top 6, right 16, bottom 36)
        // that are not passed through ScaleUtil.
        return new Rect(16, 6, 16, 36);
    }

    @Override
    public boolean canInside() {
        return false;
    }

    public ChannelLeftListHeadItemView(Context context) {
        super(context);
        initView(context);
    }

    public ChannelLeftListHeadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChannelLeftListHeadItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        setClipToPadding(false);
        setGravity(Gravity.CENTER);

        // The focused background is wrapped in a FocusDrawable here, so the base class draws it
        // instead of the resting background painted in dispatchDraw.
        FocusParams fp = new FocusParams(1.1f, 1.1f, 0, 1, 15, 250);
        FocusDrawable fd = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.channel_list_head_item_focused_bg));
        fp.setFocusDrawable(fd);
        setFocusParams(fp);
        setFocusable(true);
        setDrawFocusAboveContent(false);

        // Attached directly to this layout, so the findViewById calls below find the inflated
        // icon, title and tip image.
        LayoutInflater.from(context).inflate(R.layout.channel_list_head_item_view, this, true);
        iconView = (FocusImageView) this.findViewById(R.id.channel_list_head_item_img);
        titleView = (FocusTextView) this.findViewById(R.id.channel_list_head_item_title);
        tipImageView = findViewById(R.id.channel_list_head_tip_img_view);

        normalBackground = ResManager.getInstance().getDrawable(R.drawable.channel_list_head_item_normal_bg);
        // All four insets are zero, so dispatchDraw paints the background exactly over the view;
        // positive values would push each edge outward by that amount.
        backgroundPadding = new Rect(ScaleUtil.scale(0), ScaleUtil.scale(0), ScaleUtil.scale(0), ScaleUtil.scale(0));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before super.dispatchDraw so the children paint over it. For a 200x60 view with
        // zero insets the bounds become (0, 0, 200, 60).
        if (!focused && normalBackground != null) {
            backgroundBounds.left = 0 - backgroundPadding.left;
            backgroundBounds.right = getWidth() + backgroundPadding.right;
            backgroundBounds.top = 0 - backgroundPadding.top;
            backgroundBounds.bottom = getHeight() + backgroundPadding.bottom;
            normalBackground.setBounds(backgroundBounds);
            normalBackground.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Read by dispatchDraw to decide whether the resting background is painted.
        this.focused = gainFocus;
        if (gainFocus) {
            // Focused shows the id stored by setFocusIcon and white text; unfocused shows the id
            // from setIcon and white text at alpha 0x66.
            iconView.setImageDrawable(ResManager.getInstance().getDrawable(focusIconResId));
            titleView.setTextColor(Color.WHITE);
        } else {
            titleView.setTextColor(Color.parseColor("#66ffffff"));
            iconView.setImageDrawable(ResManager.getInstance().getDrawable(iconResId));
        }
    }

    /**
     * The id is stored so that losing focus can restore this icon, and it is also shown at once.
     */
    public void setIcon(int iconResId) {
        this.iconResId = iconResId;
        iconView.setImageDrawable(ResManager.getInstance().getDrawable(iconResId));
    }

    /**
     * Only stored; it shows on the next focus gain.
     */
    public void setFocusIcon(int focusIconResId) {
        this.focusIconResId = focusIconResId;
    }

    /**
     * Null or empty text leaves the current title unchanged instead of clearing it.
     */
    public void setTitle(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        titleView.setText(text);
    }

    public void setRemindIconState(boolean isShow) {
        if (isShow) {
            tipImageView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the image's space in the row, so the icon and title do not shift.
            tipImageView.setVisibility(INVISIBLE);
        }
    }
}
