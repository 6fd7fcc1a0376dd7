/*
 * Shows a square star or actor avatar with a scrolling name, where focus, clicks and the focus
 * frame all sit on an inner focusLayout. The root is not focusable. initView sets up focusLayout's
 * frame, fade listener and focus listener, and the focus listener scrolls the title and then calls
 * any listener set on the root. The fade listener moves the name's white text between 0.6 and full
 * alpha. setData, setOperateIcon and setWidth fill in the image, the name, the corner icon and the
 * size.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.common.R;
import com.lib.share.AppShareManager;
import com.lib.view.widget.NetFocusImageView;

public class FocusStarView extends FocusRelativeLayout {

    private NetFocusImageView image;
    public ScrollingTextView titleText;
    private NetFocusImageView cornerImage;

    private FocusDrawRelativeLayout focusLayout;

    /**
     * Set by setOnFocusChangeListener and called from focusLayout's focus listener with
     * focusLayout as the view.
     */
    private OnFocusChangeListener outerFocusListener;

    /**
     * Same alpha bounds as the long-video card: factor 0 gives 153 and factor 1 gives 255.
     */
    private float minAlpha = 0.6f;
    private float maxAlpha = 1f;

    public FocusStarView(Context context) {
        super(context);
        initView(context);
    }

    public FocusStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FocusStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setClipChildren(false);
        // Focus goes to focusLayout, so the frame configured below is drawn around the avatar area
        // and not the whole root.
        setFocusable(false);
        LayoutInflater.from(context).inflate(R.layout.focus_star_view, this, true);
        focusLayout = findViewById(R.id.focus_star_focus_view);
        image = findViewById(R.id.focus_star_image_view);
        cornerImage = findViewById(R.id.focus_star_image_view_corner_image);
        titleText = findViewById(R.id.focus_star_title_view);

        focusLayout.setFocusable(true);
        FocusParams long_focusParams = new FocusParams(1.1f, 1.1f, 0.0f, 1f, 0f, -10f,
            12, 200);

        // This card uses the actors' focused drawable, loaded through the context instead of
        // ResManager.
        long_focusParams.setFocusDrawable(new FocusDrawable(this.getContext(), R.drawable.common_actors_focused));

        focusLayout.setFocusPadding(new Rect(30, 18, 30, 54));
        focusLayout.setFocusParams(long_focusParams);

        // The field is already initialized here, because instance initializers run before the
        // constructor body calls initView.
        focusLayout.setOnDrawFocusListener(focusDrawListener);
        // A listener set later through setOnFocusChangeListener is called from this one, so title
        // scrolling keeps following focus.
        focusLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleText.startScroll();
                } else {
                    titleText.stopScroll();
                }
                if (outerFocusListener != null) {
                    outerFocusListener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    @Override
    public boolean canInside() {
        return true;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The same listener object is given to focusLayout, so clicks there reach it directly with
        // focusLayout as the view.
        super.setOnClickListener(l);
        focusLayout.setOnClickListener(l);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        super.setOnFocusChangeListener(l);
        // A null listener just stops forwarding; title scrolling still follows focus.
        outerFocusListener = l;
    }

    public void setData(String imageUrl, String text) {
        // The avatar drawable is passed for all three image-state arguments.
        image.displayImageWithPadding(imageUrl, Integer.MAX_VALUE, R.drawable.common_avatar, R.drawable.common_avatar, R.drawable.common_avatar);
        // Null or empty text leaves the previous title in place instead of clearing it.
        if (!TextUtils.isEmpty(text)) {
            titleText.setText(text);
        }
    }

    public void setOperateIcon(String tag) {
        // The tag is looked up in the shared app config. A missing or empty value hides the corner
        // image with GONE, so it takes no layout space.
        String logo = AppShareManager.getInstance().getConfigValue(tag);
        if (!TextUtils.isEmpty(logo)) {
            cornerImage.setVisibility(VISIBLE);
            cornerImage.displayImageOrClear(logo);
        } else {
            cornerImage.setVisibility(GONE);
        }
    }

    public void setWidth(int width) {
        // Width and height are both set to the given width, which keeps focusLayout square; its
        // layout params must already be RelativeLayout params.
        RelativeLayout.LayoutParams focusLayoutParams = (RelativeLayout.LayoutParams) focusLayout.getLayoutParams();
        focusLayoutParams.width = width;
        focusLayoutParams.height = width;
        focusLayout.setLayoutParams(focusLayoutParams);
    }

    /**
     * 将焦点边距设置到内部的焦点布局上
     */
    @Override
    public void setFocusPadding(int left, int top, int right, int bottom) {
        // Goes to focusLayout and not the root, because focusLayout draws the frame; the values
        // are wrapped in a Rect as given, without scaling.
        focusLayout.setFocusPadding(new Rect(left, top, right, bottom));
    }

    /*****************************************用于焦点动画处理逻辑*************************************************/
    private FocusDrawRelativeLayout.DrawFocusListener focusDrawListener = new FocusDrawRelativeLayout.DrawFocusListener() {

        @Override
        public void onFadeIn(float factor) {
            updateTitleAlpha(factor);
        }

        @Override
        public void onFadeOut(float factor) {
            updateTitleAlpha(factor);
        }
    };

    private void updateTitleAlpha(float factor) {
        // Linear between minAlpha and maxAlpha; for example, factor 0.5 gives 0.8 × 255 = 204, and
        // the title is then invalidated to redraw.
        int alpha = (int) ((minAlpha + (maxAlpha - minAlpha) * factor) * 255);
        titleText.setTextColor(Color.argb(alpha, 255, 255, 255));
        titleText.invalidate();
    }
    /********************************END*********************************/

}
