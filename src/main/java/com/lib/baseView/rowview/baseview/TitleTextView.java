/*
 * A poster title overlay: a centred, single-line scrolling black title with a dimmer, ellipsized
 * subtitle below it, both placed in a relative layout. A background is drawn under them, sized by
 * the view's width and the height set through setBgHeight. Callers fade the block in with
 * setBgHeight and setTextColorAplha, and text and background only show once the height passes 40
 * px. The constructors set useSimpleBg to true, so onDraw draws a MaskDrawableFactory mask with
 * the text alpha. The rounded, white path background, built with Path.op or with hand-drawn stroke
 * lines, belongs to the other branch.
 */
package com.lib.baseView.rowview.baseview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.rowview.drawable.MaskDrawableFactory;
import com.lib.common.R;
import com.lib.util.TextFitUtil;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class TitleTextView extends FocusRelativeLayout {
    private Path clipPath;
    private Paint fillPaint, clearPaint, strokePaint;
    private float bgHeight;
    private float bgWidth;
    private boolean useSimpleBg;
    /**
     * Current title alpha, 0..255; it is also passed as the alpha of the simple background mask.
     */
    private int textAlpha;
    private ScrollingTextView titleView;
    private FocusTextView subtitleView;

    private NetFocusImageView leftMask, rightMask;
    private Path roundPath;
    private int maxAlpha = 255;
    /**
     * Path.op exists from API 19, which decides between path subtraction and manual corner
     * drawing.
     */
    private boolean supportsPathOp;
    /**
     * Full subtitle alpha, about half opacity, which is scaled down along with the title.
     */
    private int subtitleAlpha = 128;

    public TitleTextView(Context context) {
        super(context);

        clipPath = new Path();
        fillPaint = new Paint();
        clearPaint = new Paint();
        supportsPathOp = Build.VERSION.SDK_INT >= 19;
        this.useSimpleBg = true;
        this.textAlpha = 255;
        initViews();
    }
    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipPath = new Path();
        fillPaint = new Paint();
        clearPaint = new Paint();
        supportsPathOp = Build.VERSION.SDK_INT >= 19;
        this.useSimpleBg = true;
        this.textAlpha = 255;
        initViews();
    }
    public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clipPath = new Path();
        fillPaint = new Paint();
        clearPaint = new Paint();
        supportsPathOp = Build.VERSION.SDK_INT >= 19;
        this.useSimpleBg = true;
        this.textAlpha = 255;
        initViews();
    }

    /**
     * Paints are only prepared for the rounded background; title and subtitle are added in that
     * order.
     */
    private void initViews() {
        if (!this.useSimpleBg) {
            initPaints();
        }
        initTitle();
        initSubtitle();
    }

    /**
     * The white fill, plus a clear-mode paint that erases the area painted last frame; older APIs
     * draw the corners with a 1 px stroke paint instead of a subtracted path.
     */
    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(1);
        fillPaint.setARGB(255, 255, 255, 255);

        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setColor(0);

        if (supportsPathOp) {
            roundPath = new Path();
        } else {
            strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1);
            fillPaint.setARGB(255, 255, 255, 255);
        }
    }

    /**
     * Scaled 28 px text, 14 px from the top and 10 px from each side.
     */
    private void initTitle() {
        titleView = new ScrollingTextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28));
        titleView.setIncludeFontPadding(true);
        titleView.setSingleLine();
        titleView.setTextColor(Color.rgb(0,0,0));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = ScaleUtil.scale(14);
        params.leftMargin = ScaleUtil.scale(10);
        params.rightMargin = ScaleUtil.scale(10);
        addView(titleView, params);
    }

    /**
     * Scaled 23 px text at subtitleAlpha, placed 52 px from the top so it sits under the title.
     */
    private void initSubtitle() {
        subtitleView = new FocusTextView(getContext());
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(23));
        subtitleView.setTextColor(Color.argb(subtitleAlpha, 0, 0, 0));
        subtitleView.setIncludeFontPadding(true);
        subtitleView.setSingleLine();
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = ScaleUtil.scale(52);
        params.leftMargin = ScaleUtil.scale(10);
        params.rightMargin = ScaleUtil.scale(10);
        addView(subtitleView, params);
    }

    /**
     * Scaled 27x36 image overlays at the left and right ends of the title row; created on first
     * use.
     */
    private void initMasks() {
        leftMask = new NetFocusImageView(getContext());
        leftMask.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(27), ScaleUtil.scale(36));
        leftParams.topMargin = ScaleUtil.scale(14);
        addView(leftMask, leftParams);
        leftMask.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.common_poster_title_mask_left));

        rightMask = new NetFocusImageView(getContext());
        rightMask.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(27), ScaleUtil.scale(36));
        rightParams.topMargin = ScaleUtil.scale(14);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        addView(rightMask, rightParams);
        rightMask.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.common_poster_title_mask_right));
    }

    /**
     * A null title becomes empty text; the subtitle is fitted using its current measured width and
     * text size.
     */
    public void setText( String title,  String subtitle) {
        titleView.setText(title == null ? "" : title);
        subtitleView.setText(TextFitUtil.fitText(subtitle, subtitleView.getWidth(), subtitleView.getTextSize()));
        updateMasks(true);
    }

    /**
     * Creates the masks on the first call with hide true; both paths leave them invisible.
     */
    private void updateMasks(boolean hide) {
        if (hide) {
            if (leftMask == null) {
                initMasks();
            }
            leftMask.setVisibility(INVISIBLE);
            rightMask.setVisibility(INVISIBLE);
        } else if (leftMask != null) {
            leftMask.setVisibility(INVISIBLE);
            rightMask.setVisibility(INVISIBLE);
        }
    }

    /**
     * alpha is a 0..1 fraction that is forced to 0 while the background is 40 px or less. Example:
     * 0.5 with a height of 60 gives title 127 and subtitle 64; with a height of 30 both are 0.
     */
    public void setTextColorAplha(float alpha) {
        alpha = this.getDrawBgHeight() > 0f ? alpha : 0f;

        this.textAlpha = (int) (maxAlpha * alpha);

        int subtitleAlphaCurr = (int) (subtitleAlpha * alpha);

        titleView.setTextColor(Color.argb(this.textAlpha, 0, 0, 0));
        subtitleView.setTextColor(Color.argb(subtitleAlphaCurr, 0, 0, 0));

        if (!this.useSimpleBg) {
            fillPaint.setARGB((int)(alpha * 255), 255, 255, 255);
            if (!supportsPathOp)
                strokePaint.setARGB((int)(alpha * 255), 255, 255, 255);
        }
    }

    /**
     * postInvalidate lets this be called from any thread.
     */
    public void setBgHeight(float bgHeight) {
        this.bgHeight = bgHeight;
        postInvalidate();
    }
    public float getBgHeight() {
        return this.bgHeight;
    }
    public float getBgWidth() {
        return this.bgWidth;
    }
    public void setBgWidth(float bgWidth) {
        this.bgWidth = bgWidth;
        if (!useSimpleBg) {
            roundPath.reset();
            // An 8 px strip across the width; the radii array leaves the top corners square and
            // rounds both bottom corners by 8.
            roundPath.addRoundRect(new RectF(0, 0, bgWidth, 8), new float[]{
                    0, 0, 0, 0, 8, 8, 8, 8,
            }, Path.Direction.CCW);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bgWidth != getWidth()) {
            bgWidth = getWidth();
            if (!this.useSimpleBg && supportsPathOp) {
                roundPath.reset();
                roundPath.addRoundRect(new RectF(0, 0, bgWidth,8), new float[]{
                        0, 0, 0, 0, 8, 8, 8, 8,
                }, Path.Direction.CCW);
            }
        }

        if (useSimpleBg) {
            drawSimpleBg(c);
        } else {
            drawRoundedBg(c);
        }
    }

    private void drawSimpleBg(Canvas canvas) {
        float height = getDrawBgHeight();
        if (height > 0) {
            MaskDrawableFactory.createMask((int)bgWidth, (int)height, textAlpha).draw(canvas);
        }
    }
    /**
     * Heights of 40 or less count as no background: 40 returns 0 and 41 returns 41.
     */
    public float getDrawBgHeight() {
        if (this.bgHeight > 40f) {
            return this.bgHeight;
        }
        return 0f;
    }

    @SuppressLint("NewApi")
    private void drawRoundedBg(Canvas c) {
        c.drawPath(clipPath, clearPaint);
        c.save();

        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, supportsPathOp ? 0 : 8, bgWidth, bgHeight), new float[]{
                0, 0, 0, 0, 8, 8, 8, 8,
        }, Path.Direction.CCW);
        if (supportsPathOp) {
            clipPath.op(roundPath, Path.Op.DIFFERENCE);
            c.drawPath(clipPath, fillPaint);
            return ;
        }
        // Without Path.op, lines fill the area outside a radius-8 circle centred at (8, 0); for
        // example at i 4 the left line ends near x 0.87. The arcs draw the curved edges, and the
        // fill starts at y 8.
        if (bgHeight > 8) {
            float inc = 0.2f;
            for (float i = 2; i < 8; i += inc) {
                c.drawLine(0, i, 8 - (float) Math.sqrt(64 - i * i) - inc, i, strokePaint);
            }

            c.drawArc(0, -8, (8 * 2), 8, 90, 90, false, strokePaint);

            for (float i = 2; i < 8; i += inc) {
                float s = 8 - (float) Math.sqrt(64 - i * i);
                c.drawLine(bgWidth - s + 0.5f, i, bgWidth, i, strokePaint);
            }

            c.drawArc(bgWidth - 8 * 2, -8, bgWidth, 8, 0, 90, false, strokePaint);

            c.drawPath(clipPath, fillPaint);
        }
    }

    public void setScrollOffset(int offset) {
        // The offset is handed to the scrolling title, which starts its delayed scroll from it.
        titleView.startScrollDelayed(offset);
    }

    public void startScroll() {
        titleView.stopScroll();
    }

    /**
     * The title is left-aligned when updateEllipsis reports true and centred otherwise.
     */
    public void updateGravity() {
        if (titleView.updateEllipsis()) {
            titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            titleView.setGravity(Gravity.CENTER);
        }
    }
}
